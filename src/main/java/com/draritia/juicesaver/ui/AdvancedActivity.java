/*
 * Builds the advanced settings screen from R.xml.prefernece_advanced and hooks every preference in
 * the PRF_SCREEN and PRF_NIGHT categories to profileResetListener. Any edit there therefore stores
 * profile "0" in shared prefs, and JuiceActivity reads that back in onStart. setupPreferences then
 * removes toggles the device cannot use and hides the night category while night mode is off.
 * Where the airplane toggle is kept, it goes through onPreferenceChange, which greys out the other
 * night toggles before doing the same profile reset.
 */
package com.draritia.juicesaver.ui;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.draritia.juicesaver.JuiceLog;
import com.draritia.juicesaver.Prefs;
import com.draritia.juicesaver.R;
import com.draritia.juicesaver.toggle.AirplaneMode;
import com.draritia.juicesaver.toggle.DataState;
import com.draritia.preference.PreferenceScreenStyler;

public class AdvancedActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	PreferenceCategory screenCategory;
	PreferenceCategory nightCategory;
	CheckBoxPreference airplaneToggle;

	// Any manual change drops the active profile back to "custom" (0)
	Preference.OnPreferenceChangeListener profileResetListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Prefs.getEditor().putString("PRF_JUICESAVER_PROFILE", String.valueOf(0)).apply();
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// A stored value whose type does not match its preference makes inflation throw
			// ClassCastException. The handler wipes all stored settings so the second inflation
			// falls back to the XML defaults.
			addPreferencesFromResource(R.xml.prefernece_advanced);
		} catch (ClassCastException e) {
			JuiceLog.logError(e);
			Prefs.getEditor().clear().commit();
			addPreferencesFromResource(R.xml.prefernece_advanced);
		}
		setupPreferences();
	}

	void setupPreferences() {
		screenCategory = (PreferenceCategory) findPreference("PRF_SCREEN");
		nightCategory = (PreferenceCategory) findPreference("PRF_NIGHT");

		// Listeners are attached before any removal below, so preferences that are hidden later
		// still carry the reset listener.
		for (int i = 0; i < screenCategory.getPreferenceCount(); i++) {
			Preference pref = screenCategory.getPreference(i);
			pref.setOnPreferenceChangeListener(profileResetListener);
		}

		for (int i = 0; i < nightCategory.getPreferenceCount(); i++) {
			Preference pref = nightCategory.getPreference(i);
			pref.setOnPreferenceChangeListener(profileResetListener);
		}

		if (!DataState.isSupported()) {
			// After this removal, findPreference returns null for PRF_NIGHT_DATA_TOGGLE, which is
			// why onPreferenceChange checks for null before using it.
			screenCategory.removePreference(findPreference("PRF_SCREEN_DATA_TOGGLE"));
			nightCategory.removePreference(findPreference("PRF_NIGHT_DATA_TOGGLE"));
		}

		airplaneToggle = (CheckBoxPreference) findPreference("PRF_NIGHT_AIRPLANE_TOGGLE");

		if (airplaneToggle != null) {
			if (AirplaneMode.isLegacyAndroid()) {
				// This replaces the profileResetListener set in the loop above, because a
				// preference holds only one change listener.
				airplaneToggle.setOnPreferenceChangeListener(this);
			} else {
				nightCategory.removePreference(airplaneToggle);
			}
		}

		boolean nightEnabled = Prefs.getBooleanPref("PRF_NIGHT_TOGGLE", false);
		if (!nightEnabled) {
			// The category is detached from the screen only, so its stored values stay as they
			// are.
			getPreferenceScreen().removePreference(nightCategory);
		}

        new PreferenceScreenStyler(getPreferenceScreen()).applyStyle();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (newValue == null || preference == null) {
			return true;
		}

		if (preference.equals(airplaneToggle)) {
			// A CheckBoxPreference passes a Boolean, so toString gives "true" or "false". For
			// example, checking the box yields enableAirplaneMode = true, and the three toggles
			// below become disabled.
			boolean enableAirplaneMode = Boolean.parseBoolean(newValue.toString());

			// Airplane mode covers data, wifi and bluetooth, so their own toggles are disabled
			if (findPreference("PRF_NIGHT_DATA_TOGGLE") != null) {
				findPreference("PRF_NIGHT_DATA_TOGGLE").setEnabled(!enableAirplaneMode);
			}
			findPreference("PRF_NIGHT_WIFI_TOGGLE").setEnabled(!enableAirplaneMode);
			findPreference("PRF_NIGHT_BLTO_TOGGLE").setEnabled(!enableAirplaneMode);
		}
		// This listener replaces profileResetListener on the airplane toggle, so it resets too.
		return profileResetListener.onPreferenceChange(preference, newValue);
	}
}
