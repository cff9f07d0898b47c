/*
 * Shared keys for the poster intent extras and the request headers built from them.
 */
package com.zendarel.g.workshopposter;

/**
 * 参数类
 */
public class WorkShopEntity {
    public static final String MODELID = "modelId";
    public static final String MSISDN = "msisdn";
    public static final String ISHOW = "isShow";
}
