package com.zalbelio.l1formaticien.auth;

import com.zalbelio.l1formaticien.signal.Signal;

/**
 * Tells whether the user is signed in; the signal carries the new state.
 */
public interface AuthenticationProvider {
    Signal<Boolean> getAuthenticationChangedSignal();

    boolean isAuthenticated();

    void logout();
}
