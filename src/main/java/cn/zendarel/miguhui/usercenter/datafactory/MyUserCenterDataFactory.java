/*
 * Builds the personal-center list page and handles the user's avatar change. readItems assembles a
 * fixed menu under a header row. Two broadcast receivers and the token-sync callback refresh that
 * header, or the whole list, when avatar, nickname, coin, red-tip or login state changes.
 * dispatchTouchEvent turns a downward drag at the top into a header stretch. takePhoto,
 * onActivityResult, cropImageUri and uploadBitmap chain the camera, a square crop and an upload,
 * keeping the image files in fields that survive a recreate.
 */
package cn.zendarel.miguhui.usercenter.datafactory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.business.UpdateUserInfoHandler;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.pay.Pay3rdHelper;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.tasksystem.ManagerTaskUpload;
import cn.zendarel.miguhui.tasksystem.datamodule.TaskReturnCodeInfo;
import cn.zendarel.miguhui.usercenter.datamode.ContentItem;
import cn.zendarel.miguhui.usercenter.itemdata.UserContentItemData;
import cn.zendarel.miguhui.usercenter.itemdata.UserHeadItemData;
import cn.zendarel.miguhui.usercenter.itemdata.UserManagerItemData;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractListItemCreator;
import elmero.uiframe.datafactory.AbstractMemListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.util.ToastUtil;

/**
 * Acts as the list's data source and also as the listener for token sync and profile updates, so
 * it must be added to and removed from the application with the activity's lifecycle.
 */
