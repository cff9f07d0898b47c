/*
 * Wraps one FeedBackData value in a public response field; the class has no behavior.
 */
package cn.zendarel.miguhui.feedback.activity.itemdata;

public class FeedBackGetInfo {
    public FeedBackData response;
}
