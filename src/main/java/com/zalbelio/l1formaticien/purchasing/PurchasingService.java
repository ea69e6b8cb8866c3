package com.zalbelio.l1formaticien.purchasing;

/**
 * The store (billing) the app buys products from.
 */
public interface PurchasingService {
  /** Asks the store to buy the product with this sku. */
  PurchaseResponse purchase(String sku);

  /** The store's answer: whether the purchase completed. */
  class PurchaseResponse {
    private final boolean _purchaseCompleted;

    public PurchaseResponse(final boolean purchaseCompleted) {
      _purchaseCompleted = purchaseCompleted;
    }

    public boolean isPurchaseCompleted() {
      return _purchaseCompleted;
    }
  }
}
