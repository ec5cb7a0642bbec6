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
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

/**
 * Processes a VGEN Output Report into Rows and Columns.
 */
public class VGENProcessor implements ProgressListenable, Callable<ArrayList<Object[]>> {
    
    /**String contained in data fields that need to be set to null/empty.*/
    private final static String NO_DATA         =  "NO DATA TO REPORT";
    
    /**Delimiter between columns.*/
    private final static String DELIMITER       = "^";
    
    
    /**The file to read from.*/
    private final File                  inputFile;
    
    
    /**The input file's delimiter.*/
    private final String                delimiter;
    
    /**The number of delimiters per line. It is used for fixing overflowing lines.*/
    private final int                   delimPerLine;
    
    
    /**The processed data.*/
    private final ArrayList<Object[]>   data;
    
    /**The total amount of bytes to be read. Used with {@code amountDone} for showing progress.*/
    private final long                  totalAmountToDo;
    
    /**The amount of bytes read. Used with {@code totalAmountToDo} for showing progress.*/
    private long                        amountDone;
    
    
    /**The current progress of the reader.*/
    private int                         progress;
    
    /**The name that describes the current operation that the reader is working on.*/
    private String                      operationName;
    
    
    /**List of ProgressListeners.*/
    private final ArrayList<ProgressListener>  progressListeners;
    
    
    /** Unused default constructor. Non-functional. **/
    @SuppressWarnings("unused")
    private VGENProcessor() {
        this.inputFile          = null;
        this.delimiter          = null;
        this.delimPerLine       = 0;
        this.data               = null;
        this.totalAmountToDo    = 0;
        this.progressListeners  = null;
    }
    
    /**
     * Creates a new {@code VGENProcessor} for processing VGEN Output Reports.
     * 
     * @param inputFile         the file containing the VGEN Output Report
     * @param delimiter         the input file's delimiter
     * @param delimPerLine      the number of delimiters per line
     * @throws IOException      if an I/O error occurs reading from the input file
     * @throws IllegalArgumentException declared for callers; not thrown here
     */
    public VGENProcessor(final File inputFile, final String delimiter, final int delimPerLine) throws IOException, IllegalArgumentException {
        this.inputFile              = inputFile;
        this.delimiter              = delimiter;
        this.delimPerLine           = delimPerLine;
        this.data                   = new ArrayList<>();
        // File.length() is a byte count taken now. Progress later adds the characters of each line
        // without its line terminator, so the ratio runs below the real share read. A missing file
        // gives 0.
        this.totalAmountToDo        = inputFile.length();
        this.progressListeners      = new ArrayList<>();
    }
    
    /**
     * Creates a new {@code VGENProcessor} for processing VGEN Output Reports.
     * The delimiter is '^'.
     * 
     * @param inputFile         the VGEN output file
     * @param delimPerLine      the number of delimiters per line in the file
     * @throws IOException      if an I/O error occurs reading from the input file
     */
    public VGENProcessor(final File inputFile, final int delimPerLine) throws IOException {
        this.inputFile              = inputFile;
        this.delimiter              = DELIMITER;
        this.delimPerLine           = delimPerLine;
        this.data                   = new ArrayList<>();
        this.totalAmountToDo        = inputFile.length();
        this.progressListeners      = new ArrayList<>();
    }
    
