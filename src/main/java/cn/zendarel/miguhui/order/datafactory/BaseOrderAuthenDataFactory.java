/*
 * Runs an order screen for one goods item. On create it reads the item from the launching intent.
 * After create it builds a query URL that carries a fresh order number as "tid" and lets the list
 * framework load it. readItems then either finishes right away or builds a header row and a
 * pay-mode row. Payment goes either through a confirm dialog, a policy query and the SDK pay call,
 * or through a third-party pay page whose result comes back via onActivityNewIntent. Both paths
 * then call verifyOrder, which polls through MyHandler about once a second until a successful
 * OrderResult arrives or MSG_ORDER_TIMEOUT fires. finish() reports the outcome through the
 * caller's PendingIntents, and mListeners, which holds this object and any rows implementing the
 * listener interface, receives the ordering, success and failure notifications.
 */
package cn.zendarel.miguhui.order.datafactory;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.ComboItem;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.history.datamodule.Positems;
import cn.zendarel.miguhui.history.util.HistoryDBUtil;
import cn.zendarel.miguhui.login.IHandleAccessTokenResult;
import cn.zendarel.miguhui.login.LoginHelper;
import cn.zendarel.miguhui.order.ConfigData;
import cn.zendarel.miguhui.order.MarketData;
import cn.zendarel.miguhui.order.MarketFloatWindow;
import cn.zendarel.miguhui.order.MarketHelper;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.order.QueryOrderResult;
import cn.zendarel.miguhui.order.datamodule.IHandleOrderResultListener;
import cn.zendarel.miguhui.order.datamodule.PayModeHelper;
import cn.zendarel.miguhui.order.datamodule.PayModeInfo;
import cn.zendarel.miguhui.order.itemdata.NullAbstractListItemData;
import cn.zendarel.miguhui.order.itemdata.OrderHeaderItemData;
import cn.zendarel.miguhui.order.itemdata.OrderPayModeItemData;
import cn.zendarel.miguhui.pay.IHandleMiguQueryResultListener;
import cn.zendarel.miguhui.pay.IHandleQueryMiguPayPolicyListener;
import cn.zendarel.miguhui.pay.MiguPayHelper;
import cn.zendarel.miguhui.pay.MiguPayPolicyParams;
import cn.zendarel.miguhui.pay.Pay3rdHelper;
import cn.zendarel.miguhui.pay.PayRequestParams;
import cn.zendarel.miguhui.pay.QueryOrderPolicyResult;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.tasksystem.ManagerTaskUpload;
import cn.zendarel.miguhui.tasksystem.datamodule.TaskReturnCodeInfo;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.UserDefCustomDialog;

import com.android.json.stream.JsonObjectReader;
import com.cmcc.migupaysdk.pay.ConfirmPay;
import com.zendarel.sdk.api.CallBack;
import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.VerifyInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.loader.ViewDrawableLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.ErrorInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import elmero.util.NetworkManager;

/**
 * Acts both as the IOrderManager that the pay-mode row calls to submit an order and as an
 * IHandleOrderResultListener. Its own listener callbacks are empty, so registering itself only
 * matters to subclasses that override them.
 */
