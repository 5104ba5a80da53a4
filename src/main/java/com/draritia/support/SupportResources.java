/*
 * Holds integer resource identifiers for the support package, grouped into layouts, view IDs and
 * dimensions. ShareActivity uses the activity_share, view_message and item_share layouts, the
 * textMessage ID and the icon_size dimension. The constants are compile-time values, so code that
 * uses them has them inlined and must be rebuilt if any of them changes. icon has the same value
 * as PreferenceResources.Id.icon; no other constant here shares a value with one in
 * PreferenceResources.
 */
package com.draritia.support;

public final class SupportResources {

    /**
     * Layout IDs for setContentView and View.inflate.
     */
    public static final class Layout {
        public static final int abc_action_bar_decor = 0x7f030000;
        public static final int abc_action_bar_decor_include = 0x7f030001;
        public static final int abc_action_bar_decor_overlay = 0x7f030002;
        public static final int abc_action_bar_home = 0x7f030003;
        public static final int abc_action_bar_tab = 0x7f030004;
        public static final int abc_action_bar_tabbar = 0x7f030005;
        public static final int abc_action_bar_title_item = 0x7f030006;
        public static final int abc_action_bar_view_list_nav_layout = 0x7f030007;
        public static final int abc_action_menu_item_layout = 0x7f030008;
        public static final int abc_action_menu_layout = 0x7f030009;
        public static final int abc_action_mode_bar = 0x7f03000a;
        public static final int abc_action_mode_close_item = 0x7f03000b;
        public static final int abc_activity_chooser_view = 0x7f03000c;
        public static final int abc_activity_chooser_view_include = 0x7f03000d;
        public static final int abc_activity_chooser_view_list_item = 0x7f03000e;
        public static final int abc_expanded_menu_layout = 0x7f03000f;
        public static final int abc_list_menu_item_checkbox = 0x7f030010;
        public static final int abc_list_menu_item_icon = 0x7f030011;
        public static final int abc_list_menu_item_layout = 0x7f030012;
        public static final int abc_list_menu_item_radio = 0x7f030013;
        public static final int abc_popup_menu_item_layout = 0x7f030014;
        public static final int abc_search_dropdown_item_icons_2line = 0x7f030015;
        public static final int abc_search_view = 0x7f030016;
        public static final int abc_simple_decor = 0x7f030017;
        /**
         * ShareActivity's content view; it must contain a ListView with android.R.id.list, which
         * onCreate looks up and casts.
         */
        public static final int activity_share = 0x7f03001b;
        /**
         * Inflated for each share row and cast to TextView, so the layout's root has to be a
         * TextView.
         */
        public static final int item_share = 0x7f030020;
        public static final int support_simple_spinner_dropdown_item = 0x7f03002d;
        /**
         * Inflated as the list's header row; it must contain an EditText with the textMessage ID.
         */
        public static final int view_message = 0x7f03002f;
    }

