/*
 * Exposes sign-in state to the JavaScript side. The init message carries the current
 * authentication flag, user name and token. onActivate subscribes to the provider's authentication
 * signal and, when the provider is an EntitlementService, to its token signal, and pushes an
 * update on each dispatch. call handles only displaySignIn, which opens the sign-in screen on the
 * library activity. getUpdateJson builds all the messages.
 */
package com.zalbelio.l1formaticien.jsapi;

import android.app.Activity;

import com.zalbelio.l1formaticien.LibraryActivity;
import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.auth.AuthenticationProvider;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.entitlement.EntitlementService;
import com.zalbelio.l1formaticien.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AuthenticationApi extends JsApiService {
    private AuthenticationProvider _authenticationProvider;
    private Signal.Handler<Boolean> _authenticationChangedHandler =  null;
    private Signal.Handler<String> _tokenChangedHandler =  null;

    @Inject
    AuthenticationApi(AuthenticationProvider authenticationProvider) {
        _authenticationProvider = authenticationProvider;
    }

    @Override
    public String getName() {
        return "authenticationService";
    }

    @Override
    public JSONObject onActivate() {
        _authenticationChangedHandler = new Signal.Handler<Boolean>() {
            @Override
            public void onDispatch(Boolean isAuthenticated) {
                try {
                    sendUpdate(getUpdateJson(null, isAuthenticated));
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        };
        // Registered before super.onActivate. Each activation adds a fresh handler object, and the
        // field keeps only the latest one.
        _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);
        // Only EntitlementService exposes a token signal, so other providers never send token
        // updates.
        if(_authenticationProvider instanceof EntitlementService) {
            _tokenChangedHandler = new Signal.Handler<String>() {
                @Override
                public void onDispatch(String token) {
                    try {
                        // Token updates leave out the authentication flag and user name; see
                        // getUpdateJson.
                        sendUpdate(getTokenUpdateJson(null));
                    }
                    catch (JSONException ex) {
                        DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
                    }
                }
            };
            ((EntitlementService) _authenticationProvider).getTokenChangedSignal().add(_tokenChangedHandler);
        }
        return super.onActivate();
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject json = null;

        try {
            json = getUpdateJson(getName(), _authenticationProvider.isAuthenticated());
        }
        catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }

        return json;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            String method = action.data.getString("method");

            // displaySignIn is ignored when the user is already signed in, and any other method is
            // ignored without a log.
            if(method.equals("displaySignIn") && !_authenticationProvider.isAuthenticated()) {
                final Activity currentActivity = MainApplication.getCurrentActivity();

                // Nothing happens unless the current activity is a LibraryActivity. The sign-in
                // screen is shown through a posted runnable so that it runs on the UI thread.
                if(currentActivity instanceof LibraryActivity) {
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((LibraryActivity)currentActivity).showAuthentication();
                        }
                    });
                }
            }
        }
        catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    private JSONObject getTokenUpdateJson(String path) throws JSONException {
        return getUpdateJson(path,null);
    }

    private JSONObject getUpdateJson(String path, Boolean isAuthenticated) throws JSONException {
        String userName = null;
        String token = null;
        JSONObject root = new JSONObject();
        JSONObject update = new JSONObject();

        if(_authenticationProvider instanceof EntitlementService)
        {
            token = ((EntitlementService)_authenticationProvider).getToken();
            userName = ((EntitlementService)_authenticationProvider).getUserName();
        }

        // Putting a null path removes the key, so updates sent through sendUpdate carry no path,
        // while the init message does.
        root.put("path", path);

        // With a null flag the user name is left out. For example, an authenticated
        // EntitlementService with no user name gives isUserAuthenticated true and userName "".
        if(isAuthenticated != null) {
            update.put("isUserAuthenticated", isAuthenticated);
            update.put("userName", (userName == null) ? "" : userName);
        }
        // The token is always present; it is an empty string when the provider is not an
        // EntitlementService or has no token.
        update.put("token", (token == null) ? "" : token);

        root.put("update", update);

        return root;
    }
}
