/*
 * Downloads an image from a URL on a background thread and passes the decoded bitmap to a handler
 * inside a message. GraphCodeCallback starts one of these on a new thread for each picture code it
 * receives.
 */
package app.auth;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import com.cmcc.migupaysdk.activity.PhonePayActivity;

final class BitmapDecodeTask implements Runnable {

    /**
     * 要解析的图片地址
     */
    private String imageSource;

    /**
     * 接收位图并装载图片的处理程序
     */
    private GraphCodeImageHandler handler;

    /**
     * 创建一个实例
     * 
     * @param imageSource
     *            要解析的图片的地址
     * @param handler
     *            放置处理后的位图的处理程序
     */
    BitmapDecodeTask(String imageSource, GraphCodeImageHandler handler) {
        this.imageSource = imageSource;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            Bitmap bitmap = PhonePayActivity.loadBitmapFromUrl(this.imageSource);
            Message msg = new Message();
            Bundle bundle = new Bundle();
            // The bitmap is stored under the key "image" in the message bundle, so whoever reads
            // the message has to use the same key.
            bundle.putParcelable("image", bitmap);
            msg.setData(bundle);
            this.handler.sendMessage(msg);
        } catch (Exception e) {
            // Any failure, including a failed download, is only logged, and no message is sent to
            // the handler.
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
    }

}
