/*
 * Base of the tab configs decoded from JSON. buildTypeAdapterFactory returns a Gson factory that
 * reads each object's tab_type string and picks the subclass registered for it. Once the factory
 * is registered with a Gson instance, decoding yields concrete subclasses, and createTab turns
 * each one's fields into a Tab.
 */
package com.tencent.qt.sns.activity.info.ex.tabcfg;

import android.support.annotation.NonNull;

import com.google.gson.TypeAdapterFactory;
import com.tencent.common.httpprotocol.RuntimeTypeAdapterFactory;
import com.tencent.common.model.NonProguard;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;

public abstract class TabCfg implements NonProguard {
    /**
     * Discriminator read by the adapter factory and matched against the fifteen keys registered
     * below. Gson uses the no-argument constructor, so fields missing from the JSON keep their
     * empty-string defaults.
     */
    public String tab_type = "";
    public String tab_name = "";

    public static TypeAdapterFactory buildTypeAdapterFactory()
    {
        // Each key maps to exactly one subclass. PC, mobile and web variants use different
        // prefixes, so pc_news and mobile_news decode into different classes.
        return RuntimeTypeAdapterFactory.of(TabCfg.class, "tab_type")
                .registerSubtype(PCNewsTabCfg.class,"pc_news")
                .registerSubtype(PCSimpleNewsTabCfg.class,"pc_normal_news")
                .registerSubtype(PCCompetitionTabCfg.class,"pc_competition")
                .registerSubtype(PCCampaignTabCfg.class,"pc_activity")
                .registerSubtype(PCVideoTabCfg.class,"pc_video")
                .registerSubtype(PCAlbumTabCfg.class,"pc_picture")
                .registerSubtype(PCWebViewTabCfg.class,"pc_normal_html")
                .registerSubtype(MobileNewsTabCfg.class,"mobile_news")
                .registerSubtype(MobileSimpleNewsTabCfg.class,"mobile_normal_news")
                .registerSubtype(MobileCompetitionTabCfg.class,"mobile_competition")
                .registerSubtype(MobileCampaignTabCfg.class,"mobile_activity")
                .registerSubtype(MobileVideoTabCfg.class,"mobile_video")
                .registerSubtype(MobileAlbumTabCfg.class,"mobile_picture")
                .registerSubtype(MobileWebViewTabCfg.class,"mobile_normal_html")
                .registerSubtype(CFWSimpleNewsTabCfg.class,"web_normal_news");
    }

    /**
     * The implementations shown ignore the index argument and build a fresh Tab on every call.
     */
    @NonNull
    public abstract Tab createTab(int index);
}
