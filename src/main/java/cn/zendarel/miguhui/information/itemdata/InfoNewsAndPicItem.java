/*
 * A list row for a news item that is plain text, text with a picture, or text with a video
 * thumbnail. getView inflates the row layout and hands it to updateView, which fills in the title,
 * source and relative time. updateView shows or hides the thumbnail and play overlay according to
 * infotype and iconurl, and shows the separator line according to setSplitVisable. A tap opens
 * detailurl in the in-app browser through LaunchUtil. The static helpers turn timestamps into
 * relative or yy/MM/dd labels.
 */
package cn.zendarel.miguhui.information.itemdata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.information.datamodule.InfoItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.RecycledImageView;

public class InfoNewsAndPicItem extends AbstractListItemData implements View.OnClickListener{

    private InfoItem mNewsAndPicinfo;

    private Activity mCallerActivity;

    private ViewDrawableLoader mBitmapLoader;

    /**
     * Read on every updateView call, so a change shows only at the next bind.
     */
    private boolean bSplitVisable = false;

    /**
     * Passed with each icon URL to Utils.displayNetworkImage.
     */
    private String mBaseUrl;

    public InfoNewsAndPicItem(Activity callerActivity,
            InfoItem newsandpicinfo, ViewDrawableLoader pbitmapLoader,
            String base) {
        mCallerActivity = callerActivity;
        this.mNewsAndPicinfo = newsandpicinfo;
        this.mBitmapLoader = pbitmapLoader;
        mBaseUrl = base;
    }

    @Override
    public View getView(int position, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
        View view = inflater.inflate(R.layout.migu_info_news_and_pic_item,
                parent, false);

        updateView(view, position, parent);

        return view;
    }

