/*
 * Builds operations in one fixed order: it takes an instance from the application graph, which
 * fills its injected fields, then passes in the inputs, then calls postConstruct. The caller still
 * has to start the operation it gets back.
 */
package com.zalbelio.l1formaticien.library.operation;

import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.library.model.LibraryModel;
import com.zalbelio.l1formaticien.model.Folio;
import com.zalbelio.l1formaticien.purchasing.PurchasingService;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes operations: each comes injected from the application graph, gets its inputs, then
 * postConstruct().
 */
@Singleton
public class OperationFactory {

  @Inject
  public OperationFactory() {
  }

  private static <O extends Operation<?>> O get(final Class<O> type) {
    return MainApplication.getApplication().getApplicationGraph().get(type);
  }

  public LibraryUpdate createUpdate(final LibraryModel libraryModel) {
    final LibraryUpdate operation = get(LibraryUpdate.class);
    operation.setLibraryModel(libraryModel);
    // postConstruct has to come after the inputs because subclasses choose their owner there;
    // Subscribe, for example, takes the library model from its parameters.
    operation.postConstruct();
    return operation;
  }

  public SignIn createSignIn(final String userName, final String password, final Object unused) {
    final SignIn operation = get(SignIn.class);
    operation.setCredentials(userName, password);
    operation.postConstruct();
    return operation;
  }

  public SignOut createSignOut() {
    final SignOut operation = get(SignOut.class);
    operation.postConstruct();
    return operation;
  }

  public Subscribe createSubscribe(final LibraryModel libraryModel, final String sku,
                                   final PurchasingService.PurchaseResponse purchaseResponse) {
    final Subscribe operation = get(Subscribe.class);
    operation.setParameters(libraryModel, sku, purchaseResponse);
    operation.postConstruct();
    return operation;
  }

  public FolioParse createFolioParse(final Folio folio, final int startIndex) {
    final FolioParse operation = get(FolioParse.class);
    operation.setParameters(folio, startIndex);
    operation.postConstruct();
    return operation;
  }
}
