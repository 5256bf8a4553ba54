/*
 * Picks the loader class for a request URL by substring tests in a fixed order; the first match
 * wins, and an unmatched URL gets CFMobileHttpGetInfoItemListProxy.
 */
package com.tencent.qt.sns.activity.info.ex.framework.loader;

public class GetInfoItemListProxyFactory {
    public static Class<? extends GetInfoItemListProxy> getProxyClass(final String getUrl) {
        Class<? extends GetInfoItemListProxy> proxyClassType;
        // Order matters: specific paths must come before the broad "/cf_news/" and
        // "/cfmobile_news/" tests. For example, ".../cfmobile_news/php/wiki/list.php" would land
        // in the generic mobile branch if its test came after "/cfmobile_news/". A null getUrl
        // throws NullPointerException here.
        if (getUrl.contains("/php_cgi/cf_news/php/collect.php") || getUrl.contains("/php_cgi/cfmobile_news/php/collect.php") || getUrl.contains("/php_cgi/cfw_news/php/collect.php")) {
            proxyClassType = CFCollectionHttpGetInfoItemListProxy.class;
        } else if (getUrl.contains("/php_cgi/cf_news/php/currency/varcache_activity.php")) {
            proxyClassType = CFMobileHttpGetInfoItemListProxy.class;
        } else if (getUrl.contains("varcache_tag_list")) {
            proxyClassType = CFMobileHttpGetInfoItemListProxy.class;
        } else if (getUrl.contains("/cfmobile_news/php/wiki/list.php")) {
            proxyClassType = CFMobileWeaponWikiHttpListProxy.class;
        } else if (getUrl.contains("/cf_news/")) {
            proxyClassType = CFHttpGetInfoItemListProxy.class;
        } else if (getUrl.contains("/cfmobile_news/php/varcache_vod_list")) {
            proxyClassType = CFMobileVodHttpGetInfoItemListProxy.class;
        } else if (getUrl.contains("/cfmobile_news/")) {
            proxyClassType = CFMobileHttpGetInfoItemListProxy.class;
        } else if (getUrl.contains("/php_cgi/competitions/php/varcache_mobile_news.php") || getUrl.contains("/php_cgi/competitions/php/varcache_news.php")) {
            proxyClassType = CFMobileHttpGetCompetitionInfoItemListProxy.class;
        } else {
            proxyClassType = CFMobileHttpGetInfoItemListProxy.class;
        }
        return proxyClassType;
    }
}
