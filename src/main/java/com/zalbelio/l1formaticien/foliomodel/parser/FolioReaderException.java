package com.zalbelio.l1formaticien.foliomodel.parser;

/** A folio manifest or article that cannot be read: bad XML, a missing file or a wrong value. */
public class FolioReaderException extends Exception {
    public FolioReaderException(final String message) {
        super(message);
    }

    public FolioReaderException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
