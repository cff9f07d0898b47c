/*
 * Binds a VideoData record to an inflated detail-info row. getView inflates the layout and passes
 * it to updateView. updateView looks up the child views once, keeps them in a ViewCache stored as
 * the view's tag, and then fills them. It sets the name, a fixed source logo and a free tag, hides
 * the episode count and price, and shows a play count. An all-digit play count is shortened into 亿
 * (hundred millions) or 万 (ten thousands) units; any other non-empty text is shown as given.
 */
package cn.zendarel.video.itemdata;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.home.itemdata.TypeViewHelper;
import cn.zendarel.miguhui.widget.FreeTagView;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.ViewCache;
import elmero.video.db.VideoData;

public class VideoDetailItemData extends AbstractListItemData {

    private VideoData mVideoData;
    private Activity mActivity;

    public VideoDetailItemData(Activity activity, VideoData data) {
        mActivity = activity;
        mVideoData = data;
    }

    /**
     * Only replaces the record; the row shows it after the next updateView call.
     */
    public void setData(VideoData data) {
        mVideoData = data;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = mActivity.getLayoutInflater().inflate(
                R.layout.cartoon_detail_info_item, null);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        // With no record the inflated view is returned with nothing filled in.
        if (mVideoData == null)
            return;

        // A tag means this view was bound before, so the findViewById lookups below run only once
        // per view.
        ViewCache vc = (ViewCache) view.getTag();
        if (vc == null) {
            vc = new ViewCache();
            View PlayCountView = view.findViewById(R.id.play_count);
            vc.put(R.id.play_count, PlayCountView);

            View NameView = view.findViewById(R.id.cartoon_name);
            vc.put(R.id.cartoon_name, NameView);

            View NumView = view.findViewById(R.id.cartoon_num);
            vc.put(R.id.cartoon_num, NumView);

            View PriceView = view.findViewById(R.id.cartoon_price);
            vc.put(R.id.cartoon_price, PriceView);

            View PlayTimeView = view.findViewById(R.id.cartoon_playcount);
            vc.put(R.id.cartoon_playcount, PlayTimeView);

            View FreetagView = view.findViewById(R.id.free_tag);
            vc.put(R.id.free_tag, FreetagView);

            View ImageSourceView = view.findViewById(R.id.imageSource);
            vc.put(R.id.imageSource, ImageSourceView);

            view.setTag(vc);
        }

        TextView NameView = (TextView) vc.get(R.id.cartoon_name);
        TextView NumView = (TextView) vc.get(R.id.cartoon_num);
        TextView PriceView = (TextView) vc.get(R.id.cartoon_price);
        TextView PlayTimeView = (TextView) vc.get(R.id.cartoon_playcount);
        FreeTagView FreetagView = (FreeTagView) vc.get(R.id.free_tag);
        View PlayCountView = vc.get(R.id.play_count);
        ImageView LogoView = (ImageView)vc.get(R.id.imageSource);

        Drawable sourceLogo = mActivity.getResources().getDrawable(R.drawable.migu_detail_videologo);
        LogoView.setImageDrawable(sourceLogo);

        String RemarkText = mVideoData.marktext;
        String Markcolor = mVideoData.markcolor;
        NumView.setVisibility(View.GONE);//不需要显示集数
        PriceView.setVisibility(View.GONE);//不需要显示价格
        // The free tag is set up from the record's mark text and mark colour.
        TypeViewHelper.setFreeTagLayout(FreetagView, RemarkText, Markcolor);

        // An empty name leaves whatever text the name view already had.
        if (NameView != null && !TextUtils.isEmpty(mVideoData.contentname)) {
            NameView.setText(mVideoData.contentname);
        }

        // An empty play count or "0" hides the whole play-count area.
        if (!TextUtils.isEmpty(mVideoData.playcount)
                && !mVideoData.playcount.equals("0")) {
            PlayCountView.setVisibility(View.VISIBLE);
            // Only digits reach the unit formatting; any other non-empty text, such as one already
            // carrying units, is shown unchanged.
            if (mVideoData.playcount.matches("[0-9]*")){
                long playCount = Long.valueOf(mVideoData.playcount);
                // From 100000000 up, units are 亿: 250000000 gives 2.5 and "2.5亿", and 300000000
                // divides exactly and gives "3亿".
                if (playCount >= 100000000) {
                    double inYi = (double) playCount / 100000000;
                    String countText;
                    if (playCount % 100000000 != 0) {
                        countText = String.format("%.1f", inYi);
                        // Rounding to one decimal can give a trailing ".0"; for 100000001 the text
                        // "1.0" becomes "1".
                        countText = countText.replace(".0", "");
                    } else {
                        countText = (int) inYi + "";
                    }
                    PlayTimeView.setText(countText + "亿");
                } else if (playCount >= 10000) {
                    float inWan = (float) playCount / (float) 10000;
                    String countText;
                    // One decimal is kept only below 10万: 15000 gives "1.5万", 20000 gives "2万",
                    // and 125000 gives 12.5, which the int cast cuts to "12万".
                    if (playCount % 10000 != 0 && inWan < 10) {
                        countText = String.format("%.1f", inWan);
                        countText = countText.replace(".0", "");
                    } else {
                        countText = (int) inWan + "";
                    }
                    PlayTimeView.setText(countText + "万");
                } else {
                    // Counts below 10000 are shown exactly as stored, for example "9999".
                    PlayTimeView.setText(mVideoData.playcount);
                }
            } else {
                PlayTimeView.setText(mVideoData.playcount);
            }
        } else {
            PlayCountView.setVisibility(View.GONE);
        }
    }
}
