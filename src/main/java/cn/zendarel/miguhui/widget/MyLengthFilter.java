/*
 * Caps text at mMax characters, cuts incoming input to the room left, and shows a toast, either
 * the custom text or a default, once per overflow.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Toast;

import elmero.uiframe.util.ToastUtil;

public class MyLengthFilter implements InputFilter {
    private int mMax;
    private Context mContext;
    private boolean IsNeedToast = true;
    private String mToastText;
    public MyLengthFilter(int max,Context mcontext) {
        this.mMax = max;
        this.mContext=mcontext;
    }
    public void setToastText(String toastText){
    	this.mToastText=toastText;
    }
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left after the replaced range is removed: with max 10, text length 8 and 5
        // characters inserted, keep is 2, so only the first 2 are accepted.
        int keep = mMax - (dest.length() - (dend - dstart));
        // The flag stays false after a toast until some input fits whole, so repeated overflow
        // shows only one toast.
        if ((keep == 0 || end - start + dest.length() > mMax) && IsNeedToast) {
            IsNeedToast = false;
            if(!TextUtils.isEmpty(mToastText)){
            	ToastUtil.showToast(mContext, mToastText, Toast.LENGTH_SHORT);
            }else {
            	ToastUtil.showToast(mContext, "不能超过" + mMax + "个字", Toast.LENGTH_SHORT);
			}
        }
        if (keep <= 0) {
            return "";
        } else if (keep >= end - start) {
            IsNeedToast = true;
            return null;
        } else {
            IsNeedToast = false;
            keep += start;
            // Backs off one character so a surrogate pair is not split; if that leaves nothing,
            // the input is rejected.
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    return "";
                }
            }
            return source.subSequence(start, keep);
        }
    }
}