    /**
     * Creates a new {@code VGENProcessor} for processing VGEN Output Reports.
     * The delimiter is '^'.
     * 
     * @param inputFile         the VGEN output file
     * @throws IOException      if an I/O error occurs reading from the input file
     */
    public VGENProcessor(final File inputFile) throws IOException {
        this.inputFile              = inputFile;
        this.delimiter              = DELIMITER;
        // This must come after the delimiter assignment, because delimPerLine(File) reads
        // this.delimiter. It reads the file's header block once, before processReport reads the
        // whole file again.
        this.delimPerLine           = delimPerLine(inputFile);
        this.data                   = new ArrayList<>();
        this.totalAmountToDo        = inputFile.length();
        this.progressListeners      = new ArrayList<>();
    }
    
    
    /**
     * Processes a file containing a VGEN Output Report into an ArrayList of its rows and columns.
     * 
     * @param inputFile     the file with the VGEN Output Report
     * @param delimiter     the input file's delimiter
     * @param delimPerLine  the number of delimiters per line
     * @return an {@code ArrayList} containing the VGEN data processed into rows
     * @throws IOException  if an I/O error occurs reading from the input file
     * @throws InterruptedException if the operation is interrupted
     */
    public static ArrayList<Object[]> processReport(final File inputFile, final String delimiter, final int delimPerLine) throws IOException, InterruptedException {
        // Each call builds a fresh processor, so its state and listeners last for this one report
        // only.
        VGENProcessor myProcessor = new VGENProcessor(inputFile, delimiter, delimPerLine);
        return myProcessor.processReport();
    }
    
    /**
     * Processes a file containing a VGEN Output Report into an ArrayList of its rows and columns.
     * 
     * @param inputFile     the VGEN output file
     * @return an {@code ArrayList} containing the VGEN data processed into rows
     * @throws IOException  if an I/O error occurs reading from the input file
     * @throws InterruptedException if the operation is interrupted
     */
    public static ArrayList<Object[]> processReport(final File inputFile) throws IOException, InterruptedException {
        VGENProcessor myProcessor = new VGENProcessor(inputFile);
        return myProcessor.processReport();
    }
    
