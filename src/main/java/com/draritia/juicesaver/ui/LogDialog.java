/*
 * A dialog preference that lists the log lines of yesterday's and today's log files, newest first,
 * in the dialog's android.R.id.list. Each time the dialog view is bound, loadLogs refills the
 * shared logLines list and hands it to LogAdapter. LogAdapter renders each line as a TextView and
 * colours it by the first keyword it contains.
 */
package com.draritia.juicesaver.ui;

import android.content.Context;
import android.preference.DialogPreference;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draritia.juicesaver.JuiceLog;
import com.draritia.juicesaver.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogDialog extends DialogPreference {

	public LogDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	ViewGroup contentView;
	/**
	 * The same list backs the adapter; it is cleared on each load so reopening the dialog does not
	 * repeat lines.
	 */
	List<CharSequence> logLines = new ArrayList<CharSequence>(2);

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		// The dialog layout root must be a ViewGroup that contains android.R.id.list.
		contentView = (ViewGroup) view;
		loadLogs();
	}

	void loadLogs() {
		logLines.clear();
		// Yesterday is read before today so that the reversal puts today's latest line on top. For
		// example, yesterday [a, b] plus today [c, d] gives [a, b, c, d], which reverses to [d, c,
		// b, a].
		readLog(JuiceLog.getYesterdayLogFile());
		readLog(JuiceLog.getTodayLogFile());
		// Newest entries first
		Collections.reverse(logLines);
		((ListView) contentView.findViewById(android.R.id.list)).setAdapter(new LogAdapter(getContext(), logLines));
	}

	/**
	 * If a file is missing or unreadable, the error is logged and that file is skipped; lines read
	 * before the failure stay in the list.
	 */
	void readLog(File logFile) {
		try {
			BufferedReader br = new BufferedReader(new FileReader(logFile));
			String line;
			while ((line = br.readLine()) != null) {
				logLines.add(line);
			}
			br.close();
		} catch (Exception e) {
			JuiceLog.logError(e);
		}
	}

	class LogAdapter extends ArrayAdapter<CharSequence> {

		public LogAdapter(Context context, List<CharSequence> objects) {
			super(context, R.id.tv_title, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView itemLayout;
			// Recycled rows are reused, so only new rows allocate a TextView.
			if (convertView == null) {
				itemLayout = new TextView(getContext());
			} else {
				itemLayout = (TextView) convertView;
			}

			// The checks below run in order and the first match wins. A line containing both
			// "WIFI" and "Data" gets the WIFI colour; a line with no keyword is shown without a
			// colour tag.
			String text = getItem(position).toString();

			// Color each line by the kind of toggle it reports
			if (text.contains("WIFI")) {
				text = "<font color='#FFBB33'>" + text + "</font>";
			} else if (text.contains("Data")) {
				text = "<font color='#99CC00'>" + text + "</font>";
			} else if (text.contains("Bluetooth")) {
				text = "<font color='#33B5E5'>" + text + "</font>";
			} else if (text.contains("Airplane")) {
				text = "<font color='#FF4444'>" + text + "</font>";
			} else if (text.contains("Sync")) {
				text = "<font color='#AA66CC'>" + text + "</font>";
			}

			itemLayout.setText(Html.fromHtml(text));

			return itemLayout;
		}
	}
}
