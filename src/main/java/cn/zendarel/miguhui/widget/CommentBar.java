/*
 * Comment input bar inflated from a layout: an edit box, a remaining-character counter and a send
 * button. Typing is capped at 300 characters, and each text change restyles the bar between an
 * empty look and a filled look. Sending first verifies login, then publishes through
 * PublishCommentHandler using the content id and send type from setCommentType, so that setter
 * must be called before the user sends. On success the box is cleared, the bar is optionally
 * hidden, and a locally built CommentData is posted on EventBus. Showing the bar focuses the box,
 * raises the keyboard and broadcasts an action to hide a floating panel; hiding it reverses all
 * three.
 */
package cn.zendarel.miguhui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.business.PublishCommentHandler;
import cn.zendarel.miguhui.common.datamodule.CommentData;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.proto.TokenInfo;

import elmero.eventbus.EventBus;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.util.NetworkManager;

public class CommentBar extends RelativeLayout {
	private EditText edit;
	private TextView txCount;
	private Button send;

	/**
	 * Cast to Activity in the publish callback and in onVisibilityChanged, so this bar must be
	 * created with an Activity context.
	 */
	private Context mContext;

	/**
	 * The counter shows this limit minus the current length.
	 */
	private static final int MAX_COMMENT_LENGTH = 300;

	private AccidentProofClick mAccidentProofClick;

	public CommentBar(Context context) {
		this(context, null);
	}

	public CommentBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommentBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * Passed unchanged to PublishCommentHandler; both are null until setCommentType is called.
	 */
	private String contentid;
	private String sendtype;
	/**
	 * When true, the bar hides itself after a successful publish.
	 */
	private boolean autoHide = false;

	public void setCommentType(String contentid, String sendtype,
			boolean autoHide) {
		this.contentid = contentid;
		this.sendtype = sendtype;
		this.autoHide = autoHide;
	}

