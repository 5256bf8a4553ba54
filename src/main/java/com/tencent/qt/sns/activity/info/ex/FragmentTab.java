/*
 * A Tab that creates a new fragment of the given class on each getFragment call and gives it the
 * tab's argument bundle. When selected, it reports an event carrying its title.
 */
package com.tencent.qt.sns.activity.info.ex;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.base.FragmentEx;
import com.tencent.common.log.TLog;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.mta.CFMTAHelper;

import java.util.Properties;

/**
 * Tab项
 */
public class FragmentTab<T extends FragmentEx> implements Tab<T> {
    private Class fragmentClass;
    private String title;
    private String mtaEvent;
    /**
     * One bundle is created per tab and set on every fragment it creates, so callers fill it
     * through getArguments before the fragments are built.
     */
    private Bundle arguments = new Bundle();

    public FragmentTab(String title, Class fragmentClass, String mtaEvent) {
        this.fragmentClass = fragmentClass;
        this.title = title;
        this.mtaEvent = mtaEvent;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void setSelected(boolean selected) {
        // Reports only on selection and only when an event name is set; deselection does nothing.
        if (selected && !TextUtils.isEmpty(mtaEvent)) {
            Properties properties = new Properties();
            properties.put("type", title);
            CFMTAHelper.reportEvent(mtaEvent, properties);
        }
    }

    @Override
    public T getFragment() {
        try {
            // Needs a public no-argument constructor. On failure the error is logged and null is
            // returned, and CFTabHelper's getItem passes that null on.
            T o = (T) fragmentClass.newInstance();
            o.setArguments(arguments);

            return o;
        } catch (java.lang.InstantiationException e) {
            TLog.e("FragmentTab", e.getMessage());
        } catch (IllegalAccessException e) {
            TLog.e("FragmentTab", e.getMessage());
        }

        return null;
    }
}
