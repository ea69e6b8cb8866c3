package com.zalbelio.l1formaticien.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.signal.Signal;
import com.zalbelio.l1formaticien.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The storage volumes folios are kept on, by volume id, with a signal when media is mounted or
 * goes away.
 */
@Singleton
public class StorageUtils {
  public static final String INTERNAL = "internal";
  public static final String EXTERNAL = "external";

  private final SignalFactory.SignalImpl<Void> _storageChangedSignal;

  @Inject
  public StorageUtils(final SignalFactory signalFactory) {
    _storageChangedSignal = signalFactory.createSignal();
    final IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
    filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
    filter.addAction(Intent.ACTION_MEDIA_REMOVED);
    filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
    filter.addAction(Intent.ACTION_MEDIA_EJECT);
    filter.addDataScheme("file");
    MainApplication.getAppContext().registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(final Context context, final Intent intent) {
        DpsLog.d(DpsLogCategory.STORAGE, "Storage changed: %s", intent.getAction());
        _storageChangedSignal.dispatch(null);
      }
    }, filter);
  }

  /**
   * "internal" is the app's files dir; "external" the app's folder on shared storage while it is
   * mounted. Other ids, or an unmounted volume, give null.
   */
  public StorageLocation getLocation(final String volumeId) {
    final Context context = MainApplication.getAppContext();
    if (INTERNAL.equals(volumeId)) {
      return new StorageLocation(context.getFilesDir());
    }
    if (EXTERNAL.equals(volumeId) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      return new StorageLocation(context.getExternalFilesDir(null));
    }
    return null;
  }

  public Signal<Void> getStorageChangedSignal() {
    return _storageChangedSignal;
  }
}
