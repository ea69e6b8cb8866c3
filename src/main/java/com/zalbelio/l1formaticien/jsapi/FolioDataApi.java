/*
 * Passes its fixed name to PathOnlyApiService, so its init JSON carries only that path.
 */
package com.zalbelio.l1formaticien.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Exposed to JavaScript as "folioDataService".
 */
@Singleton
public class FolioDataApi extends PathOnlyApiService {
	@Inject
	public FolioDataApi() {
		super("folioDataService");
	}
}
