/*
 * Shows a feedback questionnaire screen: a grid of toggleable option buttons built from a
 * questionnaire, a free-text opinion box and a phone-number field, whose answers are sent as query
 * parameters to a results endpoint. onCreate first tries a serialized questionnaire cached in
 * encrypted shared preferences and posts it to mHandler as DATA_FROM_CACHE, which draws it and
 * then still queries the network. The network parser posts DATA_FROM_NET, which redraws and
 * re-caches. updateUI, initContentView, the button listeners and setIvSubmitStatus share mQid,
 * mFeedBackOptionsItem and listOpinion. Submitting checks the network and an 11-character phone
 * field, then resultsForApp sends the request and finishes on status "0".
 */
package cn.zendarel.miguhui.feedback.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.feedback.activity.itemdata.FeedBackData;
import cn.zendarel.miguhui.feedback.activity.itemdata.FeedBackGetInfo;
import cn.zendarel.miguhui.feedback.activity.itemdata.FeedBackItemData;
import cn.zendarel.miguhui.feedback.activity.itemdata.FeedBackOptionsItem;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import elmero.imageloader.IViewDrawableLoader;
import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.baseactivity.ActivityV11;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.MarqueeTextView;
import elmero.uiframe.widget.RecycledImageView;
import elmero.util.Base64Coder;
import elmero.util.ImageUtil;
import elmero.util.NetworkManager;
import elmero.util.cypher.CryptSharedPreferences;

public class FeedBackActivity extends ActivityV11 {
    /**
     * Message codes for mHandler: DATA_FROM_NET draws and then caches the data, while
     * DATA_FROM_CACHE draws the data and then starts a fresh network query.
     */
    private static final int DATA_FROM_NET = 0;
    private static final int DATA_FROM_CACHE = 1;
    /**
     * Preferences file and single key under which saveObject stores the serialized questionnaire
     * and from which getObject reads it back.
     */
    private static final String PREF_NAME = "cn.zendarel.miguhui.feedback.activity";
    private static final String FEEDBACK_DATA_ID = "feedbackid";
    // Set in onCreate from the settings feedback_base_url and feedback_test_url.
    private static String FEED_BACK_URL;
    private static String FEED_BACK_TEST_URL;

    protected IViewDrawableLoader mBitmapLoader;
    private RecycledImageView itemImg = null;
    String jumpUrl = null;
    String title = null;
    ViewGroup mContentView = null;
    private RelativeLayout rlFirst = null;
    private RelativeLayout rlSecond = null;
    private RelativeLayout rlThrid = null;
    private TextView tvContent = null;
    private TextView ivSubmit = null;
    private ImageButton backIcon = null;
    private MarqueeTextView mtTitle = null;
    private LinearLayout llChooseFirst = null;
    private LinearLayout llChooseSecond = null;
    private EditText tvOpinion = null;
    private TextView tv_charLength = null;
    private EditText tvPhoneNumber = null;
    /**
     * Questionnaire id taken from the first item of the last drawn data and sent as the qid
     * parameter; it stays 0 until data with a nonzero qid arrives.
     */
    private int mQid = 0;
    private JSONObject jaOpinion = null;
    /**
     * Options of the current questionnaire, in display order; each option button's view id equals
     * its index here, which is how listOpinion entries map back to options.
     */
    private FeedBackOptionsItem[] mFeedBackOptionsItem;
    /**
     * Indices of the selected options in click order; an index is added on select, removed on
     * deselect, and the whole list is cleared whenever the grid is rebuilt.
     */
    private List<Integer> listOpinion;
    /**
     * Screen width in pixels, read once in onCreate; each option button is given a third of it.
     */
    private int mScreenWeight;
    private int mScreenHeight;
    private FeedBackData mFeedBackData;
    private RelativeLayout rl_loading_image;
    /**
     * True while the phone field shows the masked number of the logged-in user; the first edit of
     * the field clears it and resets this flag.
     */
    private boolean isLogged = false;

