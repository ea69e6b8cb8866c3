// Stands in for the app store's billing service (a host outside the app). Every purchase is
// answered unpaid, unless a test has called markPaid for that sku.
package stubs;

import com.zalbelio.l1formaticien.purchasing.PurchasingService;

import java.util.HashSet;
import java.util.Set;

public class StoreStandIn implements PurchasingService {
  private final Set<String> _paidSkus = new HashSet<String>();

  @Override
  public synchronized PurchaseResponse purchase(final String sku) {
    return new PurchaseResponse(_paidSkus.contains(sku));
  }

  /** For tests only: the next purchases of this sku complete. */
  public synchronized void markPaid(final String sku) {
    _paidSkus.add(sku);
  }
}
