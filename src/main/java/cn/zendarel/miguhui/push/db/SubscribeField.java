/*
 * Column names of the subscribe table, used by PushDbHelper to create it, together with the
 * allowed subscribetype values.
 */
package cn.zendarel.miguhui.push.db;

public class SubscribeField {

    /**
     * Values stored in the subscribetype column: 0 for live and 1 for flash sale.
     */
    public static final int SUBSCRIBETYPE_LIVE = 0;
    public static final int SUBSCRIBETYPE_FLASHSALE = 1;

    public static final String field_programid = "programid";

    public static final String field_contentid = "contentid";

    public static final String field_starttime = "starttime";

    public static final String field_endtime = "endtime";

    public static final String field_iconurl = "iconurl";

    public static final String field_name = "name";

    public static final String field_jumpurl = "jumpurl";

    public static final String field_subscribetype = "subscribetype";

    public static final String field_isNotified = "isnotified";

    public static final String field_user = "user";

    public static final String field_businessid = "businessid";

    public static final String field_description = "description";
}
