package com.zalbelio.l1formaticien.library.operation;

import com.zalbelio.l1formaticien.entitlement.EntitlementService;
import com.zalbelio.l1formaticien.library.model.LibraryModel;

import javax.inject.Inject;

/**
 * Signs the user in through the EntitlementService; fails (and the user stays signed out) when the
 * server gives no token.
 */
public class SignIn extends Operation<Void> {
    @Inject
    LibraryModel _libraryModel;
    @Inject
    EntitlementService _entitlementService;

    private String _userName;
    private String _password;

    @Inject
    SignIn() {
        super(true);
    }

    void setCredentials(final String userName, final String password) {
        _userName = userName;
        _password = password;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        setOwner(_libraryModel);
    }

    @Override
    protected void doWork() throws Throwable {
        _entitlementService.signIn(_userName, _password);
    }
}
