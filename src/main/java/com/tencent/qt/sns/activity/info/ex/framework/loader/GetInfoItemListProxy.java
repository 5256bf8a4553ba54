/*
 * Defines the contract shared by the info list loaders. A caller fills a Param with an input
 * cursor and an extra Bundle holding the request URL, then calls request. The same Param comes
 * back in ProtocolCallback.onSuccess with its result fields filled, or the caller gets onFailure
 * with a code and message. setType and setCategories only feed the prefix of the log helpers.
 */
package com.tencent.qt.sns.activity.info.ex.framework.loader;

import android.os.Bundle;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoItem;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;

import java.util.HashMap;
import java.util.List;

public abstract class GetInfoItemListProxy<T extends GetInfoItemListProxy.Param> {
    protected int type;
    protected List<String> categories;

    public GetInfoItemListProxy() {
    }

    /**
     * result starts at -1, so a Param whose parser never sets it to 0 counts as a failure.
     */
    public static class ProtocolResult {
        public int result = -1;
        public String errMsg = null;
    }

    public static class UrlBuilder {

        /**
         * Stores the URL under "getUrl" in the given bundle and returns that same bundle; a null
         * bundle is not replaced, so null is returned.
         */
        public static Bundle setUrl(Bundle bundle, String url) {
            Bundle ret = bundle;
            if (ret == null) {
                ret = null;
            } else {
                ret.putString("getUrl", url);
            }
            return ret;
        }

        /**
         * A null bundle yields null even when defVal is given; defVal is used only when the bundle
         * lacks the key or holds null under it.
         */
        public static String getUrl(Bundle bundle, String defVal) {
            String ret = defVal;
            if (bundle == null) {
                ret = null;
            } else {
                String s = bundle.getString("getUrl");
                if (s != null) {
                    ret = s;
                }
            }
            return ret;
        }

    }

    /**
     * cursor and extra are the fixed inputs; the remaining public fields are outputs that the
     * parsers write.
     */
    public static class Param extends ProtocolResult {
        public final int cursor;
        public final Bundle extra;

        public Param(int cursor, Bundle extra) {
            this.cursor = cursor;
            this.extra = extra;
        }

        public List<BaseInfoItem> slideList;
        public List<BaseInfoItem> itemList;


        // Result
        public boolean hasMore;
        public int nextCursor;
        public HashMap<String, Object> serverInfo;

        @Override
        public String toString() {
            return "Param{" +
                    "cursor=" + cursor +
                    ", extra=" + extra +
                    ", #slideList=" + (slideList == null ? null : slideList.size()) +
                    ", #itemList=" + (itemList != null ? itemList.size() : null) +
                    ", hasMore=" + hasMore +
                    ", nextCursor=" + nextCursor +
                    ", result=" + result +
                    ", errMsg=" + errMsg +
                    '}';
        }
    }

    public static abstract class ProtocolCallback<Result> {
        public abstract void onSuccess(Result result);

        public abstract void onFailure(int result, String errMsg);
    }

    public abstract void request(T param, InfoItemBuilder builder, ProtocolCallback<T> callback);

    public void setType(int type) {
        this.type = type;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    /**
     * The tag is "info|" plus the runtime class's simple name, e.g.
     * "info|CFMobileWeaponWikiHttpListProxy".
     */
    protected String getLogTag() {
        return String.format("%s|%s", "info", getClass().getSimpleName());
    }

    protected void logDebug(String info) {
        TLog.d(getLogTag(), String.format("[%s|%s] %s", type, categories, info));
    }

    protected void logInfo(String info) {
        TLog.i(getLogTag(), String.format("[%s|%s] %s", type, categories, info));
    }

    protected void logError(String info) {
        TLog.e(getLogTag(), String.format("[%s|%s] %s", type, categories, info));
    }
}
