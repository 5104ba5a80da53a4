package com.draritia.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {
    public static void startShare(Context context, int requestCode, String message, String link) {
        Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("share://main"));
        shareIntent.putExtra("Link", link);
        shareIntent.putExtra("Message", message);

        // Only an Activity can receive a result; any other context needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity outside an existing task.
        if (context instanceof Activity)
            ((Activity) context).startActivityForResult(shareIntent, requestCode);
        else {
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(shareIntent);
        }
    }

    /**
     * Package names here must match exactly, unlike the com.android prefix test below.
     */
    static final List<String> excludedPackages = new ArrayList<>();

    static {
        excludedPackages.add("com.google.android.apps.docs");
        excludedPackages.add("com.google.android.keep");
        excludedPackages.add("com.dropbox.android");
        excludedPackages.add("com.evernote");
    }

    static List<ResolveInfo> queryShareTargets(Intent shareIntent, PackageManager packageManager) {
        List<ResolveInfo> tempInfoList = packageManager.queryIntentActivities(shareIntent,
                                                                              PackageManager.GET_INTENT_FILTERS | PackageManager.GET_RESOLVED_FILTER
        );

        List<ResolveInfo> infoList = new ArrayList<>();
        for (ResolveInfo tempInfo : tempInfoList) {
            // An entry that throws during the checks, such as one with a null field, is logged and
            // skipped, and the loop continues with the rest.
            try {
                if (
                        // Get rid of system components
                        !tempInfo.activityInfo.packageName.startsWith("com.android") &&
                        // Skip clipboard targets
                        !tempInfo.activityInfo.name.contains("Clipboard") &&
                        !excludedPackages.contains(tempInfo.activityInfo.packageName)) {
                    infoList.add(tempInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return infoList;
    }
}
