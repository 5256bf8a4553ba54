package com.tencent.qt.location;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080031;
        public static final int activity_vertical_margin=0x7f080099;
    }
    public static final class layout {
        public static final int activity_main=0x7f03006b;
    }
    public static final class string {
        public static final int action_settings=0x7f060070;
        public static final int app_name=0x7f060017;
        public static final int hello_world=0x7f0600c2;
    }
}
