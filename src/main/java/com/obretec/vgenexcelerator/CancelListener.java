package com.obretec.vgenexcelerator;

import java.util.EventListener;

/**
 * Receives the user's request to cancel the operation in progress.
 */
public interface CancelListener extends EventListener {

    /**
     * Called when the user cancels the operation in progress.
     *
     * @param event the cancellation
     */
    void cancelled(CancelEvent event);
}
