/*
 * Reads a caret-delimited text report and turns it into rows of typed values, where one logical
 * row may be spread over several physical lines. The caret count that closes a row is either
 * passed in or counted from the header lines before the first line starting with a digit.
 * processReport joins lines until that count is reached and hands each joined row to processRow,
 * which splits it and converts every field to Integer, Double, LocalDate, LocalDateTime or String.
 * Progress is pushed to listeners through the synchronized setters and ends at 100. call lets the
 * work run on another thread, where an interrupt stops it.
 */
package com.obretec.vgenexcelerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

@Deprecated
public class ReportProcessor implements Callable<ArrayList<Object[]>> {	
	private static final String DELIMITER = "^";
	
	private final File vgenReport;
	private final int delimPerLine;
	/**
	 * Returned itself by processReport and never cleared, so a second run on one instance appends
	 * its rows after the first run's.
	 */
	ArrayList<Object[]> data;
	/**
	 * Byte length from File.length at construction, which is 0 for a missing file; it is the
	 * denominator of every percentage.
	 */
	private final long fileSize;
	private long amountDataRead;
	private int progress;
	private static final String OPERATION_NAME = ResourceBundle.getBundle("com/obretec/vgenexcelerator/Bundle").getString("processingVGENReport...");
	private final ArrayList<ProgressListener> progressListeners;
	
	public ReportProcessor (File vgenReport, int delimPerLine) {
		this.vgenReport = vgenReport;
		this.delimPerLine = delimPerLine;
		data = new ArrayList<Object[]>();
		fileSize = vgenReport.length();
		progressListeners = new ArrayList<ProgressListener>();
	}
	
	/**
	 * vgenReport must be assigned before delimPerLine() runs because that method opens the file,
	 * so the file is read here and again in processReport.
	 */
	public ReportProcessor (File vgenReport) throws IOException {
		this.vgenReport = vgenReport;
		this.delimPerLine = delimPerLine();
		data = new ArrayList<Object[]>();
		fileSize = vgenReport.length();
		progressListeners = new ArrayList<ProgressListener>();
	}
	
	public void addProgressListener(final ProgressListener listener) {
		progressListeners.add(listener);
	}
	
	public void removeProgressListener(final ProgressListener listener) {
		progressListeners.remove(listener);
	}
	
	public ArrayList<Object[]> processReport() throws IOException, InterruptedException {
		setProgress(0);
		BufferedReader reader = new BufferedReader(new FileReader(this.vgenReport));
		String inputLine;
		StringBuilder outputLine = new StringBuilder();
		int delimCount = 0;
		boolean endOfRow = false;
		boolean firstLine = true;
		while ((inputLine = reader.readLine()) != null) {
			// Checked once per physical line, so an interrupt stops the read within one line,
			// after the reader is closed.
			if (Thread.currentThread().isInterrupted()) {
				reader.close();
				throw new InterruptedException();
			}
			// Counts characters without line terminators, and the extra line read just below is
			// not counted, so the total usually stays below fileSize until the end sets it
			// outright.
			this.updateAmountDataRead(inputLine.length());
			try {
				// A blank line pulls in the next line: a second blank ends the report, end of file
				// gives null so isEmpty throws and the catch ends it, and otherwise the non-blank
				// line replaces inputLine.
				if (inputLine.isEmpty() && ((inputLine = reader.readLine()).isEmpty())) {
					break;
				}
			} catch (NullPointerException npe) {
				break;
			}
			if (inputLine.isEmpty()) {	//ensuring we skip over single empty lines
				continue;
			}
			// Carets found as the length lost when all are removed; "1^a^b" gives 5 minus 3, so 2.
			delimCount += (inputLine.length() - inputLine.replace(DELIMITER, "").length());//update total delimiters
			// A row that reached its count stays open one more line; a line with no carets is its
			// tail, so with delimPerLine 3, "2^x^y^z" then "tail" emits "2^x^y^ztail".
			if (endOfRow && delimCount == 0) {
				outputLine = outputLine.append(inputLine);
				this.data.add(processRow(outputLine.toString()));
				outputLine = new StringBuilder();
				endOfRow = false;
			} else if (!(endOfRow) || firstLine){//if we're still on the first line or in between lines
				// Lines are glued with no separator until the count is reached: with delimPerLine
				// 3, "1^a^b" (2) waits, then "c^d" makes "1^a^bc^d", resets the count and sets
				// endOfRow.
				if ( delimCount < this.delimPerLine) {
					inputLine = inputLine.replaceAll(String.format("%n"), "");//remove any hard-coded new lines
					outputLine = outputLine.append(inputLine);//append current line to end of the row we're in the process of constructing
					endOfRow = false;
				} else {
					outputLine = outputLine.append(inputLine);//append current line to end of the row we're in the process of constructing
					delimCount = 0;
					endOfRow = true;
				}
			} else {//if this is exactly one line after endOfRow is initially set, process row
				// This line has carets of its own, so the held row is complete; it is emitted and
				// this line starts the next row, tested as above.
				this.data.add(processRow(outputLine.toString()));
				outputLine = new StringBuilder();
				
				if ( delimCount < this.delimPerLine) {
					inputLine = inputLine.replaceAll(String.format("%n"), "");//remove any hard-coded new lines
					outputLine = outputLine.append(inputLine);//append current line to end of the row we're in the process of constructing
					endOfRow = false;
				} else {
					outputLine = outputLine.append(inputLine);//append current line to end of the row we're in the process of constructing
					delimCount = 0;
					endOfRow = true;
				}
			}
			firstLine = false;
		}
		reader.close();
		if (!(outputLine.toString().isEmpty())) {
			this.data.add(processRow(outputLine.toString()));
		}
		
		// The full size reports 99 because of the cap, and only the next call reports 100.
		setAmountDataRead(fileSize);
		setProgress(100);
		return this.data;
	}

