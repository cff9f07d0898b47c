/*
 * Checked exception for decoding failures, with an optional underlying cause.
 */
package cn.zendarel.reader.offlineread;

/**
 * @description: 解码出错异常
 */

public class DecodeException extends Exception {

    public DecodeException(String message) {
        super(message);
    }

    public DecodeException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