    /**
     * View IDs for findViewById; a lookup returns null when the inflated layout lacks the ID.
     */
    public static final class Id {
        public static final int action_bar = 0x7f0a003f;
        public static final int action_bar_activity_content = 0x7f0a0000;
        public static final int action_bar_container = 0x7f0a003e;
        public static final int action_bar_overlay_layout = 0x7f0a0042;
        public static final int action_bar_root = 0x7f0a003d;
        public static final int action_bar_subtitle = 0x7f0a0046;
        public static final int action_bar_title = 0x7f0a0045;
        public static final int action_context_bar = 0x7f0a0040;
        public static final int action_menu_divider = 0x7f0a0001;
        public static final int action_menu_presenter = 0x7f0a0002;
        public static final int action_mode_close_button = 0x7f0a0047;
        public static final int activity_chooser_view_content = 0x7f0a0048;
        public static final int always = 0x7f0a0027;
        public static final int beginning = 0x7f0a0021;
        public static final int checkbox = 0x7f0a0050;
        public static final int collapseActionView = 0x7f0a0028;
        public static final int default_activity_button = 0x7f0a004b;
        public static final int dialog = 0x7f0a002c;
        public static final int disableHome = 0x7f0a0009;
        public static final int dropdown = 0x7f0a002d;
        public static final int edit_query = 0x7f0a0053;
        public static final int end = 0x7f0a0019;
        public static final int expand_activities_button = 0x7f0a0049;
        public static final int expanded_menu = 0x7f0a004f;
        public static final int home = 0x7f0a0003;
        public static final int homeAsUp = 0x7f0a000a;
        /**
         * Same value as PreferenceResources.Id.icon, so the two names refer to one view ID.
         */
        public static final int icon = 0x7f0a004d;
        public static final int ifRoom = 0x7f0a0029;
        public static final int image = 0x7f0a004a;
        public static final int listMode = 0x7f0a0006;
        public static final int list_item = 0x7f0a004c;
        public static final int middle = 0x7f0a0022;
        public static final int never = 0x7f0a002a;
        public static final int none = 0x7f0a0023;
        public static final int normal = 0x7f0a0007;
        public static final int progress_circular = 0x7f0a0004;
        public static final int progress_horizontal = 0x7f0a0005;
        public static final int radio = 0x7f0a0052;
        public static final int search_badge = 0x7f0a0055;
        public static final int search_bar = 0x7f0a0054;
        public static final int search_button = 0x7f0a0056;
        public static final int search_close_btn = 0x7f0a005b;
        public static final int search_edit_frame = 0x7f0a0057;
        public static final int search_go_btn = 0x7f0a005d;
        public static final int search_mag_icon = 0x7f0a0058;
        public static final int search_plate = 0x7f0a0059;
        public static final int search_src_text = 0x7f0a005a;
        public static final int search_voice_btn = 0x7f0a005e;
        public static final int shortcut = 0x7f0a0051;
        public static final int showCustom = 0x7f0a000b;
        public static final int showHome = 0x7f0a000c;
        public static final int showTitle = 0x7f0a000d;
        public static final int split_action_bar = 0x7f0a0041;
        public static final int submit_area = 0x7f0a005c;
        public static final int tabMode = 0x7f0a0008;
        /**
         * The EditText in view_message whose text, plus any link, becomes the shared message.
         */
        public static final int textMessage = 0x7f0a0081;
        public static final int title = 0x7f0a004e;
        public static final int top_action_bar = 0x7f0a0043;
        public static final int up = 0x7f0a0044;
        public static final int useLogo = 0x7f0a000e;
        public static final int withText = 0x7f0a002b;
    }

    /**
     * Dimension IDs. getDimensionPixelSize rounds to whole pixels, while getDimension returns a
     * float that callers cast.
     */
    public static final class Dimen {
        public static final int abc_action_bar_default_height = 0x7f090000;
        public static final int abc_action_bar_icon_vertical_padding = 0x7f090001;
        public static final int abc_action_bar_progress_bar_size = 0x7f090002;
        public static final int abc_action_bar_stacked_max_height = 0x7f090003;
        public static final int abc_action_bar_stacked_tab_max_width = 0x7f090004;
        public static final int abc_action_bar_subtitle_bottom_margin = 0x7f090005;
        public static final int abc_action_bar_subtitle_text_size = 0x7f090006;
        public static final int abc_action_bar_subtitle_top_margin = 0x7f090007;
        public static final int abc_action_bar_title_text_size = 0x7f090008;
        public static final int abc_action_button_min_width = 0x7f090009;
        public static final int abc_config_prefDialogWidth = 0x7f09000a;
        public static final int abc_dropdownitem_icon_width = 0x7f09000b;
        public static final int abc_dropdownitem_text_padding_left = 0x7f09000c;
        public static final int abc_dropdownitem_text_padding_right = 0x7f09000d;
        public static final int abc_panel_menu_list_width = 0x7f09000e;
        public static final int abc_search_view_preferred_width = 0x7f09000f;
        public static final int abc_search_view_text_min_width = 0x7f090010;
        public static final int dialog_fixed_height_major = 0x7f090016;
        public static final int dialog_fixed_height_minor = 0x7f090017;
        public static final int dialog_fixed_width_major = 0x7f090018;
        public static final int dialog_fixed_width_minor = 0x7f090019;
        /**
         * Read once in onCreate as whole pixels and used as both the width and the height of every
         * share target icon.
         */
        public static final int icon_size = 0x7f09001a;
        public static final int popup_width = 0x7f090020;
    }

}
