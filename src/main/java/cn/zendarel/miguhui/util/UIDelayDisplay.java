package cn.zendarel.miguhui.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class UIDelayDisplay {

    static final boolean DBG = false;
    private final HandlerThread mHandlerThread = new HandlerThread(getClass().getSimpleName());
    private final Handler mHandler;
    private final Handler mUiHandler;

    public UIDelayDisplay() {
        this(null);
    }

    public UIDelayDisplay(Context context) {
        mHandlerThread.start();
        mHandler = new MyHandler(mHandlerThread.getLooper());
        if (context == null) {
            mUiHandler = new Handler(Looper.getMainLooper());
        } else {
            mUiHandler = new Handler(context.getMainLooper());
        }
    }

    /**
     * 开始加载
     * 
     * @param what
     * @param callback
     * @param tag 任何用来区分请求的对象
     */
    public void startLoad(int what, Callback callback, Object tag) {
        mHandler.sendMessage(mHandler.obtainMessage(what, new MessageData(callback, tag)));
    }

    /**
     * 尝试停止加载
     * 
     * @param what
     */
    public void tryStopLoad(int what) {
        mHandler.removeMessages(what);
    }

    public void destroy() {
        mHandlerThread.quit();
    }

    public interface Callback {
        public Object onDelayLoad(int what, Object tag);

        /**
         * 延迟加载，其实是在UI线程中执行的
         * 
         * @param what
         * @param data
         * @param tag
         */
        public void onDalayfinished(int what, Object data, Object tag);
    }

    private static class MessageData {
        Callback callback;
        Object tag;

        public MessageData(Callback callback, Object tag) {
            this.callback = callback;
            this.tag = tag;
        }
    }

    private final class MyHandler extends Handler {

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            final MessageData md = (MessageData) msg.obj;
            if (md != null && md.callback != null) {
                final Object retData = md.callback.onDelayLoad(what, md.tag);
                mUiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        md.callback.onDalayfinished(what, retData, md.tag);
                        md.tag = null;
                        md.callback = null;
                    }
                });
            }
        }
    }
}
