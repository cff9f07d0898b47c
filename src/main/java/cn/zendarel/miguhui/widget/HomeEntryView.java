/*
 * Builds a horizontal row of tappable entry cells, each an icon above an optional label, from an
 * EntryData array. setData filters out unusable entries into mEntrys and then rebuilds the row
 * from them. Every cell carries its entry as a tag, so onClick can report a statistics event and
 * open the entry's URL through LaunchUtil. setMaxCount and setIsAuto only take effect on the next
 * setData.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.EntryData;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.video.activity.LivePlayLogicController;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.RecycledImageView;
import elmero.video.db.WatchedVideoData;

public class HomeEntryView extends LinearLayout implements View.OnClickListener{

  private IViewDrawableLoader mViewLoader;
  private EntryData[] mEntrys;
  private static final int DefaultMaxCount = 4;
  
  private int mMaxCount = DefaultMaxCount;
  /**
   * When true, the screen width is split among the cells shown; when false, it is split by
   * mMaxCount even if fewer cells exist.
   */
  private boolean isAuto = true;
  
  public HomeEntryView(Context context) {
    this(context, null);
  }
  
  public HomeEntryView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Remote icons load through a listener given a 32dp square and the normal corner radius,
    // matching the 32dp image views built in UpdateView.
    mViewLoader = new ViewDrawableLoader(context, new RoundRectDrawableListener(Utils.dip2px(context, 32), Utils.dip2px(context, 32), 
        (int) context.getResources().getDimension(R.dimen.round_rect_corner_normal)));
    setBackgroundColor(Color.WHITE);
    this.setOrientation(HORIZONTAL);
  }
  
  public void setMaxCount(int count) {
    mMaxCount = count;
  }
  
  public void setIsAuto(boolean v) {
    isAuto = v;
  }
  public void setData(EntryData[] data) {
    // Null or empty input is ignored and the current cells stay.
    if(data == null || data.length == 0) {
      return;
    }
    
    mEntrys = data;
    // Overwrites mEntrys with the filtered array before it is passed to UpdateView, so only kept
    // entries are shown.
    removeEntryDataIfNeed(data);
    UpdateView(mEntrys);
  }
  
  private void removeEntryDataIfNeed(EntryData[] data) {
    if(data == null || data.length == 0) {
      return;
    }
    
    List<EntryData> resultList = new ArrayList<EntryData>();
    for(EntryData item : data) {
        // An entry is kept only if it has a URL and at least one of an icon URL or a name.
        if(item == null || TextUtils.isEmpty(item.entryurl)) {
          continue;
        }
        
        if(!TextUtils.isEmpty(item.entryiconurl) || !TextUtils.isEmpty(item.entryname)) {
            resultList.add(item);
         }
    }
    
    EntryData[] result = new EntryData[resultList.size()];
    mEntrys = resultList.toArray(result);
  }
  
  private void UpdateView(EntryData[] data) {
	// If filtering left nothing, this returns before removeAllViews, so the previous cells stay
	// visible.
	if(data == null || data.length == 0) {
	  return;
	}
	
	removeAllViews();
	// Example: a 1080px wide screen, 3 entries and a max of 4 give 360px cells when auto, or 270px
	// cells with 270px left empty otherwise.
	int count = data.length > mMaxCount ? mMaxCount : data.length;
	int width = getContext().getResources().getDisplayMetrics().widthPixels / count;
	if (!isAuto) {
		width = getContext().getResources().getDisplayMetrics().widthPixels/mMaxCount;
	}
    for(int i=0; i< count; i++) {
      EntryData entry = data[i];
      if(entry == null) {
        break;
      }
      
      LayoutParams layoutparam = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
      RelativeLayout itemLayout = new RelativeLayout(getContext());
      itemLayout.setPadding(0, Utils.dip2px(getContext(), 4), 0, Utils.dip2px(getContext(), 3));
      itemLayout.setLayoutParams(layoutparam);
      itemLayout.setOnClickListener(this);
      itemLayout.setTag(entry);
      
      RelativeLayout.LayoutParams layoutparam2 = new RelativeLayout.LayoutParams(Utils.dip2px(getContext(),32), Utils.dip2px(getContext(), 32));
      layoutparam2.addRule(RelativeLayout.CENTER_HORIZONTAL);
      RecycledImageView imageView = new RecycledImageView(getContext());
      imageView.setScaleType(ImageView.ScaleType.FIT_XY);
      imageView.setLayoutParams(layoutparam2);
      // Ids 100 and 101 only need to be unique within one cell, where the label's BELOW rule
      // refers to the icon's id.
      imageView.setId(100);
     
      RelativeLayout.LayoutParams textparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      textparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
      textparam.topMargin = Utils.dip2px(getContext(), 0);
      textparam.addRule(RelativeLayout.BELOW, 100);
      
      TextView textView = new TextView(getContext());
      textView.setTextColor(Color.parseColor("#333333"));
      // TextView.setTextSize(float) is in sp units.
      textView.setTextSize(11);
      textView.setId(101);
      textView.setLayoutParams(textparam);
      
      itemLayout.addView(imageView);
      itemLayout.addView(textView);
      
      this.addView(itemLayout);
      
      // A missing name hides the label, so the cell shows only the icon.
      if (TextUtils.isEmpty(entry.entryname)) {
        textView.setVisibility(View.GONE);
        } else {
          textView.setVisibility(View.VISIBLE);
        textView.setText(entry.entryname);
        }
      
      Utils.displayNetworkImage(imageView, mViewLoader, R.drawable.white, entry.entryiconurl, "");
    }
  }

  
  @Override
  public void onClick(View v) {
      EntryData entry = (EntryData) v.getTag();
      if (entry == null) {
        return;
      }
      
      // Cells are only built for entries with a non-empty URL, so there is always a string to
      // parse here.
      Uri uri = Uri.parse(entry.entryurl);
      String requestid = uri.getQueryParameter("requestid");
      
      MiguEvent.Builder builder = new MiguEvent.Builder(getContext());
      // The click is reported before navigation, on both the live-detail path and the plain path.
      builder.setEvent(3).setObjectId(20).setTarget(entry.entryname);
      MiguEvent miguEvent = builder.build();
      miguEvent.report();
      
      // A livedetail_v1 request, compared ignoring case, is redirected to the most recently
      // watched live program, rebuilt from its stored content and program ids. Without such a
      // record, it falls through to the entry's own URL.
      if(requestid != null && requestid.equalsIgnoreCase("livedetail_v1")) {
        WatchedVideoData data = LivePlayLogicController.getLastLivePlayedProgram(getContext());
        if(data != null && data.data != null) {
          String contentid = data.data.contentid;
          String programid = data.data.programid;
          
          uri = UriBuilder.buildUri("miguhui://livedetail", new BasicNameValuePair[] {
              new BasicNameValuePair("requestid", "livedetail_v1"),
              new BasicNameValuePair("contentid", contentid),
              new BasicNameValuePair("programid", programid)});
          
          LaunchUtil launchUtil = new LaunchUtil(getContext());
          Bundle bundle = new Bundle();
          IntentUtil.setUniComponentInfo(bundle, new UniComponentInfo(-1));
          launchUtil.launchBrowser( "" + entry.entryname, uri.toString(), bundle, false);
          return;
        }
      }
      
      // Default path: hands the entry's name and URL unchanged to the browser launcher.
      LaunchUtil launchUtil = new LaunchUtil(getContext());
      Bundle bundle = new Bundle();
      IntentUtil.setUniComponentInfo(bundle, new UniComponentInfo(-1));
      launchUtil.launchBrowser(entry.entryname, entry.entryurl, bundle, false);
  }
}
