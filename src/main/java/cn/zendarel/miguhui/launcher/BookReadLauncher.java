/*
 * Builds the intent that opens ReadActivity for a book, working only from data carried in the
 * bundle. An order result with book data plus a goods item takes priority and yields a new
 * ReadChapter; otherwise a ReadChapter already in the bundle is reused. The reader's user id is
 * the msisdn from the stored token, or "anonymous" when there is none. launchMe starts the result
 * as a new task and does nothing when no intent could be built.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.reader.ReadActivity;
import cn.zendarel.reader.datamodule.ReadChapter;

public class BookReadLauncher extends BrowserLauncher.AbsLauncher {
	public BookReadLauncher(Context context) {
		super(context);
	}

	/**
	 * Returns null when the bundle is null or holds neither an order result with book data and a
	 * goods item nor a ReadChapter.
	 */
	@Override
	public Intent getLaunchIntent(String url, String param, Bundle bundle, boolean isNewTask) {
		if (bundle != null) {
			Intent intent;
			Item goodsItem = IntentUtil.getGoodsItem(bundle);
			OrderResult orderResult = IntentUtil.getOrderResult(bundle, true);
			ReadChapter readChapter = IntentUtil.getReadChapter(bundle, true);
			// Falls back to "anonymous" when there is no token or its msisdn is empty.
			String userId = "anonymous";
			TokenInfo tokenInfo = MiguApplication.getTokenInfo(mContext);
			if(tokenInfo != null && !TextUtils.isEmpty(tokenInfo.msisdn)){
				userId = tokenInfo.msisdn;
			}
			
			if(orderResult != null  
					&& orderResult.bookdata != null
					&& goodsItem != null){
				// Copies the previous and next chapter ids and order URLs onto the book data, so
				// they travel with the book data passed to ReadActivity.startMe.
				if(orderResult.charpterlink != null){
					orderResult.bookdata.precharpterid =orderResult.charpterlink.precharpterid;
					orderResult.bookdata.preorderurl = orderResult.charpterlink.preorderurl;
					orderResult.bookdata.nextcharpterid = orderResult.charpterlink.nextcharpterid;
					orderResult.bookdata.nextorderurl = orderResult.charpterlink.nextorderurl;
				}
				ReadChapter chapter = new ReadChapter();
				
				chapter.mUserid = userId;
				chapter.mBookName = goodsItem.name;
				chapter.mAutorName = goodsItem.author;
				chapter.mContentId = goodsItem.contentid;
				chapter.mOrderUrl = goodsItem.orderurl;
				chapter.mLogoUrl = goodsItem.iconurl;
				chapter.mChapterName = orderResult.bookdata.chapterName;
				chapter.mChapterId = orderResult.bookdata.chapterID;
				
				// Keeps a saved offset only when it is strictly between 0 and totalCount; for
				// example, with totalCount 5000, an offset of 1200 is kept, while 5000 or -1
				// becomes 0.
				if(orderResult.mPlayedOffset > 0
						&& orderResult.mPlayedOffset < orderResult.bookdata.totalCount){
					chapter.mOffset = orderResult.mPlayedOffset;
				}
				else{
					chapter.mOffset = 0;
				}
				intent = ReadActivity.startMe(mContext, chapter, orderResult.bookdata);
				if (bundle != null) {
					intent.putExtras(bundle);
				}

				return intent;
			}
			else if(readChapter != null){
				readChapter.mUserid = userId;
				
				intent = ReadActivity.startMe(mContext, readChapter);
				if (bundle != null) {
					intent.putExtras(bundle);
				}

				return intent;
			}
		}
		return null;
	}

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK whatever isNewTask says, which lets a non-activity context start
	 * the activity; a null intent means nothing is started.
	 */
	@Override
	public void launchMe(String type, String url, Bundle bundle, boolean isNewTask) {
		Intent intent = getLaunchIntent(type, url, bundle, isNewTask);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			mContext.startActivity(intent);
		}
	}
}
