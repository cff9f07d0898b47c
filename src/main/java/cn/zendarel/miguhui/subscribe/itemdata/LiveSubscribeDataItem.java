/*
 * Binds one subscribed live program to a list row. getView inflates the row layout and passes it
 * to updateView, which fills the poster, program name and start time from the LiveProgramData
 * given at construction. The state button reports an unsubscribe statistics event and then hands
 * the program to the listener set through setOnUnSubscribeListener. Views the layout lacks are
 * skipped one by one, and nothing is bound when the view or the data is null.
 */
package cn.zendarel.miguhui.subscribe.itemdata;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.live.datamodule.IUnSubscribeClickListener;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.push.LiveProgramData;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;

public class LiveSubscribeDataItem extends AbstractListItemData{

    private Context mContext;
    private LiveProgramData mData;
    private IViewDrawableLoader mLoader;

    public LiveSubscribeDataItem(Context c, LiveProgramData data,
            IViewDrawableLoader loader) {
        mContext = c;
        mData = data;
        mLoader = loader;
    }

    /**
     * Optional; while it is null, a button click only reports the statistics event.
     */
    private IUnSubscribeClickListener mUnSubscribeListener;
    
    public void setOnUnSubscribeListener(IUnSubscribeClickListener l) {
        mUnSubscribeListener = l;
    }
    
    @Override
    public View getView(int index, ViewGroup parent) {
        
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.migu_live_subscribe_item, parent,
                false);
        updateView(view, index, parent);
        return view;
    }

    @Override
    public void updateView(View view, int index, ViewGroup parent) {
        if(view == null || mData == null){
            return ;
        }
        
        // Swallow clicks on the item itself
       view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
        
        ImageView imageview_poster = (ImageView) view
                .findViewById(R.id.image_livechannel);
        Button button_state = (Button) view.findViewById(R.id.button_livestate);
        TextView txt_programname = (TextView) view
                .findViewById(R.id.textview_program);
        TextView txt_slogan = (TextView) view
                .findViewById(R.id.textview_slogan);
        
        if(imageview_poster!= null){
            Utils.displayNetworkImage(imageview_poster, mLoader,
                    R.drawable.img_default, mData.iconurl , null);
        }
        
        if(button_state != null){
             button_state.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                   
                    MiguEvent.Builder eventBuilder=new MiguEvent.Builder(mContext);
                    // The event object is the program id tagged as live content through
                    // MiguEvent.fixgcid. The report is built and sent before the listener runs, so
                    // it goes out even when no listener is set.
                    eventBuilder .setEvent(3).setTarget("取消预约").setObjectId(30).setObject(MiguEvent.fixgcid("live", mData.programid));
                    eventBuilder.build().report();
                    if(mUnSubscribeListener != null){
                        mUnSubscribeListener.OnUnSubscribeClick(mData);
                    }
                }
            });
           
        }
        
        if(txt_programname != null){
            // Reset to VISIBLE first because updateView may receive a row hidden by an earlier
            // bind. A null or empty name leaves the slot INVISIBLE, so it keeps its layout space.
            txt_programname.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(mData.programname)){
                txt_programname.setVisibility(View.INVISIBLE);
            }else{
                txt_programname.setText(mData.programname);
            }
        }
        
        if(txt_slogan != null){
            txt_slogan.setVisibility(View.VISIBLE);
            // A start time of zero hides the slot; any other value is read by Date as epoch
            // milliseconds.
            if(mData.starttime == 0) {
                txt_slogan.setVisibility(View.INVISIBLE);
            }else{
                txt_slogan.setText(currentTimeToMinite(mData.starttime));
                
            }
        }

    }
    
    // Formats the time as "MM月dd日 HH:mm"
    private String currentTimeToMinite(long time){
        // The cut from 5 to 17 assumes a four-digit year. Index 4 is 年, so the cut starts at the
        // month and keeps the 12 characters MM月dd日 HH:mm, dropping the year and the seconds.
        // Default locale and time zone apply.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日 HH:mm:ss");  
        String datestr = formatter.format(new Date(time));
        return datestr.substring(5, 17);
    }
}
