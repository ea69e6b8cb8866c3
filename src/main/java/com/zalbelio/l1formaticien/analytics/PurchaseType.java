package com.zalbelio.l1formaticien.analytics;

/**
 * The entitlement category of a purchase, as the page names it.
 */
public enum PurchaseType {
    SINGLE,
    SUBSCRIPTION,
    UNKNOWN;

    /**
     * Case-insensitive; null, empty or unknown names give UNKNOWN.
     */
    public static PurchaseType fromString(String name) {
        for (PurchaseType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
