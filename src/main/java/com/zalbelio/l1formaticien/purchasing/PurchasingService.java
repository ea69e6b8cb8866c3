package com.zalbelio.l1formaticien.purchasing;

/**
 * The store (billing) the app buys products from.
 */
public interface PurchasingService {
  /** Asks the store to buy the product with this sku. */
  PurchaseResponse purchase(String sku);

  /** The store's answer: whether the purchase completed, for which sku, and its purchase token. */
  class PurchaseResponse {
    private final boolean _purchaseCompleted;
    private final String _sku;
    private final String _token;

    public PurchaseResponse(final boolean purchaseCompleted, final String sku, final String token) {
      _purchaseCompleted = purchaseCompleted;
      _sku = sku;
      _token = token;
    }

    public boolean isPurchaseCompleted() {
      return _purchaseCompleted;
    }

    public String getSku() {
      return _sku;
    }

    public String getToken() {
      return _token;
    }
  }
}
