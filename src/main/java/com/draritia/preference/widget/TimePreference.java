/*
 * Stores a time of day as a single integer, hour times 100 plus minute, under the preference's
 * key. When the dialog view is bound, the integer is read back and split into hour and minute for
 * the time picker, which follows the system 24-hour setting. A positive close writes the picker's
 * time and sets the summary through formatTime.
 */
package com.draritia.preference.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.draritia.preference.PreferenceResources;

import java.util.Calendar;

public class TimePreference extends DialogPreference {

    /**
     * Each instance starts at the current hour and minute 0, which is kept until a stored value
     * is read.
     */
    private int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    private int minute = 0;

    public TimePreference(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    private TimePicker timePicker;

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        timePicker = (TimePicker) view.findViewById(PreferenceResources.Id.prefTimePicker);
        // -1 marks a missing key. Stored times are never negative, since hour and minute are not.
        int val = this.getSharedPreferences().getInt(this.getKey(), -1);
        
		// A missing value leaves hour and minute unchanged.
		if (val >= 0) {
			// 1730 splits into hour 17 and minute 30.
			hour = val / 100;
			minute = val % 100;
		}
        
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(timePicker.getContext()));
    }

    @Override
    protected void onDialogClosed(boolean okToSave) {
        super.onDialogClosed(okToSave);

        if (okToSave) {
            // Clearing focus makes a value still being typed into a picker field take effect
            // before the hour and minute are read.
            timePicker.clearFocus();
            SharedPreferences.Editor editor = getEditor();
            // 17:30 is stored as 1730.
            int time = timePicker.getCurrentHour() * 100 + timePicker.getCurrentMinute();
            editor.putInt(this.getKey(), time);
            editor.commit();
            setSummary(formatTime(time));
        }
    }
    
	public static String formatTime(int time) {
		Calendar cal = Calendar.getInstance();
		// Only the hour and minute matter here, because the time-only formatter drops the date;
		// 1730 is shown in the default locale's time style.
		cal.set(2012, 12, 17, time / 100, time % 100, 0);
		return java.text.DateFormat.getTimeInstance().format(cal.getTime());
	}
}
