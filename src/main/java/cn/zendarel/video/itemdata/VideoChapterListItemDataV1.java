/*
 * Binds one chapter row for either the playback screen or the detail screen, and tracks that
 * chapter's download progress. A DownloadProgressData built from the video resource type and the
 * chapter's orderurl is created once. handleMyDownloadProgress copies matching updates into it,
 * and the next updateView reads its mItemState in updateDownloadStatus to pick the cache icon.
 * updateView stores the row's child views in fields that updateDownloadStatus and onClick use
 * later, so a row must be bound before either runs.
 */
package cn.zendarel.video.itemdata;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.widget.FrameRelativeLayout;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.download.db.DownloadField;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.video.db.VideoCharpter;

public class VideoChapterListItemDataV1 extends AbstractListItemData implements View.OnClickListener,
											DownloadProgressStdReceiver.DownloadProgressMatcher {

	Activity mCallerActivity;
	LayoutInflater mLayoutInflater;

	private TextView chaptername;
	private TextView mTextViewFree;
	private ImageView cacheprogress;
	private ChapterManager mChapterManager;
	protected DownloadProgressData mDownloadProgressData;
	
	VideoCharpter mChapter;
	String mIconUrl = "";
	
	private AccidentProofClick mAccidentProofClick;
	
	public interface ChapterManager {
		public boolean isWatchMode();

		public boolean isHistorical(VideoCharpter charpter);

		public boolean isCurrentChapter(VideoCharpter charpter);
		
		public void openChapter(VideoCharpter charpter, String name);
	}

	public VideoChapterListItemDataV1(Activity caller, VideoCharpter chapter, ChapterManager manager) {
		mCallerActivity = caller;
		mChapterManager = manager;
		mChapter = chapter;

		mLayoutInflater = mCallerActivity.getLayoutInflater();
		
		mAccidentProofClick = new AccidentProofClick();
		
		// Kept for the item's lifetime; handleMyDownloadProgress updates this object in place
		// rather than replacing it.
		mDownloadProgressData = new DownloadProgressData(DownloadField.RESTYPE_VIDEO, mChapter.orderurl);
	}

	@Override
	public View getView(int position, ViewGroup parent) {	
		View converView = mLayoutInflater.inflate(R.layout.migu_detail_chapter_newitem, null);
		updateView(converView, position, parent);

		return converView;
	}

	@Override
	public void updateView(View converView, int position, ViewGroup parent) {
		// Overwritten on each bind, so these fields point at the views of the most recently bound
		// row.
		chaptername = (TextView) converView.findViewById(R.id.textviewSelectionChapter);
		mTextViewFree = (TextView) converView.findViewById(R.id.textviewIsFree);
		cacheprogress = (ImageView) converView.findViewById(R.id.cache_progress);

		chaptername.setVisibility(View.VISIBLE);
		chaptername.setText(mChapter.charptername);
		chaptername.setTextColor(0xFF333333);
		cacheprogress.setVisibility(View.GONE);
		if (mChapter.type == 0) {
			mTextViewFree.setVisibility(View.VISIBLE);
		} else {
			mTextViewFree.setVisibility(View.GONE);
		}
		
		// On the playback screen, the chapter is highlighted and checked when the manager reports
		// it as historical or current. The cast requires the inflated row's root to be a
		// FrameRelativeLayout.
		if (mChapterManager.isWatchMode()) {
			// 播放控制界面
			if ((mChapterManager.isHistorical(mChapter) || mChapterManager.isCurrentChapter(mChapter))) {
				chaptername.setTextColor(Color.argb(0xff, 0xfa, 0x4b, 0x8e));
				chaptername.requestFocus();
				((FrameRelativeLayout)converView).setCheck(true);
			} else {
				chaptername.setTextColor(0xFF333333);
				((FrameRelativeLayout)converView).setCheck(false);
			}
		} else {
			// 节目详情界面
			chaptername.setTextColor(0xFF333333);
			((FrameRelativeLayout)converView).setCheck(false);
			
			if (!mChapter.downloading) {
				chaptername.setVisibility(View.VISIBLE);

				if (mChapter.isSelect) {

				} else {

				}
			}

			// downmode 0 disables the row, greys its name and shows the no-download icon.
			// updateDownloadStatus runs afterward and replaces that icon for WAIT, START, STOP,
			// PAUSE, ERROR or END.
			if (mChapter.downmode == 0) {
				cacheprogress.setVisibility(View.VISIBLE);
				cacheprogress.setImageDrawable(mCallerActivity.getResources().getDrawable(R.drawable.state_nodownload));
				converView.setEnabled(false);
				chaptername.setTextColor(0xFFC4C4C4);
			} else {
				converView.setEnabled(true);
			}

			updateDownloadStatus(converView);
		}

		converView.setOnClickListener(this);
		converView.setOnTouchListener(mAccidentProofClick);
	}

	void updateDownloadStatus(View view) {
		int state = mDownloadProgressData.mItemState ;
		// DELETED hides the icon only for downmode 1, so a downmode 0 row keeps its no-download
		// icon. States not listed leave the icon as updateView set it, which is hidden unless
		// downmode is 0.
		switch (state) {
		case DownloadField.WAIT:
		case DownloadField.START:
			cacheprogress.setVisibility(View.VISIBLE);
			cacheprogress.setImageDrawable(mCallerActivity.getResources().getDrawable(R.drawable.state_downloading));
			break;
		case DownloadField.STOP:
		case DownloadField.PAUSE:
		case DownloadField.ERROR:
			cacheprogress.setVisibility(View.VISIBLE);
			cacheprogress.setImageDrawable(mCallerActivity.getResources().getDrawable(R.drawable.state_pausedownload));
			break;
		case DownloadField.END:
			cacheprogress.setVisibility(View.VISIBLE);
			cacheprogress.setImageDrawable(mCallerActivity.getResources().getDrawable(R.drawable.state_downloaded));
			break;
		case DownloadField.DELETED:
			if (mChapter.downmode == 1) {
				cacheprogress.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public boolean handleMyDownloadProgress(DownloadProgressData data) {
		if(data.equals(mDownloadProgressData)) {
			mDownloadProgressData.updateFrom(data) ;
			return true ;
		}
		return false ;
	}

	@Override
	public void onClick(View v) {
		// Uses the chaptername field from the last bind, then opens the chapter with a null name.
		chaptername.requestFocus();
		if (mChapterManager != null) {
			mChapterManager.openChapter(mChapter, null);
		}
	}

}
