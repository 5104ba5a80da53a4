/*
 * Logging helpers that forward to ErrorLogger. logAndWrite also appends a time-stamped line to a
 * per-day text file in a logs folder under the cache directory. The append runs on a
 * BackgroundTask, so callers do not wait on disk I/O. The file is chosen from the local date when
 * the message is written.
 */
package com.draritia.juicesaver;

import android.util.Log;

import com.draritia.app.task.BackgroundTask;
import com.draritia.app.log.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class JuiceLog extends ErrorLogger {
    static String TAG = "JuiceSaver";


    public static String formatTimestamped(String msg) {
        // Prefixes only the time of day, in the default locale's style. The date lives in the file
        // name.
        return DateFormat.getTimeInstance().format(System.currentTimeMillis()) + ": " + msg;
    }

    public static void logInfo(String msg) {
        ErrorLogger.logInfo(msg);
    }

    public static void logAndWrite(final String msg) {
        ErrorLogger.logDebug(msg);

        writeToFile(formatTimestamped(msg));
    }

    public static void logError(Throwable error) {
        ErrorLogger.logThrowable(error);
    }

    static void writeToFile(final String message) {
        final File logFile = getTodayLogFile();
        // Null when the logs folder can't be written. In that case the line is skipped without
        // notice.
        if (logFile != null) {

            new BackgroundTask() {

                @Override
                public Object doInBackground(long startTime) {
                    // The file is opened in append mode and closed by try-with-resources after
                    // each line. getBytes uses the platform default charset.
                    try (FileOutputStream fos = new FileOutputStream(logFile, true)) {
                        fos.write((message + "\n").getBytes());
                    } catch (IOException ioe) {
                        Log.e(JuiceLog.TAG, "Could not write file", ioe);
                    }
                    return null;
                }
            }.start();
        }
    }

    public static File getTodayLogFile() {
        File root = new File(JuiceApplication.getAppContext().getCacheDir(), "logs");
        // mkdirs creates the folder and any missing parents. Writability is checked again
        // afterwards because creation can fail.
        if (!root.canWrite()) {
            root.mkdirs();
        }

        File pathFile = null;
        if (root.canWrite()) {
            Calendar cal = Calendar.getInstance();

            pathFile = new File(root, new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()) +
                    ".txt");

        }

        return pathFile;
    }

    public static File getYesterdayLogFile() {
        File root = new File(JuiceApplication.getAppContext().getCacheDir(), "logs");
        if (!root.canWrite()) {
            root.mkdirs();
        }

        File pathFile = null;
        if (root.canWrite()) {
            Calendar cal = Calendar.getInstance();
            // Calendar.add rolls the month and year as needed, so the first day of a month yields
            // the last day of the previous month.
            cal.add(Calendar.DAY_OF_MONTH, -1);
            pathFile = new File(root, new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()) +
                    ".txt");
        }

        return pathFile;
    }
}
