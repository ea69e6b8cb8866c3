/*
 * Keeps the signed-in session, a token and a user name, and fetches entitlements for it. signIn
 * trades credentials for a token through DirectEntitlementService. signIn and logout both go
 * through setSession, which swaps the session under this object's lock and then dispatches the
 * token signal on every call and the authentication signal only when the signed-in status flips.
 * getEntitlements reads the current token to build a GET request to the configured endpoint and
 * hands the response body to EntitlementListParser.
 */
package com.zalbelio.l1formaticien.entitlement;

import com.google.common.base.Strings;
import com.zalbelio.l1formaticien.auth.AuthenticationProvider;
import com.zalbelio.l1formaticien.configuration.SettingsService;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.entitlement.exceptions.EntitlementException;
import com.zalbelio.l1formaticien.signal.Signal;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.DeviceUtils;
import com.zalbelio.l1formaticien.utils.HttpUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * Signs the user in against the direct entitlement server and asks the entitlement server for the
 * user's entitlements. Holding a token means being signed in.
 */
@Singleton
public class EntitlementService implements AuthenticationProvider {
    private final DirectEntitlementService _directEntitlementService;
    private final SettingsService _settingsService;
    private final HttpUtils _httpUtils;
    private final DeviceUtils _deviceUtils;
    private final EntitlementListParser _parser;
    /**
     * Carries the new signed-in status and is dispatched only on transitions.
     */
    private final SignalFactory.SignalImpl<Boolean> _authenticationChangedSignal;
    /**
     * Carries the new token, or null after logout, and is dispatched on every setSession call.
     */
    private final SignalFactory.SignalImpl<String> _tokenChangedSignal;
    /**
     * Guarded by this object's monitor together with _userName, so a session change replaces both
     * under one lock.
     */
    private String _token = null;
    private String _userName = null;

    @Inject
    public EntitlementService(final DirectEntitlementService directEntitlementService,
                    final SettingsService settingsService, final HttpUtils httpUtils,
                    final DeviceUtils deviceUtils, final EntitlementListParser parser,
                    final SignalFactory signalFactory) {
        _directEntitlementService = directEntitlementService;
        _settingsService = settingsService;
        _httpUtils = httpUtils;
        _deviceUtils = deviceUtils;
        _parser = parser;
        _authenticationChangedSignal = signalFactory.createSignal();
        _tokenChangedSignal = signalFactory.createSignal();
    }

    /**
     * Signs in; without a token in the answer the user stays signed out and this throws.
     */
    public void signIn(final String userName, final String password) throws Exception {
        final DirectEntitlementResponse response = _directEntitlementService.getToken(userName, password);
        // An empty token counts as failure just like a missing one. The session is left untouched,
        // and the message carries the HTTP code and the server's error code.
        if (Strings.isNullOrEmpty(response.token)) {
            throw new EntitlementException(String.format("Sign in failed: code %d, error %s",
                            response.httpResponseCode, response.errorCode));
        }
        DpsLog.d(DpsLogCategory.AUTHENTICATION, "Signed in as %s", userName);
        setSession(response.token, userName);
    }

    @Override
    public void logout() {
        setSession(null, null);
    }

    /**
     * The previous status is read inside the same lock that swaps the fields, so each call
     * compares against the state its own swap replaced.
     */
    private void setSession(final String token, final String userName) {
        final boolean wasAuthenticated;
        synchronized (this) {
            wasAuthenticated = isAuthenticated();
            _token = token;
            _userName = userName;
        }
        // Signals are dispatched after the lock is released, so listeners run without holding this
        // object's monitor.
        _tokenChangedSignal.dispatch(token);
        // For example, signing in while already signed in dispatches the new token but no
        // authentication change. Logging out while signed out dispatches only null on the token
        // signal.
        if (wasAuthenticated != (token != null)) {
            _authenticationChangedSignal.dispatch(token != null);
        }
    }

    @Override
    public synchronized boolean isAuthenticated() {
        return _token != null;
    }

    public synchronized String getToken() {
        return _token;
    }

    public synchronized String getUserName() {
        return _userName;
    }

    @Override
    public Signal<Boolean> getAuthenticationChangedSignal() {
        return _authenticationChangedSignal;
    }

    public Signal<String> getTokenChangedSignal() {
        return _tokenChangedSignal;
    }

    /**
     * The entitlements of the current session (the anonymous ones when signed out); null when no
     * entitlement endpoint is configured.
     */
    public List<Entitlement> getEntitlements() throws EntitlementException {
        // An absent or empty endpoint setting means entitlements are not used, hence null rather
        // than an empty list.
        final String endpoint = _settingsService.getString("Endpoints/Entitlements");
        if (Strings.isNullOrEmpty(endpoint)) {
            return null;
        }
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        final String token = getToken();
        // Without a token the authToken parameter is left out entirely rather than sent empty.
        if (token != null) {
            params.add(new BasicNameValuePair("authToken", token));
        }
        params.add(new BasicNameValuePair("appId", _deviceUtils.getApplicationId()));
        params.add(new BasicNameValuePair("appVersion", _deviceUtils.getMarketingVersion()));
        params.add(new BasicNameValuePair("uuid", _deviceUtils.getDeviceId()));
        final List<BasicHeader> headers = new ArrayList<BasicHeader>();
        headers.add(new BasicHeader("Accept", "application/xml"));

        HttpURLConnection connection = null;
        try {
            connection = _httpUtils.createConnection(endpoint, params, null, headers, null, "GET", 0L);
            if (connection == null) {
                throw new EntitlementException("No connection for " + endpoint);
            }
            final int responseCode = connection.getResponseCode();
            // A failing status is reported before the body is read, so an error page never reaches
            // the XML parser.
            if (!HttpUtils.isHttpSuccessful(responseCode)) {
                throw new EntitlementException("Entitlement server answered " + responseCode);
            }
            return _parser.parseEntitlements(connection.getInputStream());
        } catch (final EntitlementException e) {
            throw e;
        } catch (final Exception e) {
            throw new EntitlementException(e);
        } finally {
            // The connection is released after a returned list and after every thrown error.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
