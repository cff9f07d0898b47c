/*
 * Turns an order URL into a playing stream for an embedded player, and handles sources such as an
 * intent, a detail chapter, a rank list or auto-play. Each source fills playData, then startInUI
 * either replays a cached OrderResult or calls checkAuth. checkAuth loads the order URL and parses
 * a QueryOrderResult; on success it passes an OrderResult to rListener, which picks the VR or
 * normal player view, builds the definition list and calls start(Uri). On failure the check
 * retries with preview parameters, then asks the user to log in, then starts ordering. Watched
 * position is written to VideoDB and the history table on a background queue, and read back to
 * choose the seek-at-start position. When a video completes, the controller moves to the next rank
 * item or chapter, or shows an end screen.
 */
package cn.zendarel.video.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.history.datamodule.Positems;
import cn.zendarel.miguhui.history.util.HistoryDBUtil;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.order.OrderResultHandler;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.miguhui.order.QueryOrderResult;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.rank.itemdata.VideoRankItem;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.tasksystem.ManagerTaskUpload;
import cn.zendarel.miguhui.tasksystem.datamodule.TaskReturnCodeInfo;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.video.datamodule.PlayerInfo;
import cn.zendarel.video.datamodule.WimoInfo;
import cn.zendarel.video.transaction.VideoGlobal;

import com.android.json.stream.JsonObjectReader;
import com.android.xml.stream.XMLObjectReader;
import com.android.xml.stream.XMLObjectWriter;
import com.ixvevik.player.view.MGVRVideoView;
import com.ixvevik.player.view.MGVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.FullScreenToggle;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import elmero.util.NetworkManager;
import elmero.util.ThreadUtil;
import elmero.video.data.Coderate;
import elmero.video.data.PlayData;
import elmero.video.data.PlayTime;
import elmero.video.db.VideoCharpter;
import elmero.video.db.VideoDB;
import elmero.video.db.VideoDBTool;
import elmero.video.db.VideoData;
import elmero.video.db.WatchedVideoData;
import elmero.video.order.UrlManager;
import elmero.video.widget.DmpPlayerView;
import elmero.video.widget.VrVideoView;

public class VideoPlayLogicController extends PlayerFactoryController {
	/**
	 * Number of one-second ticks the VR hint panel stays up; vrCountDown is reset to this value
	 * whenever a countdown starts or ends.
	 */
	private static final int COUNT_DOWN_TIME = 5;

	/**
	 * Read from the intent extra "mIsCNMobileUser" in createEmbededView, with true as the default
	 * when the extra is missing.
	 */
	private boolean mIsCNMobileUser = true;

	/**
	 * The item being played. start(chapter), startAutoPlay and createEmbededView replace it with a
	 * new instance; updateRankOrDetail rewrites its fields in place after an order succeeds.
	 */
	protected PlayData playData;
	/**
	 * A non-null value means the current item has been authorized. isVideoOrdered reports this,
	 * and startInUI and startAgain replay it instead of checking again. Every path that switches
	 * to a new item sets it to null first.
	 */
	private OrderResult mOrderResult;
	/**
	 * Path of a downloaded file; a non-empty value from the intent sets localPlay, which routes
	 * startInUI and startAgain to the file instead of the network.
	 */
	protected String localFile;
	/**
	 * PlayData serialized with root element "root"; it is stored in VideoDB as "xmldata" for
	 * network plays and handed to the detail callback.
	 */
	protected String xmlData;
	/**
	 * Definition returned by getCurrentCodeRate; its rateType is the ratelevel of the latest order
	 * or size-check result, turned into a string.
	 */
	protected Coderate mCurrentCoderate;
	/**
	 * Set while orderNow's order flow is pending; a successful order then also clears isPreview.
	 */
	public boolean isOrdering;
	/**
	 * Set by startAutoPlay. While it is true, a failed authorization in checkAuthInternal ends
	 * quietly instead of prompting for login or ordering.
	 */
	protected boolean isAutoPlay;
	/**
	 * Refreshed from MiguApplication.isLogged on every checkAuth call, and updated by the login
	 * callbacks in checkAuthInternal.
	 */
	protected boolean islogged;
	/**
	 * The URL most recently given to checkAuth. A successful login retries with it, and
	 * getUserHasPlay uses it to find the history record.
	 */
	protected String orginalOrderUrl;

	/**
	 * Set by setPlayerInfo and handed to the base class through getPlayerInfo.
	 */
	private PlayerInfo playerInfo;
	/**
	 * Set by setWimoInfo and handed to the base class through getWimoInfo.
	 */
	private WimoInfo wimoInfo;

	/**
	 * The "programid" query parameter of the current order URL; onChangeCodeRate uses it to build
	 * the URL for another definition.
	 */
	private String programID;

	/**
	 * Index 0 is normal display and index 1 is glass display. currentVrMode 1 selects index 0 and
	 * currentVrMode 0 selects index 1.
	 */
	private MGVRVideoView.MGVRDisplayMode[] mVRDisplayModes = {MGVRVideoView.MGVRDisplayMode.MGVR_NORMAL,
			MGVRVideoView.MGVRDisplayMode.MGVR_GLASS};

	/**
	 * Every switchInteractiveMode call in this class passes index 0, the motion mode.
	 */
	private MGVRVideoView.MGVRInteractiveMode[] mVRInteractiveModes = {MGVRVideoView.MGVRInteractiveMode.MGVR_MOTION,
			MGVRVideoView.MGVRInteractiveMode.MGVR_TOUCH, MGVRVideoView.MGVRInteractiveMode.MGVR_MOTION_WITH_TOUCH};

	/**
	 * Clears the auto-play, login and remembered-URL state, so a new controller starts with a
	 * fresh authorization flow.
	 */
	public VideoPlayLogicController(Activity activity) {
		super(activity, 6);
		this.isAutoPlay = false;
		this.islogged = false;
		this.orginalOrderUrl = null;
	}

	/**
	 * Switches playback to another chapter of the current content. The title becomes
	 * "content[chapter]" when detail data exists and the bare chapter name otherwise. Preview,
	 * local and order state are reset so the chapter goes through checkAuth again.
	 */
	@Override
	public void start(VideoCharpter mVideoCharpter, String iconurl) {
		// Must run before playData is replaced, because it saves the watched time against the
		// outgoing item's playData.
		notifyPlayedTime();
		String cId = playData.item.contentid;
		String chapName = mVideoCharpter.charptername;
		String videoname;
		if (mDetailCallBack != null) {
			videoname = ((VideoData) mDetailCallBack.getDetailData()).contentname + "[" + chapName + "]";
		} else {
			videoname = chapName;
		}
		playData = new PlayData();

		playData.item.contentid = mVideoCharpter.contentId;
		playData.item.nodeid = mVideoCharpter.charpterid;
		playData.item.videoname = videoname;
		playData.item.orderurl = mVideoCharpter.orderurl;
		playData.item.isCollection = 1;
		playData.item.iconurl = iconurl;
		// If serialization yields an empty string, xmlData keeps its previous value.
		String xml = XMLObjectWriter.writeObjectAsString(playData, null, "root");
		if (!TextUtils.isEmpty(xml)) {
			xmlData = xml;
		}
		localPlay = false;
		isPreview = false;
		isAutoPlay = false;
		// Without this, startInUI would replay the previous chapter's stream URL through rListener
		// instead of authorizing the new chapter.
		mOrderResult = null;

		this.mVideoCharpter = mVideoCharpter;
		if (mDetailCallBack != null) {
			mDetailCallBack.setDetailData(mVideoCharpter.charptername, playData.item.orderurl);
			mDetailCallBack.setDetailXmlData(xmlData);
		}

		// While the horizontal network notice is visible, playback waits and start() is not called
		// here.
		if (mVC == null || mVC.get(R.id.horizon_net_notion) == null
				|| mVC.get(R.id.horizon_net_notion).getVisibility() != View.VISIBLE) {
			start();
		}
	}

