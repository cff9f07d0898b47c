package com.zendarel.sdk.api;

/** Stand-in for the pay SDK's verification of a phone payment: sequence numbers and codes. */
public class VerifyInfo {
    private String sdkSeq;
    private String feeRequestSeq;
    private String smsCode;
    private String smsToken;
    private String picCode;
    private String picToken;

    public void setSdkSeq(String sdkSeq) {
        this.sdkSeq = sdkSeq;
    }

    public void setFeeRequestSeq(String feeRequestSeq) {
        this.feeRequestSeq = feeRequestSeq;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setSmsToken(String smsToken) {
        this.smsToken = smsToken;
    }

    public void setPicCode(String picCode) {
        this.picCode = picCode;
    }

    public void setPicToken(String picToken) {
        this.picToken = picToken;
    }
}
