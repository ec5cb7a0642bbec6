package com.obretec.vgenexcelerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFCreationHelper;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes data to an XLSX file.
 */
public class XLSXFileWriter implements Callable<Boolean> {
    /** The {@code File} to write to. */
    private final File                              file;
    
    /** 
     * The data that will be written to the file, keyed by sheet name.
     */
    private final LinkedHashMap<String, List<Object[]>> data;
    
    /** The total amount of data that must be written to the file. */
    private final int                               dataSize;
    
    /** The amount of data currently written. */
    private int                                     amountDataWritten;
    
    /**The current progress of the writer.*/
    private int                                     progress;
    
    /**The name that describes the current operation that the writer is working on.*/
    private String                                  operationName;
    
    /**List of ProgressListeners.*/
    private final ArrayList<ProgressListener>             progressListeners;
    
    
    /**
     * Creates an {@code XLSXFileWriter} that will write to the given {@code file}
     * a workbook where each tab will be named as the given {@code data} keys and
     * will contain each row of the respective value.
     * 
     * @param data          A map of sheet names to lists of {@code Object} arrays
     * @param file          A {@code File} to write to
     */
    public XLSXFileWriter(LinkedHashMap<String, List<Object[]>> data, File file) {
        this.file               = file;
        this.data               = data;
        
        // dataSize counts rows across all sheets, and progress advances by one per row. Sheets of
        // 40 and 60 rows give 100, and 25 rows written shows 25.
        int myDataSize = 0;
        for (List list : data.values()) {
            myDataSize += list.size();
        }
        this.dataSize               = myDataSize;
        
        this.progressListeners      = new ArrayList<>();
    }
    
    /**
     * Add an object that listens for and receives progress updates.
     * 
     * @param listener  a progress listener
     */
    public void addProgressListener(ProgressListener listener) {
        progressListeners.add(listener);
    }
    
