package com.obretec.vgenexcelerator;

/**
 * A snapshot of the progress of a long operation, such as reading a VGEN report or writing an
 * XLSX file, sent to each {@code ProgressListener}.
 */
public class ProgressUpdateEvent {

    /**The name that describes the operation in progress.*/
    private final String    operationName;

    /**The progress of the operation, between 0 and 100.*/
    private final int       progress;

    /**The amount of data done so far.*/
    private final long      amountDone;

    /**The total amount of data to do.*/
    private final long      totalAmountToDo;

    /**
     * Creates a new {@code ProgressUpdateEvent}.
     *
     * @param operationName     the name of the operation in progress
     * @param progress          the progress, between 0 and 100
     * @param amountDone        the amount of data done so far
     * @param totalAmountToDo   the total amount of data to do
     */
    public ProgressUpdateEvent(String operationName, int progress, long amountDone, long totalAmountToDo) {
        this.operationName      = operationName;
        this.progress           = progress;
        this.amountDone         = amountDone;
        this.totalAmountToDo    = totalAmountToDo;
    }

    /**
     * @return  the name of the operation in progress
     */
    public String getOperationName() {
        return operationName;
    }

    /**
     * @return  the progress, between 0 and 100
     */
    public int getProgress() {
        return progress;
    }

    /**
     * @return  the amount of data done so far
     */
    public long getAmountDone() {
        return amountDone;
    }

    /**
     * @return  the total amount of data to do
     */
    public long getTotalAmountToDo() {
        return totalAmountToDo;
    }
}
