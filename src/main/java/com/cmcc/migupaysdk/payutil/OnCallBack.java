package com.cmcc.migupaysdk.payutil;

/**
 * Answer of a phone bill pay step (PhonePayConfirm): the SMS token of a code request, the phone
 * number and picture of a picture code, or result code, message code and message of a pay.
 */
public interface OnCallBack {
    void onCallBack(String... values);
}
