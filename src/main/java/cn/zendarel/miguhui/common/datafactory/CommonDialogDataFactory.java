/*
 * Shows a configurable prompt dialog inside a DialogDelegateActivity and acts on the user's
 * choice. getIntent attaches a CommonDialogData parcelable. onActivityCreate reads it back and
 * builds a non-cancelable UserDefCustomDialog with a title, a message and optional buttons. A
 * positive click on a subscription-conflict dialog replaces live subscriptions that share the same
 * start time with the new program. On a subscription-notify dialog it opens sale pages and a live
 * detail screen. Both button handlers end by dismissing the dialog and finishing the host
 * activity.
 */
package cn.zendarel.miguhui.common.datafactory;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.zendarel.live.datafactory.LiveDetailDataFactory;
import cn.zendarel.live.datamodule.LiveController;
import cn.zendarel.live.datamodule.LiveEvent;
import cn.zendarel.live.datamodule.LiveSubCategory;
import cn.zendarel.live.datamodule.ProgramItem;
import cn.zendarel.miguhui.common.datamodule.CommonDialogData;
import cn.zendarel.miguhui.push.LiveProgramData;
import cn.zendarel.miguhui.push.SaleData;
import cn.zendarel.miguhui.push.db.PushDBTool;
import cn.zendarel.miguhui.subscribe.datamodule.SalesPromotionController;
import cn.zendarel.miguhui.usercenter.datamode.SubscribeTabBuilder;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.widget.UserDefCustomDialog;

import java.util.ArrayList;

import elmero.eventbus.EventBus;
import elmero.uiframe.activity.DialogDelegateActivity;
import elmero.uiframe.datafactory.AbstractDialogFactory;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;

public class CommonDialogDataFactory extends AbstractDialogFactory {
	
    /**
     * Intent extra key shared by getIntent and onActivityCreate.
     */
    private static final String COMMONDATA = "commondata";
	 CommonDialogData commondialogdata = null;

    /**
     * Builds an intent that opens DialogDelegateActivity with this factory's class name and the
     * dialog data attached as a parcelable.
     */
    public static Intent getIntent(Context context,CommonDialogData data) {
    	Intent intent = DialogDelegateActivity.getLaunchMeIntent(context,CommonDialogDataFactory.class.getName());
    	intent.putExtra(COMMONDATA, data);
        return intent;
    }