    /**
     * Processes the {@code file} provided during construction of this object into an ArrayList of its rows and
     * columns.
     * 
     * @return an {@code ArrayList} containing the VGEN data processed into rows
     * @throws IOException  if an I/O error occurs reading from the input file
     * @throws InterruptedException if the operation is interrupted
     */
    public ArrayList<Object[]> processReport() throws IOException, InterruptedException {
        // A processor only runs once. The input file is deleted at the end of the first successful
        // run, so later calls, call() included, return the same list object instead of rereading.
        if (!data.isEmpty()) {
            return data;
        }
        
        // Listeners get this operation name with progress 0 before any line is read.
        setCurrentOperation("Processing VGEN data...");
        
        // used to build a full line/row
        StringBuilder outputLine    = new StringBuilder();        
        
        // Row assembly state. delimCount is the number of delimiters gathered for the row being
        // built and is reset when a row reaches delimPerLine. endOfRow means the buffered row is
        // complete but held back until the next line shows whether it continues.
        int     delimCount          = 0;
        boolean endOfRow            = false;
        boolean firstRow            = true;
        boolean inReportHeaders     = false;
        
        String inputLine;
        
        // FileReader decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new FileReader(inputFile));
        while ((inputLine = reader.readLine()) != null) {
            
            // check if the current thread has been interrupted
            if (Thread.interrupted()) {
                // Thread.interrupted() clears the flag, so this exception is the only signal left
                // to the caller. It is checked once per line read in the loop.
                reader.close();
                throw new InterruptedException();
            }
            // update the amount of data read for progress monitoring
            updateAmountDone(inputLine.length());
            
            // Everything before the first line containing the delimiter is preamble and is skipped. Once a
            // delimited line is seen, inReportHeaders stays true for the rest of the file.
            if (inputLine.toUpperCase().contains(delimiter)) {
                inReportHeaders = true;
            }
            if (!inReportHeaders) {
                continue;
            }
            // two consecutive empty lines end the report data
            if (inputLine.isEmpty()) {
                // A single blank line is dropped and the line after it is processed in its place;
                // that line's length is not added to amountDone. Two blank lines in a row, or a
                // blank line at the end of the file, stop reading.
                inputLine = reader.readLine();
                if (inputLine == null || inputLine.isEmpty()) {
                    break;
                }
            }
            // Characters removed equal occurrences for a one-character delimiter. "a^b^c" is 5
            // long and 3 without '^', which adds 2.
            delimCount += inputLine.length() - inputLine.replace(delimiter, "").length();
            
            
            // A complete row followed by a line without delimiters means the line is overflow of
            // that row's last column. It is glued on with no separator, and then the row is
            // stored. With delimPerLine 3, the lines "1^2^", "3^4" and "tail" give the single row
            // "1^2^3^4tail".
            if (endOfRow && delimCount == 0) {
                outputLine = outputLine.append(inputLine);
                data.add(processRow(outputLine.toString()));
                // starting fresh again
                outputLine  = new StringBuilder();
                endOfRow    = false;
            } else {
                // The previous row was complete and this line carries delimiters, so it starts a
                // new row. Rows are stored one line late so that the overflow case above can still
                // extend them.
                if (endOfRow && !firstRow) {
                    // process what we have, then start a new row
                    data.add(processRow(outputLine.toString()));
                    outputLine  = new StringBuilder();
                }
                
                // delimCount is not reset here, so a row split over several lines keeps adding
                // until the total reaches delimPerLine. A line that takes the total past
                // delimPerLine still ends the row, and the surplus is not carried into the next
                // row.
                if (delimCount < delimPerLine) {
                    // remove new-line characters
                    inputLine    = inputLine.replaceAll(String.format("%n"), "");
                    
                    // did not reach the total number of delimiters,
                    // so need to go to (and append) the next line 
                    outputLine   = outputLine.append(inputLine);
                    
                    // still building this row/line, so it is NOT the end of the row
                    endOfRow     = false;
                } else {
                    outputLine   = outputLine.append(inputLine);
                    delimCount    = 0;
                    endOfRow      = true;
                }
            }
            
            firstRow     = false;
        }
        // append the remaining text to the data list
        if (!outputLine.toString().isEmpty()) {
            // The last buffered row is only stored here, whether or not it reached delimPerLine,
            // since no following line came to flush it.
            data.add(processRow(outputLine.toString()));
        }
        reader.close();
        
        // check the header for the "NO DATA TO REPORT" and remove it
        for (int i = 0; i < data.get(0).length; i++) {
            // Only the first stored row is scanned, and this throws IndexOutOfBoundsException when
            // no row was stored. The index comes from the upper-cased copy but cuts the original
            // text: "Total No Data To Report" becomes "Total ", and a cell holding only the phrase
            // becomes an empty String.
            int noDataIndex = data.get(0)[i].toString().toUpperCase().indexOf(NO_DATA);
            if (noDataIndex > -1) {
                data.get(0)[i] = data.get(0)[i].toString().substring(0, noDataIndex);
            }
        }
        
        // clean up: the input is deleted only once the run has succeeded
        inputFile.delete();
        
        // Only here does progress reach 100, since updateAmountDone caps it at 99 however much is
        // read.
        setProgress(100);
        return data;
    }

    /**
     * Used only when the number of delimiters per line is unknown. It is a helper method for the
     * {@code VGENProcessor} constructor.
     *
     * @param inputFile The {@code File} containing VGEN Output Report data
     * @return The number of delimiters ({@code delimiter}) per line
     * @throws IOException if an I/O error occurs reading from the file or a malformed
     *                     or unmappable byte sequence is read
     */
    private int delimPerLine(File inputFile) throws IOException {
        // Sums delimiters over every header line, from the first line containing the delimiter up
        // to the first blank line or line starting with a digit, which is taken as the first data
        // row. Header lines "A^B^" and "C^D" followed by "1^..." give 3. A file with no delimited
        // line gives 0.
        int delimCount = 0;
        
        BufferedReader reader = new BufferedReader(new FileReader(inputFile));
        String         inputLine;
        StringBuilder  outputLine   = new StringBuilder();
        boolean        inReportHeaders = false;
        boolean        endOfHeaders = false;
        
        // read the header lines of the output
        while (((inputLine = reader.readLine()) != null) && !endOfHeaders) {

            // start searching for the delimiter
            if (inputLine.toUpperCase().contains(delimiter)) {
                inReportHeaders = true;
            }

            if (inReportHeaders) {
                // The line that ends the header block is not counted itself.
                if (inputLine.isEmpty() || Character.isDigit(inputLine.charAt(0))) {
                    endOfHeaders = true;
                    continue;
                }

                // add the number of delimiters in the line
                delimCount += inputLine.length() - inputLine.replace(delimiter, "").length();
            }
        }
        reader.close();
        
        return delimCount;
    }
    
