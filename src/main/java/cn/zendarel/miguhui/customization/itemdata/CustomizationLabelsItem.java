package cn.zendarel.miguhui.customization.itemdata;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.CommonRetInfo;
import cn.zendarel.miguhui.customization.datamodule.LabelItem;
import cn.zendarel.miguhui.customization.datamodule.ScanRetInfo;
import cn.zendarel.miguhui.customization.util.CustomizatonUtil;
import cn.zendarel.miguhui.customization.view.CustomizationLabelView;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.UIUtils;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.SlideViewPager;

import com.android.json.stream.JsonObjectReader;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import elmero.util.NetworkManager;

public class CustomizationLabelsItem extends AbstractListItemData {

    private final static String LIST_URL = "miguhui://customizationlist?requestid=customization_data_list_v1";

    private static final String TAG = "CustomizationListCreateFactroy";

    private ViewPager mViewPager;
    private TextView mUploadLabel;
    private LabelItem[] mLabelItems;

    private List<String> mLabelIds;
    private List<CustomizationLabelView> mCustomizationLabelView;
    private List<LabelItem> mLabelTempItems;

    private Activity mactivity;

    private LinearLayout mDotsLayout;

    private ArrayList<View> mList = new ArrayList<View>();

    LayoutInflater inflater;

    MyPagerAdapter mPagerAdapter;

    private int mCurrentPage = 0;

    private int retryCount = 0;

    CustomizationLabelView.LabelClickCallBack mLabelClickCallBack = new CustomizationLabelView.LabelClickCallBack() {

        @Override
        public void onClickCallBack(int position) {
            AspLog.d(TAG, "mCurrentPage=" + mCurrentPage + "position=" + position + ".....");
            // Labels sit in pages of eight, and position is 1-based within the current page, so
            // the array index is mCurrentPage * 8 + position - 1; for example, page 1, position 3
            // gives index 10. The length check ignores taps that map past the end of the array.
            if (mLabelItems.length > mCurrentPage * 8 + position - 1) {
                // Tapping a label toggles it: an id already in mLabelIds is removed, otherwise it
                // is added. The upload button is enabled only while at least one id is selected.
                if (mLabelIds.contains(mLabelItems[mCurrentPage * 8 + position - 1].labelid)) {
                    mLabelIds.remove(mLabelItems[mCurrentPage * 8 + position - 1].labelid);
                } else {
                    mLabelIds.add(mLabelItems[mCurrentPage * 8 + position - 1].labelid);
                }

                if (mLabelIds.size() > 0) {
                    mUploadLabel.setClickable(true);
                    mUploadLabel.setTextColor(Color.BLACK);
                } else {
                    mUploadLabel.setClickable(false);
                    mUploadLabel.setTextColor(0xff999999);
                }
            }
        }

    };

    public CustomizationLabelsItem(Activity activity, LabelItem[] labelItems, TextView uploadLabel) {
        inflater = activity.getLayoutInflater();
        mactivity = activity;
        mLabelItems = labelItems;
        mUploadLabel = uploadLabel;
        InitView();
    }