    protected CommonDialogDataFactory(DialogDelegateActivity activity) {
		super(activity);
    }
    
    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
    	commondialogdata = (CommonDialogData) mCallerActivity.getIntent().getParcelableExtra(COMMONDATA);
        // Without data, the host activity finishes immediately and no dialog is shown.
        if (commondialogdata == null) {
        	mCallerActivity.finish();
        }else{
            showDialog(mCallerActivity,commondialogdata);
        }
    }

    /**
     * Does nothing on resume and does not call super.
     */
    @Override
    public void onActivityResume() {

    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back finishes the host activity, then still passes the key to the base class.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		mCallerActivity.finish();
    	}
    	return super.onKeyDown(keyCode, event);
    }

    private void showDialog(Context context,CommonDialogData data) {
        // Missing data or empty content returns without a dialog, and nothing here finishes the
        // activity in that case.
        if(data == null || TextUtils.isEmpty(data.content)) {
            return;
        }
        UserDefCustomDialog.Builder builder = new UserDefCustomDialog.Builder(context);
        builder.setContentViewHeight(324);
        // The fixed default title is replaced when data.title is non-empty.
        builder.setTitle("提示");
        if(!TextUtils.isEmpty(data.title)){
            builder.setTitle(data.title);
        }
        builder.setMessage(data.content);
        DialogInterface.OnClickListener negativelistener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	handleNegativeClick(dialog);
            }
        };
        DialogInterface.OnClickListener positivelistener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handlePositionClick(dialog);
            }
        };

        // A button is added only when its text is non-empty, so data with neither text shows a
        // dialog without buttons.
        if (!TextUtils.isEmpty(data.negativeButtonText)) {
           builder.setNegativeButton(data.negativeButtonText, negativelistener);
        }
        if (!TextUtils.isEmpty(data.positiveButtonText)) {
            builder.setPositiveButton(data.positiveButtonText,positivelistener);
         }
        Dialog dialog = builder.create();
        // Not cancelable, so the back key and outside touches don't dismiss it; the button
        // handlers do.
        dialog.setCancelable(false);
        dialog.show();

    	
    }

    private void handlePositionClick(DialogInterface dialog) {
    	if(commondialogdata != null){
    		if(commondialogdata.Type == CommonDialogData.TYPE_SUBSCRIBCONFLICT){
    			//预约冲突按确定时的处理。
    			if(commondialogdata.livedata != null && commondialogdata.livedata != null){
    		    	// Resolves the conflict by deleting every stored subscription with the same
    		    	// start time for the current user. It then subscribes the new program, shows a
    		    	// toast and posts a subscribe LiveEvent.
    		    	ArrayList<LiveProgramData> listprogram = (ArrayList<LiveProgramData>) PushDBTool.getLiveSubscribeByStartTime(mCallerActivity, commondialogdata.livedata.starttime, LiveController.getInstance().getUser(mCallerActivity));
    		    	if(listprogram != null){
    		    		for(LiveProgramData data:listprogram){
    		    			PushDBTool.delLiveSubscribe(mCallerActivity, data, LiveController.getInstance().getUser(mCallerActivity));
    		    		}
    		    	}
    				LiveController.getInstance().SubscribeLiveProgram(mCallerActivity, LiveController.copyToProgramItem(commondialogdata.livedata));
    				ToastUtil.showCommonToast(mCallerActivity,"预约成功", Toast.LENGTH_SHORT);
    				ProgramItem item = LiveController.copyToProgramItem(commondialogdata.livedata);
    				LiveEvent event = new LiveEvent();
    				event.programitem = item;
    				event.eventtype = LiveEvent.EVENTTYPE_SUBSCRIBE;
    				event.retcode = 1;
    			    EventBus.postEvent(event);
    		    }
    		}
    		if(commondialogdata.Type == CommonDialogData.TYPE_SUBSCRIBNOTIFY){
    			if(commondialogdata.saledata != null && commondialogdata.saledata.length > 0){
    				// The returned list decides the target. One entry opens its own jumpurl with
    				// an empty title, and more than one opens the subscribe tab built for "sale"
    				// with a fixed title; for example, two entries open the tab.
    				ArrayList<SaleData> listsaledata = SalesPromotionController.TrimEmptySaleData(commondialogdata.saledata);
    				if(listsaledata != null && listsaledata.size() > 0){
    					boolean isSingle = (listsaledata.size() == 1)?true:false;
    					String jumpurl = isSingle?listsaledata.get(0).jumpurl:SubscribeTabBuilder.buildCurrentSubscribeTab("sale");
    					String title = isSingle?"":"我的预约";
    					LaunchUtil util = new LaunchUtil(mCallerActivity);
    					Bundle bundle = new Bundle();
    					// This factory's component info travels in the launch bundle.
    					IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
    					util.launchBrowser(title, jumpurl, bundle, false);
    				}
    			}
				// Runs even after the sale branch has launched a page, so data carrying both kinds
				// opens both.
				if(commondialogdata.livedata != null){
					// An active live detail screen is reused through its factory; otherwise a
					// livedetail URL is launched.
					LiveDetailDataFactory factory = LiveController.getInstance().getCurrentLiveDetailFactory();
					if(factory != null){
						LiveSubCategory subCategory = LiveController.getInstance().getWholeLiveSubcategory(commondialogdata.livedata.programid,commondialogdata.livedata.contentid);
						// Without a matching subcategory, nothing is launched.
						if(subCategory == null){
							// The dialog and the activity are closed here before returning.
							dialog.dismiss();
							mCallerActivity.finish();
							return;
						}
						subCategory.programitem = LiveController.copyToProgramItem(commondialogdata.livedata);
						// A program whose endtime is earlier than the current time in milliseconds
						// opens as a review; otherwise it opens as not a review.
						if(System.currentTimeMillis() > commondialogdata.livedata.endtime){
							subCategory.isreview = true;
						} else {
							subCategory.isreview = false;
						}
						factory.start(subCategory);
					} else {
						// programid and contentid go into the URL query, and the program itself is
						// passed in the bundle under "program".
						String url = "miguhui://livedetail?requestid=livedetail_v1&programid="+commondialogdata.livedata.programid+"&contentid="+commondialogdata.livedata.contentid;
						LaunchUtil util = new LaunchUtil(mCallerActivity);
						Bundle bundle = new Bundle();
						bundle.putParcelable("program", LiveController.copyToProgramItem(commondialogdata.livedata));
						IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
						util.launchBrowser("", url, bundle, false);
					}
				}    			
    		}
    	}
		// Every path closes both the dialog and the activity.
		dialog.dismiss();
		mCallerActivity.finish();
    }

    /**
     * Negative clicks only dismiss the dialog and finish the activity, whatever the Type.
     */
    private void handleNegativeClick(DialogInterface dialog) {
    	if(commondialogdata != null){
    		if(commondialogdata.Type == CommonDialogData.TYPE_SUBSCRIBCONFLICT){
    		}
    	}
		dialog.dismiss();
		mCallerActivity.finish();
    }
}
