/*
 * Bridges JavaScript running in a WebView to seven native API services. Each service is registered
 * in the inherited _services map under the name it reports, and the class supplies the event names
 * used for this reading bridge.
 */
package com.zalbelio.l1formaticien.jsapi;

import android.webkit.WebView;

import javax.inject.Inject;

/**************************************
 * Class that manages communications between native and JS application
 *
 */
public class ReadingApiMediator extends JsApiMediator
{
	
	@Inject
	TransactionApi _transactionApi;
	
	@Inject
	DialogApi _dialogApi;
	
	@Inject
	DeviceApi _deviceApi;
	
	@Inject
	ConfigurationApi _configurationApi;
	
	@Inject
	AnalyticsApi _analyticsApi;
	
	@Inject
	ReadingApi _readingApi;
	
	@Inject
	FolioDataApi _folioDataApi;
	
	
	public ReadingApiMediator(WebView viewer) 
	{
		super(viewer);
		
		// Entries are keyed by getName(), so if two services report the same name, only the later
		// put survives.
		_services.put(_readingApi.getName(), _readingApi);
		_services.put(_transactionApi.getName(), _transactionApi);
		_services.put(_dialogApi.getName(), _dialogApi);
		_services.put(_deviceApi.getName(), _deviceApi);
		_services.put(_configurationApi.getName(), _configurationApi);
		_services.put(_analyticsApi.getName(), _analyticsApi);
		_services.put(_folioDataApi.getName(), _folioDataApi);
	}

	@Override
	protected String getJsApiReadyEventType() {
		// These two event type strings are the only values this subclass supplies to
		// JsApiMediator, apart from the registered services.
		return "ReadingAPIReady";
	}

	@Override
	protected String getJsApiActionsEventType() {
		return "ReadingAPIActions";
	}
	
}
