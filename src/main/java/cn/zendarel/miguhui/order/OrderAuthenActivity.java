/*
 * Runs the purchase-confirmation screen for a single item or a combo package. It checks the
 * network, loads the order relation from the item's order URL on a worker thread, and then does
 * one of three things: finishes straight away when the query returns retcode 1 or 3, builds the
 * single-item panel, or builds the combo panel. Background parsers post results as numbered
 * messages to MyHandler, which calls the handle* methods on the main thread; timeouts are the same
 * handler's delayed messages, removed when a response arrives. Phone-bill payment goes through a
 * confirmation dialog, a policy query and the SDK pay call, while other pay modes open a pay page
 * whose result returns through onNewIntent. After a successful payment the order URL is requested
 * again every second until the server reports success or the deadline passes, and finish() reports
 * the outcome through the caller's PendingIntents.
 */
package cn.zendarel.miguhui.order;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.ComboItem;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.history.datamodule.Positems;
import cn.zendarel.miguhui.history.util.HistoryDBUtil;
import cn.zendarel.miguhui.pay.Pay3rdHelper;
import cn.zendarel.miguhui.pay.PayRequestParams;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.statistics.StatSdkWrapper;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;
import com.cmcc.migupaysdk.pay.ConfirmPay;
import com.zendarel.sdk.api.CallBack;
import com.zendarel.sdk.api.CommonInfo;
import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayInfo;
import com.zendarel.sdk.api.VerifyInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.loader.dataloader.DataLoader;
import elmero.music.core.PlayLogic;
import elmero.uiframe.baseactivity.ActivityV11;
import elmero.uiframe.loader.ViewDrawableLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.uiframe.widget.NoTitleBar;
import elmero.uiframe.widget.NormalTitleBar;
import elmero.uiframe.widget.RecycledImageView;
import elmero.util.AspLog;
import elmero.util.NetworkManager;
import elmero.util.ThreadUtil;
import elmero.util.UIUtil;
import elmero.util.cypher.CryptSharedPreferences;

/**
 * 鉴权确认界面
 */
public class OrderAuthenActivity extends ActivityV11 implements OnClickListener {
    /** TAG */
    private static final String TAG = "OrderAuthenActivity";
    /**
     * Extra keys under which getLaunchMeIntent stores the optional success and failure
     * PendingIntents; onCreate reads them back with the same keys, and finish() sends one of the
     * two.
     */
    private static final String KEY_ORDERSUCC_INTENT = "order.succ";
    private static final String KEY_ORDERFAIL_INTENT = "order.fail";

    /** 最大鉴权时间 */
    private static final int MAX_ORDER_TIME = 90 * 1000;

    /** 最大查询鉴权超时时间 */
    private static final int MAX_QUERYORDER_TIME = 90 * 1000;

    /** 查询鉴权超时 */
    private static final int MSG_QUERYORDER_TIMEOUT = 0x01;

    /** 查询鉴权网络异常 */
    private static final int MSG_QUERYORDER_NET_FAIL = 0x02;

    /** 查询鉴权发生内部异常 */
    private static final int MSG_QUERYORDER_EXCEPTION_FAIL = 0x03;

    /** 查询鉴权成功 */
    private static final int MSG_QUERYORDER_SUCC = 0x04;

    /** 鉴权超时 */
    private static final int MSG_ORDER_TIMEOUT = 0x05;

    /** 鉴权网络异常 */
    private static final int MSG_ORDER_NET_FAIL = 0x06;

    /** 鉴权发生内部异常 */
    private static final int MSG_ORDER_EXCEPTION_FAIL = 0x07;

    /** 鉴权成功 */
    private static final int MSG_ORDER_SUCC = 0x08;

    /** 重新检验 */
    private static final int MSG_VERIFY_AGAIN = 0x09;

    /** 订购超时 */
    private static final int MSG_ORDERING_TIMEOUT = 0x0A;

    /** 当前鉴权保存为默认支付方式 */
    private static String PAYMODE_DEFAULT = "miguhui.order.defaultmode";

    /** 针对谁默认的支付方式 */
    private static String PAYER_DEFAULT = "miguhui.order.defaultpayer";

    /**
     * Order-type selector passed to initDataView: ORDER_TYPE_SINGLE shows the logo, type label and
     * single-item price mark, while ORDER_TYPE_PACKAGE hides them and shows the meal mark instead.
     */
    private static final int ORDER_TYPE_SINGLE = 0;

    private static final int ORDER_TYPE_PACKAGE = 1;

    /**
     * Delay in milliseconds used both for the ordering-dialog timeout (MSG_ORDERING_TIMEOUT) and
     * for the post-payment verification deadline (MSG_ORDER_TIMEOUT). It is public, static and
     * mutable, so a change applies to every later order in the process.
     */
    public static int TimeOut = 15000;

    /**
     * Goods item read from the launch intent. Its orderurl is required: onPostCreate finishes the
     * screen when the item is null or the URL is empty.
     */
    private Item mGoodsItem;

    /**
     * Caller-supplied callbacks. Either may be null, and finish() then sends nothing for that
     * outcome.
     */
    private PendingIntent mOrderSuccIntent = null;

    private PendingIntent mOrderFailIntent = null;

    /**
     * Set when the user closes the screen through back, the close image, a left panel or a back
     * icon. finish() then reports RESULT_CANCELED and MyHandler drops every message. Closing the
     * combo panel back to the single panel clears it again.
     */
    private boolean mBeCanceled;

    /**
     * Result handed back to the caller in finish(). It is filled from the query result when that
     * already grants access (retcode 1 or 3), or from a verification response; isOrderSuccess()
     * reads it.
     */
    private OrderResult mOrderResult = null;

    /**
     * Response of the initial order-relation query. Later steps (policy query, channel ext, event
     * and market reports) read subsid, cpid, channelclass, iteminfo and combos from it, so they
     * depend on the query having succeeded first.
     */
    private QueryOrderResult mQueryOrderResult = null;

    /**
     * Chapter id that getLastPlayCharpterUrl took from play history and added to the order URL;
     * finish() copies it into the order result.
     */
    private String mRequestCharpterId = null;

    /**
     * Play position from a matching history record, or -1 when there is none or it is not numeric;
     * finish() copies it into the order result.
     */
    private long mPlayedOffset = -1;

    /**
     * Main-looper handler used only to post Runnables with delays; the numbered messages and their
     * removeMessages calls go through mHandler instead.
     */
    private Handler mUIHandler;

    /**
     * MyHandler instance. Both parsers receive it and post their results here, and every timeout
     * is a delayed message on it.
     */
    private Handler mHandler;

    /**
     * Dialog used by showMessage. It is built on the first call, so later calls show it again with
     * the first call's text.
     */
    Dialog mDialog;

    /**
     * True once a payment has been reported successful. While it is set, UpdateOrderButtonState
     * does nothing, so a pay-mode tap cannot re-enable the submit button.
     */
    private boolean mIsOrderSuccess;

    private ImageView mCancelImg;

    private RelativeLayout mOrderContainerLayout;

    private TextView mOrderSumbitTv;

    private TextView mOrderFailHintTv;

    /**
     * Adapter for the single-item pay mode list. onClick copies its selection into mSelectPayMode
     * before handling any click.
     */
    private PaymodeAdapter mPaymodeAdapter;

    private ListView mListViewPayModes;

    private ComboItemListAdapter mComboItemListAdapter;

    private ListView mListViewComboPayModes;

    /**
     * Adapter for the combo pay mode list; setComboOrderView rebuilds it for each combo shown,
     * with phone bill as the only row.
     */
    private PaymodeAdapter mPaymodeComboAdapter;

    /**
     * Touch listener set on the single-item submit view in init(), alongside its click listener.
     */
    private AccidentProofClick mAccidentProofClick;

    /**
     * Slide animations built in onCreate, each lasting 400 ms. Enter moves the view from one own
     * width to the right into place; exit moves it from its place one width to the right.
     */
    private Animation mExitAnimation;

    private Animation mEnterAnimation;

    /**
     * Pay mode codes. They key the three maps filled by InitializePayMode, are saved as the
     * default pay mode, and are sent as IdEXT for pay-page orders. Code 0 (phone bill) goes
     * through the confirmation dialog and the SDK instead.
     */
    private static final int PAY_TELEPHONEBILL = 0;

    private static final int PAY_HEBAO = 1;

    private static final int PAY_ZHIFUBAO = 2;

    private static final int PAY_CAIFUTONG = 3;

    private static final int PAY_WEIXIN = 4;

    private static final int PAY_YINLIAN = 5;

    private static final int PAY_MIGUBI = 6;

    /**
     * True when the device was in portrait at creation; it is set only in onCreate.
     */
    private boolean screenType;

    /**
     * Pay mode copied from the single-item adapter on each click; reportOrderMiguEvent maps it to
     * an event pay type.
     */
    private int mSelectPayMode;

    /**
     * Name, description and icon resource per pay mode code, filled by InitializePayMode before
     * any panel is built. VerifyPayMode accepts only codes present in the name map.
     */
    private HashMap<Integer, String> mHashMapPayName = new HashMap<Integer, String>();

    private HashMap<Integer, String> mHashMapPayInstruction = new HashMap<Integer, String>();

    private HashMap<Integer, Integer> mHashMapPayDrawables = new HashMap<Integer, Integer>();

    Item itemOrder = null;

    private boolean IsTimeOut = false;

    private LinearLayout mItemContainerLayout;

    /**
     * Row data for PaymodeAdapter: icon resource, display name, pay mode code and description
     * text.
     */
    private class PayModeInfo {
        int PayIcon;

        String PayName;

        int PayMode;

        String PayInstrunction;
    }

    /**
     * List adapter for pay mode rows whose views are built in code. It keeps one selected code in
     * mPayMode (-1 means none) and redraws every row when it changes. mIsCombo tells
     * UpdateOrderButtonState which submit button a selection enables.
     */
    private class PaymodeAdapter extends BaseAdapter {
        private int mPayMode = -1;

        private List<PayModeInfo> mList;

        private Context mContext;

        private boolean mIsCombo;

        public PaymodeAdapter(Context context, List<PayModeInfo> list, boolean isCombo) {
            super();
            mContext = context;
            mList = list;
            mIsCombo = isCombo;
        }

        /**
         * Child view ids inside each row built by InitialPayView. They only need to be unique
         * within one row, because every lookup goes through payView.findViewById.
         */
        private static final int ImageId = 1;

        private static final int PayNameId = 2;

        private static final int PayInfoId = 3;

        private static final int CheckId = 4;

        private static final int LineId = 5;

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public PayModeInfo getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Stores the selected code and invalidates the data set, so every visible row rebinds its
         * radio button against the new selection.
         */
        public void setPayMode(int paymode) {
            mPayMode = paymode;
            this.notifyDataSetInvalidated();
        }

        public int getPayMode() {
            return mPayMode;
        }