    /**
     * Processes a row of values into an array of columns, trimming any white-space
     * around each column.
     * 
     * @param row   the row of column values
     * @return      an array containing the VGEN data processed into columns
     */
    private Object[] processRow(final String row) {
        // split up the line, and store each element into a String array
        String[] lineComponents = row.split(Pattern.quote(delimiter));
        // Columns come from splitting on the delimiter, taken literally. String.split drops trailing empty strings, so
        // "a^b^^" gives 2 columns, while "^a" gives 2 with an empty first one. Rows can therefore
        // differ in length.
        Object[] rowData        = new Object[lineComponents.length];
        int      value_int;
        double   value_double;
        LocalDate value_date;
        LocalDateTime value_datetime;
        
        // add each piece to the data list, but first process what each value should be
        for (int i = 0; i < lineComponents.length; i++) {
            // trim the component
            lineComponents[i] = lineComponents[i].trim();

            // The parse order decides the type. Integer comes first, so "42" stays an Integer.
            // Values with a fraction or outside int range, such as "4.5" or "3000000000", fall
            // through to Double, and Double.parseDouble also accepts forms like "NaN" or "1e3".
            // After that come the date patterns, then date-times with a space, then date-times
            // with '@', each with and without seconds; the first pattern that parses wins. Times
            // use 24-hour HH, so text with AM/PM stays a String, as does an empty cell.
            try {
                value_int   = Integer.parseInt(lineComponents[i]);
                rowData[i]  = value_int;
            } catch (NumberFormatException e) {
                try {
                    value_double    = Double.parseDouble(lineComponents[i]);
                    rowData[i]      = value_double;
                } catch (NumberFormatException e1) {
                    try {
                        value_date  = LocalDate.parse(lineComponents[i], 
                                                        DateTimeFormatter.ofPattern("MM/dd/yyyy"));
                        rowData[i]  = value_date;
                    } catch (DateTimeParseException e2) {
                        try {
                            value_date  = LocalDate.parse(lineComponents[i], 
                                                            DateTimeFormatter.ofPattern("M/d/yyyy"));
                            rowData[i]  = value_date;
                        } catch (DateTimeParseException e3) {
                            try {
                                value_date  = LocalDate.parse(lineComponents[i], 
                                                                DateTimeFormatter.ofPattern("MM/d/yyyy"));
                                rowData[i]  = value_date;
                            } catch (DateTimeParseException e4) {
                                try {
                                    value_date  = LocalDate.parse(lineComponents[i], 
                                                                    DateTimeFormatter.ofPattern("M/dd/yyyy"));
                                    rowData[i]  = value_date;
                                } catch (DateTimeParseException e5) {
                                    try {
                                        value_datetime
                                            = LocalDateTime.parse(lineComponents[i], 
                                                            DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss"));
                                        rowData[i] = value_datetime;
                                    } catch (DateTimeParseException e6) {
                                        try {
                                            value_datetime
                                                = LocalDateTime.parse(lineComponents[i], 
                                                                DateTimeFormatter.ofPattern("M/dd/yyyy HH:mm:ss"));
                                            rowData[i] = value_datetime;
                                        } catch (DateTimeParseException e7) {
                                            try {
                                                value_datetime
                                                    = LocalDateTime.parse(lineComponents[i], 
                                                                    DateTimeFormatter.ofPattern("MM/d/yyyy HH:mm:ss"));
                                                rowData[i] = value_datetime;
                                            } catch (DateTimeParseException e8) {
                                                try {
                                                    value_datetime
                                                        = LocalDateTime.parse(lineComponents[i], 
                                                                        DateTimeFormatter.ofPattern("M/d/yyyy HH:mm:ss"));
                                                    rowData[i] = value_datetime;
                                                } catch (DateTimeParseException e9) {
                                                    // missing seconds
                                                    try {
                                                        value_datetime
                                                            = LocalDateTime.parse(lineComponents[i], 
                                                                            DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm"));
                                                        rowData[i] = value_datetime;
                                                    } catch (DateTimeParseException e10) {
                                                        try {
                                                            value_datetime
                                                                = LocalDateTime.parse(lineComponents[i], 
                                                                                DateTimeFormatter.ofPattern("M/dd/yyyy HH:mm"));
                                                            rowData[i] = value_datetime;
                                                        } catch (DateTimeParseException e11) {
                                                            try {
                                                                value_datetime
                                                                    = LocalDateTime.parse(lineComponents[i], 
                                                                                    DateTimeFormatter.ofPattern("MM/d/yyyy HH:mm"));
                                                                rowData[i] = value_datetime;
                                                            } catch (DateTimeParseException e12) {
                                                                try {
                                                                    value_datetime
                                                                        = LocalDateTime.parse(lineComponents[i], 
                                                                                        DateTimeFormatter.ofPattern("M/d/yyyy HH:mm"));
                                                                    rowData[i] = value_datetime;
                                                                } catch (DateTimeParseException e13) {
                                                                    // The '@' forms cover a date and a time joined with
                                                                    // no space between them.
                                                                    try {
                                                                        value_datetime
                                                                            = LocalDateTime.parse(lineComponents[i], 
                                                                                            DateTimeFormatter.ofPattern("MM/dd/yyyy@HH:mm:ss"));
                                                                        rowData[i] = value_datetime;
                                                                    } catch (DateTimeParseException e14) {
                                                                        try {
                                                                            value_datetime
                                                                                = LocalDateTime.parse(lineComponents[i], 
                                                                                                DateTimeFormatter.ofPattern("MM/d/yyyy@HH:mm:ss"));
                                                                            rowData[i] = value_datetime;
                                                                        } catch (DateTimeParseException e15) {
                                                                            try {
                                                                                value_datetime
                                                                                    = LocalDateTime.parse(lineComponents[i], 
                                                                                                    DateTimeFormatter.ofPattern("M/dd/yyyy@HH:mm:ss"));
                                                                                rowData[i] = value_datetime;
                                                                            } catch (DateTimeParseException e16) {
                                                                                try {
                                                                                    value_datetime
                                                                                        = LocalDateTime.parse(lineComponents[i], 
                                                                                                        DateTimeFormatter.ofPattern("M/d/yyyy@HH:mm:ss"));
                                                                                    rowData[i] = value_datetime;
                                                                                } catch (DateTimeParseException e17) {
                                                                                    // missing seconds
                                                                                    try {
                                                                                        value_datetime
                                                                                            = LocalDateTime.parse(lineComponents[i], 
                                                                                                            DateTimeFormatter.ofPattern("MM/dd/yyyy@HH:mm"));
                                                                                        rowData[i] = value_datetime;
                                                                                    } catch (DateTimeParseException e18) {
                                                                                        try {
                                                                                            value_datetime
                                                                                                = LocalDateTime.parse(lineComponents[i], 
                                                                                                                DateTimeFormatter.ofPattern("M/dd/yyyy@HH:mm"));
                                                                                            rowData[i] = value_datetime;
                                                                                        } catch (DateTimeParseException e19) {
                                                                                            try {
                                                                                                value_datetime
                                                                                                    = LocalDateTime.parse(lineComponents[i], 
                                                                                                                    DateTimeFormatter.ofPattern("MM/d/yyyy@HH:mm"));
                                                                                                rowData[i] = value_datetime;
                                                                                            } catch (DateTimeParseException e20) {
                                                                                                try {
                                                                                                    value_datetime = LocalDateTime.parse(lineComponents[i],
                                                                                                            DateTimeFormatter.ofPattern("M/d/yyyy@HH:mm"));
                                                                                                    rowData[i] = value_datetime;
                                                                                                } catch (DateTimeParseException e21) {
                                                                                                    // Nothing matched, so the trimmed text is kept as a
                                                                                                    // String. No element of rowData is ever left null.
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
     * Add an object that listens for and receives progress updates.
     * 
     * @param listener  a progress listener
     */
    @Override
    public synchronized void addProgressListener(ProgressListener listener) {
        // Listeners are kept in registration order and called in that order on every update.
        progressListeners.add(listener);
    }
    
    
    /**
     * Removes a registered ProgressListener.
     * 
     * @param listener  the {@code ProgressListener} to remove
     */
    @Override
    public synchronized void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }
    
    /**
     * Updates the {@code amountDone} while reading data. Then the {@code progress} is updated based on
     * the new {@code amountDone}.
     * 
     * @param dataProcessed         The amount of data processed in the latest update.
     */
    private synchronized void updateAmountDone(int dataProcessed) {
        this.amountDone += dataProcessed;
        // Capped at 99 so that only the end of processReport reports completion; 400 of 1000 gives
        // 40. The division is floating-point, so a zero total raises no ArithmeticException: NaN
        // casts to 0, and infinity is capped at 99.
        setProgress(Math.min((int) (100.0 * amountDone / totalAmountToDo), 99));
    }
    
    /**
     * Sets the {@code amountDone} while reading data.
     * 
     * @param dataProcessed          The amount of data processed in the latest update
     */
    private synchronized void setAmountDone(int dataProcessed) {
        this.amountDone = dataProcessed;
    }
    
    /**
     * Sets the read {@code progress} and updates all ProgressListeners.
     * 
     * @param progress 
     */
    private synchronized void setProgress(int progress) {
        this.progress = progress;
        for (ProgressListener listener : progressListeners) {
            // Each listener runs on the processing thread with this object's lock held. A slow
            // listener therefore slows reading and makes add and remove calls from other threads
            // wait.
            listener.progressUpdated(new ProgressUpdateEvent(this.getCurrentOperation(), this.getProgress(), 
                    this.getAmountDone(), this.getTotalAmountToDo()));
        }
    }
    
    /**
     * Returns the progress of the reader. This is the most recent progress; the
     * progress could be different in the meantime.
     * 
     * @return  the current progress, between 0 and 100
     */
    private synchronized int getProgress() {
        return this.progress;
    }
    
    /**
     * Returns the amount of data read so far. This is the most recent amount
     * read, and the actual amount read could have changed since.
     * 
     * @return  the amount of data read
     */
    public synchronized long getAmountDone() {
        return this.amountDone;
    }
    
    /**
     * Returns the amount of data to be read.
     * 
     * @return  the amount of data to be read
     */
    public synchronized long getTotalAmountToDo() {
        return this.totalAmountToDo;
    }
    
    /**
     * Returns the current operation.
     * 
     * @return  the name of the operation the reader is on
     */
    public synchronized String getCurrentOperation() {
        return this.operationName;
    }
    
    /**
     * Sets the current operation and updates all {@code progressListeners}.
     * 
     * @param operation 
     */
    private synchronized void setCurrentOperation(String operation) {
        this.operationName = operation;
        for (ProgressListener listener : progressListeners) {
            listener.progressUpdated(new ProgressUpdateEvent(this.getCurrentOperation(), this.getProgress(), 
                    this.getAmountDone(), this.getTotalAmountToDo()));
        }
    }
    
    /**
     * Processes the report; meets the requirements of the {@code Callable} interface.
     * 
     * @return An {@code ArrayList} containing each row of the data represented
     *         as an {@code Object} array
     * @throws IOException if an I/O error occurs reading from the file
     * @throws IllegalArgumentException declared for callers
     * @throws IndexOutOfBoundsException if no rows were read
     * @throws InterruptedException if the operation is interrupted
     */
    @Override
    public ArrayList<Object[]> call() throws IOException,
                                                IllegalArgumentException,
                                                IndexOutOfBoundsException,
                                                InterruptedException {
        // This runs the same once-only processing, so calling it again after a successful run
        // returns the same list without reading.
        return processReport();
    }
}