	/**
	 * Sums carets over non-blank lines up to the first line starting with a digit, taken as the
	 * first data row; headers "ID^Name^" and "Date^Amount" give 3. With no such line the whole
	 * file is counted, and an empty file gives 0.
	 */
	private int delimPerLine() throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(this.vgenReport));
		String inputLine;
		StringBuilder line = new StringBuilder();
		int delimCount = 0;
		boolean endOfHeaders = false;
		while ((inputLine = reader.readLine()) != null
				&& !(endOfHeaders)) {
			if (inputLine.isEmpty()) {	//ensuring we skip over blank lines
				continue;
			}
			if (!(Character.isDigit(inputLine.charAt(0)))) {	//ensuring we skip over header lines
				delimCount += (inputLine.length() - inputLine.replace(DELIMITER, "").length());//update total delimiters
			} else {
				endOfHeaders = true;
			}
		}
		reader.close();
		return delimCount;
	}
	
	private static Object[] processRow(String row) {
		// The caret is escaped because split takes a regex where a bare caret is an anchor; split
		// drops trailing empty strings, so "a^b^^" yields two fields.
		String[] lineComponents = row.split("\\" + DELIMITER);
		Object[] rowData = new Object[lineComponents.length];
		for (int i = 0; i < lineComponents.length; i++) {
			//each component is stored as the first type it parses as; if no parse succeeds it is kept as a String
			lineComponents[i] = lineComponents[i].trim();
			// Integer is tried first, so "42" becomes Integer 42, while "9999999999" overflows int
			// and becomes Double 9.999999999E9, as do "3.5" and "1e3".
			try {
				int value = Integer.parseInt(lineComponents[i]);
				rowData[i] = value;
			} catch (NumberFormatException nfe) {
				try {
					double value = Double.parseDouble(lineComponents[i]);
					rowData[i] = value;
				} catch (NumberFormatException nfe2) {
					// Patterns are tried in a fixed order and the first that parses the whole
					// string wins; a value with a time part fails every LocalDate pattern and
					// reaches the LocalDateTime ones.
					try {	//MM/dd/yyyy
						LocalDate value = LocalDate.parse(lineComponents[i], DateTimeFormatter.ofPattern("MM/dd/yyyy"));
						rowData[i] = value;
					} catch (DateTimeParseException dtpe1) {
						try {	//M/d/yyyy
							LocalDate value = LocalDate.parse(lineComponents[i], DateTimeFormatter.ofPattern("M/d/yyyy"));
							rowData[i] = value;
						} catch (DateTimeParseException dtpe2) {
							try {	//MM/d/yyyy
								LocalDate value = LocalDate.parse(lineComponents[i], DateTimeFormatter.ofPattern("MM/d/yyyy"));
								rowData[i] = value;
							} catch (DateTimeParseException dtpe3) {
								try {	//M/dd/yyyy
									LocalDate value = LocalDate.parse(lineComponents[i], DateTimeFormatter.ofPattern("M/dd/yyyy"));
									rowData[i] = value;
								} catch (DateTimeParseException dtpe4) {
									try {	//MM/dd/yyyy HH:mm:ss
										LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss"));
										rowData[i] = value;
									} catch (DateTimeParseException dtpe5) {
										try {	//M/dd/yyyy HH:mm:ss
											LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("M/dd/yyyy HH:mm:ss"));
											rowData[i] = value;
										} catch (DateTimeParseException dtpe6) {
											try {	//MM/d/yyyy HH:mm:ss
												LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("MM/d/yyyy HH:mm:ss"));
												rowData[i] = value;
											} catch (DateTimeParseException dtpe7) {
												try {	//M/d/yyyy HH:mm:ss
													LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("M/d/yyyy HH:mm:ss"));
													rowData[i] = value;
												} catch (DateTimeParseException dtpe8) {
													try {	//MM/dd/yyyy HH:mm
														LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm"));
														rowData[i] = value;
													} catch (DateTimeParseException dtpe9) {
														try {	//M/dd/yyyy HH:mm
															LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("M/dd/yyyy HH:mm"));
															rowData[i] = value;
														} catch (DateTimeParseException dtpe10) {
															try {	//MM/d/yyyy HH:mm
																LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("MM/d/yyyy HH:mm"));
																rowData[i] = value;
															} catch (DateTimeParseException dtpe11) {
																try {	//M/d/yyyy HH:mm
																	LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("M/d/yyyy HH:mm"));
																	rowData[i] = value;
																} catch (DateTimeParseException dtpe12) {
																	try {	//MM/dd/yyyy@HH:mm:ss
																		LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("MM/dd/yyyy@HH:mm:ss"));
																		rowData[i] = value;
																	} catch (DateTimeParseException dtpe13) {
																		try {	//MM/d/yyyy@HH:mm:ss
																			LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("MM/d/yyyy@HH:mm:ss"));
																			rowData[i] = value;
																		} catch (DateTimeParseException dtpe14) {
																			try {	//M/dd/yyyy@HH:mm:ss
																				LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("M/dd/yyyy@HH:mm:ss"));
																				rowData[i] = value;
																			} catch (DateTimeParseException dtpe15) {
																				try {	//M/d/yyyy@HH:mm:ss
																					LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("M/d/yyyy@HH:mm:ss"));
																					rowData[i] = value;
																				} catch (DateTimeParseException dtpe16) {
																					try {	//MM/dd/yyyy@HH:mm
																						LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("MM/dd/yyyy@HH:mm"));
																						rowData[i] = value;
																					} catch (DateTimeParseException dtpe17) {
																						try {	//M/dd/yyyy@HH:mm
																							LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("M/dd/yyyy@HH:mm"));
																							rowData[i] = value;
																						} catch (DateTimeParseException dtpe18) {
																							try {	//MM/d/yyyy@HH:mm
																								LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("MM/d/yyyy@HH:mm"));
																								rowData[i] = value;
																							} catch(DateTimeParseException dtpe19) {
																								try {	//M/d/yyyy@HH:mm
																									LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("M/d/yyyy@HH:mm"));
																									rowData[i] = value;
																								} catch (DateTimeParseException dtpe20) {
																									// Anything no pattern accepts, an empty field
																									// included, stays the trimmed String.
																									rowData[i] = lineComponents[i];
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return rowData;
	}

	/**
	 * Truncated percent capped at 99: 2500 of 10000 gives 25. With fileSize 0 the division gives
	 * NaN or infinity, which cast and cap turn into 0 or 99.
	 */
	private synchronized void updateAmountDataRead(long dataProcessed) {
		amountDataRead += dataProcessed;
		setProgress(Math.min((int) (100.0 * amountDataRead / fileSize), 99));
	}
	
	private synchronized void setAmountDataRead(long dataProcessed) {
		amountDataRead = dataProcessed;
		setProgress(Math.min((int) (100.0 * amountDataRead / fileSize), 99));
	}
	
	/**
	 * Listeners run on the calling thread under this object's lock, so a blocking listener stalls
	 * the reading loop and the getters.
	 */
	private synchronized void setProgress(final int progress) {
		this.progress = progress;
		for (ProgressListener listener : progressListeners) {
			listener.progressUpdated(new ProgressUpdateEvent(ReportProcessor.OPERATION_NAME, this.getProgress(), this.getAmountDataRead(), this.getTotalDataToRead()));
		}
	}
	
	public synchronized int getProgress() {
		return this.progress;
	}
	
	public synchronized long getAmountDataRead() {
		return this.amountDataRead;
	}
	
	public long getTotalDataToRead() {
		return this.fileSize;
	}
	
	public String currentOperation() {
		return ReportProcessor.OPERATION_NAME;
	}

	/**
	 * Lets an executor run the work; cancelling its Future with interruption surfaces as
	 * InterruptedException from the per-line check.
	 */
	@Override
	public ArrayList<Object[]> call() throws IOException, InterruptedException {
		return this.processReport();
	}
}
