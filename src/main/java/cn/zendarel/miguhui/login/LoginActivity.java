/*
 * Hosts the account screens for login, registration, password reset, password change and setting a
 * login password, picking the mode from the int extra "taype" (one of the TAYPE_ constants) and
 * rebuilding the content view when the user switches mode. In onCreate a user who is already
 * logged in either gets the change-password layout or the activity finishes at once; otherwise
 * LoginHelper is asked to show its login page, and this activity finishes when that page reports
 * it is done. Text watchers re-run a per-mode check on each edit to enable or grey the action and
 * SMS buttons, while the shared click listener ocl validates the fields and starts a cmd* request
 * through LoginHelper. Each request's listener turns its result code into a Message for mHandler,
 * which hides the progress dialog, shows a toast, reports a MiguEvent and may log in automatically
 * or finish. finish sends the caller's success or failure PendingIntent, chosen by whether
 * MiguApplication reports a login at that moment.
 */
package cn.zendarel.miguhui.login;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.MyLengthFilter;
import cn.zendarel.miguhui.widget.UserDefCustomDialog;

import elmero.uiframe.baseactivity.ActivityV11;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;

public class LoginActivity extends ActivityV11{
	/**
	 * Extra keys under which the caller's PendingIntents travel; onCreate reads them back with the
	 * same keys, and finish sends one of them.
	 */
	public static final String KEY_LOGGED_INTENT = "loggedintent";
	public static final String KEY_LOGFAIL_INTENT = "logfailintent";
	private TextView textView_title = null;
	private ImageView imageView_back = null;
	private EditText editText_smscode = null;
	private EditText editText_oldpw = null;
	private Button button_getsms = null;
	private EditText editText_confirmpassword = null;
	private EditText editText_loginname = null;
	private EditText editText_loginpw = null;
	private TextView textView_forgetpw = null;
	private TextView textview_Protocal = null;
	private Button button_login = null;
	private Button button_register = null;
	private ScrollView scrollview_login = null;
	private LayoutInflater mLayoutInfalter;
	private PendingIntent mLoggedIntent;//登陆成功了的时候执行的intent
	private PendingIntent mLogfailIntent;//登陆失败了还是取消了的时候执行的intent
	/**
	 * Page-mode values stored in mType; onCreate takes the mode from the "taype" extra and falls
	 * back to 1, which is TAYPE_LOGIN.
	 */
	public static final int TAYPE_REG = 0;//代表注册
	public static final int TAYPE_LOGIN = 1;//代表登录
	public static final int TAYPE_RESETPW = 2;//代表重置密码
	public static final int TAYPE_CHANGEPW = 3;//代表修改密码
	public static final int TAYPE_LOGINPW = 4;//代表设置登录密码
	private int mType = TAYPE_LOGIN;//页面类型，0为注册，1为登录，2为重置密码，3为修改密码，4为设置登录密码
	/**
	 * Seconds left in the SMS-code countdown; disableGetSMSButton sets it to 30 and
	 * mReduceTimeRunnable lowers it by one each second.
	 */
	private int mReduceTime = 0;//倒计时默认0
	/**
	 * Length rules shared by the enable checks and the click validation: an account containing "@"
	 * needs at least 6 characters plus Utils.isEmail, any other account must be exactly 11
	 * characters, and a password must be 6 to 16 characters.
	 */
	private final static int MIN_EMAIL_LENGTH = 6;
    private final static int MAX_PASSWORD_LENGTH = 16;
    private final static int MIN_PASSWORD_LENGTH = 6;
    private final static int MIN_PHONE_LENGTH = 11;

	/**
	 * A null PendingIntent is simply left out of the extras, so onCreate reads null for it and
	 * finish then sends nothing for that outcome.
	 */
	public static Intent getLaunchMeIntent(Context context, 
			PendingIntent loggedInIntent, PendingIntent logFailIntent){
		Intent intent = new Intent(context, LoginActivity.class);
		if(loggedInIntent!=null){
			intent.putExtra(KEY_LOGGED_INTENT, loggedInIntent);
		}
		if(logFailIntent!=null){
			intent.putExtra(KEY_LOGFAIL_INTENT, logFailIntent);
		}
		return intent;
	}

