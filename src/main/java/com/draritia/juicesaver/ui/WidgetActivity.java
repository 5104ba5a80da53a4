/*
 * Shows the widget settings from R.xml.preference_widget and restyles them with
 * PreferenceScreenStyler. setupPreferences runs after inflation because it styles whatever the
 * screen holds at that point.
 */
package com.draritia.juicesaver.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.draritia.juicesaver.R;
import com.draritia.preference.PreferenceScreenStyler;

public class WidgetActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_widget);
		setupPreferences();
	}

    void setupPreferences() {
        new PreferenceScreenStyler(getPreferenceScreen()).applyStyle();
    }
}