    /**
     * Every view is looked up by id, so convertView must come from the migu_info_news_and_pic_item
     * layout.
     */
    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {

        convertView.setOnClickListener(this);

        View viewLine = convertView.findViewById(R.id.viewLine);
        TextView title = (TextView) convertView.findViewById(R.id.info_title);
        TextView source = (TextView) convertView
                .findViewById(R.id.info_source);
        TextView createTime = (TextView) convertView
                .findViewById(R.id.info_createtime);

        RecycledImageView infoPic = (RecycledImageView) convertView
                .findViewById(R.id.info_pic);
        RecycledImageView infoPlay = (RecycledImageView) convertView
                .findViewById(R.id.info_play);
        RelativeLayout rlPic = (RelativeLayout) convertView
                .findViewById(R.id.rl_pic);

        // INVISIBLE keeps the line's space, so the row is the same height either way.
        if (bSplitVisable) {
            viewLine.setVisibility(View.VISIBLE);
        } else {
            viewLine.setVisibility(View.INVISIBLE);
        }

        // Type 1 hides the whole picture block, type 2 shows the picture without the play icon,
        // and type 4 shows it with the play icon. Any other value leaves the visibilities as they
        // were.
        if (mNewsAndPicinfo.infotype == 1) {
            rlPic.setVisibility(View.GONE);
        } else if (mNewsAndPicinfo.infotype == 2) {
            infoPlay.setVisibility(View.GONE);
            // With an empty icon URL the picture block is hidden even for type 2 and type 4 items.
            if (TextUtils.isEmpty(mNewsAndPicinfo.iconurl)) {
                rlPic.setVisibility(View.GONE);
                infoPic.setVisibility(View.GONE);
            } else {
                rlPic.setVisibility(View.VISIBLE);
                infoPic.setVisibility(View.VISIBLE);
                Utils.displayNetworkImage(infoPic, mBitmapLoader, getDefaultIconRid(),
                        mNewsAndPicinfo.iconurl, mBaseUrl);
            }
        } else if (mNewsAndPicinfo.infotype == 4) {
            infoPlay.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mNewsAndPicinfo.iconurl)) {
                rlPic.setVisibility(View.GONE);
                infoPic.setVisibility(View.GONE);
            } else {
                rlPic.setVisibility(View.VISIBLE);
                infoPic.setVisibility(View.VISIBLE);
                Utils.displayNetworkImage(infoPic, mBitmapLoader, getDefaultIconRid(),
                        mNewsAndPicinfo.iconurl, mBaseUrl);
            }
        }

        if (!TextUtils.isEmpty(mNewsAndPicinfo.title)) {
            title.setText(mNewsAndPicinfo.title);
        }
        if (!TextUtils.isEmpty(mNewsAndPicinfo.infofrom)) {
            source.setText(mNewsAndPicinfo.infofrom);
        }
        // The timestamp is in milliseconds and becomes a relative label through showTime.
        if (mNewsAndPicinfo.createtime != null
                && mNewsAndPicinfo.createtime > 0) {
            createTime.setText(showTime(
                    new Date(mNewsAndPicinfo.createtime.longValue()), "yy/MM/dd"));
        }
        convertView.setOnClickListener(this);

    }

    private int getDefaultIconRid() {
        return R.drawable.ic_info_default;
    }

    /**
     * Compares calendar fields of now and the given time in the order year, month, day. The first
     * field where now is larger returns the yy/MM/dd date. After that it returns an hours-ago
     * label, then a minutes-ago label, and otherwise the "just now" label. For example, 15:40 now
     * against 15:10 on the same day gives "30分钟前".
     */
    @SuppressWarnings("unused")
    public static String getTime(long time) {
        Calendar c = Calendar.getInstance();
        Calendar cResponse = Calendar.getInstance();
        cResponse.setTime(new Date(time));
        int year = c.get(Calendar.YEAR);
        if (year > cResponse.get(Calendar.YEAR)) {
            return getFormatTime(time);
        }
        int currMonth = c.get(Calendar.MONTH);
        int lastMonth = cResponse.get(Calendar.MONTH);
        if (currMonth > lastMonth) {
            return getFormatTime(time);
        }
        int currDay = c.get(Calendar.DAY_OF_MONTH);
        int lastDay = cResponse.get(Calendar.DAY_OF_MONTH);
        if (currDay > lastDay) {
            return getFormatTime(time);
        }

        int currHour = c.get(Calendar.HOUR);
        int lastHour = cResponse.get(Calendar.HOUR);
        if (currHour > lastHour) {
            return currHour - lastHour + "小时前";
        }

        int currMinu = c.get(Calendar.MINUTE);
        int lastMinu = cResponse.get(Calendar.MINUTE);
        if (currMinu > lastMinu) {
            return currMinu - lastMinu + "分钟前";
        }
        return "刚刚";
    }

    /**
     * Works on the absolute gap between now and date, so future times are labelled like past ones.
     * Under 60 s the label is "just now", under 1 h it is whole minutes, under 24 h whole hours,
     * and beyond that yy/MM/dd. A gap of 7,500,000 ms is 125 minutes, so the label is 7,500,000 /
     * 3,600,000 = 2 hours ago. A null date gives "".
     */
    public static String showTime(Date date, String formatStyle) {

        String dateDur = "";

        if (date != null) {
            long time_now = System.currentTimeMillis();
            long time_date = date.getTime();
            long time_temp = Math.abs(time_now - time_date);
            if ((time_temp < 60 * 1000)) {
                dateDur = "刚刚";
            } else if ((time_temp >= 60 * 1000 && time_temp < 60 * 60 * 1000)) {
                dateDur = (time_temp / (60 * 1000)) + "分钟前";
            } else if ((time_temp >= 60 * 60 * 1000 && time_temp < 24 * 60 * 60 * 1000)) {
                dateDur = (time_temp / (60 * 60 * 1000)) + "小时前";
            }
            else {
                SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd");
                dateDur = sdf.format(date).toString();
            }
        }
        return dateDur;
    }

    @SuppressLint("SimpleDateFormat")
    private static String getFormatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd",
                Locale.getDefault());
        Date date = new Date(time);
        return sdf.format(date);
    }

    /**
     * Does nothing unless Utils.isUrlString accepts detailurl. A null title is passed as "", and
     * the item's getUniComponentInfo travels in the extras bundle.
     */
    @Override
    public void onClick(View view) {
        if (Utils.isUrlString(mNewsAndPicinfo.detailurl)) {
            LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
            String title = TextUtils.isEmpty(mNewsAndPicinfo.title) ? ""
                    : mNewsAndPicinfo.title;
            Bundle extras = new Bundle();
            IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
            launchUtil.launchBrowser(title, mNewsAndPicinfo.detailurl, extras, false);
        }
    }

    public boolean isSplitVisable() {
        return bSplitVisable;
    }

    /**
     * Takes effect at the next updateView.
     */
    public void setSplitVisable(boolean bSplitVisable) {
        this.bSplitVisable = bSplitVisable;
    }

}
