/*
 * Shows one song from a card as a list row with icon, title, singer, quality badge and play
 * button, plus an action strip (download, add to play list) that appears when the row is expanded.
 * The constructor picks the song from card.items at the given index. getView inflates the layout,
 * and updateView binds the song and registers this object as click listener for the row, the play
 * button and both actions. onToggle flips mExpanded and asks the hosting ListBrowserActivity to
 * refresh, and the next updateView shows or hides the strip. Clicks hand the song's fields to
 * MusicOrderFunction or open the music plugin page.
 */
package cn.zendarel.miguhui.channel.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.itemdata.AnimationHelper;
import cn.zendarel.miguhui.home.itemdata.AttachListItem;
import cn.zendarel.miguhui.home.itemdata.TypeViewHelper;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.UIDelayDisplay;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.MarkTextView;
import cn.zendarel.music.datamodule.MusicOrderFunction;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.AspLog;

public class MusicSingleColumnItem extends AttachListItem implements View.OnClickListener, UIDelayDisplay.Callback {

    Item item;
    public MusicSingleColumnItem(Activity activity, CardData card,
            IViewDrawableLoader imageLoader, String name, int index,
            AnimationHelper animator, AbstractListItemData.OnToggleListener listener) {
        super(activity, card, imageLoader, name, index, animator, listener);
        // card must be non-null and index must be a valid position in card.items.
        item = card.items[index];
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(mActivity)
                .inflate(R.layout.music_single_column_layout, parent, false);
        updateView(view, position, parent);
        return view;
    }

    /**
     * These view fields are reassigned on every updateView, so they refer to the most recently
     * bound row.
     */
    TextView textView_title, textview_music_type, textView_intro;
    ImageView imageView_icon;
    ImageView music_type_iv;

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        View bg = convertView.findViewById(R.id.item);
        // Both the row background and the play button route to onClick, which plays the song for
        // either of them.
        bg.setOnClickListener(this);
        View play_iv = convertView.findViewById(R.id.imageView_play);
        play_iv.setOnClickListener(this);
        play_iv.setOnTouchListener(mAccidentProofClick);
        MarkTextView markView = (MarkTextView) convertView.findViewById(R.id.mark_layout);
        // 展开后的功能菜单：下载、添加到播放列表
        View rankMusicAction = convertView.findViewById(R.id.rank_music_action);
        // Visibility follows mExpanded, which onToggle flips before asking the list to rebind.
        if(rankMusicAction != null){
            int visiable = mExpanded?View.VISIBLE:View.GONE;
            rankMusicAction.setVisibility(visiable);
        }
        // The strip's labels and click listeners are set up even while it is hidden, so they are
        // ready when it is shown.
        initActionView(rankMusicAction);
        imageView_icon = (ImageView) convertView.findViewById(R.id.imageView_icon);
        textView_title = (TextView) convertView.findViewById(R.id.textView_title);
        textview_music_type = (TextView) convertView.findViewById(R.id.textview_music_type);
        textView_intro = (TextView) convertView.findViewById(R.id.textView_intro);
        music_type_iv = (ImageView) convertView.findViewById(R.id.music_type_iv);

        if (item != null) {
            String iconurl = item.iconurl;
            Utils.displayNetworkImage(imageView_icon, mImageLoader,
                    R.drawable.icon_music_default, iconurl, null);
            // 音乐名称
            textView_title.setText(item.name);
            // 歌手
            textView_intro.setText(item.author);

            // The quality text view ends GONE in every branch below. Only music_type_iv is ever
            // made visible, and only for supportbest. A song with both flags gets the supportbest
            // text, because that branch runs second.
            if (item.support320k) {
                textview_music_type.setText(R.string.music_type_support320k);
                textview_music_type.setVisibility(View.GONE);
            }

            if (item.supportbest) {
                textview_music_type.setText(R.string.music_type_supportbest);
                textview_music_type.setVisibility(View.GONE);
                music_type_iv.setVisibility(View.VISIBLE);
            } else {
                music_type_iv.setVisibility(View.GONE);
            }

            if (!item.support320k && !item.supportbest) {
                textview_music_type.setVisibility(View.GONE);
            }

            TypeViewHelper.setMarkTextView(markView, item.marktext, item.markcolor);

        }
    }
    /**
     * Like the fields above, these point into the action strip of the most recently bound row.
     */
    TextView opentv = null;
    TextView shartv = null;
    TextView downtv = null;
    View sharmusicitem3;
    ImageView downloadiv;
    ImageView sharmusiciv;
    View downloaditem1;
    View openmusicitem2;
    private void initActionView(View convertView) {
        openmusicitem2 = convertView.findViewById(R.id.item2);
        opentv = (TextView) openmusicitem2.findViewById(R.id.text);
        // item2 is the add-to-play-list action and item1 is the download action; onClick
        // dispatches on these two ids.
        opentv.setText(mActivity.getResources().getString(R.string.rank_music_add_play_list_tv));
        downloaditem1 = convertView.findViewById(R.id.item1);
        downtv = (TextView) downloaditem1.findViewById(R.id.text);
        downtv.setText(mActivity.getResources().getString(R.string.download));
        downloadiv = (ImageView) downloaditem1.findViewById(R.id.img);
        downloadiv.setImageResource(R.drawable.download_black);
        downloaditem1.setOnClickListener(this);
        openmusicitem2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // item1 and item2 are the menu actions set up in initActionView. Every other clicked view,
        // including the row background, plays the song.
        switch (v.getId()) {
            case R.id.item1:
                //下载
                musicDownLoad();
                break;
            case R.id.item2:
                //添加到播放列表
                addPlayMusicList();
                break;
            case R.id.imageView_play:
                AspLog.d("LOG", "play");
                playMusic();
                break;
            default:// 条目的响应为整个item 的点击
                playMusic();
                break;
        }
    }

    /**
     * 添加进播放列表
     */
    private void addPlayMusicList() {
        // saveMusicSupportType turns the three quality flags into the single int type that
        // addPlayMusicList takes. The download path passes the flags unchanged instead.
        int type = MusicOrderFunction.getInstatnce(mActivity).saveMusicSupportType(item.supportbest,
                item.support320k,
                item.supportdoby);
        MusicOrderFunction.getInstatnce(mActivity).addPlayMusicList(item.contentid,
                item.name,
                item.author, item.iconurl, item.orderurl, type);
    }

    /**
     * 下载音乐
     */
    private void musicDownLoad() {
        MusicOrderFunction.getInstatnce(mActivity).musicDownLoad(item.contentid,
                item.name,
                item.author, item.iconurl, item.orderurl, item.supportbest, item.support320k,
                item.supportdoby);
    }

    /**
     * 播放音乐
     */
    private void playMusic() {
        LaunchUtil launch = new LaunchUtil(mActivity);
        Bundle extras = new Bundle();
        extras.putInt("intent_type", 2);
        IntentUtil.setGoodsItem(extras, item);
        IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
        launch.launchBrowser(null, "miguhui://pluginmusic", extras, false);
    }

    int count;
    private boolean mExpanded = false;

    @Override
    public void onToggle(View view) {
        // Base toggle handling runs first, then the local flag flips. Outside a
        // ListBrowserActivity no refresh is requested, so the strip only changes on the next bind.
        super.onToggle(view);
        mExpanded = !mExpanded;
        if (mActivity instanceof ListBrowserActivity) {
            ((ListBrowserActivity) mActivity).notifyDataChanged(this);
        }
    }

    @Override
    public Object onDelayLoad(int index, Object arg) {
        return null;
    }

    @Override
    public void onDalayfinished(int index, Object arg, Object result) {
    }

}
