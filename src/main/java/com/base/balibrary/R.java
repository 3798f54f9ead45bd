package com.base.balibrary;

public final class R {

    public static final class anim {
        public static final int backin = 2131034126;
        public static final int backout = 2131034127;
        public static final int zoomin = 2131034149;
        public static final int zoomout = 2131034150;
    }

    public static final class attr {
        public static final int borderRadius = 2130771968;
        public static final int type = 2130771973;
    }

    public static final class color {
        public static final int black = 2131558429;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296331;
        public static final int activity_vertical_margin = 2131296332;
    }

    public static final class drawable {
        public static final int delete_selector = 2130837652;
        public static final int ic_launcher = 2130837704;
        public static final int pull_down_arrow = 2130837828;
        public static final int search_clear_normal = 2130837981;
        public static final int search_clear_pressed = 2130837982;
    }

    public static final class id {
        public static final int circle = 2131624015;
        public static final int head_arrowImageView = 2131624740;
        public static final int head_contentLayout = 2131624739;
        public static final int head_lastUpdatedTextView = 2131624743;
        public static final int head_progressBar = 2131624741;
        public static final int head_tipsTextView = 2131624742;
        public static final int pulldown_footer_loading = 2131624750;
        public static final int pulldown_footer_text = 2131624749;
        public static final int round = 2131624016;
    }

    public static final class layout {
        public static final int pull_down_head = 2130968817;
        public static final int pulldown_footer = 2130968820;
        public static final int pulldown_item = 2130968821;
    }

    public static final class string {
        public static final int action_settings = 2131165399;
        public static final int app_name = 2131165400;
        public static final int hello_world = 2131165475;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361936;
        public static final int AppTheme = 2131361938;
    }

    public static final class styleable {
        public static final int RoundImageView_borderRadius = 0;
        public static final int RoundImageView_type = 1;
        public static final int[] RoundImageView = {2130771968, 2130771973};
    }
}
