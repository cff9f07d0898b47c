/*
 * Shows one hot search word as a text row, with a network logo only for important words. A tap is
 * first logged as a hot-word statistic event. It then either passes the word to the inherited
 * `clickHotItem` or opens the word's jump URL in the browser. `getHeightUnit` gives important
 * words two height units and all others one.
 */
package cn.zendarel.miguhui.search.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.search.datamodule.HotItem;
import cn.zendarel.miguhui.statistics.StatSdkWrapper;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import java.util.Random;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;

public class TextHotWordItemData extends HotWordListItem implements View.OnClickListener {
    /**
     * One entry of this table is picked at random for each instance and stored in `mRandomColor`.
     */
    private static final int[] RANDOM_HOTWORD_TEXTCOLORS = new int[]
            {
                    0xff000000, 0xff000000, 0xff000000, 0xff000000, 0xff000000,
                    0xff000000, 0xff000000, 0xff000000, 0xff000000
            };
    private HotItem mHotWord;
    private int mRandomUnit;
    private int mRandomColor;
    private IViewDrawableLoader mBitmapLoader;
    public TextHotWordItemData(Activity context, HotItem hotword) {
        super(context);
        mHotWord = hotword;
        // `nextInt(2)` returns 0 or 1, so this holds 1 or 2.
        mRandomUnit = (new Random()).nextInt(2) + 1;
        // Each row builds its own image loader from the inherited `mCallerActivity`, and that
        // loader supplies the logo image.
        mBitmapLoader = new ViewDrawableLoader(mCallerActivity);
        // The index ranges from 0 to `length - 1`, so any entry of the table can be picked.
        mRandomColor = RANDOM_HOTWORD_TEXTCOLORS[(new Random()).nextInt(RANDOM_HOTWORD_TEXTCOLORS.length)];
        
    }

    public HotItem getHotItemData(){
        return mHotWord;
    }
    
    @Override
    public View getView(int position, ViewGroup parent) {
        LayoutInflater inflater = mCallerActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.hotword_item, null);
        updateView(view, position, parent);
        return view;
    }
    
    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        TextView hotwordView = (TextView) view.findViewById(R.id.hotword);
        ImageView logoview = (ImageView) view.findViewById(R.id.hotwordlogo);
        hotwordView.setText(mHotWord.hotword);
        // Important words show the logo, with the launcher image as the default when it cannot be
        // loaded. For other words the logo is hidden explicitly, so a view bound again does not
        // keep it.
        if (mHotWord.type == HotItem.TYPE_IMPORTANT) {
            logoview.setVisibility(View.VISIBLE);
            Utils.displayNetworkImage(logoview, mBitmapLoader, R.drawable.ic_launcher, mHotWord.iconurl, null);
        } else {
            logoview.setVisibility(View.GONE);
        }
        // The click listener is set on the content child, not on the root view.
        view.findViewById(R.id.content).setOnClickListener(this);
    }

    @Override
    public int getHeightUnit() {
        // Returns 2 for important words and 1 for every other type.
        if ( mHotWord.type == HotItem.TYPE_IMPORTANT) {
            return 2;
        } else {
            return 1;
        }
    }
    
    @Override
    public void onClick(View v) {
        String hkey = StatSdkWrapper.getCommonStatStr(mCallerActivity, mHotWord.hotword);
        StatSdkWrapper.onEvent(mCallerActivity, "searchhotword", hkey);
        // When `Utils.isEmpty` finds no jump URL, the word goes to `clickHotItem`. Otherwise the
        // URL opens in the browser, and this row's component info is passed in the bundle.
        if(Utils.isEmpty(mHotWord.jumpurl)){
            clickHotItem(mHotWord.hotword);
        } else {
            LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
            Bundle bundle = new Bundle();
            IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
            launchUtil.launchBrowser("", mHotWord.jumpurl, bundle, false);
        }
    }
}
