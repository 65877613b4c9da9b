/*
 * Holds fixed integer identifiers of string resources as constants grouped in a nested class, so
 * code can refer to them by name.
 */
package com.mellevia.resources;

/**
 * Stores identifiers of string resources
 */
public final class AppResources {
    public static final class StringRes {
        /**
         * Blank final, assigned in the static block below; unlike the fields given a value inline,
         * it is not a compile-time constant, so other classes read its value at run time instead
         * of copying it in when compiled.
         */
        public static final int check_connection;
        /**
         * Inline constant values are copied into any class that uses them when that class is
         * compiled.
         */
        public static final int abc_action_mode_done = 2131165187;
        public static final int app_name = 2131165232;
        public static final int abc_action_bar_home_description = 2131165184;
        public static final int network_error;
        public static final int error_remote;
        public static final int abc_action_bar_home_description_format = 2131165331;
        public static final int abc_action_bar_home_subtitle_description_format = 2131165332;
        public static final int abc_action_bar_up_description = 2131165185;
        public static final int abc_action_menu_overflow_description = 2131165186;
        public static final int abc_activity_chooser_view_see_all = 2131165188;
        public static final int abc_activitychooserview_choose_application = 2131165189;
        public static final int abc_searchview_description_clear = 2131165190;
        public static final int abc_searchview_description_query = 2131165191;
        public static final int abc_searchview_description_submit = 2131165193;
        public static final int abc_searchview_description_voice = 2131165194;
        public static final int abc_searchview_description_search = 2131165192;
        public static final int abc_shareactionprovider_share_with = 2131165195;
        public static final int abc_shareactionprovider_share_with_application = 2131165196;
        public static final int status_bar_notification_info_overflow = 2131165348;
        public static final int abc_search_hint = 2131165333;
        public static final int abc_toolbar_collapse_description = 2131165334;

        static {
            // Runs once when the class is initialized, before any of these three fields can be
            // read.
            check_connection = 2131165246;
            error_remote = 2131165256;
            network_error = 2131165280;
        }
    }
}
