/*
 * Stores an integer picked with a seek bar between minValue and maxValue. The bounds and the
 * default come from XML attributes when the preference is constructed. Each time the dialog view
 * is created, the persisted value is read and the zero-based bar is offset by minValue. Dragging
 * updates value and the label. Only a positive close writes value and notifies listeners, and the
 * summary is always recomputed from storage.
 */
package com.draritia.preference.widget;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draritia.preference.PreferenceResources;

public final class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    private final int minValue;
    private final int maxValue;
    private final int defaultValue;
    private int value;

    private SeekBar seekBar;
    private TextView valueText;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The bounds come from the app's own attribute namespace, defaulting to 0 and 100.
        // defaultValue comes from the android namespace, defaulting to 50.
        minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "minValue",
                                              0);
        maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "maxValue",
                                              100);
        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                                                  "defaultValue", 50);
    }

    @Override
    protected View onCreateDialogView() {
        // The stored value is read again on every open, so a drag from an earlier cancelled dialog
        // does not carry over.
        value = this.getPersistedInt(defaultValue);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(PreferenceResources.Layout.seek_bar_preference, null);

        ((TextView) view.findViewById(PreferenceResources.Id.min_value)).setText(Integer.toString(minValue));
        ((TextView) view.findViewById(PreferenceResources.Id.max_value)).setText(Integer.toString(maxValue));

        seekBar = (SeekBar) view.findViewById(PreferenceResources.Id.seek_bar);
        // The bar starts at zero. With min 10 and max 60 it spans 0 to 50, and a stored 35 shows
        // as progress 25.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(value - minValue);
        seekBar.setOnSeekBarChangeListener(this);

        valueText = (TextView) view.findViewById(PreferenceResources.Id.current_value);
        valueText.setText(Integer.toString(value));

        return view;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // A cancel leaves storage untouched, even though value may already hold the dragged
        // number; the next open reloads it.
        if (positiveResult) {
            if (shouldPersist())
                persistInt(value);
            notifyChanged();
        }
    }

    @Override
    public CharSequence getSummary() {
        // The summary is read from storage on each call, so notifyChanged after a save shows the
        // new number.
        return String.valueOf(getPersistedInt(defaultValue));
    }

    @Override
    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        // Called while the user drags the seek bar
        this.value = minValue + value;
        valueText.setText(Integer.toString(this.value));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
        // Not used
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
        // Not used
    }
}
