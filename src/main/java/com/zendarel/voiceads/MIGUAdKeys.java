/*
 * String constants used by the ad classes: parameter key names, flag values for ad mark and owner
 * types, and browser package names.
 */
package com.zendarel.voiceads;

public class MIGUAdKeys {

    // 广告参数键
    public static final String BATCH_CNT = "batch_cnt";
    public static final String BACK_KEY_ENABLE = "back_key_enable";
    public static final String APPID = "appid";
    public static final String GEO = "geo";
    public static final String DEBUG_MODE = "debug_mode";
    public static final String CONTEXT = "context";
    public static final String PARAMS = "params";
    public static final String CONTEXT_TAGS = "tags";
    public static final String CONTEXT_TITLE = "title";
    public static final String CONTEXT_VIDEOID = "videoid";
    public static final String CONTEXT_CHANNELID = "channelid";
    public static final String CONTEXT_DURATION = "duration";
    public static final String EXT = "ext";
    public static final String VIDEO_MINDURATION = "minduration";
    public static final String VIDEO_MAXDURATION = "maxduration";
    /**
     * Unlike the other keys this value is camel case, and key matching is case sensitive.
     */
    public static final String VIDEO_CONTENTID = "contentId";
    /**
     * The constant name is spelled as shown and must be referenced that way.
     */
    public static final String CUSTOM_BROSWER = "custom_browser";
    public static final String EXT_PHONE_NUM = "pnumber";
    public static final String EXT_INSERTED_AD_ID = "inserted_ad_id";
    public static final String DOWNLOAD_ALERT = "download_alert";
    public static final String SHOW_TIME_FULLSCREEN = "show_time_fullscreen";
    public static final String BACK_KEY_INTERCEPTION="back_key_interception";


    /**
     * Mark and owner flags use the same three values; ERROR and IGNORE are both "0", so a flag of
     * "0" equals either constant.
     */
    public final static String MARK_FLAG_TEXT = "1";
    public final static String MARK_FLAG_IMAGE = "2";
    public final static String MARK_FLAG_ERROR = "0";
    public final static String MARK_FLAG_IGNORE = "0";
    public final static String OWNER_FLAG_TEXT = "1";
    public final static String OWNER_FLAG_IMAGE = "2";
    public final static String OWNER_FLAG_ERROR = "0";
    public final static String OWNER_FLAG_IGNORE = "0";

    /**
     * The constant name is spelled as shown; the values below are Android application package
     * names plus the plain "default" value.
     */
    public static final String BROSWER_TYEP = "browser_type";
    public static final String BROWSER_2345 = "com.browser2345";
    public static final String BROWSER_SOGOU = "sogou.mobile.explorer";
    public static final String BROWSER_360 = "com.qihoo.expressbrowser";
    public static final String BROWSER_UC = "com.UCMobile";
    public static final String BROWSER_QQ = "com.tencent.mtt";
    public static final String BROWSER_GOOGLE = "com.android.chrome";
    public static final String BROWSER_FIREFOX = "org.mozilla.firefox";
    public static final String BROWSER_OUPENG = "com.oupeng.mini.android";
    public static final String BROWSER_ANDROID = "com.android.browser";
    public static final String BROWSER_DEFAULT = "default";

}
