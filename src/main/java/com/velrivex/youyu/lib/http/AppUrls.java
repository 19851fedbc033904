/*
 * Gathers the app's version name, the page and file urls it opens, and the key layout for uploaded
 * files. The url fields are built once, when the class is first loaded, from
 * FabulousUrls.httpBaseUrl as it is at that moment; assigning the base url later leaves them
 * unchanged. The three path helpers only put a folder in front of the file name, with no escaping
 * or null check, so a null name gives a key ending in "null".
 */
package com.velrivex.youyu.lib.http;

import com.velrivex.youyu.BuildConfig;

/**
 * The app's version, the H5 pages it opens (served by the backend, so built on
 * {@link FabulousUrls#httpBaseUrl}) and the Qiniu object keys of uploaded files.
 */
public class AppUrls {

    /** Version name of the app, dotted x.y.z. */
    public static String appVersion = BuildConfig.VERSION_NAME;

    /** Avatar shown when a user has none. */
    public static String defaultHeadImageUrl = FabulousUrls.httpBaseUrl + "/files/default.png";
    /** App logo, used as the picture of shared links. */
    public static String logoUrl = FabulousUrls.httpBaseUrl + "/files/logo.png";
    /** Master-certification guide page. */
    public static String strategyUrl = FabulousUrls.httpBaseUrl + "/h5/master/strategy.html";
    /** Points mall; callers append "?userId=..&token=..". */
    public static String integralMallUrl = FabulousUrls.httpBaseUrl + "/h5/integral/mall.html";
    /** Welfare shop; it carries a query already, callers append "&userId=..". */
    public static String fuliShopUrl = FabulousUrls.httpBaseUrl + "/h5/welfare/shop.html?from=app";
    /** The user's H5 home page; callers append "?contentA=..". */
    public static String h5HomeUrl = FabulousUrls.httpBaseUrl + "/h5/home/index.html";
    /** Help page. */
    public static String helpUrl = FabulousUrls.httpBaseUrl + "/h5/help/help.html";
    /** Rules of the reward topics. */
    public static String rewardRuleUrl = FabulousUrls.httpBaseUrl + "/h5/reward/rule.html";

    /** Qiniu key of an avatar file. */
    public static String headImagePath(String fileName) {
        // Example: "a.jpg" becomes "head/a.jpg"; the key has no leading slash and no base url, so
        // it is not a downloadable url by itself.
        return "head/" + fileName;
    }

    /** Qiniu key of a post's picture. */
    public static String freshImagePath(String fileName) {
        // Post pictures and videos sit in sibling folders under "fresh/", so the second segment of
        // a key tells its kind.
        return "fresh/image/" + fileName;
    }

    /** Qiniu key of a post's video. */
    public static String freshVideoPath(String fileName) {
        // Same scheme as freshImagePath, e.g. "v.mp4" gives "fresh/video/v.mp4".
        return "fresh/video/" + fileName;
    }
}
