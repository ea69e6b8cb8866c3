/*
 * Holds one sign-in result; -1 and nulls mean nothing was received.
 */
package com.zalbelio.l1formaticien.entitlement;

public class DirectEntitlementResponse {
    public int httpResponseCode = -1;
    public String token = null;
    public String errorCode = null;
}
