package com.zalbelio.l1formaticien.utils;

import android.app.Activity;

import javax.inject.Inject;

/**
 * Base of the reading activities: reports resume and pause to the
 * ActivityLifecycleService. Filled when the subclass injects itself.
 */
public abstract class DpsActivity extends Activity {
  @Inject
  ActivityLifecycleService _activityLifecycleService;

  @Override
  protected void onResume() {
    super.onResume();
    _activityLifecycleService.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    _activityLifecycleService.onPause(this);
  }
}