public class BaseOrderAuthenDataFactory extends AbstractJsonListDataFactory implements IOrderManager,
        IHandleOrderResultListener {
    private static final String TAG = "BaseOrderAuthenDataFactory";
    private static final int MAX_ORDER_TIME = 90 * 1000;
    /**
     * This 90,000 ms query budget is armed in prepareQueryOrder. It is cleared as soon as
     * readItems starts parsing, and again in finish.
     */
    private static final int MAX_QUERYORDER_TIME = 90 * 1000;

    public static final int QueryOrder_NoShowOrder = 0;
    public static final int QueryOrder_ShowOrder = 1;

    /**
     * Message codes handled by MyHandler. MSG_ORDER_SUCC carries the parsed OrderResult in obj,
     * and the NET_FAIL codes carry display text in obj.
     */
    protected static final int MSG_QUERYORDER_TIMEOUT = 1;
    protected static final int MSG_QUERYORDER_NET_FAIL = 2;
    protected static final int MSG_QUERYORDER_EXCEPTION_FAIL = 3;
    protected static final int MSG_QUERYORDER_SUCC = 4;
    protected static final int MSG_ORDER_TIMEOUT = 5;
    protected static final int MSG_ORDER_NET_FAIL = 6;
    protected static final int MSG_ORDER_EXCEPTION_FAIL = 7;
    protected static final int MSG_ORDER_SUCC = 8;
    protected static final int MSG_VERIFY_AGAIN = 9;
    protected static final int MSG_ORDERING_TIMEOUT = 10;
    /**
     * reportOrderMiguEvent reports a single-item event only when ordertype is
     * ORDERTYPE_SINGLEORDER and a combo event only when it is ORDERTYPE_COMBO; ORDERTYPE_SALE
     * matches neither branch.
     */
    public static final int ORDERTYPE_SINGLEORDER = 0;
    public static final int ORDERTYPE_COMBO = 1;
    public static final int ORDERTYPE_SALE = 2;

    /**
     * This value is static and mutable, so it is shared by every instance. The 15,000 ms is the
     * delay both for MSG_ORDER_TIMEOUT after a successful payment and for MSG_ORDERING_TIMEOUT
     * after the confirm button.
     */
    public static int TimeOut = 15000;

    protected Item mGoodsItem;
    private ProgressDialog mPDialog;
    /**
     * Set by the back key. It makes finish report RESULT_CANCELED and makes MyHandler ignore every
     * later message.
     */
    private boolean mBeCanceled;
    private String mProgramId;
    /**
     * Recorded by submitOrder and read by reportOrderMiguEvent to pick the event type.
     */
    private int mSelectPayMode;

    private Dialog mDialog;
    private Dialog mOrderSucceededMessageDialog;
    private Dialog mOrderingMessageDialog;
    private Dialog mMiguChargeDialog;
    private Dialog mOrderConfirmDialog;

    /**
     * Read from the "order.succ" and "order.fail" extras of the launching intent. finish sends at
     * most one of them, and sends nothing when the chosen one is null.
     */
    private PendingIntent mOrderSuccIntent = null;
    private PendingIntent mOrderFailIntent = null;

    /**
     * mHandler is a MyHandler bound to the looper of the thread that runs onActivityCreate, while
     * mUIHandler is always bound to the main looper.
     */
    protected Handler mHandler;
    protected Handler mUIHandler;
    protected IViewDrawableLoader mDrawableLoader;
    /**
     * Handed back to the list framework unchanged from checkErrorIfOccured.
     */
    private ErrorInfo mErrorInfo;

    /**
     * Generated in prepareQueryOrder and sent as "tid" on the query URL. It is appended to the
     * verify URL when that URL lacks a tid, and it is passed as seqid to the policy queries.
     */
    protected String mOrderNumber;
    /**
     * The last parsed query response. The pay, report and channel-extension code all read the
     * item, combos, subsid and cpid from it.
     */
    protected QueryOrderResult mQueryOrderResult;
    /**
     * Filled from the query response when its retcode is 1 or 3, and replaced by each verify
     * response. isOrderSuccess reads it to decide whether finish takes the success path or the
     * failure path.
     */
    private OrderResult mOrderResult;
    private String mQueryOrderUrl;
    private String mVerifyOrderUrl;
    protected int ordertype = ORDERTYPE_SINGLEORDER;

    /**
     * Filled by getLastPlayCharpterUrl from the play history and copied into the OrderResult that
     * finish returns. An offset of -1 means no position was found.
     */
    private String mRequestCharpterId = null;
    private long mPlayedOffset = -1;
    /**
     * Listeners are notified in registration order. The list is cleared when the activity is
     * destroyed.
     */
    private ArrayList<IHandleOrderResultListener> mListeners = new ArrayList<IHandleOrderResultListener>();
    /**
     * Parsed from the order URL in onActivityCreate. finish uploads the task only when optype is
     * 0, or when optype is 1 and type is 1.
     */
    private int optype = 0;
    private int type = 0;

    public BaseOrderAuthenDataFactory(Activity activity) {
        super(activity);
    }

    public BaseOrderAuthenDataFactory(Activity activity, Collection queardata) {
        super(activity, queardata);
    }

    /**
     * Builds the drawable loader and both handlers before anything else runs, because finish,
     * readItems and the pay paths all use mHandler.
     */
    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        // The error info wraps an empty list item, so checkErrorIfOccured always returns the same
        // object.
        mErrorInfo = new ErrorInfo(new NullAbstractListItemData(mCallerActivity));
        // Row images are rendered as 60dp squares with the normal round-rect corner radius.
        mDrawableLoader = new ViewDrawableLoader(mCallerActivity,
                new RoundRectDrawableListener(Utils.dip2px(mCallerActivity, 60), Utils.dip2px(mCallerActivity, 60), (int) mCallerActivity
                        .getResources().getDimension(R.dimen.round_rect_corner_normal)));
        mHandler = new MyHandler();
        mUIHandler = new Handler(Looper.getMainLooper());
        Intent intent = mCallerActivity.getIntent();
        mGoodsItem = IntentUtil.getGoodsItem(intent);
        if (mGoodsItem != null) {

            // The program id is kept only when the order URL is non-empty and carries a non-empty
            // programid. reportOrderOk later sends it, or an empty string when it is missing.
            if (!TextUtils.isEmpty(mGoodsItem.orderurl)) {
                Uri uri = Uri.parse(mGoodsItem.orderurl);
                if (!TextUtils.isEmpty(uri.getQueryParameter("programid"))) {
                    mProgramId = uri.getQueryParameter("programid");
                }
            }

            // optype and type are read as integers here and feed only the task-upload rule in
            // finish.
            Uri uri = Uri.parse(mGoodsItem.orderurl);
            optype = Integer.parseInt(Utils.getQueryParameter(uri, "optype"));
            type = Integer.parseInt(Utils.getQueryParameter(uri, "type"));

            AspLog.i(TAG, "mGoodsItem.orderurl: " + mGoodsItem.orderurl);
        }

        // Either PendingIntent may be absent from the intent; finish then skips sending that
        // outcome.
        mOrderSuccIntent = (PendingIntent) intent.getParcelableExtra("order.succ");
        mOrderFailIntent = (PendingIntent) intent.getParcelableExtra("order.fail");
        // Registers this object first, so it is notified before any list rows registered later in
        // readItems.
        registerOrderResultListener(this);

    }

    /**
     * Queries the coin balance on every resume for logged-in users; the coin pay mode in
     * submitThreePartyPayment later reads Pay3rdHelper's cached count.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();

        getMiguBi();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();

    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();

        // Clearing on destroy keeps rows of a destroyed screen from receiving later notifications.
        clearOrderResultListener();
    }

    /**
     * Only the first BACK event, with repeat count 0, cancels and finishes. Repeats of a held key
     * and all other keys return false so the activity handles them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            mBeCanceled = true;
            finish();
        } else {
            handle = false;
        }
        return handle;
    }

    /**
     * With no network it shows a toast and closes. Otherwise prepareQueryOrder sets the query URL
     * and asks a ListBrowserActivity to refresh. An empty URL means no usable order URL, so the
     * screen closes.
     */
    protected void onActivityPostCreate(Bundle savedInstanceState) {
        if (NetworkManager.isNetworkAvailable(mCallerActivity)) {
            prepareQueryOrder();
            if (TextUtils.isEmpty(mQueryOrderUrl)) {
                ToastUtil.showToast(mCallerActivity, "订购地址不能为空!");
                finish();
            }
        } else {
            ToastUtil.showToast(mCallerActivity, "没有检测到网络，请稍候再试");
            finish();
        }
    }

    /**
     * Receives the third-party pay result in the "payresult" extra. On success it reports the
     * event, notifies listeners and arms the 15 s order timeout before starting verification, so
     * polling cannot run unbounded.
     */
    protected void onActivityNewIntent(Intent intent) {
        if (intent.getExtras() != null) {
            String resCode = intent.getStringExtra("payresult");

            if (resCode != null) {
                if (Pay3rdHelper.IsPaySuccess(resCode)) {
                    reportOrderMiguEvent();
                    ShowToast(mCallerActivity, "订购成功，请稍候...");
                    notifyOrderSuccess();
                    mHandler.sendEmptyMessageDelayed(MSG_ORDER_TIMEOUT, TimeOut);
                    verifyOrder();
                } else {
                    ShowToast(mCallerActivity, "支付失败");
                }
            }
        }
    }

    /**
     * Only failures of this screen's own query requests are handled here, and only while the
     * activity is alive; every other failing URL gets just the superclass handling.
     */
    @Override
    public void onNetworkError(String url, int errorCode, String msg, String charset) {
        super.onNetworkError(url, errorCode, msg, charset);
        if (!OnInteceptNetworkErrorRequest(url) || mCallerActivity.isFinishing()) {
            return;
        }
        handleQueryOrderNetFail(errorCode, msg);
    }

    public void setSelectPayMode(int selectPayMode) {
        mSelectPayMode = selectPayMode;
    }

    /**
     * The single exit path. Many handlers call it, sometimes twice in a row, and the isFinishing
     * guard means the PendingIntent is sent only on the first call. The ordering and success
     * dialogs are dismissed and the activity is finished on every call.
     */
    public void finish() {
        mHandler.removeMessages(MSG_QUERYORDER_TIMEOUT);
        if (!mCallerActivity.isFinishing()) {
            // Exceptions from sending, such as PendingIntent.CanceledException when the caller's
            // intent is no longer valid, are swallowed, so the dialogs are still dismissed and the
            // activity still finishes.
            try {
                if (!mBeCanceled) {
                    setResult(Activity.RESULT_OK);
                } else {
                    setResult(Activity.RESULT_CANCELED);
                }

                if (isOrderSuccess()) {
                    // The award query runs only for logged-in users when MarketHelper says it
                    // should be shown. A returned award is shown in the floating window, and a
                    // failure is ignored.
                    if (MiguApplication.getTokenInfo(mCallerActivity).isLogged()
                            && MarketHelper.ValidateIsNeedShow(mCallerActivity, false)) {
                        MarketHelper.queryAllMarketAward(mCallerActivity, 0, new MarketHelper.IQueryAwardListener() {
                            @Override
                            public void onSuccess(final String title, final String content, ConfigData configData) {
                                MarketFloatWindow.getInstance(mCallerActivity).showMarketFloatWindow(title, content);
                            }

                            @Override
                            public void onFailure(int errorcode, ConfigData configData) {

                            }
                        });
                    }
                    // The success intent carries the OrderResult together with the resume offset
                    // and chapter id found in the play history.
                    if (mOrderSuccIntent != null) {
                        Intent returnIntent = new Intent("elmero.authen.result.ordered");
                        if (mOrderResult != null) {
                            mOrderResult.mPlayedOffset = mPlayedOffset;
                            mOrderResult.mRequestCharpterId = mRequestCharpterId;
                            IntentUtil.setOrderResult(returnIntent, mOrderResult, true);
                            // For example, optype 1 with type 1 uploads task 4, while optype 1
                            // with type 2 does not. An anonymous user never uploads.
                            if (MiguApplication.getTokenInfo(mCallerActivity).isLogged() &&
                                    (optype == 0 || 1 == optype && 1 == type)) {
                                ManagerTaskUpload.UploadTask(mCallerActivity, 4,
                                        new ManagerTaskUpload.ManagerTaskLoaderCallback() {

                                            @Override
                                            public void onReturnData(TaskReturnCodeInfo retinfo) {
                                                if (retinfo != null) {
                                                    AspLog.d("ManagerTaskUpload", "retinfo=" + retinfo);
                                                }
                                            }
                                        });
                            }
                        }
                        // Request code 8001 marks success here, and 8002 marks failure below.
                        mOrderSuccIntent.send(mCallerActivity, 8001, returnIntent);
                    }
                } else {
                    if (mOrderFailIntent != null) {
                        Intent returnIntent = new Intent("elmero.authen.result.notorder");

                        // When the stored result has retcode 3, the failure intent also carries
                        // the "notlogged" extra set to true.
                        if (mOrderResult != null && mOrderResult.retcode == 3) {
                            returnIntent.putExtra("elmero.authen.result.notlogged", true);
                        }

                        if (mOrderResult != null) {
                            mOrderResult.mPlayedOffset = mPlayedOffset;
                            mOrderResult.mRequestCharpterId = mRequestCharpterId;
                            IntentUtil.setOrderResult(returnIntent, mOrderResult, true);
                        }
                        mOrderFailIntent.send(mCallerActivity, 8002, returnIntent);
                    }
                }
            } catch (Exception e) {

            }
        }

        // Dismissing before the activity finishes keeps these dialogs from outliving their window.
        hideOrderingMessage();
        hideOrderSucceededMessage();

        mCallerActivity.finish();
    }

    @Override
    public ErrorInfo checkErrorIfOccured() {
        return mErrorInfo;
    }

    /**
     * Called by the list framework with the query response. It cancels the query timeout,
     * validates and handles the result, and returns rows only when the user still has to order. In
     * every other path it returns null after finishing or after showing the error.
     */
    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader) throws UniformErrorException, IOException, Exception {
        ArrayList<AbstractListItemData> datalist = null;
        mHandler.removeMessages(MSG_QUERYORDER_TIMEOUT);
        QueryOrderResult result = new QueryOrderResult();

        try {
            if (reader != null) {
                reader.readObject(result);
                // A subclass returning true from OnInterceptQueryOrderResult skips the validity
                // check. Otherwise an invalid result throws with the server's errormessage, or a
                // default text when that message is empty.
                if (!OnInterceptQueryOrderResult(result) && !result.isValid()) {
                    throw TextUtils.isEmpty(result.errormessage) ? new IllegalArgumentException("抱歉，发送请求失败。该内容可能已下架。")
                            : new IllegalArgumentException(result.errormessage);

                }

                // Returns 1 only when ordering is still needed. For 0 it may already have called
                // finish, and calling finish again below then does nothing because the activity is
                // already finishing.
                int ret = handleQueryOrderResult(result);

                if (ret == 1) {
                    datalist = new ArrayList<AbstractListItemData>();
                    OnCreateOrderListItemDatas(datalist, result);
                    //set the order result listener
                    for (int i = 0; i < datalist.size(); i++) {
                        AbstractListItemData data = datalist.get(i);
                        if (data != null) {
                            if (data instanceof IHandleOrderResultListener) {
                                registerOrderResultListener((IHandleOrderResultListener) data);
                            }
                        }
                    }
                    return datalist;
                } else {
                    finish();
                }

            }
        } catch (Exception e) {
            // Any failure, including the validity exception above and I/O errors while reading,
            // becomes a toast with the exception message, after which the screen closes.
            handleQueryOrderException(e);
        }
        return null;
    }

    /**
     * Called with the pay mode the user chose; null info does nothing. Mode 0 opens the confirm
     * dialog for the queried item, and every other mode goes straight to the third-party path with
     * no combo.
     */
    @Override
    public void submitOrder(PayModeInfo info) {
        if (info != null) {
            setSelectPayMode(info.PayMode);
            notifyOrdering();
            Item goodsItem = null;
            if (mQueryOrderResult != null) {
                goodsItem = mQueryOrderResult.iteminfo;
            }
            if (goodsItem == null) {
                // The query response had no item info, so there is nothing to order.
                ToastUtil.showToast(mCallerActivity, "没有订购信息");
            } else if (info.PayMode == 0) {
                showOrderAuthenDialog(goodsItem, null);
            } else {
                submitThreePartyPayment(null, goodsItem, info.PayMode);
            }
        }
    }

    /**
     * Default rows are the header and the pay-mode list built from getPayModes. Subclasses can
     * override this to build other rows.
     */
    protected void OnCreateOrderListItemDatas(ArrayList<AbstractListItemData> datalist, QueryOrderResult result) {
        if (datalist != null) {
            datalist.add(new OrderHeaderItemData(mCallerActivity, result, mDrawableLoader));
            datalist.add(new OrderPayModeItemData(mCallerActivity, this, getPayModes()));
        }
    }

    protected boolean OnInterceptQueryOrderResult(QueryOrderResult result) {
        return false;
    }

    /**
     * Returns true only when the URL's requestid is "queryorder_v1" or "videostraight", compared
     * ignoring case. For example, "...?requestid=QueryOrder_V1" matches, while a URL with no
     * requestid does not.
     */
    protected boolean OnInteceptNetworkErrorRequest(String url) {
        boolean intercet = false;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String requestId = uri.getQueryParameter("requestid");
            if ("queryorder_v1".equalsIgnoreCase(requestId) ||
                    "videostraight".equalsIgnoreCase(requestId)) {
                intercet = true;
            }
        }
        return intercet;
    }

    /**
     * Prefers the chapter-resume URL built from the play history and falls back to the item's
     * orderurl when that returns null or a non-HTTP value. A null item gives "", which
     * onActivityPostCreate then treats as missing.
     */
    protected String OnGetQueryOrderUrl(Item goodsItem) {
        String url = "";
        if (goodsItem == null) {
        } else {
            String orgUrl = goodsItem.orderurl;
            url = getLastPlayCharpterUrl(orgUrl);
            if (!Utils.isHttpUrl(url)) {
                url = orgUrl;
            }
        }
        return url;
    }

    /**
     * By default verification hits the same URL as the query. That URL already has a tid, so
     * verifyOrder leaves it unchanged.
     */
    protected String OnGetVerifyOrderUrl(Item goodsItem) {
        return mQueryOrderUrl;
    }

    private void getMiguBi() {
        TokenInfo tokenInfo = MiguApplication.getTokenInfo(mCallerActivity);
        if (tokenInfo.isLogged()) {
            Pay3rdHelper.QueryMiguBiCount(mCallerActivity, tokenInfo.passid, null);
        }
    }

    /**
     * Returns 1 only when the result is non-null, its retcode is neither 1 nor 3, and the
     * logged-in msisdn passes isChinaMobilePhoneNum. Every other case toasts or notifies, then
     * finishes and returns 0.
     */
    private int handleQueryOrderResult(QueryOrderResult result) {
        int ret = 0;
        if (result == null) {
            ToastUtil.showToast(mCallerActivity, "查询订购失败");
            finish();
        } else {
            mQueryOrderResult = result;
            // For retcode 1 or 3 the resource fields are copied into a new OrderResult so that
            // finish can hand them back through the result intent.
            if (result.retcode == 1 || result.retcode == 3) {
                mOrderResult = new OrderResult();
                mOrderResult.retcode = result.retcode;
                mOrderResult.resurl = result.resurl;
                mOrderResult.ratelevel = result.ratelevel;
                mOrderResult.allresurls = result.allresurls;
                mOrderResult.allratelevels = result.allratelevels;
                mOrderResult.bookdata = result.bookdata;
                mOrderResult.lrc = result.lrc;
                mOrderResult.charpterlink = result.charpterlink;
                mOrderResult.streamlist = result.streamlist;
                notifyOrderSuccess();
                finish();
            } else {
                if (!Utils.isChinaMobilePhoneNum(MiguApplication.getTokenInfo(mCallerActivity).msisdn)) {
                    ToastUtil.showCommonToast(mCallerActivity, "很抱歉，暂不支持非移动号码用户订购", Toast.LENGTH_SHORT);
                    finish();
                } else {
                    ret = 1;
                }
            }
        }

        return ret;
    }

    private void handleQueryOrderTimeout() {
        ToastUtil.showToast(mCallerActivity, "查询失败，原因: 网络超时");
        finish();
    }

    private void handleQueryOrderNetFail(int responseCode, String responseMsg) {
        ToastUtil.showToast(mCallerActivity, "查询失败，原因: " + responseMsg);
        finish();
    }

    /**
     * The exception message is shown verbatim, so the messages thrown in readItems reach the user
     * as written; without a message a default text is used.
     */
    private void handleQueryOrderException(Exception exception) {
        if (exception != null && (exception.getMessage() != null)) {
            ToastUtil.showToast(mCallerActivity, exception.getMessage());
        } else {
            ToastUtil.showToast(mCallerActivity, "抱歉，发送请求失败。该内容可能已下架。");
        }
        finish();
    }

    /**
     * Order failures do not finish the screen. Listeners are told the reason and the ordering
     * dialog is hidden, so the pay-mode list stays usable.
     */
    private void handleOrderNetFail(int responseCode, String responseMsg) {
        notifyOrderFailure(" 订购失败,原因:" + responseMsg);
        hideOrderingMessage();
    }

    private void handleOrderException(Exception exception) {
        notifyOrderFailure(" 订购失败,原因:" + exception.toString());
        hideOrderingMessage();
    }

    /**
     * Shows the timeout message, cancels the in-flight verify request and removes any queued retry
     * so polling stops. It then finishes after one second, which leaves the message briefly
     * visible.
     */
    private void handleOrderTimeout() {
        showMessage("网络超时...");
        cancelVerify();
        mHandler.removeMessages(MSG_VERIFY_AGAIN);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 1000);
    }

    /**
     * A null result retries verification after one second. A non-null result is handled 100 ms
     * later on the main looper. Success stores it, cancels both timeouts and finishes after one
     * second. Retcode 4 toasts and finishes at once. Any other result retries after one second
     * while MSG_ORDER_TIMEOUT stays armed, so polling ends at the latest when TimeOut expires.
     */
    private void handleOrderResult(final OrderResult result) {
        if (result == null) {
            mHandler.sendEmptyMessageDelayed(MSG_VERIFY_AGAIN, 1000);
        } else {
            mUIHandler.postDelayed(new Runnable() {
                public void run() {
                    if (result.success()) {
                        mOrderResult = result;
                        mHandler.removeMessages(MSG_QUERYORDER_TIMEOUT);
                        mHandler.removeMessages(MSG_ORDER_TIMEOUT);
                        mUIHandler.postDelayed(new Runnable() {
                            public void run() {
                                finish();
                            }
                        }, 1000);
                    } else {
                        mOrderResult = result;
                        if (mOrderResult.retcode == 4) {
                            ToastUtil.showToast(mCallerActivity, "您已支付成功，请稍后尝试使用！");
                            finish();
                        } else {
                            mHandler.sendEmptyMessageDelayed(MSG_VERIFY_AGAIN, 1000);
                        }
                    }
                }
            }, 100);
        }
    }

    /**
     * Returns null unless it can build a URL that resumes from the history chapter, and it also
     * sets mPlayedOffset and mRequestCharpterId on the way. Example:
     * "...?optype=0&type=5&contentid=c1&programid=p1" with a matching record whose charpterid is
     * "ch9" and pos is "1200" sets the offset to 1200 and returns the URL with "&charpterid=ch9"
     * appended. The local optype and type shadow the fields and leave them untouched.
     */
    public String getLastPlayCharpterUrl(String url) {
        String ret = null;
        try {
            Uri uri = Uri.parse(url);

            String optype = Utils.getQueryParameter(uri, "optype");
            // Orders with optype "1" never resume from history.
            if ("1".equals(optype)) {
                return ret;
            }
            String typestr = Utils.getQueryParameter(uri, "type");
            int type = -1;
            // A missing or non-numeric type stays -1 and falls through to the early return below.
            if (!TextUtils.isEmpty(typestr) && TextUtils.isDigitsOnly(typestr)) {
                type = Integer.parseInt(typestr);
            }
            // only these content types keep a play history
            if (type != 5 && type != 6 && type != 3 && type != 4 && type != 7) {
                return ret;
            }
            String charpterid = Utils.getQueryParameter(uri, "charpterid");
            String programid = Utils.getQueryParameter(uri, "programid");
            String historytype = null;
            // History is looked up under the msisdn, or under "anonymous" when there is no msisdn.
            String userid = "";
            TokenInfo tokenInfo = MiguApplication.getTokenInfo(mCallerActivity);
            if (tokenInfo != null) {
                userid = tokenInfo.msisdn;
            }
            if (TextUtils.isEmpty(userid)) {
                userid = "anonymous";
            }

            boolean needcharpterid = false;
            String charterid_temp = null;
            String contentid = Utils.getQueryParameter(uri, "contentid");
            // Without a contentid no lookup happens and null is returned.
            if (!TextUtils.isEmpty(contentid)) {
                Positems hisitem = null;
                // Each type picks a history table, and types 3 and 7 share "read". A logged-in
                // user with no record of their own falls back to the anonymous record for the same
                // content and program.
                if (type == 5) {
                    historytype = "cartoon";
                    hisitem = HistoryDBUtil.getHistoryRecord(mCallerActivity, historytype, userid, contentid, programid);
                    if (hisitem == null && !"anonymous".equals(userid)) {
                        hisitem = HistoryDBUtil.getHistoryRecord(mCallerActivity, historytype, "anonymous",
                                contentid, programid);
                    }
                } else if (type == 6) {
                    historytype = "comic";
                    hisitem = HistoryDBUtil.getHistoryRecord(mCallerActivity, historytype, userid, contentid, programid);
                    if (hisitem == null && !"anonymous".equals(userid)) {
                        hisitem = HistoryDBUtil.getHistoryRecord(mCallerActivity, historytype, "anonymous", contentid,
                                programid);
                    }
                } else if (type == 3) {
                    historytype = "read";
                    hisitem = HistoryDBUtil.getHistoryRecord(mCallerActivity, historytype, userid, contentid, programid);
                    if (hisitem == null && !"anonymous".equals(userid)) {
                        hisitem = HistoryDBUtil.getHistoryRecord(mCallerActivity, historytype, "anonymous", contentid,
                                programid);
                    }
                } else if (type == 7) {
                    historytype = "read";
                    hisitem = HistoryDBUtil.getHistoryRecord(mCallerActivity, historytype, userid, contentid, programid);
                    if (hisitem == null && !"anonymous".equals(userid)) {
                        hisitem = HistoryDBUtil.getHistoryRecord(mCallerActivity, historytype, "anonymous", contentid,
                                programid);
                    }
                } else if (type == 4) {
                    historytype = "video";
                    hisitem = HistoryDBUtil
                            .getHistoryRecord(mCallerActivity, historytype, userid, contentid, programid);
                    if (hisitem == null && !"anonymous".equals(userid)) {
                        hisitem = HistoryDBUtil.getHistoryRecord(mCallerActivity, historytype, "anonymous", contentid,
                                programid);
                    }
                }

                boolean isvalid = false;
                if (hisitem != null) {

                    // For video both programid and contentid must equal the record's.
                    if (type == 4) {
                        isvalid = false;
                        if (programid != null && programid.equals(hisitem.programid)
                                && contentid.equals(hisitem.contentid)) {
                            isvalid = true;
                        }
                    } else if (!TextUtils.isEmpty(charpterid)) {
                        isvalid = false;
                        if (charpterid.equals(hisitem.charpterid)) {
                            isvalid = true;
                        }
                    } else {
                        isvalid = false;
                        if (TextUtils.isEmpty(charpterid)) {
                            isvalid = true;
                            charterid_temp = hisitem.charpterid;
                        }
                    }
                }
                if (isvalid) {
                    // A numeric pos becomes the played offset. A parse failure, such as a value
                    // that overflows a long, leaves the earlier value in place.
                    if (TextUtils.isDigitsOnly(hisitem.pos)) {
                        try {
                            mPlayedOffset = Long.parseLong(hisitem.pos);
                        } catch (Exception e) {
                        }
                    }
                    needcharpterid = true;
                }

                // The URL is rewritten only for non-video types with no chapter in the URL and a
                // non-empty chapter in the history.
                if (type != 4 && needcharpterid && TextUtils.isEmpty(charpterid)
                        && !TextUtils.isEmpty(charterid_temp)) {
                    mRequestCharpterId = charterid_temp;
                    Uri.Builder uribuilder = uri.buildUpon();
                    uribuilder.appendQueryParameter("charpterid", charterid_temp);
                    ret = uribuilder.build().toString();
                }
            }
        } catch (Exception e) {

        }

        return ret;
    }

    /**
     * Null is ignored, but duplicates are not, so a listener added twice is notified twice.
     */
    public void registerOrderResultListener(IHandleOrderResultListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public final void notifyOrdering() {
        for (int i = 0; i < mListeners.size(); i++) {
            IHandleOrderResultListener listener = mListeners.get(i);
            if (listener != null) {
                listener.handleOrdering();
            }
        }
    }

    /**
     * Passes mOrderResult as it currently stands; after a pay callback and before verification it
     * is whatever the query set, possibly null.
     */
    public final void notifyOrderSuccess() {
        for (int i = 0; i < mListeners.size(); i++) {
            IHandleOrderResultListener listener = mListeners.get(i);
            if (listener != null) {
                listener.handleOrderSuccess(mOrderResult);
            }
        }
    }

    public final void notifyOrderFailure(String reson) {
        for (int i = 0; i < mListeners.size(); i++) {
            IHandleOrderResultListener listener = mListeners.get(i);
            if (listener != null) {
                listener.handleOrderFailure(reson);
            }
        }
    }

    /**
     * Loads the verify URL through the default DataLoader with an OrderRespParser that posts to
     * mHandler. A tid is appended only when the URL lacks one. The final URL is stored so that
     * cancelVerify can cancel this same request.
     */
    private void verifyOrder() {
        DataLoader loader = DataLoader.getDefault(mCallerActivity);
        OrderRespParser parser = new OrderRespParser(mCallerActivity, mHandler);
        String url = OnGetVerifyOrderUrl(mGoodsItem);
        Uri uri = Uri.parse(url);
        String tid = uri.getQueryParameter("tid");
        if (tid == null) {
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("tid", mOrderNumber);
            url = builder.build().toString();
        }
        mVerifyOrderUrl = url;
        loader.loadUrl(url, (String) null, MiguApplication.getDefaultHttpHeaderMaker(mCallerActivity), parser);
    }

    /**
     * Clears any earlier query timeout before arming a new one, so only a single timeout is
     * pending. It then generates the order number, appends it as tid and stores the URL in the
     * intent, where the list framework reads it on refresh.
     */
    private void prepareQueryOrder() {
        mHandler.removeMessages(MSG_QUERYORDER_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_QUERYORDER_TIMEOUT, MAX_QUERYORDER_TIME);
        Intent intent = mCallerActivity.getIntent();
        String url = OnGetQueryOrderUrl(mGoodsItem);
        if (!TextUtils.isEmpty(url)) {
            mOrderNumber = Utils.getOrderNumber();
            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("tid", mOrderNumber);
            mQueryOrderUrl = builder.build().toString();
            IntentUtil.setContentUrl(intent, mQueryOrderUrl);
            if (mCallerActivity instanceof ListBrowserActivity) {
                ((ListBrowserActivity) mCallerActivity).doRefresh();
            }
        }
    }

    /**
     * Builds seven caret-separated fields. Example: an item with gcid "g1", type 5 and charpterid
     * "c2" under channel class "cc" gives "<salechannel>^cc^g1^0^2^1^c2". With no ensureorderurl,
     * the first combo's package id is used instead and the flags are "0^0^0" with an empty
     * chapter.
     */
    private String GetChannelExt() {
        StringBuffer sb = new StringBuffer();

        String channelClass = "";
        if (mQueryOrderResult != null && mQueryOrderResult.channelclass != null) {
            channelClass = mQueryOrderResult.channelclass;
        }

        String productID = "";
        String bIsChargeByOrderTimes = "0";
        String bIsCycleOrder = "";
        String bIsUpgradeOrder = "";
        String chapterID = "";

        if (mQueryOrderResult.iteminfo != null && !TextUtils.isEmpty(mQueryOrderResult.iteminfo.ensureorderurl)) {
            Item item = mQueryOrderResult.iteminfo;

            productID = item.gcid;
            bIsCycleOrder = getServType(item.type);

            // The upgrade flag is "1" only when the item names a chapter, which is then sent as
            // the last field.
            if (TextUtils.isEmpty(item.charpterid)) {
                bIsUpgradeOrder = "0";
            } else {
                bIsUpgradeOrder = "1";
                chapterID = item.charpterid;
            }

        } else if (mQueryOrderResult.combos != null && mQueryOrderResult.combos.length > 0) {
            ComboItem combo = mQueryOrderResult.combos[0];
            if (combo != null) {
                productID = combo.packageid;
                bIsCycleOrder = "0";
                bIsUpgradeOrder = "0";
            }
        }
        sb.append(MiguApplication.getConfig(mCallerActivity).getSaleChannel()).append("^").append(channelClass).append("^")
                .append(productID).append("^").append(bIsChargeByOrderTimes).append("^").append(bIsCycleOrder).append("^")
                .append(bIsUpgradeOrder).append("^").append(chapterID);

        return sb.toString();
    }

    /**
     * Maps item types to codes: 3 and 4 give "1", 5 and 12 give "2", 6 and 10 give "5", 7 and 8
     * give "4", 2 gives "3", and any other type gives "0".
     */
    private String getServType(int type) {
        String servType = "0";
        if (type == 3 || type == 4) {
            servType = "1";
        } else if (type == 5 || type == 12) {
            servType = "2";
        } else if (type == 6 || type == 10) {
            servType = "5";
        } else if (type == 7 || type == 8) {
            servType = "4";
        } else if (type == 2) {
            servType = "3";
        }

        return servType;
    }

    /**
     * Mode 0 goes through the confirm dialog and the SDK, never through this path; other modes
     * must be reported available by PayModeHelper.
     */
    private boolean VerifyPay3rdMode(int mode) {
        if (mode == 0) {
            return false;
        }
        return PayModeHelper.isPayModeAvailable(mode);
    }

    /**
     * Rows list the modes in this array's order, 0, 4, 2, 1 and 6. Subclasses can override this to
     * offer a different set.
     */
    protected ArrayList<PayModeInfo> getPayModes() {
        final int[] PayMode = {0, 4, 2, 1, 6};
        ArrayList<PayModeInfo> paymodes = new ArrayList<PayModeInfo>();
        for (int i = 0; i < PayMode.length; i++) {
            PayModeInfo info = new PayModeInfo();
            info.PayIcon = PayModeHelper.getPayDrawable(PayMode[i]);
            info.PayName = PayModeHelper.getPayName(PayMode[i]);
            info.PayMode = PayMode[i];
            info.PayInstrunction = PayModeHelper.getPayDescription(PayMode[i]);
            paymodes.add(info);
        }
        return paymodes;
    }

    /**
     * Built once and reused on later calls, and the back key cannot dismiss it. The recharge
     * button fetches an access token and then opens the account page on the main looper with
     * whatever token the callback returns.
     */
    protected void showMiguReChargeDialog() {
        if (mMiguChargeDialog != null) {
            mMiguChargeDialog.show();
        } else {
            UserDefCustomDialog.Builder builder = new UserDefCustomDialog.Builder(mCallerActivity);
            builder.setContentViewHeight(324);
            builder.setTitle("充值咪咕币");
            builder.setMessage("咪咕币余额不足，是否立即充值？");

            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoginHelper helper = LoginHelper.getInstance(mCallerActivity);
                    IHandleAccessTokenResult queryResult = new IHandleAccessTokenResult() {
                        @Override
                        public void handle(final String token, int nErrorCode) {
                            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LoginHelper helper = LoginHelper.getInstance(mCallerActivity);
                                    helper.goToMyMiguPage(token);
                                }
                            });
                        }
                    };
                    helper.getAccessToken(queryResult);
                    dialog.dismiss();
                }
            };

            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            builder.setNegativeButton("取消", cancelListener);
            builder.setPositiveButton("立即充值", okListener);

            mMiguChargeDialog = builder.create();
            mMiguChargeDialog.setCancelable(false);
            mMiguChargeDialog.show();
        }
    }

    protected void hideMiguReChargeDialog() {
        if (mMiguChargeDialog != null) {
            mMiguChargeDialog.dismiss();
        }
    }

    /**
     * Continues only when the token callback reports code 1. It then replaces the params token
     * with the fresh one and opens the pay page on the main looper; any other code does nothing.
     */
    private void payByMiguBi(final PayRequestParams params) {
        if (params != null) {
            IHandleAccessTokenResult handle = new IHandleAccessTokenResult() {
                @Override
                public void handle(final String strToken, int nErrorCode) {
                    if (nErrorCode == 1) {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                params.setToken(strToken);

                                try {
                                    String send = Pay3rdHelper.CreateSendParameter(mCallerActivity.getApplicationContext(), params);
                                    new ConfirmPay(mCallerActivity, Pay3rdHelper.getMiguPayUrlHost(mCallerActivity), send, false)
                                            .goToPay(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            };
            LoginHelper.getInstance(mCallerActivity).getAccessToken(handle);
        }
    }

    /**
     * Items without an ensureorderurl go to the combo branch, and with no combo nothing is
     * submitted. Prices are converted to whole cents by rounding, e.g. 2.5 gives "250".
     */
    public void submitThreePartyPayment(ComboItem comboitem, Item goodsItem, int payMothod) {
        // With neither a combo nor an item, or with a pay mode that fails VerifyPay3rdMode,
        // nothing is submitted.
        if (comboitem != null || goodsItem != null) {
            if (!VerifyPay3rdMode(payMothod)) {
                return;
            }

            if (goodsItem != null && !TextUtils.isEmpty(goodsItem.ensureorderurl)) {
                if (goodsItem != null) {
                    final PayRequestParams lchargeparams = new PayRequestParams();
                    String token = MiguApplication.getTokenInfo(mCallerActivity.getApplicationContext()).mToken;
                    lchargeparams.setToken(token);
                    lchargeparams.setIdEXT(String.valueOf(payMothod));
                    if (mQueryOrderResult != null) {
                        lchargeparams.setTransactionId(mQueryOrderResult.subsid);
                    }

                    lchargeparams.setChannelExt(GetChannelExt());

                    // nPrice is final so the coin-balance listener below can compare the queried
                    // balance against the same value.
                    final int nPrice = Math.round(goodsItem.price * 100);
                    lchargeparams.setTotalPrice(String.valueOf(nPrice));
                    lchargeparams.setProducatInfo(goodsItem.name);
                    lchargeparams.setPriceInfo("1");
                    if (payMothod == 6) {
                        // With no cached balance, it queries first and then either shows the
                        // recharge dialog or pays; a failed query still attempts payment. With a
                        // cached balance, it compares directly. For example, a price of 250
                        // against a balance of 200 shows the recharge dialog, and against 300 it
                        // pays.
                        if (!Pay3rdHelper.HasLoadMiguBiSuccess || Pay3rdHelper.getMiguBiCount() == -1) {
                            IHandleMiguQueryResultListener listener = new IHandleMiguQueryResultListener() {
                                @Override
                                public void handleQuerySuccess(int currentmiugbi) {
                                    if (currentmiugbi < nPrice) {
                                        showMiguReChargeDialog();
                                    } else {
                                        payByMiguBi(lchargeparams);
                                    }
                                }

                                @Override
                                public void handleQueryFailure(String reson) {
                                    payByMiguBi(lchargeparams);
                                }
                            };
                            String passid = MiguApplication.getTokenInfo(mCallerActivity).passid;
                            Pay3rdHelper.QueryMiguBiCount(mCallerActivity, passid, listener);
                        } else {
                            if (Pay3rdHelper.getMiguBiCount() < nPrice) {
                                showMiguReChargeDialog();
                            } else {
                                payByMiguBi(lchargeparams);
                            }
                        }
                    } else {
                        // Modes other than 6 open the pay page at once with the stored login
                        // token. Exceptions are only printed, so the screen stays on the pay-mode
                        // list.
                        try {
                            String send = Pay3rdHelper.CreateSendParameter(mCallerActivity.getApplicationContext(), lchargeparams);
                            ConfirmPay pay = new ConfirmPay(mCallerActivity,
                                    Pay3rdHelper.getMiguPayUrlHost(mCallerActivity), send, false);
                            pay.goToPay(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // The combo path sends no price-info field, and it builds the pay page on the
                // application context.
                if (comboitem != null) {
                    if (comboitem != null) {
                        PayRequestParams lchargeparams = new PayRequestParams();

                        String token = MiguApplication.getTokenInfo(mCallerActivity).mToken;
                        lchargeparams.setToken(token);
                        lchargeparams.setIdEXT(String.valueOf(payMothod));
                        if (mQueryOrderResult != null) {
                            lchargeparams.setTransactionId(mQueryOrderResult.subsid);
                        }

                        lchargeparams.setTotalPrice(String.valueOf(Math.round(comboitem.price * 100)));
                        lchargeparams.setProducatInfo(comboitem.comboname);
                        lchargeparams.setChannelExt(GetChannelExt());

                        try {
                            ConfirmPay pay = new ConfirmPay(mCallerActivity.getApplicationContext(),
                                    Pay3rdHelper.getMiguPayUrlHost(mCallerActivity),
                                    Pay3rdHelper.CreateSendParameter(mCallerActivity.getApplicationContext(), lchargeparams),
                                    false);
                            pay.goToPay(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Queries the pay policy for a single item, with businesstype 0, the query's channel, cpid and
     * subsid, and the order number. Only policy "1" on retcode 1 starts MiguSdk.pay. Any other
     * policy, or a query failure, toasts and hides the ordering dialog. A null result or a retcode
     * other than 1 leaves that dialog up until MSG_ORDERING_TIMEOUT hides it.
     */
    private void submitSingleOrder(Item item) {
        MiguPayPolicyParams params = new MiguPayPolicyParams();
        params.businesstype = 0;
        params.channelclass = mQueryOrderResult.channelclass;
        params.cpid = mQueryOrderResult.cpid;
        params.subsid = mQueryOrderResult.subsid;
        params.seqid = mOrderNumber;
        params.item = item;

        IHandleQueryMiguPayPolicyListener policylistener = new IHandleQueryMiguPayPolicyListener() {
            @Override
            public void onQueryPolicySuccess(QueryOrderPolicyResult policyresult) {
                if (policyresult != null) {
                    if (policyresult.retcode == 1) {
                        String policyid = policyresult.policy;
                        String policyext = null;
                        if (policyresult.params != null) {
                            policyext = policyresult.params.ext;
                        }
                        if ("1".equalsIgnoreCase(policyid)) {
                            VerifyInfo verify = new VerifyInfo();
                            MiguSdk.pay(mCallerActivity, false,
                                    MiguApplication.getTokenInfo(mCallerActivity.getApplicationContext()).msisdn, policyid,
                                    verify, policyext, null, mPayCallback);
                        } else {
                            ToastUtil.showToast(mCallerActivity.getApplicationContext(), "获取策略：" + policyid);
                            hideOrderingMessage();
                            mHandler.removeMessages(MSG_ORDERING_TIMEOUT);
                        }
                    }
                }
            }

            @Override
            public void onQueryPolicyFailure(String reson) {
                ToastUtil.showToast(mCallerActivity.getApplicationContext(), reson);
                hideOrderingMessage();
                mHandler.removeMessages(MSG_ORDERING_TIMEOUT);
            }
        };
        MiguPayHelper.getInstance().queryPolicy(mCallerActivity, params, policylistener);
        // Runs right after the query is issued, clearing any order timeout left from an earlier
        // payment before the new one starts.
        mHandler.removeMessages(MSG_ORDER_TIMEOUT);
    }

    /**
     * Same flow as submitSingleOrder but with businesstype 1 and the combo instead of an item;
     * both share mPayCallback.
     */
    private void submitComboOrder(final ComboItem combo) {
        MiguPayPolicyParams params = new MiguPayPolicyParams();
        params.businesstype = 1;
        params.channelclass = mQueryOrderResult.channelclass;
        params.cpid = mQueryOrderResult.cpid;
        params.subsid = mQueryOrderResult.subsid;
        params.seqid = mOrderNumber;
        params.comboitem = combo;

        IHandleQueryMiguPayPolicyListener policylistener = new IHandleQueryMiguPayPolicyListener() {
            @Override
            public void onQueryPolicySuccess(QueryOrderPolicyResult policyresult) {
                if (policyresult != null) {
                    if (policyresult.retcode == 1) {
                        String policyid = policyresult.policy;
                        String policyext = null;
                        if (policyresult.params != null) {
                            policyext = policyresult.params.ext;
                        }

                        if ("1".equalsIgnoreCase(policyid)) {
                            VerifyInfo verify = new VerifyInfo();
                            MiguSdk.pay(mCallerActivity, false,
                                    MiguApplication.getTokenInfo(mCallerActivity.getApplicationContext()).msisdn, policyid,
                                    verify, policyext, null, mPayCallback);
                        } else {
                            ToastUtil.showToast(mCallerActivity.getApplicationContext(), "获取策略：" + policyid);
                            hideOrderingMessage();
                            mHandler.removeMessages(MSG_ORDERING_TIMEOUT);
                        }
                    }
                }
            }

            @Override
            public void onQueryPolicyFailure(String reson) {
                ToastUtil.showToast(mCallerActivity.getApplicationContext(), reson);
                hideOrderingMessage();
                mHandler.removeMessages(MSG_ORDERING_TIMEOUT);
            }
        };
        MiguPayHelper.getInstance().queryPolicy(mCallerActivity, params, policylistener);
        mHandler.removeMessages(MSG_ORDER_TIMEOUT);

    }

    /**
     * Each pay result first hides the ordering dialog and cancels its timeout. Code 1 reports the
     * event, then on the UI thread notifies listeners, starts verification and arms
     * MSG_ORDER_TIMEOUT. Codes 2, 3 and any other code become MSG_ORDER_NET_FAIL with a message,
     * which notifies failure without closing the screen.
     */
    CallBack.IPayCallback mPayCallback = new CallBack.IPayCallback() {
        @Override
        public void onResult(int resultCode, String msg, String subId) {
            hideOrderingMessage();
            mHandler.removeMessages(MSG_ORDERING_TIMEOUT);
            switch (resultCode) {
                case 1:
                    reportOrderMiguEvent();
                    mCallerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowToast(mCallerActivity, "订购成功，请稍候...");
                            notifyOrderSuccess();
                            verifyOrder();
                            mHandler.sendEmptyMessageDelayed(MSG_ORDER_TIMEOUT, TimeOut);
                        }

                    });
                    break;
                case 3:
                    mHandler.obtainMessage(MSG_ORDER_NET_FAIL, "购买 取消！").sendToTarget();
                    break;
                case 2:
                    msg = "购买失败！" + msg;
                    mHandler.obtainMessage(MSG_ORDER_NET_FAIL, msg).sendToTarget();
                    break;
                default:
                    mHandler.obtainMessage(MSG_ORDER_NET_FAIL, "购买取消！").sendToTarget();
                    break;
            }

        }
    };

    /**
     * Reports only when the query's reportflag is 1. The item branch fills the market data with
     * the price in cents, for example 2.5 becomes "250". For combos nothing is filled here, but
     * the data is still reported.
     */
    private void reportOrderOk() {
        if (mQueryOrderResult != null && mQueryOrderResult.reportflag == 1) {
            MarketData marketData = new MarketData();
            if (mQueryOrderResult.iteminfo != null) {
                if (TextUtils.isEmpty(mProgramId)) {
                    mProgramId = "";
                }
                marketData.contentid = mQueryOrderResult.iteminfo.contentid;
                marketData.programid = "" + mProgramId;
                marketData.type = "" + getReportType(mQueryOrderResult.iteminfo.type);
                marketData.price = "" + Math.round(mQueryOrderResult.iteminfo.price * 100);//以分为单位
                marketData.userid = ""
                        + MiguApplication.getTokenInfo(mCallerActivity.getApplicationContext()).msisdn;
            } else if (mQueryOrderResult.combos != null && mQueryOrderResult.combos.length > 0) {
            }
            MarketHelper.reportMarketData(mCallerActivity, marketData);
        }
    }

    /**
     * Types 9, 11, 12 and 13, and any type not listed, give "".
     */
    private String getReportType(int type) {
        String s = "";
        switch (type) {
            case 1:
                s = "app";
                break;
            case 2:
                s = "game";
                break;
            case 3:
            case 4:
                s = "music";
                break;
            case 5:
                s = "read";
                break;
            case 6:
            case 10:
                s = "video";
                break;
            case 7:
            case 8:
                s = "comic";
                break;
            case 9:
            case 11:
            case 12:
            case 13:
                s = "";
                break;
        }
        return s;
    }

    /**
     * The event type follows the pay mode: 0 gives 1, 2 gives 2, 4 gives 3, and every other mode
     * gives -1. Item types are named here differently from getReportType; for example, types 7 and
     * 8 are "cartoon" here rather than "comic".
     */
    private void reportOrderMiguEvent() {
        Item goodsItem = null;
        if (mQueryOrderResult != null) {
            goodsItem = mQueryOrderResult.iteminfo;
        }

        int orderType = -1;
        if (mSelectPayMode == 0) {
            orderType = 1;
        } else if (mSelectPayMode == 2) {
            orderType = 2;
        }

        if (mSelectPayMode == 4) {
            orderType = 3;
        }

        if (ordertype == ORDERTYPE_SINGLEORDER && goodsItem != null) {
            String typeName = "";
            int type = mQueryOrderResult.iteminfo.type;
            if (type == 1 || type == 2) {
                typeName = "game";
            } else if (type == 3 || type == 4) {
                typeName = "music";
            } else if (type == 7 || type == 8) {
                typeName = "cartoon";
            } else if (type == 6 || type == 10) {
                typeName = "video";
            } else if (type == 5) {
                typeName = "book";
            }

            MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity.getApplicationContext());
            // Single-item orders report event 8 with object id 8 and the type-qualified gcid. The
            // combo branch below reports event 11 with object id 9 and the first combo's id.
            builder.setEvent(8)
                    .setEventType(orderType)
                    .setObjectId(8)
                    .setObject(MiguEvent.fixgcid(typeName, mQueryOrderResult.iteminfo.gcid))
                    .setTarget(String.valueOf(mQueryOrderResult.iteminfo.price))
                    .setOrderId(mQueryOrderResult.subsid);
            MiguEvent paramsevent = builder.build();
            paramsevent.report();
        }

        ComboItem[] combos = null;
        if (mQueryOrderResult != null) {
            combos = mQueryOrderResult.combos;
        }

        if (ordertype == ORDERTYPE_COMBO && combos != null && combos.length > 0) {
            MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity.getApplicationContext());
            builder.setEvent(11)
                    .setEventType(orderType)
                    .setObjectId(9)
                    .setObject(mQueryOrderResult.combos[0].comboid)
                    .setTarget(String.valueOf(mQueryOrderResult.combos[0].price))
                    .setOrderId(mQueryOrderResult.subsid);
            MiguEvent paramsevent = builder.build();
            paramsevent.report();
        }
    }

    /**
     * Success is decided by OrderResult.success() on whichever result was stored last, whether
     * from the query or from verification.
     */
    private boolean isOrderSuccess() {
        return (mOrderResult != null && mOrderResult.success());
    }

    private void cancelVerify() {
        DataLoader.getDefault(mCallerActivity).cancel(mVerifyOrderUrl, (String) null);
    }

    private void clearOrderResultListener() {
        mListeners.clear();
    }

    /**
     * Posts to the main looper, so it can be called from any thread. It shows a centered 40dp
     * black band at 0.8 alpha with 50dp side margins and white 16sp text.
     */
    private void ShowToast(final Context contex, final CharSequence text) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout toastLayout = new RelativeLayout(contex);
                toastLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                textParams.height = Utils.dip2px(contex, 40);
                textParams.leftMargin = Utils.dip2px(contex, 50);
                textParams.rightMargin = Utils.dip2px(contex, 50);
                TextView textview = new TextView(contex);
                textview.setBackgroundColor(Color.BLACK);
                textview.setAlpha(0.8f);
                textview.setText(text);
                textview.setTextColor(Color.WHITE);
                textview.setTextSize(16);
                textview.setGravity(Gravity.CENTER);
                toastLayout.addView(textview, textParams);
                Toast toast = new Toast(contex);
                toast.setView(toastLayout);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });

    }

    /**
     * The dialog is created once, but the message and both click listeners are set again on every
     * show, so the OK button always orders the latest item or combo. When both are null the
     * message is null.
     */
    public void showOrderAuthenDialog(final Item goodItem, final ComboItem comboItem) {
        String message = null;
        if (goodItem != null) {
            message = "消费金额" + goodItem.price + "元，是否立即订购";
        } else if (comboItem != null) {
            message = "消费金额" + comboItem.price + "元，是否立即订购";
        }

        if (mOrderConfirmDialog == null) {
            mOrderConfirmDialog = new Dialog(mCallerActivity, android.R.style.Theme_Translucent_NoTitleBar);
            mOrderConfirmDialog.setContentView(R.layout.order_confirm_dialog);
            mOrderConfirmDialog.setCancelable(true);
        }
        mOrderConfirmDialog.show();
        TextView tv_message = (TextView) mOrderConfirmDialog.findViewById(R.id.message);
        tv_message.setText(message);
        Button btn_ok = (Button) mOrderConfirmDialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new OrderClickListener(goodItem, comboItem));
        Button btn_cancel = (Button) mOrderConfirmDialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOrderConfirmDialog.dismiss();
            }
        });
    }

    /**
     * The text is set only when the dialog is first built, so later calls show it again with the
     * first message.
     */
    private void showMessage(String message) {
        if (mDialog == null) {
            mDialog = new Dialog(mCallerActivity, android.R.style.Theme_NoTitleBar);
            mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
            View v = inflater.inflate(R.layout.migu_order_hint_success, null);
            ((TextView) v.findViewById(R.id.textInstruction)).setText(message);
            mDialog.setContentView(v);
            mDialog.setCancelable(true);
        }
        mDialog.show();
    }

    /**
     * The item takes precedence over the combo. Either choice arms the ordering timeout, shows the
     * non-cancelable ordering dialog and submits; the confirm dialog is dismissed in every case.
     */
    class OrderClickListener implements View.OnClickListener {
        private Item mItem;
        private ComboItem mCombo;

        OrderClickListener(Item goodsitem, ComboItem combo) {
            mItem = goodsitem;
            mCombo = combo;
        }

        @Override
        public void onClick(View v) {
            if (mItem != null) {
                mHandler.sendEmptyMessageDelayed(MSG_ORDERING_TIMEOUT, TimeOut);
                showOrderingMessage();
                submitSingleOrder(mItem);
            } else if (mCombo != null) {
                mHandler.sendEmptyMessageDelayed(MSG_ORDERING_TIMEOUT, TimeOut);
                showOrderingMessage();
                submitComboOrder(mCombo);
            }
            mOrderConfirmDialog.dismiss();
        }
    }

    /**
     * Called at the start of every MyHandler message, so any progress dialog disappears as soon as
     * a result, timeout or retry arrives.
     */
    private void hideProgress() {
        try {
            if (mPDialog != null && mPDialog.isShowing()) {
                mPDialog.dismiss();
                mPDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not cancelable, so only the pay callback, a policy outcome, an order failure,
     * MSG_ORDERING_TIMEOUT or finish removes it.
     */
    private void showOrderingMessage() {
        if (mOrderingMessageDialog == null) {
            mOrderingMessageDialog = new Dialog(mCallerActivity, android.R.style.Theme_NoTitleBar);
            mOrderingMessageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            mOrderingMessageDialog.setContentView(R.layout.migu_order_hint_ordering);
            mOrderingMessageDialog.setCancelable(false);
        }
        mOrderingMessageDialog.show();
    }

    /**
     * Uses the same layout as showMessage but never sets the instruction text.
     */
    private void showOrderSucceededMessage() {
        if (mOrderSucceededMessageDialog == null) {
            mOrderSucceededMessageDialog = new Dialog(mCallerActivity, android.R.style.Theme_NoTitleBar);
            mOrderSucceededMessageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            mOrderSucceededMessageDialog.setContentView(R.layout.migu_order_hint_success);
            mOrderSucceededMessageDialog.setCancelable(true);
        }
        mOrderSucceededMessageDialog.show();
    }

    /**
     * Replaces any progress dialog already showing with a new non-cancelable spinner. Exceptions
     * are only printed.
     */
    public void showProgress(final String message) {
        try {
            if (mPDialog != null && mPDialog.isShowing()) {
                mPDialog.dismiss();
                mPDialog = null;
            }

            mPDialog = new ProgressDialog(mCallerActivity);
            mPDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mPDialog.setTitle("");
            mPDialog.setMessage(message);
            mPDialog.setIndeterminate(true);
            mPDialog.setCancelable(false);
            mPDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideOrderSucceededMessage() {
        if (mOrderSucceededMessageDialog != null) {
            mOrderSucceededMessageDialog.dismiss();
        }
    }

    private void hideOrderingMessage() {
        if (mOrderingMessageDialog != null) {
            mOrderingMessageDialog.dismiss();
        }
    }

    /**
     * Once the activity is finishing or the user pressed back, every message, including late
     * timeouts and verify results, is passed to the superclass and no order step runs.
     */
    class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            hideProgress();
            if (!mCallerActivity.isFinishing() && !mBeCanceled) {
                AspLog.i(TAG, "OrderAuthenActivity.MyHandler.handleMessage()");
                AspLog.i(TAG, "msg.what: " + msg.what);
                switch (msg.what) {
                    case MSG_QUERYORDER_TIMEOUT:
                        handleQueryOrderTimeout();
                        break;
                    case MSG_QUERYORDER_NET_FAIL:
                        handleQueryOrderNetFail(msg.arg1, (String) msg.obj);
                        break;
                    case MSG_QUERYORDER_EXCEPTION_FAIL:
                        handleQueryOrderException((Exception) msg.obj);
                        break;
                    // This path only records or finishes from the result; rows are built only in
                    // readItems.
                    case MSG_QUERYORDER_SUCC:
                        QueryOrderResult result = (QueryOrderResult) msg.obj;
                        handleQueryOrderResult(result);
                        break;

                    case MSG_ORDER_TIMEOUT:
                        handleOrderTimeout();
                        break;
                    case MSG_ORDER_NET_FAIL:
                        handleOrderNetFail(msg.arg1, (String) msg.obj);
                        break;
                    case MSG_ORDER_EXCEPTION_FAIL:
                        handleOrderException((Exception) msg.obj);
                        break;
                    case MSG_ORDER_SUCC:
                        OrderResult finalResult = (OrderResult) msg.obj;
                        handleOrderResult(finalResult);
                        break;

                    // Each retry is scheduled one second after a missing, unreadable or
                    // unsuccessful verify response, until success or MSG_ORDER_TIMEOUT removes the
                    // pending retry.
                    case MSG_VERIFY_AGAIN:
                        verifyOrder();
                        break;
                    case MSG_ORDERING_TIMEOUT:
                        hideOrderingMessage();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            } else {
                super.handleMessage(msg);
            }
        }
    }

    /**
     * These callbacks are empty here; subclasses can override them to react to notifications,
     * since this object is always registered.
     */
    @Override
    public void handleOrdering() {

    }

    @Override
    public void handleOrderSuccess(OrderResult result) {

    }

    @Override
    public void handleOrderFailure(String reson) {

    }

    /**
     * Static, so it holds only the context and the handler, not the factory. Parse outcomes reach
     * the factory only as messages on that handler.
     */
    static class OrderRespParser extends JsonBaseParser {
        private Handler mHandler;

        public OrderRespParser(Context context, Handler handler) {
            super(context);
            mHandler = handler;
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader jsonReader, String charset, boolean isFromCache)
                throws UniformErrorException {
            // A missing body and a parse exception both schedule another verify one second later,
            // and a parsed result is always posted as MSG_ORDER_SUCC, even if it is not a success.
            if (jsonReader == null) {
                mHandler.sendEmptyMessageDelayed(MSG_VERIFY_AGAIN, 1000);
            } else {
                OrderResult finalResult = new OrderResult();
                try {
                    jsonReader.readObject(finalResult);
                    mHandler.obtainMessage(MSG_ORDER_SUCC, finalResult).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessageDelayed(MSG_VERIFY_AGAIN, 1000);
                }
            }
            return false;
        }
    }
}
