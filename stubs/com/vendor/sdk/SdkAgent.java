/*
 * Stand-in for the outside vendor SDK's SdkAgent, which can't be had here. It only records that
 * init was called, so the app's start runs through; it sends nothing anywhere.
 */
package com.vendor.sdk;

import android.content.Context;
import android.util.Log;

public class SdkAgent {
    public static void init(Context context) {
        Log.i("SdkAgent", "stand-in init for " + context.getPackageName());
    }
}
