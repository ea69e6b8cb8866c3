/*
 * Reports the device's connectivity through the ConnectivityManager of the application context.
 * The constructor registers a receiver for connectivity broadcasts. Each broadcast makes the
 * receiver ask for the active network again and dispatch it on the changed signal. isOnline
 * answers from the same query at the moment it is called.
 */
package com.zalbelio.l1formaticien.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.debug.log.DpsLog;
import com.zalbelio.l1formaticien.debug.log.DpsLogCategory;
import com.zalbelio.l1formaticien.signal.Signal;
import com.zalbelio.l1formaticien.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The device's connectivity, with a signal on every connectivity broadcast.
 */
@Singleton
public class NetworkUtils {
  private final SignalFactory.SignalImpl<NetworkInfo> _networkChangedSignal;

  @Inject
  public NetworkUtils(final SignalFactory signalFactory) {
    _networkChangedSignal = signalFactory.createSignal();
    // Registered on the application context, so it is tied to the app, not to an activity; it
    // ignores the intent's extras.
    MainApplication.getAppContext().registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(final Context context, final Intent intent) {
        // Null when no network is active, and handlers then receive null.
        final NetworkInfo info = getNetworkInfo();
        DpsLog.d(DpsLogCategory.NETWORK, "Network changed: %s", info);
        _networkChangedSignal.dispatch(info);
      }
    }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  /** The active network, or null when there is none. */
  public NetworkInfo getNetworkInfo() {
    final ConnectivityManager manager =
        (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    // Null when the device has no active network.
    return manager.getActiveNetworkInfo();
  }

  public boolean isOnline() {
    final NetworkInfo info = getNetworkInfo();
    // Requires isConnected, so a network that exists but is still connecting counts as offline.
    return info != null && info.isConnected();
  }

  /** Dispatches the new active network (null when offline) on the UI thread. */
  public Signal<NetworkInfo> getNetworkChangedSignal() {
    return _networkChangedSignal;
  }
}
