/*
 * Binds one favorite or history entry to a list row and handles taps on it. The constructor copies
 * the entry's content id into the nested Item when that id is missing. For songmenu entries with a
 * passid, it also registers for an asynchronous user lookup. When the lookup succeeds, slogan2 is
 * replaced with the owner's nickname and the ListBrowserActivity is asked to refresh this row.
 * initView chooses one of three icon slots and fills the text lines by type key and pageType. A
 * tap either toggles the delete selection in the owning data factory while checkboxes are shown,
 * or starts playback or opens the detail page.
 */
package cn.zendarel.miguhui.collect.itemdata;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.book.datamodule.BookInfo;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.collect.datafactory.CollectDataFactory;
import cn.zendarel.miguhui.collect.datamodule.FavorItem;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.history.datafactory.HistoryDataFactory;
import cn.zendarel.miguhui.util.MusicUtil;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.ReadBookUtils;
import cn.zendarel.miguhui.util.UserInfoHelper;
import cn.zendarel.miguhui.util.UserInfoHelper.OnGetUserInfoListener;
import cn.zendarel.miguhui.util.UserInfoHelper.UserInfo;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.music.bean.MusicBean;
import elmero.music.db.MusicDBTool;
import elmero.music.param.MusicStauts;
import elmero.music.util.TimeUtil;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.util.ThreadUtil;
import elmero.util.UIUtil;

public class CollectItemData extends AbstractListItemData implements OnClickListener, OnGetUserInfoListener{

	private Activity mCallerActivity;
    private FavorItem mItem = null;
    private String type;
    private IViewDrawableLoader viewDrawableLoader;
    /**
     * Checked state for multi-delete. It is shown by the checkbox and reported to the owner
     * through setDelData.
     */
    private boolean mExpanded = false;
    private boolean isCheckBoxVisisble = false;
    /**
     * 0 shows viewing progress, and 1 shows update or completion text from strSlogan. Any other
     * value leaves strSlogan returning an empty string.
     */
    int pageType = 0;
    /**
     * Must be a CollectDataFactory or a HistoryDataFactory, because selection and music playback
     * cast it to one or the other.
     */
    private AbstractListDataFactory owner;
    protected AccidentProofClick mAccidentProofClick;
    
    public CollectItemData(Activity activity, AbstractListDataFactory owner, FavorItem aItem, String type,
            IViewDrawableLoader aViewDrawableLoader) {
        super();
        mCallerActivity = activity;
        mItem = aItem;
        this.type = type;
        viewDrawableLoader = aViewDrawableLoader;
        this.owner = owner;
        // Filling the nested content id lets the now-playing match in initView and the play
        // actions see an id even when only the outer entry carried it.
        if (mItem.item != null) {
            mItem.item.contentid = mItem.item.contentid == null ? mItem.contentid : mItem.item.contentid;
        }
        
        mAccidentProofClick = new AccidentProofClick();
        // The listener stays registered until the lookup fails or a matching, non-empty nickname
        // arrives.
        if ("songmenu".equals(type) && !TextUtils.isEmpty(aItem.passid)) {//只有歌单才去获取用户信息
            UserInfoHelper.getInstance(activity).registerOnGetUserInfoListener(this);
            UserInfoHelper.getInstance(activity).getUserInfo(aItem.passid);
        }
    }

    @Override
    public View getView(int position, ViewGroup parent) {
    	// A new layout is inflated on every call, so no row view is reused; updateView does all
    	// the binding.
    	View convertView = LayoutInflater.from(mCallerActivity).inflate(R.layout.act_collect_result_item_layout, null);
        updateView(convertView, position, parent);

        return convertView;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
    	convertView.setFocusable(false);
        initView(convertView, mItem, type);
    }

	public void setCheckBoxVisible(boolean b) {
		this.isCheckBoxVisisble = b;
	}
	
	/**
	 * Applies a select-all or deselect-all and passes the new state with this entry's content id
	 * to the owner's setDelData.
	 */
	public void setAllCheck(boolean b) {
		mExpanded = b;
		if(owner instanceof CollectDataFactory){
			((CollectDataFactory)owner).setDelData(mItem.contentid,b,this);
		}else{
			((HistoryDataFactory)owner).setDelData(mItem.contentid,b,this);
		}
	}
	
	public void setPageType(int type) {
		this.pageType = type;
	}

