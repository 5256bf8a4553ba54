/*
 * Sends two player click events to the analytics helper, each with one property; any exception is
 * printed and swallowed, so a failed report does not reach the caller.
 */
package com.tencent.sns.player.uicontroller;

import android.text.TextUtils;

import com.tencent.common.mta.MtaHelper;

import java.util.Properties;

public class videoMtaUtils
{
    public static void reportFullSreenClickEvent(String from)
    {
        Properties p = new Properties();
        try
        {
            // 当前按钮来源
            p.setProperty("from", TextUtils.isEmpty(from) ? "未知":from);
            MtaHelper.traceEvent(Play.MTA_FULL_SREEN_CLICK, p);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void reportDanmuClickEvent(boolean mIsOpen)
    {
        Properties p = new Properties();
        try
        {
            // 弹幕是否打开
            p.setProperty("isOpen", mIsOpen?"open":"close");
            MtaHelper.traceEvent(Play.MTA_DANMU_CLICK, p);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public interface Play
    {
        /**
         * These strings are the event IDs sent with each report.
         */
        public static final String MTA_FULL_SREEN_CLICK = "视频_全屏按钮点击";
        public static final String MTA_DANMU_CLICK = "视频_弹幕按钮点击";
    }
}
