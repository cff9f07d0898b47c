/*
 * Shows one download record as a row in a list that can switch between a normal mode and a
 * multi-select mode. getView inflates the row and updateView fills it from the held
 * DownloadProgressData and the two mode flags. onClick either toggles the row's selection and
 * reports it to the owning factory through getDelData, or starts playback; in both cases it then
 * sends a statistics event. Progress updates reach the row through handleMyDownloadProgress, which
 * copies matching data into the held record so the next updateView shows it.
 */
package cn.zendarel.miguhui.download;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.home.itemdata.GameViewHelper;
import cn.zendarel.miguhui.home.itemdata.TypeViewHelper;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.RoundRectProgressBar;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.AccidentProofClick;

public class DownloadMultisetDeployItemData extends AbstractListItemData
        implements DownloadProgressStdReceiver.DownloadProgressMatcher, View.OnClickListener {
    /**
     * Item-type codes checked in getStrDownloadType against the type converted by
     * Utils.convertOrderType2ItemType; they are not the raw order types that onClick compares.
     */
    public final static int TYPE_APP = 1;
    public final static int TYPE_GAME = 2;
    public final static int TYPE_MUSIC_SONG = 3;
    public final static int TYPE_MUSIC_ALBUM = 4;
    public final static int TYPE_BOOK = 5;
    public final static int TYPE_VIDEO = 6;
    public final static int TYPE_CARTOON = 7;
    public final static int TYPE_COMIC = 8;
    public final static int TYPE_ADVERT = 9;

    private Activity mActivity;

    private DownloadProgressData mDownloadProgressData;
    /**
     * Despite the name, holds whether this row is selected in multi-select mode; updateView copies
     * it into the check box and onClick flips it.
     */
    private boolean mExpanded = false;

    private LayoutInflater mLayoutInflater;

    private AccidentProofClick accidentProofClick;
    /**
     * Owning factory; every selection change is passed to its getDelData so it can track which
     * records are selected.
     */
    DownloadMultisetDeployFactory ower;
    /**
     * When true the row is in multi-select mode: the check box is shown, the action area is
     * hidden, and clicks toggle selection instead of playing.
     */
    private boolean isCheckBoxVisisble = false;
    private boolean isShowSplit = true;

    public DownloadMultisetDeployItemData(DownloadMultisetDeployFactory factory, Activity activity,
            DownloadProgressData downloadProgressData) {
        mActivity = activity;
        mLayoutInflater = LayoutInflater.from(activity);
        mDownloadProgressData = downloadProgressData;
        accidentProofClick = new AccidentProofClick();
        ower = factory;
    }

    public void setCheckBoxVisible(boolean isShow) {
        isCheckBoxVisisble = isShow;
    }

    /**
     * Sets the selection directly instead of toggling it, and still reports it to the factory so
     * the factory's record matches this row.
     */
    public void setAllCheck(boolean isAllCheck) {
        mExpanded = isAllCheck;
        ower.getDelData(mDownloadProgressData, isAllCheck);
    }

    /**
     * Inflates a fresh row on every call without attaching it to parent, then fills it through
     * updateView.
     */
    public View getView(int position, ViewGroup parent) {
        View view = mLayoutInflater.inflate(
                R.layout.download_multis_item_layout, null);
        updateView(view, position, parent);
        return view;
    }

    /**
     * Returns without touching the view when either the record or the view is null. The visibility
     * of the check box and the action area is set again on every call, so a reused view follows
     * the current mode.
     */
    public void updateView(View convertView, int position, ViewGroup parent) {
        if (mDownloadProgressData == null || convertView == null)
            return;
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.multiplecheck);
        checkBox.setChecked(mExpanded);
        if (isCheckBoxVisisble) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView slogan = (TextView) convertView.findViewById(R.id.slogan);
        TextView slogan2 = (TextView) convertView.findViewById(R.id.slogan2);
        TextView downloadSize = (TextView) convertView.findViewById(R.id.download_size_tv);
        View split = convertView.findViewById(R.id.view_split);
        RoundRectProgressBar progress = (RoundRectProgressBar) convertView.findViewById(R.id.progress);
        FrameLayout actionView = (FrameLayout) convertView.findViewById(R.id.action_layout);
        if (isCheckBoxVisisble) {
            actionView.setVisibility(View.GONE);
        } else {
            actionView.setVisibility(View.VISIBLE);
        }
        if (isShowSplit) {
            split.setVisibility(View.VISIBLE);
        } else {
            split.setVisibility(View.GONE);
        }
        // The whole row and the check box both route to onClick, so tapping either one toggles
        // selection in multi-select mode.
        convertView.setOnClickListener(this);
        name.setText(mDownloadProgressData.getFileName(mDownloadProgressData.mDownloadTag));
        // The type comes only from the order URL: the raw order type is read first, then converted
        // to one of the TYPE_ codes above.
        int type = Utils.convertOrderType2ItemType(Utils.getOrderType(mDownloadProgressData.mOrderUrl));

        ImageView picture = (ImageView) convertView.findViewById(R.id.icon);
        picture.setVisibility(View.GONE);

        String strType = getStrDownloadType(type);
        progress.setVisibility(View.GONE);
        slogan.setText(strType);
        slogan.setTextColor(mActivity.getResources().getColor(R.color.item_second_text_color));

        downloadSize.setText(Utils.getFormatUnitSize(
                GameViewHelper.getAppSize(mDownloadProgressData), 0));
        // The case is chosen by label text, so both TYPE_CARTOON and TYPE_COMIC rows keep an empty
        // action area.
        if ("漫画".equalsIgnoreCase(strType) || "动画".equalsIgnoreCase(strType)) {
            // comics and animations get no action view
        } else {
            TypeViewHelper.setActionView(TypeViewHelper.getItemType(mDownloadProgressData),
                    actionView);
        }

        slogan.setVisibility(View.GONE);

        checkBox.setOnClickListener(this);
        checkBox.setOnTouchListener(accidentProofClick);
    }

    /**
     * Maps each TYPE_ code to a display label. Song and album share the music label, and any other
     * code, including TYPE_ADVERT, falls back to the game label.
     */
    private String getStrDownloadType(int type) {
        String strDownloadType = "";

        switch (type) {
            case TYPE_APP:
                strDownloadType = "应用";
                break;
            case TYPE_GAME:
                strDownloadType = "游戏";
                break;
            case TYPE_BOOK:
                strDownloadType = "书籍";
                break;
            case TYPE_CARTOON:
                strDownloadType = "动画";
                break;
            case TYPE_MUSIC_ALBUM:
            case TYPE_MUSIC_SONG:
                strDownloadType = "音乐";
                break;
            case TYPE_VIDEO:
                strDownloadType = "视频";
                break;
            case TYPE_COMIC:
                strDownloadType = "漫画";
                break;
            default:
                strDownloadType = "游戏";
                break;
        }
        return strDownloadType;
    }

    @Override
    public void onClick(View v) {
        // The activity must be a ListBrowserActivity. Refreshing the whole list makes updateView
        // redraw the check box from the flipped flag.
        if (isCheckBoxVisisble) {
            mExpanded = !mExpanded;
            ower.getDelData(mDownloadProgressData, mExpanded);
            ((ListBrowserActivity)mActivity).notifyDataSetChanged();
        } else {
            PlayUtils.doPlayAction(mActivity, mDownloadProgressData, getUniComponentInfo());
        }
        String groupId = null;
        int actionType = -1;
        String gcid = "";
        // Raw order type, not the converted item type, so its numbers differ from the TYPE_
        // constants.
        int itemType = Utils.getOrderType(mDownloadProgressData.mOrderUrl);
        if (!TextUtils.isEmpty(mDownloadProgressData.mOrderUrl)) {
            Uri uri = Uri.parse(mDownloadProgressData.mOrderUrl);
            // The programid parameter is used only for order type 4; every other case uses
            // contentid when present. groupId stays null when neither applies or the URL is empty.
            // Example: order type 4 with programid=X and contentid=Y gives X, while order type 3
            // with the same URL gives Y.
            if (TextUtils.isEmpty(uri.getQueryParameter("programid")) || itemType != 4) {
                if (!TextUtils.isEmpty(uri.getQueryParameter("contentid"))) {
                    groupId = uri.getQueryParameter("contentid");
                }
            } else {
                groupId = uri.getQueryParameter("programid");
            }
        }
        // Order types not listed here send an empty gcid with action type -1.
        if (itemType == 3) {
            gcid = "book";
            actionType = 5;
        } else if (itemType == 5) {
            gcid = "cartoon";
            actionType = 4;
        } else if (itemType == 6) {
            gcid = "comic";
            actionType = 4;
        } else if (itemType == 2) {
            gcid = "music";
            actionType = 2;
        } else if (itemType == 4) {
            gcid = "video";
            actionType = 3;
        }
        MiguEvent.Builder build = new MiguEvent.Builder(mActivity);
        build.setEvent(7).setEventType(actionType).setObjectId(4)
                .setObject(MiguEvent.fixgcid(gcid, groupId));
        build.build().report();
    }

    /**
     * Matches by equals on the held record. On a match the held object is updated in place, and
     * returning true tells the caller that this row took the update.
     */
    public boolean handleMyDownloadProgress(DownloadProgressData data) {
        boolean isHandled = false;
        if (mDownloadProgressData != null && mDownloadProgressData.equals(data)) {
            isHandled = true;
            mDownloadProgressData.updateFrom(data);
        }
        return isHandled;
    }

    public boolean isShowSplit() {
        return isShowSplit;
    }

    /**
     * Takes effect the next time updateView runs.
     */
    public void setShowSplit(boolean isShowSplit) {
        this.isShowSplit = isShowSplit;
    }
}
