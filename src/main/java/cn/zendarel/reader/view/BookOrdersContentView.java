/*
 * Intercepts the Back and Menu keys in a layout that hosts a popup. While the PopupWindow given to
 * setPopWindow is showing, a key press closes it on a later pass of the view's message queue and
 * then calls the KeyEventListener from setListener. Either may be left null; the keys are still
 * consumed.
 */
package cn.zendarel.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * 自订阅界面ContentView，用于拦截返回键和菜单键，关闭弹出窗口
 */
public class BookOrdersContentView extends LinearLayout
{
    /** 监听接口 */
    public interface KeyEventListener
    {
        /**
         * 按键触发时回调监听器
         */
        public void doKeyEvent();
    }

    /** 监听器 */
    private KeyEventListener listener;

    /**
     * 要操作的PopWindow对象
     */
    private PopupWindow popWindow;

    /**
     * 监听器注册接口
     * 
     * @param listener
     *            KeyEventListener
     */
    public void setListener(KeyEventListener listener)
    {
        this.listener = listener;
    }

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     * @param attrs
     *            属性
     */
    public BookOrdersContentView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     */
    public BookOrdersContentView(Context context)
    {
        super(context);
    }

    /**
     * Back and Menu are consumed on the first key-down and on key-up whether or not a popup is
     * showing, so those actions never reach super. Only auto-repeated key-downs (repeat count
     * above zero) and other keys fall through. On each of the two consumed actions where the popup
     * still reports showing, it is closed and the listener is notified.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
            || event.getKeyCode() == KeyEvent.KEYCODE_MENU)
        {
            // 处理DOWN事件
            if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0)
            {
                if (popWindow != null && popWindow.isShowing())
                {
                    dismissPopWindow();
                    if (this.listener != null)
                    {
                        this.listener.doKeyEvent();
                        return true;
                    }
                }
                return true;
            }

            // 处理UP事件
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                if (popWindow != null && popWindow.isShowing())
                {
                    dismissPopWindow();
                    if (this.listener != null)
                    {
                        this.listener.doKeyEvent();
                        return true;
                    }
                }
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * 设置要操作的PopWindow对象
     * 
     * @param popWindow
     *            PopWindow对象
     */
    public void setPopWindow(PopupWindow popWindow)
    {
        this.popWindow = popWindow;
    }

    /**
     * 关闭PopWindow
     */
    private void dismissPopWindow()
    {
        // The dismissal is posted, so it runs after this key dispatch returns. The check is
        // repeated inside because the popup may have closed or been replaced in between.
        post(new Runnable()
        {
            public void run()
            {
                if (popWindow != null && popWindow.isShowing())
                {
                    popWindow.dismiss();
                }
            }
        });
    }
}
