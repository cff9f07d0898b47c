/*
 * Reply status built on UniformErrorResponse. resultCode starts at sFailCode (100), so a reply
 * reads as failed until it is set to sSuccessCode (0).
 */
package cn.zendarel.reader.datamodule;

import elmero.uiframe.proto.UniformErrorResponse;

/**
 * 返回消息
 */
public class ResultData extends UniformErrorResponse {
    
    /**
     * 状态码,详见下面
     */
    public int resultCode = sFailCode;
    
    /**
     * 失败描述
     */
    public String errorDescription;
    
    /**
     * 手机号
     */
    public String msisdn;
    
    public String previewUrl;
    
    public static final int sSuccessCode = 0;
    
    public static final int sFailCode = 100;
    
    public static final int STATUS_ORDER = 0;
    
    public static final int STATUS_UNORDER = 1;
    
}
