/*
 * A deprecated side-menu header item that inflates its layout and fills it according to whether
 * MiguApplication holds a token with a phone number (msisdn). When logged in, it shows the
 * nickname (or the msisdn if there is no nickname) with an edit link. When logged out, it shows
 * sign-in and sign-up links. The item is the click listener for every header and dialog control,
 * and it routes clicks by view id. Editing opens a dialog whose confirm button sends the typed
 * name to UpdateNickHandler. Results come back through onUpdateNickResult on the UI thread, which
 * updates the cached token and closes the dialog held in editDialog.
 */
package cn.zendarel.miguhui.slidemenu.itemdata;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.business.UpdateNickHandler;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.AccidentProofClick;

/**
 * 这个类是侧边栏头部
 */
@Deprecated
public class SlideMenuHeaderItemOld extends AbstractListItemData implements
		View.OnClickListener {

	/**
	 * Used to inflate views, look up the token and show toasts; on a successful nickname update it
	 * is cast to ListBrowserActivity, so that path requires the host to be one.
	 */
	protected final Activity mActivity;
	/**
	 * One AccidentProofClick instance serves as the touch listener for the avatar, the edit link
	 * and the dialog's confirm button.
	 */
	protected AccidentProofClick mAccidentProofClick;

	public SlideMenuHeaderItemOld(Activity context) {
		mActivity = context;
		mAccidentProofClick = new AccidentProofClick();
	}

	/**
	 * Inflates a new header on every call, with the parent only supplying layout params, and
	 * leaves all binding to updateView so new and reused views are filled the same way.
	 */
	@Override
	public View getView(int position, ViewGroup parent) {
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View view = inflater.inflate(R.layout.migu_act_slide_menu_header_old,
				parent, false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Clicks are dispatched by view id; ids without a case, including the avatar's, fall
		// through and do nothing.
		switch (v.getId()) {
		case R.id.account_1:
			final TokenInfo tokenInfo = MiguApplication
					.getTokenInfo(mActivity);
			// Logged in means a token exists and its msisdn is non-null, the same test updateView
			// uses; in that state the click does nothing.
			if (tokenInfo != null && tokenInfo.msisdn != null) {
				break;
			}
			// 当前未登录
			LoginVerifier loginVerifier = new LoginVerifier(mActivity);
			loginVerifier.ensureLoggedUsing(0, true, null);
			break;
		case R.id.account_2:
			LaunchUtil launchJump = new LaunchUtil(mActivity);
			Bundle params = new Bundle();
			IntentUtil.setUniComponentInfo(params, getUniComponentInfo());
			// Opens the registration page through the show_reg scheme URL, carrying this item's
			// component info in the bundle.
			launchJump.launchBrowser("", "miguhui://show_reg", params, false);
			break;
		case R.id.edit:
			showEditDialog();
			break;
		// Both dialog close controls share this path; nulling the field keeps a later success
		// result from dismissing a dialog that is already gone.
		case R.id.cancel:
		case R.id.cancel_button:
			if (editDialog != null) {
				editDialog.dismiss();
				editDialog = null;
			}
			break;
		}
	}

	/**
	 * The nickname dialog currently open, or null; showEditDialog sets it, and cancel or a
	 * successful update clears it.
	 */
	private AlertDialog editDialog;

	/**
	 * Each call builds a new dialog, handler and callback, overwriting editDialog. The confirm
	 * button reads the text only at click time and passes it to updateNick as typed, with no
	 * trimming or empty check here.
	 */
	private void showEditDialog() {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View view = inflater.inflate(R.layout.migu_act_slide_edit_name,
				null);
		View cancel = view.findViewById(R.id.cancel);
		View cancelButton = view.findViewById(R.id.cancel_button);
		cancel.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		final EditText nickName = (EditText) view.findViewById(R.id.nickname);
		final View confirm = view.findViewById(R.id.confirm);
		confirm.setOnTouchListener(mAccidentProofClick);
		// Success is reported as code 0 so that both outcomes go through the single switch in
		// onUpdateNickResult.
		UpdateNickHandler.OnUpdateNickName onUpdateNickName = new UpdateNickHandler.OnUpdateNickName() {
			@Override
			public void onSuc(String result) {
				SlideMenuHeaderItemOld.this.onUpdateNickResult(0, result);
			}

			@Override
			public void onFailure(int errCode, String msg) {
				SlideMenuHeaderItemOld.this
						.onUpdateNickResult(errCode, msg);
			}
		};
		final UpdateNickHandler handler = new UpdateNickHandler(
				mActivity, onUpdateNickName);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = nickName.getText().toString();
				handler.updateNick(s);
			}
		});
		editDialog = new AlertDialog.Builder(mActivity,
				AlertDialog.THEME_HOLO_DARK).setView(view).create();
		editDialog.show();
	}

	private void onUpdateNickResult(final int errorCode, final String msg) {
		// The result is posted to the UI thread because the toasts, the token change and the
		// dismiss all touch UI state.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (errorCode) {
				case 0:
					TokenInfo token = MiguApplication
							.getTokenInfo(mActivity);
					// The new nickname is written straight into the cached token, so the next
					// updateView shows it instead of the msisdn.
					token.nickname = msg;
					((ListBrowserActivity) mActivity).notifyDataChanged(0);
					ToastUtil.showCommonToast(mActivity,
							R.string.suc_update_nick,
							Toast.LENGTH_LONG);
					if (editDialog != null) {
						editDialog.dismiss();
						editDialog = null;
					}
					break;
				case 1:
					// Code 1 prefers the server's message; for example, (1, "") shows the generic
					// server-error string, while (1, "taken") shows "taken". Codes other than 0 to
					// 3 show nothing.
					if (TextUtils.isEmpty(msg)) {
						ToastUtil.showCommonToast(mActivity,
								R.string.error_update_nick_server_error,
								Toast.LENGTH_LONG);
					} else {
						ToastUtil.showCommonToast(mActivity, msg,
								Toast.LENGTH_LONG);
					}
					break;
				case 2:
					ToastUtil.showCommonToast(mActivity,
							R.string.error_update_nick_exist,
							Toast.LENGTH_LONG);
					break;
				case 3:
					ToastUtil.showCommonToast(mActivity,
							R.string.error_update_nick_long_length,
							Toast.LENGTH_LONG);
					break;
				}

			}
		});
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		ImageView avatarImg = (ImageView) view.findViewById(R.id.avatar);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView account1 = (TextView) view.findViewById(R.id.account_1);
		TextView account2 = (TextView) view.findViewById(R.id.account_2);
		TextView separator = (TextView) view.findViewById(R.id.separator);
		TextView edit = (TextView) view.findViewById(R.id.edit);

		// Listeners are reattached on every bind because the same view may be rebound after the
		// login state changes.
		avatarImg.setOnClickListener(this);
		avatarImg.setOnTouchListener(mAccidentProofClick);
		edit.setOnClickListener(this);
		edit.setOnTouchListener(mAccidentProofClick);
		TokenInfo tokenInfo = MiguApplication.getTokenInfo(mActivity);
		if (tokenInfo != null && tokenInfo.msisdn != null) {
			name.setMaxLines(2);
			String displayName = tokenInfo.nickname == null ? tokenInfo.msisdn
					: tokenInfo.nickname;
			// The spans assume the formatted text starts with displayName. For example, with
			// displayName "Tom", characters 0 to 3 get sp_15 and the rest up to info.length() gets
			// sp_13.
			String info = mActivity.getString(R.string.login_info, displayName);
			SpannableString spannableString = new SpannableString(info);
			AbsoluteSizeSpan sp = new AbsoluteSizeSpan(mActivity
					.getResources().getDimensionPixelSize(R.dimen.sp_15));
			spannableString.setSpan(sp, 0, displayName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			AbsoluteSizeSpan sp2 = new AbsoluteSizeSpan(mActivity
					.getResources().getDimensionPixelSize(R.dimen.sp_13));
			spannableString.setSpan(sp2, displayName.length(),
					info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			name.setText(spannableString);
			// The cast requires the name view's parent to be a LinearLayout; the top margin is
			// dp_12 here and dp_29 when logged out.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) name
					.getLayoutParams();
			params.setMargins(0, mActivity.getResources()
					.getDimensionPixelOffset(R.dimen.dp_12), 0, 0);
			name.setLayoutParams(params);
			avatarImg.setImageResource(R.drawable.default_avatar_offline);
			edit.setVisibility(View.VISIBLE);
			account1.setText(R.string.now_account);
			account1.setTextColor(mActivity.getResources().getColor(
					R.color.text_slide_menu_1));
			// Clearing the listeners makes the account labels inert while logged in, undoing the
			// listeners set by the logged-out branch on a reused view.
			account1.setOnClickListener(null);
			separator.setText(":");
			separator.setTextColor(mActivity.getResources().getColor(
					R.color.white_text_color));
			account2.setText(tokenInfo.msisdn);
			account2.setTextColor(mActivity.getResources().getColor(
					R.color.text_slide_menu_2));
			account2.setOnClickListener(null);
		} else {
			name.setText(R.string.not_login_tips);
			name.setMaxLines(1);
			// Without spans in this branch, the size is set on the whole view in pixels taken from
			// the sp_14 dimension.
			name.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					mActivity.getResources().getDimensionPixelSize(
							R.dimen.sp_14));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) name
					.getLayoutParams();
			params.setMargins(0, mActivity.getResources()
					.getDimensionPixelOffset(R.dimen.dp_29), 0, 0);
			name.setLayoutParams(params);
			avatarImg.setImageResource(R.drawable.default_avatar_offline);
			edit.setVisibility(View.GONE);
			account1.setText(R.string.sign_in);
			account1.setTextColor(mActivity.getResources().getColor(
					R.color.text_slide_menu_2));
			// When logged out, account_1 and account_2 become the sign-in and sign-up links
			// handled in onClick.
			account1.setOnClickListener(this);
			separator.setText("|");
			separator.setTextColor(mActivity.getResources().getColor(
					R.color.text_slide_menu_2));
			account2.setText(R.string.sign_up);
			account2.setTextColor(mActivity.getResources().getColor(
					R.color.text_slide_menu_2));
			account2.setOnClickListener(this);
		}
	}

}
