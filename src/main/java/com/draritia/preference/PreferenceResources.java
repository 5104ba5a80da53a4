/*
 * Holds the integer constants that the preference classes pass to Android resource and view calls.
 * They come in groups: styleable attribute arrays with their index constants, layout IDs, view
 * IDs, dimension IDs and color IDs. PreferenceScreenStyler reads the RoundedPreference array
 * through the activity theme and picks entries by position. The layout, ID, dimension and color
 * values go straight to calls such as inflate, findViewById, setLayoutResource and the resource
 * getters.
 */
package com.draritia.preference;

public final class PreferenceResources {

    public static final class Styleable {
        /**
         * Position of the separator attribute in the CheckBoxListPreference array, so a TypedArray
         * obtained from that array holds it at index 0.
         */
        public static final int CheckBoxListPreference_separator = 0x0;

        public static final int[] CheckBoxListPreference = new int[] {
            0x7f01005c
        };

        /**
         * These indexes must match positions in the arrays below. The styler calls getColor(0) for
         * listBackground and getBoolean(1) for hasRoundedCorner, so reordering the
         * RoundedPreference entries without updating these would swap the two reads.
         */
        public static final int RoundedPreference_hasRoundedCorner = 0x1;
        public static final int RoundedPreference_listBackground = 0x0;
        public static final int SeekBarPreference_maxValue = 0x1;
        public static final int SeekBarPreference_minValue = 0x0;

        /**
         * Passed to Theme.obtainStyledAttributes; the order of its entries decides the index at
         * which each attribute lands in the returned TypedArray.
         */
        public static final int[] RoundedPreference = new int[] {
            0x7f01007e, 
            0x7f01007f
        };

        public static final int[] SeekBarPreference = new int[] {
            0x7f010082, 
            0x7f010083
        };
    }

    public static final class Layout {
        /**
         * The styler assigns these layouts: the category layout to each category, and the only,
         * top, middle or bottom layout to each child according to its place in the category.
         */
        public static final int preference_category = 0x7f030024;
        public static final int preference_icon = 0x7f030025;
        public static final int preference_icon_row = 0x7f030026;
        public static final int preference_layout_bottom = 0x7f030027;
        public static final int preference_layout_middle = 0x7f030028;
        public static final int preference_layout_only = 0x7f030029;
        public static final int preference_layout_top = 0x7f03002a;
        public static final int seek_bar_preference = 0x7f03002c;
        public static final int time_preference = 0x7f03002e;
    }

    public static final class Id {
        /**
         * View IDs looked up inside the inflated seek bar dialog and time picker dialog views;
         * current_value, min_value, max_value and seek_bar must all exist in seek_bar_preference.
         */
        public static final int current_value = 0x7f0a007c;
        public static final int icon = 0x7f0a004d;
        public static final int iconpref = 0x7f0a0075;
        public static final int image_list_view_row_radio_button = 0x7f0a0078;
        public static final int image_list_view_row_table_layout = 0x7f0a0076;
        public static final int image_list_view_row_text_view = 0x7f0a0077;
        public static final int max_value = 0x7f0a007f;
        public static final int min_value = 0x7f0a007e;
        public static final int prefTimePicker = 0x7f0a0080;
        public static final int seek_bar = 0x7f0a007d;
    }

    public static final class Dimen {
        /**
         * Sizes the styler reads for the list's side padding, the divider height and the height of
         * the footer view it appends.
         */
        public static final int pd_divider_height = 0x7f09001b;
        public static final int pd_listview_bottom_margin = 0x7f09001c;
        public static final int pd_listview_item_height = 0x7f09001d;
        public static final int pd_listview_padding = 0x7f09001e;
        public static final int pd_listview_subtitle_item_height = 0x7f09001f;
    }

    public static final class Color {
        /**
         * pd_light_gray is the styler's divider, window and footer color whenever the theme
         * supplies no listBackground value.
         */
        public static final int pd_background = 0x7f0800d2;
        public static final int pd_background_pressed = 0x7f0800d3;
        public static final int pd_holo_blue = 0x7f0800d4;
        public static final int pd_light_gray = 0x7f0800d5;
        public static final int pd_white = 0x7f0800d6;
    }

}
