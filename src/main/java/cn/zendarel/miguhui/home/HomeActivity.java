package cn.zendarel.miguhui.home;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import cn.zendarel.live.datamodule.LiveController;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.app.ThirdPartyLoginActivity;
import cn.zendarel.miguhui.checkversion.CheckVersionTime;
import cn.zendarel.miguhui.checkversion.VersionEventListener;
import cn.zendarel.miguhui.checkversion.VersionInfo;
import cn.zendarel.miguhui.checkversion.VersionManager;
import cn.zendarel.miguhui.checkversion.datafactory.CheckNewVersionFactory;
import cn.zendarel.miguhui.customization.util.AppInfo;
import cn.zendarel.miguhui.customization.util.CustomizatonUtil;
import cn.zendarel.miguhui.customization.util.MediaInfo;
import cn.zendarel.miguhui.guide.GuideDialog;
import cn.zendarel.miguhui.home.datafactory.HomePageDataFactory;
import cn.zendarel.miguhui.home.datamodule.HeadSetPlugEvent;
import cn.zendarel.miguhui.home.utils.HomePageUtils;
import cn.zendarel.miguhui.login.LoginHelper;
import cn.zendarel.miguhui.marketingwindow.MarketingWindowActivity;
import cn.zendarel.miguhui.marketingwindow.datamodule.MarketingWindowData;
import cn.zendarel.miguhui.order.MarketFloatWindow;
import cn.zendarel.miguhui.order.MarketHelper;
import cn.zendarel.miguhui.pay.MiguPayHelper;
import cn.zendarel.miguhui.splash.itemdata.SplashItem;
import cn.zendarel.miguhui.statistics.StatSdkWrapper;
import cn.zendarel.miguhui.subscribe.datamodule.SalesPromotionController;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.MiguWorkShopHelper;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.NavBar;
import cn.zendarel.miguhui.widget.SlideAnotherView;

import com.android.json.stream.JsonObjectReader;
import com.zendarel.uem.statistics.page.PageAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elmero.eventbus.EventBus;
import elmero.loader.dataloader.DataLoader;
import elmero.music.core.PlayLogic;
import elmero.music.param.MusicStauts;
import elmero.uiframe.activity.DefaultListViewRecycler;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.NoTitleBar;
import elmero.util.AspLog;
import elmero.util.CompareUtil;
import elmero.util.ThreadUtil;

public class HomeActivity extends ListBrowserActivity {
    private static final String TAG = "HomeActivity";
    public static boolean IsNeedAutoLogin = true;//IsNeedAutoLogin要在所有Home对象之间共享，所以设置为静态变量
    public boolean mAttachSlidingMenu = false;
    public boolean mIsSteepMode = false;
    public static boolean isOpenCurPage = false;


    public static final String CHANGE_TAB_INTENT = "cn.zendarel.miguhui.home.changetab";
    public static final String RED_TIP_INTENT = "cn.zendarel.miguhui.home.redtip";
    public static final int LAUNCH_FROM_MAIN = 2;

    public static final String STRING_TAG_FORWARD_PENDINGINTENT = "forword_pendingIntent";

