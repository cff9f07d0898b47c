/*
 * Plain holder pairing a numeric result code with an error message.
 */
package cn.zendarel.miguhui.share;

class ShareResult {
    public int code;
    public String errormessage;
}
