/*
 * Keeps the activity's nickname in step with the edit box, always storing the trimmed text. It
 * colors the title bar's right text with the error color when the trimmed text is empty and with
 * the main theme color otherwise. Because of this, a field holding only spaces stores "" and the
 * submit click does nothing.
 */
package app.auth;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.cmcc.migusso.sdk.activity.ChangeNickNameActivity;

/**
 * 编辑框输入监听器
 */
public final class NickNameTextWatcher implements TextWatcher {

    private ChangeNickNameActivity activity;

    /**
     * 初始化.
     * 
     * @param activity
     *            昵称修改主界面
     */
    public NickNameTextWatcher(ChangeNickNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // 判断控件的样式
        if (TextUtils.isEmpty(s.toString().trim())) {
            // Example: "   " trims to "", so the error color is used and "" is stored.
            ChangeNickNameActivity.getTitleBar(this.activity)
                    .setRightTextColor(this.activity.getResources().getColor(SsoUtils.getColorId(activity.context, "sso_color_errtip")));
            // The empty string is still stored, replacing the previous nickname, so the submit
            // check sees it.
            ChangeNickNameActivity.setNickName(this.activity, s.toString().trim());
        } else {
            // Example: "  Tom " is stored as "Tom" with the theme color.
            ChangeNickNameActivity.getTitleBar(this.activity)
                    .setRightTextColor(this.activity.getResources().getColor(
                            SsoUtils.getColorId(this.activity.context, "sso_color_maintheme")));
            ChangeNickNameActivity.setNickName(this.activity, s.toString().trim());
        }
    }

}
