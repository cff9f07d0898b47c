/*
 * Renders the "play in order" header row of a song list and routes its clicks. updateView formats
 * a count label from the item total, greys the bracketed part, and wires both the row and an
 * add-to-list icon to onClick. The setters for items, title, SongMenuData, visibility flags and
 * playlist id must run before the view is built or refreshed, because updateView and onClick read
 * those fields directly. A row click starts playback in order from the first item. An icon click
 * opens either the playlist-manage screen or, after a login check, the add-to-song-list screen.
 */
package cn.zendarel.music.itemdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.util.MusicUtil;
import cn.zendarel.music.datafactory.AddSongListDataFactory;
import cn.zendarel.music.datafactory.MyMusicPlayListManageDataFactory;
import cn.zendarel.music.datamodule.SongMenuData;

import elmero.uiframe.item.AbstractListItemData;
import elmero.util.CompareUtil;

/**
 * 顺序播放音乐单曲的ItemData
 */
public class SequencePlayMusicItem extends AbstractListItemData implements
        View.OnClickListener {

    /**
     * Songs shown on the page; the count label uses its length and playback starts from its first
     * element.
     */
    Item[] items;
    SongMenuData mSongMenuData;
    String titleName;
    /**
     * The add-to-list icon is shown only when both this flag and ismine are true;
     * setAddToMusicSongListState sets the two together.
     */
    boolean isVisibleAddMusicSongList = false;
    boolean ismine = false;
    /**
     * Passed to MusicUtil.sequencePlayMusic; stays empty unless setPlayListId is called.
     */
    String playListId = "";
    /**
     * Must be an Activity by the time the row is clicked, because onClick casts it to start
     * playback.
     */
    Context mContext;

    /**
     * @param items
     *            当前页面的数据
     */
    public SequencePlayMusicItem(Context context, Item[] items) {
        mContext = context;
        this.items = items;
    }

    public void setItems(Item[] item) {
        this.items = item;
    }

    /**
     * 歌单标题
     * 
     * @param titleName
     */
    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public void setSongMenuData(SongMenuData data) {
        mSongMenuData = data;
    }

    public void setAddToMusicSongListState(boolean isVisible, boolean ismine) {
        this.ismine = ismine;
        isVisibleAddMusicSongList = isVisible;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.sequence_playmusic_item_layout, parent, false);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {

        if (items == null || items.length < 0) {
            return;
        }
        TextView content = (TextView) view
                .findViewById(R.id.sequence_playmusic_num_tv);
        // The string resource is formatted with items.length as its only argument.
        content.setText("" + mContext
                .getString(R.string.sequence_playmusic_num_tv, items.length));

        String contentText = content.getText().toString();
        // Locates the bracketed part of the formatted text to tint. For a text such as "Play all
        // (12)", startIndex is 9 and endIndex becomes 13 after the +1, so the span covers "(12)".
        int startIndex = contentText.indexOf("(");
        int endIndex = contentText.toString().indexOf(")");
        endIndex = endIndex + 1;
        SpannableStringBuilder style = new SpannableStringBuilder(contentText);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")),
                startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(style);

        ImageView addToMusicSongListImage = (ImageView) view
                .findViewById(R.id.add_to_music_songlist_iv);
        // Only ever switches the icon to visible; when either flag is false the icon keeps
        // whatever visibility the layout or an earlier bind gave it.
        if (isVisibleAddMusicSongList && ismine) {
            addToMusicSongListImage.setVisibility(View.VISIBLE);
        }
        // onClick compares this tag to choose between the manage screen and the add-to-list flow.
        addToMusicSongListImage.setTag("" + mContext
                .getString(R.string.songlist_manager_tv));
        addToMusicSongListImage.setOnClickListener(this);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.add_to_music_songlist_iv:
            String tag = (String) v.getTag();
            // A matching tag opens the playlist-manage screen with the song menu, the items as a
            // list and the title. It then returns without taking the login path.
            if (CompareUtil.compareString(tag,
                    mContext.getString(R.string.songlist_manager_tv))) {
                Intent intent = MyMusicPlayListManageDataFactory.getLaunchIntent(mContext, mSongMenuData, MusicUtil.arrayToList(items), "" + titleName);
                mContext.startActivity(intent);
                return;
            }

            // Otherwise the add-to-song-list screen opens only after LoginVerifier reports
            // success; a failed login does nothing.
            LoginVerifier verifier = new LoginVerifier(mContext);
            verifier.ensureLoggedUsing(0, true, new LoginResultHandler() {

                @Override
                public void onLoggedSuccess() {
                    Intent intent = AddSongListDataFactory.getIntent(mContext,
                            0, MusicUtil.arrayToString(items), "");
                    mContext.startActivity(intent);
                }

                @Override
                public void onLoggedFail() {
                }
            });
            break;
        default:
            // Any other click, meaning the row itself, plays the whole array in order from
            // items[0]. A null or empty array does nothing.
            if (items != null && items.length > 0) {
                MusicUtil.sequencePlayMusic((Activity)mContext, items[0], items, getPlayListId());// 顺序播放音乐
            }
            break;
        }
    }

    public void setPlayListId(String playlistId) {
        playListId = playlistId;
    }
    
    public String getPlayListId() {
        return playListId;
    }
}
