package stubs;

import com.zalbelio.l1formaticien.purchasing.PurchasingService;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the app store's billing service (a host outside the app). Every purchase is
 * answered unpaid, unless a test has called markPaid for that sku.
 */
public class StoreStandIn implements PurchasingService {
  private final Set<String> _paidSkus = new HashSet<String>();

  @Override
  public synchronized PurchaseResponse purchase(final String sku) {
    final boolean paid = _paidSkus.contains(sku);
    return new PurchaseResponse(paid, sku, paid ? UUID.randomUUID().toString() : null);
  }

  /** For tests only: the next purchases of this sku complete. */
  public synchronized void markPaid(final String sku) {
    _paidSkus.add(sku);
  }
}
