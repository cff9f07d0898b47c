/*
 * Shows up to six live-category entry tiles in a grid, each with a background image, an icon and a
 * name; tapping a tile opens its URL in the browser with its tab parameter set to 1. The
 * constructor filters and truncates the entries once. getView inflates the layout and keeps a
 * reference to its GridView, and updateView then either attaches a LiveEntryAdapter or refreshes
 * the one already attached. The adapter builds each tile's views in code, caches them in a
 * ViewHold tag for reuse, and loads images through the loader passed in here.
 */
package cn.zendarel.live.itemdata;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.live.datamodule.LiveController;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.EntryData;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.RecycledImageView;

public class LiveEntryItem extends AbstractListItemData {
    private Activity mCallActivity;
    private IViewDrawableLoader mLoader;
    private EntryData[] mLiveEntryData;
    private GridView mGridView;
    /**
     * Hard cap on tiles; entries past the sixth valid one are dropped, not paged.
     */
    private static int MaxEntryCount = 6;

    public LiveEntryItem(Activity context,
            IViewDrawableLoader loader, EntryData[] datas) {
        mCallActivity = context;
        mLoader = loader;
        
        // Filtering runs before the cap so only usable entries count toward it: ten inputs with
        // two missing a URL leave eight, and the first six of those are kept in input order. For
        // null or empty input mLiveEntryData stays null and the adapter reports zero items.
        datas = validateEntryData(datas);
        if (datas != null) {
            int count = datas.length > MaxEntryCount ? MaxEntryCount : datas.length;
            mLiveEntryData = new EntryData[count];
            
            for (int i = 0; i < count; i++) {
                mLiveEntryData[i] = datas[i];
            }
        }
    }

