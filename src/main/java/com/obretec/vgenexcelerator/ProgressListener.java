package com.obretec.vgenexcelerator;

import java.util.EventListener;

/**
 * Receives the progress of a long operation.
 */
public interface ProgressListener extends EventListener {

    /**
     * Called each time the progress of the operation changes.
     *
     * @param event the current progress
     */
    void progressUpdated(ProgressUpdateEvent event);
}
