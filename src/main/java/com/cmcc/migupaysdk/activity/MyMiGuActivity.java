/*
 * Shows the user's coin account: totals at the top, an expiring-coins hint, and three tabbed
 * record lists for spending, top-up and gifts in a ViewPager. onCreate stores the account name,
 * account type and URL host from the Intent through SsoUtils, and creates the three record pages
 * with the pass ID. It then binds the tab strip to the pager by hand. Every onResume resets the
 * two load flags, starts a balance query whose callback is given this activity, and has the
 * current tab load its records. requestPayInfo builds a signed request carrying the encrypted pass
 * ID and sends it in the background. The static accessors let code outside the class read and
 * update balances, texts, flags and the current page.
 */
package com.cmcc.migupaysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.migupaysdk.dialog.PagerSlidingTabStrip;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.auth.AccountBalanceCallback;
import app.auth.AccountDetailPager;
import app.auth.BalanceQuery;
import app.auth.BasePager;
import app.auth.DetailsPagerAdapter;
import app.auth.HttpUtil;
import app.auth.MyMiguClickListener;
import app.auth.KeyProvider;
import app.auth.NetworkException;
import app.auth.PasswordStatusCallback;
import app.auth.PasswordStatusRequest;
import app.auth.BalanceQueryParams;
import app.auth.RechargeRecordPager;
import app.auth.SdkLog;
import app.auth.SpendRecordFragment;
import app.auth.SsoUtils;
import app.auth.TabSelectListener;

/**
 * 我的咪咕币
 */
@SuppressLint("HandlerLeak")
public class MyMiGuActivity extends BaseActivity {
    
    private PagerSlidingTabStrip tabStrip;

    private TextView keyManageView; // 密钥管理
    private TextView titleView; // 标题
    
    private TextView totalMiguView; // 顶部可用（咪咕币总量）
    private TextView donateView; // 可送
    private TextView chargedView; // 可用
    private LinearLayout expiredTipLayout; // 咪咕币过期提示
    private TextView expiredNumView; // 即将过期数量
    
    private Button chargeButton; // 充值按钮
    private ImageView backView; // 返回按钮
    
    private ViewPager detailsPager; // 供标签切换用
    private DetailsPagerAdapter pagerAdapter; // 供Fragment存储用
    
    /**
     * Index into tabFragments of the visible tab, changed through setCurrentPage; onResume loads
     * data only for this page.
     */
    private int currentPage = 0; // 当前所处页
    private String passId; // 认证参数
    private Intent launchIntent; // 跳转页面用
    
    private Context context; // 获取上下文用
    private boolean hasLoaded = false; // 咪咕币加载成功
    
    private DisplayMetrics displayMetrics;
    
    private SpendRecordFragment castFragment;// 消费记录
    private AccountDetailPager largessFragment; // 赠送记录
    private RechargeRecordPager rechargeFragment; // 充值记录
    private ArrayList<BasePager> tabFragments; // Fragment容器
    private ArrayList<String> tabTitles; // 标签标题
    
    /**
     * Display strings start at "0" so their getters return a value before the first balance reply;
     * tipText starts null.
     */
    private String balanceText = "0"; // 带小数点余额
    
    private String donateText = "0"; // 可送
    private String tipText; // 到期提示
    
    private long chargedTotal;// 充值的咪咕币
    private long donateTotal; // 可送
    private long totalBalance; // 总的咪咕币
    /**
     * firstLoad and needsRefresh are set to true and false on every onResume, and changed
     * elsewhere only through clearFirstLoad and markNeedsRefresh.
     */
    private boolean firstLoad = true; // 是否首次加载
    
    private boolean needsRefresh = false; // 充值完返回后重新加载
    
    private String accountName; // 用户名
    
