package com.zalbelio.l1formaticien.utils;

import android.app.Activity;

import com.zalbelio.l1formaticien.signal.Signal;
import com.zalbelio.l1formaticien.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Tells views the lifecycle of the DpsActivity showing them, so web views, media and timers can
 * pause with it. Signals are dispatched on the UI thread.
 */
@Singleton
public class ActivityLifecycleService {
  private final SignalFactory.SignalImpl<Activity> _resumedSignal;
  private final SignalFactory.SignalImpl<Activity> _pausedSignal;

  @Inject
  public ActivityLifecycleService(final SignalFactory signalFactory) {
    _resumedSignal = signalFactory.createSignal();
    _pausedSignal = signalFactory.createSignal();
  }

  public Signal<Activity> getResumedSignal() {
    return _resumedSignal;
  }

  public Signal<Activity> getPausedSignal() {
    return _pausedSignal;
  }

  void onResume(final Activity activity) {
    _resumedSignal.dispatch(activity);
  }

  void onPause(final Activity activity) {
    _pausedSignal.dispatch(activity);
  }
}
