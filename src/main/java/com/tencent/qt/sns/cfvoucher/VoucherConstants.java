/*
 * Shared settings for the voucher screens: full endpoint URLs, relative server paths resolved by
 * callers through UrlUtil, page size, and numeric type codes. Paths with %s or %d are format
 * templates that callers fill in. newsActivityPath ends with "?" so that callers can append query
 * parameters. All fields are public static and not final.
 */
package com.tencent.qt.sns.cfvoucher;

public class VoucherConstants {
    public static String taskListUrl = "http://tasks.example/cf/a20160726hxb/getUserTask.php?action=getMyTaskList&source=cf_app&iArea=%d&rd=0.07221500528569091";
    public static String ameActivityUrl = "http://ams.example/ams/ame/ame.php?ameVersion=0.3&sServiceType=cf&iActivityId=55856&sServiceDepartment=group_f";

    public static String newsActivityPath = "/php_cgi/cf_news/php/currency/varcache_activity.php?";

    /**
     * The placeholders are filled in order: type, last_timestamp, page_num.
     */
    public static String goodsListPath = "/php_cgi/cf_news/php/currency/varcache_goods.php?type=%s&last_timestamp=%s&page_num=%s";
    public static String goodsSearchPath = "/php_cgi/cf_news/php/currency/varcache_goods.php?type=%s&goods_type=%s&goods_name=%s&last_timestamp=%s";
    public static String goodsOptionsPath = "/php_cgi/cf_news/php/currency/varcache_goods_options.php";
    public static String signListPath = "/php_cgi/cf_news/php/currency/sign_list.php";
    public static String signPath = "/php_cgi/cf_news/php/currency/sign.php?day=%s&area_id=%s&area_name=%s&role_name=%s";
    public static String popPath = "/php_cgi/cf_news/php/currency/varcache_pop.php";
    public static String goodsPopPath = "/php_cgi/cf_news/php/currency/varcache_goods_pop.php";

    /**
     * Page size that VoucherActivity passes to loadVoucherList.
     */
    public static int defaultPageSize = 4;
    public static int voucherTypeTask = 1;
    /**
     * weaponTypeFirst and weaponTypeSecond are given to the two VoucherWeaponView sections in
     * VoucherActivity.
     */
    public static int weaponTypeFirst = 2;
    public static int weaponTypeSecond = 3;
    public static int typeDefault = 1;
    public static int typeAlternate = 2;

}