public class MyUserCenterDataFactory extends AbstractMemListDataFactory
        implements MiguApplication.ITokenSyncListener, UpdateUserInfoHandler.OnUpdateUserInfo {

    public static final String INTENT_CHANGE_AVATAR = "avatar_changed";
    public static final String INTENT_CHANGE_NICK = "nick_changed";
    public static final String INTENT_UPDATE_COINS = "coins_update";
    /**
     * The three request codes differ, so onActivityResult can tell the capture, crop and pick
     * results apart. Any other code goes to the superclass.
     */
    private static final int REQ_TAKE_PHOTO = 1;
    private static final int REQ_CROP_PHOTO = 11;
    private static final int REQ_PICK_PHOTO = 111;
    private UserHeadItemData headerItem;
    private UserContentItemData helpDeskItem;
    private UserManagerItemData userManagerItem;
    /**
     * Target of the camera capture. It is read again when the capture result arrives, possibly
     * after a recreate.
     */
    private File photoFile;
    /**
     * Target of the crop output. It is decoded from disk because the crop intent asks for no
     * inline data.
     */
    private File croppedFile;
    /**
     * Becomes true once the header has finished its layout. Until then a drag never starts a
     * stretch.
     */
    private boolean IsReady;
    private float mfLastY;
    /**
     * Accumulated downward drag in pixels. A positive value means a stretch is in progress.
     */
    private float mfFinalY;
    private ListView mListView;

    /**
     * Returns an empty collection; all rows come from readItems instead.
     */
    public static class MyListItemCreator extends AbstractListItemCreator {

        public MyListItemCreator(Activity caller) {
            super(caller);
        }

        @SuppressWarnings({
                "unchecked", "rawtypes"
        })
        @Override
        public Collection createListItems() {
            return new ArrayList();
        }
    }

    /**
     * Handles the task-status reply. Only retcode 1 records the task state and refreshes the list.
     */
    private ManagerTaskUpload.ManagerTaskLoaderCallback managerTaskLoaderCallback = new ManagerTaskUpload.ManagerTaskLoaderCallback() {

        @Override
        public void onReturnData(final TaskReturnCodeInfo returnCodeInfo) {
            if (returnCodeInfo != null) {
                if (1 == returnCodeInfo.retcode) {
                    ManagerTaskUpload.setTaskInfo(mCallerActivity, 1);
                    // The list refresh is posted to the UI thread because list views may only be
                    // changed there.
                    mCallerActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
                        }
                    });
                }
            }

        }
    };

    /**
     * Position 0 is the header row, because readItems always adds it first. So avatar, nickname
     * and coin broadcasts only redraw that row.
     */
    public BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((INTENT_CHANGE_AVATAR.equals(intent.getAction()) || INTENT_CHANGE_NICK.equals(intent
                    .getAction()))
                    && headerItem != null) {
                ((ListBrowserActivity) mCallerActivity).notifyDataChanged(0);
            }

            // A coin update first asks the header to query coins again, then redraws it, even when
            // the header does not exist yet.
            if (INTENT_UPDATE_COINS.equals(intent.getAction())) {
                if (headerItem != null) {
                    headerItem.queryCoins();
                }
                ((ListBrowserActivity) mCallerActivity).notifyDataChanged(0);
            }
        }
    };

    @SuppressWarnings("unchecked")
    public MyUserCenterDataFactory(Activity caller, Collection collection) {
        super(caller, collection);

        // The list is styled only when the host is a ListBrowserActivity. It gets no divider, no
        // scrollbar, a transparent selector and no overscroll glow, since the header stretch
        // replaces the glow.
        if (mCallerActivity instanceof ListBrowserActivity) {
            ((ListBrowserActivity) mCallerActivity).setBackgroundColor(0);

            mListView = ((ListBrowserActivity) mCallerActivity).getListView();
            mListView.setDivider(null);
            mListView.setVerticalScrollBarEnabled(false);
            mListView.setCacheColorHint(mCallerActivity.getResources().getColor(
                    R.color.transparent));
            mListView.setSelector(R.color.transparent);
            mListView.setClickable(true);

            mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            ((ListBrowserActivity) mCallerActivity).setBackgroundColor(mCallerActivity
                    .getResources().getColor(R.color.migu_bg_new));
        }

        // homeActivity stays null unless the root activity is a HomeActivity. Then redTipReceiver
        // returns at once and the detach listener never reports.
        Activity rootActivity = elmero.util.Utils.getRootActivity(mCallerActivity);
        if (rootActivity instanceof HomeActivity) {
            homeActivity = (HomeActivity) rootActivity;

            // Task status is fetched only for a logged-in user who is not yet signed in.
            // onTokenSync repeats this check after a login change.
            if (MiguApplication.getTokenInfo(mCallerActivity).isLogged()
                    && !ManagerTaskUpload.ValidateIsSignIn(mCallerActivity)) {
                ManagerTaskUpload.GetTaskStatus(mCallerActivity,
                        5, managerTaskLoaderCallback);
            }
        }
    }

    /**
     * Rebuilds the whole menu and replaces headerItem and userManagerItem, so receivers always
     * reach the current rows. The order is header, manager row, a 10-unit spacer, then entries.
     * Entries inside a group are split by 1-unit spacers and groups by 10-unit spacers, and the
     * music bar comes last.
     */
    @Override
    public List<AbstractListItemData> readItems() {
        List<AbstractListItemData> list = new ArrayList<AbstractListItemData>();
        headerItem = new UserHeadItemData(mCallerActivity);
        headerItem.setOnLayoutCompleteListener(new UserHeadItemData.onLayoutCompleteListener() {

            @Override
            public void onLayoutComplete() {
                IsReady = true;
            }
        });
        list.add(headerItem);

        userManagerItem = new UserManagerItemData(mCallerActivity);
        list.add(userManagerItem);

        list.add(new SpaceItem(mCallerActivity, null, 10, false));
        {

            // The task entry and its spacer appear only when the stored task status is on. This
            // shifts all later rows by two positions.
            if (Utils.getTaskstatus(mCallerActivity)) {
                ContentItem contentItem = new ContentItem(R.drawable.ic_mine_task,
                        "miguhui://mytasksystem", "我的任务");
                UserContentItemData userContentItemData = new UserContentItemData(mCallerActivity,
                        contentItem);
                userContentItemData.setTaskItem(true);
                list.add(userContentItemData);
                list.add(new SpaceItem(mCallerActivity, null, 1, false));
            }

            ContentItem contentItem = new ContentItem(R.drawable.icon_usercenter_order,
                    "miguhui://myorder_index?requestid=mymigu_orderIndex",
                    mCallerActivity.getString(R.string.order_record));
            list.add(new UserContentItemData(mCallerActivity, contentItem));
            list.add(new SpaceItem(mCallerActivity, null, 1, false));

            contentItem = new ContentItem(R.drawable.ic_mine_music_list,
                    "miguhui://mysongmenu?requestid=mysongmenu_v1", "我的歌单");
            list.add(new UserContentItemData(mCallerActivity, contentItem));
            list.add(new SpaceItem(mCallerActivity, null, 1, false));

            contentItem = new ContentItem(R.drawable.ic_mine_reservation,
                    "miguhui://mysubscribecenter", "我的预约");
            list.add(new UserContentItemData(mCallerActivity, contentItem));
            list.add(new SpaceItem(mCallerActivity, null, 10, false));

            contentItem = new ContentItem(R.drawable.icon_usercenter_customerservice,
                    "miguhui://customservice",
                    "帮助与客服");

            // The help-desk row is kept in a field, unlike the other content rows.
            helpDeskItem = new UserContentItemData(mCallerActivity, contentItem);
            list.add(helpDeskItem);
            list.add(new SpaceItem(mCallerActivity, null, 1, false));

            contentItem = new ContentItem(R.drawable.icon_feedback, "miguhui://feedback",
                    "意见反馈");
            list.add(new UserContentItemData(mCallerActivity, contentItem));
            list.add(new SpaceItem(mCallerActivity, null, 1, false));

            contentItem = new ContentItem(R.drawable.icon_score, "miguhui://research", "我要评分");
            list.add(new UserContentItemData(mCallerActivity, contentItem));
            list.add(new SpaceItem(mCallerActivity, null, 10, false));

            contentItem = new ContentItem(R.drawable.icon_usercenter_about, "miguhui://about",
                    "关于");
            list.add(new UserContentItemData(mCallerActivity, contentItem));


            list.add(new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity));

        }

        // Tags every row with this page's component info (id 903) for statistics.
        Utils.setListUniComponentInfo(list, getUniComponentInfo());

        return list;
    }

    private HomeActivity homeActivity;

    /**
     * Copies the HomeActivity red-tip flags onto the manager row (collection, history, download)
     * and the header (settings). It redraws each row on its own rather than the whole list.
     */
    private BroadcastReceiver redTipReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mCallerActivity == null || homeActivity == null) {
                return;
            }

            if (userManagerItem != null) {
                boolean isShowCollection = homeActivity
                        .hasRedTip(HomeActivity.COLLECTION_TIP);
                userManagerItem.setShowCollection(isShowCollection);
                boolean isShowHistory = homeActivity.hasRedTip(HomeActivity.HISTORY_TIP);
                userManagerItem.setShowHistory(isShowHistory);

                boolean isShowDownload = homeActivity
                        .hasRedTip(HomeActivity.DOWNLOAD_TIP);
                userManagerItem.setShowDownload(isShowDownload);
                ((ListBrowserActivity) mCallerActivity).notifyDataChanged(userManagerItem);
            }
            if (headerItem != null) {
                boolean isShowSettingTip = homeActivity.hasRedTip(HomeActivity.SETTINGS_TIP);
                headerItem.setShowSettingTip(isShowSettingTip);
                ((ListBrowserActivity) mCallerActivity).notifyDataChanged(headerItem);
            }

        }
    };

    /**
     * Largest stretch in pixels, 300 dp converted for the screen density. Drags beyond it stop
     * enlarging the header. The field initializer uses mCallerActivity, so it depends on that
     * field being set by the superclass constructor.
     */
    private int MaxPull = Utils.dip2px(mCallerActivity, 300);

    /**
     * Watches every touch but always passes it on to the superclass, so normal scrolling still
     * happens.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        float mfCurrentY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mfLastY = mfCurrentY;
                break;
            // changeY is measured against the previous event, not the down point.
            case MotionEvent.ACTION_MOVE:
                float changeY = mfCurrentY - mfLastY;

                // A stretch starts only on a downward step of more than 2 dp while the header is
                // ready. Once started it continues while mfFinalY stays positive. doMove gets the
                // total before this step is added, so the header lags one event. From mfFinalY 0,
                // moves of +10 and then +5 call doMove(0) and then doMove(10), leaving mfFinalY at
                // 15.
                if ((IsReady && changeY > Utils.dip2px(mCallerActivity, 2))
                        || mfFinalY > 0) {
                    doMove(mfFinalY);
                    mfFinalY = mfFinalY + changeY;
                }
                mfLastY = mfCurrentY;
                Log.e("usermanager", "isReady:" + IsReady + "  mfFinalY:" + mfFinalY);
                break;
            case MotionEvent.ACTION_UP:
                // Releasing the finger shrinks the header back to size 0 and clears the drag.
                if (IsReady) {
                    doMove(0);
                }
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Values at or below zero clear the stored drag and reset the header. Values above MaxPull are
     * ignored, so the header stays at its last size. With mfFinalY 3 and a step of -8, the total
     * becomes -5. The next doMove turns it into 0.
     */
    private void doMove(float pix) {
        if (pix <= 0) {
            pix = 0;
            mfFinalY = 0;
        }

        if (pix >= 0 && pix <= MaxPull && headerItem != null) {
            headerItem.Enlarge((int) pix, MaxPull);

        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Undoes what onActivityCreate registered. unregisterReceiver throws if a receiver was never
     * registered, so the two methods must stay paired.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        ((MiguApplication) mCallerActivity.getApplication()).removeTokenSyncListener(this);

        mCallerActivity.unregisterReceiver(redTipReceiver);
        mCallerActivity.unregisterReceiver(userInfoReceiver);

    }

    /**
     * Set while the window's decor view is detached. It stops onActivityPause from reporting a
     * visit that the detach listener already reported.
     */
    private boolean mIsDetached = false;

    /**
     * Reports a visit lasting from the last resume to this pause, using the refer module id as the
     * page id.
     */
    @Override
    public void onActivityPause() {
        super.onActivityPause();
        if (!mIsDetached) {
            MiguEvent.Builder eventBuilder = new MiguEvent.Builder(mCallerActivity);
            eventBuilder.setPageId(IntentUtil.getReferModuleId(mCallerActivity))
                    .setTarget(903).setEvent(4).setStartTime(__act_resume_time)
                    .setEndTime(__act_pause_time);
            eventBuilder.build().report();
        }
    }

    /**
     * Registers the token listener and both receivers. Their removal happens in onActivityDestroy.
     */
    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        ((MiguApplication) mCallerActivity.getApplication()).addTokenSyncListener(this);
        mCallerActivity.registerReceiver(redTipReceiver, new IntentFilter(
                "cn.zendarel.miguhui.home.redtip"));
        IntentFilter intentFilter = new IntentFilter(INTENT_CHANGE_AVATAR);
        intentFilter.addAction(INTENT_CHANGE_NICK);
        intentFilter.addAction(INTENT_UPDATE_COINS);
        mCallerActivity.registerReceiver(userInfoReceiver, intentFilter);
        View decorView = mCallerActivity.getWindow().getDecorView();
        if (decorView != null) {
            decorView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                // On detach, a visit ending now is reported only when this activity is
                // HomeActivity's current page. The page id is then fixed at 903.
                @Override
                public void onViewDetachedFromWindow(View v) {
                    mIsDetached = true;
                    boolean isCurrentActivity = false;
                    if (null != homeActivity) {
                        if (homeActivity.getCurrentActivity() == mCallerActivity) {
                            isCurrentActivity = true;
                        }
                    }
                    if (isCurrentActivity) {
                        MiguEvent.Builder eventBuilder = new MiguEvent.Builder(
                                mCallerActivity);
                        eventBuilder.setPageId(903)
                                .setTarget(903).setEvent(4)
                                .setStartTime(__act_resume_time)
                                .setEndTime(System.currentTimeMillis());
                        eventBuilder.build().report();
                    }
                }

                @Override
                public void onViewAttachedToWindow(View v) {
                    mIsDetached = false;
                }
            });

        }
        // The camera and the crop app may outlive this activity; the files they write to are kept
        // across a recreate.
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
            croppedFile = (File) savedInstanceState.getSerializable("croppedFile");
        }
    }

    /**
     * Saves both image files so that onActivityCreate can restore them before onActivityResult
     * needs them.
     */
    @Override
    public Bundle saveInstanceState() {
        Bundle state = new Bundle();
        state.putSerializable("photoFile", photoFile);
        state.putSerializable("croppedFile", croppedFile);
        return state;
    }

    /**
     * Each resume asks for the coin balance again when logged in, passing no callback.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();

        if (MiguApplication.getTokenInfo(mCallerActivity).isLogged()) {
            Pay3rdHelper.QueryMiguBiCount(mCallerActivity,
                    MiguApplication.getTokenInfo(mCallerActivity).passid, null);
        }
    }

    /**
     * On a login-state change, the header's coins and the whole list are refreshed only when the
     * host is a ListBrowserActivity. The task-status check runs either way.
     */
    @Override
    public void onTokenSync() {
        if (mCallerActivity instanceof ListBrowserActivity) {
            if (headerItem != null) {
                headerItem.queryCoins();
            }
            ((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
        }
        if (MiguApplication.getTokenInfo(mCallerActivity).isLogged()
                && !ManagerTaskUpload.ValidateIsSignIn(mCallerActivity)) {
            ManagerTaskUpload.GetTaskStatus(mCallerActivity,
                    5, managerTaskLoaderCallback);
        }
    }

    @Override
    public PageInfo getPageInfo() {
        return null;
    }

    /**
     * A capture or pick result goes on to a 512×512 crop. A crop result is decoded from
     * croppedFile and uploaded. A cancelled result ends the chain. A pick also needs a non-null
     * intent for its URI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                cropImageUri(Uri.fromFile(photoFile), 512, 512, REQ_CROP_PHOTO);
            }
        } else if (requestCode == REQ_CROP_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                uploadBitmap(BitmapFactory.decodeFile(croppedFile.getAbsolutePath()));
            }
        } else if (requestCode == REQ_PICK_PHOTO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                cropImageUri(data.getData(), 512, 512, REQ_CROP_PHOTO);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Creates an empty JPEG in the public Pictures folder, named with a yyyyMMdd_HHmmss stamp.
     * createTempFile adds its own suffix, so two calls in one second still get separate files. If
     * the folder cannot be made, createTempFile throws, and the callers show a toast.
     */
    private File createImageFile() throws IOException {
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        final String imageFileName = "JPEG_" + timeStamp + "_";
        final File storageDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Creates the output file first. On failure it shows a toast and never starts the camera, so
     * photoFile is only used after a successful creation.
     */
    public void takePhoto() {
        try {
            photoFile = createImageFile();
        } catch (IOException e) {
            ToastUtil.showCommonToast(mCallerActivity, R.string.take_photo_error, Toast.LENGTH_SHORT);
            return;
        }

        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        mCallerActivity.startActivityForResult(capture, REQ_TAKE_PHOTO);
    }

    /**
     * Asks a crop app for a 1:1 image scaled to outputX×outputY and written as JPEG to a new
     * croppedFile. The result comes back under reqCode.
     */
    private void cropImageUri(Uri picUri, int outputX, int outputY, int reqCode) {
        try {
            croppedFile = createImageFile();
        } catch (IOException e) {
            ToastUtil.showCommonToast(mCallerActivity, R.string.crop_photo_error, Toast.LENGTH_SHORT);
            return;
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(picUri, "image/*");
        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        // No inline bitmap is asked for. The result is read from EXTRA_OUTPUT instead.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(croppedFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        mCallerActivity.startActivityForResult(intent, reqCode);

    }

    /**
     * Sends the bitmap, encoded by UserCenterDataFactory.bitmap2Hex, as the third request argument
     * with the session id and a null second argument. This object receives the outcome.
     */
    private void uploadBitmap(Bitmap bm) {
        new UpdateUserInfoHandler(mCallerActivity, this).request(
                MiguApplication.getTokenInfo(mCallerActivity).usessionid, null,
                UserCenterDataFactory.bitmap2Hex(bm));
    }

    /**
     * Stores the new image URL in the shared token info and redraws the header. It also broadcasts
     * the avatar change, which this object's own userInfoReceiver receives too, so the header is
     * redrawn again.
     */
    @Override
    public void onSuc(String nickname, String img) {
        MiguApplication.getTokenInfo(mCallerActivity).logourl = img;
        ((ListBrowserActivity) mCallerActivity).notifyDataChanged(0);
        mCallerActivity.sendBroadcast(new Intent(INTENT_CHANGE_AVATAR));
    }

    /**
     * Shows the server's message as given. The error code is not used.
     */
    @Override
    public void onFailure(int errCode, String message) {
        ToastUtil.showCommonToast(mCallerActivity, message, Toast.LENGTH_SHORT);
    }

    /**
     * Id 903 matches the page and target ids used in the visit reports.
     */
    @Override
    public UniComponentInfo getUniComponentInfo() {
        return new UniComponentInfo(903, "我的", "");
    }

}
