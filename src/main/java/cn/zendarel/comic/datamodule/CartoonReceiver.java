/*
 * Listens for two broadcast actions that carry an XML string extra named info, and records each
 * listed entry in CartoonDB as either a played comic or a bookmark. onReceive only chooses the
 * mode. Parsing and the database writes run on a new background thread for each broadcast, so
 * onReceive returns at once.
 */
package cn.zendarel.comic.datamodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.xml.stream.XMLObjectReader;

import elmero.download.DownloadDelegate;
import elmero.util.AspLog;

public class CartoonReceiver extends BroadcastReceiver {
	protected static final String TAG = "";
	public static final String ACTION_CARTOON_PLAY = "com.aspire.mm.cartoon.playinfo";//播放历史漫画
	public static final String ACTION_CARTOON_ADD_BOOKMARK = "com.aspire.mm.cartoon.addbookmark";//添加漫画书签
	protected Context mContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored so the worker thread can obtain the database; each new broadcast overwrites it.
		mContext = context;
		String action = intent.getAction();
		if (ACTION_CARTOON_PLAY.equals(action)) {
			final String info = intent.getStringExtra("info");
			parseAndSave(info, false);
		}else if(ACTION_CARTOON_ADD_BOOKMARK.equals(action)){
			final String info = intent.getStringExtra("info");
			parseAndSave(info, true);
		}
		//在此加入其他广播处理
	}
	
	/**
	 * A missing or empty item array ends the work silently, and null entries are skipped. Any
	 * exception is only logged, so items written before a failure stay in the database.
	 */
	private void parseAndSave(final String info, final boolean isBookmark){
		new Thread(new Runnable(){
			@Override
			public final void run(){
				try{
					XMLObjectReader reader = new XMLObjectReader(info);
					DownloadDelegate.CartoonXML data = new DownloadDelegate.CartoonXML();
					reader.readObject(data);
					if(data.item == null || data.item.length <= 0) return;
					CartoonDB db = CartoonDB.getInstance(mContext);
					for(int i = 0; i < data.item.length; i++){
						if(data.item[i] != null){
							if(isBookmark){
								db.addBookmark(data.item[i].contentCode, data.item[i].name, data.item[i].type, data.item[i].chapterId, data.item[i].chapter, data.item[i].pageNum); 
							}else{
								db.addPlayedCartoon(data.item[i].contentCode, data.item[i].name, data.item[i].type, data.item[i].chapterId, data.item[i].chapter, data.item[i].pageNum);
							}
						}
					}
				}catch(Exception e){
					AspLog.v(TAG, "addLocalCartoon exception!" );
				}
			}
		}).start();
	}

}
