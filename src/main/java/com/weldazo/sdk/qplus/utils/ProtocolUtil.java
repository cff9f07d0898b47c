package com.weldazo.sdk.qplus.utils;

/**
 * 该类统一协议解析方式
 * 
 *         getContentLength(byte[] msg):获取消息（协议体包括消息）总长;getMessageID(byte[] msg):获取消息ID
 *         </br>
 *         getIsEncrypt(byte[] msg):消息是否被加密;genMessageHead(int encrypt, int len, int msgid):生成消息头
 */
public class ProtocolUtil {

    /**
     * 获取消息（协议体包括消息）总长
     * 
     * @param msg
     * @return
     */
    public static int getContentLength(byte[] msg) {
        int off = 1;
        return (msg[off++] & 0xff) + ((msg[off++] & 0xff) << 8);
    }

    /**
     * 获取消息ID
     * 
     * @param msg
     * @return
     */
    public static int getMessageID(byte[] msg) {
        int off = 3;
        return (msg[off++] & 0xff) + ((msg[off] & 0xff) << 8);
    }

    /**
     * 消息是否被加密
     * 
     * @param msg
     * @return
     */
    public static int getIsEncrypt(byte[] msg) {
        int off = 0;
        return msg[off];

    }

    /**
     * 生成消息头
     * 
     * @param encrypt
     * @param len
     * @param msgid
     * @return
     */
    public static byte[] genMessageHead(int encrypt, int len, int msgid) {
        byte[] sync = new byte[5];
        sync[0] = (byte) encrypt;
        sync[1] = (byte) len;
        sync[2] = (byte) (len >> 8);
        sync[3] = (byte) msgid;
        sync[4] = (byte) (msgid >> 8);
        return sync;
    }

}