	/**
	 * 将登录成功/失败后要启动的Activity Intent包装为PendingIntent，再生成启动登录页的Intent
	 */
	public static Intent getLaunchMeActivityIntent(Context context, 
			Intent loggedInActivityIntent, Intent logFailActivityIntent){
		PendingIntent loggedInIntent =null;
		PendingIntent logFailIntent = null;
		if(loggedInActivityIntent!=null){
			// The two request codes differ so that the success and failure PendingIntents stay
			// separate entries; FLAG_UPDATE_CURRENT refreshes the extras of an existing matching
			// PendingIntent rather than keeping stale ones.
			loggedInIntent = PendingIntent.getActivity(context, 8000, 
					loggedInActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		if(logFailActivityIntent!=null){
			logFailIntent = PendingIntent.getActivity(context, 8001, 
					logFailActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return LoginActivity.getLaunchMeIntent(context, loggedInIntent, logFailIntent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The soft-input mode is set before super.onCreate so the window starts with the keyboard
		// hidden and resizes, rather than pans, when the keyboard opens; RegisterLayoutListener
		// depends on that resize.
		this.getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
			        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(
				R.drawable.appdetail_header_bg);
		Intent intent = getIntent();
		mLoggedIntent = intent.getParcelableExtra(KEY_LOGGED_INTENT);
		mLogfailIntent = intent.getParcelableExtra(KEY_LOGFAIL_INTENT);
		mLayoutInfalter = LayoutInflater.from(this);
		// Missing extra gives 1, so a plain launch behaves as the login page.
		mType = intent.getIntExtra("taype", 1);
		// The countdown handler is bound to the main looper, so mReduceTimeRunnable can touch
		// button_getsms directly.
		mReduceTimeHandler = new Handler(this.getMainLooper());
		__act_create_time = System.currentTimeMillis();
		// Already logged in: only the change-password mode shows a screen here; any other mode
		// finishes straight away, and finish then sends mLoggedIntent.
		if(MiguApplication.isLogged(this)){
			if(mType == TAYPE_CHANGEPW){
				initTabNew(mType);//修改密码页面
			}else{
				finish();//当前已经登陆了，直接结束
			}
			// Returning here means the LoginHelper listener is registered only on the
			// not-logged-in path.
			return;
		}
		// When not logged in, this activity sets no layout of its own; LoginHelper presents the
		// login page, and mOnLoginPageFinishListener closes this activity when that page finishes.
		LoginHelper.getInstance(this).goToLoginPage(2);//跳转到登陆页面
		LoginHelper.getInstance(this).registerOnLoginPageFinishListener(
				mOnLoginPageFinishListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		__act_resume_time = System.currentTimeMillis();
		// Sends a broadcast with this action on every resume; whatever receives it is outside this
		// class.
		sendFloatWindownState("ACTION_hide_float_windown_view_spe");
	}
	
	public void sendFloatWindownState(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		sendBroadcast(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The stay time is the span from the last onResume to this onPause, so both timestamps
		// must be captured before the event is built.
		__act_pause_time = System.currentTimeMillis();
        //注册页和登录页的停留时长统计
        if(mType==TAYPE_REG){
        	MiguEvent.Builder event = new MiguEvent.Builder(getApplicationContext());
        	event.setPageId(IntentUtil.getReferModuleId(this)).setTarget(202).
        	setEvent(4).setStartTime(__act_resume_time).
        	setEndTime(__act_pause_time);
        	event.build().report();
        }else if(mType==TAYPE_LOGIN){
        	MiguEvent.Builder event = new MiguEvent.Builder(getApplicationContext());
        	event.setPageId(IntentUtil.getReferModuleId(this)).setTarget(201).
        	setEvent(4).setStartTime(__act_resume_time).
        	setEndTime(__act_pause_time);
        	event.build().report();        
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		__act_destroy_time = System.currentTimeMillis();
		// Removes the listener added in onCreate so LoginHelper stops calling finish on a
		// destroyed activity.
		LoginHelper.getInstance(this).removeOnLoginPageFinishListener(
				mOnLoginPageFinishListener);
	}
	
	/**
	 * Scrolls the login form so viewToSee stays above the keyboard. A drop in the layout's bottom
	 * edge of more than a quarter of the display height counts as the keyboard opening, and a rise
	 * of the same size counts as it closing.
	 */
	private void RegisterLayoutListener(
			final Activity activity,
			final ViewGroup buttonlayout, 
			final View viewToSee, 
			final ScrollView scrollview) {
		final Display display = ((WindowManager) activity.getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Example: on a display 1920 pixels high the threshold is 480, so only a resize larger
		// than 480 pixels is treated as the keyboard appearing or vanishing.
		final int nKeyBoardHeight = display.getHeight() / 4;
		buttonlayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// Positive dy means the layout got shorter. Example: bottom moving from 1800 to
				// 1000 gives dy = 800, which is above a 480 threshold.
				int dy = oldBottom - bottom;
				if (dy > nKeyBoardHeight) {
					// Posted so the measurement runs after the new layout pass, when viewToSee's
					// screen position already reflects the resized window.
					scrollview.post(new Runnable() {
						@Override
						public void run() {
							final int[] positon = new int[2];
							viewToSee.getLocationOnScreen(positon);
							Rect rect = new Rect();
							activity.getWindow().getDecorView()
									.getWindowVisibleDisplayFrame(rect);
							int nStatusBarHeight = rect.top;
							// 目标控件底部超出可见区域底部的距离
							int dy = (positon[1] + viewToSee.getHeight()) - bottom - nStatusBarHeight;
							if (dy > 0) {// 只有在被遮住的情况下，才滚动
								scrollview.scrollBy(0, dy);
							}
						}
					});
				} else if (-dy > nKeyBoardHeight) {
					// Keyboard closed: the form goes back to its top instead of reversing the
					// earlier scroll offset.
					scrollview.scrollTo(0, 0);
				}
			}
		});
	}
	
	/**
	 * Used only by the change-password layout built in initTabNew: the new password and the old
	 * one must both be 6 to 16 characters. Both are trimmed
	 * first.
	 */
	private void checkNewButtonStateChange(){
		if(mType != TAYPE_CHANGEPW){
			return;
		}
		// The fields are only assigned by initTabNew or initTab, so before either has run this
		// check does nothing.
		if(null == editText_loginpw || editText_oldpw == null || button_login == null){
			return;
		}
		String passwd = editText_loginpw.getText().toString().trim();
		String oldpasswd = editText_oldpw.getText().toString().trim();
		// Example: a new password "abc123" (6 characters) with an old one of 8 enables the button;
		// a 17-character new password or a 5-character old one disables it. Lengths are measured
		// after trim, so surrounding spaces do not count.
		if(passwd.length() >= MIN_PASSWORD_LENGTH && passwd.length() <= MAX_PASSWORD_LENGTH && oldpasswd.length() >= MIN_PASSWORD_LENGTH &&
				oldpasswd.length() <= MAX_PASSWORD_LENGTH){
			button_login.setEnabled(true);
		}else{
			button_login.setEnabled(false);
		}
	}
	
	/**
	 * Watches both password fields of the initTabNew layout; any edit re-runs
	 * checkNewButtonStateChange.
	 */
	private TextWatcher newTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			checkNewButtonStateChange();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * Only TAYPE_CHANGEPW builds a screen; every other type leaves the current content untouched.
	 */
	public void initTabNew(int type) {//此方法只用于展示修改密码
		switch (type) {
		case TAYPE_CHANGEPW:
			try {
				ViewGroup changepwLayout = (ViewGroup)mLayoutInfalter
						.inflate(R.layout.migu_act_changepassword_new, null);
				ViewGroup titleView = (ViewGroup)changepwLayout
						.findViewById(R.id.title_bar);
				editText_loginpw = (EditText)changepwLayout.findViewById(R.id.sso_changepwd_newpwd_edt);
				// Both fields share newTextWatcher so editing either one re-evaluates the button.
				editText_loginpw.addTextChangedListener(newTextWatcher);
				editText_oldpw = (EditText)changepwLayout.findViewById(R.id.sso_changepwd_oldpwd_edt);
				editText_oldpw.addTextChangedListener(newTextWatcher);
				button_login = (Button)changepwLayout.findViewById(R.id.sso_changepwd_okbtn);
				button_login.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// The account comes from the stored TokenInfo, not from a field, and the
						// passwords are sent untrimmed even though the enable check measured
						// trimmed lengths. No progress dialog is shown on this path, and the
						// hideProgress call in mHandler then finds nothing to dismiss.
						cmdChangePW(MiguApplication.getTokenInfo(LoginActivity.this).msisdn, 
								editText_oldpw.getText().toString(), editText_loginpw.getText().toString());
					}
				});
				// Starts disabled until both fields pass the 6-to-16 length check.
				button_login.setEnabled(false);
				((TextView)titleView.findViewById(R.id.titlebar_title)).setText("修改密码");
				titleView.findViewById(R.id.titlebar_back).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						finish();
					}
				});
				// Any failure while inflating or wiring the layout is caught below and only
				// printed, leaving the activity's previous content in place.
				setContentView(changepwLayout);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * Inflates and wires the layout for the given mode, replacing the content view; ocl calls this
	 * when the user switches to registration or password reset. Every branch assigns
	 * editText_loginname, button_login and imageView_back; the three password-style modes reuse
	 * the registration layout with parts hidden or relabelled.
	 */
	public void initTab(int type) {
		// One filter instance is applied to the account field in every mode, constructed with 11
		// and a toast text about exceeding 11 digits.
		MyLengthFilter filter = new MyLengthFilter(11, this);
		filter.setToastText("手机号码不能超过11位哦~");
		try {
			switch (type) {
			case TAYPE_REG:
				ViewGroup layout = (ViewGroup)mLayoutInfalter.inflate(R.layout.migu_act_register, null);
				textView_title = (TextView) layout
						.findViewById(R.id.logintitleContainer)
						.findViewById(R.id.logintitle);
				textView_title.setText("注册");
				textview_Protocal = (TextView) layout
						.findViewById(R.id.textviewProtocal);
				imageView_back = (ImageView) layout
						.findViewById(R.id.logintitleContainer)
						.findViewById(R.id.backToUp);
				button_login = (Button) layout
						.findViewById(R.id.buttonRegisterLogin);
				button_getsms = (Button) layout
						.findViewById(R.id.buttonReceiveVerify);
				editText_loginname = (EditText) layout
						.findViewById(R.id.edittextRegisterPhone);
				editText_loginname.setFilters(new InputFilter[]{filter});
				editText_loginpw = (EditText) layout
						.findViewById(R.id.edittextRegisterPassword);
				editText_smscode = (EditText) layout
						.findViewById(R.id.edittextRegisterPhoneVerify);
				editText_confirmpassword = (EditText) layout
						.findViewById(R.id.edittextRegisterConfirmPassword);
				button_login.setOnClickListener(ocl);
				button_getsms.setOnClickListener(ocl);
				imageView_back.setOnClickListener(ocl);
				textview_Protocal.setOnClickListener(ocl);
				// The registration button is not disabled here; checkRegButtonEnable disables it
				// on the first edit of a watched field.
				editText_loginname.addTextChangedListener(mTextWatcher);
				editText_loginpw.addTextChangedListener(mTextWatcher);
				editText_confirmpassword.addTextChangedListener(mTextWatcher);
				setContentView(layout);
				break;

			case TAYPE_LOGIN:
				layout = (ViewGroup)mLayoutInfalter
						.inflate(R.layout.migu_act_login, null);
				textView_title = (TextView) layout
						.findViewById(R.id.logintitleContainer)
						.findViewById(R.id.logintitle);
				textView_title.setText("");
				textView_forgetpw = (TextView) layout
						.findViewById(R.id.textviewForgetPassword);
				textView_forgetpw.setOnClickListener(ocl);
				imageView_back = (ImageView) layout
						.findViewById(R.id.logintitleContainer)
						.findViewById(R.id.backToUp);
				button_login = (Button) layout
						.findViewById(R.id.buttonLogin);
				// Disabled until checkLoginButtonEnable sees a valid account and password; note
				// that filling the saved account below also fires the watcher.
				button_login.setEnabled(false);
				button_register = (Button) layout
						.findViewById(R.id.buttonRegister);
				editText_loginname = (EditText) layout
						.findViewById(R.id.edittextLoginName);
				editText_loginname.addTextChangedListener(mTextWatcher);
				editText_loginname.setFilters(new InputFilter[]{filter});
				editText_loginpw = (EditText) layout
						.findViewById(R.id.edittextLoginPassword);
				editText_loginpw.addTextChangedListener(mTextWatcher);
				scrollview_login = (ScrollView) layout.findViewById(R.id.scrollviewContainer);
				button_login.setOnClickListener(ocl);
				button_register.setOnClickListener(ocl);
				imageView_back.setOnClickListener(ocl);
				// Keeps the register button visible above the keyboard by scrolling the login
				// scroll view.
				RegisterLayoutListener(this, layout, button_register, scrollview_login);
				setContentView(layout);
				break;

			case TAYPE_RESETPW:// 重置密码
				layout = (ViewGroup) mLayoutInfalter
						.inflate(R.layout.migu_act_register, null);
				// Password reset reuses the registration layout with the illustration and hint
				// text hidden and the action button relabelled.
				layout.findViewById(R.id.relativelayoutIllustration)
						.setVisibility(View.GONE);
				((TextView) layout
						.findViewById(R.id.textviewRegisterTextHint))
						.setVisibility(View.GONE);
				imageView_back = (ImageView) layout
						.findViewById(R.id.logintitleContainer)
						.findViewById(R.id.backToUp);
				textView_title = (TextView) layout
						.findViewById(R.id.logintitleContainer)
						.findViewById(R.id.logintitle);
				textView_title.setText("重置密码");
				button_login = (Button) layout
						.findViewById(R.id.buttonRegisterLogin);
				button_login.setText("确定");
				button_getsms = (Button) layout
						.findViewById(R.id.buttonReceiveVerify);
				editText_loginname = (EditText) layout
						.findViewById(R.id.edittextRegisterPhone);
				editText_loginname.setFilters(new InputFilter[]{filter});
				editText_loginpw = (EditText) layout
						.findViewById(R.id.edittextRegisterPassword);
				editText_smscode = (EditText) layout
						.findViewById(R.id.edittextRegisterPhoneVerify);
				editText_confirmpassword = (EditText) layout
						.findViewById(R.id.edittextRegisterConfirmPassword);
				editText_loginname.addTextChangedListener(mTextWatcher);
				editText_loginpw.addTextChangedListener(mTextWatcher);
				editText_confirmpassword.addTextChangedListener(mTextWatcher);
				button_login.setOnClickListener(ocl);
				button_getsms.setOnClickListener(ocl);
				imageView_back.setOnClickListener(ocl);
				setContentView(layout);
				break;
			case TAYPE_CHANGEPW: {// 修改密码
				layout = (ViewGroup) mLayoutInfalter
						.inflate(R.layout.migu_act_register, null);
				layout.findViewById(R.id.relativelayoutIllustration)
						.setVisibility(View.GONE);
				((TextView) layout
						.findViewById(R.id.textviewRegisterTextHint))
						.setVisibility(View.GONE);
				imageView_back = (ImageView) layout
						.findViewById(R.id.logintitleContainer)
						.findViewById(R.id.backToUp);
				textView_title = (TextView) layout
						.findViewById(R.id.logintitleContainer)
						.findViewById(R.id.logintitle);
				textView_title.setText("修改密码");
				button_login = (Button) layout
						.findViewById(R.id.buttonRegisterLogin);
				button_login.setText("确定");
				button_getsms = (Button) layout
						.findViewById(R.id.buttonReceiveVerify);
				editText_loginname = (EditText) layout
						.findViewById(R.id.edittextRegisterPhone);
				editText_loginname.setFilters(new InputFilter[]{filter});
				editText_loginpw = (EditText) layout
						.findViewById(R.id.edittextRegisterPassword);
				editText_smscode = (EditText) layout
						.findViewById(R.id.edittextRegisterPhoneVerify);
				// INVISIBLE rather than GONE, so the hidden SMS field still takes up its space and
				// the layout keeps its shape while the old-password field is shown.
				editText_smscode.setVisibility(View.INVISIBLE);
				editText_oldpw = (EditText) layout
						.findViewById(R.id.edittextRegisteroldPassword);
				editText_oldpw.setVisibility(View.VISIBLE);
				editText_confirmpassword = (EditText) layout
						.findViewById(R.id.edittextRegisterConfirmPassword);
				editText_loginname.addTextChangedListener(mTextWatcher);
				editText_loginpw.addTextChangedListener(mTextWatcher);
				editText_confirmpassword.addTextChangedListener(mTextWatcher);
				TokenInfo item = MiguApplication.getTokenInfo(LoginActivity.this);
				// The account is fixed to the logged-in number and made non-focusable so it cannot
				// be edited; the SMS button is hidden since this mode sends the old password
				// instead of a code.
				editText_loginname.setText(item.msisdn);
				editText_loginname.setCursorVisible(false);
				editText_loginname.setFocusable(false);
				editText_loginname.setFocusableInTouchMode(false);
				button_login.setOnClickListener(ocl);
				button_getsms.setVisibility(View.GONE);
				imageView_back.setOnClickListener(ocl);
				setContentView(layout);
				break;
			}
			// Setting a login password keeps the SMS button, since the request needs a code, but
			// fixes the account to the logged-in number.
			case TAYPE_LOGINPW: {// 设置登录密码
				layout = (ViewGroup) mLayoutInfalter
						.inflate(R.layout.migu_act_register, null);
				layout.findViewById(R.id.relativelayoutIllustration)
						.setVisibility(View.GONE);
				((TextView) layout
						.findViewById(R.id.textviewRegisterTextHint))
						.setVisibility(View.GONE);
				imageView_back = (ImageView) layout
						.findViewById(R.id.logintitleContainer)
						.findViewById(R.id.backToUp);
				textView_title = (TextView) layout
						.findViewById(R.id.logintitleContainer)
						.findViewById(R.id.logintitle);
				textView_title.setText("设置登录密码");
				button_login = (Button) layout
						.findViewById(R.id.buttonRegisterLogin);
				button_login.setText("确定");
				button_getsms = (Button) layout
						.findViewById(R.id.buttonReceiveVerify);
				editText_loginname = (EditText) layout
						.findViewById(R.id.edittextRegisterPhone);
				editText_loginname.setFilters(new InputFilter[]{filter});
				editText_loginpw = (EditText) layout
						.findViewById(R.id.edittextRegisterPassword);
				editText_smscode = (EditText) layout
						.findViewById(R.id.edittextRegisterPhoneVerify);
				editText_confirmpassword = (EditText) layout
						.findViewById(R.id.edittextRegisterConfirmPassword);
				editText_loginname.addTextChangedListener(mTextWatcher);
				editText_loginpw.addTextChangedListener(mTextWatcher);
				editText_confirmpassword.addTextChangedListener(mTextWatcher);
				button_login.setOnClickListener(ocl);
				button_getsms.setOnClickListener(ocl);
				imageView_back.setOnClickListener(ocl);
				TokenInfo item = MiguApplication.getTokenInfo(LoginActivity.this);
				editText_loginname.setText(item.msisdn);
				editText_loginname.setCursorVisible(false);
				editText_loginname.setFocusable(false);
				editText_loginname.setFocusableInTouchMode(false);
				setContentView(layout);
				break;
			}
			default:
				break;
			}
			//记住用户，自动填充已经登录过的用户信息
			if(editText_loginname!=null && type!=TAYPE_CHANGEPW && type!=TAYPE_LOGINPW){
				String username = Utils.getPreferenceUser(this);
				editText_loginname.setText(username);
			}
			// Runs after the switch, so a type outside 0 to 4 leaves editText_loginname unset; the
			// resulting exception is caught and printed below.
			editText_loginname.setOnFocusChangeListener(mEditFocusChangeListener);
			editText_loginname.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// The clear icon is a compound drawable, so a tap is matched by x position.
					// Example: with width 600, right padding 30 and dip2px(20) returning 60, a
					// release at 510 < x < 570 empties the field.
					switch(event.getAction()){  
					case MotionEvent.ACTION_UP:
						// 点击右侧清除图标区域时清空输入
						boolean isInnerWidth =	(event.getX() > (v.getWidth()-v.getPaddingRight()
								-Utils.dip2px(getApplicationContext(),20)))&&
									(event.getX() < ((v.getWidth()-v.getPaddingRight() )));  
					
						if (isInnerWidth) {
							editText_loginname.setText("");
						}
						break;
					}
					// Returning false lets the EditText still handle the touch normally, such as
					// placing the cursor.
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The single progress dialog; showProgress replaces it and hideProgress dismisses it and sets
	 * it to null.
	 */
	ProgressDialog mPDialog = null;

	/**
	 * Shared click handler for every view wired by initTab. The branches are independent ifs
	 * matched on view id, and the action buttons also check mType, so the same button id acts
	 * differently per mode.
	 */
	View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int id = v.getId();
			if (id == R.id.buttonRegister) {
				// Switching mode rebuilds the whole content view; text typed in the previous
				// layout is not carried over, except the account that initTab fills from
				// preferences.
				mType = TAYPE_REG;
				initTab(mType);
			}

			if (id == R.id.backToUp) {
				finish();
			}

			if (id == R.id.textviewProtocal) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("is.share", false);
				bundle.putBoolean("is.localurl", true);
				LaunchUtil lu = new LaunchUtil(LoginActivity.this);
			    IntentUtil.setUniComponentInfo(bundle,getUniComponentInfo());
				// Opens the agreement page through LaunchUtil, with extras marking it as a local
				// URL and not shareable.
				lu.launchBrowser("咪咕用户服务协议","miguhui://registerprotocol",bundle,false);
			}

			if (id == R.id.buttonReceiveVerify) {
				String username = editText_loginname.getText().toString()
						.trim();
				// The account is checked here as well because button_getsms may be enabled while
				// the field is later emptied.
				if(TextUtils.isEmpty(username)){
					ToastUtil.showCommonToast(LoginActivity.this,
							"用户帐号不能为空", Toast.LENGTH_SHORT);
					return;
				}
				if(editText_loginname != null){
					// The account field is locked for the countdown so the code is tied to the
					// number it was sent to; mReduceTimeRunnable unlocks it when the countdown
					// ends.
					editText_loginname.setEnabled(false);//倒计时
				}
				disableGetSMSButton();
				showProgress("获取验证码中.请稍候");
				// The request type string is "1" for registration and "2" for the reset, change
				// and set-login-password modes; any other mode sends nothing even though the
				// countdown and progress dialog have already started.
				if (mType == TAYPE_REG) {// 获取注册短信验证码
					cmdgetSMS(username, "1");

				} else if (mType == TAYPE_RESETPW || mType == TAYPE_CHANGEPW || mType == TAYPE_LOGINPW) {// 获取重置密码短信验证码
					cmdgetSMS(username, "2");
				}
			}

			if (id == R.id.textviewForgetPassword) {
				mType = TAYPE_RESETPW;
				initTab(mType);
			}

			// The mType check keeps this branch from firing after the layout has been switched.
			if (id == R.id.buttonLogin && mType == TAYPE_LOGIN) {//登陆
				String userName = editText_loginname.getText()
						.toString();
				String passString = editText_loginpw.getText()
						.toString();
				if (TextUtils.isEmpty(userName)
						|| TextUtils.isEmpty(passString)) {
					ToastUtil.showCommonToast(LoginActivity.this,
							"帐号密码不能为空", Toast.LENGTH_SHORT);
					return;
				}
				// A login already in progress gets a toast instead of a second request.
				if ( MiguApplication.getTokenInfo(getApplicationContext()).isLogging()) {
					ToastUtil.showToast(LoginActivity.this, "正在登录...请稍候");
					return ;
				}
				showProgress("登录中,请稍候...");
				// The login type argument 2 is passed on unchanged to LoginHelper.cmdNormalLogin;
				// the result comes back through mHandler as MSG_LOGIN_RESULT.
				cmdLogin(userName, passString,2);
				
				// 登录按钮点击统计
				MiguEvent.Builder mBuilder = new MiguEvent.Builder(getApplicationContext());
                mBuilder.setEvent(3).setPageId(201).setObjectId(2);
                mBuilder.build().report();
			}

			if (id == R.id.buttonRegisterLogin) {// 注册
				if (mType == TAYPE_REG) {// 注册操作
					String username = editText_loginname.getText()
							.toString();
					String smscode = editText_smscode.getText()
							.toString();
					String loginpw = editText_loginpw.getText()
							.toString();
					String confirmpw = editText_confirmpassword
							.getText().toString();
					if (TextUtils.isEmpty(username)) {
						ToastUtil.showCommonToast(LoginActivity.this,"账号不能为空"
								, Toast.LENGTH_SHORT);
						return;
					}
					if (username.contains("@")) {
                        if (username.length() < MIN_EMAIL_LENGTH || !Utils.isEmail(username)) {
                            ToastUtil.showCommonToast(LoginActivity.this,"您输入的邮箱格式有误"
								, Toast.LENGTH_SHORT);
                            return;
                        }
                    } else {
                        if (username.length() != MIN_PHONE_LENGTH) {
                            ToastUtil.showCommonToast(LoginActivity.this,"请输入手机号或邮箱账号"
								, Toast.LENGTH_SHORT);
                            return;
                        }
                    }
					if (TextUtils.isEmpty(smscode)) {
						ToastUtil.showCommonToast(LoginActivity.this,"验证码不能为空"
								, Toast.LENGTH_SHORT);
						return;
					}
					if (TextUtils.isEmpty(loginpw)) {
						ToastUtil.showCommonToast(LoginActivity.this,"密码不能为空"
								, Toast.LENGTH_SHORT);
						return;
					}
					// The range enforced is 6 to 16 characters; the toast text is shown unchanged
					// whenever the length falls outside it.
					if (loginpw.length() < MIN_PASSWORD_LENGTH || loginpw.length() > MAX_PASSWORD_LENGTH) {
						ToastUtil.showCommonToast(LoginActivity.this,
								"密码由8~16个数字、字母组成"
								, Toast.LENGTH_SHORT);
						return;
					}
					if (TextUtils.isEmpty(confirmpw)) {
						ToastUtil.showCommonToast(LoginActivity.this,
								"重复密码输入不能为空", Toast.LENGTH_SHORT);
						return;
					}
					// The enable check only compared lengths; this is where the two passwords must
					// actually be equal.
					if (!confirmpw.equals(loginpw)) {
						ToastUtil.showCommonToast(LoginActivity.this,
								"两次密码输入不一致", Toast.LENGTH_SHORT);
						return;
					}
					showProgress("注册中,请稍候...");
					// On success mHandler shows a toast and logs in with the same fields, so the
					// register-then-login flow finishes without the user retyping anything.
					cmdRegisterUserAndLogin(username, loginpw, smscode);
					// 注册按钮点击统计
					MiguEvent.Builder mBuilder = new MiguEvent.Builder(getApplicationContext());
	                mBuilder.setEvent(3).setPageId(202).setObjectId(1);
	                mBuilder.build().report();
				}
				// Same validation order as registration: account, SMS code, password length,
				// confirmation; on success mHandler logs in with the new password.
				if (mType == TAYPE_RESETPW) {// 重置密码
					String username = editText_loginname.getText()
							.toString();
					String smscode = editText_smscode.getText()
							.toString();
					String loginpw = editText_loginpw.getText()
							.toString();
					String confirmpw = editText_confirmpassword
							.getText().toString();
					if (TextUtils.isEmpty(username)) {
						ToastUtil.showCommonToast(LoginActivity.this,
								"账号不能为空", Toast.LENGTH_SHORT);
						return;
					}
					if (username.contains("@")) {
                        if (username.length() < MIN_EMAIL_LENGTH || !Utils.isEmail(username)) {
                            ToastUtil.showCommonToast(LoginActivity.this,
								"您输入的邮箱格式有误", Toast.LENGTH_SHORT);
                            return;
                        }
                    } else {
                        if (username.length() != MIN_PHONE_LENGTH) {
                            ToastUtil.showCommonToast(LoginActivity.this, 
                                "请输入手机号或邮箱账号", Toast.LENGTH_SHORT);
                            return;
                        }
                    }
					if (TextUtils.isEmpty(smscode)) {
						ToastUtil.showCommonToast(LoginActivity.this,
								"验证码不能为空", Toast.LENGTH_SHORT);
						return;
					}
					if (TextUtils.isEmpty(loginpw)) {
						ToastUtil.showCommonToast(LoginActivity.this,
								"密码不能为空", Toast.LENGTH_SHORT);
						return;
					}
					if (loginpw.length() < MIN_PASSWORD_LENGTH || loginpw.length() > MAX_PASSWORD_LENGTH) {
						ToastUtil.showCommonToast(LoginActivity.this,
								"密码由8~16个数字、字母组成",
								Toast.LENGTH_SHORT);
						return;
					}
					if (TextUtils.isEmpty(confirmpw)) {
						ToastUtil.showCommonToast(LoginActivity.this,
								"重复密码输入不能为空", Toast.LENGTH_SHORT);
						return;
					}
					if (!confirmpw.equals(loginpw)) {
						ToastUtil.showCommonToast(LoginActivity.this,
								"两次密码输入不一致", Toast.LENGTH_SHORT);
						return;
					}
					// 开启进度框
					showProgress("重置密码中,请稍候...");
					cmdResetPW(username, loginpw, smscode);
				}
				
				// Change-password in the initTab layout checks the old password only for
				// emptiness, and the new one for length and confirmation.
				if(mType == TAYPE_CHANGEPW){
					String username = editText_loginname.getText()
							.toString();
					String newpw = editText_loginpw.getText().toString();
					String oldpw = editText_oldpw.getText().toString();
					String confirmpw = editText_confirmpassword
							.getText().toString();
					if (TextUtils.isEmpty(username)) {
						ToastUtil.showCommonToast(LoginActivity.this,"账号不能为空", Toast.LENGTH_SHORT);
						return;
					}
					if (username.contains("@")) {
                        if (username.length() < MIN_EMAIL_LENGTH || !Utils.isEmail(username)) {
                            ToastUtil.showCommonToast(LoginActivity.this,"您输入的邮箱格式有误", Toast.LENGTH_SHORT);
                            return;
                        }
                    } else {
                        if (username.length() != MIN_PHONE_LENGTH) {
                            ToastUtil.showCommonToast(LoginActivity.this, "请输入手机号或邮箱账号", Toast.LENGTH_SHORT);
                            return;
                        }
                    }
					if (TextUtils.isEmpty(oldpw)) {
						ToastUtil.showCommonToast(LoginActivity.this,"原密码不能为空", Toast.LENGTH_SHORT);
						return;
					}
					if (TextUtils.isEmpty(newpw)) {
						ToastUtil.showCommonToast(LoginActivity.this,"新密码不能为空", Toast.LENGTH_SHORT);
						return;
					}
					if (newpw.length() < MIN_PASSWORD_LENGTH || newpw.length() > MAX_PASSWORD_LENGTH) {
						ToastUtil.showCommonToast(LoginActivity.this,
								"密码由8~16个数字、字母组成", 
								Toast.LENGTH_SHORT);
						return;
					}
					if (TextUtils.isEmpty(confirmpw)) {
						ToastUtil.showCommonToast(LoginActivity.this,
								"重复密码输入不能为空", Toast.LENGTH_SHORT);
						return;
					}
					if (!confirmpw.equals(newpw)) {
						ToastUtil.showCommonToast(LoginActivity.this,
								"两次密码输入不一致", Toast.LENGTH_SHORT);
						return;
					}
					// 开启进度框
					showProgress("修改密码中,请稍候...");
					cmdChangePW(username, oldpw, newpw);
				}
				
				// Same checks as the other modes, written as nested else branches; every failed
				// check shows a toast and sends no request.
				if(mType == TAYPE_LOGINPW){
					String username = editText_loginname.getText()
							.toString();
					String smscode = editText_smscode.getText().toString();
					String loginpw = editText_loginpw.getText().toString();
					String confirmpw = editText_confirmpassword
							.getText().toString();
					if (TextUtils.isEmpty(username)) {
						ToastUtil.showCommonToast(LoginActivity.this,"账号不能为空", Toast.LENGTH_SHORT);
					} else {
					    if (username.contains("@")) {
                            if (username.length() < MIN_EMAIL_LENGTH || !Utils.isEmail(username)) {
                                ToastUtil.showCommonToast(LoginActivity.this,"您输入的邮箱格式有误", Toast.LENGTH_SHORT);
                                return;
                            }
                        } else {
                            if (username.length() != MIN_PHONE_LENGTH) {
                                ToastUtil.showCommonToast(LoginActivity.this, "请输入手机号或邮箱账号", Toast.LENGTH_SHORT);
                                return;
                            }
                        }
						if (TextUtils.isEmpty(smscode)) {
							ToastUtil.showCommonToast(LoginActivity.this,"验证码不能为空", Toast.LENGTH_SHORT);
						} else {
							if (TextUtils.isEmpty(loginpw)) {
								ToastUtil.showCommonToast(LoginActivity.this,"密码不能为空", Toast.LENGTH_SHORT);
							}else if (loginpw.length() < MIN_PASSWORD_LENGTH || loginpw.length() > MAX_PASSWORD_LENGTH) {
								ToastUtil.showCommonToast(LoginActivity.this, 
										"密码由8~16个数字、字母组成" , 
										Toast.LENGTH_SHORT);
							}else {
								if (TextUtils.isEmpty(confirmpw)) {
									ToastUtil.showCommonToast(LoginActivity.this,
											"重复密码输入不能为空", Toast.LENGTH_SHORT);
								}
								else {
									if (!confirmpw.equals(loginpw)) {
										ToastUtil.showCommonToast(LoginActivity.this,
												"两次密码输入不一致", Toast.LENGTH_SHORT);
									}
									else {
										// 开启进度框
										showProgress("设置登陆密码中,请稍候...");
										cmdSetNewLoginPW(username, loginpw, smscode);
									}
									
								}
							}
						}
					}
				}
			}
		}
	};
	
	/**
	 * Shared by the account, password and confirmation fields of the initTab layouts: each change
	 * re-runs the per-mode enable check, and afterTextChanged toggles the clear icon.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			onTextChangedCheckView();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (editText_loginname == null) {
				return;
			}
			// The clear icon is shown only while the account field has focus and holds a non-blank
			// value; mEditFocusChangeListener applies the same rule when focus moves.
			if(editText_loginname.isFocused()){
				if (editText_loginname.getText().toString().trim().length() >= 1) {
					Drawable drawable=getResources().getDrawable(R.drawable.clear_userinfo);
					// The icon bounds come from dip2px of 24 and 14, so it scales with screen
					// density.
					drawable.setBounds(0, 0, Utils.dip2px(getApplicationContext(), 24)
							, Utils.dip2px(getApplicationContext(), 14)); 
					editText_loginname.setCompoundDrawables(null,null,drawable,null);
				}else{
					editText_loginname.setCompoundDrawables(null,null,null,null);
	
				}
			}
		}
	};
	
	/**
	 * 获取短信验证码后禁用按钮并开始30秒倒计时，防止多次点击
	 */
	private void disableGetSMSButton(){
		if(button_getsms != null){
			// mGettingSmsCode is raised so the enable checks do not turn the button back on
			// mid-countdown. The first tick is one second later; the label reads 30, then 29 down
			// to 1, and the button returns after 30 ticks.
			button_getsms.setEnabled(false);//倒计时
			button_getsms.setTextColor(Color.parseColor("#999999"));
			mGettingSmsCode = true;
			mReduceTime = 30;
			button_getsms.setText(mReduceTime + "秒后重新获取");
			mReduceTimeHandler.postDelayed(mReduceTimeRunnable, 1000);
		}
	}
	
	/**
	 * CHANGEPW and LOGINPW share the reset check because they use the same registration-derived
	 * layout with a password and confirmation field.
	 */
	private void onTextChangedCheckView() {
		switch (mType) {
		case TAYPE_REG:
			checkRegButtonEnable();
			break;
		case TAYPE_LOGIN:
			checkLoginButtonEnable();
			break;
		case TAYPE_RESETPW:
			checkResetPasswordButtonEnable();
			break;
		case TAYPE_CHANGEPW:
			checkResetPasswordButtonEnable();
			break;
		case TAYPE_LOGINPW:
			checkResetPasswordButtonEnable();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts by disabling and greying the action button, then re-enables it only if every rule
	 * passes, so any failing field leaves it off. The SMS button follows the account rule alone
	 * unless a countdown is running.
	 */
	private void checkRegButtonEnable() {
		if(button_login != null){
			button_login.setEnabled(false);
			button_login.setTextColor(Color.parseColor("#999999"));
		}
		boolean bPass = false;
		if (editText_loginname != null) {
			String loginname = editText_loginname.getText().toString()
					.trim();
			if (loginname.length() == MIN_PHONE_LENGTH || (loginname.length() >= MIN_EMAIL_LENGTH 
					&& Utils.isEmail(loginname))) {
				if(button_getsms != null && !mGettingSmsCode){
					button_getsms.setEnabled(true);//倒计时
					button_getsms.setTextColor(Color.parseColor("#fa4b8e"));
				}
				bPass = true;
			} else {
				if(button_getsms != null){
					button_getsms.setEnabled(false);//倒计时
					button_getsms.setTextColor(Color.parseColor("#999999"));
				}
			}
		}
		if (editText_loginpw != null) {
			String loginpass = editText_loginpw.getText().toString()
					.trim();
			// Assumes editText_confirmpassword was assigned together with editText_loginpw, as
			// every registration-style layout in initTab does.
			String confirmpass = editText_confirmpassword.getText()
					.toString().trim();
			// Only the lengths are compared here, e.g. "abcdef" and "abcdeg" enable the button;
			// ocl checks real equality on click.
			boolean bMatch = loginpass.length() == confirmpass.length();
			if (loginpass.length() >= MIN_PASSWORD_LENGTH 
					&& loginpass.length() <= MAX_PASSWORD_LENGTH
					&& bPass && bMatch && button_login != null) {
				button_login.setEnabled(true);
				button_login.setTextColor(Color.WHITE);
			}
		}
	}

	/**
	 * Login needs an account that is 11 characters or an email of at least 6, and a trimmed
	 * password of 6 to 16 characters; there is no SMS button or confirmation on this layout.
	 */
	private void checkLoginButtonEnable() {
		if(button_login != null){
			button_login.setEnabled(false);
			button_login.setTextColor(Color.parseColor("#999999"));
		}
		boolean bPass = false;
		if (editText_loginname != null) {
			String loginname = editText_loginname.getText().toString()
					.trim();
			if (loginname.length() == MIN_PHONE_LENGTH || (loginname.length() >= MIN_EMAIL_LENGTH 
					&& Utils.isEmail(loginname))) {
				bPass = true;
			} 
		}
		if (editText_loginpw != null) {
			String loginpass = editText_loginpw.getText().toString()
					.trim();
			if (loginpass.length() >= MIN_PASSWORD_LENGTH 
					&& loginpass.length() <= MAX_PASSWORD_LENGTH
					&& bPass && button_login != null) {
				button_login.setEnabled(true);
				button_login.setTextColor(Color.WHITE);
			}
		}
	}

	/**
	 * Same rules as checkRegButtonEnable, used by the reset, change and set-login-password modes.
	 * In change mode button_getsms is hidden, so enabling it has no visible effect.
	 */
	private void checkResetPasswordButtonEnable() {
		if(button_login != null){
			button_login.setEnabled(false);
			button_login.setTextColor(Color.parseColor("#999999"));
		}
		boolean bPass = false;
		if (editText_loginname != null) {
			String loginname = editText_loginname.getText().toString()
					.trim();
			if (loginname.length() == MIN_PHONE_LENGTH || (loginname.length() >= MIN_EMAIL_LENGTH && Utils.isEmail(loginname))) {
				if(button_getsms != null && !mGettingSmsCode){
					button_getsms.setEnabled(true);//倒计时
					button_getsms.setTextColor(Color.parseColor("#fa4b8e"));
				}
				bPass = true;
			} else {
				if(button_getsms != null){
					button_getsms.setEnabled(false);//倒计时
					button_getsms.setTextColor(Color.parseColor("#999999"));
				}
			}
		}
		if (editText_loginpw != null) {
			String loginpass = editText_loginpw.getText().toString()
					.trim();
			String confirmpass = editText_confirmpassword.getText()
					.toString().trim();
			boolean bMatch = loginpass.length() == confirmpass.length();
			if (loginpass.length() >= MIN_PASSWORD_LENGTH 
					&& loginpass.length() <= MAX_PASSWORD_LENGTH
					&& bPass && bMatch && button_login != null) {
				button_login.setEnabled(true);
				button_login.setTextColor(Color.WHITE);
			}
		}
	}

	/**
	 * Starts a normal login through LoginHelper and maps the outcome onto MSG_LOGIN_RESULT with
	 * arg1 0 for a confirmed login, 1 for failure and 2 for timeout. Other return codes post
	 * nothing, so the progress dialog stays up.
	 */
	public void cmdLogin(final String account, final String pw, int loginType) {

		LoginListener listener = new LoginListener(15000) {
			public void onComplete(int returnCode, String data, Object param) {
				super.onComplete(returnCode, data, param);
				AspLog.v("LoginListener", "cmdLogin_llistener_returncode="+returnCode);
				Message msg = new Message();
				switch (returnCode) {
				case 0:
					//保存上次一次登录成功/之前登录过的用户
					Utils.storePreferenceUser(LoginActivity.this, account);
					TokenInfo tokenInfo = (TokenInfo)param;
					// Return code 0 alone is not success: the token from param must also report
					// isLogged, otherwise arg1 becomes 1.
					if (tokenInfo != null && tokenInfo.isLogged()) {
						AspLog.v("LoginListener", "TokenInfo_isLogged");
						msg.what = MSG_LOGIN_RESULT;
						msg.arg1 = 0;
						msg.obj = data;
						mHandler.sendMessage(msg);
						
					}else if (tokenInfo != null && tokenInfo.mLoginState == 1) {
						AspLog.v("LoginListener", "TokenInfo_LoggedFail");
						msg.what = MSG_LOGIN_RESULT;
						msg.arg1 = 1;
						msg.obj = data;
						mHandler.sendMessage(msg);
					} else {
						AspLog.v("LoginListener", "TokenInfo_error_other");
						// 登录失败
						msg.what = MSG_LOGIN_RESULT;
						msg.arg1 = 1;
						msg.obj = data;
						mHandler.sendMessage(msg);
					}
					break;
					
				case 1:// 其他登录失败原因
					msg.what = MSG_LOGIN_RESULT;
					msg.arg1 = 1;
					msg.obj = data;
					mHandler.sendMessage(msg);
					break;
					
				case 2:// 登录超时
					msg.what = MSG_LOGIN_RESULT;
					msg.arg1 = 2;
					msg.obj = data;
					mHandler.sendMessage(msg);
					break;
				}
			}
		};
		LoginHelper.getInstance(this).cmdNormalLogin(account, pw, loginType, listener);
	}
	
	/**
	 * Requests an SMS code and forwards the outcome as MSG_SMS_RESULT with the return code in
	 * arg1; mHandler only shows msg.obj as a toast, whatever the code.
	 */
	public void cmdgetSMS(String phone, String type) {// 获取短信验证码

		LoginListener listener = new LoginListener(15000) {
			public void onComplete(int returnCode, String data, Object param) {
				super.onComplete(returnCode, data, param);
				Message msg = new Message();
				msg.what = MSG_SMS_RESULT;
				msg.arg1 = returnCode;
				switch (returnCode) {
				case 0:
				case 1:
					// Concatenating with "" turns a null data into the text "null", so the toast in
					// mHandler always has a string to show.
					msg.obj = "" + data;
					mHandler.sendMessage(msg);
					break;
				case 2:// 短信接收超时
					msg.obj = "短信接收超时";
					mHandler.sendMessage(msg);
					break;
				default:
					break;
				}

			}
		};
		LoginHelper.getInstance(this).getSmsCode(phone, type, listener);
	}

	/**
	 * Registers without the automatic login; its result goes to the same MSG_REG_RESULT branch,
	 * whose success case does start a login with the field values.
	 */
	public void cmdRegisterUser(final String phone, final String pw,
			String smscode) {

		LoginListener listener = new LoginListener(15000) {
			public void onComplete(int returnCode, String data, Object param) {
				super.onComplete(returnCode, data, param);
				Message msg = new Message();
				msg.what = MSG_REG_RESULT;
				msg.arg1 = returnCode;
				switch (returnCode) {
				case 0:
				case 1:
					msg.obj = "" + data;
					mHandler.sendMessage(msg);
					break;
				case 2:// 注册超时
					msg.obj = "注册超时";
					mHandler.sendMessage(msg);
					break;
				default:
					break;
				}
			}
		};

		LoginHelper.getInstance(this).registerUser(phone, pw,
				smscode, listener);
	}
	
	public void cmdSetNewLoginPW(final String account, final String pw, String smscode){//设置登录密码
		LoginListener listener = new LoginListener(15000) {
			public void onComplete(int returnCode, String data, Object param) {
				super.onComplete(returnCode, data, param);
				Message msg = new Message();
				msg.what = MSG_SETNEWLOGINPW_RESULT;
				msg.arg1 = returnCode;
				switch (returnCode) {
				// Case 0 falls through into case 1 after saving the account, so success and
				// failure both post the server text in msg.obj; arg1 still tells them apart.
				case 0:
					//保存上次一次登录成功/之前登录过的用户
					Utils.storePreferenceUser(LoginActivity.this, account);
				case 1:
					msg.obj = "" + data;
					mHandler.sendMessage(msg);
					break;
				case 2:// 调用超时
					msg.obj = "设置登陆密码超时";
					mHandler.sendMessage(msg);
					break;
				default:
					break;
				}
			}
		};

		LoginHelper.getInstance(this)
				.setLoginPassword(account, pw, smscode, listener);
	}
	
	/**
	 * Registers the user; on return code 0 the phone is saved, and the MSG_REG_RESULT branch of
	 * mHandler then calls cmdLogin with the same fields.
	 */
	public void cmdRegisterUserAndLogin(final String phone, final String pw,
			String smscode) {

		LoginListener listener = new LoginListener(15000) {
			public void onComplete(int returnCode, String data, Object param) {
				super.onComplete(returnCode, data, param);
				Message msg = new Message();
				msg.what = MSG_REG_RESULT;
				msg.arg1 = returnCode;
				switch (returnCode) {
				case 0:
					//保存上次一次登录成功/之前登录过的用户
					Utils.storePreferenceUser(LoginActivity.this, phone);
				case 1:
					msg.obj = "" + data;
					mHandler.sendMessage(msg);
					break;
				case 2:// 注册超时
					msg.obj = "注册超时";
					mHandler.sendMessage(msg);
					break;
				default:
					break;
				}
			}
		};

		LoginHelper.getInstance(this).registerUser(phone, pw,
				smscode, listener);
	}

	/**
	 * Resets the password with an SMS code; success falls through to post the message and saves
	 * the phone for prefilling, after which mHandler logs in with the new password.
	 */
	public void cmdResetPW(final String phone, final String pw, String smscode) {

		LoginListener listener = new LoginListener(15000) {
			public void onComplete(int returnCode, String data, Object param) {
				super.onComplete(returnCode, data, param);
				Message msg = new Message();
				msg.what = MSG_RESETPW_RESULT;
				msg.arg1 = returnCode;
				switch (returnCode) {
				case 0:
				    //保存上次一次登录成功/之前登录过的用户
				    Utils.storePreferenceUser(LoginActivity.this, phone);
				case 1:
					msg.obj = "" + data;
					mHandler.sendMessage(msg);
					break;
				case 2:
					msg.obj = "重置密码超时";
					mHandler.sendMessage(msg);
					break;
				default:
					break;
				}
			}
		};

		LoginHelper.getInstance(LoginActivity.this).resetPassword(phone, pw,
				smscode, listener);
	}

	
	/**
	 * Changes the password using the old one. Callers are the initTabNew button, with the account
	 * from TokenInfo, and ocl in change mode, with the account field.
	 */
	public void cmdChangePW(final String phone, final String oldpw, String newpw) {

		LoginListener listener = new LoginListener(15000) {
			public void onComplete(int returnCode, String data, Object param) {
				super.onComplete(returnCode, data, param);
				Message msg = new Message();
				msg.what = MSG_CHANGEPW_RESULT;
				msg.arg1 = returnCode;
				switch (returnCode) {
				case 0:
				    //保存上次一次登录成功/之前登录过的用户
				    Utils.storePreferenceUser(LoginActivity.this, phone);
				case 1:
					msg.obj = "" + data;
					mHandler.sendMessage(msg);
					break;
				case 2:
					msg.obj = "修改密码超时";
					mHandler.sendMessage(msg);
					break;
				default:
					break;
				}
			}
		};

		LoginHelper.getInstance(LoginActivity.this).changePassword(phone, oldpw, newpw, listener);
	}
	
	/**
	 * The what codes are distinct so handleMessage can route each request's result; arg1 carries
	 * the request's return code.
	 */
	private static final int MSG_SETNEWLOGINPW_RESULT = 6;
	private static final int MSG_CHANGEPW_RESULT = 5;
	private static final int MSG_RESETPW_RESULT = 4;
	private static final int MSG_SMS_RESULT = 3;
	private static final int MSG_REG_RESULT = 2;
	private static final int MSG_LOGIN_RESULT = 1;

	/**
	 * Created with the default Handler constructor while the activity is constructed, so its
	 * messages run on the thread that created the activity, where toasts, dialogs and finish
	 * belong. Every branch hides the progress dialog first.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			if (msg.what == MSG_LOGIN_RESULT) {
				String account = "";
				hideProgress();
				switch (msg.arg1) {
				case 0:// 登录成功
					// On success the number is read from the application's TokenInfo, and that
					// number is the reported event object.
					TokenInfo tokenInfo = MiguApplication.getTokenInfo(LoginActivity.this);
					String userMsisdn = tokenInfo.msisdn ; //获取用户手机号
					if(msg.obj != null){
						ToastUtil.showToast(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
					}else{
						ToastUtil.showToast(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT);//如果服务端明文信息为空,使用客户端明文信息补全
					}
					// 登录成功统计
		        	MiguEvent.Builder mBuilder = new MiguEvent.Builder(LoginActivity.this);
		            mBuilder.setEvent(2).setEventType(1).
		            setPageId(201).setObjectId(2).
		            setObject(userMsisdn).setTarget(1);
					mBuilder.build().report();
					// finish then sends mLoggedIntent because MiguApplication now reports a login.
					finish();
					break;

				case 1:// 普通登录失败
					if (msg.obj == null || msg.obj.equals("登录失败")) {
						ToastUtil.showToast(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT);
					} else if (msg.obj.equals("get token is running")) {
						ToastUtil.showToast(LoginActivity.this,
								"登录中...请稍候..", Toast.LENGTH_SHORT);
					} else {
						ToastUtil.showToast(LoginActivity.this,
								"登录失败:" + msg.obj, Toast.LENGTH_SHORT);
					}
					//登录失败统计
					if(editText_loginname != null && !TextUtils.isEmpty(editText_loginname.getText())){
						account = editText_loginname.getText().toString();
					}
					MiguEvent.Builder failEvent = new MiguEvent.Builder(LoginActivity.this);
		            failEvent.setEvent(2).setEventType(1).
		            setPageId(201).setObjectId(2).
		            setObject(account).setTarget(0);
					failEvent.build().report();
					break;

				case 2:// 超时
					ToastUtil.showToast(LoginActivity.this, "登录超时", Toast.LENGTH_SHORT);
					//登录超时统计
					if(editText_loginname != null && !TextUtils.isEmpty(editText_loginname.getText())){
						account = editText_loginname.getText().toString();
					}
					MiguEvent.Builder timeoutEvent = new MiguEvent.Builder(LoginActivity.this);
					timeoutEvent.setEvent(2).setEventType(1).
		            setPageId(201).setObjectId(2).
		            setObject(account).setTarget(0);
					timeoutEvent.build().report();
					break;
					
				default:
					break;
				}

			}

			if (msg.what == MSG_REG_RESULT) {
				hideProgress();

				switch (msg.arg1) {
				case 0:// 注册成功

					ToastUtil.showCommonToast(LoginActivity.this, "注册成功", Toast.LENGTH_SHORT);
					// Logs in with the raw field values, untrimmed, as typed for registration.
					showProgress("登录中,请稍候...");
					String userName = editText_loginname.getText()
							.toString();
					String passString = editText_loginpw.getText()
							.toString();
					cmdLogin(userName, passString, 2);
					break;

				case 1:// 注册失败
					ToastUtil.showCommonToast(LoginActivity.this, "注册失败:"
							+ msg.obj, Toast.LENGTH_SHORT);
					break;
				case 2:// 注册超时
					ToastUtil.showCommonToast(LoginActivity.this, "注册超时", Toast.LENGTH_SHORT);
					break;
				default:
					break;
				}

			}
			if (msg.what == MSG_RESETPW_RESULT) {
				hideProgress();

				switch (msg.arg1) {
				case 0:// 重置密码成功
					ToastUtil.showCommonToast(LoginActivity.this, "重置密码成功",Toast.LENGTH_SHORT);
					showProgress("登录中,请稍候...");
					String userName = editText_loginname.getText()
							.toString();
					String passString = editText_loginpw.getText()
							.toString();
					cmdLogin(userName, passString, 2);
					break;

				case 1:// 重置密码失败
					ToastUtil.showCommonToast(LoginActivity.this, "重置密码失败:"
							+ msg.obj, Toast.LENGTH_SHORT);
					break;
				case 2:// 重置密码超时
					ToastUtil.showCommonToast(LoginActivity.this, "重置密码超时",Toast.LENGTH_SHORT);
					break;
				default:
					break;
				}

			}
			if (msg.what == MSG_CHANGEPW_RESULT) {
				hideProgress();

				switch (msg.arg1) {
				case 0:// 修改密码成功
					ToastUtil.showCommonToast(LoginActivity.this, "修改密码成功",Toast.LENGTH_SHORT);
					finish();
					break;

				case 1:// 修改密码失败
					ToastUtil.showCommonToast(LoginActivity.this, "修改密码失败:"
							+ msg.obj, Toast.LENGTH_SHORT);
					break;
				case 2:// 修改密码超时
					ToastUtil.showCommonToast(LoginActivity.this, "修改密码超时",Toast.LENGTH_SHORT);
					break;
				default:
					break;
				}

			}
			if (msg.what == MSG_SETNEWLOGINPW_RESULT) {//设置登录密码
				hideProgress();

				switch (msg.arg1) {
				case 0:// 设置密码成功
					ToastUtil.showCommonToast(LoginActivity.this, "设置成功",Toast.LENGTH_SHORT);
					// Clears TokenInfo's implicit field after the password is set, then closes the
					// screen.
					MiguApplication.getTokenInfo(LoginActivity.this).implicit = 0;
					finish();
					break;

				case 1:// 设置密码失败
					ToastUtil.showCommonToast(LoginActivity.this, "修改密码失败:"
							+ msg.obj, Toast.LENGTH_SHORT);
					break;
				case 2:// 设置密码超时
					ToastUtil.showCommonToast(LoginActivity.this, "修改密码超时",Toast.LENGTH_SHORT);
					break;
				default:
					break;
				}

			}
			if (msg.what == MSG_SMS_RESULT) {
				hideProgress();
				// Concatenating with "" turns a null msg.obj into the text "null" rather than
				// throwing.
				ToastUtil.showCommonToast(LoginActivity.this, "" + msg.obj, Toast.LENGTH_SHORT);

			}
			// Passing the message on to Handler's default handling after all branches; it does
			// nothing further for these codes.
			super.handleMessage(msg);
		}
	};

	/**
	 * 显示进度框
	 * 
	 * @param message  信息
	 */
	public void showProgress(String message) {
		try {
			// Dismisses any dialog still showing before making a new one, so chained steps such as
			// register then login never stack two spinners.
			if (mPDialog != null && mPDialog.isShowing()) {
				mPDialog.dismiss();
				mPDialog = null;
			}
			mPDialog = new ProgressDialog(LoginActivity.this);
			mPDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPDialog.setTitle("");
			mPDialog.setMessage(message);
			mPDialog.setIndeterminate(true);
			// Cancelable, so the user can dismiss the spinner while the request continues; the
			// later result still arrives through mHandler.
			mPDialog.setCancelable(true);
			mPDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏进度框
	 */
	public void hideProgress() {
		try {
			// Safe to call when nothing is showing; mHandler calls it more than once for the same
			// message.
			if (mPDialog != null && mPDialog.isShowing()) {
				mPDialog.dismiss();
				mPDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the agreement dialog from a custom content layout with a content height of 324 and a
	 * single button that only dismisses it.
	 */
	private void showNoticeDialog() {
		View content = LayoutInflater.from(this).inflate(
				R.layout.uif_register_content_item_layout, null);

		UserDefCustomDialog.Builder builder = new UserDefCustomDialog.Builder(
				this);
		builder.setContentView(content);
		builder.setContentViewHeight(324);
		builder.setTitle("注册协议");
		builder.setPositiveButton("返回",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}
	
	/**
	 * Closes this activity whenever LoginHelper's login page finishes; bSuccess is ignored because
	 * finish checks the login state itself.
	 */
	private LoginHelper.OnLoginPageFinshListener mOnLoginPageFinishListener =
			new LoginHelper.OnLoginPageFinshListener(){
		@Override
		public void onLoginPageFinsh(boolean bSuccess) {
				finish();
		}
	};
	
	@Override
	public void finish() {
		// The isFinishing guard makes the PendingIntent go out only once, even when finish is
		// reached twice, for example from the LoginHelper listener and from a back tap.
		if(!isFinishing()){
			try{
				setResult(RESULT_OK);
				// The intent is chosen by the login state at finish time, not by how the page was
				// closed; with no matching PendingIntent, only the activity result is set.
				if(MiguApplication.isLogged(this)){
					if(mLoggedIntent!=null){
						mLoggedIntent.send();
					}
				}else{
					if(mLogfailIntent!=null){
						mLogfailIntent.send();
					}
				}
			}catch(Exception e){
			}
		}
		super.finish();
	}

	//判断是否已经获取短信验证码
	private boolean mGettingSmsCode = false;
	private Handler mReduceTimeHandler;
	private Runnable mReduceTimeRunnable = new Runnable() {

		@Override
		public void run() {
			if(button_getsms != null){
				mReduceTime--;
				// When the count reaches 0 the runnable stops reposting, restores the SMS button
				// label and colour and unlocks the account field. Example: starting from 30 this
				// happens on the 30th tick, 30 seconds after disableGetSMSButton.
				if(mReduceTime <1){
					
					mGettingSmsCode = false;
					button_getsms.setEnabled(true);//倒计时
					button_getsms.setText("获取短信验证码");
					button_getsms.setTextColor(Color.parseColor("#fa4b8e"));
					
					if(editText_loginname != null){
						editText_loginname.setEnabled(true);
					}
				}else{
					button_getsms.setEnabled(false);//倒计时
					button_getsms.setTextColor(Color.parseColor("#999999"));
					button_getsms.setText(mReduceTime + "秒后重新获取");
					mReduceTimeHandler.postDelayed(mReduceTimeRunnable, 1000);
				}
			}
		}
	};
	/**
	 * Lifecycle timestamps in milliseconds; onPause uses the resume and pause times as the start
	 * and end of the stay-time event.
	 */
	protected long __act_create_time = 0l;
	protected long __act_destroy_time = 0l;
	protected long __act_pause_time = 0l;
	protected long __act_resume_time = 0l;
	
	private View.OnFocusChangeListener mEditFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if(v instanceof EditText){
				// Shows the clear icon only when the focused field has text, measured untrimmed
				// here unlike afterTextChanged, and removes it on focus loss so the icon cannot be
				// tapped on an unfocused field.
				if(hasFocus && ((EditText)v).getText().toString().length() >=1){
					Drawable drawable=getResources().getDrawable(R.drawable.clear_userinfo);
					drawable.setBounds(0, 0, Utils.dip2px(getApplicationContext(), 24)
							, Utils.dip2px(getApplicationContext(), 14)); 
					((EditText)v).setCompoundDrawables(null,null,drawable,null);
				}else{
					((EditText)v).setCompoundDrawables(null,null,null,null);
				}
			}
		}
	};
}
