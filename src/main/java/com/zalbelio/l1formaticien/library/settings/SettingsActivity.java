/*
 * Shows a settings screen made of one switch, built in code, that turns analytics tracking on or
 * off through the tracker service.
 */
package com.zalbelio.l1formaticien.library.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.R;
import com.zalbelio.l1formaticien.analytics.TrackerService;

import javax.inject.Inject;

/**
 * The settings screen: the analytics-tracking switch.
 */
public class SettingsActivity extends Activity {
    @Inject
    TrackerService _trackerService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first, because _trackerService stays null until then.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        Switch analyticsSwitch = new Switch(this);
        analyticsSwitch.setId(R.id.settings_analytics);
        analyticsSwitch.setText(R.string.settings_analytics);
        // The saved state is set before the listener is attached, so showing it does not call
        // setTrackerEnabled.
        analyticsSwitch.setChecked(_trackerService.getTrackerEnabled());
        analyticsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Each toggle goes straight to the tracker service; nothing else is kept here.
                _trackerService.setTrackerEnabled(isChecked);
            }
        });
        setContentView(analyticsSwitch);
    }
}
