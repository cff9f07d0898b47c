/*
 * Lets the user pick a quality for downloading one song Item, passed in under the "item" extra.
 * Each quality row keeps in its tag whether that quality is already on the device. This is found
 * by turning the item's order URL into a download URL for the row's quality code and asking
 * MusicUtil. Tapping a quality not yet downloaded rewrites the item's orderurl to that URL, hands
 * the item to MusicOrderFunction and closes the screen. Tapping a downloaded quality only shows a
 * toast.
 */
package cn.zendarel.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.MusicUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.datamodule.MusicOrderFunction;

import elmero.uiframe.baseactivity.ActivityV11;
import elmero.uiframe.util.ToastUtil;

public class MusicDownloadActivity extends ActivityV11 implements
		View.OnClickListener {

	Context mContext;
	View music_download_view;
	View common_view;
	View support320k_view;
	View supportbest_view;
	Item item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_music_download_layout);
		// The application context serves the strings, colors and download checks below.
		mContext = getApplicationContext();
		getIntentData();
		initView();
	}

	private void getIntentData() {
		item = this.getIntent().getParcelableExtra("item");
	}

	private void initView() {
		music_download_view = findViewById(R.id.music_download_view);
		music_download_view.setOnClickListener(this);
		common_view = findViewById(R.id.common_view);
		common_view.setOnClickListener(this);
		// Quality codes are "0" for the common row, "2" for the 320k row and "3" for the best row.
		// onClick uses the same codes, so the two places must stay in step.
		initData(common_view,
				mContext.getString(R.string.music_type_common),
				isCheckCurMusicTypeDownload(0));
		support320k_view = findViewById(R.id.support320k_view);
		initData(support320k_view,
				mContext.getString(R.string.music_type_support320k),
				isCheckCurMusicTypeDownload(2));
		support320k_view.setOnClickListener(this);
		supportbest_view = findViewById(R.id.supportbest_view);
		initData(supportbest_view,
				mContext.getString(R.string.music_type_supportbest),
				isCheckCurMusicTypeDownload(3));
		supportbest_view.setOnClickListener(this);

		// Rows for qualities the item does not support are hidden. The common row always stays
		// visible.
		if (item != null) {
			if (!item.supportbest) {
				supportbest_view.setVisibility(View.GONE);
			}
			if (!item.support320k) {
				support320k_view.setVisibility(View.GONE);
			}
		}

	}

	private boolean isCheckCurMusicTypeDownload(int type) {
		String downloadUrl = Utils.orderurlToDownloadurl(item.orderurl, type
				+ "");
		return MusicUtil.isMusicDownloaded(mContext, item.contentid,
				downloadUrl);
	}

	private void initData(View view, String type, boolean isdownload) {
		// onClick casts this Boolean tag, so every quality row must go through initData before it
		// can be tapped.
		view.setTag(isdownload);
		TextView textView = (TextView) view
				.findViewById(R.id.music_download_type_name);
		textView.setText(type);
		// Downloaded rows get the greyed playlist color, and the others keep the layout's color.
		if (isdownload) {
			textView.setTextColor(mContext.getResources().getColor(
					R.color.playlistmusic_no_play_color));
		}

	}

	// 设置点击后的样式
	private void setTextViewColor(View idView) {
		idView.findViewById(R.id.choores_download_music).setVisibility(
				View.VISIBLE);
		TextView textView = (TextView) idView
				.findViewById(R.id.music_download_type_name);
		textView.setTextColor(getResources().getColor(
				R.color.choores_music_download_color));
	}

	@Override
	public void onClick(View view) {
		// A tap on music_download_view matches no case, so downloadUrl stays null and no order is
		// placed before the screen closes.
		int id = view.getId();
		String downloadUrl = null;
		View idView = supportbest_view;
		boolean isdownloaded = false;
		switch (id) {
		case R.id.common_view:
			downloadUrl = Utils.orderurlToDownloadurl(item.orderurl,
					"0");
			idView = common_view;
			isdownloaded = (Boolean) view.getTag();
			break;
		case R.id.support320k_view:
			downloadUrl = Utils.orderurlToDownloadurl(item.orderurl,
					"2");
			idView = support320k_view;
			isdownloaded = (Boolean) view.getTag();
			break;
		case R.id.supportbest_view:
			downloadUrl = Utils.orderurlToDownloadurl(item.orderurl,
					"3");
			idView = supportbest_view;
			isdownloaded = (Boolean) view.getTag();
			break;
		}
		// An already downloaded quality returns here without finishing, so the user can still pick
		// another row.
		if (isdownloaded) {
			ToastUtil.showCommonToast(mContext, "已经下载", 1000);
			return;
		}
		setTextViewColor(idView);
		// 下载
		if (null != downloadUrl && !downloadUrl.isEmpty()) {
			// The item is changed in place: its orderurl becomes the chosen download URL, for
			// example the order URL converted with code "2" for the 320k row.
			item.orderurl = downloadUrl;
			// The screen that opened this picker stays as the order's context, as this one
			// closes below.
			MusicOrderFunction.getInstatnce().setDownloadMusic(item);
		}
		finish();
	}
}
