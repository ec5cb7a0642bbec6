package com.obretec.vgenexcelerator;

import java.util.EventObject;

/**
 * Sent to each {@code CancelListener} when the user cancels the operation in progress.
 */
public class CancelEvent extends EventObject {

    /**
     * Creates a new {@code CancelEvent}.
     *
     * @param source    the object on which the user cancelled
     */
    public CancelEvent(Object source) {
        super(source);
    }
}
