package com.tencent.component.imageloader;

public final class R {

    public static final class anim {

        public static final int move_down = 2130968611;
        public static final int move_up_top = 2130968616;
    }

    public static final class dimen {

        public static final int navigation_bar_min_height = 2131231038;
        public static final int navigation_bar_min_width = 2131231039;
        public static final int navigation_bar_padding_icon = 2131231040;
        public static final int status_bar_height = 2131231073;
        public static final int title_height = 2131231103;
        public static final int title_height_with_statusbar = 2131231104;
    }

    public static final class id {

        public static final int nav_bar = 2131558458;
        public static final int nav_content_container = 2131558459;
        public static final int nav_left_button = 2131558460;
        public static final int nav_right_buttons = 2131558462;
        public static final int nav_title = 2131558464;
        public static final int qt_content = 2131558475;
        public static final int view_stub = 2131559082;
    }

    public static final class layout {

        public static final int qt_activity = 2130903888;
        public static final int qt_activity_linearlayout = 2130903889;
        public static final int qt_activity_linearlayout_with_fitsystem = 2130903890;
        public static final int qt_activity_with_fitsystem = 2130903891;
        public static final int view_stub = 2130903969;
    }

    public static final class string {

        public static final int app_name = 2131099671;
        public static final int network_invalid_msg = 2131099890;
    }

    public static final class style {

        public static final int AppBaseTheme = 2131296268;
        public static final int AppTheme = 2131296425;
        public static final int navigation_bar_title = 2131296800;
    }
}
