/*
 * Query callback: success delivers an int count, failure a text message.
 */
package cn.zendarel.miguhui.pay;

public interface IHandleMiguQueryResultListener {
    void handleQuerySuccess(int count);
    void handleQueryFailure(String message);
}