	/**
	 * Requires item.item to be non-null, because the name line reads it directly. Each type branch
	 * returns early. Types outside the three branches get only the name, checkbox and hidden
	 * action area.
	 */
	private void initView(View convertView, final FavorItem item, String type) {
		convertView.setOnClickListener(this);
		convertView.setOnTouchListener(mAccidentProofClick);
		int defaultId = R.drawable.icon_video_default;

		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.multiplecheck);
		checkBox.setChecked(mExpanded);
		checkBox.setVisibility(isCheckBoxVisisble? View.VISIBLE: View.GONE);
		
		ImageView iconImage2 = (ImageView) convertView
				.findViewById(R.id.icon2);
		ImageView iconImage3 = (ImageView) convertView
				.findViewById(R.id.icon3);
		ImageView iconImage4 = (ImageView) convertView
				.findViewById(R.id.icon4);

		TextView name = (TextView) convertView.findViewById(R.id.name);
		// Uses the entry's own name when the nested item's name is empty.
		name.setText("" + (TextUtils.isEmpty(item.item.name)? item.name: item.item.name));
		TextView tv1 = (TextView) convertView.findViewById(R.id.slogan);
		TextView tv2 = (TextView) convertView.findViewById(R.id.slogan2);
		ImageView musicTypeImage = (ImageView) convertView
				.findViewById(R.id.image_music_type);
		Button appDown = (Button) convertView
				.findViewById(R.id.search_result_app_down_bt);

		appDown.setOnClickListener(this);
		appDown.setOnTouchListener(mAccidentProofClick);

		FrameLayout actionLayout = (FrameLayout) convertView
				.findViewById(R.id.action_layout);
		actionLayout.setVisibility(View.GONE);
		tv1.setVisibility(View.GONE);

		if ("read".equals(type) || "comic".equals(type)
				|| "cartoon".equals(type)) {
			iconImage2.setVisibility(View.VISIBLE);
			defaultId = R.drawable.icon_read_default;

			Utils.displayNetworkImage(iconImage2, viewDrawableLoader,
					defaultId, item.item.iconurl, null);
			if ("read".equalsIgnoreCase(type)) {
				// Nested type 12 gets a trailing icon. Bounds must be set first, because
				// setCompoundDrawables uses the drawable's bounds as given.
				if (item.item.type == 12) {
					Drawable mReadIcon = mCallerActivity.getResources()
							.getDrawable(R.drawable.read_book_icon);
					mReadIcon.setBounds(0, 0,
							mReadIcon.getMinimumWidth(),
							mReadIcon.getMinimumHeight());
					name.setCompoundDrawables(null, null, mReadIcon, null);
					name.setCompoundDrawablePadding(UIUtil.dip2px(mCallerActivity, 5));
				} else {
					name.setCompoundDrawables(null, null, null, null);
				}
			}
			// Progress mode shows the entry name after "看至" and hides the line when the name is
			// empty. For cartoon entries, setSloganViewTv may then overwrite it with time
			// progress.
			if(pageType == 0){
				tv2.setVisibility(TextUtils.isEmpty(item.name)? View.GONE: View.VISIBLE);
				tv2.setText("看至    " + item.name);
				if("cartoon".equals(type)){
					setSloganViewTv(tv2, item);
				}
			}else{
				tv2.setText("" + strSlogan(type, item));
			}
			appDown.setVisibility(View.GONE);
			return;
		}

