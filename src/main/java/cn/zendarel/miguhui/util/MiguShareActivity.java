/*
 * Adds event reporting to the shared share screen, and can fetch share details before a share is
 * carried out. onCreate reads the content id, content type and item type that MiguShareUtil put
 * into the intent. Each target click reports two statistics events. When the item type is 3 and
 * there is no jump URL yet, it asks MiguShareUtil.askForShareInfo for the details, stores them,
 * and then shares on the UI thread. In every other case it hands the click straight to
 * ShareActivity.
 */
package cn.zendarel.miguhui.util;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.zendarel.miguhui.common.datamodule.MiguShareInfo;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.statistics.StatSdkWrapper;

import com.android.json.stream.JsonObjectReader;

import elmero.uiframe.R;
import elmero.uiframe.activity.ShareActivity;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;

public class MiguShareActivity extends ShareActivity {
    private String mShareContentId;
    private String mShareContentType;
    private int mItemType;
    private int mShareType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        super.onCreate(savedInstanceState);
        mShareContentId = intent.getStringExtra("share.contentid");
        this.mShareContentType = intent.getStringExtra("share.contenttype");
        // The item type arrives as a string and is parsed here; a non-numeric value throws, and a
        // missing one leaves mItemType at 0.
        if(intent.getStringExtra("share.itemtype") !=null){
        	this.mItemType = Integer.parseInt(intent.getStringExtra("share.itemtype"));
        }
    }    
    
	// Maps the local share type to the value sent with the share info request
	private int getRealShareType(int shareType) {
		// Every case assigns realType, so this initial value is never returned. For example,
		// container3 sets mShareType to 0, which is sent as 2.
		int realType = 1;
		switch(shareType) {
		case 1:
			realType = 0;
			break;
		case 2:
			realType = 1;
			break;
		case 0:
			realType = 2;
			break;
		default:
			realType = 3;
			break;
		}
		return realType;
	}
    
    @Override
    public void onClick( View view){
		// container4 and unknown views leave shareTarget at -1. An unknown view also keeps the
		// mShareType from the previous click.
		int shareTarget = -1;
		int id = view.getId();
		if (id == R.id.container1) {
			mShareType = 1;
			shareTarget = 1;
		} else if (id == R.id.container2) {
			mShareType = 2;
			shareTarget = 2;
		} else if (id == R.id.container3) {
			mShareType = 0;
			shareTarget = 3;
		} else if (id == R.id.container4) {
			mShareType = 3;
		}		
		
		int type = -1;
		// equalsIgnoreCase returns false for a null content type, so unknown or missing types
		// report -1.
		if("music".equalsIgnoreCase(mShareContentType)){
			type = 2;
		}else if("video".equalsIgnoreCase(mShareContentType)){
			type = 3;
		} else if ("game".equalsIgnoreCase(mShareContentType)) {
			type = 1;
		} else if ("read".equalsIgnoreCase(mShareContentType)) {
			type = 5;
		} else if ("comic".equalsIgnoreCase(mShareContentType)) {
			type = 4;
		}
		StringBuffer str = new StringBuffer();
		// Builds a string such as "42,music,1"; a null content id is appended as "null".
		str.append(mShareContentId).append(",").append(mShareContentType).append(",").append(mShareType);
		MiguEvent.Builder builder = new MiguEvent.Builder(getApplicationContext()); 
		builder.setEvent(9).setEventType(type).setObjectId(6).setObject(mShareContentId).setTarget(shareTarget);
		builder.build().report();
		StatSdkWrapper.onEvent(this, "sharetrigger", StatSdkWrapper.getCommonStatStr(this, str.toString()));
		// Both events are reported first, but nothing is shared when the content id is null or
		// empty.
		if(mShareContentId !=null && !mShareContentId.isEmpty()){
			if(mItemType == 3 && (mShareJumpUrl ==null || TextUtils.isEmpty(mShareJumpUrl))){
				MiguShareUtil.askForShareInfo(MiguShareActivity.this, mShareContentId, mItemType, getRealShareType(mShareType), new JsonBaseParser(this) {
					
					@Override
					protected boolean parseJsonData(JsonObjectReader reader,
							String url, boolean fromCache)
							throws UniformErrorException {
						// A read failure sets the object to null, so the share is silently
						// skipped.
						if (reader != null) {
							MiguShareInfo miguShareInfo = null;
							try {
								miguShareInfo = new MiguShareInfo();
								reader.readObject(miguShareInfo);
							} catch (Exception e) {
								miguShareInfo = null;
							}
							if (miguShareInfo != null && miguShareInfo.shareinfo != null && miguShareInfo.shareinfo.shareurl != null) {
								MiguShareActivity.this.mShareJumpUrl = miguShareInfo.shareinfo.shareurl;
								MiguShareActivity.this.mShareContent = miguShareInfo.shareinfo.message;
								MiguShareActivity.this.mShareIconUrl = miguShareInfo.shareinfo.iconurl;
								MiguShareActivity.this.mShareDesc = miguShareInfo.shareinfo.desc;
								// Puts share(view) on the UI thread's queue instead of calling it
								// from this callback.
								MiguShareActivity.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										MiguShareActivity.this.share(view);
									}
								});
							}
						}
						// Returns false on every path.
						return false;
					}
				});
			}else{
				 super.onClick(view);
			}
		}			
    }
    
	/**
	 * Runs ShareActivity's handler directly; calling onClick here would report both events again.
	 */
	public void share(final View view) {
   	    super.onClick(view);
    }
}
