package com.zalbelio.l1formaticien.entitlement;

/**
 * Exception used to indicate a problem parsing a DirectEntitlementResponse xml payload.
 */
public class DirectEntitlementParserException extends Exception {
    /**
     * Fixed so the serialized form stays compatible while the class is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of the class.
     * 
     * @param throwable
     *            The exception that occurred while parsing the direct
     *            entitlement response.
     */
    public DirectEntitlementParserException(final Throwable throwable) {
        // The cause's toString becomes this exception's message.
        super(throwable);
    }
}