		if ("music".equals(type) || "songmenu".equals(type)) {
			iconImage3.setVisibility(View.VISIBLE);
			defaultId = R.drawable.icon_music_default;

			Utils.displayNetworkImage(iconImage3, viewDrawableLoader,
					defaultId, item.item.iconurl, null);
            if ("music".equals(type)) {
                tv2.setText("" + item.item.author);
                // A supportbest song shows the type image and indents the author text by 5dp to
                // clear it.
                if(item.item.supportbest){//是最佳版发光图标
                    musicTypeImage.setVisibility(View.VISIBLE);
                    tv2.setPadding(Utils.dip2px(mCallerActivity, 5), 0, 0, 0);
                }
            } else {
                musicTypeImage
                        .setImageResource(R.drawable.ic_favorites_list_music);
                musicTypeImage.setVisibility(View.VISIBLE);
                // For example, totalcount 12 and slogan2 "by x" display as "12首 by x".
                tv2.setText(item.item.totalcount + "首 " + item.item.slogan2);
                tv2.setPadding(Utils.dip2px(mCallerActivity, 5), 0, 0, 0);
            }
			appDown.setVisibility(View.GONE);
			MusicStauts mMusicStauts = MusicStauts.getInstance(mCallerActivity
					.getApplicationContext());
			MusicBean bean = mMusicStauts.getCurMusic();
			// The highlight is only applied while a song is playing or paused. In those states the
			// current song must be non-null. The row whose content id matches the song id,
			// ignoring case, turns the main color and other rows turn black. Otherwise the
			// layout's default color stays.
			if (mMusicStauts.getPlayerStatus() == MusicStauts.PlayerStatus.Playing
					|| mMusicStauts.getPlayerStatus() == MusicStauts.PlayerStatus.Pausing) {
				if (bean.getId() != null
						&& bean.getId().equalsIgnoreCase(item.item.contentid))
					name.setTextColor(mCallerActivity.getResources().getColor(R.color.home_main_color));
				else
				    name.setTextColor(Color.BLACK);
			}
			return;
		}
		
