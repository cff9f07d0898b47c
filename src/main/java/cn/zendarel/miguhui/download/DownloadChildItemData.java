/*
 * Builds and refreshes one row of a grouped download-manager list for a single
 * DownloadProgressData record, picking icon, labels and action widgets by resource type and by
 * group type. getView inflates a fresh row and passes it to updateView, which reads the shared
 * state: the selection flag mExpanded, checkbox mode, downloadCount and mGroupType, all set by the
 * owning factory or by clicks. Clicks on the row, the action area and the delete view all go to
 * onClick, which either toggles the row's selection in the factory or plays, opens or downloads
 * the item and reports a statistics event. handleMyDownloadProgress lets the download receiver
 * push progress into the held record. removeMe detaches the row from each DownloadGroupItemData
 * group before the factory refreshes its title and list.
 */
package cn.zendarel.miguhui.download;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.itemdata.GameViewHelper;
import cn.zendarel.miguhui.home.itemdata.TypeViewHelper;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.MusicUtil;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.UIDelayDisplay;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.RoundRectProgressBar;
import cn.zendarel.music.datamodule.MusicOrderFunction;

import java.io.File;
import java.util.List;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.download.db.DownloadField;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ExpandableListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.util.UIUtil;

public class DownloadChildItemData extends AbstractListItemData implements
		DownloadProgressStdReceiver.DownloadProgressMatcher, View.OnClickListener {

	public static final String TAG = "DownloadingChildItemData";
	private Activity mActivity;
	protected IViewDrawableLoader mBitmapLoader;
	protected String mBaseUrl;
	/**
	 * A value of 0 selects download-progress views and download actions in updateView and onClick;
	 * any other value selects type-specific views, play or open actions and name colouring.
	 */
	public final int mGroupType;

	private LayoutInflater mLayoutInflater;
	private DownloadProgressData mDownloadProgressData;

	/**
	 * Holds the deletion set, title and multi-episode screen; setAllCheck, removeMe and
	 * checkbox-mode clicks call it with no null check, although the constructor accepts null.
	 */
	private DownloadListCreateFactory owner = null;

	/**
	 * Serves as this row's checked state: updateView copies it into the checkbox, and setAllCheck,
	 * onToggle, removeMe and checkbox-mode clicks change it.
	 */
	private boolean mExpanded = false;
	private boolean isCheckBoxVisisble = false;
	private int mDeleteWidth;
	/**
	 * Number of downloaded items grouped under this record; above 1, cartoon and comic rows show a
	 * collection count, and a row click opens the multi-episode view instead of playing.
	 */
	private int downloadCount;
	
	private AccidentProofClick accidentProofClick=new AccidentProofClick();

	/**
	 * Both loaders are built once in the constructor; setIconImageView copies one of them into
	 * mBitmapLoader, so that choice persists for later calls.
	 */
	private IViewDrawableLoader mBitmapLoaderTenPx;
	private IViewDrawableLoader mBitmapLoaderTwentyPx;
	
	public static final int TYPE_APP = 1;
	public static final int TYPE_GAME = 2;
	public static final int TYPE_MUSIC_SONG = 3;
	public static final int TYPE_MUSIC_ALBUM = 4;
	public static final int TYPE_BOOK = 5;
	public static final int TYPE_VIDEO = 6;
	public static final int TYPE_CARTOON = 7;
	public static final int TYPE_COMIC = 8;
	public static final int TYPE_ADVERT = 9;
	
	/**
	 * Playlist handed to sequential music playback on a row click; it stays null until
	 * setMusicItems is called.
	 */
	private List<Item> musicItemsList;

	@Override
	public View getView(int position, ViewGroup parent) {
		// Inflated with no parent, so each call builds a new row and its state is restored
		// entirely by updateView.
		View v = mLayoutInflater.inflate(R.layout.migu_download_manager, null);
		updateView(v, position, parent);
		return v;
	}

	public DownloadChildItemData(Activity activity,
			IViewDrawableLoader bitmapLoader, String baseUrl,
			DownloadProgressData data, DownloadListCreateFactory factory,
			int gtype, int downloadCount) {
		super(factory != null ? factory.getOnToggleListener() : null);
		mActivity = activity;
		mBitmapLoader = bitmapLoader;
		mBaseUrl = baseUrl;
		mGroupType = gtype;
		mLayoutInflater = LayoutInflater.from(mActivity);
		mDownloadProgressData = data;
		owner = factory;
		mDeleteWidth = activity.getResources().getDimensionPixelSize(
				R.dimen.downloadItem_delete_width);
		this.downloadCount = downloadCount;
		
		// Example at density 2.0: roundRectWidth is 300 px and the drawable is 300 x 400 (4/3
		// ratio); the game loader below gives a 160 x 160 square.
		int roundRectWidth=(int)(UIUtil.getDisplayMetric(mActivity).density*300/2);
		mBitmapLoaderTenPx=new ViewDrawableLoader(mActivity, new RoundRectDrawableListener(roundRectWidth, roundRectWidth*4/3, (int)mActivity.getResources().getDimension(R.dimen.round_rect_corner_normal)));
		int gameWidth=(int)(UIUtil.getDisplayMetric(mActivity).density*160/2);
		mBitmapLoaderTwentyPx=new ViewDrawableLoader(mActivity, new RoundRectDrawableListener(gameWidth, gameWidth, (int)mActivity.getResources().getDimension(R.dimen.round_rect_corner_game)));
	}
	
	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}

	public void setCheckBoxVisible(boolean isVisible) {
		isCheckBoxVisisble = isVisible;
	}

	/**
	 * Records the selection and registers or unregisters the record in the factory's deletion set;
	 * it does not redraw the row itself.
	 */
	public void setAllCheck(boolean isChecked) {
		mExpanded = isChecked;
		owner.setDelData(mDownloadProgressData, mExpanded);
	}

	private UIDelayDisplay mUIDelayDisplay;
	@Override
	public void updateView(View view, int position, ViewGroup parent) {

		// Returns before touching any widget when there is no record or no view to bind.
		if ((mDownloadProgressData == null) || (null == view))
			return;

		View downloadView = view.findViewById(R.id.download_item);
		final CheckBox checkBox = (CheckBox) view
				.findViewById(R.id.multiplecheck);
		// The checkbox state must be set on every bind because rows are newly inflated and keep
		// nothing from earlier binds.
		checkBox.setChecked(mExpanded);

		if (isCheckBoxVisisble) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
		}

		TextView nameTv = (TextView) view.findViewById(R.id.name);
		TextView sloganTv = (TextView) view.findViewById(R.id.slogan);
		TextView slogan2Tv = (TextView) view.findViewById(R.id.slogan2);
		TextView downloadSizeTv = (TextView) view
				.findViewById(R.id.download_size_tv);
		TextView collectNumTv = (TextView) view
				.findViewById(R.id.downloaded_collect_num_tv);

		// Name colouring applies only in non-zero groups; the content id is taken from the
		// record's order URL.
		if (mGroupType != 0) {
			String contendid = PlayUtils
					.getContentId(mDownloadProgressData.mOrderUrl);
			setPlayMusicView(contendid,nameTv);
		}

		RoundRectProgressBar progress = (RoundRectProgressBar) view
				.findViewById(R.id.progress);

		FrameLayout actionLayout = (FrameLayout) view
				.findViewById(R.id.action_layout);

		if (isCheckBoxVisisble) {
			actionLayout.setVisibility(View.GONE);
		} else {
			actionLayout.setVisibility(View.VISIBLE);
		}

		TextView actions = (TextView) view.findViewById(R.id.action_text);

		View deleteView = view.findViewById(R.id.delete);
		// The delete view is always hidden here, though it still gets the click listener below.
		deleteView.setVisibility(View.GONE);

		View.OnClickListener pListener = this;
		downloadView.setOnClickListener(pListener);

		nameTv.setText(mDownloadProgressData.getFileName(mDownloadProgressData.mDownloadTag));

		// The result is compared with the TYPE_ constants below; validateIsSystemHandle treats -1
		// as a type with no in-app handler.
		int resType = Utils
				.convertResType2ItemType(mDownloadProgressData.mResType);
		
		setIconImageView(resType, view, progress,sloganTv,slogan2Tv,downloadSizeTv,collectNumTv);
		
		String downloadType = getStrDownloadType(resType);
		
		if (mGroupType == 0) {
			GameViewHelper
					.setDownloadView(sloganTv, slogan2Tv, actionLayout, progress,
							mDownloadProgressData, false);
		} else {
			if (resType == TYPE_MUSIC_SONG || resType==TYPE_MUSIC_ALBUM) {
				actionLayout.setVisibility(View.GONE);
			}
			// APK and game records keep the progress bar; the last argument is true only when the
			// row's X position is non-zero.
			if (mDownloadProgressData.mResType == DownloadField.RESTYPE_APK ||
					mDownloadProgressData.mResType == DownloadField.RESTYPE_GAME) {
				progress.setVisibility(View.VISIBLE);
				actions.setVisibility(View.GONE);
				GameViewHelper.setDownloadView(sloganTv, slogan2Tv, actionLayout,
						progress, mDownloadProgressData, view.getX()!=0);
				sloganTv.setText(downloadType);
				sloganTv.setTextColor(mActivity.getResources().getColor(
						R.color.item_second_text_color));
				downloadSizeTv.setText(Utils.getFormatUnitSize(GameViewHelper.getAppSize(mDownloadProgressData),0));
				collectNumTv.setText("");
			} else {
				progress.setVisibility(View.GONE);
				sloganTv.setText(downloadType);
				sloganTv.setTextColor(mActivity.getResources().getColor(
						R.color.item_second_text_color));
				downloadSizeTv.setText(Utils.getFormatUnitSize(GameViewHelper.getAppSize(mDownloadProgressData),0));
				int type = TypeViewHelper.getItemType(mDownloadProgressData);
				TypeViewHelper.setActionView(type, actionLayout);
				collectNumTv.setText("");
				// Compares against the labels from getStrDownloadType, so renaming the cartoon or
				// comic label changes this check.
				if ((downloadType.equals("动画") || downloadType.equals("漫画"))
						&& downloadCount > 1) {
					String cartoon_slogan2_text = mDownloadProgressData
							.getFileName(mDownloadProgressData.mDownloadTag);
					// Trims the name at the first '[': for example "Title[05]" becomes "Title",
					// while a name without '[' is kept whole.
					int startIndex =0;
					try{
						startIndex=cartoon_slogan2_text.indexOf("[");
						if(startIndex != -1){
							cartoon_slogan2_text = cartoon_slogan2_text.substring(0,
									cartoon_slogan2_text.indexOf("["));
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					nameTv.setText(cartoon_slogan2_text);
					collectNumTv.setText(mActivity.getString(
							R.string.downloaded_count_collect_num, downloadCount));
					actionLayout.setVisibility(View.GONE);
				}
				// In non-zero groups every record type other than APK and game ends with the
				// action area hidden.
				actionLayout.setVisibility(View.GONE);
			}
		}

		// Listeners are attached last so all three clickable areas route to onClick whatever
		// branch ran above.
		actionLayout.setOnClickListener(pListener);
		actionLayout.setOnTouchListener(accidentProofClick);
		deleteView.setOnClickListener(pListener);
	}

	/**
	 * 判断contentId是否在歌单中 是，字体颜色变为主题色 否，字体颜色变为黑色
	 */
	private void setPlayMusicView(String contentId,TextView nameTv) {
		// The lookup uses both the content id and the full order URL to decide the colour.
		if(MusicOrderFunction.getInstatnce(mActivity).isExistMusicList(contentId,
				mDownloadProgressData.mOrderUrl,mActivity)){
			nameTv.setTextColor(mActivity.getResources().getColor(R.color.home_main_color));
		}else{
			nameTv.setTextColor(Color.BLACK);
		}
		
	}

	/**
	 * Shows one of four image views and reuses iconImageView2 as the load target; icon4 is hidden
	 * in every branch that sets visibility. Example: TYPE_VIDEO shows icon3 and loads it through
	 * the 300 x 400 loader with img_default as placeholder. An unrecognised type changes no
	 * visibility, loads into icon, and keeps whichever loader the last call selected.
	 */
	private void setIconImageView(int resType,View view,RoundRectProgressBar progress,TextView sloganTv,TextView slogan2Tv,TextView downloadSizeTv,TextView collectNumTv) {
		ImageView iconImageView1 = (ImageView) view.findViewById(R.id.icon);
		ImageView iconImageView2 = (ImageView) view.findViewById(R.id.icon2);
		ImageView iconImageView3  = (ImageView) view.findViewById(R.id.icon3);
		ImageView iconImageView4  = (ImageView) view.findViewById(R.id.icon4);
		
		int defaultIcon = R.drawable.img_default;
		//app, game, music song
		if(TYPE_APP == resType || TYPE_GAME ==resType||TYPE_MUSIC_SONG ==resType){
			iconImageView1.setVisibility(View.VISIBLE);
			iconImageView2.setVisibility(View.GONE);
			iconImageView3.setVisibility(View.GONE);
			iconImageView4.setVisibility(View.GONE);
			iconImageView2 = iconImageView1;
			defaultIcon = R.drawable.default_144_144;
			if(TYPE_MUSIC_SONG ==resType){
				mBitmapLoader=mBitmapLoaderTwentyPx;
			}else{
				mBitmapLoader=mBitmapLoaderTenPx;
			}
		}else if(TYPE_BOOK==resType){	//book
			iconImageView1.setVisibility(View.GONE);
			iconImageView2.setVisibility(View.VISIBLE);
			iconImageView3.setVisibility(View.GONE);
			iconImageView4.setVisibility(View.GONE);
			mBitmapLoader=mBitmapLoaderTenPx;
		}else if(TYPE_VIDEO== resType ||TYPE_CARTOON==resType ||TYPE_MUSIC_ALBUM ==resType ||TYPE_COMIC ==resType){
			iconImageView1.setVisibility(View.GONE);
			iconImageView2.setVisibility(View.GONE);
			iconImageView3.setVisibility(View.VISIBLE);
			iconImageView4.setVisibility(View.GONE);
			iconImageView2 = iconImageView3;
			mBitmapLoader=mBitmapLoaderTenPx;
		}else{
			iconImageView2 = iconImageView1;
		}
		Utils.displayNetworkImage(iconImageView2, mBitmapLoader,defaultIcon, mDownloadProgressData.mIconUrl, mBaseUrl);
	}

	/**
	 * Song and album share the music label, and any unlisted type falls to the default label;
	 * updateView uses the returned text both for display and for the cartoon and comic check.
	 */
	private String getStrDownloadType(int resType) {
		String downloadType;
		switch (resType) {
		case TYPE_APP:
			downloadType = "应用";
			break;
		case TYPE_GAME:
			downloadType = "游戏";
			break;
		case TYPE_CARTOON:
			downloadType = "动画";
			break;
		case TYPE_MUSIC_SONG:
			downloadType = "音乐";
			break;
		case TYPE_MUSIC_ALBUM:
			downloadType = "音乐";
			break;
		case TYPE_VIDEO:
			downloadType = "视频";
			break;
		case TYPE_BOOK:
			downloadType = "书籍";
			break;
		case TYPE_COMIC:
			downloadType = "漫画";
			break;
		default:
			downloadType = "其他";
			break;
		}
		return downloadType;
	}

	public DownloadProgressData getDownloadProgressData() {
		return mDownloadProgressData;
	}

	/**
	 * Acts only when the host is an ExpandableListBrowserActivity: it flips mExpanded, removes
	 * this row from each group the adapter reports, then has the factory update its title and
	 * refresh.
	 */
	public void removeMe() {
		if (mActivity instanceof ExpandableListBrowserActivity) {
			ExpandableListBrowserActivity ma = (ExpandableListBrowserActivity) mActivity;
			mExpanded = !mExpanded;
			ExpandableListAdapter ra = ma.getExpandableListAdapter();
			int g_count = 0;
			if (ra != null) {
				g_count = ra.getGroupCount();
			}
			if (g_count > 0) {
				for (int i = 0; i < g_count; i++) {
					Object obj = ra.getGroup(i);
					if (obj instanceof DownloadGroupItemData) {
						((DownloadGroupItemData) obj).removeChild(this);
					}
				}
			}
			owner.updateTitle();
			owner.notifyDataSetChanged();
		}
	}

	/**
	 * Refreshes through the host activity; with any other activity type the call does nothing.
	 */
	public void notifyDataSetChanged() {
		if (mActivity instanceof ExpandableListBrowserActivity) {
			ExpandableListBrowserActivity ma = (ExpandableListBrowserActivity) mActivity;
			ma.notifyDataSetChanged();
		}
	}

	@Override
	public boolean handleMyDownloadProgress(DownloadProgressData pData) {
		if (mDownloadProgressData != null && mDownloadProgressData.equals(pData)) {
			mDownloadProgressData.updateFrom(pData);
			return true;
		}
		return false;
	}

	/**
	 * Returns true only when the record's resource type maps to -1, meaning it is opened through
	 * handleOpenBySystem rather than PlayUtils.
	 */
	private boolean validateIsSystemHandle() {
		if (mDownloadProgressData == null)
			return false;
		int resType = Utils
				.convertResType2ItemType(mDownloadProgressData.mResType);
		if (resType == -1) {
			return true;
		}
		return false;
	}

	/**
	 * Opens office-type files with an external viewer. Example: "/sdcard/a/report.DOCX" gives
	 * suffix "DOCX", which matches; a path with no dot gives lastIndexOf -1, so the whole path
	 * becomes the suffix and nothing opens. All matched suffixes are sent with the msword MIME
	 * type.
	 */
	private void handleOpenBySystem() {
		if (mDownloadProgressData == null
				|| TextUtils.isEmpty(mDownloadProgressData.mLocalFile)) {
			return;
		}
		String fileSuffix = mDownloadProgressData.mLocalFile
				.substring(mDownloadProgressData.mLocalFile.lastIndexOf(".") + 1);// 得到文件后缀名
		if (!TextUtils.isEmpty(fileSuffix)) {
			if (fileSuffix.equalsIgnoreCase("doc")
					|| fileSuffix.equalsIgnoreCase("docx")
					|| fileSuffix.equalsIgnoreCase("xls")
					|| fileSuffix.equalsIgnoreCase("ppt")
					|| fileSuffix.equalsIgnoreCase("DOC")
					|| fileSuffix.equalsIgnoreCase("DOCX")
					|| fileSuffix.equalsIgnoreCase("XLS")
					|| fileSuffix.equalsIgnoreCase("PPT")) {
				Intent intent = new Intent();
				// The new-task flag lets the viewer start as a separate task from this screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(
						Uri.fromFile(new File(mDownloadProgressData.mLocalFile)),
						"application/msword");

				mActivity.startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
		case R.id.delete:
			// The row is removed from the list before the download is deleted; the order URL
			// serves as the key when it is an HTTP URL, otherwise the download URL does.
			removeMe();
			String url = mDownloadProgressData.mOrderUrl;
			if (!Utils.isHttpUrl(url)) {
				url = mDownloadProgressData.mDownloadUrl;
			}
			DownloadUtils.deleteDownload(mActivity, null, url, mDownloadProgressData.mDownloadTag, true);
			break;
		case R.id.action_layout:
			// Group 0 and APK or game records get the download action, which depends on the
			// current progress state; other records are played.
			if (mGroupType == 0) {
				DownloadUtils.doDownloadAction(mActivity,
						mDownloadProgressData, null);
			} else {
				if (mDownloadProgressData.mResType == DownloadField.RESTYPE_APK ||
						mDownloadProgressData.mResType == DownloadField.RESTYPE_GAME) {
					DownloadUtils.doDownloadAction(mActivity,
							mDownloadProgressData, null);
				} else {
					PlayUtils.doPlayAction(mActivity,
							mDownloadProgressData, getUniComponentInfo());
				}
			}
			break;
		case R.id.download_item:
			// In checkbox mode a row click only flips the selection, keeps the factory's deletion
			// set in step and redraws.
			if (isCheckBoxVisisble) {
				mExpanded = !mExpanded;
				owner.setDelData(mDownloadProgressData, mExpanded);
				notifyDataSetChanged();
			} else {
				if(downloadCount > 1){
					owner.startDownloadMultisetDeploy(mDownloadProgressData);
				}else{
					int resType = Utils
						.convertResType2ItemType(mDownloadProgressData.mResType);
					// Outside checkbox mode, a single-item row in group 0 does nothing on a row
					// click.
					if (mGroupType != 0) {
						// Music is played in sequence starting from this record, using the list
						// from setMusicItems.
						if (resType == TYPE_MUSIC_SONG||resType == TYPE_MUSIC_ALBUM) {
							MusicUtil.sequencePlayMusic(mActivity,
									DownloadGroupItemData
											.downloadProgressDataToItem(mDownloadProgressData),
									MusicUtil.listToArray(musicItemsList));
						} else {
							if (!validateIsSystemHandle()) {
								PlayUtils.doPlayAction(mActivity,
										mDownloadProgressData, getUniComponentInfo());
							} else {
								handleOpenBySystem();
							}
						}
						// Statistics report: programid is used only for order type 4 and only when
						// present, otherwise contentid. Order type maps to label and action as
						// follows: 3 to book and 5, 5 to cartoon and 4, 6 to comic and 4, 2 to
						// music and 2, 4 to video and 3; any other type gives an empty label and
						// -1.
						String uspType = "";
						int actionType = 2;
						String contentId = null;
						String orderUrl = mDownloadProgressData.mOrderUrl;
						int type = Utils.getOrderType(orderUrl);
						if (!TextUtils.isEmpty(orderUrl)) {
							Uri uri = Uri.parse(orderUrl);
							if (!TextUtils.isEmpty(uri
									.getQueryParameter("programid"))
									&& type == 4) {
								contentId = uri.getQueryParameter("programid");
							} else if (!TextUtils.isEmpty(uri
									.getQueryParameter("contentid"))) {
								contentId = uri.getQueryParameter("contentid");
							}
						}
						if (type == 3) {
							uspType = "book";
							actionType = 5;
						} else if (type == 5) {
							uspType = "cartoon";
							actionType = 4;
						} else if (type == 6) {
							uspType = "comic";
							actionType = 4;
						} else if (type == 2) {
							uspType = "music";
						} else if (type == 4) {
							uspType = "video";
							actionType = 3;
						} else {
							actionType = -1;
						}
						// The event is reported after the play or open call, with event 7 and
						// object id 4 fixed, and the label and content id combined by fixgcid.
						MiguEvent.Builder builder = new MiguEvent.Builder(mActivity);
						builder.setEvent(7)
								.setEventType(actionType)
								.setObjectId(4)
								.setObject(MiguEvent.fixgcid(uspType, contentId));
						builder.build().report();
					
					}
				}
			}
			break;
		}
	}

	@Override
	public void onToggle(View view) {
		super.onToggle(view);
		mExpanded = !mExpanded;
		notifyDataSetChanged();
	}

	/**
	 * Replaces the playlist reference used by later music clicks; it is kept as given, not copied.
	 */
	public void setMusicItems(List<Item> musicItemsList) {
		this.musicItemsList = musicItemsList;
	}
}
