package cn.zendarel.comic.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.comic.ComicActivity;
import cn.zendarel.comic.datamodule.ComicData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.loader.ViewImageLoader;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.RecycledImageView;

public class ComicItemData extends AbstractListItemData {

    protected Activity mActivity;
    public ComicData comicData;
    private LayoutInflater mInflater;
    protected IViewDrawableLoader mBitmapLoader;

    public ComicItemData(Activity activity, ComicData comicData, IViewDrawableLoader bitmapLoader) {

        this.mActivity = activity;
        this.comicData = comicData;

        mInflater = activity.getLayoutInflater();

        mBitmapLoader = bitmapLoader;
    }
    
    /**
     * Leaves mActivity, comicData and mInflater unset, so getView cannot be used on an instance
     * made this way.
     */
    public ComicItemData(AbstractListItemData.OnToggleListener listener) {
        super(listener);
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.comic_list_item, null);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View cv, int position, ViewGroup parent) {
        RecycledImageView iv = (RecycledImageView) cv.findViewById(R.id.logo);
        TextView play = (TextView) cv.findViewById(R.id.play);
        TextView name = (TextView) cv.findViewById(R.id.name);
        TextView readTimes = (TextView) cv.findViewById(R.id.read_times);
        TextView desc = (TextView) cv.findViewById(R.id.desc);

        name.setText(comicData.contentname);

        readTimes.setText("作者：" + comicData.authorname);
        // Builds parts such as "CategoryName | SourceName | status". Null or empty parts are left
        // out, each part is cut to 8 characters, and the finished flag picks the last word.
        StringBuffer sb = new StringBuffer("");
        if (comicData.categoryname != null && !"".equals(comicData.categoryname)) {
            sb.append(CutStr(comicData.categoryname, 8)).append(" | ");
        }
        if (comicData.sourcename != null && !"".equals(comicData.sourcename)) {
            sb.append(CutStr(comicData.sourcename, 8)).append(" | ");
        }
        sb.append(comicData.finished?"完结":"连载中");
        desc.setText(sb);

        showLog(iv);

        cv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LaunchUtil launchUtil = new LaunchUtil(mActivity);
                Bundle bundle = new Bundle();
                IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
                // Opens the detail page with requestid cartoondetail_v1 and this comic's
                // contentid, using the content name as the title.
                launchUtil.launchBrowser(comicData.contentname,
                        "miguhui://comicdetail?requestid=cartoondetail_v1&contentid="+comicData.contentid, 
                        bundle, false);
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LaunchUtil launchUtil = new LaunchUtil(mActivity);
                Bundle bundle = new Bundle();
                Item item=new Item();
                String data = "";
                // Type 1 gets item type 8 and an XML descriptor starting at chapter 1. Any other
                // type gets item type 7, and a goods Item with name, id, orderurl and logo goes
                // into the bundle.
                if(comicData.type == 1) {
                    item.type = 8;
                    item.iconurl = comicData.logourl;
                    String cartoonHead = "<root>";
                    String cartoonItem = "<item>" + "<contentCode>" + comicData.contentid +"</contentCode>"
                			+ "<name>" + comicData.contentname +"</name>"
                			+ "<chapterId></chapterId>" + "<chapter>1</chapter>"
                			 + "<pageNum></pageNum>"+"<type>2</type>" +"</item>";
                	String cartoonEnd = "</root>";
                 	data = cartoonHead+cartoonItem+cartoonEnd;
                	ComicActivity.getCartoonBundle( null, null, data, "");
                } else {
                    item.type = 7;
                    Item i = new Item();
                    i.name = comicData.contentname;
                    i.contentid = comicData.contentid;
                    i.orderurl = comicData.orderurl;
                    i.iconurl = comicData.logourl;
                    IntentUtil.setGoodsItem(bundle, i);
                }
                // In both branches the item carries the comic's orderurl and, when non-null, its
                // name before the order check.
                item.orderurl=comicData.orderurl;
                if (TextUtils.isEmpty(item.name)) {
                    if (comicData.contentname != null) item.name = comicData.contentname;
                }
                OrderVerifier orderVerifier = new OrderVerifier(mActivity);
                orderVerifier.ensureOrder4Playing(0, item,null,getUniComponentInfo());
            
            }
        });
    }

    /**
     * Same caching rule as the detail header: the placeholder and network load are skipped when
     * the view already shows this logo, and the background is cleared whenever the view is
     * non-null.
     */
    private void showLog(ImageView iv) {
        if (iv != null) {
            if (Utils.isUrlString(comicData.logourl)) {
                if (!ViewImageLoader.isMyViewBitmap(iv, comicData.logourl)) {
                    iv.setImageResource(R.drawable.mix3icon_default);
                    iv.setBackgroundResource(0);
                    Utils.displayNetworkImage(iv, 
                            mBitmapLoader, R.drawable.mix3icon_default,
                            comicData.logourl, null);
                }
            } else {
                iv.setImageResource(R.drawable.mix3icon_default);
            }
            iv.setBackgroundResource(0);
        }
    }
    
    /**
     * Null returns "". A string longer than the limit keeps that many leading characters plus an
     * ellipsis, so ("ABCDEFGHIJ", 8) gives "ABCDEFGH…". A string at or under the limit is returned
     * unchanged.
     */
    public static String CutStr(String str, int cutStrLength) {
        if (str != null) {
            if (str.length() > cutStrLength) {
                return str.substring(0, cutStrLength) + "…";
            } else {
                return str;
            }
        } else {
            return "";
        }
    }

}