    /**
     * Lifecycle timestamps in milliseconds; the resume and pause values bound the interval
     * reported in onPause.
     */
    protected long __act_create_time = 0;
    protected long __act_destroy_time = 0;
    protected long __act_pause_time = 0;
    protected long __act_resume_time = 0;

    /**
     * Created without a looper argument, so it runs on the thread that builds the activity;
     * network callbacks hand their data here so the views are updated on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DATA_FROM_NET:
                    FeedBackData netData = (FeedBackData) msg.obj;
                    FeedBackItemData[] item = netData.qinfos;
                    // A null or empty questionnaire list leaves both the screen and the cache
                    // unchanged.
                    if (item != null && item.length > 0) {
                        updateUI(item);
                        try {
                            // Data is cached only after it was drawn; a serialization failure is
                            // ignored and the previous cache stays in place.
                            saveObject(serialize(netData));
                        } catch (IOException e) {
                        }
                    }
                    break;
                case DATA_FROM_CACHE:
                    FeedBackData catchData = (FeedBackData) msg.obj;
                    FeedBackItemData[] items = catchData.qinfos;
                    if (items != null && items.length > 0) {
                        updateUI(items);
                    }
                    // Cached data is shown at once, but a network query always follows, so a newer
                    // questionnaire replaces it when the response arrives.
                    queryForApp();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        __act_create_time = System.currentTimeMillis();
        FEED_BACK_URL = getString(R.string.feedback_base_url);
        FEED_BACK_TEST_URL = getString(R.string.feedback_test_url);
        // Must come before setContentView, as window features cannot be requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feed_back_layout);
        mFeedBackData = new FeedBackData();
        listOpinion = new ArrayList<Integer>();
        //屏幕参数
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        mScreenWeight = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();
        // initUI must run before setIvSubmitStatus, which reads the phone field, opinion field and
        // submit view that initUI looks up, plus listOpinion created just above.
        initUI();
        setIvSubmitStatus();
        try {
            // Drawing from the cache goes through the handler, so it happens after onCreate
            // returns. An unreadable or incompatible cache entry (ClassNotFoundException or
            // IOException) falls back to a plain network query.
            if (getObject() != null) {
                mFeedBackData = deSerialization(getObject());
                Message msg = new Message();
                msg.what = DATA_FROM_CACHE;
                msg.obj = mFeedBackData;
                mHandler.sendMessage(msg);
            } else {
                queryForApp();
            }
        } catch (ClassNotFoundException e) {
            queryForApp();
        } catch (IOException e) {
            queryForApp();
        }
    }

    /**
     * Builds the request URI by passing the base URL and parameter list to UriBuilder.buildUri.
     */
    private static Uri buildPPSUri(Context context,
                                      List<BasicNameValuePair> parameters, String baseUrl) {
        return UriBuilder.buildUri(baseUrl, parameters);
    }

    /**
     * Copies the parameter array into a list in its original order and delegates to the list
     * overload.
     */
    private static Uri buildPPSUri(Context context,
                                   BasicNameValuePair[] arrayParameters, String baseUrl) {
        final List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
        for (BasicNameValuePair parameter : arrayParameters) {
            parameters.add(parameter);
        }
        return buildPPSUri(context, parameters, baseUrl);
    }

    /**
     * Only the first questionnaire item is used; a qid of 0 is treated as no questionnaire and
     * keeps the current screen. Selections are cleared before rebuilding because the stored
     * indices refer to the old options, and the submit state is re-evaluated after the list
     * changes. The caller must pass a non-empty array, as the handler does.
     */
    private void updateUI(FeedBackItemData[] feedBackData) {
        if (feedBackData[0].qid != 0) {
            mQid = feedBackData[0].qid;
            mFeedBackOptionsItem = feedBackData[0].options;
            listOpinion.clear();
            setIvSubmitStatus();
            initContentView();
        }
    }

