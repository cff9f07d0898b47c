/*
 * Shows a comic's chapter list as a full-screen picker and returns the chosen chapter to the
 * caller. launcher starts it for a result, with the whole list under "chapters" and the current
 * chapter under "chapter". onResume reads both extras, finds the current chapter's index and
 * attaches the adapter, which highlights that row. Tapping a row puts that chapter under "chapter"
 * in a RESULT_OK intent and finishes. An ACTION_UP inside the blank view's vertical span finishes
 * without setting a result.
 */
package cn.zendarel.comic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendarel.comic.datamodule.ChapterData;
import cn.zendarel.comic.datamodule.ComicChapters;

import elmero.uiframe.baseactivity.ActivityV11;

public class ComicChaptersActivity extends ActivityV11
{
	private static final String TAG = "CartoonChaptersActivity";
	private Context mcontext;
	private ListView listView;
	private ComicChapters mChapters;
	private ChapterData mChapterData;
	private int selection;
	private View mVBlank;
	/**
	 * Set on the first blank-area tap, so later ACTION_UP events that arrive before the activity
	 * closes don't call finish again.
	 */
	private boolean mCallingExitFunc = false;//防止重入

	
	/**
	 * The row's data comes from the adapter rather than from mChapters, so the result is whatever
	 * getItem returns for that position.
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			CartoonChaptersAdapter adap = (CartoonChaptersAdapter) parent.getAdapter();
			ChapterData data = (ChapterData) adap.getItem(position);
			Intent intent = new Intent();
			intent.putExtra("chapter", data);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window flags and the no-title feature are set before setContentView, because
		// requestWindowFeature fails once content has been set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.cartoon_filelistmain);
		mcontext = this;
		initLayout();
		// mVBlank is looked up here, so onTouchEvent relies on onCreate having run.
		mVBlank = findViewById(R.id.vblank);
	}

	/***
	 * 启动界面调用接口
	 * @param activity
	 * @param comicChapters:漫画详情列表
	 * @param chapterData:当前章节数据
	 * @param reqcode
	 */
	public static void launcher(Activity activity,ComicChapters comicChapters,ChapterData chapterData,int reqcode)
	{
		Intent intent = new Intent(activity, ComicChaptersActivity.class);
		intent.putExtra("chapters", comicChapters);
		intent.putExtra("chapter", chapterData);
		activity.startActivityForResult(intent,reqcode);
	}
	
	/****
	 * 如果触碰到空白区域，自动返回
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		int blankTop = mVBlank.getTop();
		int blankBottom = mVBlank.getBottom();
		float fY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Only the vertical range is checked: a release anywhere across the width whose y lies
			// between the blank view's top and bottom counts. The event is consumed even if finish
			// was already called.
			if (fY >= blankTop && fY <= blankBottom) {
				if (!mCallingExitFunc) {
					mCallingExitFunc = true;
					finish();
				}
				handled = true;
			}
			break;
		default:
			break;
		}
		if (!handled) {
			handled = super.onTouchEvent(event);
		}
		return handled;
	}

	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The extras are read on every resume, so selection and the adapter are rebuilt each time
		// the activity comes back to the front.
		mChapters = (ComicChapters)getIntent().getSerializableExtra("chapters");
		mChapterData = (ChapterData) getIntent().getSerializableExtra("chapter");
		
		if (mChapters != null && mChapters.items.length > 0) {
			String title = "";

			ChapterData item0 = mChapters.items[0];
			if (item0.xmldata != null) {
				int posA = item0.xmldata.indexOf("<name>");
				int posB = 0;
				if (posA > 0) {
					posB = item0.xmldata.indexOf("[", posA+6);
				}
				if (posA < posB && posB >0) {
					title = item0.xmldata.substring(posA+6, posB);
				}
			}
		}
		
		
		int size = mChapters.items.length;
		// Compares chapter ids to find the current chapter's row. If none matches, selection keeps
		// its earlier value, which is 0 on the first resume.
		for(int i=0; i<size; i++){
			if(mChapters.items[i].charpterid.equals(mChapterData.charpterid)){
				selection = i;
				break;
			}
		}
		CartoonChaptersAdapter adap = new CartoonChaptersAdapter(mcontext);
		listView.setAdapter(adap) ;
	}
	
	
	
	public void initLayout(){
		listView = (ListView)findViewById(R.id.listView_FileList);
		listView.setOnItemClickListener(itemClick);
	}
	
	class CartoonChaptersAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater inflater;
		public CartoonChaptersAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);   
		}

		@Override
		public int getCount() {
			// Count and items read mChapters directly, so the list reflects the array loaded in
			// the latest onResume.
			return mChapters.items.length;
		}

		@Override
		public Object getItem(int position) {
			return mChapters.items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are. bindView resets the text, the color and both
			// markers every time, so nothing from an earlier position carries over.
			if(convertView == null)
				convertView = inflater.inflate(R.layout.cartoon_chaptersitem, null); 	
			bindView(convertView, position);
			return convertView;
		}

		private void bindView(View convertView, int position) {
			View v_isfree = convertView.findViewById(R.id.isfree);
			View v_isfocus = convertView.findViewById(R.id.isfocus);
			TextView tv_chaptername = (TextView)convertView.findViewById(R.id.chapterName);
			String title="";
			ChapterData item =  mChapters.items[position];
			if (item.xmldata != null) {
				// The name is the text between "<name>" and the next "<". For "<a><name>Ch
				// 1</name>", posA is 3, posB is 13 and the title is "Ch 1". A tag at index 0, or
				// no following "<", falls back to charptername.
				int posA = item.xmldata.indexOf("<name>");
				int posB = 0;
				if (posA > 0) {
					posB = item.xmldata.indexOf("<", posA+6);
				}
				if (posA < posB && posB >0) {
					title = item.xmldata.substring(posA+6, posB);
				}
				else {
					title = item.charptername;
				}
				
			} 
			else {
				title = item.charptername;
			}
			tv_chaptername.setText(""+title);
			// The current chapter gets the highlight color and the focus marker; every other row
			// gets the default color with the marker removed.
			if(selection == position){
				tv_chaptername.setTextColor(0xffaa8dd6);
				v_isfocus.setVisibility(View.VISIBLE);
			}else{
				tv_chaptername.setTextColor(0xff333333);
				v_isfocus.setVisibility(View.GONE);
			}
			// The free marker shows only for type 0.
			if(item.type == 0){//免费
				v_isfree.setVisibility(View.VISIBLE);
			}else{
				v_isfree.setVisibility(View.GONE);
			}
		}
	}
}
