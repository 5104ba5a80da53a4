/*
 * Restyles a preference screen's list and rows. A caller builds the styler with the screen and
 * calls applyStyle once the owning activity's content holds a ListView with android.R.id.list. The
 * method picks a single divider color, first from the pd_light_gray resource and then from the
 * theme's RoundedPreference attributes. It applies that color with padding to the list, divider,
 * window background and a footer view. It then gives each category's children a layout chosen by
 * their position and by the rounded flag.
 */
package com.draritia.preference;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;

public class PreferenceScreenStyler {
    PreferenceScreen screen;
    /**
     * Null until applyStyle fills it from pd_light_gray; a theme listBackground value may then
     * replace it.
     */
    Integer dividerColor;
    /**
     * Set only from the theme's hasRoundedCorner attribute, which defaults to true when the
     * attribute is absent from the theme.
     */
    Boolean rounded;
    /**
     * These layout fields are package-private, so code in the same package can replace any of them
     * before applyStyle runs.
     */
    int categoryLayout = PreferenceResources.Layout.preference_category;
    int layoutOnly = PreferenceResources.Layout.preference_layout_only;
    int layoutTop = PreferenceResources.Layout.preference_layout_top;
    int layoutMiddle = PreferenceResources.Layout.preference_layout_middle;
    int layoutBottom = PreferenceResources.Layout.preference_layout_bottom;

    public PreferenceScreenStyler(PreferenceScreen screen) {
        this.screen = screen;
    }

    public void applyStyle() {
        // The screen's context is cast to Activity, so the screen must belong to an activity whose
        // content already contains the list.
        Activity activity = (Activity) screen.getContext();
        ListView listView = (ListView) activity.findViewById(android.R.id.list);
        // A transparent cache color hint stops the list from painting a solid hint color while
        // scrolling, so the custom divider and window colors stay visible.
        listView.setCacheColorHint(Color.TRANSPARENT);

        // The resource default is used only when no color has been set yet, including on a
        // repeated call.
        if (dividerColor == null) {
            dividerColor = activity.getResources().getColor(PreferenceResources.Color.pd_light_gray);
        }

        if (activity.getTheme() != null) {
            TypedArray typedArray = activity.getTheme().obtainStyledAttributes(
                    PreferenceResources.Styleable.RoundedPreference);
            if (typedArray != null) {
                // Index 0 is listBackground. The current color is the fallback, so a theme without
                // that attribute keeps pd_light_gray.
                dividerColor = typedArray.getColor(0, dividerColor);
                // Index 1 is hasRoundedCorner.
                rounded = typedArray.getBoolean(1, true);
                // Recycling hands the TypedArray back to the framework, so it has to come after
                // both reads.
                typedArray.recycle();
            }
        }

        int listViewPadding = activity.getResources().getDimensionPixelSize(PreferenceResources.Dimen.pd_listview_padding);
        listView.setPadding(listViewPadding, 0, listViewPadding, 0);
        // The same color feeds the divider, the window background and the footer, so the gaps
        // between rows, around the list and below it share one color.
        listView.setDivider(new ColorDrawable(dividerColor));
        // getDimension returns a float, and the cast drops the fraction, so 1.5 pixels becomes a
        // 1-pixel divider.
        listView.setDividerHeight((int) activity.getResources().getDimension(PreferenceResources.Dimen.pd_divider_height));

        // Set window background color
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(dividerColor));
        if (screen != null) {
            // Only the screen's direct children are examined. Preferences at this level that are
            // not categories keep their own layouts, and deeper levels are not walked.
            for (int i1 = 0; i1 < screen.getPreferenceCount(); i1++) {
                Preference preference = screen.getPreference(i1);

                if (preference instanceof PreferenceCategory) {
                    PreferenceCategory preferenceCategory = (PreferenceCategory) preference;
                    preferenceCategory.setLayoutResource(categoryLayout);
                    // An empty category is left alone. A single child gets the standalone layout
                    // when rounded and the middle layout otherwise.
                    switch (preferenceCategory.getPreferenceCount()) {
                        case 0:
                            break;
                        case 1:
                            if (rounded)
                                preferenceCategory.getPreference(0).setLayoutResource(layoutOnly);
                            else
                                preferenceCategory.getPreference(0).setLayoutResource(layoutMiddle);
                            break;
                        default:
                            int count = preferenceCategory.getPreferenceCount();
                            int last = count - 1;
                            // With three children and rounded true, index 0 gets top, index 1
                            // middle and index 2 (the last) bottom; two children get only top and
                            // bottom. Without rounding every child gets middle.
                            for (int i = 0; i < count; i++) {
                                Preference innerPreference = preferenceCategory.getPreference(i);
                                if (rounded) {
                                    if (i == 0)
                                        innerPreference.setLayoutResource(layoutTop);
                                    else if (i == last)
                                        innerPreference.setLayoutResource(layoutBottom);
                                    else
                                        innerPreference.setLayoutResource(layoutMiddle);
                                } else {
                                    innerPreference.setLayoutResource(layoutMiddle);
                                }
                            }
                            break;
                    }
                }
            }
            // The footer is a plain view in the divider color, pd_listview_bottom_margin tall,
            // placed after the last row. Each call to applyStyle adds one more footer.
            View footer = new View(activity);
            footer.setBackgroundColor(dividerColor);
            footer.setLayoutParams(
                    new ListView.LayoutParams(
                            ListView.LayoutParams.MATCH_PARENT,
                            (int) activity.getResources().getDimension(PreferenceResources.Dimen.pd_listview_bottom_margin)
                    ));
            listView.addFooterView(footer);
        }
    }
}