    /**
     * Turns the object into Java serialization bytes and maps each byte to one char via
     * ISO-8859-1, which covers all 256 byte values. It then URL-encodes the result so the string
     * can be stored as text. Example: byte 0xAC becomes char U+00AC, which is encoded as %C2%AC;
     * deSerialization decodes it back to U+00AC and then to byte 0xAC.
     */
    private String serialize(FeedBackData feedBackData) throws IOException {
        // 序列化对象
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bo);
        oos.writeObject(feedBackData);
        // 序列化字符串
        final String result = URLEncoder.encode(bo.toString("ISO-8859-1"), "UTF-8");
        oos.close();
        bo.close();
        return result;

    }

    /**
     * Reverses serialize: it URL-decodes with UTF-8 and then turns each char back into one byte
     * with ISO-8859-1. Both methods must keep the same charsets, or the restored bytes will not
     * form a valid stream.
     */
    private FeedBackData deSerialization(String serinfo) throws IOException,
            ClassNotFoundException {
        // 反序列化对象
        final String bo = URLDecoder.decode(serinfo, "UTF-8");
        ByteArrayInputStream bi = new ByteArrayInputStream(bo.getBytes("ISO-8859-1"));
        ObjectInputStream ois = new ObjectInputStream(bi);
        FeedBackData obj = (FeedBackData) ois.readObject();
        ois.close();
        bi.close();
        return obj;
    }

    /**
     * Writes synchronously with commit and overwrites the single key, so only the most recent
     * questionnaire is cached.
     */
    void saveObject(String str) {
        SharedPreferences.Editor editor = CryptSharedPreferences.getSharedPreferences(
                this.getApplicationContext(),
                PREF_NAME,
                Context.MODE_MULTI_PROCESS)
                .edit();
        editor.putString(FEEDBACK_DATA_ID, str);
        editor.commit();
    }

    /**
     * Returns null when nothing has been cached yet, which is how onCreate decides to go straight
     * to the network.
     */
    String getObject() {
        SharedPreferences prefs = CryptSharedPreferences.getSharedPreferences(
                this.getApplicationContext(),
                PREF_NAME,
                Context.MODE_MULTI_PROCESS);
        return prefs.getString(FEEDBACK_DATA_ID, null);
    }

    /**
     * Lays options out in rows of three inside rlFirst, after clearing any previous grid. The row
     * count rounds up: 7 options gives 7 % 3 = 1, so 7 / 3 + 1 = 3 rows. Rows 0 and 1 hold buttons
     * 0 to 5, and the last row holds 7 - 2 * 3 = 1 button with id 6. With 6 options there are 2
     * rows and the last one is full; an empty array gives no rows.
     */
    private void initContentView() {
        //初始化显示第一项
        if (rlFirst != null) {
            rlFirst.removeAllViews();
            int mVerticalNum = 0;
            if (mFeedBackOptionsItem.length % 3 == 0) {
                mVerticalNum = mFeedBackOptionsItem.length / 3;
            } else {
                mVerticalNum = mFeedBackOptionsItem.length / 3 + 1;
            }

            for (int i = 0; i < mVerticalNum; i++) {
                RelativeLayout.LayoutParams tempParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout llContent = new LinearLayout(this);
                // Row ids start at 10 so each later row can be placed below the previous one
                // through its id.
                llContent.setId(i + 10);
                llContent.setOrientation(LinearLayout.HORIZONTAL);
                llContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // One unselected icon instance is shared by the buttons of the row; its bounds
                // must be set explicitly because setCompoundDrawables draws with the bounds it is
                // given.
                Drawable optionsIcon = getResources().getDrawable(R.drawable.feedback_ic_unselected);
                optionsIcon.setBounds(0, 0, Utils.dip2px(getApplicationContext(), 20), Utils.dip2px(getApplicationContext(), 20));
                // Shared by every button of the row, so each button takes a third of the screen
                // width.
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(mScreenWeight / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i < mVerticalNum - 1) {
                    for (int j = 0; j < 3; j++) {
                        Button button = new Button(this);
                        // The id equals the option's index, which the click listener stores in
                        // listOpinion and resultsForApp uses to look the option up.
                        button.setId(i * 3 + j);
                        button.setText(mFeedBackOptionsItem[i * 3 + j].optionDesc);
                        button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        button.setBackgroundColor(getResources().getColor(R.color.transparent));
                        button.setSingleLine();
                        button.setTextColor(0xFF333333);
                        button.setTextSize(15);
                        button.setMaxWidth(Utils.dip2px(getApplicationContext(), 70));
                        button.setLayoutParams(lparams);
                        button.setEllipsize(TextUtils.TruncateAt.END);

                        button.setCompoundDrawables(optionsIcon, null, null, null);
                        button.setCompoundDrawablePadding(10);
                        button.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Resources resource = getResources();
                                // Clicking toggles the option. The indexOf lookup is needed
                                // because remove with an int argument removes by position, so the
                                // id is first turned into its position in the list.
                                if (listOpinion.contains(v.getId())) {//在之前已经选择过，取消选中标记，并移除List
                                    Drawable optionsWhiteIcon = resource.getDrawable(R.drawable.feedback_ic_unselected);
                                    optionsWhiteIcon.setBounds(0, 0, Utils.dip2px(getApplicationContext(), 20), Utils.dip2px(getApplicationContext(), 20));
                                    ((Button) v).setCompoundDrawables(optionsWhiteIcon, null, null, null);
                                    ((Button) v).setCompoundDrawablePadding(10);
                                    listOpinion.remove(listOpinion.indexOf(v.getId()));
                                } else {//新选项，选中并加入List
                                    Drawable optionsBlueIcon = resource.getDrawable(R.drawable.feedback_ic_selected);
                                    optionsBlueIcon.setBounds(0, 0, Utils.dip2px(getApplicationContext(), 20), Utils.dip2px(getApplicationContext(), 20));
                                    ((Button) v).setCompoundDrawables(optionsBlueIcon, null, null, null);
                                    ((Button) v).setCompoundDrawablePadding(10);
                                    listOpinion.add(v.getId());
                                }
                                // Selecting or deselecting can change whether submitting is
                                // allowed.
                                setIvSubmitStatus();
                            }
                        });
                        llContent.addView(button);
                    }
                } else if (i == mVerticalNum - 1) {//判断是否为最后一行                
                    for (int j = 0; j < mFeedBackOptionsItem.length - i * 3; j++) {
                        Button button = new Button(this);
                        button.setId(i * 3 + j);
                        button.setText(mFeedBackOptionsItem[i * 3 + j].optionDesc);
                        button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        button.setSingleLine();
                        button.setTextColor(0xFF333333);
                        button.setTextSize(15);
                        button.setMaxWidth(Utils.dip2px(getApplicationContext(), 70));
                        button.setEllipsize(TextUtils.TruncateAt.END);
                        button.setBackgroundColor(getResources().getColor(R.color.transparent));

                        button.setCompoundDrawables(optionsIcon, null, null, null);
                        button.setCompoundDrawablePadding(10);
                        button.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Resources resource = getResources();
                                if (listOpinion.contains(v.getId())) {//在之前已经选择过，取消选中标记，并移除List
                                    Drawable optionsWhiteIcon = resource.getDrawable(R.drawable.feedback_ic_unselected);
                                    optionsWhiteIcon.setBounds(0, 0, Utils.dip2px(getApplicationContext(), 20), Utils.dip2px(getApplicationContext(), 20));
                                    ((Button) v).setCompoundDrawables(optionsWhiteIcon, null, null, null);
                                    ((Button) v).setCompoundDrawablePadding(10);
                                    listOpinion.remove(listOpinion.indexOf(v.getId()));
                                } else {//新选项，选中并加入List
                                    Drawable optionsBlueIcon = resource.getDrawable(R.drawable.feedback_ic_selected);
                                    optionsBlueIcon.setBounds(0, 0, Utils.dip2px(getApplicationContext(), 20), Utils.dip2px(getApplicationContext(), 20));
                                    ((Button) v).setCompoundDrawables(optionsBlueIcon, null, null, null);
                                    ((Button) v).setCompoundDrawablePadding(10);
                                    listOpinion.add(v.getId());
                                }
                                setIvSubmitStatus();
                            }
                        });
                        button.setLayoutParams(lparams);
                        llContent.addView(button);
                    }
                }
                // The first row has no rule and sits at the top of rlFirst; each later row is
                // anchored below the row whose id is one lower.
                if (i > 0) {
                    tempParams.addRule(RelativeLayout.BELOW, i + 10 - 1);
                }
                rlFirst.addView(llContent, tempParams);
            }
        }
    }

    /**
     * Uses the configured base URL when it is non-null and non-empty, else FEED_BACK_URL; the path
     * is appended directly, so the base must end with a separator.
     */
    private void resultsForApp() {
        //反馈信息上传
        String feedbackBack = null;
        if (MiguApplication.getConfig(getApplicationContext()).getNps_base_url() != null && !MiguApplication.getConfig(getApplicationContext()).getNps_base_url().isEmpty()) {
            feedbackBack = MiguApplication.getConfig(getApplicationContext()).getNps_base_url() + "questionnaireresult/resultsForApp";    //拼装URL
        } else {
            feedbackBack = FEED_BACK_URL + "questionnaireresult/resultsForApp";    //拼装URL
        }

        DataLoader dataLoader = DataLoader.getDefault(getApplicationContext());
        //初始化默认图片
        final Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.back);
        final byte[] bitmapBytes = ImageUtil.bmpToByteArray(defaultBitmap, true,
                1024 * 1024);
        char[] encodeContent = Base64Coder.encode(bitmapBytes);

        String imgData = new String(encodeContent);
        // Submission time in the device's default time zone, in the form year-month-day
        // hour:minute:second.
        String resultTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        //选中的项
        String options = "";
        jaOpinion = new JSONObject();
        // Joins the selected options in click order as id, three spaces, description and a
        // semicolon. Example: selections [2, 0] whose options have ids 5 and 3 give "5   desc2;3
        // desc0;".
        for (int i = 0; i < listOpinion.size(); i++) {
            options += mFeedBackOptionsItem[listOpinion.get(i)].id + "   " + mFeedBackOptionsItem[listOpinion.get(i)].optionDesc;
            options += ";";
        }
        String model = Build.MODEL;
        String phoneNumber = tvPhoneNumber.getText().toString();
        // A value containing '*' is the masked number set by initUI, so the real number is taken
        // from the login token instead of the masked text.
        if (phoneNumber.contains("*")) {
            phoneNumber = MiguApplication.getTokenInfo(getApplicationContext()).msisdn;
        }
        String opinion = tvOpinion.getText().toString();
        // All answers, including the free-text opinion and the title shown on screen, travel as
        // query parameters in the order listed.
        String feedbackBackUrl = buildPPSUri(
                getApplicationContext(),
                new BasicNameValuePair[]{
                        new BasicNameValuePair("userid", phoneNumber),
                        new BasicNameValuePair("appname", "示例应用"),
                        new BasicNameValuePair("resulttime", resultTime),
                        new BasicNameValuePair("appversion", MiguApplication.getAppVersion()),
                        new BasicNameValuePair("apptype", "安卓"),
                        new BasicNameValuePair("model", model),
                        new BasicNameValuePair("qid", String.valueOf(mQid)),
                        new BasicNameValuePair("qtitle", mtTitle.getText().toString()),
                        new BasicNameValuePair("qtype", "02"),
                        new BasicNameValuePair("opiniontype", "个人中心/意见反馈"),
                        new BasicNameValuePair("options", options.toString()),
                        new BasicNameValuePair("opinion", opinion)
                },
                feedbackBack).toString();
        // Shows the loading overlay; it is hidden again once the response has been parsed.
        rl_loading_image = (RelativeLayout) findViewById(R.id.rl_loading_image);
        rl_loading_image.setVisibility(View.VISIBLE);
        dataLoader.loadUrl(
                feedbackBackUrl,
                (String) null,
                MiguApplication.getDefaultHttpHeaderMaker(getApplicationContext()),
                new JsonBaseParser(getApplicationContext()) {

                    @Override
                    protected boolean parseJsonData(
                            JsonObjectReader objectReader,
                            String objectName, boolean forcedLoad)
                            throws UniformErrorException {
                        // The overlay is hidden through a Handler on the main looper, so the view
                        // is touched on the main thread whichever thread runs the parser.
                        final Handler handler = new Handler(FeedBackActivity.this.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                rl_loading_image.setVisibility(View.GONE);
                            }
                        });

                        FeedBackGetInfo response = new FeedBackGetInfo();
                        try {
                            objectReader.readObject(response);
                            // Only status "0" shows the success toast and closes the screen; any
                            // other status, or a parse error, only hides the overlay and leaves
                            // the form as it was.
                            if (response.response.status.equals("0")) {
                                ToastUtil.showToast(FeedBackActivity.this.getApplicationContext(), "提交成功，感谢您的反馈！", Gravity.CENTER);
                                FeedBackActivity.this.finish();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                });
    }

    /**
     * Requests the current questionnaire using the same base URL choice as resultsForApp, with
     * fixed qchannel and qtype parameters. The parsed response is passed to mHandler as
     * DATA_FROM_NET rather than drawn here. Failures are swallowed, so any cached questionnaire
     * simply stays on screen.
     */
    private void queryForApp() {
        //拼接请求参数及url
        String queryApp = null;
        if (MiguApplication.getConfig(getApplicationContext()).getNps_base_url() != null && !MiguApplication.getConfig(getApplicationContext()).getNps_base_url().isEmpty()) {
            queryApp = MiguApplication.getConfig(getApplicationContext()).getNps_base_url() + "questionnaire/queryForApp";    //拼装URL
        } else {
            queryApp = FEED_BACK_URL + "questionnaire/queryForApp";    //拼装URL
        }

        queryApp = buildPPSUri(
                getApplicationContext(),
                new BasicNameValuePair[]{
                        new BasicNameValuePair("qchannel", "07"),
                        new BasicNameValuePair("qtype", "02")
                },
                queryApp).toString();

        DataLoader dl = DataLoader.getDefault(this.getApplicationContext());
        dl.loadUrl(queryApp,
                (String) null,
                MiguApplication.getDefaultHttpHeaderMaker(getApplicationContext()),
                new JsonBaseParser(this.getApplicationContext()) {

                    @Override
                    protected boolean parseJsonData(
                            JsonObjectReader objectReader,
                            String objectName, boolean forcedLoad)
                            throws UniformErrorException {
                        try {
                            FeedBackGetInfo response = new FeedBackGetInfo();
                            objectReader.readObject(response);
                            Message msg = new Message();
                            msg.what = DATA_FROM_NET;
                            // The handler casts this object to FeedBackData and reads qinfos from
                            // it.
                            msg.obj = response.response;
                            FeedBackActivity.this.mHandler.sendMessage(msg);
                        } catch (IOException e) {
                        } catch (Exception e) {
                        }
                        return false;
                    }

                });

    }

    @SuppressWarnings("deprecation")
    private void initUI() {
        rlFirst = (RelativeLayout) findViewById(R.id.rl_first);
        rlSecond = (RelativeLayout) findViewById(R.id.rl_second);
        rlThrid = (RelativeLayout) findViewById(R.id.rl_thrid);
        tvContent = (TextView) findViewById(R.id.tv_content);
        ivSubmit = (TextView) findViewById(R.id.im_submit);
        tv_charLength = (TextView) findViewById(R.id.tv_charLength);
        backIcon = (ImageButton) findViewById(R.id.backicon);
        mtTitle = (MarqueeTextView) findViewById(R.id.title);
        // The title shown here is also sent as the qtitle parameter on submit.
        mtTitle.setText("" + getString(R.string.feed_title_name));

        backIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //意见反馈编辑
        tvOpinion = (EditText) findViewById(R.id.tv_opinion);
        tvOpinion.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once any text is present the hint is removed. The counter shows the plain
                // character count over 200, re-evaluated on every change.
                if (tvOpinion.getText().length() > 0) {
                    tvOpinion.setHint("");
                }
                setIvSubmitStatus();
                tv_charLength.setText(tvOpinion.getText().toString().length() + "/200");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        tvPhoneNumber = (EditText) findViewById(R.id.tv_phone_number);
        tvPhoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the field still shows the masked login number, any edit, including the
                // character just typed, empties it so a full number is entered. The nested
                // text-change call sees length 0 and skips this branch.
                if (tvPhoneNumber.getText().length() > 0) {
                    tvPhoneNumber.setHint("");
                    if (isLogged) {//假如登陆状态下编辑号码，清空此时的显示的手机号码
                        tvPhoneNumber.setText("");
                        isLogged = !isLogged;
                    }
                }
                setIvSubmitStatus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        ivSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkManager.isNetworkAvailable(getApplicationContext())) {//网路可用检测
                    // Counts the characters in the field; the masked login number has 3 + 5 + 3 =
                    // 11 characters, so it passes and is replaced by the real number in
                    // resultsForApp.
                    if (tvPhoneNumber.length() != 11) {
                        ToastUtil.showToast(getApplicationContext(), "请输入合法的手机号", Gravity.CENTER);
                    } else {
                        resultsForApp();
                    }
                } else {
                    //网络不可用提醒
                    ToastUtil.showToast(getApplicationContext(), "没有检测到网络，请稍后再试！", Gravity.CENTER);
                }

            }
        });

        // The logged-in number is shown masked: first three characters, five asterisks, then
        // characters 8 to 10. Example: 13812345678 becomes 138*****678, which needs at least 11
        // characters. isLogged is set only after setText, so the watcher fired by that setText
        // does not clear the field.
        TokenInfo tokenInfo = MiguApplication.getTokenInfo(this);
        if (tokenInfo != null) {
            if (tokenInfo.isLogged()) {
                String msisdn = tokenInfo.msisdn;
                String newNum = msisdn.substring(0, 3) + "*****" + msisdn.substring(8, 11);
                tvPhoneNumber.setText(newNum);
                isLogged = true;
            }
        }


    }

    /**
     * Counts characters from U+0391 to U+FFE5 as 2 and others as 1, one UTF-16 unit at a time.
     * Example: "ab" followed by one character in that range gives 1 + 1 + 2 = 4.
     */
    public static int getChineseLength(String s) {
        int valueLength = 0;
        String chinese = "[\u0391-\uFFE5]";
        for (int i = 0; i < s.length(); i++) {
            String temp = s.substring(i, i + 1);
            if (temp.matches(chinese)) {
                valueLength += 2;
            } else {
                valueLength += 1;
            }
        }
        return valueLength;
    }

    /**
     * Submitting needs a non-empty phone field plus either opinion text or at least one selected
     * option. The submit view's colour switches between the two states along with its
     * clickability.
     */
    private void setIvSubmitStatus() {
        //提交可用性验证（填入手机号码、至少有选中项或者填写了反馈意见）
        boolean isSubnitEnable = tvPhoneNumber.getText().length() > 0 && (tvOpinion.getText().length() > 0 || listOpinion.size() > 0);
        if (isSubnitEnable) {
            ivSubmit.setClickable(true);
            ivSubmit.setTextColor(0xFFFF4A8C);
        } else {
            ivSubmit.setClickable(false);
            ivSubmit.setTextColor(0xFF999999);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Stamps the resume time so each pause reports the length of the most recent visible period.
     */
    @Override
    protected void onResume() {
        super.onResume();

        __act_resume_time = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        __act_pause_time = System.currentTimeMillis();
        // Reports a page event whose start and end times are the last resume and this pause, with
        // the page id taken from this activity's intent.
        MiguEvent.Builder builder = new MiguEvent.Builder(this);
        builder.setPageId(IntentUtil.getReferModuleId(this))
                .setTarget(307)
                .setEvent(4)
                .setStartTime(__act_resume_time)
                .setEndTime(__act_pause_time);
        MiguEvent event = builder.build();
        event.report();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The destroy time is recorded before the superclass teardown runs.
        __act_destroy_time = System.currentTimeMillis();
        super.onDestroy();
    }
}
