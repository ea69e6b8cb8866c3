/*
 * Sends a user's credentials to the configured sign-in endpoint and returns the token, status and
 * error code that come back. getToken reads two settings, the protocol version and the endpoint,
 * and chooses how the credentials travel. It adds app and device identifiers, opens the connection
 * through HttpUtils and hands a successful body to DirectEntitlementParser. Missing credentials, a
 * missing endpoint or no connection are only logged. In those cases the caller gets a response
 * still holding -1 and nulls.
 */
package com.zalbelio.l1formaticien.entitlement;

import com.google.common.base.Strings;
import com.zalbelio.l1formaticien.configuration.SettingsService;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.DeviceUtils;
import com.zalbelio.l1formaticien.utils.HttpUtils;
import com.zalbelio.l1formaticien.utils.UriUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

@Singleton
public class DirectEntitlementService {

    private HttpUtils _httpUtils;
    private SettingsService _settingsService;
    private DeviceUtils _deviceUtils;
    private DirectEntitlementParser _xmlParser;

    /**
     * Constructs an instance of the class.
     * 
     * @param signalFactory
     *            A SignalFactory instance.
     * @param httpUtils
     *            The {@link HttpUtils} instance to use for interacting with HTTP.
     * @param settingsService
     *            The SettingsService to use to get application settings.
     * @param deviceUtils
     *            The DeviceUtils instance that provides application/device-specific
     *            information.
     */
    @Inject
    public DirectEntitlementService(final SignalFactory signalFactory,
                    final HttpUtils httpUtils, final SettingsService settingsService,
                    final DeviceUtils deviceUtils, final DirectEntitlementParser xmlParser) {
        _httpUtils = httpUtils;
        _settingsService = settingsService;
        _deviceUtils = deviceUtils;
        _xmlParser = xmlParser;
    }

    /**
     * Returns a response on every path that does not throw; parse and network failures propagate
     * to the caller after the connection is closed.
     */
    public DirectEntitlementResponse getToken(final String username, final String password)
                    throws Exception {
        HttpURLConnection connection = null;
        DirectEntitlementResponse response = new DirectEntitlementResponse();
        if (Strings.isNullOrEmpty(username) || Strings.isNullOrEmpty(password)) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "username or password was null or empty");
        } else {
            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Version 1 sends credentials as name-value parameters with GET, and version 2 sends
            // them as an XML POST body; for example, version 1 yields the parameters emailAddress,
            // password, appId, appVersion and uuid.
            final int version =
                            _settingsService.getInteger("Endpoints/DirectEntitlementVersion");
            String postData = null;
            String method = "GET";

            switch (version) {
                case 1: {
                    params.add(new BasicNameValuePair("emailAddress", username));
                    params.add(new BasicNameValuePair("password", password));
                    break;
                }
                case 2: {
                    method = "POST";
                    postData = _xmlParser.createCredentialsPayload(username, password);
                    break;
                }
                // Any other version sends no credentials, only the three identifier parameters
                // below, with GET.
                default: {
                    break;
                }
            }

            // These identifiers are added for every version, after any credential parameters.
            params.add(new BasicNameValuePair("appId", _deviceUtils
                            .getApplicationId()));
            params.add(new BasicNameValuePair("appVersion",
                            _deviceUtils.getMarketingVersion()));
            params.add(new BasicNameValuePair("uuid",
                            _deviceUtils.getDeviceId()));
            try {
                final String directEntitlementEndpoint =
                                _settingsService
                                                .getString("Endpoints/DirectEntitlement");

                // An empty endpoint skips the request; the connection stays null, so the finally
                // block does nothing.
                if (Strings.isNullOrEmpty(directEntitlementEndpoint)) {
                    DpsLog.e(DpsLogCategory.ENTITLEMENT,
                                    "direct entitlement endpoint setting is null or empty, so no direct entitlement was attempted.");
                } else {
                    final List<BasicHeader> headers = new ArrayList<BasicHeader>();
                    headers
                                    .add(new BasicHeader("Accept", "application/xml"));

                    // UriUtils joins the endpoint and /SignInWithCredentials; postData is null
                    // except for version 2, and both the Accept header and the content type ask
                    // for XML.
                    connection =
                                    _httpUtils.createConnection(
                                                    UriUtils.combinePathParts(directEntitlementEndpoint,
                                                                    "/SignInWithCredentials"), params,
                                                    postData, headers, "application/xml",
                                                    method, 0L);
                    if (connection != null) {
                        connection.connect();
                        final int responseCode = connection.getResponseCode();
                        // Only a successful status reaches the parser, which reads and closes the
                        // stream; its result replaces the default response.
                        if (HttpUtils.isHttpSuccessful(responseCode)) {
                            response =
                                            _xmlParser.parseSignInResponse(connection.getInputStream());
                        } else {
                            // A failed status such as 401 is kept in the default response, leaving
                            // token and errorCode null.
                            response.httpResponseCode = responseCode;
                            DpsLog.e(DpsLogCategory.ENTITLEMENT,
                                            "Unsuccessful response code [%d] received from direct entitlement server.",
                                            responseCode);
                        }
                    } else {
                        DpsLog.e(DpsLogCategory.ENTITLEMENT,
                                        "no connection available for host: %s", directEntitlementEndpoint);
                    }
                }
            } finally {
                // Runs whether connect, getResponseCode or parsing succeeds or throws, so the
                // connection is released before any exception reaches the caller.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // Guards against a null replacement so that a normal return always gives the caller an
            // object.
            if (response == null) {
                response = new DirectEntitlementResponse();
            }
        }

        return response;
    }
}