    @SuppressLint("SimpleDateFormat")
    private static String formatTimestampNow() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
    }
    
    
    /**
     * Builds and sends the pay-info query; if any step throws, no request is sent and the
     * exception is only logged, so the caller gets no sign of failure.
     */
    public static void requestPayInfo(MyMiGuActivity my_migu_activity) {
        PasswordStatusRequest query = new PasswordStatusRequest(my_migu_activity.context, my_migu_activity.passId);
        PasswordStatusCallback callback = new PasswordStatusCallback(my_migu_activity);
        try {
            if (false) {
                throw (NetworkException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            // The callback is attached to the query before the request is sent, so it is in place
            // before any reply can arrive.
            query.callback = callback;
            // 组装签名后的请求报文
            BalanceQueryParams request = new BalanceQueryParams();
            // Fields are filled in order: digest algorithm, nonce, encrypted ID, then the
            // signature, which is computed over a map of the already filled bean and so must stay
            // last.
            request.setDigestAlg("MD5");
            // A fresh 20-digit nonce for each call, also kept on the query object.
            query.nonce = SsoUtils.randomDigits(20);
            request.setNonce(query.nonce);
            // The pass ID's bytes, in the platform default charset, go through aesEncryptToHex
            // with the first key part.
            request.setIDValue(SsoUtils.aesEncryptToHex(query.passId.getBytes(), KeyProvider.getKeyPart1()));
            request.setSign(SsoUtils.signParams(SsoUtils.beanToMap(request), KeyProvider.getKeyPart2()));
            // The whole request is sent as a single xml= form parameter to queryNewPayInfo.do, and
            // the reply goes to the query's handler.
            HttpUtil.requestInBackground("xml=" + SsoUtils.toXmlRequest(request),
                    SsoUtils.getUrlHost(query.context) + "/query/queryNewPayInfo.do", 1, query.handler);
        } catch (NetworkException e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        } catch (IOException e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        } catch (Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        context = this;
        setContentView(SsoUtils.getLayoutId(context, "pay_activity_my_migu")); // 加载布局
        
        titleView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_title_name"));
        titleView.setText(SsoUtils.getStringId(context, "mymiguactivity"));
        donateView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_donate_migu")); // 可送
        chargedView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_charged_migu")); // 可用
        totalMiguView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_total_migu")); // 总计
        keyManageView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_key_manage")); // 密钥管理
        expiredNumView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_expired_num")); // 即将过期数量
        
        expiredTipLayout = (LinearLayout) findViewById(SsoUtils.getIdResId(context, "ll_tip_expired")); // 即将过期数量布局
        // Each clickable view gets its own MyMiguClickListener, whose mode constant selects the
        // action.
        expiredTipLayout.setOnClickListener(new MyMiguClickListener(this, MyMiguClickListener.EXPIRED_TIP));
        
        chargeButton = (Button) findViewById(SsoUtils.getIdResId(context, "btn_charge")); // 充值
        keyManageView.setOnClickListener(new MyMiguClickListener(this, MyMiguClickListener.KEY_MANAGE));
        chargeButton.setOnClickListener(new MyMiguClickListener(this, MyMiguClickListener.CHARGE));
        backView = (ImageView) findViewById(SsoUtils.getIdResId(context, "iv_title_back")); // 返回键
        backView.setOnClickListener(new MyMiguClickListener(this, MyMiguClickListener.BACK));
        
        tabStrip = (PagerSlidingTabStrip) findViewById(SsoUtils.getIdResId(context, "tabs_budget_details")); // 标签组件
        detailsPager = (ViewPager) findViewById(SsoUtils.getIdResId(context, "vp_budget_details")); // 标签切换组件
        
        // Titles and pages are paired by index, so both lists must be filled in the same order:
        // spending, top-up, gift.
        tabFragments = new ArrayList<>();
        tabTitles = new ArrayList<>();
        tabTitles.add(getString(SsoUtils.getStringId(context, "cast_report")));
        tabTitles.add(getString(SsoUtils.getStringId(context, "recharge_report")));
        tabTitles.add(getString(SsoUtils.getStringId(context, "largess_report")));
        
        // 读取启动参数
        accountName = getIntent().getStringExtra("accountName");
        SsoUtils.setAccountName(context, accountName);
        SsoUtils.setAccountType(context, getIntent().getIntExtra("accountType", 1));  // getIntExtra 不存在默认为1
        SsoUtils.setUrlHost(context, getIntent().getStringExtra("urlHost"));
        // passId must be read before the pages below are built, since each page receives it at
        // construction.
        passId = getIntent().getStringExtra("passId");
        
        // 设置各个标签的Fragment
        castFragment = new SpendRecordFragment(context, passId);
        largessFragment = new AccountDetailPager(context, passId);
        rechargeFragment = new RechargeRecordPager(context, passId);
        
        tabFragments.add(castFragment);
        tabFragments.add(rechargeFragment);
        tabFragments.add(largessFragment);
        
        // 设置适配器
        pagerAdapter = new DetailsPagerAdapter(tabFragments, tabTitles);
        // The adapter has to be set before the strip is bound to the pager, as the check below
        // requires.
        detailsPager.setAdapter(pagerAdapter);
        
        // 设置标签属性
        displayMetrics = this.getResources().getDisplayMetrics();
        int themeColorId = SsoUtils.getColorId(context, "main_theme_color");
        tabStrip.indicatorColor = tabStrip.getResources().getColor(themeColorId);
        tabStrip.invalidate();
        // 绑定ViewPager
        tabStrip.pager = detailsPager;
        // Requires an adapter on the pager before binding, so setAdapter above must stay ahead of
        // this check.
        if (detailsPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        detailsPager.setOnPageChangeListener(tabStrip.pageListener);
        tabStrip.notifyDataSetChanged();
        tabStrip.delegatePageListener = new TabSelectListener(this);
        // 0 as an ARGB colour int is fully transparent.
        tabStrip.underlineColor = 0;
        tabStrip.invalidate();
        tabStrip.underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
        tabStrip.invalidate();
        tabStrip.indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics);
        tabStrip.invalidate();
        tabStrip.tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, displayMetrics); // 文字大小
        tabStrip.updateTabStyles();
        // Style 0 is the same value as Typeface.NORMAL.
        tabStrip.tabTypefaceStyle = 0;
        tabStrip.updateTabStyles();
        tabStrip.indicatorColor = getResources().getColor(SsoUtils.getColorId(context, "main_theme_color"));
        tabStrip.invalidate();
        tabStrip.shouldExpand = true;
        tabStrip.notifyDataSetChanged();
        tabStrip.tabTextColor = getResources().getColor(SsoUtils.getColorId(context, "main_text_color"));
        tabStrip.updateTabStyles();
        tabStrip.selectedTabTextColor = getResources().getColor(SsoUtils.getColorId(context, "main_theme_color"));
        tabStrip.updateTabStyles();
        
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Reset on every resume, including the first, so each return to this screen starts as a
        // first load.
        firstLoad = true; // 重置首次加载
        needsRefresh = false; // 清除上次加载信息
        // Balance and record loads both start on every resume, so coming back from a top-up
        // reloads both.
        loadAccountBalance(); // 加载余额数量
        
        String currentTime = "20151201000000";
        formatTimestampNow();

        // Only the visible page loads its records; currentPage must be 0, 1 or 2 to index
        // tabFragments.
        tabFragments.get(currentPage).loadData(currentTime);
    }
    
    private void loadAccountBalance() {
        // A new query is made per call, and the reply reaches this activity through
        // AccountBalanceCallback.
        BalanceQuery query = new BalanceQuery(context, passId); // 查询余额
        query.query(new AccountBalanceCallback(this));
    }

    /**
     * Static accessors expose private fields to code outside the class; the setters further down
     * return the value they store.
     */
    public static Context getActivityContext(MyMiGuActivity my_migu_activity) {
        return my_migu_activity.context;
    }

    public static String getPassId(MyMiGuActivity my_migu_activity) {
        return my_migu_activity.passId;
    }

    /**
     * Lets outside code reload the balance without waiting for a resume.
     */
    public static void refreshBalance(MyMiGuActivity my_migu_activity) {
        my_migu_activity.loadAccountBalance();
    }

    /**
     * Raw ArrayList holding the three pages in tab order.
     */
    public static ArrayList getTabFragments(MyMiGuActivity my_migu_activity) {
        return my_migu_activity.tabFragments;
    }

    public static ViewPager getDetailsPager(MyMiGuActivity my_migu_activity) {
        return my_migu_activity.detailsPager;
    }

    public static TextView getChargedView(MyMiGuActivity my_migu_activity) {
        return my_migu_activity.chargedView;
    }

    public static TextView getDonateView(MyMiGuActivity my_migu_activity) {
        return my_migu_activity.donateView;
    }

    public static TextView getTotalMiguView(MyMiGuActivity my_migu_activity) {
        return my_migu_activity.totalMiguView;
    }

    public static TextView getExpiredNumView(MyMiGuActivity my_migu_activity) {
        return my_migu_activity.expiredNumView;
    }

    public static TextView getKeyManageView(MyMiGuActivity my_migu_activity) {
        return my_migu_activity.keyManageView;
    }

    public static LinearLayout getExpiredTipLayout(MyMiGuActivity my_migu_activity) {
        return my_migu_activity.expiredTipLayout;
    }

    public static String getAccountName(MyMiGuActivity my_migu_activity) {
        return my_migu_activity.accountName;
    }

    /**
     * Public access to the 14-character current timestamp.
     */
    public static String currentTimestamp() {
        return formatTimestampNow();
    }

    public static String getBalanceText(MyMiGuActivity my_migu_activity) {
        return my_migu_activity.balanceText;
    }

    public static String getDonateText(MyMiGuActivity my_migu_activity) {
        return my_migu_activity.donateText;
    }

    public static String getTipText(MyMiGuActivity my_migu_activity) {
        return my_migu_activity.tipText;
    }

    public static long getChargedTotal(MyMiGuActivity my_migu_activity) {
        return my_migu_activity.chargedTotal;
    }

    public static long getDonateTotal(MyMiGuActivity my_migu_activity) {
        return my_migu_activity.donateTotal;
    }

    public static long getTotalBalance(MyMiGuActivity my_migu_activity) {
        return my_migu_activity.totalBalance;
    }

    public static boolean isLoaded(MyMiGuActivity my_migu_activity) {
        return my_migu_activity.hasLoaded;
    }

    public static boolean isFirstLoad(MyMiGuActivity my_migu_activity) {
        return my_migu_activity.firstLoad;
    }

    public static boolean isNeedsRefresh(MyMiGuActivity my_migu_activity) {
        return my_migu_activity.needsRefresh;
    }

    public static int getCurrentPage(MyMiGuActivity my_migu_activity) {
        return my_migu_activity.currentPage;
    }

    /**
     * Returns false, the value just stored, in the same way as the other setters.
     */
    public static boolean clearFirstLoad(MyMiGuActivity my_migu_activity) {
        my_migu_activity.firstLoad = false;
        return false;
    }

    /**
     * Returns true, the value just stored.
     */
    public static boolean markNeedsRefresh(MyMiGuActivity my_migu_activity) {
        my_migu_activity.needsRefresh = true;
        return true;
    }

    public static Intent getLaunchIntent(MyMiGuActivity my_migu_activity) {
        return my_migu_activity.launchIntent;
    }

    public static int setCurrentPage(MyMiGuActivity my_migu_activity, int currentPage) {
        my_migu_activity.currentPage = currentPage;
        return currentPage;
    }

    public static String setTipText(MyMiGuActivity my_migu_activity, String tipString) {
        my_migu_activity.tipText = tipString;
        return tipString;
    }

    public static long setChargedTotal(MyMiGuActivity my_migu_activity, long chargedVal) {
        my_migu_activity.chargedTotal = chargedVal;
        return chargedVal;
    }

    public static long setDonateTotal(MyMiGuActivity my_migu_activity, long donateVal) {
        my_migu_activity.donateTotal = donateVal;
        return donateVal;
    }

    public static long setTotalBalance(MyMiGuActivity my_migu_activity, long totalVal) {
        my_migu_activity.totalBalance = totalVal;
        return totalVal;
    }

    public static String setBalanceText(MyMiGuActivity my_migu_activity, String balanceText) {
        my_migu_activity.balanceText = balanceText;
        return balanceText;
    }

    public static Intent setLaunchIntent(MyMiGuActivity my_migu_activity, Intent launchIntent) {
        my_migu_activity.launchIntent = launchIntent;
        return launchIntent;
    }

    public static boolean setHasLoaded(MyMiGuActivity my_migu_activity, boolean isLoaded) {
        my_migu_activity.hasLoaded = isLoaded;
        return isLoaded;
    }
}
