/*
 * Shows a share panel whose data comes either from a ShareInfo parcelable or from separate string
 * extras, read once in onCreate into the fields. Clicks on the first three containers hand those
 * fields to ShareUtil with different target codes. The fourth container joins them into one text
 * message. Every click, a touch outside the panel and the menu key all finish the activity.
 */
package elmero.uiframe.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

import elmero.uiframe.R;
import elmero.uiframe.baseactivity.ActivityV11;
import elmero.uiframe.proto.ShareInfo;
import elmero.uiframe.util.IntentUtil;
import elmero.uiframe.util.ShareUtil;
import elmero.util.UriBuilder;
import elmero.util.Utils;

public class ShareActivity extends ActivityV11 implements View.OnClickListener {
	protected RelativeLayout mShareLayout;
	protected String mShareJumpUrl;
	protected String mShareContent;
	protected String mShareIconUrl;
	protected String mShareDesc;
	protected ShareInfo mShareInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uif_share_activity_layout);
		Intent intent = getIntent();
		// When the "share.info" parcelable is present its fields win, and the separate string
		// extras are not read at all.
		mShareInfo = (ShareInfo) intent.getParcelableExtra("share.info");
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

		if(Utils.isHttpUrl(mShareJumpUrl) || Utils.isHttpsUrl(mShareJumpUrl)) {
			mShareJumpUrl = mShareJumpUrl.substring(0, 7).toLowerCase(Locale.getDefault()) + mShareJumpUrl.substring(7);
		}

		if(Utils.isHttpUrl(mShareIconUrl) || Utils.isHttpsUrl(mShareIconUrl)) {
			mShareIconUrl = mShareIconUrl.substring(0, 7).toLowerCase(Locale.getDefault()) + mShareIconUrl.substring(7);
		}

		// The shown code does not keep references to the four containers; they only route clicks
		// to onClick.
		RelativeLayout container1 = (RelativeLayout) findViewById(R.id.container1);
		container1.setOnClickListener(this);
		RelativeLayout container2 = (RelativeLayout) findViewById(R.id.container2);
		container2.setOnClickListener(this);
		 RelativeLayout container3 = (RelativeLayout) findViewById(R.id.container3);
		 container3.setOnClickListener(this);
		RelativeLayout container4 = (RelativeLayout) findViewById(R.id.container4);
		container4.setOnClickListener(this);
		mShareLayout = (RelativeLayout) findViewById(R.id.share);
	}

	@Override
	public void onClick(View v) {
		// Containers 1, 2 and 3 pass target codes 1, 0 and 2 in that order; container4 takes the
		// text path below.
		int id = v.getId();
		if (id == R.id.container1) {
			ShareUtil.shareUrlWithIcon(this, mShareJumpUrl, mShareContent, mShareIconUrl, mShareDesc, 1);
		} else if(id == R.id.container2) {
			ShareUtil.shareUrlWithIcon(this, mShareJumpUrl, mShareContent, mShareIconUrl, mShareDesc, 0);
		} else if(id ==  R.id.container3) {
			ShareUtil.shareUrlWithIcon(this, mShareJumpUrl, mShareContent, mShareIconUrl, mShareDesc, 2);
		}

		if (id == R.id.container4) {
			// Null parts are skipped. With content "T", a null description and URL "u", the text
			// is "T u"; with a null content it starts with a space.
			StringBuffer sb = new StringBuffer();
			if (mShareContent != null) {
				sb.append(mShareContent);
			}
			if(mShareDesc != null){
				sb.append(" " + mShareDesc);
			}
			if (mShareJumpUrl != null) {
				try {
					Uri uri = Uri.parse(mShareJumpUrl);
					String sharefrom = uri.getQueryParameter("sharefrom");
					// The sharefrom=3 parameter is added only when sharefrom is missing or empty,
					// and the field itself is updated. If parsing or building throws, the URL is
					// appended unchanged.
					if(TextUtils.isEmpty(sharefrom)){
						sharefrom = "3";
						mShareJumpUrl = UriBuilder.buildUri(mShareJumpUrl, 
								new BasicNameValuePair[]{new BasicNameValuePair("sharefrom",sharefrom)}).toString();
					}
				} catch (Exception e) {
				}
				sb.append(" " + mShareJumpUrl);
			}
			ShareUtil.shareText(this, sb.toString(), mShareIconUrl, null, 4);
		}
		// This runs for any clicked view, so even an unmatched id closes the activity.
		this.finish();
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		IntentUtil.sendFloatWindownState(this, "ACTION_hide_float_windown_view_spe");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch point is checked against mShareLayout's layout bounds. A point exactly on an
		// edge counts as inside.
		int left = this.mShareLayout.getLeft();
		int top = this.mShareLayout.getTop();
		int right = this.mShareLayout.getRight();
		int bottom = this.mShareLayout.getBottom();

		float x = event.getX();
		float y = event.getY();

		// a touch outside the share panel closes the activity
		if ((x < left) || (x > right) || (y < top)
				|| (y > bottom)) {
			this.finish();
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key closes the activity and consumes the event; other keys get the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
