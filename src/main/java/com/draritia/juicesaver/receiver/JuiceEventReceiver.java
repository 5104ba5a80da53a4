/*
 * Flips Bluetooth, Wi-Fi, airplane mode, mobile data or master sync when one of its toggle action
 * strings arrives, each time setting the opposite of the state read just before. Only the data and
 * sync branches record the target state. For those two, a ToggleTask polls in the background until
 * the new state is visible and then asks for a widget update. Any exception from a toggle is
 * logged and dropped, so a failed flip ends quietly.
 */
package com.draritia.juicesaver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draritia.app.log.ErrorLogger;
import com.draritia.app.task.BackgroundTask;
import com.draritia.juicesaver.JuiceApplication;
import com.draritia.juicesaver.toggle.AirplaneMode;
import com.draritia.juicesaver.toggle.BluetoothToggle;
import com.draritia.juicesaver.toggle.DataState;
import com.draritia.juicesaver.toggle.SyncToggle;
import com.draritia.juicesaver.toggle.WifiToggle;

public class JuiceEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent || null == intent.getAction()) {
            return;
        }
        String action = intent.getAction();
        try {
            // Stays null for the Bluetooth, Wi-Fi and airplane branches and for unknown actions,
            // so only data and sync start the polling task below.
            Boolean isGoingToBeEnabled = null;
            if ("juicesaver.ACTION_TOGGLE_BLTO".equals(action)) {
                BluetoothToggle.setBluetoothEnabled(!BluetoothToggle.isBluetoothOn());
            } else if ("juicesaver.ACTION_TOGGLE_WIFI".equals(action)) {
                WifiToggle.setWifiEnabled(!WifiToggle.isWifiOn());
            } else if ("juicesaver.ACTION_TOGGLE_AIRPLANE".equals(action)) {
                AirplaneMode.setAirplaneMode(!AirplaneMode.isAirplaneModeOn());
            } else if ("juicesaver.ACTION_TOGGLE_DATA".equals(action)) {
                isGoingToBeEnabled = !DataState.isDataOn();
                DataState.setDataEnabled(isGoingToBeEnabled);
            } else if ("juicesaver.ACTION_TOGGLE_SYNC".equals(action)) {
                isGoingToBeEnabled = !SyncToggle.isMasterSyncOn();
                SyncToggle.setMasterSync(isGoingToBeEnabled);
            }
            if (isGoingToBeEnabled != null) {
                new ToggleTask(action, isGoingToBeEnabled).execute();
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    class ToggleTask extends BackgroundTask {
        String action;
        boolean enabled;

        ToggleTask(String action, boolean enabled) {
            this.action = action;
            this.enabled = enabled;
        }

        @Override
        public Object doInBackground(long startTime) {
            try {
                // The context passed to onReceive is not stored, so the task reads the application
                // context; a null one skips both the wait and the widget update.
                Context context = JuiceApplication.getAppContext();
                if (null != context) {
                    int count = 0;
                    // Polls at most 101 times, 100 ms apart, because count runs from 0 up to 101
                    // before the loop ends, so the wait tops out near 10.1 seconds. The widget
                    // update below is requested whether or not the state ever matched.
                    if("juicesaver.ACTION_TOGGLE_DATA".equals(action)) {
                        do {
                            if (DataState.isDataOn() == enabled) {
                                break;
                            }
                            Thread.sleep(100);
                        } while (++count <= 100);
                    } else if("juicesaver.ACTION_TOGGLE_SYNC".equals(action)) {
                        do {
                            if (SyncToggle.isMasterSyncOn() == enabled) {
                                break;
                            }
                            Thread.sleep(100);
                        } while (++count <= 100);
                    }
                    context.startService(new Intent("juicesaver.ACTION_UPDATE_WIDGETS"));
                }
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
            return null;
        }
    }

}
