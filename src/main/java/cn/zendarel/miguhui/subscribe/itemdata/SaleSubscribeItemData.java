/*
 * Binds one subscribed sales promotion to a list row and lets the user open it or cancel it.
 * getView inflates the row and calls updateView, which wires two click handlers. A click on the
 * row opens the promotion's jumpurl in a browser. The state button reports an unsubscribe event
 * and hands the SaleData to the listener from setOnUnSubscribeListener. updateView also has the
 * data recompute its sale type, then shows either a status text or the cancel button; poster, name
 * and start time are filled, skipping views the layout lacks.
 */
package cn.zendarel.miguhui.subscribe.itemdata;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.live.datamodule.IUnSubscribeClickListener;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.push.SaleData;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.subscribe.datamodule.SalesPromotionController;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;

public class SaleSubscribeItemData extends AbstractListItemData{
    private Context mContext;
    private SaleData mData;
    private IViewDrawableLoader mLoader;

    public SaleSubscribeItemData(Context c ,SaleData data,
            IViewDrawableLoader loader) {
        mContext = c;
        mData = data;
        mLoader = loader;
    }

    /**
     * Optional; while it is null, the cancel button only reports the statistics event.
     */
    private IUnSubscribeClickListener mUnSubscribeListener;
    
    public void setOnUnSubscribeListener(IUnSubscribeClickListener l) {
        mUnSubscribeListener = l;
    }
    
    @Override
    public View getView(int index, ViewGroup parent) {
        
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.migu_subscribe_sale_item, parent,
                false);
        updateView(view, index, parent);
        return view;
    }
    

    @Override
    public void updateView(View view, int index, ViewGroup parent) {
       
        if(view == null || mData == null){
            return ;
        }
        
        
       // A row click navigates. It launches the browser with an empty first argument, the
       // promotion's jumpurl, and a Bundle that carries this item's unified component info, set
       // through IntentUtil.
       view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	
            	LaunchUtil launchUtil = new LaunchUtil(mContext);
            	String url = mData.jumpurl;
            	
            	Bundle bundle = new Bundle();
            	IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
            	
            	launchUtil.launchBrowser("", url,bundle,false);
            }
        });
        
        ImageView imageview_poster = (ImageView) view
                .findViewById(R.id.image_sale);
        Button button_state = (Button) view.findViewById(R.id.button_salestate);
        TextView txt_programname = (TextView) view
                .findViewById(R.id.textview_program);
        TextView txt_slogan = (TextView) view
                .findViewById(R.id.textview_slogan);
        TextView txt_saleState = (TextView) view
                .findViewById(R.id.textviewState); 

        
        if(imageview_poster!= null){
            Utils.displayNetworkImage(imageview_poster, mLoader,
                    R.drawable.img_default, mData.iconurl , null);
        }
        
        if(button_state != null){
             button_state.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    MiguEvent.Builder eventBuilder=new MiguEvent.Builder(mContext);
                    // The event object depends on the content type parsed from jumpurl. Books are
                    // tagged with contentid and videos with programid. Any other type sends the
                    // event with no object set.
                    eventBuilder .setEvent(3).setTarget("取消预约").setObjectId(30);
                    // 5: book, 6: video
                    if(SalesPromotionController.parseContentTypeFromJumpUrl(mData.jumpurl)==5){
                    	eventBuilder.setObject(MiguEvent.fixgcid("book", mData.contentid));
                    }
                    if(SalesPromotionController.parseContentTypeFromJumpUrl(mData.jumpurl)==6){
                    	eventBuilder.setObject(MiguEvent.fixgcid("video", mData.programid));
                    }
                    eventBuilder.build().report();
                    
                    // The listener runs after the report, so the statistics go out whether or not
                    // a listener is set.
                    if(mUnSubscribeListener != null){
                        mUnSubscribeListener.OnUnSubscribeClick(mData);
                    }
                }
            });
           
        }
        
        if(txt_programname != null){
            // Reset to VISIBLE before deciding, since a row passed in again may still be hidden
            // from an earlier bind; an empty name hides the slot but keeps its space.
            txt_programname.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(mData.programname)){
                txt_programname.setVisibility(View.INVISIBLE);
            }else{
                txt_programname.setText(mData.programname);
            }
        }
        
     
        // updateSaleType runs on every bind so the branch below reads the value it leaves in
        // saletype. Type 2 swaps the cancel button for the status text; any other value shows the
        // button and hides the text.
        mData.updateSaleType();
        if(mData.saletype == 2 ){
            txt_saleState.setVisibility(View.VISIBLE);
            button_state.setVisibility(View.INVISIBLE);
        }else {
            txt_saleState.setVisibility(View.INVISIBLE);
            button_state.setVisibility(View.VISIBLE);
        } 
        
         
        
        if(txt_slogan != null){
            txt_slogan.setVisibility(View.VISIBLE);
            // Zero hides the start time; otherwise the value is read as epoch milliseconds.
            if(mData.starttime == 0) {
                txt_slogan.setVisibility(View.INVISIBLE);
            }else{
                txt_slogan.setText(currentTimeToMinite(mData.starttime));
                
            }
        }
             
    }
    
    // Formats the time as "MM月dd日 HH:mm"
    private String currentTimeToMinite(long time){
        // With a four-digit year, the substring from 5 to 17 skips the year and 年 and keeps MM月dd日
        // HH:mm, dropping the seconds.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日 HH:mm:ss");        
        String datestr = formatter.format(new Date(time));
        return datestr.substring(5, 17);
    }
}
