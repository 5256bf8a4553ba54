/*
 * A tab made of a title, fragment class, slide holder class, list URL and search URL, with
 * ModuleInputDef names on the annotated fields. getFragment builds a new GameBaseInfoFragment on
 * every call. Its arguments come from the current zone, one title, the item builder, the slide
 * class and both URLs. Selecting the tab traces an event when mtaEvent is set.
 */
package com.tencent.qt.sns.activity.info.ex;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.tencent.chip.annotation.ModuleDef;
import com.tencent.chip.annotation.ModuleInputDef;
import com.tencent.common.base.FragmentEx;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.activity.info.ex.framework.GameBaseInfoFragment;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;
import com.tencent.qt.sns.activity.info.ex.framework.SlideViewHolder;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.zone.ZoneManager;

import java.util.ArrayList;
import java.util.Properties;

/**
 * 资讯项的定义 url, itemBuilder
 */
@ModuleDef(name = "InfoTab")
public class InfoTab implements Tab {
    @ModuleInputDef(name = "title")
    public String title;
    @ModuleInputDef(name = "fragmentClass")
    protected Class<? extends GameBaseInfoFragment> fragmentClass;
    @ModuleInputDef(name = "slideClazz")
    protected Class<? extends SlideViewHolder> slideClass;
    @ModuleInputDef(name = "url")
    protected String url;
    @ModuleInputDef(name = "searchUrl")
    protected String searchUrl;

    protected String mtaEvent;
    protected String altTitle;

    InfoItemBuilder itemBuilder = null;
    @Override
    public FragmentEx getFragment() {
        return createFragment();
    }

    /**
     * Leaves every field null, so at least fragmentClass must be set before getFragment is called.
     */
    public InfoTab(){}
    public InfoTab(String title, Class<? extends GameBaseInfoFragment> fragmentClass, Class<? extends SlideViewHolder> slideClass, String url, String searchUrl,
                   InfoItemBuilder itemBuilder, String mtaEvent, String altTitle) {
        this.title = title;
        this.fragmentClass = fragmentClass;
        this.slideClass = slideClass;
        this.url = url;
        this.searchUrl = searchUrl;
        this.itemBuilder = itemBuilder;
        this.mtaEvent = mtaEvent;
        this.altTitle = altTitle;

    }

    public GameBaseInfoFragment createFragment() {
        try {
            GameBaseInfoFragment fragment = fragmentClass.newInstance();
            // The zone is read when the fragment is created, so fragments built after a zone
            // change carry the new zone. The title list has one entry: altTitle if it is non-null,
            // otherwise title. For example, title "A" with altTitle null gives ["A"].
            fragment.setArguments(GameBaseInfoFragment.createArguments(ZoneManager.getInstance().getCurrentZone(), new ArrayList<String>() {{
                if (altTitle != null) {
                    add(altTitle);
                } else {
                    add(title);
                }
            }}, itemBuilder, slideClass, url, searchUrl));
            return fragment;
        } catch (Fragment.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void setSelected(boolean selected) {
        // Follows the same rule as FragmentTab: the trace fires only on selection, with a
        // non-empty event name and the title as "type".
        if (selected && !TextUtils.isEmpty(mtaEvent)) {
            Properties properties = new Properties();
            properties.put("type", title);
            MtaHelper.traceEvent(mtaEvent, properties);
        }
    }
}
