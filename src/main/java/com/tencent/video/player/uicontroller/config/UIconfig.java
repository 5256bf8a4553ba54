package com.tencent.video.player.uicontroller.config;

public class UIconfig
{

    public static enum RESPANSESTATE
    {
        BACK_CLICK,  //竖屏状态下点击返回
        BACK_CLICK_ON_FULLSCREEN, //全屏状态下点击返回
        CACHE_CLICK,
        ATTATION_CLICK,
        ITEM_CLICK,
        REOPEN_CLICK;
    }

    public static enum SCHEME
    {
        COMMON_STYLE
    }

    /**
     * 控件配置
     */
    public static class CONFIG
    {
        /**
         * Defaults: title, battery, progress and volume are shown; all other controls are hidden.
         */
        public boolean showTitle = true;

        public boolean showBattery = true;

        public boolean showLock = false;

        public boolean showProgress = true;
        public boolean showSpeed = false;
        public boolean showDefinition = false;
        public boolean showVolume = true;
        public boolean showBrightness = false;
        public boolean showEpisodeList = false;
        public boolean showShare = false;

        /**
         * The manager's views (controller, loading) are used at all.
         */
        public boolean uiEnabled = true;

        /**
         * The error, complete, cover and loading pages are shown by the controller.
         */
        public boolean scheme = true;

        /**
         * The back button of the cover, error and complete pages, per orientation: shown in
         * landscape (full screen) only.
         */
        public boolean showBackInPortrait = false;

        public boolean showBackInLandscape = true;

    }

    /**
     * Static and mutable, so a change here is seen by all code in the process that reads these
     * fields.
     */
    public static SCHEME scheme = SCHEME.COMMON_STYLE;
    public static UIconfig.CONFIG config = new UIconfig.CONFIG();
    public static boolean enableGesture = true;
    public static boolean enableAnimation = true;

}
