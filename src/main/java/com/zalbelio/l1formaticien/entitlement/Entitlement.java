/*
 * Value object for one entitlement by product, type and subscriber; equals, hashCode and toString
 * all use the same four fields, any of which may be null.
 */
package com.zalbelio.l1formaticien.entitlement;

import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;

public class Entitlement {
    public String productId = null;
    public String type = null;
    public String subscriberId = null;
    public String subscriberType = null;

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("productId", this.productId)
            .add("type", this.type)
            .add("subscriberId", this.subscriberId)
            .add("subscriberType", this.subscriberType)
            .toString();
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal entitlements share a hash
        // code.
        return Objects.hashCode(this.productId, this.type, this.subscriberId, this.subscriberType);
    }

    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;
        if (object instanceof Entitlement) {
            Entitlement entitlement = (Entitlement) object;
            // Objects.equal treats two nulls as equal, so two entitlements with all fields unset
            // are equal; a null or non-Entitlement argument gives false.
            if (Objects.equal(this.productId, entitlement.productId) &&
                Objects.equal(this.type, entitlement.type) &&
                Objects.equal(this.subscriberId, entitlement.subscriberId) &&
                Objects.equal(this.subscriberType, entitlement.subscriberType)) {
                isEqual = true;
            }
        }
        return isEqual;
    }
}
