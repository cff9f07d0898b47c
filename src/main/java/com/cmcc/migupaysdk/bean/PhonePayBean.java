package com.cmcc.migupaysdk.bean;

import com.zendarel.sdk.api.CommonInfo;
import com.zendarel.sdk.api.PayInfo;

import java.io.Serializable;

/**
 * What a phone-bill payment needs from the host: the operator SDK's order and pay infos, its cp
 * and reserved params, the host's own phone pay screen if any, and the picture code size.
 */
public class PhonePayBean implements Serializable {
    private transient CommonInfo commonInfo;
    private transient PayInfo[] payInfo;
    private String cpparam;
    private String reservedParam;
    private String phonePayActivityName;
    private String picturePixel;

    public CommonInfo getCommonInfo() {
        return commonInfo;
    }

    public PayInfo[] getPayInfo() {
        return payInfo;
    }

    public String getCpparam() {
        return cpparam;
    }

    public String getReservedParam() {
        return reservedParam;
    }

    public String getPhonePayActivityName() {
        return phonePayActivityName;
    }

    public String getPicturePixel() {
        return picturePixel;
    }
}