		if ("video".equals(type) || "live".equals(type)) {
			iconImage4.setVisibility(View.VISIBLE);
			defaultId = R.drawable.icon_video_default;
			Utils.displayNetworkImage(iconImage4, viewDrawableLoader,
					defaultId, item.item.iconurl, null);
			tv1.setText("" + item.name);
			if("live".equals(type)){
			    tv2.setText("正在播放：" + item.item.slogan);
			}else{
			    tv2.setText("" + strSlogan(type, item));
			}
			tv2.setVisibility(View.VISIBLE);
			appDown.setVisibility(View.GONE);
			// In progress mode, valid pos and total values replace the slogan with watch progress.
			if(pageType == 0){
				setSloganViewTv(tv2, item);
			}
			return;
		}
	}

	/**
	 * Leaves the view as it is unless pos and total are both non-empty digit strings. Equal values
	 * show "观看结束" in orange-red. Otherwise pos 90 and total 3600 show "看至" followed by both values
	 * formatted by TimeUtil.formatHHMMSS. Digit strings above Integer.MAX_VALUE make parseInt
	 * throw NumberFormatException.
	 */
	private void setSloganViewTv(TextView sloganView, FavorItem item) {
		if(TextUtils.isEmpty(item.pos) || TextUtils.isEmpty(item.total)
				|| !TextUtils.isDigitsOnly(item.pos) || !TextUtils.isDigitsOnly(item.total)){
			return;
		}
		
		sloganView.setVisibility(View.VISIBLE);
		long pos = Integer.parseInt(item.pos);
		long total = Integer.parseInt(item.total);
		if(pos == total){
			sloganView.setText("观看结束");
			sloganView.setTextColor(0xffff3c02);
		}else{
			sloganView.setText("看至    " + TimeUtil.formatHHMMSS(pos)
					+ "/" + TimeUtil.formatHHMMSS(total));
			sloganView.setTextColor(mCallerActivity.getResources().getColor(R.color.item_second_text_color));
		}
	}
	
	/**
	 * Returns non-empty text only when pageType is 1. A finished read entry with totalcount 30
	 * gives "30章全". An unfinished one gives "更新至" followed by lastupdate. Comic and cartoon use
	 * "话", and video uses "集".
	 */
	private String strSlogan(String type, FavorItem item) {
		if(pageType == 1){
			if (type.equals("read")) {
				return  item.item.isfinished? item.item.totalcount + "章全"
				: "更新至  " + item.item.lastupdate;
			} else if (type.equals("comic") || type.equals("cartoon")) {
				return  item.item.isfinished? item.item.totalcount + "话全"
						: "更新至  " + item.item.lastupdate + "话";
			} else if (type.equals("video")) {
				if (item.item.isfinished) {
					// A finished video with count 0 is shown as "1集全", and 1 is written back into
					// the item.
					if (item.item.totalcount == 0) {
						item.item.totalcount = 1;
					}
					return item.item.totalcount + "集全";
				}
				return "更新至  " + item.item.lastupdate+ "集";
			}
		}
		
		return "";
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// In selection mode a tap only toggles the state, reports it to the owner and redraws the
		// whole list. This requires the activity to be a ListBrowserActivity.
		if (isCheckBoxVisisble) {
			//选中状态
			mExpanded = !mExpanded;
			if(owner instanceof CollectDataFactory){
				((CollectDataFactory)owner).setDelData(mItem.contentid,mExpanded,this);
			}else{
				((HistoryDataFactory)owner).setDelData(mItem.contentid,mExpanded,this);
			}
			ListBrowserActivity browser = (ListBrowserActivity)mCallerActivity;
			browser.notifyDataSetChanged();
			return;
		}
		
		if (mItem.item != null) {
			// Plays starting at this song, queued with the owner's full music list.
			if ("music".equals(type)) {
				if(owner instanceof CollectDataFactory){
					MusicUtil.sequencePlayMusic(mCallerActivity, mItem.item,
							MusicUtil.listToArray(((CollectDataFactory) owner)
									.getMusicItems()));
				}else{
					MusicUtil.sequencePlayMusic(mCallerActivity, mItem.item,
							MusicUtil.listToArray(((HistoryDataFactory) owner)
									.getMusicItems()));
				}
				
			} else if ("read".equals(type) && mItem.item.type == 12 && 
			        owner instanceof HistoryDataFactory) {
				playReadBook();
			} else {
				// A detail URL takes precedence, and orderurl is used only when the detail URL is
				// empty. With neither set, the tap does nothing.
				String detailUrl = null;
				String orderUrl = null;
				if (mItem.item != null) {
					if (!TextUtils.isEmpty(mItem.item.detailurl)) {
						detailUrl = mItem.item.detailurl;
					} else {
						orderUrl = mItem.item.orderurl;
					}
				}
				if (!TextUtils.isEmpty(detailUrl)) {
					PlayUtils.gotoDetail(mCallerActivity, null, mItem.item,
							getUniComponentInfo());
				} else if (!TextUtils.isEmpty(orderUrl)) {
					PlayUtils.doPlayAction(mCallerActivity, null, mItem.item,
							getUniComponentInfo());
				}
			}
		}
	}
	
	/**
	 * Starts audio playback of the item, using the entry name as its slogan. Work queued through
	 * ThreadUtil.queueWork then clears the matching stored music record and requests chapters for
	 * a BookInfo built from the entry.
	 */
	private void playReadBook() {
		if (mItem != null && mItem.item != null) {
			Item[] mReadListArr = new Item[] { mItem.item };
			mItem.item.slogan = mItem.name;
			MusicUtil.playMusic(mCallerActivity, mItem.item);
			ThreadUtil.queueWork(new Runnable() {
				@Override
				public void run() {
					MusicDBTool
							.clear(mCallerActivity,
									MusicUtil.itemTomusicBean(mItem.item));
					BookInfo mBookInfo = new BookInfo();
					mBookInfo.contentid = mItem.contentid;
					mBookInfo.logourl = mItem.item.iconurl;
					mBookInfo.contentname = mItem.item.name;
					mBookInfo.anchorname = mItem.item.author;
					ReadBookUtils mReadBookUtils = new ReadBookUtils(mBookInfo);
					mReadBookUtils.getReadBookChapter(mCallerActivity);
				}
			});
		}
	}
	
    public String getProgramid() {
        return mItem.programid;
    }
    @Override
    public void onGetSuccess(final UserInfo info) {
        // Ignores replies for other passids, because other rows may be registered on the same
        // helper.
        if(mItem == null || info == null || mItem.passid == null ||
                !mItem.passid.equalsIgnoreCase(info.passid)){
            return;
        }
        
        // UI changes are posted to the main thread, and only for a ListBrowserActivity. An empty
        // nickname leaves the listener registered and the slogan unchanged.
        if(mCallerActivity instanceof ListBrowserActivity){
            mCallerActivity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    if(!TextUtils.isEmpty(info.nickname)){
                        UserInfoHelper.getInstance(mCallerActivity).removeOnGetUserInfoListener(CollectItemData.this);
                        mItem.item.slogan2 = "by " + info.nickname;
                        ((ListBrowserActivity)mCallerActivity).notifyDataChanged(CollectItemData.this);
                    }
                }
            });
            
        }
    }
    @Override
    public void onGetFailure() {
        // On failure the row unregisters and keeps its existing slogan2.
        UserInfoHelper.getInstance(mCallerActivity).removeOnGetUserInfoListener(this);
    }
}