	private void init() {
		mAccidentProofClick = new AccidentProofClick();
		LayoutInflater.from(mContext).inflate(R.layout.migu_comment_bar, this);
		send = (Button) findViewById(R.id.send);
		txCount = (TextView) findViewById(R.id.count);
		edit = (EditText) findViewById(R.id.edit);

		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Truncating with setText runs this listener again with exactly 300 characters,
				// which passes the check. The selection is moved to the end because setText resets
				// it. For example, pasting 320 characters keeps the first 300 and shows a toast.
				if (edit.getText().length() > MAX_COMMENT_LENGTH) {
					ToastUtil.showToast(
							mContext,
							mContext.getString(R.string.editor_exceed_font_num));
					edit.setText(s.toString().substring(0, MAX_COMMENT_LENGTH));
					edit.setSelection(MAX_COMMENT_LENGTH);
				}
				String text = edit.getText().toString();
				// Whitespace-only text counts as empty: the counter is hidden and send is
				// disabled.
				if (text.length() <= 0 || text.toString().trim().length() <= 0) {
					txCount.setVisibility(View.GONE);
					send.setEnabled(false);
					send.setBackgroundResource(R.drawable.comment_bar_corner);
					send.setTextColor(mContext.getResources().getColor(
							R.color.white));
					edit.setTextSize(13);
					edit.setBackgroundResource(R.drawable.comment_bar_corner);
					edit.setTextColor(mContext.getResources().getColor(
							R.color.playmusic_num_tv_color));
				} else {
					// For example, 280 typed characters give a counter of 20.
					String num = String.valueOf(MAX_COMMENT_LENGTH
							- text.length());
					txCount.setVisibility(View.VISIBLE);
					txCount.setBackgroundResource(R.drawable.comment_bar_corner_bottom);
					txCount.setText(num);
					send.setBackgroundResource(R.drawable.comment_bar_corner_send);
					send.setTextColor(mContext.getResources().getColor(
							R.color.white));
					send.setEnabled(true);
					edit.setTextSize(14);
					edit.setBackgroundResource(R.drawable.comment_bar_corner_top);
					edit.setTextColor(mContext.getResources().getColor(
							R.color.playlistmusic_title_name_color));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String content = edit.getText().toString();
				// Only a zero-length string is rejected here; whitespace-only text is kept out
				// because the watcher disables the button for it.
				if (TextUtils.isEmpty(content)) {
					ToastUtil.showCommonToast(mContext, R.string.content_empty,
							Toast.LENGTH_SHORT);
				} else {
					LoginVerifier verifier = new LoginVerifier(mContext);
					// Publishing happens only inside onLoggedSuccess. The content captured above
					// is the text at click time, so edits made during login do not change what is
					// sent.
					verifier.ensureLoggedUsing(0, true,
							new LoginResultHandler() {

								@Override
								public void onLoggedSuccess() {
									PublishCommentHandler publishhandler = new PublishCommentHandler(
											mContext, contentid, sendtype);
									publishhandler
											.setListener(new PublishCommentHandler.PublishCommentListener() {

												@Override
												public void onStartPublish() {

												}

												// Clears the box and applies autoHide through
												// runOnUiThread, so those view changes run on the
												// main thread whichever thread calls this method. It
												// then shows a toast and posts a CommentData built
												// from local data on EventBus.
												@Override
												public void onPublishSuccess() {
													((Activity) mContext)
															.runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	CommentBar.this
																			.clear();
																	if (autoHide) {
																		CommentBar.this
																				.setVisibility(View.GONE);
																	}

																}
															});

													ToastUtil
															.showCommonToast(
																	mContext,
																	R.string.comment_suc,
																	Toast.LENGTH_SHORT);
													
													// 成功后,通过EventBus发送刚发表的评论
													String nick = null;
													String commenter = null;

													TokenInfo ti = MiguApplication
															.getTokenInfo(mContext);
													if (ti != null) {
														// The nickname comes from the token's msisdn and the
														// commenter from its province. Either one falls back
														// to a fixed placeholder when it is missing or
														// empty.
														nick = ti.msisdn;
														commenter = ti.province;
													}

													if (TextUtils.isEmpty(nick)) {
														nick = "未知";
													} else {
														// An 11-character value keeps its first three and
														// last four characters, with four asterisks between
														// them; for example, abcdefghijk becomes
														// abc****hijk. Values of other lengths are shown
														// unchanged.
														if (nick.length() == 11) {
															nick = nick
																	.substring(
																			0,
																			3)
																	+ "****"
																	+ nick.substring(
																			7,
																			11);
														}

													}
													if (TextUtils
															.isEmpty(commenter)) {
														commenter = "未知";
													}

													CommentData data = new CommentData();
													// Marks the entry as created on this client. The
													// time is local milliseconds, and grade 5 matches
													// the grade passed to publishComment.
													data.client_from_local = true;
													data.time = System
															.currentTimeMillis();
													data.commenter = commenter;
													data.nickname = nick;
													data.ua = MiguApplication
															.getUA(mContext);
													data.grade = 5;
													data.description = content;

													EventBus.postEvent(data);

												}

												// Shows the reason from the handler if one is given.
												// Otherwise it tells a missing network apart from a
												// generic failure.
												public void onPublishFail(
														String failReason) {
													if (!TextUtils
															.isEmpty(failReason)) {
														ToastUtil
																.showCommonToast(
																		mContext,
																		failReason,
																		Toast.LENGTH_SHORT);
													} else {
														if (!NetworkManager
																.isNetworkAvailable(mContext)) {
															ToastUtil
																	.showCommonToast(
																			mContext,
																			"没有检测到网络，请稍候再试！",
																			Toast.LENGTH_SHORT);
														} else {
															ToastUtil
																	.showCommonToast(
																			mContext,
																			R.string.comment_failure,
																			Toast.LENGTH_SHORT);
														}
													}
												}
											});
									// The listener is set before this call, so callbacks raised
									// during publishing are not missed.
									publishhandler.publishComment(
											content, 5);
								}

								@Override
								public void onLoggedFail() {
									ToastUtil.showCommonToast(mContext,
											"登录后才能评论", Toast.LENGTH_SHORT);
								}

							});
				}

			}
		});

	}

	/**
	 * Emptying the text runs the watcher, which restores the empty look and disables send.
	 */
	public void clear() {
		edit.setText("");

	}

	/**
	 * Broadcasts an Intent whose action is the given string and which carries no extras.
	 */
	public void sendFloatWindownState(String state) {

		Intent intent = new Intent();
		intent.setAction(state);
		mContext.sendBroadcast(intent);

	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		// Reacts only when this bar itself changes visibility, not one of its ancestors. The null
		// check covers calls made before init has found the edit view. Adjust-resize lets the
		// window shrink above the keyboard, and SHOW_FORCED raises the keyboard even without a
		// touch.
		if (visibility == View.VISIBLE && this == changedView) { // 显示
			if (edit != null) {
				// 发送广播,隐藏迷你面板
				sendFloatWindownState("ACTION_hide_float_windown_view_spe");
				((Activity) mContext).getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				edit.requestFocus();
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
			}

		} else if (this == changedView) { // 隐藏

			// Covers both GONE and INVISIBLE: drops focus, closes the keyboard using the edit's
			// window token, then broadcasts the show action.
			if (edit != null) {
				clearFocus();
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				// 发送广播,显示迷你面板
				sendFloatWindownState("ACTION_show_float_windown_view");
			}
		}

	}

	/*
	 * 可见时按返回键，隐藏自身并消费该事件
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// Only the key code is checked, so the down event hides the bar and is consumed. The
		// following up event finds the bar gone and takes the normal path. Pre-IME dispatch sees
		// Back before the keyboard does.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& CommentBar.this.getVisibility() == View.VISIBLE) {
			CommentBar.this.setVisibility(View.GONE);
			return true;
		} else {
			return super.dispatchKeyEventPreIme(event);
		}
	}

}
