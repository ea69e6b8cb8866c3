/*
 * Passes its fixed name to PathOnlyApiService, so the page receives only that path for it.
 */
package com.zalbelio.l1formaticien.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Exposed to JavaScript as "transactionService".
 */
@Singleton
public class TransactionApi extends PathOnlyApiService {
	@Inject
	public TransactionApi() {
		super("transactionService");
	}
}
