/*
 * A pop-up share panel that collects share data from its launching Intent, either as a parcelled
 * ShareInfo or as separate string extras, and lets the user pick one of four share targets or a
 * UGC entry. A target click first records a statistics event. It then builds a MiguShareInfo from
 * the H5 data, from local fields, or from a server reply fetched with askForShareInfo, and hands
 * it to shareMiguEvent, which dispatches on the clicked view's id. The mShare* fields are shared
 * between these paths, and the text target reads them directly. The panel closes on an outside
 * touch, on the menu key, after most shares, or after a QQ share result arrives in
 * onActivityResult.
 */
package cn.zendarel.miguhui.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.MiguShareContent;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.statistics.StatSdkWrapper;
import cn.zendarel.miguhui.util.MiguWorkShopHelper;
import cn.zendarel.miguhui.util.UIUtils;

import com.android.json.stream.JsonObjectReader;
import com.zendarel.g.workshopposter.api.WorkShopCallback;

import java.util.Locale;

import elmero.uiframe.baseactivity.ActivityV11;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.ShareInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import elmero.util.Utils;

public class MiguShareActivity extends ActivityV11 implements View.OnClickListener {
	/**
	 * Parcelled share data from the "share.info" extra; when present it takes priority over the
	 * separate string extras read in onCreate.
	 */
	protected ShareInfo mShareInfo;
	protected String mShareJumpUrl;
	protected String mShareContent;
	protected String mShareIconUrl;
	protected String mShareDesc;
	private boolean mShareByH5;
	private String mShareContentId;
	private String mShareContentType;
	/**
	 * Parsed from the "share.itemtype" string extra; it stays 0 when that extra is absent.
	 */
	private int mItemType;
	private String mShareProgramId;
	/**
	 * Set by onClick from the clicked container (container1 → 1, container2 → 2, container3 → 0,
	 * container4 → 3) before it is reported and converted by getRealShareType.
	 */
	private int mShareType;

	RelativeLayout mShareLayout;
	View mUgcView;
	
	public static final String ACTION_HIDE_FLOAT_WINDOWN_VIEW_SPE = "ACTION_hide_float_windown_view_spe";
	/**
	 * Sends a broadcast carrying only the given action, so any receiver registered for that action
	 * string is notified.
	 */
	public void sendFloatWindownState(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		this.sendBroadcast(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Sent on every resume, not only the first one, so the hide request is repeated whenever
		// the panel returns to the foreground.
		sendFloatWindownState(ACTION_HIDE_FLOAT_WINDOWN_VIEW_SPE);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int l = mShareLayout.getLeft();
		int t = mShareLayout.getTop();
		int r = mShareLayout.getRight();
		int b = mShareLayout.getBottom();

		float x = event.getX();
		// y is shifted by the status-bar height before it is compared with the panel's layout
		// bounds; x is used unchanged.
		float y = event.getY()- UIUtils.getStatusBarHeight(this);
		
		boolean handled = false;
		// A touch outside the rectangle of mShareLayout closes the panel and consumes the event;
		// touches inside go to the default handling.
		if (x < l || x > r || y < t || y > b) {
			finish();
			handled = true;
		}else
			handled = super.onTouchEvent(event);
		
		return handled;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			finish();
			handled = true;
		}else
			handled = super.onKeyDown(keyCode, event);
		
		return handled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.uif_share_activity_layout);

		// Reads the extras before the view lookups; mShareByH5 is true only when "share.by" equals
		// ShareByH5, and a missing extra gives -1.
		mShareInfo = intent.getParcelableExtra("share.info");
		mShareByH5 = (intent.getIntExtra("share.by", -1) == MiguShareUtil.ShareByH5);

		if (mShareInfo != null) {
			mShareJumpUrl = mShareInfo.shareurl;
			mShareContent = mShareInfo.title;
			mShareIconUrl = mShareInfo.iconurl;
			mShareDesc = mShareInfo.message;
		} else {
			mShareJumpUrl = intent.getStringExtra("share.jumpurl");
			mShareContent = intent.getStringExtra("share.content");
			mShareIconUrl = intent.getStringExtra("share.iconurl");
			mShareDesc = intent.getStringExtra("share.desc");
		}

