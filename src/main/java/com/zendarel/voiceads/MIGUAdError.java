/*
 * Exception carrying a normalised ad error code and a description looked up from AdErrorMessages
 * by an error type derived from that code.
 */
package com.zendarel.voiceads;

import com.zendarel.voiceads.error.AdErrorMessages;

/**
 * 类MIGUAdError表示广告错误，使用整型变量表示广告的错误类型。
 *
 */
public class MIGUAdError extends Exception {

    private int errorCode = 0;
    private String errorDescription = "";

    /**
     * 由整型错误码构造MIGUAdError
     * @param errorCode 错误码
     */
    public MIGUAdError(int errorCode) {
        this.errorCode = errorCode;
        // Codes below 1000 are shifted into the 70000 range, e.g. 204 becomes 70204, which maps to
        // type 4; codes of 1000 and above are kept as given.
        if(errorCode < 1000) {
            this.errorCode = 70000 + errorCode;
        }
        // 错误码映射为错误描述类型
        int errorType = 0;
        switch(this.errorCode) {
            case 70200:
                errorType = 0;
                break;
            case 70204:
                errorType = 4;
                break;
            case 70400:
            case 71007:
                errorType = 5;
                break;
            case 70403:
                errorType = 8;
                break;
            case 70500:
                errorType = 2;
                break;
            case 71002:
                errorType = 3;
                break;
            case 71003:
                errorType = 1;
                break;
            case 71004:
                errorType = 6;
                break;
            case 71005:
            case 71006:
                errorType = 9;
                break;
            case 71008:
                errorType = 10;
                break;
            case 71009:
                errorType = 11;
                break;
            case 71010:
                errorType = 12;
                break;
            // Any code not listed, including a shifted one such as 70001, gets type 7.
            default:
                errorType = 7;
        }
        this.errorDescription = AdErrorMessages.getDescription(errorType);
    }

    /**
     * 转换错误码
     * @param code
     * @return 转换后的错误码
     */
    public static int convertErrorCode(int code) {
        // Same shift as the constructor, so convertErrorCode(404) returns 70404, matching
        // getErrorCode of new MIGUAdError(404).
        if(code < 1000) {
            return 70000 + code;
        }
        return code;
    }

    /**
     * 获取错误码
     * @return 错误码
     */
    public int getErrorCode() {
        return errorCode;
    }


    /**
     * 获取错误描述
     * @return 错误描述字符串
     */
    public String getErrorDescription() {
        return errorDescription;
    }

}
