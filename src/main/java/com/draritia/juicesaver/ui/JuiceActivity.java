/*
 * Main settings screen built from R.xml.preference_main. It shows or hides the night, general and
 * widget categories together with the master PRF_JUICESAVER_TOGGLE. Picking a profile in
 * PRF_JUICESAVER_PROFILE writes that profile's toggle values straight into shared prefs. Changing
 * the night toggle, or any setting in AdvancedActivity, drops the profile to "0". Both advanced
 * entries are gated by a one-time share request, and leaving the screen starts JuiceService.
 */
package com.draritia.juicesaver.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.Menu;
import android.view.MenuItem;

import com.draritia.app.log.ErrorLogger;
import com.draritia.juicesaver.JuiceLog;
import com.draritia.juicesaver.Prefs;
import com.draritia.juicesaver.R;
import com.draritia.juicesaver.service.JuiceService;
import com.draritia.juicesaver.toggle.AirplaneMode;
import com.draritia.preference.PreferenceScreenStyler;
import com.draritia.preference.widget.TimePreference;
import com.draritia.support.ShareHelper;

import java.util.ArrayList;

public class JuiceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	/** Unlock share preferences */
	boolean shareUnlocked = ErrorLogger.isDebugBuild() & false;

	ListPreference profilePreference;
	CheckBoxPreference juiceSaverToggle;

	/**
	 * Built on the first click that needs it and reused on later clicks.
	 */
	AlertDialog shareDialog;

	/**
	 * The order matters: applyProfile reaches the night toggle through categories.get(0), so
	 * PRF_NIGHT must be added first.
	 */
	ArrayList<PreferenceCategory> categories = new ArrayList<PreferenceCategory>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			addPreferencesFromResource(R.xml.preference_main);
		} catch (ClassCastException e) {
			JuiceLog.logError(e);
			// The same recovery as in AdvancedActivity: clear every stored setting and re-inflate
			// with defaults after a type mismatch.
			Prefs.getEditor().clear().apply();
			addPreferencesFromResource(R.xml.preference_main);
		}

		StatusBarCollapser.collapseStatusBar();

		setupPreferences();
        new PreferenceScreenStyler(getPreferenceScreen()).applyStyle();
	}

	void setupPreferences() {

		categories.add((PreferenceCategory) findPreference("PRF_NIGHT"));
		categories.add((PreferenceCategory) findPreference("PRF_GENERAL"));
		categories.add((PreferenceCategory) findPreference("PRF_WIDGET"));

		profilePreference = (ListPreference) findPreference("PRF_JUICESAVER_PROFILE");
		profilePreference.setOnPreferenceChangeListener(this);

		juiceSaverToggle = (CheckBoxPreference) findPreference("PRF_JUICESAVER_TOGGLE");
		if (juiceSaverToggle != null) {
			juiceSaverToggle.setOnPreferenceChangeListener(this);
		}

		TimePreference startPrefs = (TimePreference) findPreference("PRF_NIGHT_START_TIME");
		// When the key is missing, getIntPref returns 100 and 100 is written, so the default is
		// stored from then on. A stored value such as 700 is left untouched and only shown in the
		// summary.
		int startTime = Prefs.getIntPref("PRF_NIGHT_START_TIME", 100);
		if (startTime == 100) {
			Prefs.getEditor().putInt("PRF_NIGHT_START_TIME", 100).apply();
		}
		if (startPrefs != null) {
			startPrefs.setSummary(TimePreference.formatTime(startTime));
		}

		TimePreference stopPrefs = (TimePreference) findPreference("PRF_NIGHT_STOP_TIME");
		int stopTime = Prefs.getIntPref("PRF_NIGHT_STOP_TIME", 500);
		if (stopTime == 500) {
			Prefs.getEditor().putInt("PRF_NIGHT_STOP_TIME", 500).apply();
		}
		if (stopPrefs != null) {
			stopPrefs.setSummary(TimePreference.formatTime(stopTime));
		}

		// Below API 14 (Ice Cream Sandwich), the notification toggle is taken out of the widget
		// category.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			((PreferenceCategory) findPreference("PRF_WIDGET"))
					.removePreference(findPreference("PRF_NOTIFICATION_TOGGLE"));
		}

		// Both advanced entries share one click listener. When it returns true, the click counts
		// as handled and the entry does not open; when it returns false, the normal click
		// behaviour runs.
		findPreference("PRF_JUICESAVER_ADVANCED").setOnPreferenceClickListener(shareClickListener);
		findPreference("PRF_WIDGET_ADVANCED").setOnPreferenceClickListener(shareClickListener);

		findPreference("PRF_NIGHT_TOGGLE").setOnPreferenceChangeListener(nightToggleListener);
	
		// Replays the stored profile and master-toggle values through onPreferenceChange. This
		// hides the categories if the master toggle is off and rewrites the chosen profile's
		// values on each creation.
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				onPreferenceChange(profilePreference, profilePreference.getValue());
				onPreferenceChange(juiceSaverToggle, juiceSaverToggle.isChecked());
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (profilePreference != null) {
			// AdvancedActivity may have stored "0" while this screen was stopped. Reloading the
			// value keeps the list in line with shared prefs, falling back to "1" when the key is
			// missing.
			profilePreference.setValue(Prefs.getStringPref("PRF_JUICESAVER_PROFILE", String.valueOf(1)));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case R.id.menuHomepage:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(getString(R.string.url_homepage)));
			startActivity(browserIntent);

			ret = true;
			break;
		case R.id.menuShare:
			shareApp();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	void shareApp() {
		// Request code 0 is the one onActivityResult checks to record a completed share.
		ShareHelper.startShare(JuiceActivity.this, 0, getString(R.string.share_message), getString(R.string.url_market_web));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// Only RESULT_OK marks the app as shared. After that, shareClickListener stops
				// showing the dialog and the advanced entries open normally.
				Prefs.getEditor().putBoolean("KEY_SHARE_ONCE", true).apply();
			}
			break;
		}
	}

	@Override
	protected void onStop() {
		// JuiceService is started every time this screen leaves view, after the user may have
		// changed settings.
		startService(new Intent(getApplicationContext(), JuiceService.class));
		super.onStop();
	}

	// Asks for a share before opening the advanced screens until the app has been shared once
	Preference.OnPreferenceClickListener shareClickListener = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			// The dialog is shown while the app has not been shared once, or while shareUnlocked
			// is set.
			if (!Prefs.getBooleanPref("KEY_SHARE_ONCE", false) || shareUnlocked) {

				if (JuiceActivity.this.shareDialog == null) {
					JuiceActivity.this.shareDialog = new AlertDialog.Builder(JuiceActivity.this).setCancelable(false)
							.setTitle(R.string.share).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									shareApp();
								}
							}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// setCancelable(false) only blocks back and outside touches;
									// the "no" button still closes the dialog here.
									dialog.cancel();
								}
							}).setMessage(R.string.share_request).create();
				}
				JuiceActivity.this.shareDialog.show();
				return true;
			}
			return false;
		}
	};

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// A null value or preference is accepted as is, with no side effects.
		if (newValue == null || preference == null) {
			return true;
		}

		if (preference.equals(juiceSaverToggle)) {
			boolean enable = Boolean.parseBoolean(newValue.toString());
			if (enable) {
				for (Preference pref : categories) {
					// Re-added categories lose their styling, so the styler runs again. Removing
					// them needs no restyle.
					getPreferenceScreen().addPreference(pref);
				}
                new PreferenceScreenStyler(getPreferenceScreen()).applyStyle();
			} else {
				for (Preference pref : categories) {
					getPreferenceScreen().removePreference(pref);
				}
			}
		} else if (preference.equals(profilePreference)) {
			// The list stores profile numbers as strings, so "2" becomes 2 before applyProfile
			// runs.
			applyProfile(Integer.parseInt(newValue.toString()));
		}
		return true;
	}

	Preference.OnPreferenceChangeListener nightToggleListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// A manual change of the night toggle moves the list to "0", which applyProfile treats
			// as no preset.
			profilePreference.setValue(String.valueOf(0));
			return true;
		}
	};

	/**
	 * Profiles 1 to 3 each write a fixed set of screen and night values; 0 and any other number
	 * change nothing. Any exception is logged, and the rest of the screen keeps working.
	 */
	private void applyProfile(int profile) {
		try {
			SharedPreferences.Editor editor = Prefs.getEditor();
			switch (profile) {
			case 1:
				((CheckBoxPreference) categories.get(0).findPreference("PRF_NIGHT_TOGGLE")).setChecked(false);

				// Profile 1: night mode off. Screen data off, sync on, wifi "1", bluetooth "0",
				// and every night toggle, airplane included, off.
				editor.putBoolean("PRF_SCREEN_DATA_TOGGLE", false)
						.putBoolean("PRF_SCREEN_SYNC_TOGGLE", true)
						.putString("PRF_SCREEN_WIFI_TOGGLE", String.valueOf(1))
						.putString("PRF_SCREEN_BLTO_TOGGLE", String.valueOf(0)).putBoolean("PRF_NIGHT_AIRPLANE_TOGGLE", false)
						.putBoolean("PRF_NIGHT_DATA_TOGGLE", false).putBoolean("PRF_NIGHT_WIFI_TOGGLE", false)
						.putBoolean("PRF_NIGHT_BLTO_TOGGLE", false).apply();
				break;
			case 2:
				((CheckBoxPreference) categories.get(0).findPreference("PRF_NIGHT_TOGGLE")).setChecked(true);

				// Profile 2: night mode on. Screen data and sync on, wifi "2", bluetooth "1".
				// Night data, wifi and bluetooth on, airplane off.
				editor.putBoolean("PRF_SCREEN_DATA_TOGGLE", true)
						.putBoolean("PRF_SCREEN_SYNC_TOGGLE", true)
						.putString("PRF_SCREEN_WIFI_TOGGLE", String.valueOf(2))
						.putString("PRF_SCREEN_BLTO_TOGGLE", String.valueOf(1)).putBoolean("PRF_NIGHT_AIRPLANE_TOGGLE", false)
						.putBoolean("PRF_NIGHT_DATA_TOGGLE", true).putBoolean("PRF_NIGHT_WIFI_TOGGLE", true)
						.putBoolean("PRF_NIGHT_BLTO_TOGGLE", true).apply();
				break;
			case 3:
				((CheckBoxPreference) categories.get(0).findPreference("PRF_NIGHT_TOGGLE")).setChecked(true);

				// Profile 3: like profile 2 but with bluetooth "2". This chain has no apply, so
				// the conditional airplane value can be added before the single apply below.
				editor.putBoolean("PRF_SCREEN_DATA_TOGGLE", true)
						.putBoolean("PRF_SCREEN_SYNC_TOGGLE", true)
						.putString("PRF_SCREEN_WIFI_TOGGLE", String.valueOf(2))
						.putString("PRF_SCREEN_BLTO_TOGGLE", String.valueOf(2)).putBoolean("PRF_NIGHT_DATA_TOGGLE", true)
						.putBoolean("PRF_NIGHT_WIFI_TOGGLE", true).putBoolean("PRF_NIGHT_BLTO_TOGGLE", true);

				// On newer Android the airplane key is not written, so it keeps whatever value it
				// already had.
				if (AirplaneMode.isLegacyAndroid()) {
					editor.putBoolean("PRF_NIGHT_AIRPLANE_TOGGLE", true);
				}
				editor.apply();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ErrorLogger.logError(e);
		}
	}
}
