package com.brarovia.tad.tools.qml.core.internal.indexer;

import java.io.IOException;

/**
 * indicates that an Indexed file is not found
 */
public final class IndexedFileMissingException extends IOException {

    /** Default serial UID */
    private static final long serialVersionUID = 1L;

    /**
     * Create an instance of IndexedFileMissingException
     * @param message Message to print
     */
    public IndexedFileMissingException(String message) {
        // Only the message is kept; no cause exception is attached.
        super(message);
    }
}
