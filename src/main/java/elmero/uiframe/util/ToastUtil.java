/*
 * Shows toasts from any thread by posting work to the main looper of the given context. showToast
 * inflates a custom layout stretched to full width and places it with a gravity, center by
 * default. showCommonToast shows a plain toast but drops a repeat of the same text within two
 * seconds, using static last-text and last-time fields shared by all callers.
 */
package elmero.uiframe.util;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import elmero.uiframe.R;

/**
 * ToastUtil是为了统一管理Toast类工具
 */
public class ToastUtil {

	
    public static void showToast(Context context,CharSequence text){
        showToast(context, text, Gravity.CENTER);
    }
    
    public static void showToast(final Context context,final CharSequence text,final int gravity){
        // A new main-looper Handler per call lets background threads call this. The view is built
        // later, when the runnable runs.
        Handler mHandler = new Handler(context.getMainLooper());
        mHandler.post(new Runnable(){
            @Override
            public final void run()
            {
                View view = LayoutInflater.from(context).inflate(R.layout.uif_toast_layout, null);
                TextView txtToastContent = (TextView) view.findViewById(R.id.toasttext);
                RelativeLayout layout = (RelativeLayout) view;

                //强制设置Toast宽度为match-parent.
                ViewGroup.LayoutParams params = layout.getLayoutParams();
                // A view inflated with a null parent usually has no layout params, so the else
                // branch creates full-width, wrap-height params.
                if (params != null) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layout.setLayoutParams(params);
                }

                txtToastContent.setText(text);
                Toast toast = new Toast(context);
                toast.setView(view);
                toast.setGravity(gravity, 0,0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });

    }
    
    /**
     * Shared by both showCommonToast overloads and read and written on the calling thread, not in
     * the posted runnable.
     */
    private static String lastToastText = "";  
    private static long lastToastTime = 0;
    
    public static void showCommonToast(Context context, int resourceId, int duration) {
        String text = context.getString(resourceId);
        long curTime = System.currentTimeMillis();
        // Shows the toast when the text differs from the last one or more than 2000 ms have
        // passed. For example, the same text at 0 ms and 1500 ms shows once and shows again at
        // 2500 ms; skipped calls do not move the timer.
        if(!text.equals(lastToastText) || curTime - lastToastTime > 2000) {
            showSimpleToast(context, text, duration);
            lastToastTime = curTime;
            lastToastText = text;
        }
    }
    
    public static void showCommonToast(Context context, String text, int duration) {
        long curTime = System.currentTimeMillis();
        // text must not be null, since equals is called on it.
        if(!text.equals(lastToastText) || curTime - lastToastTime > 2000) {
            showSimpleToast(context, text, duration);
            lastToastTime = curTime;
            ToastUtil.lastToastText = text;
        }
    }
    
    /**
     * duration is passed straight to Toast.makeText, so it should be Toast.LENGTH_SHORT or
     * LENGTH_LONG.
     */
    private static void showSimpleToast(final Context context, final String text, final int duration) {
        Handler mHandler = new Handler(context.getMainLooper());
        mHandler.post(new Runnable() {
            
            @Override
            public final void run() {
              Toast.makeText(context, text, duration).show();
            }
        });
    }
}