    /**
     * Splits the labels into pages of eight, with at most three pages, so only the first 24 labels
     * are ever shown. For example, 20 labels give pages of 8, 8 and 4; 30 labels give 8, 8 and 8.
     */
    private void InitView() {
        mLabelIds = new ArrayList<String>();
        mCustomizationLabelView = new ArrayList<CustomizationLabelView>();
        mLabelTempItems = new ArrayList<>();
        // mLabelTempItems is cleared before each page is filled, so every page receives only its
        // own slice of mLabelItems.
        if (mLabelItems.length < 9) {
            for (int i = 0; i < mLabelItems.length; i++) {
                mLabelTempItems.add(mLabelItems[i]);
            }
            CustomizationLabelView customizationLabelView = new CustomizationLabelView(mactivity,
                    mLabelClickCallBack, mLabelItems.length, mLabelTempItems);
            mCustomizationLabelView.add(customizationLabelView);
        } else if (mLabelItems.length < 17) {
            for (int i = 0; i < 8; i++) {
                mLabelTempItems.add(mLabelItems[i]);
            }
            CustomizationLabelView customizationLabelView1 = new CustomizationLabelView(mactivity,
                    mLabelClickCallBack, 8, mLabelTempItems);
            mCustomizationLabelView.add(customizationLabelView1);

            mLabelTempItems.clear();
            for (int i = 8; i < mLabelItems.length; i++) {
                mLabelTempItems.add(mLabelItems[i]);
            }
            CustomizationLabelView customizationLabelView2 = new CustomizationLabelView(mactivity,
                    mLabelClickCallBack, mLabelItems.length - 8, mLabelTempItems);
            mCustomizationLabelView.add(customizationLabelView2);
        } else if (mLabelItems.length < 25) {
            mLabelTempItems.clear();
            for (int i = 0; i < 8; i++) {
                mLabelTempItems.add(mLabelItems[i]);
            }
            CustomizationLabelView customizationLabelView1 = new CustomizationLabelView(mactivity,
                    mLabelClickCallBack, 8, mLabelTempItems);
            mCustomizationLabelView.add(customizationLabelView1);

            mLabelTempItems.clear();
            for (int i = 8; i < 16; i++) {
                mLabelTempItems.add(mLabelItems[i]);
            }
            CustomizationLabelView customizationLabelView2 = new CustomizationLabelView(mactivity,
                    mLabelClickCallBack, 8, mLabelTempItems);
            mCustomizationLabelView.add(customizationLabelView2);

            mLabelTempItems.clear();
            for (int i = 16; i < mLabelItems.length; i++) {
                mLabelTempItems.add(mLabelItems[i]);
            }
            CustomizationLabelView customizationLabelView3 = new CustomizationLabelView(mactivity,
                    mLabelClickCallBack, mLabelItems.length - 16, mLabelTempItems);
            mCustomizationLabelView.add(customizationLabelView3);
        } else {
            mLabelTempItems.clear();
            for (int i = 0; i < 8; i++) {
                mLabelTempItems.add(mLabelItems[i]);
            }
            CustomizationLabelView customizationLabelView1 = new CustomizationLabelView(mactivity,
                    mLabelClickCallBack, 8, mLabelTempItems);
            mCustomizationLabelView.add(customizationLabelView1);

            mLabelTempItems.clear();
            for (int i = 8; i < 16; i++) {
                mLabelTempItems.add(mLabelItems[i]);
            }
            CustomizationLabelView customizationLabelView2 = new CustomizationLabelView(mactivity,
                    mLabelClickCallBack, 8, mLabelTempItems);
            mCustomizationLabelView.add(customizationLabelView2);

            mLabelTempItems.clear();
            for (int i = 16; i < 24; i++) {
                mLabelTempItems.add(mLabelItems[i]);
            }
            CustomizationLabelView customizationLabelView3 = new CustomizationLabelView(mactivity,
                    mLabelClickCallBack, 8, mLabelTempItems);
            mCustomizationLabelView.add(customizationLabelView3);
        }

        for (int i = 0; i < mCustomizationLabelView.size(); i++) {
            mList.add(mCustomizationLabelView.get(i));
        }
        // Starts disabled because nothing is selected yet. The label callback enables it once an
        // id is picked.
        mUploadLabel.setClickable(false);
        mPagerAdapter = new MyPagerAdapter(mList);

        mUploadLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uploading needs a network connection and at least one selected label. When the
                // first entry from getLocalDataApp is non-empty, local app and media info is
                // posted before the labels.
                if (NetworkManager.isNetworkAvailable(mactivity.getApplicationContext())) {
                    if (mLabelIds != null && mLabelIds.size() >= 1) {
                        if (!CustomizatonUtil.getLocalDataApp(mactivity)[0].isEmpty()) {
                            postUploadLocalInfo(CustomizatonUtil.getLocalDataApp(mactivity)[0],
                                    CustomizatonUtil.getLocalDataApp(mactivity)[1]);
                        }
                        // The counter is reset on each tap, so every user-started upload gets its
                        // own retry budget.
                        retryCount = 0;
                        sendHttpLabel();
                    } else {
                        ToastUtil.showCommonToast(mactivity, "请选择标签", Toast.LENGTH_LONG);
                    }
                } else {
                    ToastUtil.showToast(mactivity.getApplicationContext(), "没有检测到网络，请稍后再试！",
                            17);
                }
            }

        });

    }
    /**
     * Joins the non-empty selected ids with commas and drops the trailing comma; for example, ids
     * a and b give "a,b".
     */
    private String getReportTabs() {
        String tabs = "";
        if (mLabelIds != null) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < mLabelIds.size(); i++) {
                String id = mLabelIds.get(i);
                if (!TextUtils.isEmpty(id)) {
                    stringBuffer.append(id).append(",");
                }
            }
            stringBuffer.replace(stringBuffer.lastIndexOf(","), stringBuffer.length(), "");
            tabs = stringBuffer.toString();
        }
        return tabs;
    }

    /**
     * Reports the selected ids. mLabelIds.toString() sends them in List format, for example "[a,
     * b]". A non-zero retcode or a parse exception triggers a resend until retryCount reaches 2,
     * which allows at most three requests per tap.
     */
    private void sendHttpLabel() {
        String url = UriBuilder.buildPPSUri(
                mactivity.getApplicationContext(),
                new BasicNameValuePair[] { new BasicNameValuePair("requestid",
                        "reportpos_label_v1"),
                        new BasicNameValuePair("imei", Utils.getUUID(mactivity
                                .getApplicationContext())),
                        new BasicNameValuePair("msisdn", MiguApplication.getTokenInfo(mactivity)
                                .msisdn), new BasicNameValuePair("ids", mLabelIds.toString()) })
                .toString();
        DataLoader loader = DataLoader.getDefault(mactivity.getApplicationContext());
        loader.loadUrl(url, (String) null,
                MiguApplication.getDefaultHttpHeaderMaker(mactivity.getApplicationContext()),
                new JsonBaseParser(mactivity.getApplicationContext()) {
                    @Override
                    protected boolean parseJsonData(JsonObjectReader reader, String dataid,
                            boolean bFromCache) throws UniformErrorException {
                        if (reader != null) {
                            try {
                                CommonRetInfo res = new CommonRetInfo();
                                reader.readObject(res);
                                if (res.retcode == 0) {
                                    AspLog.d(TAG, "retcode=" + res.retcode);
                                    // The event target is 1 on success and 0 once retries run out,
                                    // and the object is the comma-joined ids from getReportTabs.
                                    MiguEvent.Builder builder = new MiguEvent.Builder(mactivity);
                                    builder.setEvent(18).setEventType(0)
                                            .setObject(getReportTabs()).setTarget(1);
                                    builder.build().report();
                                    // The next screen is started on the UI thread because this
                                    // parser callback is not guaranteed to run there. The activity
                                    // then finishes, and the flag is set so the custom list is
                                    // shown.
                                    mactivity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            LaunchUtil launch = new LaunchUtil(mactivity);
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("fromsource", 1);
                                            IntentUtil.setUniComponentInfo(bundle,
                                                    getUniComponentInfo());
                                            launch.launchBrowser("", LIST_URL, bundle, false);
                                            mactivity.finish();
                                            CustomizatonUtil.setIsNeedShowCustomList(mactivity,
                                                    true);
                                        }

                                    });
                                } else {
                                    if (retryCount >= 2) {
                                        MiguEvent.Builder builder = new MiguEvent.Builder(mactivity);
                                        builder.setEvent(18).setEventType(0)
                                                .setObject(getReportTabs()).setTarget(0);
                                        builder.build().report();
                                        mactivity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                            }

                                        });
                                    } else {
                                        sendHttpLabel();
                                        retryCount += 1;
                                        AspLog.d(TAG, "retcode=" + res.retcode + dataid.toString());
                                    }
                                }
                            } catch (Exception e) {
                                if (retryCount >= 2) {
                                    mactivity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                        }

                                    });
                                } else {
                                    sendHttpLabel();
                                    retryCount += 1;
                                    AspLog.d(TAG, "retcode=" + e.toString());
                                }
                            }
                        }
                        return false;
                    }
                });
    }
    /**
     * The pager height is the label area's measured height, or the screen height minus the status
     * bar when the layout is not measured yet, minus a fixed stack of dimensions.
     */
    private int getDesireHeight() {
        int desireHeight = 0;
        int listHeight = 0;
        ListBrowserActivity mBrowserActivity = (ListBrowserActivity) mactivity;
        ViewGroup labelLayout = (ViewGroup) mBrowserActivity.findViewById(R.id.migu_customlization_label);
        int screenHeight = mactivity.getResources().getDisplayMetrics().heightPixels - UIUtils.getStatusBarHeight(mactivity);
        if (labelLayout != null && labelLayout.getMeasuredHeight() > 0) {
            listHeight = labelLayout.getMeasuredHeight();
        } else {
            listHeight = screenHeight;
        }

        int offset = 0;
        // getALLDpi returns 0 when reflection fails, so the offset then stays 0. When it is
        // applied, the offset cancels the dp_20 subtracted below.
        if (getALLDpi() - getIncludeVirtualKeyboard() > 0) {
            offset = (int) mactivity.getResources().getDimension(R.dimen.dp_20);
        }
        desireHeight = (listHeight
                - (int) mactivity.getResources().getDimension(R.dimen.dp_143)
                - Utils.dip2px(mactivity, 0.5f) - (int) mactivity.getResources().getDimension(R.dimen.dp_100)
                - (int) mactivity.getResources().getDimension(R.dimen.dp_46)
                - (int) mactivity.getResources().getDimension(R.dimen.dp_18)
                - (int) mactivity.getResources().getDimension(R.dimen.dp_27)
                - (int) mactivity.getResources().getDimension(R.dimen.dp_20))
                + offset;
        return desireHeight;
    }

    /**
     * Inflates a fresh row on every call and adds a new set of dots to it. The page views in mList
     * are shared between rows, which is why instantiateItem detaches them first.
     */
    @Override
    public View getView(int position, ViewGroup parent) {
        View convertView = inflater.inflate(R.layout.customization_label_item_layout, parent,
                false);

        mDotsLayout = (LinearLayout) convertView.findViewById(R.id.ll_dot);

        mViewPager = (SlideViewPager) convertView.findViewById(R.id.vp_label);

        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setAdapter(mPagerAdapter);
        ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = mactivity.getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = getDesireHeight();
            mViewPager.setLayoutParams(layoutParams);
        }
        int length = mLabelItems.length;
        // The dot count matches the page count from InitView: it is ceil(length / 8), capped at 3.
        // For example, 8 labels give 1 dot, 9 give 2, and 17 or more give 3.
        int count = length / 8 >= 3 ? 3 : (length % 8 != 0 ? length / 8 + 1 : length / 8);
        initDots(count, parent);
        updateView(convertView, position, parent);
        return convertView;
    }

    private void initDots(int count, ViewGroup parent) {
        for (int i = 0; i < count; i++) {
            View inflateView = initDot(parent);
            mDotsLayout.addView(inflateView);
        }
        View dot = mDotsLayout.getChildAt(0);
        // The first dot starts selected to match page 0, which is the pager's initial page.
        dot.setSelected(true);
    }

    private View initDot(ViewGroup parent) {
        Context context = mactivity.getApplicationContext();
        int layoutId = R.layout.migu_custonization_label_dot;
        LayoutInflater from = LayoutInflater.from(context);
        return from.inflate(layoutId, parent, false);
    }
    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
    }

    public void notifyDataChange() {
    }

    public void onDestroy() {
    }

    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The stored page is what the label click callback uses to turn a position into an
            // array index.
            mCurrentPage = position;
            for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                if (i == position) {
                    mDotsLayout.getChildAt(i).setSelected(true);
                } else {
                    mDotsLayout.getChildAt(i).setSelected(false);
                }
            }

        }

    };

    /**
     * Pages are the prebuilt label views from mList, and each page object is the view itself.
     */
    class MyPagerAdapter extends PagerAdapter {

        private ArrayList<View> mViews;

        public MyPagerAdapter(ArrayList<View> views) {
            this.mViews = views;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the view it added.
            return view == object;
        }

        @Override
        public int getCount() {
            return this.mViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews.get(position));
        }

        @Override
        public int getItemPosition(Object object) {

            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                if (mViews.size() > 0) {
                    // A view with a parent cannot be added to another ViewGroup, so the view is
                    // first removed from any earlier pager that holds it.
                    ViewParent vp = mViews.get(position).getParent();
                    if (vp != null) {
                        ViewGroup parent = (ViewGroup) vp;
                        parent.removeView(mViews.get(position));
                    }
                    container.addView(mViews.get(position));
                    return mViews.get(position);
                } else {
                    return null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }

        }
    }

    /**
     * Posts the local app and media lists as a UTF-8 form body. If encoding fails, entity stays
     * null and the request is still sent.
     */
    private void postUploadLocalInfo(String apps, String videos) {
        List<BasicNameValuePair> nameValues = new ArrayList<BasicNameValuePair>();
        nameValues.add(new BasicNameValuePair("imei", Utils.getUUID(mactivity)));
        nameValues.add(new BasicNameValuePair("msisdn", MiguApplication.getTokenInfo(
                mactivity).msisdn));
        nameValues.add(new BasicNameValuePair("apps", apps));
        nameValues.add(new BasicNameValuePair("medias", videos));
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(nameValues, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        DataLoader loader = DataLoader.getDefault(mactivity);
        String baseUrl = MiguApplication.getServiceAddress(mactivity).getPPSBaseAddress();
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        pairs.add(new BasicNameValuePair("requestid", "reportpos_local_info_v1"));
        loader.loadUrl(UriBuilder.buildUri(baseUrl, pairs).toString(), entity,
                MiguApplication.getDefaultHttpHeaderMaker(mactivity), new JsonBaseParser(
                        mactivity) {
                    @Override
                    protected boolean parseJsonData(JsonObjectReader reader, String dataid,
                            boolean bFromCache) throws UniformErrorException {
                        try {
                            if (reader != null) {
                                ScanRetInfo ret = new ScanRetInfo();
                                reader.readObject(ret);
                                if (ret.retcode == 0) {
                                    AspLog.d(TAG, "retcode=" + ret.retcode);
                                } else {
                                    AspLog.d(TAG, "retcode=" + ret.retcode);
                                }
                                // Any retcode is stored, whether zero or not; exceptions are only
                                // logged and leave the stored value unchanged.
                                CustomizatonUtil.setUploadFileRet(mactivity, ret.retcode);

                            }
                        } catch (Exception e) {
                            AspLog.d(TAG, "retcode=" + e.toString() + "reason=" + dataid);
                        }
                        return false;
                    }
                });

    }


    /**
     * 获取屏幕可用高度（不含虚拟按键）
     */
    @SuppressWarnings("deprecation")
    private int getIncludeVirtualKeyboard() {
        int screenHeight = mactivity.getWindowManager().getDefaultDisplay()
                .getHeight();
        return screenHeight;
    }

    /**
     * 通过反射获取屏幕真实高度（含虚拟按键）
     */
    private int getALLDpi() {
        int heightPixels = 0;
        Display display = mactivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        Class<?> c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, metrics);
            heightPixels = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return heightPixels;
    }
}
