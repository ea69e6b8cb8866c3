package com.zalbelio.l1formaticien.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands URIs to other apps (browser, mail, store...).
 */
@Singleton
public class ExternalIntentHandler {

  @Inject
  public ExternalIntentHandler() {
  }

  private static Intent viewIntent(final Uri uri) {
    return new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  }

  /** True when some activity can view the URI. */
  public boolean canHandleUri(final Uri uri) {
    return viewIntent(uri).resolveActivity(MainApplication.getAppContext().getPackageManager()) != null;
  }

  /** Starts the activity viewing the URI; false when there is none. */
  public boolean openUri(final Uri uri) {
    if (!canHandleUri(uri)) {
      DpsLog.w(DpsLogCategory.ACTIVITY, "No activity can open %s", uri);
      return false;
    }
    final Context context = MainApplication.getAppContext();
    context.startActivity(viewIntent(uri));
    return true;
  }
}
