/*
 * Builds analytics events from tracking calls and posts them, form-encoded, to the endpoint that
 * the settings hold under "Endpoints/Analytics". Both public track methods funnel into track(). It
 * drops the call while tracking is disabled, appends the shared and custom variables (skipping
 * null or empty values), puts the event name first and hands the list to send(). send() builds the
 * body on the calling thread and runs the POST on the background executor, logging failures
 * without retrying. The enabled flag lives in private shared preferences, and each change to it
 * goes out on a signal.
 */
package com.zalbelio.l1formaticien.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Strings;
import com.zalbelio.l1formaticien.configuration.SettingsService;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.signal.Signal;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.HttpUtils;
import com.zalbelio.l1formaticien.utils.concurrent.BackgroundExecutor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Sends tracked events, with their non-empty variables, to the analytics endpoint of the settings,
 * while the user keeps tracking enabled.
 */
@Singleton
public class TrackerService {
    /**
     * A missing preference reads as true, so tracking stays on until it is turned off.
     */
    private static final String PREFERENCE_ENABLED = "trackerEnabled";

    private final SharedPreferences _preferences;
    private final SettingsService _settingsService;
    private final HttpUtils _httpUtils;
    private final BackgroundExecutor _executor;
    private final SignalFactory.SignalImpl<Boolean> _trackerEnabledSignal;

    @Inject
    public TrackerService(Context context, SettingsService settingsService, HttpUtils httpUtils,
            BackgroundExecutor executor, SignalFactory signalFactory) {
        _preferences = context.getSharedPreferences("tracker", Context.MODE_PRIVATE);
        _settingsService = settingsService;
        _httpUtils = httpUtils;
        _executor = executor;
        _trackerEnabledSignal = signalFactory.createSignal();
    }

    public boolean getTrackerEnabled() {
        return _preferences.getBoolean(PREFERENCE_ENABLED, true);
    }

    public void setTrackerEnabled(boolean enabled) {
        // Writes and dispatches only on an actual change, so setting the current value again sends
        // no signal. apply() writes to disk in the background, but getTrackerEnabled sees the new
        // value at once.
        if (enabled != getTrackerEnabled()) {
            _preferences.edit().putBoolean(PREFERENCE_ENABLED, enabled).apply();
            _trackerEnabledSignal.dispatch(enabled);
        }
    }

    public Signal<Boolean> getTrackerEnabledSignal() {
        return _trackerEnabledSignal;
    }

    public void trackFolioPurchaseExtra(TrackEventType type, PurchaseType purchaseType, String productId,
            String folioTitle, String folioManifestId, String purchasePrice, String transactionId,
            String errorMessage, String screenId, String stackId, String stackTitle, String cv1, String cv2,
            String cv3, String cv4, String cv5, String cv6, String cv7, String cv8, String cv9, String cv10) {
        List<NameValuePair> variables = new ArrayList<NameValuePair>();
        // These purchase-only variables are added before track() adds the shared ones, so in the
        // body they follow "event" and come before productId.
        add(variables, "purchaseType", purchaseType == null ? null : purchaseType.name());
        add(variables, "folioTitle", folioTitle);
        add(variables, "transactionId", transactionId);
        add(variables, "errorMessage", errorMessage);
        track(type, variables, productId, folioManifestId, purchasePrice, screenId, stackId, stackTitle,
                cv1, cv2, cv3, cv4, cv5, cv6, cv7, cv8, cv9, cv10);
    }

    public void trackCustom(TrackEventType type, String productId, String folioManifestId, String purchasePrice,
            String screenId, String stackId, String stackTitle, String cv1, String cv2, String cv3, String cv4,
            String cv5, String cv6, String cv7, String cv8, String cv9, String cv10) {
        // A new mutable list is needed because track() appends to it and inserts at index 0.
        track(type, new ArrayList<NameValuePair>(), productId, folioManifestId, purchasePrice, screenId, stackId,
                stackTitle, cv1, cv2, cv3, cv4, cv5, cv6, cv7, cv8, cv9, cv10);
    }

    private void track(TrackEventType type, List<NameValuePair> variables, String productId, String folioManifestId,
            String purchasePrice, String screenId, String stackId, String stackTitle, String... customVariables) {
        // Checked only here, so a purchase call builds its own variables first and then drops them
        // when tracking is off.
        if (!getTrackerEnabled()) {
            return;
        }
        add(variables, "productId", productId);
        add(variables, "folioManifestId", folioManifestId);
        add(variables, "purchasePrice", purchasePrice);
        add(variables, "screenId", screenId);
        add(variables, "stackId", stackId);
        add(variables, "stackTitle", stackTitle);
        // Custom variables are numbered from 1 in argument order, and an empty one leaves a gap.
        // For example, cv1 "a", cv2 null and cv3 "c" give customVariable1=a and customVariable3=c.
        for (int i = 0; i < customVariables.length; i++) {
            add(variables, "customVariable" + (i + 1), customVariables[i]);
        }
        // Inserted last, at index 0, so the event is always the first pair. For example,
        // trackCustom with a type named X, productId "p" and cv1 "a" gives
        // event=X&productId=p&customVariable1=a.
        variables.add(0, new BasicNameValuePair("event", type.name()));
        send(variables);
    }

    private static void add(List<NameValuePair> variables, String name, String value) {
        // Only null and "" are skipped; a whitespace-only value is still sent.
        if (!Strings.isNullOrEmpty(value)) {
            variables.add(new BasicNameValuePair(name, value));
        }
    }

    private void send(List<NameValuePair> variables) {
        // Read for every event. With no endpoint configured, the event is dropped with a warning
        // and nothing is queued.
        final String endpoint = _settingsService.getString("Endpoints/Analytics");
        if (Strings.isNullOrEmpty(endpoint)) {
            DpsLog.w(DpsLogCategory.ANALYTICS, "No analytics endpoint configured");
            return;
        }
        final StringBuilder body = new StringBuilder();
        try {
            for (NameValuePair pair : variables) {
                // "&" goes before every pair except the first. Each value is URL-encoded as UTF-8,
                // so "a b" becomes "a+b".
                body.append(body.length() == 0 ? "" : "&").append(pair.getName()).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        catch (java.io.UnsupportedEncodingException e) {
            DpsLog.e(DpsLogCategory.ANALYTICS, e);
            return;
        }
        // The body is complete before the runnable is queued; the runnable only reads it, so the
        // network work stays off the caller's thread.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = _httpUtils.createConnection(endpoint, Collections.<NameValuePair>emptyList(),
                            body.toString(), null, "application/x-www-form-urlencoded", "POST", 0L);
                    // Asking for the response code waits for the server's answer. A non-success
                    // code is only logged, and a null connection skips the check.
                    if (connection != null && !HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
                        DpsLog.w(DpsLogCategory.ANALYTICS, "Analytics endpoint answered %d", connection.getResponseCode());
                    }
                }
                catch (Exception e) {
                    DpsLog.w(DpsLogCategory.ANALYTICS, e, "Could not send analytics event");
                }
                finally {
                    // In finally, so the connection is released whether the request succeeded,
                    // answered with an error or threw.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
