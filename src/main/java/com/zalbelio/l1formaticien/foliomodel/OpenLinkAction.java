/*
 * The link that a button binding opens, resolved against the article folder, with flags for asking
 * confirmation and for opening inside the app.
 */
package com.zalbelio.l1formaticien.foliomodel;

import android.net.Uri;

public class OpenLinkAction {
    public final Uri uri;
    public final boolean requestNavigationConfirmation;
    public final boolean openInApplication;

    public OpenLinkAction(Uri uri, boolean requestNavigationConfirmation, boolean openInApplication) {
        this.uri = uri;
        this.requestNavigationConfirmation = requestNavigationConfirmation;
        this.openInApplication = openInApplication;
    }
}