    public static Intent getLaunchMeIntent(Context cxt) {
        Intent it = new Intent(cxt, HomeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return it;
    }


    public static Intent getLaunchFromMeIntent(Context cxt, Intent forwordToIntent) {
        Intent itLaunchMe = getLaunchMeIntent(cxt);
        // Every forward intent uses request code LAUNCH_FROM_MAIN together with
        // FLAG_UPDATE_CURRENT. A later call whose intent matches an earlier one by
        // Intent.filterEquals reuses that PendingIntent and replaces its extras.
        PendingIntent pi = PendingIntent.getActivity(cxt, LAUNCH_FROM_MAIN, forwordToIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        itLaunchMe.putExtra(STRING_TAG_FORWARD_PENDINGINTENT, pi);
        return itLaunchMe;
    }

    public static Intent getLaunchIntent(Context cxt, String mytag, String curClassName) {
        Intent it = new Intent(cxt, HomeActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("tagurl", mytag);
        it.putExtra("curclassname", curClassName);
        return it;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isOpenCurPage = true;
        new cn.zendarel.miguhui.util.LayoutCacheModifier(getResources()).expand(60);
        com.zendarel.uem.comm.AgentEngine.start(this, LoginHelper.getAgentKey());

        //请求咪咕工厂
        MiguWorkShopHelper.Init(this);

        // 开屏广告页面
        final boolean bShowGuide = GuideDialog.NeedShowGuide(this);
        SplashItem splashItem = new SplashItem(this);
        splashItem.showSplash(new SplashItem.SplashListener() {
            @Override
            public void onDismiss(SplashItem item) {
                if (bShowGuide) {
                    GuideDialog guideDialog = new GuideDialog(HomeActivity.this);
                    final SplashItem splashItem = item;
                    guideDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            // The splash is dismissed 100 ms after the guide is shown, so the
                            // guide is already up when the splash goes. Any exception from dismiss
                            // is ignored. On this path no version check is started.
                            Handler handler = new Handler(HomeActivity.this.getMainLooper());
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        if (splashItem.isShowing()) {
                                            splashItem.dismiss();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }, 100);
                        }
                    });
                    guideDialog.show();
                } else {
                    // getUpgrate runs whether or not dismiss() throws, so the version check always
                    // starts when the guide is skipped.
                    try {
                        if (item.isShowing()) {
                            item.dismiss();
                        }
                        getUpgrate();
                    } catch (Exception e) {
                        getUpgrate();
                    }
                }
            }

            @Override
            public void onStartupShow() {
                try {
                    //咪咕汇支付SDK初始化
                    AspLog.d(
                            "HomeActivity",
                            "before MiguPayHelper.InitializeApp");
                    MiguPayHelper.getInstance()
                            .InitializeApp(
                                    HomeActivity.this,
                                    new com.zendarel.sdk.api.CallBack.IInitCallBack() {
                                        @Override
                                        public void onResult(
                                                int result,
                                                String msg) {
                                            AspLog.d(
                                                    "HomeActivity",
                                                    "MiguPayHelper.InitializeApp onResult:"
                                                            + result
                                                            + " / "
                                                            + msg);
                                        }
                                    });
                } catch (Exception e) {
                    AspLog.d(
                            "HomeActivity",
                            "MiguPayHelper.InitializeApp exception!!!");
                    e.printStackTrace();
                }

                AspLog.d(
                        "HomeActivity",
                        "after MiguPayHelper.InitializeApp");
            }
        });
        // permitAll lets disk and network work on the main thread go through; violations are only
        // logged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
        }
        String mytag = intent.getStringExtra("tagurl");
        String curClassName = intent.getStringExtra("curclassname");
        // The stored URL is opened only when tagurl is present and the caller named itself as
        // ThirdPartyLoginActivity.
        if (null != mytag
                && ThirdPartyLoginActivity.class.getName().equals(curClassName)) {//获取跳转的url和要跳转的curclassname
            LaunchUtil lu = new LaunchUtil(HomeActivity.this);
            lu.launchBrowser("", mytag, intent.getExtras(), false);
        }

        getLoadLocalSDInfos();

        Uri contentUrl = cn.zendarel.miguhui.util.UriBuilder
                .buildPPSUri(
                        HomeActivity.this,
                        new BasicNameValuePair[]{new BasicNameValuePair(
                                "requestid", "miguhui_index_v5")});

        // All list settings are written into the launch intent before super.onCreate at the end of
        // this block runs.
        IntentUtil.setObjCaller(
                intent, HomeActivity.class);
        IntentUtil
                .setDataFrom(
                        intent,
                        0);

        String url = HomePageUtils
                .getLastLoadingUrlIfNeed(this);
        // A non-empty cached URL from HomePageUtils takes priority over the default index request
        // built above.
        IntentUtil
                .setContentUrl(
                        intent,
                        !TextUtils
                                .isEmpty(url) ? Uri
                                .parse(url) : contentUrl);


        IntentUtil
                .setContentFactoryClass(
                        intent,
                        HomePageDataFactory.class
                                .getName());
        IntentUtil.setGoBackFinishChild(
                intent, false);
        IntentUtil.setLayoutID(
                intent,
                R.layout.migu_act_home);
        IntentUtil.setTitleBarClass(
                intent,
                NoTitleBar.class);
        IntentUtil
                .setListErrFillType(
                        intent,
                        2);
        IntentUtil.setContentViewId(
                intent, R.id.content);
        IntentUtil.setListIndLoadingFillType(
                intent,
                2);
        IntentUtil.setHardwareAccelerate(
                intent, true);
        IntentUtil
                .setListViewRecycler(
                        intent,
                        DefaultListViewRecycler.class
                                .getName());
        super.onCreate(savedInstanceState);


        //内存较低了，减少默认缓存
        Context cxt = this;
        // Level 0 keeps no offscreen pages and level 1 keeps 2. Any other level leaves the default
        // limit unchanged.
        int memLimitLv = cn.zendarel.miguhui.util.Utils.getMemLimitLevel(cxt);
        if (memLimitLv == 0) {//费常低了
            this.setOffscreenPageLimit(0);
        } else if (memLimitLv == 1) {//比较低了
            this.setOffscreenPageLimit(2);
        }

        //从服务器取其它配置信息
        MarketHelper.RequestMarketConfigData(this);


        /**
         * 只有非引导页情况下才需要做自动登录
         */
        if (!bShowGuide) {

            if (IsNeedAutoLogin) {
                //进行自动登录的操作
                LoginHelper lh = LoginHelper.getInstance(HomeActivity.this);
                lh.cmdAutoLogin();
            }
            // Cleared only when no guide is shown. If the guide is shown, the next HomeActivity
            // created still attempts auto login. Because the flag is static, at most one non-guide
            // creation per process runs cmdAutoLogin.
            IsNeedAutoLogin = false;
        }


        //注册屏幕监听屏
        registerScreenReceiver();

        /**
         * 注册插拔耳机事件广播
         */
        registerHeadsetPlugReceiver();

        this.registerReceiver(changeTabReceiver, new IntentFilter(CHANGE_TAB_INTENT));
    }

    /**
     * An index or channel link that names a tab while home is open (IndexLauncher, ChannelLauncher)
     * is broadcast with the tab's "index": the tab bar switches to it as a tap on it does.
     */
    BroadcastReceiver changeTabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new NavBar(HomeActivity.this).onNavClick(intent.getIntExtra("index", 0));
        }
    };

    /**
     * 方法描述：注册屏幕监听屏
     *
     * @return void
     * @see HomeActivity
     */
    private void registerScreenReceiver() {
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction(Intent.ACTION_SCREEN_OFF);
        this.registerReceiver(mBatInfoReceiver, itFilter);
    }

    /**
     * 方法描述：注册插拔耳机事件广播
     *
     * @return void
     */
    private void registerHeadsetPlugReceiver() {
        IntentFilter headsetFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        this.registerReceiver(headsetPlugReceiver, headsetFilter);
    }

    /**
     * 监听屏幕广播
     */
    BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Turning the screen off removes the player's floating window.
            if (CompareUtil.compareString(action, Intent.ACTION_SCREEN_OFF)) {
                PlayLogic.getInstance(context).clearFloatWindonView();
            }
        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        cn.zendarel.miguhui.history.util.HistoryDBUtil
                .reportUnloadHistoryRecord(this);
        MarketHelper.reportMarket2Server(this);

        //延迟1秒后执行
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                LiveController.getInstance().initialController(HomeActivity.this);
                SalesPromotionController.getInstance().init(HomeActivity.this);
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        // Sets the floating window offset to 48 dp before super.onResume. onPause puts it back to
        // 0 and clears the window.
        PlayLogic.getInstance(this).setFloadWindowYValue(
                Utils.dip2px(this, 48));
        super.onResume();
        //判断是否有代转发的activity
        final Intent itThis = getIntent();
        PendingIntent forwardPendingIntent = (PendingIntent) itThis
                .getParcelableExtra(STRING_TAG_FORWARD_PENDINGINTENT);
        // The extra is removed only after send() succeeds. If send() throws CanceledException, the
        // extra stays and the send is tried again on every later onResume.
        if (forwardPendingIntent != null) {
            try {
                //发送给事先设置好的intent
                forwardPendingIntent.send();

                //只需要转发一次，所以这里取下intent中的数据。
                itThis.removeExtra(STRING_TAG_FORWARD_PENDINGINTENT);

            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();

            }
        }
        PageAgent.onResume(this, "homepage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlayLogic.getInstance(this).setFloadWindowYValue(0);
        PlayLogic.getInstance(this).clearFloatWindonView();
        PageAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The static flag tracks only the latest create or destroy, not how many instances exist.
        isOpenCurPage = false;
        super.onDestroy();
        MiguPayHelper.getInstance().ExitApp(this);

        SlideAnotherView.destory(getApplicationContext());
        PlayLogic.getInstance(getApplicationContext()).cancelFloatView();
        // Both receivers are assigned when the object is built, so these checks always pass. Both
        // were registered in onCreate and are unregistered here.
        if (mBatInfoReceiver != null) {
            unregisterReceiver(mBatInfoReceiver);
        }
        if (headsetPlugReceiver != null) {
            unregisterReceiver(headsetPlugReceiver);
        }
        unregisterReceiver(changeTabReceiver);

        cn.zendarel.miguhui.history.util.HistoryDBUtil
                .reportUnloadHistoryRecord(HomeActivity.this);

        MarketFloatWindow.getInstance(this).dismiss();

        LiveController.getInstance().onExit(this);
    }

    protected void setAttachSlidingMenu(boolean isAttach) {
        mAttachSlidingMenu = isAttach;
    }

    protected void createSlideMenu() {

    }

    @Override
    protected ViewGroup getChildActivityContainer() {
        return (ViewGroup) findViewById(R.id.migu_home_fl_content);
    }

    /** Ids of the channel tabs shown in the child area, the latest first. */
    private final LinkedList<String> mTabIds = new LinkedList<String>();
    /** How many tabs besides the shown one stay alive; below 0 keeps all. */
    private int mOffscreenPageLimit = -1;

    /**
     * Keeps at most limit channel tabs alive besides the one shown; older ones are closed.
     */
    public void setOffscreenPageLimit(int limit) {
        mOffscreenPageLimit = limit;
        trimTabs();
    }

    /**
     * Shows the screen of intent (a channel tab) in the child area in place of the home content;
     * a tab opened before comes back as it was left.
     */
    public void launchActivityInUI(Intent intent) {
        ViewGroup container = getChildActivityContainer();
        if (intent == null || container == null) {
            return;
        }
        String id = intent.toUri(0);
        Window window = getLocalActivityManager().startActivity(id, intent);
        View view = window != null ? window.getDecorView() : null;
        if (view == null) {
            return;
        }
        container.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view, getChildActivityLayoutParams(container));
        container.setVisibility(View.VISIBLE);
        View content = findViewById(R.id.content);
        if (content != null) {
            content.setVisibility(View.GONE);
        }
        mTabIds.remove(id);
        mTabIds.addFirst(id);
        trimTabs();
    }

    /** Shows the home content again over the channel tabs. */
    public void bringContentToFront() {
        ViewGroup container = getChildActivityContainer();
        if (container != null) {
            container.setVisibility(View.GONE);
        }
        View content = findViewById(R.id.content);
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        }
    }

    /** A page of home's list that comes in while a channel tab is in front stays behind the tab. */
    @Override
    public void hideLoadingIndicator() {
        super.hideLoadingIndicator();
        ViewGroup container = getChildActivityContainer();
        View content = findViewById(R.id.content);
        if (isUIThread() && container != null && container.getVisibility() == View.VISIBLE
                && container.getChildCount() > 0 && content != null) {
            content.setVisibility(View.GONE);
        }
    }

    private void trimTabs() {
        while (mOffscreenPageLimit >= 0 && mTabIds.size() > mOffscreenPageLimit + 1) {
            getLocalActivityManager().destroyActivity(mTabIds.removeLast(), true);
        }
    }

    @Override
    protected ViewGroup.LayoutParams getChildActivityLayoutParams(
            ViewGroup container) {
        return new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void overrideIndicatorLayout(ViewStub indic) {
        super.overrideIndicatorLayout(indic);
    }

    @Override
    protected boolean isFirstActivity() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent,
                                       int requestCode) {
        // When this activity is nested in a parent, the request goes to the parent. Otherwise it
        // starts for result from here, and the child argument is not used.
        Activity pActivity = this.getParent();
        if (null != pActivity) {
            pActivity.startActivityFromChild(child, intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }

    }

    @Override
    public Activity getChildActivityAt(int position) {
        return super.getChildActivityAt(position);
    }

    List<MediaInfo> mSongInfoList;
    List<AppInfo> mlistAppInfo;

    /**
     * 方法描述：保存信息文件
     *
     * @return void
     * @see HomeActivity
     */
    private void saveLocakInfo() {
        ThreadUtil.queueWork(new Runnable() {

            @Override
            public void run() {
                mSongInfoList = CustomizatonUtil.querySongInfos(getApplicationContext());
                JSONArray appInfoArr = new JSONArray();
                if (mlistAppInfo != null && mlistAppInfo.size() > 0) {
                    for (AppInfo appInfo : mlistAppInfo) {
                        final JSONObject appJson = new JSONObject();
                        // If a put fails, the partly filled object is still added to the array.
                        try {
                            appJson.put("pkgname", appInfo.getPkgName());
                            appJson.put("appname", appInfo.getAppname());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        appInfoArr.put(appJson);
                    }
                }

                JSONArray songInfoArr = new JSONArray();
                if (mSongInfoList != null && mSongInfoList.size() > 0) {
                    for (MediaInfo songInfo : mSongInfoList) {
                        final JSONObject songJson = new JSONObject();
                        try {
                            songJson.put("name", songInfo.getName());
                            songJson.put("format", songInfo.getFormat());
                            songJson.put("performer", songInfo.getPerformer());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        songInfoArr.put(songJson);
                    }
                }
                // A list that is null is saved as an empty string, while an empty list is saved as
                // "[]".
                if (mlistAppInfo != null && mSongInfoList != null) {
                    CustomizatonUtil.setLocalData(
                            getApplicationContext(), appInfoArr.toString(), songInfoArr.toString());
                    AspLog.e(TAG, "扫描结束 应用信息=" + appInfoArr.toString() + "媒体信息=" + songInfoArr.toString());
                } else if (mlistAppInfo != null && mSongInfoList == null) {
                    CustomizatonUtil.setLocalData(
                            getApplicationContext(), appInfoArr.toString(), "");
                    AspLog.e(TAG,
                            "扫描结束 应用信息=" + appInfoArr.toString());
                } else if (mlistAppInfo == null && mSongInfoList != null) {
                    CustomizatonUtil.setLocalData(
                            getApplicationContext(), "", songInfoArr.toString());
                    AspLog.e(TAG, "扫描结束 媒体信息=" + songInfoArr.toString());
                } else {
                    AspLog.e(TAG, "扫描结束 ");
                }
            }
        }, true);
    }

    private void getLoadLocalSDInfos() {
        // Runs only when the stored upload result is non-zero. It then waits 30 s, and scans only
        // if no app data has been saved yet.
        if (0 != CustomizatonUtil.getUploadFileRet(getApplicationContext())) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (CustomizatonUtil.getLocalDataApp(getApplicationContext())[0].isEmpty()) {
                        ThreadUtil.queueWork(new Runnable() {

                            @Override
                            public void run() {
                                // The song list starts out empty, so this first save writes the
                                // app list with no songs. The scan callback saves again once media
                                // scanning ends.
                                mSongInfoList = new ArrayList<MediaInfo>();
                                mlistAppInfo = CustomizatonUtil.queryFilterAppInfo(getApplicationContext(),
                                        2);

                                saveLocakInfo();

                                // From API 19 the scan goes through CustomizatonUtil.fileScan with
                                // a receiver. Older systems get an ACTION_MEDIA_MOUNTED broadcast
                                // for external storage instead.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                    scanSdCard();
                                } else {
                                    sendBroadcast(new Intent(
                                            Intent.ACTION_MEDIA_MOUNTED,
                                            Uri.parse("file://"
                                                    + Environment
                                                    .getExternalStorageDirectory()
                                                    .getPath())));
                                }

                            }
                        }, true);

                    }
                }
            }, 30 * 1000);
        }

    }

    // 扫描外卡
    private void scanSdCard() {
        // Scanner broadcasts carry a file: data URI, so the filter needs the file scheme to match
        // them.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addDataScheme("file");
        CustomizatonUtil.ScanSdReceiver scanSdReceiver = new CustomizatonUtil.ScanSdReceiver();
        scanSdReceiver.setScanCallBack(scanCallBack);
        this.registerReceiver(scanSdReceiver, intentFilter);
        // 扫描
        CustomizatonUtil.fileScan(this);
    }

    public CustomizatonUtil.ScanFinishCallBack scanCallBack = new CustomizatonUtil.ScanFinishCallBack() {

        @Override
        public void onCallBack(int completeTime) {
            AspLog.e(TAG, "onCallBack flag= " + completeTime);
            // A value of 1 marks the start of a scan and is only logged. Any other value is taken
            // as the end and triggers a save.
            if (completeTime == 1) {
                AspLog.e(TAG, "开始扫描文件 ");
            } else {
                saveLocakInfo();
            }
        }

    };

    @Override
    protected void onDataBound(List<AbstractListItemData> list, boolean more, boolean refresh) {
        super.onDataBound(list, more, refresh);
        // The instanceof test already excludes null.
        if (getListDataFactory() != null && getListDataFactory() instanceof HomePageDataFactory) {
            ((HomePageDataFactory) getListDataFactory()).onDataBoundReady();
        }
    }

    /**
     * 方法描述：启动营销弹窗
     *
     * @return void
     * @see HomeActivity
     */
    private void StartMarketWindow() {
        // Called only from the version check when no upgrade dialog was shown.
        if (MiguApplication.getBNeedDisplayMarketingWindowId(getApplicationContext())) {
            Uri contentUrl = UriBuilder.buildPPSUri(
                            getApplicationContext(),
                            new BasicNameValuePair[]{new BasicNameValuePair(
                                    "requestid", "popup_v1")}
                    );

            DataLoader.getDefault(getApplicationContext()).loadUrl(contentUrl.toString(), (String) null, MiguApplication.getDefaultHttpHeaderMaker(getApplicationContext()), new JsonBaseParser(getApplicationContext()) {

                @Override
                protected boolean parseJsonData(JsonObjectReader in,
                                                String requestedUrl,
                                                boolean fromCache)
                        throws UniformErrorException {
                    // Any parse failure is swallowed, so no marketing window appears. The method
                    // always returns false.
                    try {
                        if (in != null) {
                            final MarketingWindowData cache = new MarketingWindowData();
                            in.readObject(cache);
                            // The activity start is posted to the main looper, so it runs on the
                            // main thread whatever thread parses.
                            Handler handler = new Handler(HomeActivity.this.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.setClass(HomeActivity.this, MarketingWindowActivity.class);
                                    Bundle data = new Bundle();
                                    data.putSerializable("marketdata", cache);
                                    intent.putExtras(data);
                                    HomeActivity.this.startActivity(intent);
                                }
                            });

                        }
                    } catch (UniformErrorException e) {
                    } catch (Exception e) {
                    }

                    return false;
                }
            });
        }
    }

    public int redTips = 0;
    public static int DOWNLOAD_TIP = 1;
    public static int SETTINGS_TIP = 2;
    public static int HELPDESK_TIP = 4;
    public static int COLLECTION_TIP = 8;
    public static int HISTORY_TIP = 0x10;

    public void addRedTip(int tip) {
        // A zero tip is ignored, so no broadcast is sent for it.
        if (tip != 0)
            setRedTip(tip, tip);
    }

    private void setRedTip(int tip, int mask) {
        // Clears the bits in mask, then sets those of tip that fall inside mask. For example, with
        // redTips 0x06 (settings and helpdesk), clearRedTip(2) gives 0x04, and addRedTip(8) after
        // that gives 0x0C. The broadcast goes out on every call, even when the value does not
        // change.
        redTips = redTips & (~mask) | (tip & mask);
        sendBroadcast(new Intent(RED_TIP_INTENT));
    }

    public boolean hasRedTip(int tip) {
        // True only when every bit in tip is set. hasRedTip(3) needs both the download and
        // settings tips, and hasRedTip(0) is always true.
        return (redTips & tip) == tip;
    }

    public void clearRedTip(int tip) {
        if (tip != 0)
            setRedTip(0, tip);
    }

    private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                MusicStauts musicStauts = MusicStauts
                        .getInstance(context);
                MusicStauts.PlayerStatus ps = musicStauts.getPlayerStatus();
                // Playback is toggled only while playing, so a paused player is not started again.
                // The event is posted either way.
                if (ps == MusicStauts.PlayerStatus.Playing) {
                    PlayLogic.getInstance(HomeActivity.this.getApplicationContext()).playOrPause();
                }

                EventBus.postEvent(new HeadSetPlugEvent());
            }
        }
    };

    VersionEventListener listener = new VersionEventListener() {

        @Override
        public void onCheckNewVersionComplete(int ret, VersionInfo versionInfo) {
            // Either the upgrade dialog is shown or the marketing window is requested, never both
            // from one check. Status 1, or a dialog that is not due, falls through to the
            // marketing window.
            if (versionInfo != null && versionInfo.status != 1 &&
                    CheckVersionTime.getInstance(HomeActivity.this.getApplicationContext()).isDialogUpgrad(versionInfo)) {
                String statStr = StatSdkWrapper.getCommonStatStr(HomeActivity.this, null);
                StatSdkWrapper.onEvent(HomeActivity.this, "upgradeshow", statStr);
                Intent intent = CheckNewVersionFactory.showDialog(HomeActivity.this, versionInfo);
                HomeActivity.this.startActivity(intent);
                // Marks the settings entry with a red tip once the upgrade dialog has been
                // started.
                addRedTip(HomeActivity.SETTINGS_TIP);
            } else {
                StartMarketWindow();
            }
        }

        @Override
        public void onCheckNewVersionBegin() {

        }
    };

    public void getUpgrate() {
        VersionManager vm = new VersionManager(this);
        vm.checkNewVersion(listener);
    }

}
