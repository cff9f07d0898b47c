/*
 * Acts as one non-selectable list row that fetches a comic's comments in the background and shows
 * a loading spinner, a no-data message, or a grid of per-comment child rows. The constructor
 * starts the request through CartoonCommentsLoader. Its callback runs on the UI thread, records
 * either the comments or a failure reason, rebuilds the grid adapter and asks the hosting
 * ListBrowserActivity to redraw if this row is visible. updateView chooses what to show from
 * mCommentInfos and mLoadFailReason alone. A broadcast receiver is registered on the caller
 * activity at construction and stays registered until unregisterBroadcast is called.
 */
package cn.zendarel.cartoon.itemdata;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zendarel.cartoon.datamodule.CancelableLoader;
import cn.zendarel.cartoon.datamodule.CartoonCommentsLoader;
import cn.zendarel.cartoon.datamodule.CartoonDetail;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Comments;
import cn.zendarel.miguhui.loader.ViewImageLoader;
import cn.zendarel.miguhui.util.UriBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractListItemBaseAdapter;
import elmero.uiframe.item.AbstractListItemData;

public class CartoonCommentsListItemData extends AbstractListItemData
		implements View.OnClickListener, CartoonCommentsLoader.CommentsLoadEventListener, CancelableLoader {
	static final int MAX_COMMENTS = 3;

	/**
	 * Rebuilt by updateListAdapter. updateView compares it by identity with the grid's current
	 * adapter, so a rebuilt adapter replaces a stale one on a reused view.
	 */
	ListAdapter mListAdapter;

	CartoonDetail mCartoonDetail;

	Activity mCallerActivity;
	ViewImageLoader mImageLoader;

	/**
	 * Together with mLoadFailReason this is the row state: both null means still loading, a
	 * non-null reason means failure (checked first), and otherwise the comments are shown.
	 */
	Comments mCommentInfos;
	String mLoadFailReason;
	/**
	 * Non-null only while a request is pending; loadComments checks it so a second request is not
	 * started.
	 */
	CartoonCommentsLoader mCommentsLoader;

	public CartoonCommentsListItemData(Activity activity, CartoonDetail cartoonDetail, ViewImageLoader imageLoader) {
		mCallerActivity = activity;
		mCartoonDetail = cartoonDetail;
		mImageLoader = imageLoader;

		mCommentInfos = null;
		mCommentsLoader = null;
		loadComments();
		registerCommnetBroadcast();
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public void cancelLoading() {
		if (mCommentsLoader != null) {
			mCommentsLoader.cancel();
		}
	}

	@Override
	public void onLoadCompleted(final Comments comments, final String reason, int resultCode) {
		mCallerActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mCommentsLoader = null;
				// A result with an items array counts as success even when the array is empty; a
				// null result or null items records a failure instead.
				if (comments != null && comments.items != null) {
					mCommentInfos = comments;
				} else {
					mLoadFailReason = reason;
					// Guarantees a non-null reason, so updateView takes the failure branch even
					// when the loader supplied none.
					if (null == mLoadFailReason) {
						mLoadFailReason = "fail";
					}
				}
				updateCommentList();
			}
		});
	}

	/**
	 * Null entries are skipped, so items [a, null, b] yield two child rows; when there are no
	 * items the previous adapter is kept.
	 */
	void updateListAdapter() {
		List<AbstractListItemData> listItemDatas = new ArrayList<AbstractListItemData>();
		Comments comments = mCommentInfos;
		if (comments != null && comments.items != null) {
		for (int i = 0; i < comments.items.length ; i++) {
			if (comments.items[i] != null) {
				listItemDatas.add(new CartoonCommentListItemData(mCallerActivity, comments.items[i]));
			}
		}
		mListAdapter = new AbstractListItemBaseAdapter(listItemDatas);
		}
	}

	void updateCommentList() {
		updateListAdapter();
		ListBrowserActivity listBrowser = (ListBrowserActivity) mCallerActivity;
		// The caller must be a ListBrowserActivity or the cast above throws; off-screen rows are
		// not redrawn now and pick up the new state when next bound.
		if (listBrowser.isInViewPort(this)) {
			listBrowser.notifyDataSetChanged();
		}
	}

	void loadComments() {
		if (mCommentsLoader == null) {
			String url = UriBuilder
					.buildPPSUri(mCallerActivity, new BasicNameValuePair[] { new BasicNameValuePair("requestid", "getcomments_v1"),
							new BasicNameValuePair("contentid", "" + mCartoonDetail.contentid),
							new BasicNameValuePair("type", "comic") }).toString();
			mCommentsLoader = new CartoonCommentsLoader(mCallerActivity, this);
			mCommentsLoader.startLoader(url);
		}
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View layout = mCallerActivity.getLayoutInflater().inflate(R.layout.cartoon_comment_layout, null);
		updateView(layout, position, parent);
		return layout;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {

		TextView tv_title = (TextView) convertView.findViewById(R.id.commenttitle);
		TextView tv_nodata = (TextView) convertView.findViewById(R.id.comment_nodata);
		ProgressBar pb_loading = (ProgressBar) convertView.findViewById(R.id.commentlistloadingbar);
		GridView gv_commentsList = (GridView) convertView.findViewById(R.id.gridview);

		tv_nodata.setVisibility(View.GONE);
		pb_loading.setVisibility(View.GONE);
		gv_commentsList.setVisibility(View.GONE);

		// Nothing recorded yet: show the spinner and request comments, which does nothing if a
		// request is already pending.
		if (mLoadFailReason == null && mCommentInfos == null) {
			pb_loading.setVisibility(View.VISIBLE);
			tv_title.setText(R.string.loadingcomment);
			loadComments();
		} else if (mLoadFailReason != null) {
			tv_nodata.setVisibility(View.VISIBLE);
			tv_title.setText("评论（0条）");
			tv_nodata.setText(R.string.cartoondetail_nodata);
		} else {
			// The title uses the server's total row count, which can exceed the number of child
			// rows, and is 0 when pageInfo is missing; e.g. totalRows 57 gives 评论（57条）.
			int rowCount = 0;
			if (mCommentInfos != null && mCommentInfos.pageInfo != null) {
				rowCount = mCommentInfos.pageInfo.totalRows;
			}
			tv_title.setText(String.format("评论（%d条）", rowCount));
			ListAdapter adapter = gv_commentsList.getAdapter();
			if (adapter == null || adapter != mListAdapter) {
				// Builds the adapter lazily if no load callback has built it yet.
				if (mListAdapter == null) {
					updateListAdapter();
				}
				gv_commentsList.setAdapter(mListAdapter);
			}
			gv_commentsList.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		default:
			break;
		}
	}

	private CommnetBroadcastReceiver mCommnetBroadcastReceiver;

	private void registerCommnetBroadcast() {
		mCommnetBroadcastReceiver = new CommnetBroadcastReceiver();
		IntentFilter commentFilter = new IntentFilter();
		mCallerActivity.registerReceiver(mCommnetBroadcastReceiver, commentFilter);
	}

	public void unregisterBroadcast() {
		if (mCommnetBroadcastReceiver != null) {
			mCallerActivity.unregisterReceiver(mCommnetBroadcastReceiver);
		}
	}

	private class CommnetBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}
}
