/*
 * Holds the process-wide state. onCreate stores this instance, builds the Dagger graph from
 * MainModule with this application as its context, and tracks the resumed activity through
 * lifecycle callbacks. The static getters must be used only after onCreate: before it,
 * getApplication returns null and getAppContext dereferences null.
 */
package com.zalbelio.l1formaticien;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zalbelio.l1formaticien.utils.Version;

import dagger.ObjectGraph;

/**
 * The application: owns the Dagger object graph and tracks the activity currently in front.
 */
public class MainApplication extends Application {
    public static final Version VIEWER_VERSION = new Version(1, 0);

    private static MainApplication _application;
    /**
     * Volatile because the lifecycle callbacks write it while callers of getCurrentActivity may
     * read it from other threads. It is null while no activity is resumed.
     */
    private static volatile Activity _currentActivity;
    private ObjectGraph _applicationGraph;

    public static MainApplication getApplication() {
        return _application;
    }

    public static Context getAppContext() {
        return _application.getApplicationContext();
    }

    public static Activity getCurrentActivity() {
        return _currentActivity;
    }

    public ObjectGraph getApplicationGraph() {
        return _applicationGraph;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _application = this;
        _currentActivity = null;
        _applicationGraph = ObjectGraph.create(new MainModule(this));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                _currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Cleared only when the pausing activity is still the current one, so a pause
                // arriving after another activity has already resumed leaves the newer activity in
                // place.
                if (_currentActivity == activity) {
                    _currentActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