        /**
         * Reuses the recycled row when given one, otherwise builds a new one, then binds icon,
         * name and description. The radio button is checked only when this row's code equals the
         * selection. The click listener is replaced on every bind, so it always refers to the
         * current position.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewGroup payView;
            ImageView payIcon;
            TextView payName;
            TextView payInfo;
            RadioButton check;
            if (view == null) {
                payView = InitialPayView();
            } else {
                payView = (ViewGroup)view;
            }
            payIcon = (ImageView)payView.findViewById(ImageId);
            payName = (TextView)payView.findViewById(PayNameId);
            payInfo = (TextView)payView.findViewById(PayInfoId);
            check = (RadioButton)payView.findViewById(CheckId);
            payIcon.setImageResource(getItem(position).PayIcon);
            payName.setText(getItem(position).PayName);
            payInfo.setText(getItem(position).PayInstrunction);
            if (getPayMode() == getItem(position).PayMode) {
                check.setChecked(true);
            } else {
                check.setChecked(false);
            }
            payView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap selects this row's code for the whole list and enables the matching
                    // submit button; UpdateOrderButtonState ignores the call once an order has
                    // succeeded.
                    setPayMode(getItem(position).PayMode);
                    UpdateOrderButtonState(true, mIsCombo);
                }
            });
            return payView;
        }

        /**
         * Builds a 60 dp row: a 40 dp icon with 10 dp top and bottom margins, the name and
         * description stacked to its right, a 20 dp radio indicator 13 dp from the right edge, and
         * a 1 px divider along the bottom.
         */
        private ViewGroup InitialPayView() {
            RelativeLayout viewGroup = new RelativeLayout(mContext);
            viewGroup.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 60)));
            RecycledImageView imgIcon = new RecycledImageView(mContext);
            imgIcon.setId(ImageId);
            RelativeLayout.LayoutParams imgparam = new RelativeLayout.LayoutParams(Utils.dip2px(mContext, 40),
                    Utils.dip2px(mContext, 40));
            imgparam.topMargin = Utils.dip2px(mContext, 10);
            imgparam.bottomMargin = Utils.dip2px(mContext, 10);
            imgIcon.setLayoutParams(imgparam);

            RelativeLayout.LayoutParams tvmarkparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            tvmarkparam.leftMargin = Utils.dip2px(mContext, 13);
            tvmarkparam.topMargin = Utils.dip2px(mContext, 12);
            tvmarkparam.addRule(RelativeLayout.RIGHT_OF, ImageId);
            TextView tvMarkName = new TextView(mContext);
            tvMarkName.setId(PayNameId);
            tvMarkName.setTextSize(12f);
            tvMarkName.setTextColor(0xff444444);
            tvMarkName.setLayoutParams(tvmarkparam);

            RelativeLayout.LayoutParams tvsizeparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            tvsizeparam.topMargin = Utils.dip2px(mContext, 3);
            tvsizeparam.addRule(RelativeLayout.ALIGN_LEFT, PayNameId);
            tvsizeparam.addRule(RelativeLayout.BELOW, PayNameId);
            TextView tvInstrunction = new TextView(mContext);
            tvInstrunction.setId(PayInfoId);
            tvInstrunction.setTextSize(12f);
            tvInstrunction.setTextColor(0xffaaaaaa);
            tvInstrunction.setLayoutParams(tvsizeparam);

            RelativeLayout.LayoutParams checkparam = new RelativeLayout.LayoutParams(Utils.dip2px(mContext, 20),
                    Utils.dip2px(mContext, 20));
            checkparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            checkparam.addRule(RelativeLayout.CENTER_VERTICAL);
            checkparam.rightMargin = Utils.dip2px(mContext, 13);
            RadioButton rbtnCheck = new RadioButton(mContext);
            rbtnCheck.setId(CheckId);
            // The radio button takes no clicks itself. The row's listener changes the selection,
            // and the checked state only picks the drawable.
            rbtnCheck.setClickable(false);
            // A transparent button drawable leaves the state-list background as the only visible
            // check mark: checked shows pay_check, unchecked shows pay_uncheck.
            rbtnCheck.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            rbtnCheck.setLayoutParams(checkparam);
            StateListDrawable bgDrawable = new StateListDrawable();
            bgDrawable.addState(new int[] {
                    android.R.attr.state_enabled, android.R.attr.state_checked,
            }, mContext.getResources().getDrawable(R.drawable.pay_check));
            bgDrawable.addState(new int[] {
                    android.R.attr.state_enabled, -android.R.attr.state_checked,
            }, mContext.getResources().getDrawable(R.drawable.pay_uncheck));
            rbtnCheck.setBackgroundDrawable(bgDrawable);

            RelativeLayout.LayoutParams lineparam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            lineparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            View viewLine = new View(mContext);
            viewLine.setId(LineId);
            viewLine.setBackgroundColor(Color.parseColor("#e5e5e5"));
            viewLine.setLayoutParams(lineparam);
            viewGroup.addView(imgIcon);
            viewGroup.addView(tvMarkName);
            viewGroup.addView(tvInstrunction);
            viewGroup.addView(rbtnCheck);
            viewGroup.addView(viewLine);
            return viewGroup;
        }

    }

    private TextView mOrderAppNameTv;
  
    private RecycledImageView mOrderAppImg;

    OrderDetailItemData mDetailItem;

    private ViewGroup mViewGroupOrderTitle;

    private ViewGroup mViewGroupComboOrderTitle;

    private IViewDrawableLoader mDrawableLoader;
    
    /**
     * Builds the launch intent. The goods item and the no-title-bar class go in through
     * IntentUtil, and each PendingIntent is added only when non-null, so onCreate reads a missing
     * one back as null.
     */
    public static Intent getLaunchMeIntent(Context context, Item goodsItem, PendingIntent orderSuccIntent,
            PendingIntent orderFailIntent) {
        Intent intent = new Intent(context, OrderAuthenActivity.class);
        IntentUtil.setGoodsItem(intent, goodsItem);
        IntentUtil.setTitleBarClass(intent, NoTitleBar.class);

        if (orderSuccIntent != null)
            intent.putExtra(KEY_ORDERSUCC_INTENT, orderSuccIntent);

        if (orderFailIntent != null)
            intent.putExtra(KEY_ORDERFAIL_INTENT, orderFailIntent);

        return intent;
    }

    /**
     * Reads the goods item and callbacks, shows the loading layout and builds the animations. The
     * order panel layout is set only later in handleQueryOrderResult, so the views that init()
     * looks up do not exist yet at this point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent is read before super.onCreate; the goods item, the programid and both
        // callbacks come from it.
        Intent intent = getIntent();
        super.onCreate(savedInstanceState);
        screenType = isScreenOriatationPortrait(this);
        mAccidentProofClick = new AccidentProofClick();
        mHandler = new MyHandler();
        mGoodsItem = IntentUtil.getGoodsItem(intent);

        AspLog.i(TAG, "OrderAuthenActivity.onCreate()");
        AspLog.i(TAG, "mGoodsItem: " + mGoodsItem);
        if (mGoodsItem != null) {
            // When the order URL carries a programid query parameter it is kept for reportOrderOk;
            // otherwise mProgramId stays null, and reportOrderOk replaces it with an empty string.
            if (!TextUtils.isEmpty(mGoodsItem.orderurl)) {
                Uri orderUri = Uri.parse(mGoodsItem.orderurl);
                if (!TextUtils.isEmpty(orderUri.getQueryParameter("programid"))) {
                    mProgramId = orderUri.getQueryParameter("programid");
                }
            }
            AspLog.i(TAG, "mGoodsItem.orderurl: " + mGoodsItem.orderurl);
        }

        mOrderSuccIntent = intent.getParcelableExtra(KEY_ORDERSUCC_INTENT);
        mOrderFailIntent = intent.getParcelableExtra(KEY_ORDERFAIL_INTENT);
        setContentView(R.layout.migu_dlg_loading_layout);
        mUIHandler = new Handler(getMainLooper());
        mExitAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        mExitAnimation.setDuration(400);
        mEnterAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0);
        mEnterAnimation.setDuration(400);
        mEnterAnimation.setFillBefore(true);

    }

    public boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Looks up the views of migu_order_panel and wires their listeners. It must run after
     * setContentView with that layout, as handleQueryOrderResult does, because every findViewById
     * here targets it. It also creates the two image loaders that the panels and adapters use.
     */
    private void init() {
        mViewGroupOrderTitle = (ViewGroup)findViewById(R.id.order_title);
        NormalTitleBar orderTitleBar = new NormalTitleBar(this, mViewGroupOrderTitle);
        orderTitleBar.setTitleText("订购");
        orderTitleBar.getBackIcon().setOnClickListener(this);

        mViewGroupComboOrderTitle = (ViewGroup)findViewById(R.id.ordercombo_title);
        NormalTitleBar orderComboTitleBar = new NormalTitleBar(this, mViewGroupComboOrderTitle);
        orderComboTitleBar.setTitleText("订购");
        orderComboTitleBar.getBackIcon().setOnClickListener(this);

        findViewById(R.id.order_panel_left).setOnClickListener(this);
        mCancelImg = (ImageView)findViewById(R.id.cancelImg);
        mOrderContainerLayout = (RelativeLayout)findViewById(R.id.orderContainerLayout);
        mOrderSumbitTv = (TextView)findViewById(R.id.orderSumbitTv);
        mOrderFailHintTv = (TextView)findViewById(R.id.orderFailTv);
        mOrderFailHintTv.setVisibility(View.GONE);
        mOrderSumbitTv.setOnClickListener(this);
        mOrderSumbitTv.setOnTouchListener(mAccidentProofClick);
        mCancelImg.setOnClickListener(this);

        // The combo panel starts hidden, and setComboOrderView fills and shows it. Setting even a
        // null click listener makes the panel clickable, so taps on it are consumed by the panel.
        mComboOrderPanel = (ViewGroup)findViewById(R.id.combo_order_panel);
        mComboOrderPanel.setOnClickListener(null);
        findViewById(R.id.combo_order_panel_left).setOnClickListener(this);
        mComboOrderPanel.setVisibility(View.GONE);
        mComboOrderName = (TextView)mComboOrderPanel.findViewById(R.id.combo_order_name);
        mComboOrderDiscount = (TextView)mComboOrderPanel.findViewById(R.id.combo_order_discount);
        mComboOrderPriceContainter = (ViewGroup)mComboOrderPanel.findViewById(R.id.combo_order_pricecontainter);
        mComboOrderMarketPriceContainter = (ViewGroup)mComboOrderPanel.findViewById(R.id.combo_order_marketprice_container);
        mComboOrderPrice = (TextView)mComboOrderPanel.findViewById(R.id.combo_order_price);
        order_combo_tip_tv = (TextView)mComboOrderPanel.findViewById(R.id.order_combo_tip_tv);
        mComboOrderPriceHolder = (TextView)mComboOrderPanel.findViewById(R.id.combo_order_priceholder);
        mComboOrderPriceFree = (TextView)mComboOrderPanel.findViewById(R.id.combo_order_pricefree);
        mComboOrderMarketPrice = (TextView)mComboOrderPanel.findViewById(R.id.combo_order_marketprice);
        mComboOrderSloganLimitedContainer = (ViewGroup)mComboOrderPanel.findViewById(R.id.combo_order_slogan_limited_container);
        mComboOrderSloganFullContainer = (ViewGroup)mComboOrderPanel.findViewById(R.id.combo_order_slogan_full_container);
        mComboOrderSloganLine1 = (TextView)mComboOrderPanel.findViewById(R.id.combo_order_slogan_line1);
        mComboOrderSloganLine2 = (TextView)mComboOrderPanel.findViewById(R.id.combo_order_slogan_line2);
        mComboOrderSloganShrink = (TextView)mComboOrderPanel.findViewById(R.id.combo_order_slogan_shrink);
        mComboOrderSloganFullText = (TextView)mComboOrderPanel.findViewById(R.id.combo_order_slogan_full_text);
        mComboOrderSubmit = (Button)mComboOrderPanel.findViewById(R.id.combo_orderComboSumbitTv);
        mComboOrderSingleItemListView = (ListView)mComboOrderPanel.findViewById(R.id.combo_order_items);
        TextView tvComboItemsText = (TextView)mComboOrderPanel.findViewById(R.id.combo_order_comboitems_text);
        tvComboItemsText.setVisibility(View.VISIBLE);
        tvComboItemsText.setText("套餐内容");
        mComboOrderFailHintTv = (TextView)mComboOrderPanel.findViewById(R.id.combo_orderFailTv);
        
        // Loader for 60 dp rounded-corner images, used for the single-item logo, combo item icons
        // and non-game recommendation rows.
        mDrawableLoader = new ViewDrawableLoader(this, new RoundRectDrawableListener(
                Utils.dip2px(this, 60.0F), Utils.dip2px(this, 60.0F), (int)getResources()
                        .getDimension(R.dimen.round_rect_corner_normal)));
        
        // The icon size is density × 160 / 2 px, which is 80 dp; for example, at density 2.0 the
        // loader targets 160 × 160 px with the game corner radius. Only type 2 rows of the
        // recommendation list use this loader.
        int size = (int)(UIUtil.getDisplayMetric(this).density * 160.0F / 2.0F);
        int corner = (int)getResources().getDimension(R.dimen.round_rect_corner_game);
        mRoundBitmapLoader = new ViewDrawableLoader(this, new RoundRectDrawableListener(size, size, corner));
    }

    /**
     * 订购失败状态：显示失败原因，订购按钮文案改为重新订购
     */
    private void orderFailStatus(String tips) {
        // The fail text goes to whichever panel is visible: the combo panel when it is shown,
        // otherwise the single-item panel. In both cases the submit text changes so the user can
        // retry from the same screen.
        if (mComboOrderPanel != null && mComboOrderPanel.getVisibility() == View.VISIBLE) {
            mComboOrderFailHintTv.setVisibility(View.VISIBLE);
            mComboOrderFailHintTv.setText(" 订购失败,原因:" + tips);
            mComboOrderSubmit.setText("重新订购");
        } else {
            mOrderFailHintTv.setVisibility(View.VISIBLE);
            mOrderFailHintTv.setText(" 订购失败,原因:" + tips);
            mOrderSumbitTv.setText("重新订购");
        }

    }

    /**
     * Runs after onCreate. The query starts only with a network and a non-empty order URL, and it
     * runs on a worker thread through ThreadUtil; the parser then posts back through mHandler.
     * Either failure toasts and finishes.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (NetworkManager.isNetworkAvailable(this)) {
            if (mGoodsItem == null || TextUtils.isEmpty(mGoodsItem.orderurl)) {
                ToastUtil.showToast(this, "订购地址不能为空!");
                finish();
            } else {
                ThreadUtil.queueWork(new Runnable() {

                    @Override
                    public void run() {
                        queryOrderRelation();
                    }
                });
            }
        } else {
            ToastUtil.showToast(this, "没有检测到网络，请稍候再试");
            finish();
        }

    }

    /**
     * Chooses the panel from the query result. An iteminfo with an ensureorderurl shows the
     * single-item panel with four pay modes and a list below it. Otherwise, when combos has a
     * non-null first entry, the combo panel opens with that combo preselected. If neither holds,
     * no order panel is shown.
     */
    private void setupOrderLayoutParams(QueryOrderResult result) {

        if (result != null) {
            if (result.iteminfo != null && !TextUtils.isEmpty(result.iteminfo.ensureorderurl)) {
                mOrderContainerLayout.setVisibility(View.VISIBLE);
                initDataView(result.ordernotify, result.iteminfo, ORDER_TYPE_SINGLE);
                ListView orderDetailList = (ListView)findViewById(R.id.order_comboitems);
                mListViewPayModes = (ListView)findViewById(R.id.listviewPaymodes);
                // The order of this array is the row order in the list, and its first entry, phone
                // bill, is the fallback default when getDefaultPayMode finds no saved mode among
                // these codes.
                int[] payModes = new int[] {
                        PAY_TELEPHONEBILL, PAY_WEIXIN, PAY_ZHIFUBAO, PAY_HEBAO
                };
                List<PayModeInfo> list = new ArrayList<PayModeInfo>();
                for (int index = 0; index < payModes.length; index++) {
                    PayModeInfo info = new PayModeInfo();
                    info.PayIcon = mHashMapPayDrawables.get(payModes[index]);
                    info.PayName = mHashMapPayName.get(payModes[index]);
                    info.PayMode = payModes[index];
                    info.PayInstrunction = mHashMapPayInstruction.get(payModes[index]);
                    list.add(info);
                }
                mPaymodeAdapter = new PaymodeAdapter(this, list, false);
                mListViewPayModes.setAdapter(mPaymodeAdapter);

                // Fixes the list height to the measured sum of its rows so that every row shows.
                // It must run after setAdapter, because it reads the rows through the adapter.
                setListViewHeight(mListViewPayModes);
                int selectpaymode = getDefaultPayMode(payModes);
                mPaymodeAdapter.setPayMode(selectpaymode);
                // getPayMode is -1 only when getDefaultPayMode found no mode at all; the submit
                // view then starts disabled with grey text.
                if (mPaymodeAdapter.getPayMode() == -1) {
                    mOrderSumbitTv.setEnabled(false);
                    mOrderSumbitTv.setTextColor(Color.parseColor("#999999"));
                }
                TextView orderComboText = (TextView)mOrderContainerLayout.findViewById(R.id.order_comboitems_text);
                List<ComboItem> mlist = new ArrayList<ComboItem>();
                // Combos take precedence over recommended items for the lower list. When both are
                // null, the label and its divider line are hidden.
                if (result.combos != null) {
                    for (int i = 0; i < result.combos.length; i++) {
                        mlist.add(result.combos[i]);
                    }
                    orderComboText.setText("相关套餐推荐");
                    orderComboText.setVisibility(View.VISIBLE);
                    mComboItemListAdapter = new ComboItemListAdapter(this, mlist);
                    orderDetailList.setAdapter(mComboItemListAdapter);
                    setListViewHeight(orderDetailList);
                } else {
                    Item[] items = result.recommenditems;
                    if (items != null) {
                        orderComboText.setText("热门商品推荐");
                        orderComboText.setVisibility(View.VISIBLE);
                        mRecommendItemList = new ArrayList<Item>();
                        for (int j = 0; j < items.length; j++) {
                            mRecommendItemList.add(items[j]);
                        }
                        orderDetailList.setAdapter(new RecommandItemListAdapter(this, mRecommendItemList));
                        setListViewHeight(orderDetailList);
                    } else {
                        orderComboText.setVisibility(View.GONE);
                        findViewById(R.id.line).setVisibility(View.GONE);
                    }
                }
                mDetailItem = new OrderDetailItemData(this, result, mDrawableLoader);
                if (mOrderFailHintTv != null) {
                    mOrderFailHintTv.setOnClickListener(this);
                }
                // Slides the single-item panel in from the right using the 400 ms enter animation.
                mOrderContainerLayout.startAnimation(mEnterAnimation);
            } else {
                // Without an ensureorderurl the single panel stays hidden and the first combo is
                // shown. A null or empty combos array, or a null first entry, leaves the screen
                // without any order panel.
                if (result.combos != null && result.combos.length > 0 && result.combos[0] != null) {
                    mOrderContainerLayout.setVisibility(View.GONE);
                    mSelectedComboItem = result.combos[0];// 默认选中第一个套餐
                    setComboOrderView(result.combos[0]);
                }
            }

        }
    }

    /**
     * Fills the header views (name, logo, type, prices, discount, notice and slogan) from one
     * item. ORDER_TYPE decides which marks are visible, the two prices drive the discount and free
     * labels, and the slogan is split across two lines once layout has run.
     */
    private void initDataView(String ordernotify, Item mItem, int ORDER_TYPE) {
        if (mItem != null) {
            final ImageView ivLogo = (ImageView)findViewById(R.id.logo);
            ImageView ivType = (ImageView)findViewById(R.id.image_type);
            TextView tvName = (TextView)findViewById(R.id.name);
            tvName.setText(mItem.name);
            // 如果是听书,添加右边图标
            if (12 == mItem.type) {
                tvName.setCompoundDrawablePadding(Utils.dip2px(this,10));
                tvName.setGravity(Gravity.CENTER_HORIZONTAL);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_reading_listen);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvName.setCompoundDrawables(null, null, drawable, null); // 设置右图标
            } else {
                // Other types have any right-hand drawable removed.
                tvName.setCompoundDrawables(null, null, null, null); // 清除图标
            }

            TextView tvType = (TextView)findViewById(R.id.type);
            TextView tvDiscount = (TextView)findViewById(R.id.discount);
            ImageView ivDiscountLogo = (ImageView)findViewById(R.id.discount_logo);
            ViewGroup vgSingerPanelMark = (ViewGroup)findViewById(R.id.singler_panel_mark);
            TextView tvMarketPrice = (TextView)vgSingerPanelMark.findViewById(R.id.marketprice);
            View vgMealPanelMark = findViewById(R.id.meal_panel_mark);
            TextView tvMealMarketPrice = (TextView)vgMealPanelMark.findViewById(R.id.marketprice);

            ViewGroup vgPriceContainter = (ViewGroup)findViewById(R.id.pricecontainter);
            final TextView tvTip = (TextView)findViewById(R.id.order_tip_tv);
            vgPriceContainter.setVisibility(View.VISIBLE);
            View vgLogoContainer = findViewById(R.id.logo_container);
            // 套餐
            if (ORDER_TYPE == ORDER_TYPE_PACKAGE) {
                ivLogo.setVisibility(View.GONE);
                ivDiscountLogo.setVisibility(View.GONE);
                vgSingerPanelMark.setVisibility(View.GONE);
                tvType.setVisibility(View.GONE);
                vgMealPanelMark.setVisibility(View.VISIBLE);
                vgLogoContainer.setVisibility(View.GONE);
            }
            // 单品
            else if (ORDER_TYPE == ORDER_TYPE_SINGLE) {
                // Type 3 logos are resized to 64 dp square; other types keep the layout's size.
                if (mItem.type == 3) {
                    ViewGroup.LayoutParams layoutParams = ivLogo.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = Utils.dip2px(this, 64);
                        layoutParams.height = Utils.dip2px(this, 64);
                        ivLogo.setLayoutParams(layoutParams);
                    }
                }

                TextView tvActivityHint = (TextView)findViewById(R.id.activityhint);
                if (tvActivityHint != null) {
                    // The activity hint follows the query's reportflag. getReportFlagText gives
                    // text only for 2 to 4; flag 1 or any other value gives empty text, which
                    // hides the hint.
                    if (mQueryOrderResult != null) {
                        int flag = mQueryOrderResult.reportflag;
                        String text = getReportFlagText(flag);
                        if (TextUtils.isEmpty(text)) {
                            tvActivityHint.setVisibility(View.GONE);
                        } else {
                            tvActivityHint.setText(getReportFlagText(flag));
                            tvActivityHint.setVisibility(View.VISIBLE);
                        }
                    }
                }
                ivLogo.setVisibility(View.VISIBLE);
                Utils.displayNetworkImage(ivLogo, mDrawableLoader, R.drawable.img_default, mItem.iconurl, null);
                vgSingerPanelMark.setVisibility(View.VISIBLE);
                tvType.setText(getTypeText(mItem.type));
                if (ivType != null) {
                    ivType.setVisibility(View.VISIBLE);
                    // getTypeIcon returns -1 for type 9 and unknown types; the image is then left
                    // as it was.
                    if(getTypeIcon(mItem.type)!=-1){
                       
                        ivType.setImageResource(getTypeIcon(mItem.type));
                    }
                }
            }
            float originprice = mItem.origprice;
            float price = mItem.price;
            if (mItem.slogan2 != null && !mItem.slogan2.isEmpty()) {
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(mItem.slogan2);
            }

            // The discount is price / origprice × 10 with one decimal; for example, price 6.00
            // against origprice 10.00 shows 6.0 with the discount suffix. It appears only when
            // price is below origprice, and with no positive original price the single price mark
            // is hidden.
            if (originprice > 0) {
                String originPrice = String.format("%.2f", originprice);
                tvMarketPrice.setText("￥" + originPrice);
                tvMealMarketPrice.setText("￥" + originPrice);
                if (price < originprice) {
                    float discount = price / originprice * 10;
                    if (discount < 10) {
                        String discountText = String.format("%.1f", discount) + "折";
                        tvDiscount.setText(discountText);
                        tvDiscount.setVisibility(View.VISIBLE);
                        ivDiscountLogo.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvDiscount.setVisibility(View.GONE);
                    ivDiscountLogo.setVisibility(View.INVISIBLE);
                }
            } else {
                vgSingerPanelMark.setVisibility(View.GONE);
                tvDiscount.setVisibility(View.GONE);
                ivDiscountLogo.setVisibility(View.INVISIBLE);
            }
            TextView tvPrice = (TextView)findViewById(R.id.price);
            TextView tvPriceHolder = (TextView)findViewById(R.id.priceholder);
            TextView tvPriceFree = (TextView)findViewById(R.id.pricefree);
            // A positive price shows with two decimals; exactly 0 shows the free label; a negative
            // price hides all three price views.
            if (price > 0) {
                String strPrice = String.format("%.2f", price);
                tvPrice.setVisibility(View.VISIBLE);
                tvPriceHolder.setVisibility(View.VISIBLE);
                tvPriceFree.setVisibility(View.GONE);
                tvPrice.setText(strPrice);
            } else {
                tvPrice.setVisibility(View.GONE);
                tvPriceHolder.setVisibility(View.GONE);
                if (price == 0) {
                    tvPriceFree.setVisibility(View.VISIBLE);
                } else {
                    tvPriceFree.setVisibility(View.GONE);
                }
            }
            TextView tvOrderNotify = (TextView)findViewById(R.id.ordernotify);
            if (!Utils.isEmpty(ordernotify)) {
                tvOrderNotify.setVisibility(View.VISIBLE);
                tvOrderNotify.setText(ordernotify);
            } else {
                tvOrderNotify.setVisibility(View.GONE);
            }

            final TextView tvShrink = (TextView)findViewById(R.id.slogan_shrink);
            final TextView tvSloganLine1 = (TextView)findViewById(R.id.slogan_line1);
            final TextView tvSloganLine2 = (TextView)findViewById(R.id.slogan_line2);
            final ViewGroup vgSloganContainer = (ViewGroup)findViewById(R.id.slogan_container);
            vgSloganContainer.setVisibility(View.GONE);
            // The slogan is kept in the field as well. A null slogan becomes the marker text 无 and
            // hides the second line and the expand link.
            slogan = mItem.slogan;
            if (slogan == null) {
                slogan = "无";
                tvShrink.setVisibility(View.GONE);
                tvSloganLine2.setVisibility(View.GONE);
            } else {
                tvShrink.setVisibility(View.VISIBLE);
                tvSloganLine2.setVisibility(View.VISIBLE);
            }
            tvSloganLine1.setText(slogan);
            final ViewGroup vgLimitedContainer = (ViewGroup)findViewById(R.id.slogan_limited_container);
            final ViewGroup vgFullContainer = (ViewGroup)findViewById(R.id.slogan_full_container);
            final TextView tvFullText = (TextView)findViewById(R.id.slogan_full_text);
            // The full view shows the whole slogan followed by a coloured collapse label as HTML;
            // tapping the full container returns to the limited view.
            tvFullText.setText(Html.fromHtml("简介 : " + slogan + "<font color='#1A68D9'> [ 收起 ] </font>"));
            tvShrink.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    vgFullContainer.setVisibility(View.VISIBLE);
                    vgLimitedContainer.setVisibility(View.GONE);
                }
            });

            vgFullContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    vgLimitedContainer.setVisibility(View.VISIBLE);
                    vgFullContainer.setVisibility(View.GONE);

                }
            });
            final String finalslogan = slogan;
            if (!"无".equals(finalslogan)) {
                // Splitting the slogan needs the laid-out text, so this waits for the next global
                // layout and removes itself first, so that it runs once.
                tvSloganLine1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        ViewTreeObserver vto = tvSloganLine1.getViewTreeObserver();
                        vto.removeGlobalOnLayoutListener(this);
                        final Layout layout = tvSloganLine1.getLayout();
                        if (layout != null) {
                            int line = 0;
                            int end = layout.getLineEnd(line);
                            String text = "";
                            text = finalslogan.substring(end);
                            if (!TextUtils.isEmpty(text)) {
                                tvSloganLine2.setText(text);
                                // The expand link is hidden when the first text view lays out in
                                // two lines or fewer and stays visible with more lines.
                                if (tvSloganLine1.getLineCount() <= 2) {
                                    tvShrink.setVisibility(View.GONE);
                                }
                            } else {
                                tvSloganLine2.setVisibility(View.GONE);
                                tvShrink.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds a custom toast view, white centred 16 sp text on a black 80%-opaque 40 dp strip with
     * 50 dp side margins, and posts it to the main looper, so callers on any thread get it shown
     * on the main thread.
     */
    private void ShowToast(final Context context, final CharSequence message) {
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                RelativeLayout vg = new RelativeLayout(context);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                vg.setLayoutParams(lp);
                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        Utils.dip2px(context, 40));
                tvParams.leftMargin = Utils.dip2px(context, 50);
                tvParams.rightMargin = Utils.dip2px(context, 50);
                TextView tv = new TextView(context);
                tv.setBackgroundColor(Color.BLACK);
                tv.setAlpha(0.8f);
                tv.setText(message);
                tv.setTextColor(Color.WHITE);
                tv.setTextSize(16f);
                tv.setGravity(Gravity.CENTER);
                vg.addView(tv, tvParams);

                Toast toast = new Toast(context);
                toast.setView(vg);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Receives the pay-page result as the payresult extra. Success follows the same steps as the
     * SDK callback: it reports, disables submit, arms the MSG_ORDER_TIMEOUT deadline and starts
     * verification. Any other value only toasts. An intent without payresult changes nothing
     * except clearing mIsOrderSuccess.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mIsOrderSuccess = false;
        Bundle mBundle = intent.getExtras();
        if (mBundle != null) {
            String payResult = intent.getStringExtra("payresult");
            if (payResult != null) {
                if (Pay3rdHelper.IsPaySuccess(payResult)) {
                    reportOrderOk();
                    reportOrderMiguEvent(mIsUsingCombo);
                    UpdateOrderButtonState(false, mIsUsingCombo);
                    ShowToast(this, "订购成功，请稍候...");
                    mIsOrderSuccess = true;
                    mOrderSumbitTv.setText("已订购");// 按钮状态
                    // The deadline is armed before verification starts, so if the server never
                    // confirms, handleOrderTimeout still ends the screen after TimeOut.
                    mHandler.sendEmptyMessageDelayed(MSG_ORDER_TIMEOUT, TimeOut);
                    verifyOrderRelation(); // 支付结果查询
                } else {
                    ShowToast(this, "支付失败");
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removes the player's floating window view whenever this screen comes to the front.
        PlayLogic.getInstance(this).clearFloatWindonView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returning false blocks the search UI while this screen is shown.
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }

    /**
     * Parses the order query response off the UI thread and reports through the handler. It first
     * cancels the query timeout, so a late MSG_QUERYORDER_TIMEOUT cannot close the screen after a
     * response. A null root becomes a net failure carrying the loader's error code, and an invalid
     * result becomes an exception carrying the server message or a default text.
     */
    static class QueryOrderRelationParser extends JsonBaseParser {

        private Handler mHandler;

        public QueryOrderRelationParser(Context context, Handler handler) {
            super(context);
            mHandler = handler;
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader jsonRoot, String dataDesc, boolean isCache) throws UniformErrorException {
            mHandler.removeMessages(MSG_QUERYORDER_TIMEOUT);
            if (jsonRoot == null) {
                mHandler.obtainMessage(MSG_QUERYORDER_NET_FAIL, getErrorCode(), 0, dataDesc).sendToTarget();
            } else {
                QueryOrderResult result = new QueryOrderResult();
                try {
                    jsonRoot.readObject(result);
                    if (result.isValid()) {
                        mHandler.obtainMessage(MSG_QUERYORDER_SUCC, result).sendToTarget();
                    } else {
                        throw new IllegalArgumentException(TextUtils.isEmpty(result.errormessage) ?
                                "抱歉，发送请求失败。该内容可能已下架。" : result.errormessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(MSG_QUERYORDER_EXCEPTION_FAIL, e).sendToTarget();
                }
            }
            // Returns false in every branch; results travel only through the handler.
            return false;
        }
    }

    /**
     * Parses each verification response. A null root is reported as a net failure and a retry is
     * scheduled one second later; a parse error only schedules the retry. A parsed result goes to
     * handleOrderResult, which decides whether to retry again.
     */
    static class OrderRespParser extends JsonBaseParser {

        private Handler mHandler;

        public OrderRespParser(Context context, Handler handler) {
            super(context);
            mHandler = handler;
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader jsonRoot, String dataDesc, boolean isCache) throws UniformErrorException {
            if (jsonRoot == null) {
                mHandler.obtainMessage(MSG_ORDER_NET_FAIL, getErrorCode(), 0, dataDesc).sendToTarget();
                mHandler.sendEmptyMessageDelayed(MSG_VERIFY_AGAIN, 1000);
            } else {
                OrderResult result = new OrderResult();
                try {
                    jsonRoot.readObject(result);
                    mHandler.obtainMessage(MSG_ORDER_SUCC, result).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessageDelayed(MSG_VERIFY_AGAIN, 1000);
                }
            }
            return false;
        }
    }

    /**
     * Runs on the worker thread started by onPostCreate. It uses the history-derived URL only when
     * Utils.isHttpUrl accepts it, otherwise the plain order URL. It arms the 90-second query
     * timeout and appends a fresh tid order number. The final URL is kept in mOrderUrl because
     * verification and cancellation reuse it.
     */
    private void queryOrderRelation() {
        DataLoader dl = DataLoader.getDefault(this);
        QueryOrderRelationParser parser = new QueryOrderRelationParser(this, mHandler);
        String orderUrl = mGoodsItem.orderurl;
        String result = getLastPlayCharpterUrl(orderUrl);
        String realUrl = null;
        if (!Utils.isHttpUrl(result)) {
            realUrl = orderUrl;

        } else {
            realUrl = result;
        }
        mHandler.removeMessages(MSG_QUERYORDER_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_QUERYORDER_TIMEOUT, MAX_QUERYORDER_TIME);
        mOrderNumber = Utils.getOrderNumber();
        Uri.Builder builder = Uri.parse(realUrl).buildUpon();
        builder.appendQueryParameter("tid", mOrderNumber);
        mOrderUrl = builder.build().toString();
        dl.loadUrl(mOrderUrl, (String)null, MiguApplication.getDefaultHttpHeaderMaker(this), parser);
    }

    /**
     * Requests the same mOrderUrl again, tid included, so the server answers for the order that
     * was just paid. Each call creates a new OrderRespParser bound to mHandler.
     */
    private void verifyOrderRelation() {
        DataLoader dl = DataLoader.getDefault(this);
        OrderRespParser parser = new OrderRespParser(this, mHandler);
        dl.loadUrl(mOrderUrl, (String)null, MiguApplication.getDefaultHttpHeaderMaker(this), parser);
    }

    private String mOrderUrl;

    private String mOrderNumber;

    /**
     * Returns the order URL with a charpterid taken from local play history, or null. It applies
     * only when optype is not 1 and type is 3 to 7 and a contentid is present. History is read
     * under the logged-in number, falling back to the anonymous user. Any exception is swallowed
     * and yields null.
     */
    private String getLastPlayCharpterUrl(String orderurl) {
        String newCharpterOrderUrl = null;
        try {
            Uri orderUri = Uri.parse(orderurl);
            String orderTypeStr = Utils.getQueryParameter(orderUri, "optype");
            if (!"1".equals(orderTypeStr)) {
                String typeStr = Utils.getQueryParameter(orderUri, "type");
                int type = -1;
                if (!TextUtils.isEmpty(typeStr) && TextUtils.isDigitsOnly(typeStr))
                    type = Integer.parseInt(typeStr);

                if (type == 5 ||
                        type == 6 ||
                        type == 3 ||
                        type == 4 ||
                        type == 7) {
                    String charpterId = Utils.getQueryParameter(orderUri, "charpterid");

                    String programid = Utils.getQueryParameter(orderUri, "programid");
                    // 如果没有章节ID,读取本地播放历史数据库,取出历史记录中的章节作为此次订购的章节
                    // 如果已经在历史记录数据库有记录,且及之前订购的章节一致,则取出此章节的播放断点,告知服务器断点续播
                    String msisdn = "";
                    TokenInfo mInfo = MiguApplication.getTokenInfo(this);
                    if (mInfo != null) {
                        msisdn = mInfo.msisdn;
                    }
                    // Without a number, the lookups use the fixed anonymous key, and the fallback
                    // lookup is skipped because it would repeat the same query.
                    if (TextUtils.isEmpty(msisdn)) {
                        msisdn = "anonymous";
                    }
                    String gcid = Utils.getQueryParameter(orderUri, "contentid");
                    if (!TextUtils.isEmpty(gcid)) {
                        Positems mPositems = null;
                        // Each type reads its own history category: 5 cartoon, 6 comic, 3 and 7
                        // read, 4 video.
                        if (type == 5) {
                            mPositems = HistoryDBUtil.getHistoryRecord(this, "cartoon", msisdn, gcid, programid);
                            if (mPositems == null && !"anonymous".equals(msisdn)) {
                                mPositems = HistoryDBUtil.getHistoryRecord(this, "cartoon", "anonymous", gcid,
                                        programid);
                            }
                        } else if (type == 6) {
                            mPositems = HistoryDBUtil.getHistoryRecord(this, "comic", msisdn, gcid, programid);
                            if (mPositems == null && !"anonymous".equals(msisdn)) {
                                mPositems = HistoryDBUtil.getHistoryRecord(this, "comic", "anonymous", gcid,
                                        programid);
                            }
                        } else if (type == 3 || type == 7) {
                            mPositems = HistoryDBUtil.getHistoryRecord(this, "read", msisdn, gcid, programid);
                            if (mPositems == null && !"anonymous".equals(msisdn)) {
                                mPositems = HistoryDBUtil.getHistoryRecord(this, "read", "anonymous", gcid,
                                        programid);
                            }
                        } else if (type == 4) {// 视频
                            mPositems = HistoryDBUtil.getHistoryRecord(this, "video", msisdn,
                                    gcid,
                                    programid);
                            if (mPositems == null && !"anonymous".equals(msisdn)) {
                                mPositems = HistoryDBUtil.getHistoryRecord(this, "video", "anonymous", gcid,
                                        programid);
                            }
                        }
                        String lastPlayCharpterId = null;
                        boolean isSameCharpter = false;
                        if (mPositems != null) {
                            // For type 4 a match needs the same programid and contentid, and no
                            // chapter is taken from history. For other types a record matches when
                            // no chapter was requested or the requested one equals the recorded
                            // one, and only the first case takes the recorded chapter.
                            if (type == 4) {
                                if (programid != null && programid.equals(mPositems.programid)
                                        && gcid.equals(mPositems.contentid)) {
                                    isSameCharpter = true;
                                }
                            } else {
                                if (TextUtils.isEmpty(charpterId) || charpterId.equals(mPositems.charpterid)) {
                                    isSameCharpter = true;
                                    lastPlayCharpterId = TextUtils.isEmpty(charpterId) ? mPositems.charpterid : null;
                                }
                            }
                        }
                        // The saved position is used only after a match and only when pos is all
                        // digits; a value that does not parse as a long is dropped by the catch,
                        // leaving mPlayedOffset at -1.
                        if (isSameCharpter && TextUtils.isDigitsOnly(mPositems.pos)) {
                            try {
                                mPlayedOffset = Long.parseLong(mPositems.pos);
                            } catch (Exception ex) {
                            }
                        }
                        // A new URL is built only when the caller gave no chapter and history
                        // supplied one; for example, ...?type=5&contentid=A with recorded chapter
                        // C becomes ...&charpterid=C.
                        if (type != 4 &&
                                isSameCharpter && TextUtils.isEmpty(charpterId) &&
                                !TextUtils.isEmpty(lastPlayCharpterId)) {
                            mRequestCharpterId = lastPlayCharpterId;
                            Uri.Builder builder = orderUri.buildUpon();
                            builder.appendQueryParameter("charpterid", lastPlayCharpterId);
                            newCharpterOrderUrl = builder.build().toString();
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return newCharpterOrderUrl;
    }

    private void showWaitingProgress() {
    }

    private void hideWaitingProgress() {
    }

    /**
     * A query timeout ends the screen, and finish() reports failure to the caller unless
     * mOrderResult is already successful.
     */
    private void handleQueryOrderTimeout() {
        ToastUtil.showToast(this, "查询失败，原因: 网络超时");
        finish();
    }

    /**
     * Cancels the loader request keyed by mOrderUrl, the URL that both the query and verification
     * use.
     */
    private void CancelVerify() {
        DataLoader dl = DataLoader.getDefault(this);
        dl.cancel(mOrderUrl, (String)null);
    }

    /**
     * Verification deadline: shows a message, cancels the request in flight and any pending retry,
     * then finishes one second later so the message stays readable.
     */
    private void handleOrderTimeout() {
        showMessage("网络超时...");
        CancelVerify();
        mHandler.removeMessages(MSG_VERIFY_AGAIN);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    /**
     * Query failures end the screen. Order failures, in contrast, keep it open with a fail hint so
     * the user can retry.
     */
    private void handleQueryOrderNetFail(int nErrorCode, String sErrorMessage) {
        ToastUtil.showToast(this, "查询失败，原因: " + sErrorMessage);
        finish();
    }

    /**
     * Also receives the SDK's failure and cancel texts from mPayCallback. It marks the visible
     * panel as failed and closes the ordering dialog.
     */
    private void handleOrderNetFail(int nErrorCode, String sErrorMessage) {
        orderFailStatus(sErrorMessage);
        hideOrderingMessage();
    }

    /**
     * The exception text is either the server message or the default set by
     * QueryOrderRelationParser; a missing message falls back to that same default text.
     */
    private void handleQueryOrderException(Exception e) {
        if (e == null || e.getMessage() == null) {
            ToastUtil.showToast(this, "抱歉，发送请求失败。该内容可能已下架。");
        } else {
            ToastUtil.showToast(this, e.getMessage());
        }
        finish();
    }

    /**
     * The fail reason shown here is the exception's toString, including its class name.
     */
    private void handleOrderException(Exception e) {
        orderFailStatus(e.toString());
        hideOrderingMessage();
    }

    /**
     * retcode 1 or 3 means no purchase screen is needed: the content data is copied into
     * mOrderResult, and finish() reports according to isOrderSuccess(). Otherwise, a number that
     * fails Utils.isChinaMobilePhoneNum is turned away, and everyone else gets the order panel
     * after one second.
     */
    private void handleQueryOrderResult(final QueryOrderResult result) {
        if (result == null) {
            ToastUtil.showToast(this, "查询订购失败");
            finish();
        } else {
            mQueryOrderResult = result;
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
                finish();
            } else {
                if (!Utils.isChinaMobilePhoneNum(MiguApplication.getTokenInfo(this).msisdn)) {
                    ToastUtil.showCommonToast(this, "很抱歉，暂不支持非移动号码用户订购", Toast.LENGTH_SHORT);
                    finish();
                } else {
                    // The order of these steps matters. InitializePayMode fills the maps that
                    // setupOrderLayoutParams reads, and init() must follow setContentView because
                    // it looks up views in the new layout.
                    mUIHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            InitializePayMode();
                            setContentView(R.layout.migu_order_panel);
                            init();
                            setupOrderLayoutParams(result);
                        }
                    }, 1000);

                }
            }
        }
    }

    /**
     * A null result retries after one second. Otherwise the outcome is handled 100 ms later on the
     * UI thread. Success cancels both timeouts and finishes after a further second. retcode 4
     * toasts and finishes. Every other result schedules another verification in one second,
     * repeating until success or the MSG_ORDER_TIMEOUT deadline.
     */
    private void handleOrderResult(final OrderResult finalresult) {
        if (finalresult == null) {
            mHandler.sendEmptyMessageDelayed(MSG_VERIFY_AGAIN, 1000);
        } else {
            mUIHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (finalresult.success()) {
                        mOrderResult = finalresult;
                        mHandler.removeMessages(MSG_QUERYORDER_TIMEOUT);
                        mHandler.removeMessages(MSG_ORDER_TIMEOUT);
                        mUIHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
                    } else {
                        mOrderResult = finalresult;
                        if (mOrderResult.retcode == 4) {

                            ToastUtil.showToast(OrderAuthenActivity.this, "您已支付成功，请稍后尝试使用！");
                            finish();
                        }
                        mHandler.sendEmptyMessageDelayed(MSG_VERIFY_AGAIN, 1000);
                    }
                }
            }, 100);
        }
    }

    /**
     * Dispatches every message code on the main thread. It dismisses the progress dialog first,
     * and drops all messages once the activity is finishing or was cancelled, so late network
     * results and timeouts do nothing after the user leaves.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // 每次进入dismiss
            hideProgress();

            if (isFinishing() || mBeCanceled) {
                super.handleMessage(msg);
                return;
            }

            AspLog.i(TAG, "OrderAuthenActivity.MyHandler.handleMessage()");
            AspLog.i(TAG, "msg.what: " + msg.what);
            switch (msg.what) {
                case MSG_QUERYORDER_TIMEOUT:
                    handleQueryOrderTimeout();
                    break;
                case MSG_QUERYORDER_NET_FAIL:
                    handleQueryOrderNetFail(msg.arg1, (String)msg.obj);
                    break;
                case MSG_QUERYORDER_SUCC:
                    handleQueryOrderResult((QueryOrderResult)msg.obj);
                    break;
                case MSG_QUERYORDER_EXCEPTION_FAIL:
                    handleQueryOrderException((Exception)msg.obj);
                    break;
                case MSG_ORDER_TIMEOUT:
                    handleOrderTimeout();
                    break;
                case MSG_ORDER_NET_FAIL:
                    handleOrderNetFail(msg.arg1, (String)msg.obj);
                    break;
                case MSG_ORDER_EXCEPTION_FAIL:
                    handleOrderException((Exception)msg.obj);
                    break;
                case MSG_ORDER_SUCC:
                    handleOrderResult((OrderResult)msg.obj);
                    break;
                case MSG_VERIFY_AGAIN:
                    verifyOrderRelation();
                    break;
                case MSG_ORDERING_TIMEOUT:
                    hideOrderingMessage();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Enables or disables the submit control of the single or combo panel; the single one also
     * switches between white and grey text. Nothing changes after a successful order.
     */
    private void UpdateOrderButtonState(boolean isok, boolean isCombo) {
        if (!mIsOrderSuccess) {
            if (!isCombo) {
                mOrderSumbitTv.setEnabled(isok);
                if (isok) {
                    mOrderSumbitTv.setTextColor(Color.WHITE);
                } else {
                    mOrderSumbitTv.setTextColor(Color.parseColor("#999999"));
                }
            } else {
                mComboOrderSubmit.setEnabled(isok);
            }
        }
    }

    ProgressDialog mPDialog = null;

    /**
     * Replaces any showing progress dialog with a new non-cancelable spinner; exceptions are
     * printed and ignored.
     */
    public void showProgress(String message) {
        try {
            if (mPDialog != null && mPDialog.isShowing()) {
                mPDialog.dismiss();
                mPDialog = null;
            }
            mPDialog = new ProgressDialog(this);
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

    /**
     * MyHandler calls this for every message, so any progress dialog closes as soon as the next
     * result or timeout arrives.
     */
    public void hideProgress() {
        try {
            if (mPDialog != null && mPDialog.isShowing()) {
                mPDialog.dismiss();
                mPDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private IViewDrawableLoader mRoundBitmapLoader;

    private List<RecycledImageView> mSelectedImage;

    /**
     * Combo currently shown in the combo panel. It is the first combo by default and changes when
     * a combo row is tapped; the combo submit path orders it.
     */
    private ComboItem mSelectedComboItem;

    /**
     * List view, adapter and backing list for the selected combo's items. The list object is
     * refilled by setComboOrderView, so the adapter created once keeps seeing it.
     */
    private ListView mComboOrderSingleItemListView;

    private BaseAdapter mComboOrderSingleItemAdapter;

    private List<Item> mComboOrderSingleItemList;

    private ComboItem mSelectedItem;

    /**
     * programid from the order URL, used by reportOrderOk.
     */
    private String mProgramId;

    /**
     * Rows for the recommended combos under the single-item panel; tapping a row opens the combo
     * panel for that combo. A null list becomes an empty one, and a null entry hides its row.
     */
    class ComboItemListAdapter extends BaseAdapter {

        private Context mContext;

        private List<ComboItem> mComboItemList;

        private LayoutInflater mInflate;

        public List<ComboItem> getComboItemList() {
            return mComboItemList;
        }

        public ComboItemListAdapter(Context context, List<ComboItem> comboItemlist) {

            if (comboItemlist != null) {
                mComboItemList = comboItemlist;
            } else {
                mComboItemList = new ArrayList<ComboItem>();
            }
            mContext = context;
            mInflate = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mComboItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mComboItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                view = mInflate.inflate(R.layout.migu_order_panel_item, null);
                holder.name = (TextView)view.findViewById(R.id.order_comboitem_name);
                holder.price = (TextView)view.findViewById(R.id.order_comboitem_price);
                holder.priceholder = (TextView)view.findViewById(R.id.order_comboitem_priceholder);
                holder.pricefree = (TextView)view.findViewById(R.id.order_comboitem_pricefree);
                holder.originprice = (TextView)view.findViewById(R.id.order_comboitem_originprice);
                holder.originpricecontainer = (ViewGroup)view.findViewById(R.id.order_comboitem_originpricecontainer);
                holder.slogan = (TextView)view.findViewById(R.id.order_comboitem_slogan);
                holder.detail = (TextView)view.findViewById(R.id.order_comboitem_detail);
                holder.root = (ViewGroup)view.findViewById(R.id.order_comboitem_root);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder)view.getTag();
            }
            if (mComboItemList == null) {
                view.setVisibility(View.GONE);
            } else {
                final ComboItem item = mComboItemList.get(position);
                if (item == null) {
                    view.setVisibility(View.GONE);
                } else {
                    holder.name.setText(item.comboname);
                    // A zero or negative price shows the free label instead of a number.
                    if (item.price > 0) {
                        holder.priceholder.setVisibility(View.VISIBLE);
                        holder.price.setVisibility(View.VISIBLE);
                        holder.pricefree.setVisibility(View.GONE);
                        String strPrice = String.format("%.2f", item.price);
                        holder.price.setText(strPrice);
                    } else {
                        holder.priceholder.setVisibility(View.GONE);
                        holder.price.setVisibility(View.GONE);
                        holder.pricefree.setVisibility(View.VISIBLE);
                    }
                    // The original price appears only when it is positive, formatted with two
                    // decimals.
                    if (item.originprice > 0) {
                        holder.originpricecontainer.setVisibility(View.VISIBLE);
                        String originPrice = String.format("%.2f", item.originprice);
                        holder.originprice.setText("￥" + originPrice);
                    } else {
                        holder.originpricecontainer.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(item.slogan)) {
                        holder.slogan.setVisibility(View.VISIBLE);
                        holder.slogan.setText(item.slogan);
                    } else {
                        holder.slogan.setVisibility(View.GONE);
                    }
                    holder.root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mSelectedComboItem = item;
                            setComboOrderView(mSelectedComboItem);
                        }
                    });
                }

            }

            return view;
        }

        private class ViewHolder {

            TextView name;

            TextView price;

            TextView priceholder;

            TextView pricefree;

            TextView originprice;

            ViewGroup originpricecontainer;

            TextView slogan;

            TextView detail;

            ViewGroup root;
        }

    }

    private ViewGroup mComboOrderPanel;

    private TextView mComboOrderDiscount;

    private ViewGroup mComboOrderPriceContainter;

    private TextView mComboOrderPrice;

    private TextView mComboOrderPriceHolder;

    private ViewGroup mComboOrderMarketPriceContainter;

    private TextView mComboOrderMarketPrice;

    private TextView mComboOrderName;

    private TextView mComboOrderPriceFree;

    private TextView mComboOrderFailHintTv;

    private ViewGroup mComboOrderSloganLimitedContainer;

    private ViewGroup mComboOrderSloganFullContainer;

    private TextView mComboOrderSloganLine1;

    private TextView mComboOrderSloganLine2;

    private TextView mComboOrderSloganShrink;

    private TextView mComboOrderSloganFullText;

    private Button mComboOrderSubmit;

    /**
     * Confirmation dialog for phone-bill orders. It is built once, and its buttons are rebound on
     * each showOrderAuthenDialog call.
     */
    private Dialog mOrderConfirmDialog;

    private List<Item> mRecommendItemList;

    /**
     * True when the current order came from the combo panel. It picks which submit control
     * UpdateOrderButtonState touches and which event reportOrderMiguEvent sends.
     */
    private boolean mIsUsingCombo;
    private TextView order_combo_tip_tv;

    /**
     * Starts the policy query for the combo and removes any verification deadline left from a
     * previous attempt.
     */
    private void submitComboOrder(ComboItem mSelectedItem) {
        getPolicyComboItem(mSelectedItem);
        mHandler.removeMessages(MSG_ORDER_TIMEOUT);
    }

    /**
     * 获取咪咕闪付,综合策略的策略服务器返回编号
     */
    private void getPolicy(Item order) {
        // Builds the request for a single item: a CommonInfo and one PayInfo with prices in cents
        // (for example, 1.99 rounds to 199), plus an ext string of key:value pairs joined by
        // semicolons. It logs the orderconfirm statistic and then queries the policy. The callback
        // pays through the SDK when resultCode is 1 and policy is 1; otherwise it closes the
        // ordering dialog and removes its timeout.
        PayInfo[] payInfos = new PayInfo[1];
        int intprice = Math.round((order.price) * 100);
        CommonInfo info = new CommonInfo();
        info.setOrderId(mQueryOrderResult.subsid);
        info.setDesc(order.name);
        info.setPrice(String.valueOf(intprice));
        info.setTel(MiguApplication.getTokenInfo(getApplicationContext()).msisdn);
        info.setcType("0");
        PayInfo payInfo = new PayInfo();
        String cid = "";
        // cid is the chapter id when one is present, otherwise the gcid; it only feeds the
        // statistics parameter.
        if (!TextUtils.isEmpty(order.charpterid)) {
            cid = order.charpterid;
        } else {
            cid = order.gcid;
        }
        payInfo.setChannelId(Utils.getSaleChannel(this));

        payInfo.setCpId(mQueryOrderResult.cpid);
        payInfo.setContentId(order.gcid);
        if (mQueryOrderResult.channelclass != null) {
            payInfo.setChannelClass(mQueryOrderResult.channelclass);
        }
        payInfo.setPrice(String.valueOf(Integer.valueOf(Math.round(order.price * 100))));
        payInfo.setVasType("0");
        String sServType = "";
        sServType = getServType(order.type);
        payInfo.setServType(sServType);
        payInfo.setOrderId(mQueryOrderResult.subsid);
        payInfos[0] = payInfo;
        String sendAddr = Utils.getLocalIpAddress();
        // The local IP is URL-encoded because it is embedded in the ext string; a null address
        // becomes empty.
        if (sendAddr == null) {
            sendAddr = "";
        } else {
            sendAddr = URLEncoder.encode(sendAddr);
        }
        final StringBuffer extsBuffer = new StringBuffer();
        extsBuffer.append("Send_Addr").append(":").append(sendAddr).append(";");
        extsBuffer.append("UserType").append(":").append("1").append(";");
        // The device and subscriber ids are sent only as MD5 hashes, and a null id is hashed as an
        // empty string.
        String imei = NetworkManager.getIMEI(this);
        if (imei == null || imei.equals("000000000000000")) {
            imei = "";
        }
        extsBuffer.append("IMEI").append(":").append(Utils.getMD5(imei)).append(";");
        String imsi = NetworkManager.getSubscriberId(this);
        if (imsi == null || imsi.equals("")) {
            imsi = "";
        }
        extsBuffer.append("IMSI").append(":").append(Utils.getMD5(imsi)).append(";");
        extsBuffer.append("OSID").append(":").append("1").append(";");
        if (NetworkManager.APN_TYPE_WIFI == NetworkManager.getCurrentNetworkType(this)) {
            extsBuffer.append("NetInfo").append(":").append("WIFI").append(";");
        } else {
            extsBuffer.append("NetInfo").append(":").append("GPRS").append(";");
        }
        extsBuffer.append("SubsID").append(":").append(mQueryOrderResult.subsid).append(";");
        extsBuffer.append("seqid").append(":").append(mOrderNumber);
        // The chapter field has the form flag|gcid|charpterid, with flag 1 when a chapter is given
        // (for example 1|G|C), otherwise 0|G| with an empty tail.
        extsBuffer.append(";").append("charpterid").append(":");

        StringBuffer charpterBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(order.charpterid)) {
            charpterBuffer.append("1").append("|").append(order.gcid).append("|").append(order.charpterid);
        } else {
            charpterBuffer.append("0").append("|").append(order.gcid).append("|");
        }
        extsBuffer.append(charpterBuffer.toString());
        String statisticsParam = cid + "," + "0";
        StatSdkWrapper.onEvent(this, "orderconfirm", StatSdkWrapper.getCommonStatStr(this,
                statisticsParam));

        MiguSdk.queryPolicy(this, info, payInfos, new CallBack.IPolicyCallback() {

            @Override
            public void onResult(int resultCode, String resultMsg, String policy, boolean needPopDlg) {
                // resultCode 1 with policy 1 goes on to payment, whose result arrives in
                // mPayCallback. Any other outcome shows the policy and message, closes the
                // ordering dialog and removes its timeout so it does not fire later.
                if (resultCode == 1) {
                    if (policy.equalsIgnoreCase("1")) {
                        VerifyInfo verifyInfo = new VerifyInfo();
                        MiguSdk.pay(OrderAuthenActivity.this, false, MiguApplication.getTokenInfo(getApplicationContext()).msisdn, policy,
                                verifyInfo, extsBuffer.toString(), null, mPayCallback);
                    } else {// 获取策略失败
                        ToastUtil.showToast(getApplicationContext(), "获取策略：" + policy);
                        hideOrderingMessage();
                        mHandler.removeMessages(MSG_ORDERING_TIMEOUT);
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), policy + ":" + resultMsg);
                    hideOrderingMessage();
                    mHandler.removeMessages(MSG_ORDERING_TIMEOUT);
                }
            }

        });
    }

    /**
     * 获取咪咕闪付,综合策略的策略服务器返回编号
     */
    private void getPolicyComboItem(ComboItem order) {
        // Same request as getPolicy but for a package: the product id is the packageid, the serv
        // type is fixed at 0, no description is set, the chapter field is 0|packageid|, and the
        // statistics flag is 1.
        PayInfo[] payInfos = new PayInfo[1];
        int intprice = Math.round((order.price) * 100);
        CommonInfo info = new CommonInfo();
        info.setOrderId(mQueryOrderResult.subsid);
        info.setPrice(String.valueOf(intprice));
        info.setTel(MiguApplication.getTokenInfo(getApplicationContext()).msisdn);
        info.setcType("0");
        PayInfo payInfo = new PayInfo();

        payInfo.setChannelId(Utils.getSaleChannel(this));

        payInfo.setCpId(mQueryOrderResult.cpid);
        payInfo.setProductId(order.packageid);
        if (mQueryOrderResult.channelclass != null) {
            payInfo.setChannelClass(mQueryOrderResult.channelclass);
        }
        payInfo.setPrice(String.valueOf(Integer.valueOf(Math.round(order.price * 100))));
        payInfo.setVasType("0");
        String sServType = "0";
        payInfo.setServType(sServType);
        payInfo.setOrderId(mQueryOrderResult.subsid);
        payInfos[0] = payInfo;
        String sendAddr = Utils.getLocalIpAddress();
        if (sendAddr == null) {
            sendAddr = "";
        } else {
            sendAddr = URLEncoder.encode(sendAddr);
        }
        final StringBuffer extsBuffer = new StringBuffer();
        extsBuffer.append("Send_Addr").append(":").append(sendAddr).append(";");
        extsBuffer.append("UserType").append(":").append("1").append(";");
        String imei = NetworkManager.getIMEI(this);
        if (imei == null || imei.equals("000000000000000")) {
            imei = "";
        }
        extsBuffer.append("IMEI").append(":").append(Utils.getMD5(imei)).append(";");
        String imsi = NetworkManager.getSubscriberId(this);
        if (imsi == null || imsi.equals("")) {
            imsi = "";
        }
        extsBuffer.append("IMSI").append(":").append(Utils.getMD5(imsi)).append(";");
        extsBuffer.append("OSID").append(":").append("1").append(";");
        if (NetworkManager.APN_TYPE_WIFI == NetworkManager.getCurrentNetworkType(this)) {
            extsBuffer.append("NetInfo").append(":").append("WIFI").append(";");
        } else {
            extsBuffer.append("NetInfo").append(":").append("GPRS").append(";");
        }
        extsBuffer.append("SubsID").append(":").append(mQueryOrderResult.subsid).append(";");
        extsBuffer.append("seqid").append(":").append(mOrderNumber);
        extsBuffer.append(";").append("charpterid").append(":");

        StringBuffer charpterBuffer = new StringBuffer();
        charpterBuffer.append("0").append("|").append(order.packageid).append("|");
        String statisticsParam = order.packageid + "," + "1";
        extsBuffer.append(charpterBuffer.toString());
        StatSdkWrapper.onEvent(this, "orderconfirm", StatSdkWrapper.getCommonStatStr(this,
                statisticsParam));
        Log.e("dev", extsBuffer.toString());
        MiguSdk.queryPolicy(this, info, payInfos, new CallBack.IPolicyCallback() {

            @Override
            public void onResult(int resultCode, String resultMsg, String policy, boolean needPopDlg) {
                if (resultCode == 1) {
                    if (policy.equalsIgnoreCase("1")) {
                        VerifyInfo verifyInfo = new VerifyInfo();
                        MiguSdk.pay(OrderAuthenActivity.this, false, MiguApplication.getTokenInfo(getApplicationContext()).msisdn, policy,
                                verifyInfo, extsBuffer.toString(), null, mPayCallback);
                    } else {// 获取策略失败
                        ToastUtil.showToast(getApplicationContext(), "获取策略失败" + policy);
                        hideOrderingMessage();
                        mHandler.removeMessages(MSG_ORDERING_TIMEOUT);
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), policy + ":" + resultMsg);
                    hideOrderingMessage();
                    mHandler.removeMessages(MSG_ORDERING_TIMEOUT);
                }
            }

        });
    }

    /**
     * Starts the policy query for the item and removes any verification deadline left from a
     * previous attempt.
     */
    private void submitSingleOrder(Item mSelectedItem) {
        getPolicy(mSelectedItem);
        mHandler.removeMessages(MSG_ORDER_TIMEOUT);

    }

    /**
     * Fills the three lookup maps for all seven codes. It runs each time the order panel is built,
     * and repeated puts just overwrite the same keys.
     */
    private void InitializePayMode() {


        mHashMapPayName.put(PAY_TELEPHONEBILL, "话费支付");
        mHashMapPayName.put(PAY_HEBAO, "和包");
        mHashMapPayName.put(PAY_ZHIFUBAO, "支付宝");
        mHashMapPayName.put(PAY_CAIFUTONG, "财付通");
        mHashMapPayName.put(PAY_WEIXIN, "微信");
        mHashMapPayName.put(PAY_YINLIAN, "银联");
        mHashMapPayName.put(PAY_MIGUBI, "咪咕币");

        mHashMapPayInstruction.put(PAY_TELEPHONEBILL, "小额支付方便快捷");
        mHashMapPayInstruction.put(PAY_HEBAO, "移动自有快捷支付");
        mHashMapPayInstruction.put(PAY_ZHIFUBAO, "推荐安装支付宝客户端的用户使用");
        mHashMapPayInstruction.put(PAY_CAIFUTONG, "推荐安装财付通客户端使用");
        mHashMapPayInstruction.put(PAY_WEIXIN, "推荐安装微信客户端的用户使用");
        mHashMapPayInstruction.put(PAY_YINLIAN, "推荐安装银联客户端使用");
        mHashMapPayInstruction.put(PAY_MIGUBI, "咪咕币");

        mHashMapPayDrawables.put(PAY_TELEPHONEBILL, R.drawable.paymode_mobile);
        mHashMapPayDrawables.put(PAY_HEBAO, R.drawable.paymode_hebao);
        mHashMapPayDrawables.put(PAY_ZHIFUBAO, R.drawable.paymode_zhifubao);
        mHashMapPayDrawables.put(PAY_CAIFUTONG, R.drawable.paymode_caifutong);
        mHashMapPayDrawables.put(PAY_WEIXIN, R.drawable.paymode_weixin);
        mHashMapPayDrawables.put(PAY_YINLIAN, R.drawable.paymode_yinlian);
        mHashMapPayDrawables.put(PAY_MIGUBI, R.drawable.default_100x100);
    }

    /**
     * Accepts only codes present in the name map and rejects 0, so phone bill never takes the
     * pay-page path; for example, 2 passes after InitializePayMode and 9 fails.
     */
    private boolean VerifyPayMode(int paymode) {
        return paymode == 0 ? false : (mHashMapPayName != null && mHashMapPayName.keySet().contains(paymode));
    }

    /**
     * Builds channelExt as seven fields joined by ^: sale channel, channelclass, gcid, component
     * id 0, serv type, chapter flag and chapter id. The fields come from iteminfo when it has an
     * ensureorderurl, otherwise from the first combo with its packageid, type 0 and flag 0. For
     * example, an item without a chapter ends in ^0^ with an empty last field.
     */
    private String GetChannelExt() {
        String channelclass = "";
        if (mQueryOrderResult != null && mQueryOrderResult.channelclass != null) {
            channelclass = mQueryOrderResult.channelclass;
        }
        StringBuffer buffer = new StringBuffer();
        String gcid = "";
        String contentType = "";
        String componentid = "0";
        String charpterflag = "";
        String charpterid = "";
        if (mQueryOrderResult.iteminfo != null && !TextUtils.isEmpty(mQueryOrderResult.iteminfo.ensureorderurl)) {
            Item mItem = mQueryOrderResult.iteminfo;
            gcid = mItem.gcid;
            contentType = getServType(mItem.type);
            if (TextUtils.isEmpty(mItem.charpterid)) {
                charpterflag = "0";
            } else {
                charpterflag = "1";
                charpterid = mItem.charpterid;
            }
        } else if (mQueryOrderResult.combos != null && mQueryOrderResult.combos.length > 0) {
            ComboItem item = mQueryOrderResult.combos[0];
            if (item != null) {
                gcid = item.packageid;
                contentType = "0";
                charpterflag = "0";
            }
        }
        return buffer.append(MiguApplication.getConfig(this).getSaleChannel()).append("^").append(channelclass).append("^").append(gcid)
                .append("^").append(componentid).append("^").append(contentType).append("^").append(charpterflag).append("^").append(charpterid)
                .toString();
    }

    /**
     * Pay-page payment. The single item is used when it has an ensureorderurl, otherwise the
     * combo. Prices are in cents and IdEXT is the pay mode code. The parameters become a token for
     * the pay page, whose result returns through onNewIntent. If building the token or opening the
     * page throws, the exception is printed and nothing is sent.
     */
    private void submitThreePartyPayment(ComboItem selectedcomboItem, Item selectedItem, int paymode) {
        if (selectedcomboItem == null && selectedItem == null) {
            return;
        }
        if (!VerifyPayMode(paymode)) {
            return;
        }
        if (selectedItem != null && !TextUtils.isEmpty(selectedItem.ensureorderurl)) {

            if (selectedItem != null) {
                PayRequestParams params = new PayRequestParams();
                params.setToken(MiguApplication.getTokenInfo(getApplicationContext()).mToken);
                params.setIdEXT(paymode + "");
                if (mQueryOrderResult != null) {
                    params.setTransactionId(mQueryOrderResult.subsid);
                }
                params.setChannelExt(GetChannelExt());
                params.setTotalPrice(Math.round(selectedItem.price * 100) + "");
                params.setProducatInfo(selectedItem.name);
                params.setPriceInfo("1");
                String token;
                try {
                    token = Pay3rdHelper.CreateSendParameter(getApplicationContext(), params);
                    ConfirmPay confirmPay = new ConfirmPay(this, Pay3rdHelper.getMiguPayUrlHost(this), token, false);
                    confirmPay.goToPay(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (selectedcomboItem != null) {
            PayRequestParams params = new PayRequestParams();
            params.setToken(MiguApplication.getTokenInfo(getApplicationContext()).mToken);
            params.setIdEXT(paymode + "");
            if (mQueryOrderResult != null) {
                params.setTransactionId(mQueryOrderResult.subsid);
            }
            params.setTotalPrice(Math.round(selectedcomboItem.price * 100) + "");
            params.setProducatInfo(selectedcomboItem.comboname);
            params.setChannelExt(GetChannelExt());
            String token;
            try {
                token = Pay3rdHelper.CreateSendParameter(getApplicationContext(), params);
                ConfirmPay confirmPay = new ConfirmPay(getApplicationContext(), Pay3rdHelper.getMiguPayUrlHost(this), token, false);
                confirmPay.goToPay(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the saved pay mode only when it was saved for the current number and is one of
     * payModes; otherwise the first entry, or -1 for a null or empty array. For example, with
     * {0,4,2,1}, a saved 2 for the same number returns 2, while a saved 3 returns 0.
     */
    private int getDefaultPayMode(int[] payModes) {
        int selectpaymode = -1;
        SharedPreferences spf = CryptSharedPreferences.getDefaultSharedPreferences(this);
        String payer = spf.getString(PAYER_DEFAULT, "");
        int paymode = -1;
        if (payer.equalsIgnoreCase(MiguApplication.getTokenInfo(OrderAuthenActivity.this).msisdn)) {
            for (int i : payModes) {
                if (i == spf.getInt(PAYMODE_DEFAULT, 0)) {
                    paymode = spf.getInt(PAYMODE_DEFAULT, 0);
                    break;
                }
            }
            selectpaymode = paymode;
        }
        if (selectpaymode == -1) {
            if (payModes != null && payModes.length > 0) {
                selectpaymode = payModes[0];
            }
        }
        return selectpaymode;
    }

    /**
     * Saves the current number and the pay mode in the preferences from CryptSharedPreferences;
     * getDefaultPayMode reads both back, so a different user falls back to the first mode.
     */
    private void setDefaultPayMode(int paymode) {
        SharedPreferences.Editor editor = CryptSharedPreferences.getDefaultSharedPreferences(this).edit();
        editor.putString(PAYER_DEFAULT, MiguApplication.getTokenInfo(OrderAuthenActivity.this).msisdn);
        editor.commit();
        editor.putInt(PAYMODE_DEFAULT, paymode);
        editor.commit();
    }

    /**
     * Success means a result exists and its success() holds; both finish branches and the
     * combo-panel check depend on it.
     */
    private boolean isOrderSuccess() {
        return mOrderResult != null && mOrderResult.success();
    }

    /**
     * Closing does one of two things. While the combo panel is open over the single panel and no
     * order succeeded, it only slides the combo panel out and the screen stays. Otherwise it
     * reports RESULT_OK or RESULT_CANCELED, sends the success intent with played offset and
     * chapter id or the failure intent (flagging retcode 3 as not logged in), closes the dialogs
     * and finishes with the panel animation.
     */
    @Override
    public void finish() {
        mHandler.removeMessages(MSG_QUERYORDER_TIMEOUT);
        // The isFinishing check keeps a second finish() call from reporting again; any exception
        // while sending is swallowed.
        if (!isFinishing() && (isOrderSuccess() || mComboOrderPanel == null || mComboOrderPanel.getVisibility() != View.VISIBLE
                || mOrderContainerLayout.getVisibility() != View.VISIBLE)) {
            try {
                if (!mBeCanceled) {
                    setResult(RESULT_OK);
                } else {

                    setResult(RESULT_CANCELED);
                }
                if (isOrderSuccess()) {
                    if (MiguApplication.getTokenInfo(this).isLogged()) {
                        // After a successful order by a logged-in user, the market award query may
                        // show a floating window; its failure is ignored.
                        if (MarketHelper.ValidateIsNeedShow(this, false)) {
                            MarketHelper.queryAllMarketAward(this, 0, new MarketHelper.IQueryAwardListener() {

                                @Override
                                public void onSuccess(String name, String icon, ConfigData config) {
                                    MarketFloatWindow.getInstance(OrderAuthenActivity.this).showMarketFloatWindow(name, icon);
                                }

                                @Override
                                public void onFailure(int errorCode, ConfigData config) {
                                }
                            });
                        }
                    }
                    if (mOrderSuccIntent != null) {
                        Intent intent = new Intent("elmero.authen.result.ordered");
                        if (mOrderResult != null) {
                            mOrderResult.mPlayedOffset = mPlayedOffset;
                            mOrderResult.mRequestCharpterId = mRequestCharpterId;
                            IntentUtil.setOrderResult(intent, mOrderResult, true);
                        }
                        mOrderSuccIntent.send(this, 8001, intent);
                    }
                } else {
                    if (mOrderFailIntent != null) {
                        Intent intent = new Intent("elmero.authen.result.notorder");
                        if (mOrderResult != null && mOrderResult.retcode == 3) {
                            intent.putExtra("elmero.authen.result.notlogged", true);
                        }
                        if (mOrderResult != null) {
                            mOrderResult.mPlayedOffset = mPlayedOffset;
                            mOrderResult.mRequestCharpterId = mRequestCharpterId;
                            IntentUtil.setOrderResult(intent, mOrderResult, true);
                        }
                        mOrderFailIntent.send(this, 8002, intent);
                    }
                }
            } catch (Exception e) {

            }
        }

        // When the combo panel closes back to the single panel, the cancel flag is cleared so that
        // a later finish() reports normally.
        if (!isOrderSuccess() && mComboOrderPanel != null && mComboOrderPanel.getVisibility() == View.VISIBLE
                && mOrderContainerLayout.getVisibility() == View.VISIBLE) {
            mComboOrderPanel.startAnimation(mExitAnimation);
            mComboOrderPanel.setVisibility(View.GONE);
            mBeCanceled = false;
        } else {
            hideOrderingMessage();
            hideOrderSucceededMessage();
            super.finish();
            if (findViewById(R.id.orderContainerLayout) != null) {
                Utils.animateActivity(this, R.anim.orderpanel_enter_anim, R.anim.orderpanel_exit_anim);
            } else {
                Utils.animateActivity(this, 0, 0);
            }
        }
    }

    private Dialog mOrderingMessageDialog;

    private Dialog mOrderSucceededMessageDialog;

    /**
     * OK button of the confirmation dialog. It shows the non-cancelable ordering dialog, arms
     * MSG_ORDERING_TIMEOUT to hide it after TimeOut, starts the single or combo policy query, and
     * dismisses the confirmation dialog.
     */
    class OrderClickListener implements OnClickListener {
        private Item mItem;
        private ComboItem mCombo;

        OrderClickListener(Item item, ComboItem combo) {
            mItem = item;
            mCombo = combo;
        }

        @Override
        public void onClick(View view) {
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
     * The dialog is built once and reused. It is not cancelable, so it stays until a pay result, a
     * policy failure, MSG_ORDERING_TIMEOUT or finish hides it.
     */
    private void showOrderingMessage() {
        if (mOrderingMessageDialog == null) {
            mOrderingMessageDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
            mOrderingMessageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            mOrderingMessageDialog.setContentView(R.layout.migu_order_hint_ordering);
            mOrderingMessageDialog.setCancelable(false);
        }
        mOrderingMessageDialog.show();
    }

    private void hideOrderingMessage() {
        if (mOrderingMessageDialog != null) {
            mOrderingMessageDialog.dismiss();
        }
    }

    private void showOrderSucceededMessage() {
        if (mOrderSucceededMessageDialog == null) {
            mOrderSucceededMessageDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
            mOrderSucceededMessageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            mOrderSucceededMessageDialog.setContentView(R.layout.migu_order_hint_success);
            mOrderSucceededMessageDialog.setCancelable(true);
        }
        mOrderSucceededMessageDialog.show();
    }

    /**
     * Reuses the success layout, with its instruction text replaced by the message on the first
     * call only.
     */
    private void showMessage(String msg) {
        if (mDialog == null) {
            mDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
            mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            View view = LayoutInflater.from(this).inflate(R.layout.migu_order_hint_success, null);
            TextView tvMessage = (TextView)view.findViewById(R.id.textInstruction);
            tvMessage.setText(msg);
            mDialog.setContentView(view);
            mDialog.setCancelable(true);
        }
        mDialog.show();
    }

    private void hideDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private void hideOrderSucceededMessage() {
        if (mOrderSucceededMessageDialog != null) {
            mOrderSucceededMessageDialog.dismiss();
        }
    }

    /**
     * Handles submit on both panels and every close control. Submit on the single panel saves the
     * chosen mode as default; on both panels phone bill opens the confirmation dialog and other
     * modes go to pay-page payment, while a -1 selection does nothing. Close controls set
     * mBeCanceled before calling finish().
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (mPaymodeAdapter != null) {
            mSelectPayMode = mPaymodeAdapter.getPayMode();
        }
        // MiguEvent object id 8 marks the single-item submit here, and 9 marks the combo submit
        // below; reportOrderMiguEvent uses the same pair.
        if (vId == R.id.orderSumbitTv) {

            // 独立统计中心
            MiguEvent.Builder builder = new MiguEvent.Builder(getApplicationContext());
            builder.setEvent(3)
                    .setObjectId(8);
            builder.build().report();

            mOrderFailHintTv.setVisibility(View.GONE);
            mIsUsingCombo = false;
            Item mCurrentItem = null;
            if (mQueryOrderResult != null) {
                // The single panel orders the query's iteminfo; without it only a toast is shown.
                mCurrentItem = mQueryOrderResult.iteminfo;
            }
            if (mCurrentItem == null) {
                ToastUtil.showToast(this, "没有订购信息");
            } else {
                if (mPaymodeAdapter.getPayMode() != -1) {
                    setDefaultPayMode(mPaymodeAdapter.getPayMode());
                    if (mPaymodeAdapter.getPayMode() == PAY_TELEPHONEBILL) {// 默认支付方式
                        showOrderAuthenDialog(mCurrentItem, null);
                    } else {
                        submitThreePartyPayment(null, mCurrentItem, mPaymodeAdapter.getPayMode());
                    }
                }
            }
        } else if (vId == R.id.combo_orderComboSumbitTv) {

            // 独立统计中心
            MiguEvent.Builder builder = new MiguEvent.Builder(getApplicationContext());
            builder.setEvent(3)
                    .setObjectId(9);
            builder.build().report();

            mComboOrderFailHintTv.setVisibility(View.GONE);

            mIsUsingCombo = true;
            ComboItem[] items = null;
            if (mQueryOrderResult != null) {
                items = mQueryOrderResult.combos;
            }
            if (items == null || items.length == 0) {
                ToastUtil.showToast(this, "没有套餐可选");
            } else {

                // The combo list offers phone bill only, and setComboOrderView preselects it, so
                // this branch normally opens the confirmation dialog.
                if (mPaymodeComboAdapter.getPayMode() != -1) {
                    if (mPaymodeComboAdapter.getPayMode() == PAY_TELEPHONEBILL) {// 默认支付方式
                        showOrderAuthenDialog(null, mSelectedComboItem);
                    } else {
                        submitThreePartyPayment(mSelectedComboItem, null, mPaymodeComboAdapter.getPayMode());
                    }
                }
            }
        } else if (vId == R.id.cancelImg || vId == R.id.order_panel_left || vId == R.id.combo_order_panel_left
                || vId == R.id.backicon) {
            mBeCanceled = true;
            finish();
        }
    }

    /**
     * Back counts as a cancel; super.onBackPressed calls finish(), which may only close the combo
     * panel.
     */
    @Override
    public void onBackPressed() {
        mBeCanceled = true;
        super.onBackPressed();
    }

    /**
     * Fills and shows the combo panel for one combo: the pay modes (phone bill only, preselected),
     * price, discount, slogan split and contained items. It then resets the submit text and hides
     * the fail hint before sliding the panel in. It runs again for each combo tap and reuses the
     * same views and item list.
     */
    private void setComboOrderView(ComboItem mSelectedItem) {

        mComboOrderName.setText(mSelectedItem.comboname);
        mListViewComboPayModes = (ListView)findViewById(R.id.listviewComboPaymodes);
        int[] payModes = new int[] {
            PAY_TELEPHONEBILL
        };
        List<PayModeInfo> list = new ArrayList<PayModeInfo>();
        for (int index = 0; index < payModes.length; index++) {
            PayModeInfo info = new PayModeInfo();
            info.PayIcon = mHashMapPayDrawables.get(payModes[index]);
            info.PayName = mHashMapPayName.get(payModes[index]);
            info.PayMode = payModes[index];
            info.PayInstrunction = mHashMapPayInstruction.get(payModes[index]);
            list.add(info);
        }
        mPaymodeComboAdapter = new PaymodeAdapter(this, list, true);
        mListViewComboPayModes.setAdapter(mPaymodeComboAdapter);
        mPaymodeComboAdapter.setPayMode(PAY_TELEPHONEBILL);
        if (mPaymodeComboAdapter.getPayMode() == -1) {
            mComboOrderSubmit.setEnabled(false);
        }
        setListViewHeight(mListViewComboPayModes);

        mComboOrderPriceContainter.setVisibility(View.VISIBLE);
        if (mSelectedItem.slogan2 != null && !mSelectedItem.slogan2.isEmpty()) {
            order_combo_tip_tv.setVisibility(View.VISIBLE);
            order_combo_tip_tv.setText(mSelectedItem.slogan2);
        }
        if (mSelectedItem.price > 0) {
            String strPrice = String.format("%.2f", mSelectedItem.price);
            mComboOrderPrice.setText(strPrice);
            mComboOrderPriceHolder.setVisibility(View.VISIBLE);
            mComboOrderPrice.setVisibility(View.VISIBLE);
            mComboOrderPriceFree.setVisibility(View.GONE);
        } else {
            mComboOrderPriceHolder.setVisibility(View.GONE);
            mComboOrderPrice.setVisibility(View.GONE);
            if (mSelectedItem.price == 0) {
                mComboOrderPriceFree.setVisibility(View.VISIBLE);
            } else {
                mComboOrderPriceFree.setVisibility(View.GONE);
            }
        }
        if (mSelectedItem.originprice > 0) {
            String originPrice = String.format("%.2f", mSelectedItem.originprice);
            mComboOrderMarketPriceContainter.setVisibility(View.VISIBLE);
            mComboOrderMarketPrice.setText("￥" + originPrice);
            // For example, price 8 against an original price of 10 gives 8.0. Unlike the single
            // panel, the discount here is shown whenever a positive original price exists.
            float discount = mSelectedItem.price / mSelectedItem.originprice * 10;

            String discountText = String.format("%.1f", discount) + "折";
            mComboOrderDiscount.setVisibility(View.VISIBLE);
            mComboOrderDiscount.setText(discountText);
        } else {
            mComboOrderDiscount.setVisibility(View.GONE);
            mComboOrderMarketPriceContainter.setVisibility(View.GONE);
        }

        String slogan = mSelectedItem.slogan;
        if (slogan == null) {
            slogan = "无";
            mComboOrderSloganShrink.setVisibility(View.GONE);
            mComboOrderSloganLine2.setVisibility(View.GONE);
        } else {
            mComboOrderSloganShrink.setVisibility(View.VISIBLE);
            mComboOrderSloganLine2.setVisibility(View.VISIBLE);
        }
        mComboOrderSloganLine1.setText(slogan);
        mComboOrderSloganFullText.setText(Html.fromHtml("简介 : " + slogan + "<font color='#1A68D9'> [ 收起 ] </font>"));

        mComboOrderSloganShrink.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mComboOrderSloganFullContainer.setVisibility(View.VISIBLE);
                mComboOrderSloganLimitedContainer.setVisibility(View.GONE);
            }
        });

        mComboOrderSloganFullContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mComboOrderSloganLimitedContainer.setVisibility(View.VISIBLE);
                mComboOrderSloganFullContainer.setVisibility(View.GONE);

            }
        });
        final String finalslogan = slogan;
        if (!"无".equals(finalslogan)) {
            mComboOrderSloganLine1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver vto = mComboOrderSloganLine1.getViewTreeObserver();
                    vto.removeGlobalOnLayoutListener(this);
                    final Layout layout = mComboOrderSloganLine1.getLayout();
                    if (layout != null) {
                        int line = 0;
                        int end = layout.getLineEnd(line);
                        String text = "";

                        // Same first-line split as in initDataView, but this version also sets the
                        // second line and the expand link visible again, because the panel is
                        // refilled for each combo.
                        text = finalslogan.substring(end);
                        int linecount = mComboOrderSloganLine1.getLineCount();

                        if (!TextUtils.isEmpty(text)) {
                            mComboOrderSloganLine2.setText(text);
                            mComboOrderSloganLine2.setVisibility(View.VISIBLE);
                            if (linecount <= 2) {
                                mComboOrderSloganShrink.setVisibility(View.GONE);
                            } else {
                                mComboOrderSloganShrink.setVisibility(View.VISIBLE);
                            }

                        } else {
                            mComboOrderSloganLine2.setVisibility(View.GONE);
                            mComboOrderSloganShrink.setVisibility(View.GONE);
                        }
                    }
                }

            });

        }
        // The list object is kept and refilled, so the adapter created on the first call keeps
        // pointing at it, and later calls only notify it.
        if (mComboOrderSingleItemList == null) {
            mComboOrderSingleItemList = new ArrayList<Item>();
        } else {
            mComboOrderSingleItemList.clear();
        }
        Item[] items = mSelectedItem.items;
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                mComboOrderSingleItemList.add(items[i]);
            }
        }
        if (mComboOrderSingleItemAdapter == null) {
            mComboOrderSingleItemAdapter = new ItemListAdapter(this, mComboOrderSingleItemList);
            mComboOrderSingleItemListView.setAdapter(mComboOrderSingleItemAdapter);
            setListViewHeight(mComboOrderSingleItemListView);
        } else {
            mComboOrderSingleItemAdapter.notifyDataSetChanged();
        }
        mComboOrderSubmit.setText("确认订购");
        mComboOrderSubmit.setOnClickListener(this);
        mComboOrderFailHintTv.setVisibility(View.GONE);
        mComboOrderPanel.setVisibility(View.VISIBLE);

        mComboOrderPanel.startAnimation(mEnterAnimation);

    }

    /**
     * Rows for the items inside the selected combo: icon through mDrawableLoader, name, price or
     * free label, and slogan.
     */
    class ItemListAdapter extends BaseAdapter {

        private Context mContext;

        private List<Item> mItemList;

        private LayoutInflater mInflate;

        public List<Item> getComboItemList() {
            return mItemList;
        }

        public ItemListAdapter(Context context, List<Item> items) {

            if (items != null) {
                mItemList = items;
            } else {
                mItemList = new ArrayList<Item>();
            }
            mContext = context;
            mInflate = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                view = mInflate.inflate(R.layout.migu_order_detailpanel_item, null);
                holder.name = (TextView)view.findViewById(R.id.order_item_name);
                holder.price = (TextView)view.findViewById(R.id.order_item_price);
                holder.priceholder = (TextView)view.findViewById(R.id.order_item_priceholder);
                holder.pricefree = (TextView)view.findViewById(R.id.order_item_pricefree);
                holder.iconurl = (RecycledImageView)view.findViewById(R.id.order_item_logo);
                holder.slogon = (TextView)view.findViewById(R.id.order_item_slogan);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder)view.getTag();
            }
            if (mItemList != null) {
                final Item item = mItemList.get(position);
                Utils.displayNetworkImage(holder.iconurl, mDrawableLoader, R.drawable.default_96_96_01,
                        item.iconurl, null);

                holder.name.setText(item.name);
                if (item.price > 0) {
                    String strPrice = String.format("%.2f", item.price);
                    holder.price.setText(strPrice);
                    holder.priceholder.setVisibility(View.VISIBLE);
                    holder.price.setVisibility(View.VISIBLE);
                    holder.pricefree.setVisibility(View.GONE);
                } else {
                    holder.priceholder.setVisibility(View.GONE);
                    holder.price.setVisibility(View.GONE);
                    holder.pricefree.setVisibility(View.VISIBLE);
                }
                holder.slogon.setText(item.slogan);

            }
            return view;
        }

        private class ViewHolder {
            TextView name;
            TextView price;
            TextView priceholder;
            TextView pricefree;
            TextView slogon;
            RecycledImageView iconurl;
            TextView type;
        }

    }

    /**
     * Any touch anywhere hides both fail hints before the event is delivered, so a fail reason
     * stays only until the next touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOrderFailHintTv != null) {
            if (mOrderFailHintTv.getVisibility() == View.VISIBLE) {
                mOrderFailHintTv.setVisibility(View.GONE);
            }
        }
        if (mComboOrderFailHintTv != null) {
            if (mComboOrderFailHintTv.getVisibility() == View.VISIBLE) {
                mComboOrderFailHintTv.setVisibility(View.GONE);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Measures every row with an unspecified spec and sets the list height to the sum of the rows
     * plus the dividers between them; for example, three 60 dp rows with 1 px dividers give 3 × 60
     * dp + 2 px.
     */
    private void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View view = adapter.getView(i, null, listView);
                view.measure(0, 0);
                totalHeight += view.getMeasuredHeight();
            }
            android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    /**
     * Recommended items under the single panel. Type 2 rows use the rounded game loader with
     * FIT_XY, other rows use the normal loader with CENTER_CROP, and the category label takes its
     * text and colour from the type helpers.
     */
    class RecommandItemListAdapter extends BaseAdapter {

        private Context context;

        private List<Item> mRecommandItemList;

        private LayoutInflater mInflate;

        public List<Item> getRecommandItemList() {
            return mRecommandItemList;
        }

        public RecommandItemListAdapter(Context context, List<Item> items) {
            if (items != null) {
                mRecommandItemList = items;
            } else {
                mRecommandItemList = new ArrayList<Item>();
            }
            this.context = context;
            mInflate = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mRecommandItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecommandItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                view = mInflate.inflate(R.layout.migu_order_recommand_item, null);
                holder.name = (TextView)view.findViewById(R.id.order_item_name);
                holder.category = (TextView)view.findViewById(R.id.order_item_category);
                holder.marketpricecontainer = (ViewGroup)view.findViewById(R.id.order_item_originpricecontainer);
                holder.marketprice = (TextView)view.findViewById(R.id.order_item_originprice);
                holder.price = (TextView)view.findViewById(R.id.order_item_price);
                holder.priceholder = (TextView)view.findViewById(R.id.order_item_priceholder);
                holder.pricefree = (TextView)view.findViewById(R.id.order_item_pricefree);
                holder.iconurl = (RecycledImageView)view.findViewById(R.id.order_item_logo);
                holder.order_item_game_logo = (RecycledImageView)view.findViewById(R.id.order_item_game_logo);
                view.setTag(holder);

            } else {
                view = convertView;
                holder = (ViewHolder)view.getTag();
            }
            if (mRecommandItemList != null) {
                final Item item = mRecommandItemList.get(position);
                holder.name.setText(item.name);

                if (item.type == 2) {
                    holder.order_item_game_logo.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.order_item_game_logo.setVisibility(View.VISIBLE);
                    holder.iconurl.setVisibility(View.GONE);
                    Utils.displayNetworkImage(holder.order_item_game_logo, mRoundBitmapLoader, R.drawable.default_144_144, item.iconurl,
                            null);
                } else {
                    holder.iconurl.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.order_item_game_logo.setVisibility(View.GONE);
                    holder.iconurl.setVisibility(View.VISIBLE);
                    Utils.displayNetworkImage(holder.iconurl, mDrawableLoader, R.drawable.default_144_194, item.iconurl, null);
                }

                String category = getTypeText(item.type);
                int color = getTypeColor(item.type);
                holder.category.setText(category);
                holder.category.setTextColor(color);

                if (item.origprice > 0) {
                    String marketPrice = String.format("%.2f", item.origprice);
                    holder.marketpricecontainer.setVisibility(View.VISIBLE);
                    holder.marketprice.setText("￥" + marketPrice);
                } else {
                    holder.marketpricecontainer.setVisibility(View.INVISIBLE);
                }
                if (item.price > 0) {
                    String price = String.format("%.2f", item.price);
                    holder.price.setText(price);
                    holder.priceholder.setVisibility(View.VISIBLE);
                    holder.price.setVisibility(View.VISIBLE);
                    holder.pricefree.setVisibility(View.GONE);
                } else {
                    holder.priceholder.setVisibility(View.GONE);
                    holder.price.setVisibility(View.GONE);
                    holder.pricefree.setVisibility(View.VISIBLE);
                }

                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With no detail URL, only type 3 does anything: it opens the music plugin
                        // scheme with the item. With a detail URL, the page opens in the browser
                        // and this screen finishes.
                        if (null == item.detailurl || item.detailurl.isEmpty()) {

                            if (item.type == 3) {

                                LaunchUtil launchUtil = new LaunchUtil(OrderAuthenActivity.this);
                                Bundle options = new Bundle();
                                options.putInt("intent_type", 2);
                                IntentUtil.setGoodsItem(options, item);
                                IntentUtil.setUniComponentInfo(options, getUniComponentInfo());
                                launchUtil.launchBrowser(null, "miguhui://pluginmusic", options, false);
                            }

                        } else {
                            LaunchUtil launchUtil = new LaunchUtil(OrderAuthenActivity.this);
                            Bundle options = new Bundle();
                            IntentUtil.setUniComponentInfo(options, getUniComponentInfo());
                            launchUtil.launchBrowser("", item.detailurl, options, false);
                            // finish is posted, so it runs after the browser launch call has
                            // returned.
                            mUIHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }
                    }
                });
            }
            return view;

        }

        private class ViewHolder {
            TextView name;

            TextView category;

            TextView price;

            TextView priceholder;

            TextView pricefree;

            TextView marketprice;

            RecycledImageView iconurl;

            RecycledImageView order_item_game_logo;

            ViewGroup marketpricecontainer;
        }
    }

    /**
     * Slogan last shown by initDataView, after null was replaced by the marker text.
     */
    String slogan = "";

    /**
     * Only flags 2, 3 and 4 give text; 1 and unknown values give empty text, which initDataView
     * treats as a signal to hide the hint.
     */
    private String getReportFlagText(int reportFlag) {
        String text = "";
        switch (reportFlag) {
            case 1:// 正常
                text = "";
                break;
            case 2:// 不符合参与条件
                text = "您不符合参与活动条件！";
                break;
            case 3:// 本次订购不能给予返利
                text = "本次订购无法获得返利！";
                break;
            case 4:// 同一部手机不能重复参与同一活动
                text = "同一部手机只能参与一次活动！";
                break;
            default:
                text = "";
                break;
        }
        return text;
    }

    /**
     * Maps item type to the serv type string sent in PayInfo and channelExt: 3 and 4 give 1, 5 and
     * 12 give 2, 2 gives 3, 7 and 8 give 4, 6 and 10 give 5, and anything else gives 0.
     */
    private String getServType(int type) {
        String servtype = "";
        switch (type) {
            case 3:
            case 4:
                servtype = "1";
                break;
            case 5:
            case 12:
                servtype = "2";
                break;
            case 2:
                servtype = "3";
                break;
            case 7:
            case 8:
                servtype = "4";
                break;
            case 6:
            case 10:
                servtype = "5";
                break;
            case 1:
                servtype = "0";
                break;
            default:
                servtype = "0";
                break;
        }
        return servtype;
    }

    /**
     * Returns a label drawable per type, and -1 for type 9 or unknown types; callers check for -1
     * before setImageResource.
     */
    private int getTypeIcon(int type) {
        int icon = 0;
        switch (type) {
            case 3:
                icon = R.drawable.ic_label_music;
                break;
            case 4:
                icon = R.drawable.ic_label_music;
                break;
            case 1:
                icon = R.drawable.ic_label_apps;
                break;
            case 2:
                icon = R.drawable.ic_label_game;
                break;
            case 6:
                icon = R.drawable.ic_label_video;
                break;
            case 5:
                icon = R.drawable.ic_label_reading;
                break;
            case 12:
                icon = R.drawable.ic_label_reading;
                break;
            case 7:
                icon = R.drawable.ic_label_cartoon;
                break;
            case 8:
                icon = R.drawable.ic_label_cartoon;
                break;
            case 9:// 活动没有
                icon = -1;
                break;
            default:
                icon = -1;
                break;
        }
        return icon;
    }

    /**
     * Label text per item type; 3 and 4 share the same label, and unknown types fall back to the
     * default text.
     */
    private String getTypeText(int type) {
        String typetext = "";
        switch (type) {
            case 1:
                typetext = "应用";
                break;
            case 2:
                typetext = "游戏";
                break;
            case 3:
                typetext = "音乐";
                break;
            case 4:
                typetext = "音乐";
                break;
            case 5:
                typetext = "图书";
                break;
            case 6:
                typetext = "视频";
                break;
            case 7:
                typetext = "动画";
                break;
            case 8:
                typetext = "漫画";
                break;
            case 9:
                typetext = "活动";
                break;
            default:
                typetext = "其他";
                break;
        }
        return typetext;
    }

    /**
     * ARGB text colour per item type for the recommendation category label; 9 and unknown types
     * are opaque black.
     */
    private int getTypeColor(int type) {
        int color;
        switch (type) {
            case 1:
            case 2:
                color = 0xFF4B9F01;
                break;
            case 3:
            case 4:
                color = 0xFFFF70A4;
                break;
            case 5:
                color = 0xFF07CE7C;
                break;
            case 6:
                color = 0xFFFF6730;
                break;
            case 7:
            case 8:
                color = 0xFF00A7FE;
                break;
            case 9:// 活动没有
                color = 0xFF000000;
                break;
            default:
                color = 0xFF000000;
                break;
        }
        return color;
    }

    /**
     * Shows the confirmation dialog with the amount for an item or a combo and binds OK to a new
     * OrderClickListener for the same target. The statistics id is the chapter id or gcid followed
     * by 0 for items, or the packageid followed by 1 for combos. ordertrigger is logged when the
     * dialog shows, and ordercancel when Cancel is pressed.
     */
    private void showOrderAuthenDialog(Item mCurrentItem, ComboItem combo) {
        String strMsg = null;
        String id = null;
        if (mCurrentItem != null) {
            strMsg = "消费金额" + mCurrentItem.price + "元，是否立即订购";
            new OrderClickListener(mCurrentItem, null);
            if (TextUtils.isEmpty(mCurrentItem.charpterid)) {
                id = mCurrentItem.gcid + "," + "0";
            } else {
                id = mCurrentItem.charpterid + "," + "0";
            }
        } else if (combo != null) {
            strMsg = "消费金额" + combo.price + "元，是否立即订购";
            new OrderClickListener(null, combo);
            id = combo.packageid + "," + "1";
        }
        if (mOrderConfirmDialog == null) {
            mOrderConfirmDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            mOrderConfirmDialog.setContentView(R.layout.order_confirm_dialog);
            mOrderConfirmDialog.setCancelable(true);
        }
        mOrderConfirmDialog.show();
        TextView tv = (TextView)mOrderConfirmDialog.findViewById(R.id.message);
        tv.setText(strMsg);
        Button btnOk = (Button)mOrderConfirmDialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new OrderClickListener(mCurrentItem, combo));
        final String statisParam = id;
        Button btnCancel = (Button)mOrderConfirmDialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                StatSdkWrapper.onEvent(OrderAuthenActivity.this, "ordercancel", StatSdkWrapper.getCommonStatStr(
                        OrderAuthenActivity.this, statisParam));
                mOrderConfirmDialog.dismiss();
            }
        });
        StatSdkWrapper.onEvent(this, "ordertrigger", StatSdkWrapper.getCommonStatStr(this, statisParam));
    }

    /**
     * Maps the selected pay mode to an event pay type: 0 gives 1, 2 gives 2, 4 gives 3, and any
     * other mode gives -1. Single orders send event 8 with the item's target type, gcid, price and
     * subsid; combo orders send event 11 for the first combo. mSelectPayMode comes from the
     * single-item adapter only.
     */
    private void reportOrderMiguEvent(boolean isCombo) {
        Item mCurrentItem = null;
        if (mQueryOrderResult != null) {
            mCurrentItem = mQueryOrderResult.iteminfo;
        }

        int payType = -1;
        if (mSelectPayMode == 0) {
            payType = 1;
        } else if (mSelectPayMode == 2) {
            payType = 2;
        }

        if (mSelectPayMode == 4) {
            payType = 3;
        }

        ComboItem[] combos = null;
        String targetType = "";
        if (mQueryOrderResult != null) {
            combos = mQueryOrderResult.combos;
        }
        if (!isCombo && mCurrentItem != null) {
            switch (mQueryOrderResult.iteminfo.type) {
                case 1:
                case 2:
                    targetType = "game";
                    break;
                case 3:
                case 4:
                    targetType = "music";
                    break;
                case 5:
                    targetType = "book";
                    break;
                case 6:
                case 10:
                    targetType = "video";
                    break;
                case 7:
                case 8:
                    targetType = "cartoon";
                    break;
                default:
                    break;
            }

            MiguEvent.Builder builder = new MiguEvent.Builder(getApplicationContext());
            builder.setEvent(8)
                    .setEventType(payType)
                    .setObjectId(8)
                    .setObject(MiguEvent.fixgcid(targetType, mQueryOrderResult.iteminfo.gcid))
                    .setTarget(String.valueOf(mQueryOrderResult.iteminfo.price))
                    .setOrderId(mQueryOrderResult.subsid);

            builder.build().report();
        }

        if (isCombo && combos != null && combos.length > 0) {
            MiguEvent.Builder builder = new MiguEvent.Builder(getApplicationContext());
            builder.setEvent(11)
                    .setEventType(payType)
                    .setObjectId(9)
                    .setObject(mQueryOrderResult.combos[0].comboid)
                    .setTarget(String.valueOf(mQueryOrderResult.combos[0].price))
                    .setOrderId(mQueryOrderResult.subsid);

            builder.build().report();
        }

    }

    /**
     * SDK pay result. The ordering dialog and its timeout are cleared in every case. Success
     * reports first, then on the UI thread disables submit, toasts, marks success, starts
     * verification and arms the MSG_ORDER_TIMEOUT deadline. Failure, cancel and unknown codes go
     * through MSG_ORDER_NET_FAIL with a text for the fail hint.
     */
    CallBack.IPayCallback mPayCallback = new CallBack.IPayCallback() {
        @Override
        public void onResult(int resultCode, String resultMsg, String consumeCode) { // 支付回调

            mIsOrderSuccess = false;
            hideOrderingMessage();
            mHandler.removeMessages(MSG_ORDERING_TIMEOUT);
            switch (resultCode) {
                case 1:// 支付成功
                    reportOrderOk();
                    reportOrderMiguEvent(mIsUsingCombo);
                    // The view and handler calls run through runOnUiThread, so they happen on the
                    // main thread whatever thread delivers the result.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            UpdateOrderButtonState(false, mIsUsingCombo);
                            ShowToast(OrderAuthenActivity.this, "订购成功，请稍候...");
                            mIsOrderSuccess = true;
                            verifyOrderRelation();
                            mHandler.sendEmptyMessageDelayed(MSG_ORDER_TIMEOUT, TimeOut);
                        }
                    });
                    break;
                case 2:// 支付失败
                    mHandler.obtainMessage(MSG_ORDER_NET_FAIL, "购买失败！" + resultMsg).sendToTarget();
                    break;
                case 3:// 取消订购
                    mHandler.obtainMessage(MSG_ORDER_NET_FAIL, "购买 取消！").sendToTarget();
                    break;
                default:
                    mHandler.obtainMessage(MSG_ORDER_NET_FAIL, "购买取消！").sendToTarget();
                    break;
            }
        }
    };

    /**
     * Reports only when reportflag is 1. For a single item it sends contentid, programid (empty
     * when absent), report type, price in cents and user number; when the query has only combos,
     * an empty MarketData is sent.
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
                marketData.price = "" + Math.round(mQueryOrderResult.iteminfo.price * 100);
                marketData.userid = "" + MiguApplication.getTokenInfo(getApplicationContext()).msisdn;
            } else if (mQueryOrderResult.combos != null && mQueryOrderResult.combos.length > 0) {
            }
            MarketHelper.reportMarketData(OrderAuthenActivity.this, marketData);
        }

    }

    /**
     * Maps item type to the market report type string; types without a case, such as 9 or 12, give
     * an empty string.
     */
    private String getReportType(int type) {
        String typestr = "";
        switch (type) {
            case 1:// 应用
                typestr = "app";
                break;
            case 2:// 游戏
                typestr = "game";
                break;
            case 3:
            case 4:// 音乐
                typestr = "music";
                break;
            case 5:// 书籍
                typestr = "read";
                break;
            case 6:
            case 10:// 视频
                typestr = "video";
                break;
            case 7:
            case 8:// 动画
                typestr = "comic";
                break;
        }
        return typestr;
    }
}
