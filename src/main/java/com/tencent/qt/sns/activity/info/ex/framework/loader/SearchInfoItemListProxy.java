/*
 * Abstract list proxy for search results. It extends GetInfoItemListProxy with a Param that also
 * carries the search keyword, and adds a helper that stores a search URL in the request's extra
 * Bundle.
 */
package com.tencent.qt.sns.activity.info.ex.framework.loader;

import android.os.Bundle;

/**
 * 获取搜索结果
 */
public abstract class SearchInfoItemListProxy<T extends SearchInfoItemListProxy.Param> extends GetInfoItemListProxy<T> {
    public static class UrlBuilder {
        /**
         * Stores the URL under "searchUrl" and returns the same Bundle for chaining. A null Bundle
         * is returned as null, and the URL is dropped.
         */
        public static Bundle withSearchUrl(Bundle extra, String searchUrl) {
            if (extra != null) {
                extra.putString("searchUrl", searchUrl);
            }
            return extra;
        }
    }

    public static class Param extends GetInfoItemListProxy.Param {
        public final String keyword;

        public Param(int cursor, Bundle extra, String keyword) {
            super(cursor, extra);
            this.keyword = keyword;
        }

        @Override
        public String toString() {
            // The cursor, paging fields and lists are inherited from GetInfoItemListProxy.Param.
            // The lists are printed as their sizes, or null when absent, not as their contents.
            return "Param{" +
                    "cursor=" + cursor +
                    ", extra=" + extra +
                    ", keyword=" + keyword +
                    ", #slideList=" + (slideList == null ? null : slideList.size()) +
                    ", #itemList=" + (itemList == null ? null : itemList.size()) +
                    ", hasMore=" + hasMore +
                    ", nextCursor=" + nextCursor +
                    '}';
        }
    }
}
