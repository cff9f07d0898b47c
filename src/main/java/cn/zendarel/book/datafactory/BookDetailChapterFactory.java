/*
 * Builds a book's chapter catalogue rows: init reads contentid, book name, icon URL, type and the
 * plugin-launch flag from the caller's intent, and readItems turns every chapter of every volume
 * into a ReaderChapterItemData carrying those values. When launched from the reader plugin, a fill
 * view closes the activity on click; otherwise the scroll bar is hidden, the title is set and a
 * music floating bar row closes the last page. The parsed VolumnDatas is kept so getPageInfo can
 * report its paging. When type is 1, a handler registered with UILogic between create and destroy
 * refreshes the list on each message.
 */
package cn.zendarel.book.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.zendarel.book.datamodule.VolumnDatas;
import cn.zendarel.book.itemdata.ReaderChapterItemData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.ui.BlackTitleBarDecorator;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;
import cn.zendarel.reader.datamodule.ChapterInfo;
import cn.zendarel.reader.datamodule.VolumnData;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.music.logic.UILogic;
import elmero.music.param.MusicStauts;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.item.NoMatchListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;

/**
 * 图书详情页面的章节目录页面
 */

public class BookDetailChapterFactory extends AbstractJsonListDataFactory implements View.OnClickListener
{
	/**
	 * Filled from the intent in init, called from onActivityCreate; readItems and onClick rely on
	 * these values.
	 */
	private boolean isreadpluginlaunch;
	private View mViewFill;
	private Activity mActivity;
	private String contentid;
	private String mBookname;
	private String mIconUrl;
	/**
	 * Type 1 turns on the UILogic handler registration; the value is also set on every chapter
	 * row.
	 */
	private int type;

	public BookDetailChapterFactory(Activity callerActivity)
	{
		super(callerActivity);
		mActivity = callerActivity;
	}

	public BookDetailChapterFactory(Activity callerActivity, Collection initialItems)
	{
		super(callerActivity, initialItems);
		mActivity = callerActivity;
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState)
	{
		super.onActivityCreate(savedInstanceState);
		init();
		if (type == 1)
		{
			UILogic.getInstance().addHandler(mHandler);
		}
	}

	@Override
	public void onActivityDestroy()
	{
		if (type == 1)
		{
			UILogic.getInstance().removeHandler(mHandler);
		}
		// Pending messages are cleared for every type, so refreshUI cannot run after the activity
		// is torn down.
		mHandler.removeCallbacksAndMessages(null);
		super.onActivityDestroy();
	}

	public void init()
	{
		Intent intent = mCallerActivity.getIntent();
		contentid = intent.getStringExtra("contentid");
		mBookname = intent.getStringExtra("bookname");
		mIconUrl = intent.getStringExtra("iconurl");
		type = intent.getIntExtra("type", 0);
		isreadpluginlaunch = intent.getBooleanExtra("isreadpluginlaunch", false);
		// In plugin-launch mode a click on viewFill finishes the activity; the scroll bar is
		// hidden only in the other mode.
		if (isreadpluginlaunch)
		{
			mViewFill = mActivity.findViewById(R.id.viewFill);
			if (mViewFill != null)
			{
				mViewFill.setOnClickListener(this);
			}
		} else if (mActivity instanceof ListBrowserActivity)
		{
			ListView listView = ((ListBrowserActivity) mActivity).getListView();
			if (listView != null)
			{
				listView.setVerticalScrollBarEnabled(false);
			}
		}
		BlackTitleBarDecorator actionBarDecorator = new BlackTitleBarDecorator();
		actionBarDecorator.setup(mCallerActivity);
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader jsonreader) throws UniformErrorException, IOException
	{
		// A parse failure is printed and swallowed; if the volume list stays empty the
		// empty-message row is shown instead of an error.
		mChapterInfo = new VolumnDatas();
		try
		{
			jsonreader.readObject(mChapterInfo);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		List<AbstractListItemData> datas = new ArrayList<AbstractListItemData>();
		if (mChapterInfo.volumninfolist != null && mChapterInfo.volumninfolist.length > 0)
		{
			boolean isfree = false;
			// Free only when pricemode is 1 and price is 0; pricemode 1 with price 200 is not
			// free.
			if (mChapterInfo.pricemode == 1 && mChapterInfo.price == 0)
			{
				isfree = true;
			}
			for (VolumnData vd : mChapterInfo.volumninfolist)
			{
				String bookname = mBookname;
				// Without a book name in the intent, each volume's own name is used for its
				// chapters.
				if (TextUtils.isEmpty(bookname))
				{
					bookname = vd.volumnname;
				}
				for (ChapterInfo cd : vd.chapterinfolist)
				{
					if (isreadpluginlaunch)
					{
						ReaderChapterItemData item = new ReaderChapterItemData(mCallerActivity, cd, contentid, isfree,
								bookname, mIconUrl);
						item.setType(type);
						datas.add(item);
					} else
					{
						((TitleBarActivity) mActivity).setTitle("全部目录");
						ReaderChapterItemData item = new ReaderChapterItemData(mCallerActivity, cd, contentid, isfree,
								bookname, mIconUrl);
						item.setType(type);
						datas.add(item);
					}
				}
			}
			// The music bottom row is added only on the last page, such as curPage 3 of totalPage
			// 3, and never in plugin mode.
			if (mChapterInfo.pageInfo != null && mChapterInfo.pageInfo.curPage == mChapterInfo.pageInfo.totalPage)
			{
				if (!isreadpluginlaunch)
				{
					datas.add(new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity));
				}
			}
		} else
		// 空内容
		{
			datas.add(new NoMatchListItemData(mCallerActivity, R.string.empty_msg, R.drawable.readorder_empty_icon));

		}
		return datas;
	}

	@Override
	public List<AbstractListItemData> readItems()
	{
		// Returns null; rows come only from the JSON overload.
		return null;
	}

	/**
	 * Last parsed response, replaced on each readItems call and read by getPageInfo.
	 */
	VolumnDatas mChapterInfo;

	@Override
	public PageInfo getPageInfo()
	{
		return mChapterInfo != null ? mChapterInfo.pageInfo : null;
	}

	@Override
	public ListDownToBottomHintItem createBottomHint()
	{
		// Returning null means this factory supplies no end-of-list hint row.
		return null;
	}

	@Override
	public void onClick(View v)
	{
		if (v == mViewFill)
		{
			mActivity.finish();
		}

	}

	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			refreshUI();
		}
	};

	/**
	 * Every player status leads to the same notifyDataSetChanged, so the rows redraw on each
	 * handler message.
	 */
	private void refreshUI()
	{
		switch (MusicStauts.getInstance(mCallerActivity.getApplicationContext()).getPlayerStatus())
		{
		case Playing:
			((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
			break;
		default:
			((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
			break;
		}

	}

}
