/*
 * Renders the latest-update row for a book, labelled with the newest chapter name, and decides on
 * click how to open that chapter. The choice is fixed at construction from the caller's intent.
 * When the intent marks a reader plugin launch, the row returns the chapter to the caller;
 * otherwise it starts the order check for playback.
 */
package cn.zendarel.book.itemdata;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.reader.datamodule.ChapterInfo;

import elmero.uiframe.item.AbstractListItemData;

public class LastChapterItemData extends AbstractListItemData{

	protected ChapterInfo mChapterInfo;
	protected Activity mCallerActivity;
	/**
	 * Read once from the caller activity's intent; a missing extra counts as false.
	 */
	private boolean mIsReadPluginLaunch;

	public LastChapterItemData(Activity callerActivity, ChapterInfo chapterInfo) {
		this.mCallerActivity = callerActivity;
		this.mChapterInfo = chapterInfo;
		mIsReadPluginLaunch = callerActivity.getIntent().getBooleanExtra("isreadpluginlaunch", false);
	}

	@Override
	public View getView(int pos, ViewGroup parent) {
		View convertView = LayoutInflater.from(mCallerActivity).inflate(R.layout.migu_reader_chapter_item, parent, false);
		updateView(convertView, pos, parent);
		return convertView;
	}

	@Override
	public void updateView(View view, int pos, ViewGroup parent) {
		TextView tv = (TextView) view.findViewById(R.id.chapter);
		tv.setText("最新更新:"+mChapterInfo.chaptername);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mIsReadPluginLaunch) {
					// Hands the chapter id, name and order URL back as an OK activity result and
					// closes the activity, so whoever receives the result gets the chosen chapter.
					Intent intent = new Intent();
					intent.putExtra("chapterid", mChapterInfo.chapterid);
					intent.putExtra("chaptername", mChapterInfo.chaptername);
					intent.putExtra("orderurl", mChapterInfo.orderurl);
					mCallerActivity.setResult(Activity.RESULT_OK, intent);
					mCallerActivity.finish();
				} else {
					// Otherwise the row goes through OrderVerifier with an Item built from the
					// chapter's order URL and name, tagged type 5.
					OrderVerifier verifier = new OrderVerifier(mCallerActivity);
					Item item = new Item();
					item.orderurl = mChapterInfo.orderurl;
					item.type = 5;
					item.name = mChapterInfo.chaptername;
					verifier.ensureOrder4Playing(0, item, null, getUniComponentInfo());
				}
			}
		});

	}

}