	/**
	 * Restarts the network or local flow. Playback is stopped first, the orientation listener is
	 * registered unless the player is full-screen only, and the state flags are reset on the UI
	 * thread before startInUI runs.
	 */
	@Override
	public void start() {
		if (mVideoPlayerView != null && mBufferAction != null) {
			mVideoPlayerView.stopPlayback();
		}
		if (!fullScreenOnly) {
			if (mOrientationEventListener != null) {
				mOrientationEventListener.registerMe();
			}
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				error = false;
				completed = false;
				mUserPaused = false;
				videoPlaying = false;
				startInUI();
			}
		});
	}

	/**
	 * Replays after a stop. A local file is reopened when it still exists; otherwise a cached
	 * order result is fed back into rListener, or a new order is started when there is none.
	 */
	@Override
	public void startAgain() {
		if (localPlay && localFile != null) {
			try {
				File file = new File(localFile);
				if (file.exists()) {
					start(Uri.fromFile(file));
					showControlPannel();
					mVC.get(R.id.temobi_playerRelayout).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							toggleControlPannel();
						}
					});
					updateInfo(null);
				}
			} catch (Exception e) {
			}
		} else {
			// No authorization yet, so the user is sent into the order flow.
			if (mOrderResult == null) {
				orderNow();
			} else {
				Bundle bundle = new Bundle();
				IntentUtil.setOrderResult(bundle, mOrderResult, true);
				rListener.onOrderSuccess(bundle);
			}
		}
	}


	/**
	 * Prepares the player on the UI thread. It resets the view, routes every player callback to
	 * one new VideoEventListener, chooses the seek position, sets the URI and then applies the VR
	 * modes. Any exception is logged and error picture 0 is shown.
	 */
	public void start(final Uri playUri) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					videoPrepared = false;
					if (mVideoPlayerView != null) {
						// Set before the display mode is chosen below, so a new stream always
						// opens in normal, non-glass VR display.
						currentVrMode = 1;
						mVideoPlayerView.stopAndReset();
						mEventListener = new VideoEventListener();
						mVideoPlayerView.setOnCompletionListener(mEventListener);
						mVideoPlayerView.setOnErrorListener(mEventListener);
						mVideoPlayerView.setOnPreparedListener(mEventListener);
						mVideoPlayerView.setBufferingUpdateListener(mEventListener);
						mVideoPlayerView.setInfoListener(mEventListener);
						mVideoPlayerView.setSeekListener(mEventListener);

						// VR views get motion interaction; normal views are scaled to fill.
						if (1 == vrflag) {
							((VrVideoView) mVideoPlayerView).switchInteractiveMode(mVRInteractiveModes[0]);
						} else {
							((DmpPlayerView) mVideoPlayerView).setScaleMode(MGVideoView.MGScaleMode.MG_SCALE_MODE_FILL);
						}
						// Fills userHasPlayed from history, and must run before the seek position
						// below is chosen.
						getUserHasPlay();
						saveLastChapterId();
						// Resume position: definition switch first, then last watched, then history
						int sTime = lastwatchedtime > 0 ? lastwatchedtime : userHasPlayed;
						sTime = definitionLastPlaytime > 0 ? definitionLastPlaytime : sTime;
						// Example: definitionLastPlaytime 0, lastwatchedtime 0 and userHasPlayed
						// 120000 give a seek of 120000; a definitionLastPlaytime of 30000 would
						// win over both.
						mVideoPlayerView.setSeekAtStart(sTime);
						mVideoPlayerView.setVideoURI(playUri);
						if (1 == vrflag) {
							((VrVideoView) mVideoPlayerView).switchInteractiveMode(mVRInteractiveModes[0]);
							// currentVrMode is still 1 from the top of this method, so this picks
							// mVRDisplayModes[0].
							if (currentVrMode == 0) {
								((VrVideoView) mVideoPlayerView).switchDisplayMode(mVRDisplayModes[1]);
							} else {
								((VrVideoView) mVideoPlayerView).switchDisplayMode(mVRDisplayModes[0]);
							}

						}
						// Cleared so a resume position given for this start is not reused by the
						// next one.
						lastwatchedtime = 0;
						setCurrentItemState(2);
					}
				} catch (Exception e) {
					AspLog.d(TAG, e.getMessage());
					showErrorPic(0);
				}
			}
		});
	}

	/**
	 * Starts the next item without user action. On mobile data with the network notice enabled, it
	 * only fetches the video size so the notice can be shown. Otherwise it builds PlayData from
	 * the order URL, possibly redirected to the last played chapter, and starts.
	 */
	@Override
	public void startAutoPlay(String videoname, String iconurl, String orderUrl) {
		isPreview = false;
		onPrepareAutoPlay();

		// checkAuthOnlyForVideoSize does not start playback; it only updates the network notice
		// view.
		if (!NetworkManager.isWLANNetwork(mActivity) && isNotionSet) {
			checkAuthOnlyForVideoSize(orderUrl);
		} else {
			if (!TextUtils.isEmpty(orderUrl)) {
				createEmbededView();
				if (mChapterList != null && mChapterList.length > 0) {
					Uri uri = Uri.parse(orderUrl);
					String contentid = uri.getQueryParameter("contentid");
					String nodeid = "";
					VideoDB videodb = VideoDB.getInstance(mActivity.getApplicationContext());
					// Looks up the chapter last played for this content id. A match at index 1 or
					// higher replaces the order URL with that chapter's URL; a match at index 0,
					// or no match, keeps the given URL.
					nodeid = videodb.getLastPlayChapter(contentid);
					int index = 0;
					for (int i = 0; i < mChapterList.length; i++) {
						VideoCharpter chapter = mChapterList[i];
						if (!TextUtils.isEmpty(chapter.charpterid) && chapter.charpterid.equals(nodeid)) {
							index = i;
							break;
						}
					}
					if (index > 0) {
						orderUrl = mChapterList[index].orderurl;
					}
				}
				Uri uri = Uri.parse(orderUrl);
				programID = uri.getQueryParameter("programid");
				// Example: a URL with no optype parameter gets "&optype=0" appended, while one
				// that already has optype is used unchanged.
				String url = TextUtils.isEmpty(uri.getQueryParameter("optype")) ? orderUrl + "&optype=0" : orderUrl;
				playData = new PlayData();
				playData.item.contentid = uri.getQueryParameter("contentid");
				// nodeid is taken from the programid parameter, so chapter matching in onComplete
				// compares chapter ids with the programid.
				playData.item.nodeid = uri.getQueryParameter("programid");
				playData.item.orderurl = url;
				playData.item.iconurl = iconurl;
				playData.item.videoname = videoname;
				// Marks this run as automatic, so a failed authorization ends without a login or
				// order prompt.
				isAutoPlay = true;
				start();
			}
		}
	}


	/**
	 * Refreshes playData and xmlData after an order succeeds. Each block runs when its callback is
	 * set, so with both set the detail values overwrite the rank values. The chapter path reuses
	 * the chapter's own xmlData; the other paths serialize playData again.
	 */
	private void updateRankOrDetail() {
		if (mRankCallBack != null) {
			setHeaderLayoutVisible(View.GONE);
			DetermineGuide();
			setPlayViewVisible(View.VISIBLE);

			mRankCallBack.setTop();
			setCurrentItemState(2);
			if (playData == null) {
				playData = new PlayData();
			}
			// The rank callback's current item supplies the content id and order URL, and the
			// callback's title becomes the video name.
			Item item = mRankCallBack.getCurrentPlayingItem().getPlayItem();
			playData.item.videoname = mRankCallBack.getTitle();
			playData.item.contentid = item.contentid;
			playData.item.orderurl = item.orderurl;
			playData.item.isCollection = 0;
			xmlData = XMLObjectWriter.writeObjectAsString(playData, null, "root");
		}
		if (mDetailCallBack != null) {
			setHeaderLayoutVisible(View.GONE);
			DetermineGuide();
			setPlayViewVisible(View.VISIBLE);

			if (mVideoCharpter != null) {
				String videoname = ((VideoData) mDetailCallBack.getDetailData()).contentname + "[" + mVideoCharpter.charptername + "]";
				if (playData == null) {
					playData = new PlayData();
				}
				playData.item.videoname = videoname;
				playData.item.nodeid = mVideoCharpter.charpterid;
				playData.item.contentid = mVideoCharpter.contentId;
				playData.item.orderurl = mVideoCharpter.orderurl;
				// A type of 1 marks a collection. isCollection then makes saveLastChapterId and
				// notifyPlayedTime record chapter ids.
				playData.item.isCollection = mVideoCharpter.type == 1 ? 1 : 0;
				xmlData = mVideoCharpter.xmlData;
			} else {
				VideoData vdata = (VideoData) mDetailCallBack.getDetailData();
				if (playData == null) {
					playData = new PlayData();
				}
				playData.item.videoname = ((VideoData) mDetailCallBack.getDetailData()).contentname;
				playData.item.contentid = vdata.contentid;
				playData.item.orderurl = vdata.orderurl;
				playData.item.isCollection = vdata.type == 1 ? 1 : 0;
				xmlData = XMLObjectWriter.writeObjectAsString(playData, null, "root");
			}
		}
	}

	/**
	 * Guards checkAuthOnlyForVideoSize so it makes at most one retry with the preview URL.
	 */
	private boolean bDoPreview;

	/**
	 * Loads the order URL only to learn the video size and the available definitions, then updates
	 * the network notice on the UI thread. It never calls rListener, so playback does not start
	 * from here.
	 */
	private void checkAuthOnlyForVideoSize(final String orignalOrderUrl) {
		Uri uri = Uri.parse(orignalOrderUrl);

		// The program id is read from the URL before loading and passed to setContentOrProgramId.
		String programId = Utils.getQueryParameter(uri, "programid");
		setContentOrProgramId(programId);

		DataLoader.getDefault(mActivity).loadUrl(orignalOrderUrl, (String)null,
				MiguApplication.getDefaultHttpHeaderMaker(mActivity),
				new JsonBaseParser(mActivity) {
					@Override
					protected boolean parseJsonData(JsonObjectReader jor,
													String errorMessage, boolean localData)
							throws UniformErrorException {
						QueryOrderResult result = new QueryOrderResult();
						try {
							// A parse failure sets result to null, which the next check treats the
							// same as an unauthorized reply.
							jor.readObject(result);
						} catch (Exception e) {
							result = null;
						}
						// A non-empty resurl is the sign that the item can be played.
						if (result != null && !TextUtils.isEmpty(result.resurl)) {
							if (isAutoPlay) {
								isAutoPlay = false;
							}
							OrderResult orderResult = new OrderResult();
							orderResult.resurl = result.resurl;
							orderResult.ratelevel = result.ratelevel;
							orderResult.allratelevels = result.allratelevels;
							orderResult.iteminfo = result.iteminfo;
							orderResult.subsid = result.subsid;
							orderResult.videosize = result.videosize;

							videoSize = orderResult.videosize;

							mCurrentCoderate = new Coderate();
							// Example: a ratelevel of 3 gives a current definition with rateType
							// "3".
							mCurrentCoderate.rateType = "" + orderResult.ratelevel;

							String levels = result.allratelevels;
							List<Coderate> coderates = new ArrayList<Coderate>();
							if (!TextUtils.isEmpty(levels)) {
								// Example: "2;1;3" yields rateTypes "1", "2" and "3" after
								// sorting. The sort compares strings, so "10" would sort before
								// "2".
								String[] _levels = levels.split(";");
								for (String each : _levels) {
									Coderate coderate = new Coderate();
									coderate.rateType = each;
									coderates.add(coderate);
								}
								Collections.sort(coderates, new Comparator<Coderate>() {
									@Override
									public int compare(Coderate lhs, Coderate rhs) {
										return lhs.rateType.compareTo(rhs.rateType);
									}
								});
								updateDefinitionAdapter(coderates);
							} else {
								// With no level list, the defaults come from VideoGlobal, with a
								// separate list for VR.
								if (1 == vrflag) {
									updateDefinitionAdapter(VideoGlobal.getDefaultVRCoderate());
								} else {
									updateDefinitionAdapter(VideoGlobal.getDefaultCoderate());
								}
							}

							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// notifyNetViewChange touches views, so it is posted to the UI
									// thread.
									notifyNetViewChange(videoSize);
								}
							});
						} else if (!isPreview && !bDoPreview) {
							// Retry once with the preview url to get the size
							bDoPreview = true;
							if (1 == vrflag) {
								checkAuthOnlyForVideoSize(orignalOrderUrl + "&preview=1&isPreOrder=0");
							} else {
								checkAuthOnlyForVideoSize(orignalOrderUrl + "&preview=1");
							}
						}

						return false;
					}

				});
	}

	/**
	 * Reports a video event, loads the order URL and sends the result to rListener when resurl is
	 * present. On failure it tries, in order: a preview URL; a login prompt if this is neither
	 * auto-play nor a logged-in session; otherwise orderNow, or for auto-play just clearing
	 * isAutoPlay.
	 */
	private void checkAuthInternal(final String orignalOrderUrl) {
		Uri uri = Uri.parse(orignalOrderUrl);

		String programid = Utils.getQueryParameter(uri, "programid");
		MiguEvent.Builder eb = new MiguEvent.Builder(mActivity);
		eb.setEvent(7)
				.setEventType(3)
				.setObjectId(4)
				.setObject(MiguEvent.fixgcid("video", programid));
		MiguEvent event = eb.build();
		event.report();

		// The program id is recorded before the load, as in checkAuthOnlyForVideoSize.
		setContentOrProgramId(programid);
		DataLoader.getDefault(mActivity).loadUrl(orignalOrderUrl, (String)null, MiguApplication.getDefaultHttpHeaderMaker(mActivity), new JsonBaseParser(mActivity) {
			@Override
			protected boolean parseJsonData(JsonObjectReader jor, String errorMessage, boolean localData) throws UniformErrorException {
				QueryOrderResult result = new QueryOrderResult();
				try {
					jor.readObject(result);
				} catch (Exception e) {
					result = null;
				}
				if (result != null && !TextUtils.isEmpty(result.resurl)) {
					if (isAutoPlay) {
						isAutoPlay = false;
					}
					OrderResult orderResult = new OrderResult();
					orderResult.resurl = result.resurl;
					orderResult.ratelevel = result.ratelevel;
					orderResult.allratelevels = result.allratelevels;
					orderResult.iteminfo = result.iteminfo;
					orderResult.subsid = result.subsid;
					orderResult.videosize = result.videosize;

					// Keeps the reported size in the base class's videoSize before playback
					// starts.
					videoSize = orderResult.videosize;

					Bundle bundle = new Bundle();
					IntentUtil.setOrderResult(bundle, orderResult, true);
					// From here rListener.onOrderSuccess chooses the view and starts the stream.
					rListener.onOrderSuccess(bundle);
				} else {
					if (!isPreview) {
						// Not authorized: fall back to the preview stream
						isPreview = true;
						if (1 == vrflag) {
							checkAuthInternal(orignalOrderUrl + "&preview=1&isPreOrder=0");
						} else {
							checkAuthInternal(orignalOrderUrl + "&preview=1");
						}
					} else {
						if (!isAutoPlay && !islogged) {
							// Cleared so that, after login, the retry first tries the full stream
							// instead of going straight to the preview fallback.
							isPreview = false;
							new LoginVerifier(mActivity).ensureLoggedUsing(0, true, new LoginResultHandler() {

								@Override
								public void onLoggedSuccess() {
									islogged = true;
									// Retries with the field orginalOrderUrl, the URL given to
									// checkAuth, not the preview URL that just failed.
									checkAuthInternal(orginalOrderUrl);
								}

								@Override
								public void onLoggedFail() {
									islogged = false;
									// On login failure the buffering state is cleared and, for VR,
									// the header and controls are shown again so the user is not
									// left on a blank player.
									updateInfo(null);
									stopBufferThread();
									if (vrflag == 1) {
										setHeaderLayoutVisible(View.VISIBLE);
										showControlPannelInUI();
									}
									ToastUtil.showCommonToast(mActivity, "需要登录", Toast.LENGTH_SHORT);
								}
								
							});
						} else {
							// Reached when the session is logged in or playing automatically; only
							// a manual logged-in play goes on to ordering.
							if (!isAutoPlay) {
								orderNow();
							} else {
								isAutoPlay = false;
							}
						}
					}
				}
				return false;
			}

		});
	}

	/**
	 * Every authorization starts here, so islogged is current and the URL is remembered for a
	 * login retry and for the history lookup in getUserHasPlay.
	 */
	private void checkAuth(String orignalOrderUrl) {
		if (MiguApplication.isLogged(mActivity)) {
			islogged = true;
		} else {
			islogged = false;
		}

		this.orginalOrderUrl = orignalOrderUrl;
		checkAuthInternal(orignalOrderUrl);
	}

	/**
	 * Shows the VR controls only when vrflag is 1 and wires their clicks. Both VR mode buttons
	 * toggle currentVrMode the same way: leaving glass mode cancels the countdown, entering it
	 * shows the hint panel and starts a one-second countdown handled by vRhandler.
	 */
	@Override
	protected void updateControlPanel() {
		super.updateControlPanel();
		if (1 != vrflag) {
			mVC.get(R.id.vrclose).setVisibility(View.GONE);
			mVC.get(R.id.vrpannel).setVisibility(View.GONE);
			mVC.get(R.id.btnVrMode).setVisibility(View.GONE);
			mVC.get(R.id.btnVrMode1).setVisibility(View.GONE);
		} else {
			mVC.get(R.id.vrclose).setVisibility(View.VISIBLE);
			mVC.get(R.id.btnVrMode).setVisibility(View.VISIBLE);
			mVC.get(R.id.btnVrMode1).setVisibility(View.VISIBLE);
			mVC.get(R.id.screenshare).setVisibility(View.GONE);
			updatescreensharepop((ImageButton) mVC.get(R.id.screenshare));

			mVC.get(R.id.vrclose).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mVC.get(R.id.vrpannel).setVisibility(View.GONE);
					// Closing the panel resets the count to its full value and removes any pending
					// tick, so a later open starts from 5.
					vrCountDown = COUNT_DOWN_TIME;
					vRhandler.removeMessages(1);
					((TextView) mVC.get(R.id.tv_vr_count)).setText("" + vrCountDown);
				}
			});

			mVC.get(R.id.btnVrMode).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					vrCountDown = COUNT_DOWN_TIME;
					((VrVideoView) mVideoPlayerView).switchInteractiveMode(mVRInteractiveModes[0]);
					// currentVrMode 0 means glass display, so this branch switches back to normal
					// display.
					if (currentVrMode == 0) {
						currentVrMode = 1;
						((VrVideoView) mVideoPlayerView).switchDisplayMode(mVRDisplayModes[0]);
						((VrVideoView) mVideoPlayerView).setAntiModeEnable(false);
						mVC.get(R.id.btnVrMode).setBackgroundResource(R.drawable.ic_vr_off);
						mVC.get(R.id.btnVrMode1).setBackgroundResource(R.drawable.ic_vr_off);
						vRhandler.removeMessages(1);
					} else {
						currentVrMode = 0;
						((VrVideoView) mVideoPlayerView).switchDisplayMode(mVRDisplayModes[1]);
						((VrVideoView) mVideoPlayerView).setAntiModeEnable(false);
						if (!FullScreenToggle.isFull(mActivity)){
							// Entering glass mode from a non-full-screen layout also calls
							// changeOrientation(0); btnVrMode1 does not do this.
							changeOrientation(0);
						}
						((TextView) mVC.get(R.id.tv_vr_count)).setText("" + vrCountDown);
						mVC.get(R.id.vrpannel).setVisibility(View.VISIBLE);
						mVC.get(R.id.btnVrMode).setBackgroundResource(R.drawable.ic_vr_on);
						mVC.get(R.id.btnVrMode1).setBackgroundResource(R.drawable.ic_vr_on);
						// The first tick arrives one second later, and vRhandler schedules each
						// following tick.
						Message msg = vRhandler.obtainMessage(1);
						vRhandler.sendMessageDelayed(msg, 1000);
					}


				}
			});

			mVC.get(R.id.btnVrMode1).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					vrCountDown = COUNT_DOWN_TIME;
					((VrVideoView) mVideoPlayerView).switchInteractiveMode(mVRInteractiveModes[0]);
					if (currentVrMode == 0) {
						currentVrMode = 1;
						((VrVideoView) mVideoPlayerView).switchDisplayMode(mVRDisplayModes[0]);
						((VrVideoView) mVideoPlayerView).setAntiModeEnable(false);
						mVC.get(R.id.btnVrMode).setBackgroundResource(R.drawable.ic_vr_off);
						mVC.get(R.id.btnVrMode1).setBackgroundResource(R.drawable.ic_vr_off);
						vRhandler.removeMessages(1);
					} else {
						currentVrMode = 0;
						((VrVideoView) mVideoPlayerView).switchDisplayMode(mVRDisplayModes[1]);
						((VrVideoView) mVideoPlayerView).setAntiModeEnable(false);
						mVC.get(R.id.vrpannel).setVisibility(View.VISIBLE);
						mVC.get(R.id.btnVrMode).setBackgroundResource(R.drawable.ic_vr_on);
						mVC.get(R.id.btnVrMode1).setBackgroundResource(R.drawable.ic_vr_on);
						((TextView) mVC.get(R.id.tv_vr_count)).setText("" + vrCountDown);
						Message msg = vRhandler.obtainMessage(1);
						vRhandler.sendMessageDelayed(msg, 1000);
					}

				}
			});
		}
	}


	/**
	 * Runs on the UI thread after start() resets the flags. A local file that exists is played
	 * directly. Otherwise the control panel is shown, a cached order result is replayed or
	 * checkAuth is started, and the buffer thread is restarted.
	 */
	private void startInUI() {
		// Resets the progress counters so the new item does not inherit the previous item's
		// watched time or duration.
		lastwatchedtime = watched = duration = 0;
		initLeftPannel();

		if (localPlay && localFile != null) {
			try {
				File file = new File(localFile);
				if (file.exists()) {
					start(Uri.fromFile(file));
					setHeaderLayoutVisible(View.GONE);
					DetermineGuide();
					setPlayViewVisible(View.VISIBLE);
					showControlPannel();
					mVC.get(R.id.temobi_playerRelayout).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							toggleControlPannel();
						}
					});
					updateInfo(null);
				}
			} catch (Exception e) {
			}
		} else {
			showControlPannel();
			if (mOrderResult == null) {

					if (1 == vrflag) {
						// VR order URLs carry a tid parameter taken from Utils.getOrderNumber();
						// the change is written back to playData.item.orderurl.
						playData.item.orderurl = playData.item.orderurl + "&tid=" + Utils.getOrderNumber();

					}

					checkAuth(playData.item.orderurl);
			} else {
				Bundle bundle = new Bundle();
				IntentUtil.setOrderResult(bundle, mOrderResult, true);
				rListener.onOrderSuccess(bundle);
			}
			// Stopping first keeps at most one buffer thread running from this path.
			stopBufferThread();
			startBufferThread(1);
		}
	}


	/**
	 * Single handler for authorized play results, called from checkAuthInternal, from cached
	 * results in startInUI and startAgain, and from the order flow in orderNow.
	 */
	private OrderResultHandler rListener = new OrderResultHandler() {

		@Override
		public void onOrderSuccess(Bundle bundle) {
			OrderResult orderResult = IntentUtil.getOrderResult(bundle, true);
			// A bundle without an OrderResult is handled as a failed order.
			if (orderResult == null) {
				this.onOrderFail(bundle);
				return;
			}
			// A completed order turns preview off for the rest of this item.
			if (isOrdering) {
				isPreview = false;
				isOrdering = false;
			}
			hidePreviewEnd();
			OnReadyPlaying();
			// Stored before playback, so later restarts of the same item skip authorization.
			mOrderResult = orderResult;
			error = false;
			completed = false;
			mCurrentCoderate = new Coderate();
			mCurrentCoderate.rateType = "" + mOrderResult.ratelevel;

			String levels = orderResult.allratelevels;
			List<Coderate> coderates = new ArrayList<Coderate>();
			if (!TextUtils.isEmpty(levels)) {
				String[] _levels = levels.split(";");
				for (String each : _levels) {
					Coderate coderate = new Coderate();
					coderate.rateType = each;
					coderates.add(coderate);
				}
				Collections.sort(coderates, new Comparator<Coderate>() {
					@Override
					public int compare(Coderate lhs, Coderate rhs) {
						return lhs.rateType.compareTo(rhs.rateType);
					}
				});
				updateDefinitionAdapter(coderates);
			} else {
				if (1 == vrflag) {
					updateDefinitionAdapter(VideoGlobal.getDefaultVRCoderate());
				} else {
					updateDefinitionAdapter(VideoGlobal.getDefaultCoderate());
				}
			}

			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Switch between the VR view and the normal player view
					if (1 == vrflag) {
						// The VR view is fetched from the container only when the current view is
						// not already a VrVideoView, and the normal view is hidden.
						if( !(mVideoPlayerView instanceof VrVideoView)|| mVideoPlayerView == null ){
							mVideoPlayerView = null;
							mVideoPlayerView = mContainer.getVrVideoView();
						}
						((View) mContainer.getVideoView()).setVisibility(View.GONE);
						((View) mContainer.getVrVideoView()).setVisibility(View.VISIBLE);
					} else {
						// Mirror of the VR case: the normal DmpPlayerView is swapped in and the VR
						// view is hidden.
						if( !(mVideoPlayerView instanceof DmpPlayerView)|| mVideoPlayerView == null) {
							mVideoPlayerView = null;
							mVideoPlayerView = mContainer.getVideoView();
						}
						((View) mContainer.getVideoView()).setVisibility(View.VISIBLE);
						((View) mContainer.getVrVideoView()).setVisibility(View.GONE);
					}
				}
			});
			notifyPlayedTime();

			// updateRankOrDetail must run before showVideoName and start, because both read the
			// playData it rewrites.
			stopProgressThread();
			updateRankOrDetail();
			showVideoName();

			Uri playUri = Uri.parse(mOrderResult.resurl);
			start(playUri);

			if (wimoOrderResult == null) {
				wimoOrderResult = new OrderResult();
			}
			// wimoOrderResult receives a copy of the current result each time an order succeeds.
			wimoOrderResult.copyFromOrderResult(mOrderResult);

			showControlPannelInUI();
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateControlPanel();
				}
			});


			// Logged-in users trigger task upload 4; the reply is only logged.
			boolean isLogged = MiguApplication.getTokenInfo(mActivity).isLogged();

            if(isLogged) {
                ManagerTaskUpload.UploadTask(mActivity, 4, new ManagerTaskUpload.ManagerTaskLoaderCallback() {
                    @Override
                    public void onReturnData(TaskReturnCodeInfo retinfo) {
                        if (retinfo != null) {
                            AspLog.d("VideoPlayLogicController", "retinfo=" + retinfo);
                        }
                    }
                });
            }
		}

		// Ends the ordering state. The header and controls are shown when preview has ended or
		// nothing is ordered yet; otherwise the already authorized video resumes.
		@Override
		public void onOrderFail(Bundle bundle) {
			isOrdering = false;
			stopBufferThread();
			updateInfo(null);
			if (isPreviewEndShow() || !isVideoOrdered()) {
				updateInfo(null);
				setHeaderLayoutVisible(View.VISIBLE);
				showControlPannelInUI();
			} else {
				resumeVideo();
			}

		}

	};

	/**
	 * Chooses what follows a finished video. In a rank list the next item auto-plays. In a detail
	 * page with chapters, the next chapter starts after the end logo shows for 1000 ms plus a 200
	 * ms pause. Otherwise the "guess you like" content is shown.
	 */
	@Override
	public void onComplete() {
		if (mRankCallBack != null) {
			List datalist = mRankCallBack.getDatalist();
			// Example: with 5 items and the current one at index 2, item 3 auto-plays; at index 4,
			// next is 5 and the list instead shows the current item's video data.
			int index = datalist.indexOf(mRankCallBack.getCurrentPlayingItem());
			int next = index + 1;
			if (index >= 0 && next < datalist.size()) {
				VideoRankItem rankItem = (VideoRankItem) datalist.get(next);
				Item item = rankItem.getPlayItem();
				mRankItem = rankItem;
				setHeaderLayoutVisible(View.GONE);
				setPlayViewVisible(View.VISIBLE);
				mRankCallBack.setCurrentPlayingItem(rankItem);
				item.orderurl = VideoGlobal
						.ensureOrderUrl(item.orderurl);
				// Clearing the result makes the next item go through authorization in
				// startAutoPlay.
				mOrderResult = null;
				startAutoPlay(item.name, item.iconurl, item.orderurl);
				return;
			} else {
				mRankCallBack.setVideoData(((VideoRankItem) mRankCallBack.getCurrentPlayingItem()).getVideoData());
			}

		}
		if (mDetailCallBack != null) {
			if (mChapterList != null && playData != null) {
				int length = mChapterList.length;
				// Falls back to the first chapter when the current one is not found
				int last = 0;
				if (!TextUtils.isEmpty(playData.item.nodeid)) {
					for (int i = 0; i < mChapterList.length; i++) {
						VideoCharpter chapter = mChapterList[i];
						if (!TextUtils.isEmpty(chapter.charpterid) && chapter.charpterid.equals(playData.item.nodeid)) {
							last = i;
							break;
						}
					}
				}
				// Example: with 3 chapters and nodeid matching index 1, chapter 2 plays next; a
				// match at index 2 shows the end screen instead.
				if (last >= 0 && (last + 1) < length) {
					final VideoCharpter chapterData = mChapterList[last + 1];
					mVC.get(R.id.video_play_end).setVisibility(View.VISIBLE);
					if (FullScreenToggle.isFull(mActivity)) {
						((ImageView) mVC.get(R.id.iv_video_end)).setImageResource(R.drawable.video_end_logo_static_l);
					} else {
						((ImageView) mVC.get(R.id.iv_video_end)).setImageResource(R.drawable.video_end_logo);
					}
					ensureHandler();
					// The outer delay keeps the end logo up for 1000 ms; the inner 200 ms delay
					// passes before the next chapter starts.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							mVC.get(R.id.video_play_end).setVisibility(View.GONE);
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (chapterData != null) {
										setHeaderLayoutVisible(View.GONE);
										setPlayViewVisible(View.VISIBLE);
										mOrderResult = null;
										start(chapterData, null);
									}
								}
							}, 200);
						}
					}, 1000);

				} else {
					mVC.get(R.id.video_play_end).setVisibility(View.VISIBLE);
					if (FullScreenToggle.isFull(mActivity)) {
						((ImageView) mVC.get(R.id.iv_video_end)).setImageResource(R.drawable.video_end_logo_static_l);
					} else {
						((ImageView) mVC.get(R.id.iv_video_end)).setImageResource(R.drawable.video_end_logo);
					}
					ensureHandler();
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {

							// Uses the already loaded customization items in full screen when
							// there are any; otherwise loads suggestions for the current order
							// URL.
							if (customizaitionInfo != null && customizaitionInfo.items.length > 0 && FullScreenToggle.isFull(mActivity)) {
								mVC.get(R.id.guess_like).setVisibility(View.VISIBLE);
							} else {
								getGuessLikeData(playData.item.orderurl);
							}
							mVC.get(R.id.video_play_end).setVisibility(View.GONE);
						}
					}, 1000);
				}
			} else {
				mVC.get(R.id.video_play_end).setVisibility(View.VISIBLE);
				if (FullScreenToggle.isFull(mActivity)) {
					((ImageView) mVC.get(R.id.iv_video_end)).setImageResource(R.drawable.video_end_logo_static_l);
				} else {
					((ImageView) mVC.get(R.id.iv_video_end)).setImageResource(R.drawable.video_end_logo);
				}
				ensureHandler();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (customizaitionInfo != null && customizaitionInfo.items.length > 0 && FullScreenToggle.isFull(mActivity)) {
							mVC.get(R.id.guess_like).setVisibility(View.VISIBLE);
						} else {
							getGuessLikeData(playData.item.orderurl);
						}
						mVC.get(R.id.video_play_end).setVisibility(View.GONE);
					}
				}, 1000);
			}
			// Clears the detail title while keeping the finished item's order URL.
			mDetailCallBack.setDetailData("", playData.item.orderurl);
		}
	}

	/**
	 * Switches definition by building a new order URL from the content id, programID and the
	 * chosen rateType, then authorizing it again. isPreview is cleared so the full stream is
	 * requested first. In VR the current display mode is applied again.
	 */
	@Override
	public void onChangeCodeRate(Coderate coderate) {
		isPreview = false;
		String url = "";
		if (1 == vrflag) {
			url = VideoGlobal.getVrOrderUrl(mActivity, playData.item.contentid, programID, coderate.rateType, 0, 4);
			if (currentVrMode == 0) {
				((VrVideoView) mVideoPlayerView).switchDisplayMode(mVRDisplayModes[1]);
			} else {
				((VrVideoView) mVideoPlayerView).switchDisplayMode(mVRDisplayModes[0]);
			}
		} else {
			url = VideoGlobal.getOrderUrl(mActivity, playData.item.contentid, programID, coderate.rateType, 0, 4);
		}
		checkAuth(url);
	}


	/**
	 * Reads playback state from the intent (description XML, local file, cached order result and
	 * program id), then creates the player view or reuses the container's. When an intent is
	 * given, playData is rebuilt from the XML, and the title is taken from the "title" extra
	 * before the goods item name.
	 */
	public View createEmbededView(Intent intent) {
		isPreview = false;
		if (intent != null) {
			xmlData = intent.getStringExtra("description");
			localFile = intent.getStringExtra("localFile");
			mOrderResult = (OrderResult) intent.getParcelableExtra("orderresult");
			mIsCNMobileUser = intent.getBooleanExtra("mIsCNMobileUser", true);

			programID = intent.getStringExtra("programid");
			if (!TextUtils.isEmpty(localFile)) {
				localPlay = true;
			}
		}

		View rootView = null;
		if (mContainer == null) {
			rootView = createEmbededView();
		} else {
			rootView = mContainer.getPlayView();
		}

		if (intent != null) {

			// Saves the previous item's progress before playData is replaced below.
			if (watched > 0) {
				notifyPlayedTime();
			}
			playData = new PlayData();
			if (!TextUtils.isEmpty(xmlData)) {
				XMLObjectReader xmlReader = new XMLObjectReader(xmlData);
				xmlReader.readObject(playData);
				if(playData.item !=null && !TextUtils.isEmpty(playData.item.orderurl)){
					Uri uri = Uri.parse(playData.item.orderurl);
					// The program id comes from the order URL inside the XML and overrides the
					// "programid" extra read above.
					programID = uri.getQueryParameter("programid");
				}
			}
			String moppsBase = elmero.uiframe.util.IntentUtil.getBaseUrl(intent);
			if (moppsBase != null) {
				UrlManager.getInstance(mActivity.getApplicationContext()).setMoPPSBaseUrl(moppsBase);
			}
			if (playData.item != null) {
				String videoname = intent.getStringExtra("title");
				Item item = IntentUtil.getGoodsItem(intent);
				if (videoname != null) {
					playData.item.videoname = videoname;
				} else if (item != null) {
					playData.item.videoname = item.name;
				}
			}
			showVideoName();
			if (fullScreenOnly) {
				// Full-screen-only players cannot leave full screen, so the toggle is disabled.
				getView(R.id.mmFullScreen).setEnabled(false);
			}
		}
		return rootView;
	}

	/**
	 * Saves progress when watched or duration is positive. Values are read on the calling thread
	 * and the database writes are queued on ThreadUtil. VideoDB is updated, or inserted into when
	 * no row changed, and then a history row is written keyed by user, content id and program id.
	 */
	private void notifyPlayedTime(final int watched, final int duration) {
		if (watched > 0 || duration > 0) {
			if (playData != null) {
				final WatchedVideoData watchedVideoData = new WatchedVideoData();
				final ContentValues values = new ContentValues();
				VideoData videoData = new VideoData();
				videoData.contentid = playData.item.contentid;
				// Only collections record chapter columns, and only when a chapter is set.
				if (playData.item.isCollection == 1) {
					videoData.type = 1;
					if (mVideoCharpter != null) {
						watchedVideoData.chapterId = mVideoCharpter.charpterid;
						watchedVideoData.chapter = mVideoCharpter.charptername;
						watchedVideoData.lastPlayChapterId = mVideoCharpter.charpterid;
						values.put("lastplaychapterid", mVideoCharpter.charpterid);
						values.put("chapterid", mVideoCharpter.charpterid);
						values.put("chapter", mVideoCharpter.charptername);
					}

				}
				watchedVideoData.data = videoData;
				watchedVideoData.watchedtime = watched;
				watchedVideoData.video_type = videoData.type;
				values.put("watchedtime", watched);
				values.put("totaltime", duration);
				// A local play is identified by its save path; a network play stores the
				// serialized xmlData instead.
				if (localPlay) {
					watchedVideoData.savepath = localFile;
					values.put("savepath", localFile);
				} else {
					values.put("xmldata", xmlData);
				}

				values.put("contentid", playData.item.contentid);
				values.put("contentname", playData.item.videoname);
				values.put("downloadorderurl", playData.item.orderurl);
				values.put("playbegintime", playData.item.starttime);
				values.put("playendtime", playData.item.endtime);
				// Copied into finals so the queued work writes this item's data even if playData
				// or mVideoCharpter change before it runs.
				final String queuedOrderUrl = playData.item.orderurl;
				final String queuedVideoName = playData.item.videoname;
				final String queuedIconUrl = playData.item.iconurl;
				final VideoCharpter queuedCharpter = mVideoCharpter;

				ThreadUtil.queueWork(

						new Runnable() {
							@Override
							public void run() {
								VideoDB videodb = VideoDB.getInstance(mActivity
										.getApplicationContext());
								// An update that affects no row means there is no record yet, so
								// the data is inserted.
								if (videodb.update(watchedVideoData, values) <= 0) {
									videodb.insert(watchedVideoData);
								}
								String userid = null;
								TokenInfo tokenInfo = MiguApplication.getTokenInfo(mActivity);
								if (tokenInfo != null && !TextUtils.isEmpty(tokenInfo.msisdn)) {
									userid = tokenInfo.msisdn;
								} else {
									// Without a phone number in the token, history is kept under
									// "anonymous"; getLastPlayTime reads that user back as its
									// fallback.
									userid = "anonymous";
								}
								ContentValues cv = new ContentValues();
								cv.put("userid", userid);
								cv.put("lasttime", System.currentTimeMillis());
								String orderUrl = queuedOrderUrl;
								String gcid = null;
								String programid = null;
								try {
									Uri uri = Uri.parse(orderUrl);
									gcid = Utils.getQueryParameter(uri, "contentid");
									programid = Utils.getQueryParameter(uri, "programid");

								} catch (Exception e) {

								}
								// The history record is written only when the order URL has both
								// contentid and programid; a parse failure leaves them null, so
								// nothing is written.
								if (!TextUtils.isEmpty(gcid)) {
									cv.put("contentid", gcid);
									if (!TextUtils.isEmpty(programid)) {
										cv.put("programid", programid);
										if (queuedCharpter != null) {
											if (!TextUtils
													.isEmpty(queuedCharpter.charpterid)) {
												cv.put("chapterid",
														queuedCharpter.charpterid);
											}
											if (!TextUtils
													.isEmpty(queuedCharpter.charptername)) {
												cv.put("chaptername",
														queuedCharpter.charptername);
											}
										}
										if (!TextUtils.isEmpty(queuedVideoName)) {
											cv.put("name",
													queuedVideoName);
										}
										if (watched >= 0) {
											cv.put("pos", String.valueOf(watched));
										}
										if (duration >= 0) {
											cv.put("total", String.valueOf(duration));
										}
										if (!TextUtils.isEmpty(queuedIconUrl)) {
											cv.put("iconurl", queuedIconUrl);
										}
										VideoDBTool.insertOrUpdateHistoryRecord(mActivity, userid, gcid, programid, cv);
									}
								}

							}
						});

			}
		}
	}

	/**
	 * Live content has no resume position, so its progress is not saved; exceptions are logged and
	 * dropped.
	 */
	@Override
	protected void notifyPlayedTime() {
		if (!isLive(playData)) {
			try {
				notifyPlayedTime(watched, duration);

			} catch (Exception e) {
				AspLog.d(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Reads the resume position from the history table for the current user, falling back to the
	 * "anonymous" record. Example: total "600" and pos "120" give duration 600 and played 120; pos
	 * "700" or a non-numeric value leaves the returned PlayTime as created.
	 */
	private PlayTime getLastPlayTime(String orderUrl) {
		PlayTime playTime = new PlayTime();

		// do-while(false) runs the body once.
		do {
			if (!TextUtils.isEmpty(orderUrl)) {
				String userid = "anonymous";
				TokenInfo tokenInfo = MiguApplication.getTokenInfo(mActivity);
				if(tokenInfo != null && !TextUtils.isEmpty(tokenInfo.msisdn)){
					userid = tokenInfo.msisdn;
				}
				String gcid = null;
				String programid = null;
				try {
					Uri uri = Uri.parse(orderUrl);
					gcid = Utils.getQueryParameter(uri, "contentid");
					programid = Utils.getQueryParameter(uri, "programid");

				} catch (Exception e) {

				}
				Positems positems = HistoryDBUtil.getHistoryRecord(mActivity,
						"video", userid, gcid, programid);
				// userid starts as "anonymous" and is only ever replaced by a non-empty msisdn, so
				// this fallback runs whenever the first lookup finds nothing.
				if (positems == null && !TextUtils.isEmpty(userid)) {
					positems = HistoryDBUtil.getHistoryRecord(mActivity,
							"video", "anonymous", gcid, programid);
				}

				if (positems != null) {
					try {
						int duration = Integer.parseInt(positems.total);
						int played = Integer.parseInt(positems.pos);
						if (duration > 0 && played >= 0 && played <= duration) {
							playTime.duration = duration;
							playTime.played = played;
						}
					} catch (Exception e) {
					}
				}
			}
		} while (false);
		return playTime;
	}

	/**
	 * Sets userHasPlayed, which start(Uri) uses as the seek position. Local files read VideoDB by
	 * path; network items read history through orginalOrderUrl. mFromHistory is set when a
	 * non-zero position is kept.
	 */
	@Override
	protected void getUserHasPlay() {
		if (localPlay && localFile != null) {
			VideoDB videodb = VideoDB.getInstance(mActivity.getApplicationContext());
			PlayTime playTime = videodb.getPlayedByFile(localFile);
			userHasPlayed = playTime.played;
			// Treat as finished when within 400 of the end
			if (playTime.duration > 0 && playTime.duration < playTime.played + 400) {
				userHasPlayed = 0;
			}
			if (userHasPlayed > 0) {
				mFromHistory = true;
			}
		} else {
			// When xmlData is null, userHasPlayed is left with its previous value.
			if (xmlData != null) {
				PlayTime playTime = getLastPlayTime(orginalOrderUrl);
				userHasPlayed = playTime.played;
				if (playTime.duration > 0 && playTime.duration < playTime.played + 400) {
					userHasPlayed = 0;
				} else if (isPreview()) {
					userHasPlayed = 0;
				}
				if (userHasPlayed > 0) {
					mFromHistory = true;
				}

			}
		}
	}

	@Override
	protected boolean isPreview() {
		return isPreview;
	}

	/**
	 * True only for an authorized stream that is not a preview.
	 */
	public boolean hasOrderedOrFree() {
		return !isPreview && isVideoOrdered();
	}

	/**
	 * Starts the order flow for the current item with item type 6. The detail callback may adjust
	 * the item first, and rListener receives the outcome. Nothing happens when playData or its
	 * item is null.
	 */
	@Override
	public void orderNow() {
		OrderVerifier orderVerifier = new OrderVerifier(mActivity);
		Item item = new Item();
		item.type = 6;

		if (playData != null && playData.item != null) {
			isOrdering = true;
			item.orderurl = VideoGlobal.ensureOrderUrl(playData.item.orderurl);

			if (mDetailCallBack != null) {
				mDetailCallBack.OverrideOrderParameterIfNeed(item);
			}
			orderVerifier.ensureOrder4Using(1, item, rListener);
		}

	}

	/**
	 * Returns an empty string when there is no item to serialize.
	 */
	private String getPlayXml() {
		if (playData != null && playData.item != null) {
			return XMLObjectWriter.writeObjectAsString(playData, null, "root");
		}
		return "";
	}

	/**
	 * Example: a path ending in "clip.mp4" gives "clip"; a name with no dot is returned whole, and
	 * any exception gives an empty string.
	 */
	private String getLocalVideoName() {
		String videoname = "";
		if (!TextUtils.isEmpty(localFile)) {
			try {
				videoname = (new File(localFile)).getName();
				int index = videoname.lastIndexOf(".");
				if (index >= 0) {
					videoname = videoname.substring(0, index);
				}
			} catch (Exception e) {
				videoname = "";
			}

		}
		return videoname;
	}


	/**
	 * A play state counts as valid once the item has a non-empty content id.
	 */
	@Override
	public boolean isPlayStateValid() {
		return playData != null && playData.item != null && !TextUtils.isEmpty(playData.item.contentid);
	}

	/**
	 * On the UI thread, shows the name and source in full screen when a name exists, and hides
	 * both otherwise. INVISIBLE keeps their layout space; with an empty name in full screen,
	 * visibility is left unchanged.
	 */
	@Override
	protected void showVideoName() {

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String videoname = null;
				if (playData != null && playData.item != null) {
					videoname = playData.item.videoname;
				}
				if (FullScreenToggle.isFull(mActivity)) {
					if (!TextUtils.isEmpty(videoname)) {
						mVC.getTextView(R.id.videoName).setVisibility(View.VISIBLE);
						mVC.get(R.id.videoSource).setVisibility(View.VISIBLE);
						mVC.getTextView(R.id.videoName).setText(playData.item.videoname);
					}

				} else {
					mVC.getTextView(R.id.videoName).setVisibility(View.INVISIBLE);
					mVC.get(R.id.videoSource).setVisibility(View.INVISIBLE);
				}
			}
		});


	}

	/**
	 * Returns the chapter being played. Without one, it builds a chapter from playData's nodeid
	 * and order URL, or an empty chapter when there is no item.
	 */
	@Override
	public VideoCharpter getCurrentVideoChapter() {
		VideoCharpter videoChar = null;
		if (mVideoCharpter != null) {

			videoChar = mVideoCharpter;
		} else {
			videoChar = new VideoCharpter();
			if (playData != null && playData.item != null) {
				videoChar.charpterid = playData.item.nodeid;
				videoChar.orderurl = playData.item.orderurl;
			}
		}
		return videoChar;
	}

	@Override
	protected PlayData getPlayData() {
		return playData;
	}

	/**
	 * Records the played chapter for network collections; startAutoPlay later reads it through
	 * getLastPlayChapter to resume the series.
	 */
	protected void saveLastChapterId() {
		if (localPlay)
			return;
		if (playData != null && playData.item != null) {
			if (playData.item.isCollection == 1) {
				VideoDB videodb = VideoDB.getInstance(mActivity.getApplicationContext());
				videodb.updateLastPlayCharpterId(playData.item.contentid, playData.item.nodeid);
			}
		}
	}

	@Override
	public Coderate getCurrentCodeRate() {
		return mCurrentCoderate;
	}

	/**
	 * Returns true for every error code.
	 */
	@Override
	public boolean onError(int errorCode) {
		return true;
	}

	/**
	 * Authorization is tracked only by whether an OrderResult is held.
	 */
	@Override
	public boolean isVideoOrdered() {
		return mOrderResult != null;
	}

	@Override
	protected PlayerInfo getPlayerInfo() {
		return playerInfo;
	}

	public void setPlayerInfo(PlayerInfo playerInfo) {
		this.playerInfo = playerInfo;
	}

	@Override
	protected WimoInfo getWimoInfo() {
		return wimoInfo;
	}

	public void setWimoInfo(WimoInfo wimoInfo) {
		this.wimoInfo = wimoInfo;
	}


	/**
	 * When displayFlag is 0 and VR glass mode is on, switches back to normal display and cancels
	 * the countdown before delegating the orientation change.
	 */
	public void changeOrientation(int orientation, int displayFlag) {
		// Leave VR glass mode before changing orientation
		if (1 == vrflag && currentVrMode == 0 && displayFlag == 0) {
			currentVrMode = 1;
			((VrVideoView) mVideoPlayerView).switchDisplayMode(mVRDisplayModes[0]);
			((VrVideoView) mVideoPlayerView).setAntiModeEnable(false);
			mVC.get(R.id.btnVrMode).setBackgroundResource(R.drawable.ic_vr_off);
			mVC.get(R.id.btnVrMode1).setBackgroundResource(R.drawable.ic_vr_off);
			vRhandler.removeMessages(1);
		}
		changeOrientation(orientation);
	}

	/**
	 * Shared by both VR mode buttons, the close button and vRhandler; it is reset to
	 * COUNT_DOWN_TIME at each start and end.
	 */
	private int vrCountDown = COUNT_DOWN_TIME;
	// Counts down the VR hint panel once a second and hides it at zero
	@SuppressLint("HandlerLeak")
	final Handler vRhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Example: starting at 5, ticks show 4, 3, 2 and 1 one second apart; the fifth
					// tick reaches 0, hides the panel and resets the count to 5.
					vrCountDown--;
					if (vrCountDown < 1) {
						vrCountDown = COUNT_DOWN_TIME;
						mVC.get(R.id.vrpannel).setVisibility(View.GONE);
					} else {
						Message countDownMsg = vRhandler.obtainMessage(1);
						vRhandler.sendMessageDelayed(countDownMsg,1000);
						((TextView) mVC.get(R.id.tv_vr_count)).setText("" + vrCountDown);
					}
					break;
			}
			// Messages are passed on to the base Handler after being handled here.
			super.handleMessage(msg);
		}
	};

	/**
	 * Returns the VR flag that selects the VR view, the VR URL and the VR controls.
	 */
	public int getIsVrflag(){
		return vrflag;
	}

	/**
	 * Takes effect at the next order success and control panel update, which read vrflag to choose
	 * the view and controls.
	 */
	public void setIsVrflag(int vrflg){
		this.vrflag = vrflg;
	}

}
