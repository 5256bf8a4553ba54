/*
 * Describes one tab page: its key, its title, the Fragment class to instantiate and its argument
 * bundle, along with a needRecreated flag. The public constructors always set the flag to false,
 * and clearNeedRecreated can only lower it. The three-argument constructor uses the key as the
 * title.
 */
package com.tencent.dslist;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class TabPageMetaData {

    public final String key;
    public final String pageTitle;
    public final Class<? extends Fragment> clazz;
    public final Bundle args;
    private boolean needRecreated;

    /**
     * The only constructor that accepts a needRecreated value; both public constructors pass
     * false.
     */
    private TabPageMetaData(String key, String pageTitle, Class<? extends Fragment> clazz, Bundle args, boolean needRecreated) {
        this.key = key;
        this.pageTitle = pageTitle;
        this.clazz = clazz;
        // A null argument bundle becomes an empty one so args is never null. A non-null bundle is
        // stored by reference, so the caller's later changes show up here.
        this.args = (args == null ? new Bundle() : args);
        this.needRecreated = needRecreated;
    }

    public TabPageMetaData(String key, String pageTitle, Class<? extends Fragment> clazz, Bundle args) {
        this(key, pageTitle, clazz, args, false);
    }

    public TabPageMetaData(String key, Class<? extends Fragment> clazz, Bundle args) {
        this(key, key, clazz, args);
    }

    public void clearNeedRecreated(){
        needRecreated = false;
    }

    public boolean isNeedRecreated(){
        return needRecreated;
    }

    @Override
    public String toString() {
        return "TabPageMetaData{" +
                "key='" + key + '\'' +
                ", pageTitle='" + pageTitle + '\'' +
                ", clazz=" + clazz +
                ", args=" + args +
                ", needRecreated=" + needRecreated +
                '}';
    }
}
