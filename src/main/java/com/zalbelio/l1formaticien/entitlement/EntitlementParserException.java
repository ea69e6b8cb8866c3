package com.zalbelio.l1formaticien.entitlement;

/**
 * Exception used to indicate a problem parsing an entitlement xml payload.
 */
public class EntitlementParserException extends Exception {
    /**
     * Fixed so serialized instances stay compatible while the class is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of the class.
     * 
     * @param throwable
     *            The exception that occurred while parsing.
     */
    public EntitlementParserException(final Throwable throwable) {
        // Only a cause is accepted, and the message comes from the cause's toString.
        super(throwable);
    }
}