    /**
     * Removes a registered ProgressListener.
     * 
     * @param listener  the {@code ProgressListener} to remove
     */
    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }
    
    /**
     * Writes the data to the file.
     * 
     * @throws IOException         if an I/O error occurs writing or closing the file
     * @throws InterruptedException if the operation is interrupted
     */
    public void writeDataToFile() throws IOException, InterruptedException {
        // The name is set directly without notifying anyone; setProgress(0) then sends the first
        // event carrying it.
        this.operationName = ResourceBundle.getBundle("com/obretec/vgenexcelerator/Bundle").getString("writingXLSXFile...");
        this.setProgress(0);
        
        // create a new XSSFWorkbook
        XSSFWorkbook xssfWorkbook           = new XSSFWorkbook();
        
        // creates cell styles
        XSSFCellStyle dateStyle             = getDateStyle(xssfWorkbook);
        // Styles are created on the XSSFWorkbook that the SXSSFWorkbook wraps, so they belong to
        // the same workbook as the cells they are applied to. Only the last 100 rows per sheet
        // stay in memory, and earlier rows go to temporary files.
        XSSFCellStyle dateTimeStyle         = getDateTimeStyle(xssfWorkbook);
        
        // wrap it with a SXSSFWorkbook
        SXSSFWorkbook workbook              = new SXSSFWorkbook(xssfWorkbook, 100); // keep 100 rows in memory
        
        // holds the current sheet to write to
        Sheet sheet;
        
        // create a row object to put cell objects into
        Row row;
        
        int rowNumber;
        int cellNumber;
        Cell cell;
        
        // loop through the data and write it to the file 
        for (String sheetName : data.keySet()) {
            // update the operation being performed
            this.operationName = ResourceBundle.getBundle("com/obretec/vgenexcelerator/Bundle").getString("writingXLSXFile...");
            
            // create a new Sheet in the workbook for each tab
            sheet = workbook.createSheet(sheetName);
            
            // start writing data
            rowNumber = 0;
            // Sheets follow the map's insertion order. Rows follow list order from row 0, and
            // cells follow array order from column 0.
            for (Object[] dataRow : data.get(sheetName)) {
                // if the operation has been terminated
                if (Thread.interrupted()) {
                    // Checked once per row, which also clears the interrupt flag. call() turns
                    // this exception into a false result.
                    workbook.dispose();
                    throw new InterruptedException();
                }
                
                // create a row object at the current row number
                row         = sheet.createRow(rowNumber++);
                // start at the first cell
                cellNumber  = 0;
                
                for (Object dataObject : dataRow) {
                    // get a new cell
                    cell = row.createCell(cellNumber++);
                    
                    // put the value in the cell
                    if (dataObject instanceof Double) {
                        cell.setCellValue((double) dataObject);
                    } else if (dataObject instanceof Integer) {
                        // Integer and Double values both end up as numeric cells.
                        cell.setCellValue((int) dataObject);
                    } else if (dataObject instanceof LocalDate) {
                        // A LocalDate becomes midnight in the system zone, so the cell shows the
                        // same calendar date under the yyyy-MM-dd style.
                        cell.setCellValue(Date.from(((LocalDate) dataObject).atStartOfDay(ZoneId.systemDefault()).toInstant()));
                        cell.setCellStyle(dateStyle);
                    } else if (dataObject instanceof LocalDateTime) {
                        // Converted in the system zone. The style shows hours and minutes only, so
                        // seconds stay in the value but are not displayed.
                        cell.setCellValue(GregorianCalendar.from(((LocalDateTime) dataObject).atZone(ZoneId.systemDefault())));
                        cell.setCellStyle(dateTimeStyle);
                    } else if (dataObject instanceof String[]) {
                        // String arrays are joined with "; " and end with a period: {"a", "b"}
                        // becomes "a; b.", and an empty array gives an empty text cell.
                        int arrayLength = ((String[]) dataObject).length;
                        StringBuilder stringBuilder = new StringBuilder();
                        if (arrayLength > 0) {
                            for (int i = 0; i < arrayLength; i++){
                                stringBuilder.append(((String[]) dataObject)[i]);
                                if (i < (arrayLength - 1)) {
                                    stringBuilder.append("; ");
                                } else {
                                    stringBuilder.append(".");
                                }
                            }
                        }
                        cell.setCellValue(stringBuilder.toString());
                    } else if (dataObject != null) {
                        // Any other type is written as its toString() text. A null leaves the
                        // created cell blank.
                        cell.setCellValue(dataObject.toString());
                    }
                }
                // update the amount of data written to the file
                updateAmountDataWritten(1);
            }
        }
        
        // output the file
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The whole workbook is written here, including rows already flushed to temporary
            // files, and any existing content of the file is replaced. Interruption is not checked
            // during this step. The stream is closed even when the write fails.
            workbook.write(out);
        } finally {
            // dispose of the temporary files backing SXSSFWorkbook
            workbook.dispose();
        }
    }
    
    /**
     * Returns a {@code XSSFCellStyle} from the given {@code workbook} that formats
     * cells using dates.
     * 
     * @param workbook A workbook to write to
     * @return         A cell style for formatting dates
     */
    private static XSSFCellStyle getDateStyle(XSSFWorkbook workbook) {
	    XSSFCreationHelper createHelper = workbook.getCreationHelper();
        XSSFCellStyle cellStyle = workbook.createCellStyle();
	    cellStyle.setDataFormat(createHelper.createDataFormat().getFormat("yyyy-MM-dd"));
	    
	    return cellStyle;
    }
    
    /**
     * Returns a {@code XSSFCellStyle} from the given {@code workbook} that formats
     * cells using dates and time.
     * 
     * @param workbook A workbook to write to
     * @return         A cell style for formatting dates and time
     */
    private static XSSFCellStyle getDateTimeStyle(XSSFWorkbook workbook) {
	    XSSFCreationHelper createHelper = workbook.getCreationHelper();
        XSSFCellStyle cellStyle = workbook.createCellStyle();
        cellStyle.setDataFormat(createHelper.createDataFormat().getFormat("yyyy-MM-dd HH:mm"));
	    
	    return cellStyle;
    }
    
    /**
     * Updates the {@code amountDataWritten} while writing data. Then the {@code progress} is updated based on
     * the new {@code amountDataWritten}.
     * 
     * @param dataProcessed          the amount of data processed in the latest update
     */
    private synchronized void updateAmountDataWritten(int dataProcessed) {
        this.amountDataWritten += dataProcessed;
        // Capped at 99; 50 of 200 rows gives 25.
        setProgress(Math.min((int) (100.0 * amountDataWritten / dataSize), 99));
    }
    
    /**
     * Sets the {@code amountDataWritten}.
     * 
     * @param dataProcessed          the amount of data processed in the latest update
     */
    private synchronized void setAmountDataWritten(int dataProcessed) {
        this.amountDataWritten = dataProcessed;
    }
    
    /**
     * Sets the {@code progress} and updates all ProgressListeners.
     * 
     * @param progress 
     */
    private synchronized void setProgress(int progress) {
        // Listeners run on the writing thread with this object's lock held, one event per row
        // written.
        this.progress = progress;
        for (ProgressListener listener : progressListeners) {
            listener.progressUpdated(new ProgressUpdateEvent(this.getCurrentOperation(), this.getProgress(), 
                    this.getAmountDataWritten(), this.getTotalDataToWrite()));
        }
    }
    
    /**
     * Returns the progress of the writer. This is the most recent progress; the
     * progress could be different in the meantime.
     * 
     * @return  the current progress, between 0 and 100
     */
    public synchronized int getProgress() {
        return this.progress;
    }
    
    /**
     * Returns the amount of data written so far. This is the most recent amount
     * written, and the actual amount written could have changed since.
     * 
     * @return  the amount of data written
     */
    public synchronized long getAmountDataWritten() {
        return this.amountDataWritten;
    }
    
    /**
     * Returns the amount of data to be written.
     * 
     * @return  the amount of data to be written
     */
    public long getTotalDataToWrite() {
        return this.dataSize;
    }
    
    /**
     * Returns the current operation.
     * 
     * @return  the name of the operation the writer is on
     */
    public synchronized String getCurrentOperation() {
        return this.operationName;
    }
    
    /**
     * Sets the current operation and updates all ProgressListeners.
     * 
     * @param operation 
     */
    public synchronized void setCurrentOperation(String operation) {
        this.operationName = operation;
        for (ProgressListener listener : progressListeners) {
            listener.progressUpdated(new ProgressUpdateEvent(this.getCurrentOperation(), this.getProgress(), 
                    this.getAmountDataWritten(), this.getTotalDataToWrite()));
        }
    }
    
    /**
     * Writes the data; meets the requirement of the {@code Callable} interface.
     * 
     * @return whether all the data was successfully written
     * @throws Exception if an I/O error occurs
     */
    @Override
    public Boolean call() throws Exception {
        // An interruption returns false. It comes before the file is opened, so a file that
        // already existed is kept. An IOException is not caught and propagates to the caller.
        boolean existed = file.exists();
        try {
            writeDataToFile();
        } catch (InterruptedException e) {
            // delete any file that was created
            if (!existed) {
                file.delete();
            }
            return false;
        }
        
        return true;
    }
}
