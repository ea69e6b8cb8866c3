/*
 * Adds a state-changing subscription for a completed purchase. The subscription covers the SKU,
 * starts now, has no end, and is added to the library model, which is then persisted.
 */
package com.zalbelio.l1formaticien.library.operation;

import com.zalbelio.l1formaticien.library.model.LibraryModel;
import com.zalbelio.l1formaticien.model.Subscription;
import com.zalbelio.l1formaticien.purchasing.PurchasingService;

import java.util.Collections;
import java.util.Date;

import javax.inject.Inject;

/**
 * Records an active subscription (no end date) for a completed purchase; any other purchase
 * response fails the operation and records nothing.
 */
public class Subscribe extends Operation<Void> {
    private LibraryModel _libraryModel;
    private String _sku;
    private PurchasingService.PurchaseResponse _purchaseResponse;

    @Inject
    Subscribe() {
        // State-changing, so the owner hands it the modification key when it registers.
        super(true);
    }

    void setParameters(final LibraryModel libraryModel, final String sku,
                       final PurchasingService.PurchaseResponse purchaseResponse) {
        _libraryModel = libraryModel;
        _sku = sku;
        _purchaseResponse = purchaseResponse;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        // The owner is the library model given to setParameters, so setParameters must run first.
        setOwner(_libraryModel);
    }

    @Override
    protected void doWork() throws Throwable {
        // A null response counts as incomplete. The exception becomes the operation's throwable,
        // and the operation still ends normally.
        if (_purchaseResponse == null || !_purchaseResponse.isPurchaseCompleted()) {
            throw new IllegalStateException("The purchase of " + _sku + " did not complete");
        }
        // _key was handed over by the library model when this operation registered.
        _libraryModel.addSubscriptions(_key, Collections.singletonList(new Subscription(_sku, new Date(), null)));
        _libraryModel.persist();
    }
}
