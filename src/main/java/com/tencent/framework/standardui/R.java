package com.tencent.framework.standardui;

public final class R {
    public static final class style {
        public static final int AnimationStyleEmpty = 2131296424;
        public static final int EmptyView = 2131296500;
        public static final int SysTransparent = 2131296546;
        public static final int SysTransparent_NoAnimation = 2131296547;
    }

    public static final class string {
        public static final int app_name = 2131099671;
        public static final int fail_try = 2131099835;
        public static final int hint_empty_normal = 2131099843;
        public static final int hint_empty_warning = 2131099844;
    }

    public static final class layout {
        public static final int empty_view = 2130903346;
        public static final int empty_view_with_bg = 2130903347;
        public static final int empty_view_with_bg_front = 2130903348;
        public static final int title_bottom_divider = 2130903927;
    }

    public static final class id {
        public static final int empty_hint = 2131559594;
        public static final int empty_view = 2131558437;
        public static final int head_bottom = 2131558447;
        public static final int nav_bar = 2131558458;
        public static final int nav_content_container = 2131558459;
        public static final int nav_left_button = 2131558460;
        public static final int nav_left_buttons = 2131558461;
        public static final int nav_right_buttons = 2131558462;
        public static final int nav_status_bar = 2131558463;
        public static final int nav_title = 2131558464;
        public static final int navigation_bar = 2131558465;
        public static final int title_bottom_divider = 2131560793;
    }

    public static final class drawable {
        public static final int common_item_selector = 2130838115;
        public static final int empty_hint_icon = 2130838246;
    }

    public static final class dimen {
        public static final int T0 = 2131230805;
        public static final int T1 = 2131230806;
        public static final int T2 = 2131230807;
        public static final int T3 = 2131230808;
        public static final int T4 = 2131230809;
        public static final int T5 = 2131230810;
        public static final int T6 = 2131230811;
        public static final int T7 = 2131230812;
        public static final int divider_height = 2131230986;
    }

    public static final class color {
        public static final int C0 = 2131492865;
        public static final int C1 = 2131492866;
        public static final int C10 = 2131492867;
        public static final int C11 = 2131492868;
        public static final int C12 = 2131492869;
        public static final int C13 = 2131492870;
        public static final int C14 = 2131492871;
        public static final int C15 = 2131492872;
        public static final int C16 = 2131492873;
        public static final int C17 = 2131492874;
        public static final int C18 = 2131492875;
        public static final int C19 = 2131492876;
        public static final int C2 = 2131492877;
        public static final int C20 = 2131492878;
        public static final int C21 = 2131492879;
        public static final int C22 = 2131492881;
        public static final int C23 = 2131492882;
        public static final int C24 = 2131492884;
        public static final int C25 = 2131492885;
        public static final int C26 = 2131492887;
        public static final int C27 = 2131492888;
        public static final int C28 = 2131492890;
        public static final int C29 = 2131492891;
        public static final int C3 = 2131492893;
        public static final int C30 = 2131492894;
        public static final int C31 = 2131492895;
        public static final int C32 = 2131492897;
        public static final int C33 = 2131492898;
        public static final int C4 = 2131492900;
        public static final int C5 = 2131492901;
        public static final int C6 = 2131492902;
        public static final int C7 = 2131492903;
        public static final int C8 = 2131492904;
        public static final int C9 = 2131492905;
        public static final int common_background = 2131493038;
        public static final int common_front_bg = 2131493097;
        public static final int common_press_bg = 2131493100;
        public static final int divider_color = 2131493143;
        public static final int title_action_color = 2131493445;
        public static final int title_action_light_color = 2131493446;
        public static final int title_color_darkbg = 2131493350;
        public static final int title_color_whitebg = 2131493351;
        public static final int transparent = 2131493361;
    }

    public static final class anim {
        public static final int empty = 2130968601;
    }
}
