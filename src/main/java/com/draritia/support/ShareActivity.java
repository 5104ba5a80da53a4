/*
 * Lists the apps that accept plain-text sends, with an editable message row above them, and sends
 * the message and an optional link to the tapped app. onCreate builds the views and the
 * ACTION_SEND intent, then starts a worker thread. The worker queries share targets, fills the
 * static label and icon caches, sorts by label and posts this activity's run to the UI thread. run
 * either finishes at once when there are no targets or installs the adapter and click listener.
 * onItemClick sets the target class and text, finishes and starts the target.
 */
package com.draritia.support;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ShareActivity extends Activity implements AdapterView.OnItemClickListener, Runnable {

    /**
     * The caches are shared by all instances and have weak keys, so entries can go once no list
     * holds their ResolveInfo. They are synchronized because the worker thread writes them while
     * the adapter reads them on the UI thread.
     */
    static Map<ResolveInfo, Drawable> iconCache =
            Collections.synchronizedMap(new WeakHashMap<ResolveInfo, Drawable>());
    static Map<ResolveInfo, CharSequence> labelCache =
            Collections.synchronizedMap(new WeakHashMap<ResolveInfo, CharSequence>());
    /**
     * Pixel size used for every cached icon's bounds; it is set in onCreate before the worker
     * thread starts.
     */
    static int iconSize;
    List<ResolveInfo> shareInfos = new ArrayList<>();
    EditText messageInput;
    ListView listView;
    Intent shareIntent;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(SupportResources.Layout.activity_share);
        iconSize = getResources().getDimensionPixelSize(SupportResources.Dimen.icon_size);
        // The Message and Link extras are the ones ShareHelper.startShare puts into the launching
        // intent.
        String message = getIntent().getStringExtra("Message");
        View vGroupMessage = View.inflate(this, SupportResources.Layout.view_message, null);
        messageInput = (EditText) vGroupMessage.findViewById(SupportResources.Id.textMessage);
        listView = (ListView) findViewById(android.R.id.list);

        // Without a Message extra the message row is not added as a header, so messageInput stays
        // empty and onItemClick ignores every tap.
        if (message != null) {
            messageInput.setText(message);
            listView.addHeaderView(vGroupMessage);
        }

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        new Thread(new Runnable() {
            @Override
            public void run() {
                PackageManager packageManager = getPackageManager();

                // The worker thread replaces this field, and the UI thread reads it only after
                // runOnUiThread below.
                shareInfos = ShareHelper.queryShareTargets(shareIntent, packageManager);
                for (ResolveInfo info : shareInfos) {
                    if (!labelCache.containsKey(info))
                        labelCache.put(info, info.loadLabel(packageManager));
                    if (!iconCache.containsKey(info)) {
                        Drawable icon = info.activityInfo.loadIcon(packageManager);
                        iconCache.put(info, icon);
                        // setCompoundDrawables draws a drawable at its own bounds, so each icon
                        // needs them set to iconSize by iconSize first.
                        icon.setBounds(0, 0, iconSize, iconSize);
                    }
                }

                // The comparator reads the cached labels, so every entry must have its label
                // stored by the loop above before sorting.
                Collections.sort(shareInfos, new Comparator<ResolveInfo>() {
                    @Override
                    public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                        String lhsTitle = labelCache.get(lhs).toString();
                        String rhsTitle = labelCache.get(rhs).toString();

                        return lhsTitle.compareTo(rhsTitle);
                    }
                });

                // Hands off to run() on the main thread, since views may only be changed there.
                runOnUiThread(ShareActivity.this);
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // This will run on UI thread
    @Override
    public void run() {
        // With no share targets the activity closes at once and still reports RESULT_OK.
        if (shareInfos.size() == 0) {
            setResult(RESULT_OK);
            finish();
        } else {
            listView.setAdapter(new ArrayAdapter<ResolveInfo>(this, SupportResources.Layout.item_share, shareInfos) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // item_share's root must be a TextView; a recycled row is reused as it is and
                    // only its text and icon are replaced.
                    TextView textView = (TextView) (convertView == null ? View.inflate(getContext(), SupportResources.Layout.item_share, null) : convertView);
                    final ResolveInfo resolveInfo = shareInfos.get(position);
                    textView.setText(labelCache.get(resolveInfo));
                    textView.setCompoundDrawables(iconCache.get(resolveInfo), null, null, null);
                    return textView;
                }
            });
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps do nothing while the message is empty, nor on the message row itself.
        if (messageInput.getText().length() > 0 && position >= listView.getHeaderViewsCount()) {
            ActivityInfo activityInfo = shareInfos.get(position - listView.getHeaderViewsCount()).activityInfo;
            // Naming the class explicitly sends the intent straight to the chosen app rather than
            // through a chooser.
            shareIntent.setClassName(activityInfo.packageName, activityInfo.name);
            String message = messageInput.getText().toString();
            // The link goes on its own line after the edited message.
            if (getIntent().getStringExtra("Link") != null)
                message += "\n" + getIntent().getStringExtra("Link");

            shareIntent.putExtra(Intent.EXTRA_TEXT, message);

            // The result is set and the activity finished before the chosen app is started.
            setResult(RESULT_OK);
            finish();
            startActivity(shareIntent);
        }
    }
}