		if (Utils.isHttpUrl(mShareJumpUrl) || Utils.isHttpsUrl(mShareJumpUrl))
			mShareJumpUrl = mShareJumpUrl.substring(0, 7).toLowerCase(Locale.getDefault()) + mShareJumpUrl.substring(7);

		if (Utils.isHttpUrl(mShareIconUrl) || Utils.isHttpsUrl(mShareIconUrl))
			mShareIconUrl = mShareIconUrl.substring(0, 7).toLowerCase(Locale.getDefault()) + mShareIconUrl.substring(7);

		mUgcView = findViewById(R.id.share_ugc);
		mUgcView.setOnClickListener(this);

		((RelativeLayout)findViewById(R.id.container1)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.container2)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.container3)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.container4)).setOnClickListener(this);
		mShareLayout = (RelativeLayout)findViewById(R.id.share);

		mShareContentId = intent.getStringExtra("share.contentid");
		mShareContentType = intent.getStringExtra("share.contenttype");
		// A non-numeric "share.itemtype" makes Integer.parseInt throw NumberFormatException, and
		// onCreate does not catch it.
		if (intent.getStringExtra("share.itemtype") != null)
			mItemType = Integer.parseInt(intent.getStringExtra("share.itemtype"));
		if (intent.getStringExtra("share.programid") != null)
			mShareProgramId = intent.getStringExtra("share.programid");
		// Must run after mUgcView is looked up, because showUgcViewOrNot does nothing while that
		// view is null.
		ValidateShowUgc();
	}

	private void ValidateShowUgc() {
		// The UGC entry starts hidden and stays hidden unless every check below passes.
		showUgcViewOrNot(false);

		if (MiguWorkShopHelper.IGNORE_USING)
			return;

		Intent intent = getIntent();
		// Only client-initiated shares can show UGC; for example, share.by = ShareByClient with
		// itemtype "6" shows it, while "11" or a missing itemtype keeps it hidden.
		boolean byClient = (intent.getIntExtra("share.by", -1) == MiguShareUtil.ShareByClient);
		if (byClient) {
			int itemtype = -1;
			
			if (intent.getStringExtra("share.itemtype") != null)
				itemtype = Integer.parseInt(intent.getStringExtra("share.itemtype"));
			// these item types (and a missing one) get no UGC entry
			if (itemtype == 10
					|| itemtype == 11
					|| itemtype == 12
					|| itemtype == 1
					|| itemtype == -1)
				return;

			showUgcViewOrNot(true);
		}
	}
	private void showUgcViewOrNot(boolean isShow){
		if (mUgcView != null) {
			if(isShow){
				mUgcView.setVisibility(View.VISIBLE);
			}else{
				mUgcView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Converts the click-derived mShareType into the value passed to askForShareInfo: 0 → 2, 1 →
	 * 0, 2 → 1, and anything else (including 3 from container4) → 3.
	 */
	private int getRealShareType(int type) {
		int ret = 3;

		switch (type) {
		case 0:
			ret = 2;
			break;
		case 1:
			ret = 0;
			break;
		case 2:
			ret = 1;
			break;
		}

		return ret;
	}

	/**
	 * When true, onActivityResult skips the QQ result handling and does not finish; only a UGC
	 * click sets it.
	 */
	private boolean ignoreShareResult;
	@Override
	public void onClick(final View v) {
		int id = v.getId();
		
		// Reset on each click so that a UGC click does not suppress the result of a later target
		// share.
		ignoreShareResult = false;
		if (id == R.id.share_ugc) {
			ignoreShareResult = true;
			MiguEvent.Builder builder = new MiguEvent.Builder(this);
			builder.setEvent(3).setObjectId(26);
			builder.build().report();
			LoginVerifier verifier = new LoginVerifier(this);
			verifier.ensureLoggedUsing(0, true, new LoginResultHandler() {
				@Override
				public void onLoggedSuccess() {
					boolean isLogged = MiguApplication.isLogged(MiguShareActivity.this);
					String phoneNum = "";
					String contencode = "";
					// For item type 6 the program id is used as the content code; otherwise the
					// content id is used.
					if (mItemType == 6)
						contencode = mShareProgramId;
					else
						contencode = mShareContentId;

					if (isLogged) {
						phoneNum = MiguApplication.getTokenInfo(MiguShareActivity.this).msisdn;
					}
					
					if(AspLog.isPrintLog)
						AspLog.e("poster", "contencode:" + MiguEvent.fixgcid(mShareContentType, contencode)
								+ " contenttype:" + MiguWorkShopHelper.fixWorkShopContentType(mItemType) + " phone:" + phoneNum);
					// The work-shop callback shares whatever icon, title, URL and message it
					// receives, using the Context it is given rather than this activity.
					MiguWorkShopHelper.goToSingleContent(MiguShareActivity.this, MiguWorkShopHelper.fixWorkShopContentType(mItemType),
							MiguEvent.fixgcid(mShareContentType, contencode), phoneNum, new WorkShopCallback() {
								public void receiveData(Context context, String iconurl, String title, String shareurl, String message) {
									ShareInfo info = new ShareInfo();
									info.iconurl = iconurl;
									info.title = title;
									info.shareurl = shareurl;
									info.message = message;
									MiguShareUtil.shareContent(context, info);
									if(AspLog.isPrintLog)
										AspLog.e("poster", "icon:" + iconurl + "  title:" + title + "url:" + shareurl + "des:" + message);
								}
							});
					// finish runs right after goToSingleContent returns and does not wait for the
					// callback.
					finish();
				}

				@Override
				public void onLoggedFail() {
					ToastUtil.showToast(MiguShareActivity.this, "需要登录");
				}
			});
		} else {
			// Any other view id leaves mShareType at its previous value.
			if(id == R.id.container1)
				mShareType = 1;
			else if (id == R.id.container2)
				mShareType = 2;
			else if (id == R.id.container3)
				mShareType = 0;
			else if (id == R.id.container4)
				mShareType = 3;
			// The statistics string joins content id, content type and share type with commas; for
			// example "123,video,1", and null ids appear as "null".
			StatSdkWrapper.onEvent(MiguShareActivity.this, "sharetrigger", StatSdkWrapper.getCommonStatStr(
					MiguShareActivity.this, mShareContentId + "," + mShareContentType + "," + mShareType));

			// There are three sources: H5 data from mShareInfo; local data when mShareInfo exists
			// but there is no content id; otherwise a server request keyed by the content id. An
			// H5 share without mShareInfo does nothing.
			if (mShareByH5) {
				if (mShareInfo != null) {
					mShareJumpUrl = mShareInfo.shareurl;
					mShareContent = mShareInfo.title;
					mShareIconUrl = mShareInfo.iconurl;
					mShareDesc = mShareInfo.message;
					if (TextUtils.isEmpty(mShareDesc))
						mShareDesc = getResources().getString(R.string.share_desc);

					if (mShareIconUrl != null && mShareIconUrl.length() > 4) {
						String fixHeader = mShareIconUrl.substring(0, 4);
						if (fixHeader.equalsIgnoreCase("http"))
							mShareIconUrl = "http" + mShareIconUrl.substring(4);
					}
					final MiguShareInfo migushareinfo = new MiguShareInfo();
					migushareinfo.title = mShareContent;
					migushareinfo.shareurl = mShareJumpUrl;
					migushareinfo.iconurl = mShareIconUrl;
					migushareinfo.message = mShareDesc;
					migushareinfo.shareContentType = mShareContentType;
					migushareinfo.isH5Share = true;
					migushareinfo.contentid = "";
					migushareinfo.itemType = "";
					this.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							shareMiguEvent(v, migushareinfo);
						}});
				}
			} else if (mShareInfo != null && TextUtils.isEmpty(mShareContentId)) {
				// Client-owned share: the fields prepared in onCreate are used as they are, with
				// no default description and no server request.
				MiguShareInfo info = new MiguShareInfo();
				info.title = mShareContent;
				info.shareurl = mShareJumpUrl;
				info.iconurl = mShareIconUrl;
				info.message = mShareDesc;
				info.shareContentType = mShareContentType;
				info.isH5Share = false;
				info.clientShareType = MiguShareInfo.ClientShareType_OWN;
				shareMiguEvent(v, info);
			} else if (!TextUtils.isEmpty(mShareContentId)) {
				// The parser below gets the server reply; a share follows only if the reply parses
				// and carries a non-null shareurl, otherwise the click has no visible effect.
				MiguShareUtil.askForShareInfo(this, mShareContentId, mItemType,
						getRealShareType(mShareType), mShareProgramId,
						new JsonBaseParser(MiguShareActivity.this) {
							@Override
							protected boolean parseJsonData(JsonObjectReader reader, String errorMessage, boolean localData) throws UniformErrorException {
								if (reader != null) {
									MiguShareContent content = new MiguShareContent();
									// Any parsing exception is swallowed and treated the same as
									// an empty reply.
									try {
										reader.readObject(content);
									} catch (Exception e) {
										content = null;
									}

									if ((content != null) && (content.shareinfo != null) && (content.shareinfo.shareurl != null)) {
										// Overwrites the activity fields as well as building the
										// share info, because the text target in shareMiguEvent
										// reads these fields directly.
										mShareJumpUrl = content.shareinfo.shareurl;
										mShareContent = content.shareinfo.title;
										mShareIconUrl = content.shareinfo.iconurl;
										mShareDesc = content.shareinfo.message;
										if (TextUtils.isEmpty(mShareDesc))
											mShareDesc = MiguShareActivity.this.getResources().getString(R.string.share_desc);

										if (mShareIconUrl != null && mShareIconUrl.length() > 4) {
											String fixHeader = mShareIconUrl.substring(0, 4);
											if (fixHeader.equalsIgnoreCase("http"))
												mShareIconUrl = "http" + mShareIconUrl.substring(4);
										}
										final MiguShareInfo info = new MiguShareInfo();
										info.title = mShareContent;
										info.shareurl = mShareJumpUrl;
										info.iconurl = mShareIconUrl;
										info.message = mShareDesc;
										info.shareContentType = mShareContentType;
										info.isH5Share = false;
										info.contentid = mShareContentId;
										info.programid = mShareProgramId;
										info.clientShareType = MiguShareInfo.ClientShareType_REQUEST;
										info.itemType = String.valueOf(mItemType);
										// runOnUiThread runs the share at once if already on the
										// UI thread and posts it otherwise.
										MiguShareActivity.this.runOnUiThread(new Runnable(){
											@Override
											public void run() {
												shareMiguEvent(v, info);
											}});
									}
								}
								return false;
							}
						});
			}
		}
	}
	
	private void shareMiguEvent(View v, MiguShareInfo info) {
		// The target is chosen by the clicked view's id; the integer passed to each helper is its
		// own argument and is not mShareType.
		int contentid = v.getId();
		if (contentid == R.id.container1)
			MiguShareUtil.shareUrlWithIcon2WX(this, info, 1);
		else if (contentid == R.id.container2)
			MiguShareUtil.shareUrlWithIcon2WX(this, info, 0);
		else if (contentid == R.id.container3)
			MiguShareUtil.shareUrlWithIcon2QQ(this, info, 2);

		// Text share: for title "A" and URL "u" the text is "A: u（来自@星果）趣享快乐"; a null title or URL
		// part is left out.
		if (contentid == R.id.container4) {
			StringBuffer buff = new StringBuffer();
			if (mShareContent != null)
				buff.append(mShareContent).append(":");
			if (mShareJumpUrl != null)
				buff.append(" " + mShareJumpUrl);
			buff.append("（来自@星果）趣享快乐");
			MiguShareUtil.shareText(MiguShareActivity.this, buff.toString(), mShareIconUrl, null, 4);
		}

		// The QQ target keeps the panel open, so that onActivityResult can pass the QQ result on
		// and then finish.
		if (contentid != R.id.container3) {
			finish();
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the QQ handler and closes the panel, unless the last click
		// was the UGC entry.
		if (!ignoreShareResult) {
			MiguShareUtil.onQQShareActivityResult(MiguShareActivity.this, requestCode, resultCode, data);
			finish();
		}
	}
}
