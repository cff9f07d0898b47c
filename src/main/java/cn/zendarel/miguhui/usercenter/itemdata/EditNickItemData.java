/*
 * Builds the single-item nickname editing screen: it fills an EditText with the logged-in user's
 * nickname, enables saving only while the field holds text, and closes the activity from the back
 * button. Saving validates the trimmed text and sends it through UpdateUserInfoHandler, which is
 * created with this object as its listener and reports back through onSuc or onFailure. On success
 * it writes the new values onto the token info, broadcasts a nick_changed intent and finishes the
 * activity. On failure it only shows the returned message.
 */
package cn.zendarel.miguhui.usercenter.itemdata;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.business.UpdateUserInfoHandler;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.proto.TokenInfo;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.MarqueeTextView;

public class EditNickItemData extends AbstractListItemData implements UpdateUserInfoHandler.OnUpdateUserInfo {

    private Activity mActivity;
    private UpdateUserInfoHandler updateUserInfoHandler;
    private String mCurrentNickName;

    public EditNickItemData(Activity mActivity) {
        this.mActivity = mActivity;
        updateUserInfoHandler = new UpdateUserInfoHandler(mActivity, this);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(mActivity);
        final View view = mInflater.inflate(R.layout.migu_act_edit_nick_item, parent, false);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {

        final EditText editText = (EditText) view.findViewById(R.id.nickname);
        final Button btnSave = (Button) view.findViewById(R.id.saveicon);

        final TokenInfo info = MiguApplication.getTokenInfo(mActivity);
        // A token without a msisdn counts as logged out here, so the field stays empty and a login
        // is started.
        if (info != null && info.msisdn != null) {
            editText.setText(info.nickname);
        } else {
            new LoginVerifier(mActivity).ensureLoggedUsing(0, true, null);
        }
        MarqueeTextView title = (MarqueeTextView) view.findViewById(R.id.title);
        title.setText("修改昵称");
        View backView =  view.findViewById(R.id.backicon);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        // Added after the nickname is set, so the prefill does not run it; only later edits switch
        // the button between disabled grey and enabled pink.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editText.length() == 0) {
                    btnSave.setTextColor(0xFF999999);
                    btnSave.setClickable(false);
                    btnSave.setEnabled(false);
                } else {
                    btnSave.setTextColor(0xFFFA4A8D);
                    btnSave.setClickable(true);
                    btnSave.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps do nothing while not logged in.
                if (MiguApplication.isLogged(mActivity)) {
                    String str = editText.getText().toString().trim();
                    // An unchanged nickname just closes the screen and sends no request. This
                    // compares against the token read at the time of the click.
                    TokenInfo current = MiguApplication.getTokenInfo(mActivity);
                    // This runs before the empty check, so if the stored nickname is itself empty,
                    // an empty entry closes the screen instead of showing the empty-name toast.
                    if (current != null && str.equals(current.nickname)) {
                        mActivity.finish();
                        return;
                    } else if (TextUtils.isEmpty(str)) {
                        ToastUtil.showCommonToast(mActivity, R.string.error_update_nick_empty, Toast.LENGTH_LONG);
                        return;
                    } else if (str.length() < 3) {

                        ToastUtil.showCommonToast(mActivity, R.string.error_update_nick_short, Toast.LENGTH_LONG);
                        return;

                    } else if (str.length() > 16) {
                        ToastUtil.showCommonToast(mActivity, R.string.error_update_nick_long, Toast.LENGTH_LONG);
                        return;
                    } else {
                        // 只允许汉字、字母、数字、「-」、「_」和空白字符
                        String temp = str.replaceAll("[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*", "");
                        if (temp.length() != 0) {
                            ToastUtil.showCommonToast(mActivity, R.string.error_update_nick_special, Toast.LENGTH_LONG);
                            return;
                        }
                    }
                    // Reads the token again for the session id and passes null as the third
                    // argument.
                    updateUserInfoHandler.request(MiguApplication.getTokenInfo(mActivity).usessionid, str, null);
                }
            }
        });
    }

    @Override
    public void onSuc(String nick, String logo) {
        ToastUtil.showCommonToast(mActivity, R.string.suc_update_nick, Toast.LENGTH_LONG);
        TokenInfo info = MiguApplication.getTokenInfo(mActivity);
        if(!TextUtils.isEmpty(logo)){
            info.logourl = logo;
        }
        info.nickname = nick;
        mActivity.sendBroadcast(new Intent("nick_changed"));
        mActivity.finish();
    }
    @Override
    public void onFailure(int statusCode, String resString) {
        if (!TextUtils.isEmpty(resString)) {
            ToastUtil.showCommonToast(mActivity, resString, Toast.LENGTH_LONG);
        }
    }
}
