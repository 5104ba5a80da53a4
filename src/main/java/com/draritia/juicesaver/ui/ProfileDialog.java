/*
 * A DialogPreference with only the inflation constructor and no behaviour of its own.
 */
package com.draritia.juicesaver.ui;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class ProfileDialog extends DialogPreference {

	public ProfileDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
