/*
 * Checked exception for failed sign-in and entitlement requests, carrying either a message or an
 * underlying cause.
 */
package com.zalbelio.l1formaticien.entitlement.exceptions;

/**
 * A failed sign-in or entitlement request.
 */
public class EntitlementException extends Exception {
    private static final long serialVersionUID = 1L;

    public EntitlementException(final String message) {
        super(message);
    }

    public EntitlementException(final Throwable throwable) {
        super(throwable);
    }
}
