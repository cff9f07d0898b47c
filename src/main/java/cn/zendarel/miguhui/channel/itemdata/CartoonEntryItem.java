/*
 * Renders a two-slot row from an EntryData array: the second entry fills the comic slot and the
 * first fills the cartoon slot, each with icon, title, optional slogan and a tap that opens its
 * URL in the browser. Child views are looked up once and kept in a ViewCache on the row's tag, so
 * rebinding a reused row skips findViewById. A tap on the cartoon slot also reports a MiguEvent
 * before launching.
 */
package cn.zendarel.miguhui.channel.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.EntryData;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.ViewCache;

public class CartoonEntryItem extends AbstractListItemData{

	private Activity mCallerActivity;

	protected IViewDrawableLoader mBitmapLoader;
	private EntryData[] mEntrys;
	
	public CartoonEntryItem(Activity activity, IViewDrawableLoader loader,String title,EntryData[] entrys)
	{
		mEntrys = entrys;
		mCallerActivity = activity;
		mEntrys = mEntrys;
		mBitmapLoader = loader;
	}
	
	@Override
	public View getView(int item_index, ViewGroup parent) {
		
		View convertView = LayoutInflater.from(mCallerActivity).inflate(
				R.layout.migu_cartoon_category_indicator, null);
		updateView(convertView, item_index, parent);
		return convertView;
	}
	
	@Override
	public void updateView(View item_view, int item_index, ViewGroup parent) {
		// With fewer than two entries the inflated layout stays unbound; entries past the second
		// are ignored.
		if (mEntrys==null||mEntrys.length<2) {
			return;
		}
		// Index 0 feeds the cartoon slot and index 1 the comic slot; either element may be null
		// and is checked at each use.
		EntryData data1 = mEntrys[0];
		EntryData data2 = mEntrys[1];
		ViewCache viewCache = (ViewCache) item_view.getTag();
		// The cache is built only when the view has no tag yet, so a reused row keeps its first
		// lookup.
		if (viewCache == null) {
			viewCache = new ViewCache();
			viewCache.put(R.id.comic_category, item_view.findViewById(R.id.comic_category));
			viewCache.put(R.id.comic_category_icon, item_view.findViewById(R.id.comic_category_icon));
			viewCache.put(R.id.comic_category_title, item_view.findViewById(R.id.comic_category_title));
			viewCache.put(R.id.comic_category_des, item_view.findViewById(R.id.comic_category_des));
			
			viewCache.put(R.id.cartoon_category, item_view.findViewById(R.id.cartoon_category));
			viewCache.put(R.id.cartoon_category_icon, item_view.findViewById(R.id.cartoon_category_icon));
			viewCache.put(R.id.cartoon_category_title, item_view.findViewById(R.id.cartoon_category_title));
			viewCache.put(R.id.cartoon_category_des, item_view.findViewById(R.id.cartoon_category_des));
			item_view.setTag(viewCache);
		}
		
		View comic_category = viewCache.get(R.id.comic_category);
		ImageView comic_category_icon = (ImageView) viewCache.get(R.id.comic_category_icon);
		TextView comic_category_title = (TextView) viewCache.get(R.id.comic_category_title);
		TextView comic_category_des = (TextView) viewCache.get(R.id.comic_category_des);
		// When the slogan is null the view is GONE, so the "null" text that ""+ would produce is
		// never shown.
		comic_category_des.setVisibility(data2==null||data2.entryslogan==null?View.GONE:View.VISIBLE);
		comic_category_des.setText(data2==null?"":""+data2.entryslogan);
		
		// The comic placeholder resource is passed as the default; a null entry passes a null URL.
		Utils.displayNetworkImage(comic_category_icon, mBitmapLoader, R.drawable.comic_column_icon, data2==null?null:data2.entryiconurl, null);
		if (data2 != null) {
			// An empty name leaves whatever title text the view already has.
			if (!TextUtils.isEmpty(data2.entryname)) {
				comic_category_title.setText(data2.entryname);
			}
			// The click listener is attached only when the entry has a URL; ""+ keeps a null name
			// from reaching launchBrowser as null.
			if (!TextUtils.isEmpty(data2.entryurl)) {
				comic_category.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LaunchUtil launchutil = new LaunchUtil(mCallerActivity);
						Bundle bundle = new Bundle();
						IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
						launchutil.launchBrowser(""+data2.entryname, data2.entryurl, bundle, false);
					}
				});
			}
		}
		
		View cartoon_category = viewCache.get(R.id.cartoon_category);
		ImageView cartoon_category_icon = (ImageView) viewCache.get(R.id.cartoon_category_icon);
		TextView cartoon_category_title = (TextView) viewCache.get(R.id.cartoon_category_title);
		TextView cartoon_category_des = (TextView) viewCache.get(R.id.cartoon_category_des);
		cartoon_category_des.setVisibility(data1==null||data1.entryslogan==null?View.GONE:View.VISIBLE);
		cartoon_category_des.setText(data1==null?"":""+data1.entryslogan);
		Utils.displayNetworkImage(cartoon_category_icon, mBitmapLoader, R.drawable.cartoon_column_icon, data1==null?null:data1.entryiconurl, null);
		if (data1 != null) {
			if (!TextUtils.isEmpty(data1.entryname)) {
				cartoon_category_title.setText(data1.entryname);
			}
			if (!TextUtils.isEmpty(data1.entryurl)) {
				cartoon_category.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MiguEvent.Builder builderforaction = new MiguEvent.Builder(mCallerActivity);
						// Reports an event targeting the cartoon entry's name before opening it;
						// only this slot reports.
						builderforaction.setEvent(3).setObjectId(20).setTarget(data1.entryname);
						builderforaction.build().report();
						LaunchUtil launchutil = new LaunchUtil(mCallerActivity);
						Bundle bundle = new Bundle();
						IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
						launchutil.launchBrowser(""+data1.entryname, data1.entryurl, bundle, false);
					}
				});
			}
		}
	}

}
