/*
 * Passes its fixed name to PathOnlyApiService, so its init JSON carries just that path.
 */
package com.zalbelio.l1formaticien.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Exposed to JavaScript as "dialogService".
 */
@Singleton
public class DialogApi extends PathOnlyApiService {
	@Inject
	public DialogApi() {
		super("dialogService");
	}
}
