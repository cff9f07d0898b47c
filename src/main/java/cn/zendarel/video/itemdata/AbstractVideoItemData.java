/*
 * Base list item for a video row: it inflates migu_video_item, binds cached child views and loads
 * the logo from the subclass's getLogoUrl. The same instance handles clicks on the play button and
 * on the whole row, telling them apart by view id. Play goes through OrderVerifier with the
 * subclass's play item; any other click opens that item's detailurl in the browser with the
 * component info in a Bundle.
 */
package cn.zendarel.video.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.ViewCache;

public abstract class AbstractVideoItemData extends AbstractListItemData implements View.OnClickListener {
    protected Activity mCallerActivity;
    protected IViewDrawableLoader mBitmapLoader;
    public AbstractVideoItemData(Activity callerActivity, IViewDrawableLoader mdf)
    {
        mCallerActivity = callerActivity;
        mBitmapLoader = mdf;
    }
    @Override
    public View getView(int position, ViewGroup viewgroup) {
        View view = LayoutInflater.from(mCallerActivity).inflate(R.layout.migu_video_item, viewgroup, false);
        updateView(view, position, viewgroup);
        return view;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        // The child views are looked up once per inflated view and kept in the tag, so later
        // rebinds of a recycled view skip findViewById.
        ViewCache cache = (ViewCache) convertView.getTag();
        if (cache  == null) {
            cache  = new ViewCache ();
            cache.put(R.id.logo, convertView.findViewById(R.id.logo));
            cache.put(R.id.name,convertView.findViewById(R.id.name));
            cache.put(R.id.author,convertView.findViewById(R.id.author));
            cache.put(R.id.desc,convertView.findViewById(R.id.desc));
            cache.put(R.id.play,convertView.findViewById(R.id.play));
            convertView.setTag(cache);
        }
        
        View playBtnView = cache.get(R.id.play);
        // Both listeners are this object, so onClick must branch on the clicked view's id.
        playBtnView.setOnClickListener(this);
        convertView.setOnClickListener(this);
        
        // Shows mix2icon_default until the image from getLogoUrl loads.
        Utils.displayNetworkImage(cache.getImageView(R.id.logo), mBitmapLoader, R.drawable.mix2icon_default, getLogoUrl(), null);

    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play) {
            LaunchUtil lutil = new LaunchUtil(mCallerActivity);
            Item video = getPlayItem();
            OrderVerifier verifier = new OrderVerifier(mCallerActivity);
            
            // Playback goes through the order check rather than launching the item directly.
            verifier.ensureOrder4Playing(0, video, null, getUniComponentInfo()); 
        } else {
            LaunchUtil lutil = new LaunchUtil(mCallerActivity);
            Item video = getPlayItem();
            Bundle b = new Bundle();
            IntentUtil.setUniComponentInfo(b, getUniComponentInfo());
            // Opens the play item's detailurl with an empty title and the component info bundle.
            lutil.launchBrowser("",video.detailurl, b,false);
        }
    }
    
    protected abstract String getLogoUrl();
    public abstract Item getPlayItem();

}
