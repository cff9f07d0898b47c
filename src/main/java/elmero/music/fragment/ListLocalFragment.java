/*
 * Lists the locally stored tracks and lets the user play one or remove it. refreshList reloads
 * musicList from MusicDBTool and hands the same list to the adapter, so row positions match
 * musicList indexes for onItemClick. onResume registers uiHandler with UILogic, and any message to
 * it reloads the list. Removal runs through showMusicMenu, which stores the chosen track in
 * selectedMusic, and then deleteListener. That listener deletes the track from the database, drops
 * it from the in-memory list and moves playback if it was playing, then reloads after a delay.
 */
package elmero.music.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import elmero.music.R;
import elmero.music.adapter.MusicAdapter;
import elmero.music.bean.MusicBean;
import elmero.music.core.PlayLogic;
import elmero.music.db.MusicDBTool;
import elmero.music.logic.UILogic;
import elmero.music.param.MusicStauts;
import elmero.uiframe.activity.CustomAlertDialogBuilder;
import elmero.util.AspLog;

public class ListLocalFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String TAG = "ListLocalFragment";
    private List<MusicBean> musicList;
    private MusicAdapter adapter;
    private View emptyView;

    private View rootView;
    private ListView listView;

    public static ListLocalFragment newInstance() {
        return new ListLocalFragment();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registration happens on every resume so UILogic holds this instance's handler, and the
        // list is reloaded to pick up changes made while paused.
        UILogic.getInstance().setListContentHandler(uiHandler);
        refreshList();   //刷新数据
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = this.inflateView(inflater);
        findView();
        bindData();
        addEvent();
        return rootView;
    }

    @Override
    protected View inflateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pluginmusic_listview_content, null);
    }

    @Override
    protected void findView() {
        listView = (ListView) rootView.findViewById(R.id.musicList_lv);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        emptyView = inflater.inflate(R.layout.pluginmusic_music_local_empty, null);
        // refreshList also sets this view's visibility directly after each reload.
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void bindData() {

        adapter = new MusicAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    protected void addEvent() {
        adapter.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public Handler getUiHandler() {
        return uiHandler;
    }
    
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, whatever its what value, triggers a full reload.
            refreshList();
        }
    };

    /****************************************************************************
     * onItemClick
     *
     ****************************************************************************/

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position indexes musicList directly, which holds because the adapter was last given this
        // same list; the adapter notification afterwards redraws the rows once playback has
        // changed.
        MusicBean music = musicList.get(position);
        PlayLogic.getInstance(getActivity().getApplicationContext()).playByList(music);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_more) {
            // 更多操作的弹窗
            MusicBean item = (MusicBean) v.getTag(R.id.tag_music_id);
            showMusicMenu(item);
        }
    }
    MusicBean selectedMusic = null;
    public String[] menulist_online = new String[]{"添加到我的歌单", "歌曲下载", "振铃下载", "设为彩铃","分享给好友", "移除"};
    /**
     * The single entry here has index 0, the only case deleteListener acts on.
     */
    public String[] menulist_offline = new String[]{"移除"};
    private DialogInterface.OnClickListener noOpClickListener = new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };
    
    public void showMusicMenu(MusicBean music) {
        // selectedMusic must be set here because the dialog callback runs later and reads the
        // track only from this field.
        selectedMusic = music;
        CustomAlertDialogBuilder menuDialog = new CustomAlertDialogBuilder(this.getActivity());
        menuDialog.setTitle("选项");
        
        if (music != null && music.getUrl() != null && music.getUrl().startsWith("http://")) {
            menuDialog.setItems(menulist_online, noOpClickListener);
        } else {
            menuDialog.setItems(menulist_offline, deleteListener);
        }
        AlertDialog menu = menuDialog.create();
        menu.setCanceledOnTouchOutside(true);
        menu.show();
    }
    private DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case 0://delete music
                // Order matters: updateDeleteMusicList records the removed position in
                // selectedIndex, updateSelectedNewMusic uses it to pick the next track, and the
                // delayed reload finally resyncs with the database.
                MusicDBTool.delete(getActivity(),selectedMusic);
                updateDeleteMusicList(selectedMusic);
                updateSelectedNewMusic(selectedIndex);
                delayNotify();
                break;
            default:
                break;
            }
        }
    };
    public void delayNotify() {
        try {
            // Posting on uiHandler runs the reload on the main thread 800 ms later; exceptions in
            // the reload are printed and dropped.
            uiHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    try{
                    AspLog.v(TAG, "delayNotify");
                    refreshList();
                    }catch (Exception e) {
                    	e.printStackTrace();
					}
                }
            }, 800);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    int selectedIndex =0;
    
    public void updateDeleteMusicList(MusicBean deletesong) {
        // selectedIndex stays 0 when the track is null or not found.
        selectedIndex = 0;
        if (deletesong != null) {
            // The loop stops at the first match and records its index; for example, removing the
            // second of three entries sets selectedIndex to 1.
            for (int i = 0; i < musicList.size(); i++) {
                MusicBean one = musicList.get(i);
                if (one.getUrl() == deletesong.getUrl()) {
                    musicList.remove(deletesong);
                    selectedIndex = i;
                    if (selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    break;
                }
            }
        }
        this.adapter.notifyDataSetChanged(musicList);
    }
    
    public void updateSelectedNewMusic(int index) {
        MusicBean m = MusicStauts.getInstance(
                getActivity().getApplicationContext()).getCurMusic();
        // Playback moves only when the removed track is the one now playing, compared by URL.
        if (m != null && m.getUrl().equals(selectedMusic.getUrl())) {// 要删除的选项和当前播放项相等
            // index now points at the entry that slid into the removed slot: removing B from
            // [A,B,C] leaves [A,C], so index 1 plays C; removing C at index 2 leaves [A,B], so the
            // next branch plays the last entry, B.
            if (index < musicList.size()) {
                // continue play
                selectedMusic = musicList.get((index));
                PlayLogic.getInstance(getActivity().getApplicationContext()).playByList(selectedMusic);
            } else if ((musicList != null) && (musicList.size() > 0)
                    && (index >= musicList.size())) {
                selectedMusic = musicList.get(musicList.size() - 1);
                PlayLogic.getInstance(getActivity().getApplicationContext()).playByList(selectedMusic);
            } else if (musicList.size() > 0) {
                selectedMusic = musicList.get(0);
                PlayLogic.getInstance(getActivity().getApplicationContext()).playByList(selectedMusic);
            } else if (musicList.size() ==0 ) {//stop music
                // Removing the only track leaves an empty list with index 0, which reaches this
                // branch and resets the player.
                PlayLogic.getInstance(getActivity().getApplicationContext()).playReset();
            }
        }
        this.adapter.notifyDataSetChanged(musicList);
    }

    /****************************************************************************
     * Set Data
     *
     ****************************************************************************/

    final void refreshList() {
        // Any failure while loading is printed, and the list stays as last shown.
        try {
            musicList = MusicDBTool.getList(getActivity());
            this.adapter.notifyDataSetChanged(musicList);
            // The empty view is hidden first and shown again only for a null or empty result.
            emptyView.setVisibility(View.GONE);

            if (musicList == null || musicList.isEmpty()) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