    /**
     * Returns null only for null or empty input; otherwise it returns the non-null entries with a
     * non-empty entryurl, in their original order, which can be an empty array when every entry is
     * rejected.
     */
    private EntryData[] validateEntryData(EntryData[] datas) {
        if (datas == null || datas.length == 0) {
            return null;
        }
        
        ArrayList<EntryData> list = new ArrayList<EntryData>();
        
        for (EntryData data : datas) {
            if (data != null && !TextUtils.isEmpty(data.entryurl)) {
                list.add(data);
            }
        }
        
        return list.toArray(new EntryData[list.size()]);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mCallActivity);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.live_entry_layout, parent, false);
        // Kept as a field because updateView ignores its view argument and works only on the grid
        // from the most recent getView; called before any getView, updateView does nothing.
        mGridView = (GridView) layout.findViewById(R.id.gridview_liveentry);
        updateView(layout, position, parent);
        return layout;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        if (mGridView != null) {
            // The first call attaches an adapter over mLiveEntryData; later calls only redraw, and
            // since that array is set only in the constructor, the tiles show the same entries.
            if (mGridView.getAdapter() != null) {
                BaseAdapter adapter = (BaseAdapter)mGridView.getAdapter();
                adapter.notifyDataSetChanged();
            } else {
                LiveEntryAdapter adapter =new LiveEntryAdapter(mCallActivity, mLiveEntryData);
                mGridView.setAdapter(adapter);
            }
        }
    }
    
    /**
     * Caches a tile's child views in its tag so a recycled tile is rebound without being rebuilt.
     */
    private class ViewHold
    {
        public ImageView imageBg;
        public ImageView imageChannel;
        public TextView  name;
    }
    
    class LiveEntryAdapter extends BaseAdapter {
        private Context mContext;
        private EntryData[] mEntrys;

        private LiveEntryAdapter(Context context, EntryData[] datas) {
            this.mContext = context;
            this.mEntrys = datas;
        }

        @Override
        public int getCount() {
            return mEntrys != null ? mEntrys.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // position is not range-checked; callers rely on getCount for the bound.
            return mEntrys != null ? mEntrys[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A tile is built only when there is no recycled view: a FrameLayout holding an
            // 84dp-high background image, with a centered RelativeLayout on top that stacks a 40dp
            // icon over the name label.
            if (view == null) {
                FrameLayout layout = new FrameLayout(mContext);
                view = layout;
                layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                
                RecycledImageView imageBg = new RecycledImageView(mContext);
                imageBg.setScaleType(ScaleType.FIT_XY);
                imageBg.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 84)));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                RelativeLayout reLayout = new RelativeLayout(mContext);
                reLayout.setLayoutParams(params);
                
                layout.addView(imageBg);
                layout.addView(reLayout);
                
                RelativeLayout.LayoutParams reParams = new RelativeLayout.LayoutParams(Utils.dip2px(mContext, 40), Utils.dip2px(mContext, 40));
                reParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                RecycledImageView imageChannelIcon = new RecycledImageView(mContext);
                // These ids only need to be unique within the RelativeLayout, because the label's
                // BELOW rule refers to the icon by id 1.
                imageChannelIcon.setId(1);
                imageChannelIcon.setLayoutParams(reParams);
                
                // The name label sits below the icon (id 1)
                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                textParams.addRule(RelativeLayout.BELOW, 1);
                textParams.topMargin = Utils.dip2px(mCallActivity, 4);
                TextView textChannelName = new TextView(mContext);
                textChannelName.setId(2);
                textChannelName.setTextSize(13);
                textChannelName.setTextColor(Color.WHITE);
                textChannelName.setLayoutParams(textParams);
                
                reLayout.addView(imageChannelIcon);
                reLayout.addView(textChannelName);
                
                ViewHold holder = new ViewHold();
                holder.imageBg = imageBg;
                holder.imageChannel = imageChannelIcon;
                holder.name = textChannelName;
                view.setTag(holder);
            }
            
            ViewHold hold = (ViewHold)view.getTag();
            if (mEntrys != null) {
                // Declared final so the click listener can capture it; a new listener is set on
                // every bind, so a recycled tile opens the entry now shown, not the one it showed
                // before.
                final EntryData entry = mEntrys[position];
                if (hold != null) {
                    hold.name.setText(entry.entryname);
                    // img_default is the placeholder passed for both images while the network
                    // images load.
                    Utils.displayNetworkImage(hold.imageBg, mLoader, R.drawable.img_default, entry.entrybgurl, null);
                    Utils.displayNetworkImage(hold.imageChannel, mLoader, R.drawable.img_default, entry.entryiconurl, null);
                }
                
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = entry.entryurl;
                        if (!TextUtils.isEmpty(url)) {
                            Uri uri = Uri.parse(url);
                            // Collects the query parameters one value per key, since map.put
                            // replaces any earlier value for the same key.
                            HashMap<String, String> map = new HashMap<String, String>();
                            
                            Set<String> namesList = uri.getQueryParameterNames();
                            if (namesList != null) {
                                Iterator<String> iterator = namesList.iterator();
                                while(iterator != null && iterator.hasNext()) {
                                    String key = iterator.next();
                                    String value = Utils.getQueryParameter(uri, key);
                                    map.put(key, value);
                                }
                                
                                // Always open on tab 1
                                if (map.entrySet() != null && !map.entrySet().isEmpty()) {
                                    map.remove("tab");
                                }
                                // Whatever tab value the URL had is replaced, so for a query of
                                // id=5&tab=3 the map ends up as id=5 and tab=1; this happens only
                                // when the parameter-name set is non-null.
                                map.put("tab", "1");
                            }
                            
                            String scheme = uri.getScheme();
                            String host = uri.getHost();
                            int port = uri.getPort();
                            String path = uri.getPath();
                            
                            if (port > 0) {
                                url = scheme + "://" + host + ":" + port + path;
                            } else {
                                url = scheme + "://" + host +path;
                            }
                            
                            ArrayList<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
                            // Parameters come out in HashMap iteration order, so their order in
                            // the final URL can differ from the original link.
                            Set<Entry<String, String>> ens =  map.entrySet();
                            if (ens != null) {
                                Iterator<Entry<String, String>> its = ens.iterator();
                                while(its != null && its.hasNext()) {
                                    Entry<String, String> e = its.next();
                                    urlParams.add(new BasicNameValuePair(e.getKey(),e.getValue()));
                                }
                            }
                            
                            // Stores the tapped entry's name on the shared LiveController before
                            // the browser is launched.
                            LiveController.getInstance().setLiveCategoryName(entry.entryname);
                            
                            LaunchUtil launchUtil = new LaunchUtil(mContext);
                            Bundle extra = new Bundle();
                            // Copies this list item's component info into the extras bundle passed
                            // with the launch.
                            IntentUtil.setUniComponentInfo(extra,getUniComponentInfo());
                            // UriBuilder appends the collected parameters to the stripped URL, and
                            // the result is opened through LaunchUtil.
                            launchUtil.launchBrowser("", UriBuilder.buildUri(url, urlParams).toString(), extra, false);
                            
                        }
                    }
                });
            }
            
            return view;
        }
    }
}
