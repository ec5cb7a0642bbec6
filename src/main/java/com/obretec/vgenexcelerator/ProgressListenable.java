package com.obretec.vgenexcelerator;

/**
 * An operation that reports its progress to {@code ProgressListener}s.
 */
public interface ProgressListenable {

    /**
     * Add an object that listens for and receives progress updates.
     *
     * @param listener  a progress listener
     */
    void addProgressListener(ProgressListener listener);

    /**
     * Removes a registered ProgressListener.
     *
     * @param listener  the {@code ProgressListener} to remove
     */
    void removeProgressListener(ProgressListener listener);
}
