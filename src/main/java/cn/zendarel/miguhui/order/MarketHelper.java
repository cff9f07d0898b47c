/*
 * Decides once per calendar day and per phone number whether a marketing prompt should show, and
 * talks to the server for marketing config, award queries, H5 usage reports and order reports.
 * Display state lives in encrypted multi-process preferences: a yyyyMMdd day stamp plus two
 * comma-separated msisdn lists. getMarketDate is the only reader of the stamp and empties both
 * lists whenever it is not today, so every stamp read also acts as the daily reset.
 * RequestMarketConfigData fills the static config array that queryAllMarketAward and
 * reportEventH5IfNeccessary read, and until that array is set they return without a request. Order
 * reports are written to the statistics database before each upload and deleted only when the
 * server answers code 1, so reportMarket2Server can resend leftovers.
 */
package cn.zendarel.miguhui.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.statistics.StatLogDBTool;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.NetworkManager;
import elmero.util.ThreadUtil;
import elmero.util.cypher.CryptSharedPreferences;

public class MarketHelper {
    /**
     * Each REQUESTID value is sent as the requestid query parameter of a URL built by
     * UriBuilder.buildPPSUri; the order report passes its id inline instead.
     */
    public static final String REQUESTID_GetMarketConfig = "bizconfig_v1";
    public static final String REQUESTID_QueryMarketAward = "biz_queryaward_v1";
    public static final String REQUESTID_ReportEvent_H5 = "event_h5use_v1";

    /**
     * All display state below lives in this one preference file, opened through
     * CryptSharedPreferences in the multi-process mode from Utils.
     */
    private static final String PREF_NAME = "cn.zendarel.miguhui.order.marketdate";
    /**
     * Day stamp in yyyyMMdd form from the device clock and default locale, compared
     * case-insensitively with today's stamp.
     */
    private static final String MARKET_DATE = "marketdate";
    /**
     * Comma-separated msisdns added by setMarketMsisdn, used by the non-first-login branch of
     * ValidateIsNeedShow.
     */
    private static final String MARKET_MSISDN = "marketmsisdn";
    /**
     * Comma-separated msisdns added by setIsFirstLogin, used only by the first-login branch of
     * ValidateIsNeedShow.
     */
    private static final String MARKET_FIRSTMSISDN = "marketfirstmsisdn";
    
    private static final String MARKET_FIRSTLOGIN = "marketfirstlogin";
    /**
     * A querypos value; the award queries fire only for configs whose querypos equals the value
     * passed in.
     */
    public static final int QueryPos_By_Authority = 0;

    /**
     * Config list from the last parsed bizconfig_v1 response, replaced as a whole on each parse;
     * null until the first parse, and set to whatever configs holds, which may itself be null.
     */
    private static ConfigData[] mConfigDatas;

    /**
     * Appends the logged-in user's msisdn to the market list unless it is already present, and
     * moves the day stamp to today when it differs.
     */
    public static void setMarketMsisdn(final Context context) {
        SharedPreferences sharedPreferences = CryptSharedPreferences.getSharedPreferences(context, PREF_NAME,
                Utils.getMODE_MULTI_PROCESS());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String marketMsidns = getMarketMsisdn(context);

        // When the msisdn is already listed nothing is put, and the commit below writes no change.
        if (!containsMsisdn(context, marketMsidns)) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String date_str = sdf.format(date);

            // Besides returning the stored stamp, this call empties both msisdn lists through its
            // own editor when the stamp is not today.
            String mLastDates = getMarketDate(context);

            if (!mLastDates.equalsIgnoreCase(date_str)) {
                editor.putString(MARKET_DATE, date_str);
            }

            // An empty list takes the msisdn alone so no leading comma appears; otherwise it is
            // appended, e.g. list "a" with msisdn "b" is written as "a,b".
            if (TextUtils.isEmpty(marketMsidns)) {
                editor.putString(MARKET_MSISDN, MiguApplication.getTokenInfo(context).msisdn);
            } else {
                StringBuilder buf = new StringBuilder(marketMsidns).append(",").append(MiguApplication.getTokenInfo(context).msisdn);
                editor.putString(MARKET_MSISDN, buf.toString());
            }
        }

        editor.commit();
    }

    /**
     * Writes today's stamp on every call and adds the current msisdn to the first-login list if
     * absent, so IsFirstLogin returns false for that number until the stamp changes.
     */
    public static void setIsFirstLogin(final Context context) {
        SharedPreferences sharedPreferences = CryptSharedPreferences.getSharedPreferences(context, PREF_NAME,
                Utils.getMODE_MULTI_PROCESS());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String date_str = sdf.format(date);

        // Clears both lists first when the stored day is not today.
        getMarketDate(context);

        editor.putString(MARKET_DATE, date_str);

        // Read straight from the preferences, after getMarketDate above has run any day-change
        // reset.
        String firstMsisdn = sharedPreferences.getString(MARKET_FIRSTMSISDN, "");
        // Same append rule as setMarketMsisdn: an empty list gets the msisdn alone, otherwise it
        // follows a comma.
        if (!containsMsisdn(context, firstMsisdn)) {
            if (TextUtils.isEmpty(firstMsisdn)) {
                editor.putString(MARKET_FIRSTMSISDN, MiguApplication.getTokenInfo(context).msisdn);
            } else {
                StringBuilder buf = new StringBuilder(firstMsisdn).append(",").append(MiguApplication.getTokenInfo(context).msisdn);
                editor.putString(MARKET_FIRSTMSISDN, buf.toString());
            }
        }

        editor.commit();
    }

    /**
     * Exact, case-sensitive match of the token's msisdn against each comma-separated entry; null
     * or empty input gives false. Example: "a,b" with msisdn "b" splits to [a, b] and returns
     * true, while "ab" with msisdn "b" returns false. The token msisdn must be non-null whenever
     * the list is non-empty, since equals is called on it.
     */
    private static boolean containsMsisdn(final Context context, final String strmsisdns) {
        boolean containsFlag = false;
        if (!TextUtils.isEmpty(strmsisdns)) {
            String delim = ",";
            String[] datelist = Pattern.compile(delim).split(strmsisdns);
            for (int i = 0; i < datelist.length; i++) {
                if (MiguApplication.getTokenInfo(context).msisdn.equals(datelist[i])) {
                    containsFlag = true;
                    break;
                }
            }
        }

        return containsFlag;
    }

    /**
     * @param context
     * @param isFirstLogin
     *            是否是第一次登陆
     * @return 是否需要显示；true表示显示；false表示不显示
     */
    public static boolean ValidateIsNeedShow(final Context context, boolean isFirstLogin) {
        // Any day change answers true at once, and getMarketDate has already emptied both lists.
        // On the same day, the first-login path shows unless the msisdn is in the first-login
        // list, and the other path shows unless it is in the market list. Nothing is written here;
        // only setIsFirstLogin and setMarketMsisdn add entries, so the answer stays true until one
        // of them runs.
        boolean isNeedShow = false;

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String date_str = sdf.format(date);
        String mLastDates = getMarketDate(context);
        if (isFirstLogin) {
            if (!mLastDates.equalsIgnoreCase(date_str)) {
                isNeedShow = true;
            } else {
                isNeedShow = IsFirstLogin(context);
            }
        } else {
            if (!mLastDates.equalsIgnoreCase(date_str)) {
                isNeedShow = true;
            } else {
                String marketMsisdns = getMarketMsisdn(context);
                if (!containsMsisdn(context, marketMsisdns)) {
                    isNeedShow = true;
                }
            }
        }

        return isNeedShow;
    }

    /**
     * Empties both msisdn lists and leaves the day stamp untouched; the setters write the new
     * stamp themselves.
     */
    private static void cleanMsisdn(final Context context) {
        SharedPreferences sharedPreferences = CryptSharedPreferences.getSharedPreferences(context, PREF_NAME,
                Utils.getMODE_MULTI_PROCESS());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(MARKET_MSISDN, "");
        editor.putString(MARKET_FIRSTMSISDN, "");
        editor.commit();
    }

    private static String getMarketMsisdn(final Context context) {
        SharedPreferences sharedPreferences = CryptSharedPreferences.getSharedPreferences(context, PREF_NAME,
                Utils.getMODE_MULTI_PROCESS());

        return sharedPreferences.getString(MARKET_MSISDN, "");
    }

    /**
     * Returns the stamp as stored before any reset, or an empty string when none was saved. An
     * empty or older stamp differs from today's, so that call clears the lists and the caller also
     * sees a value unequal to today.
     */
    private static String getMarketDate(final Context context) {
        SharedPreferences sharedPreferences = CryptSharedPreferences.getSharedPreferences(context, PREF_NAME,
                Utils.getMODE_MULTI_PROCESS());
        String mLastDates = sharedPreferences.getString(MARKET_DATE, "");

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String date_str = sdf.format(date);

        if (!date_str.equalsIgnoreCase(mLastDates)) {
            cleanMsisdn(context);
        }

        return mLastDates;
    }

    /**
     * True when the current msisdn is absent from the first-login list, including when that list
     * is empty.
     */
    private static boolean IsFirstLogin(final Context context) {
        SharedPreferences sharedPreferences = CryptSharedPreferences.getSharedPreferences(context, PREF_NAME,
                Utils.getMODE_MULTI_PROCESS());

        String firstMsisdn = sharedPreferences.getString(MARKET_FIRSTMSISDN, "");
        return !containsMsisdn(context, firstMsisdn);
    }

    /**
     * 上报订购记录
     * @param context Context
     */
    public static void reportMarket2Server(final Context context) {
        // Runs on ThreadUtil's worker so the database read stays off the calling thread; each
        // record goes through reportMarketData, which upserts it again before posting.
        ThreadUtil.queueWork(new Runnable() {
            @Override
            public void run() {
                List<MarketData> marketDatas = StatLogDBTool.getAllMarketData(context);
                // A null list from the database means nothing is sent.
                if (marketDatas != null) {
                    for (MarketData marketData : marketDatas) {
                        reportMarketData(context, marketData);
                    }
                }
            }
        });
    }
    /**
     * The context is unused; returns the shared static array itself, null before a config response
     * has been parsed.
     */
    public static ConfigData[] getConfigData(final Context context) {
        return mConfigDatas;
    }

    /**
     * Starts an asynchronous load of the market config with no request body; the parser below runs
     * when the response arrives and writes into static state and preferences.
     */
    public static void RequestMarketConfigData(final Context context) {
        String configUrl = UriBuilder.buildPPSUri(context, new BasicNameValuePair("requestid", REQUESTID_GetMarketConfig)).toString();

        DataLoader.getDefault(context).loadUrl(configUrl, (HttpEntity) null, MiguApplication.getDefaultHttpHeaderMaker(context),
                new JsonBaseParser(context) {
                    @Override
                    protected boolean parseJsonData(JsonObjectReader reader, String tag, boolean noData)
                            throws UniformErrorException {
                        MarketConfig marketConfig = new MarketConfig();

                        if (reader != null) {
                            try {
                                // Any exception while reading or storing is printed, and only the
                                // steps after the failing one are skipped; a failed read leaves
                                // mConfigDatas as it was.
                                reader.readObject(marketConfig);

                                if (marketConfig != null) {
                                    MarketHelper.mConfigDatas = marketConfig.configs;

                                    Utils.storePreferenceAdvstatus(context, marketConfig.advstatus);

                                    // syncWhiteAddrList is called only for a non-empty urlconfigs
                                    // list; e.g. two entries give a two-element hosts array
                                    // holding their url values in order.
                                    if ((marketConfig.urlconfigs != null) && (marketConfig.urlconfigs.length > 0)) {
                                        int count = marketConfig.urlconfigs.length;
                                        String[] hosts = new String[count];
                                        for (int i = 0; i < count; i++) {
                                            hosts[i] = marketConfig.urlconfigs[i].url;
                                        }
                                        Utils.syncWhiteAddrList(context, hosts);
                                    }
                                    Utils.storePreferenceTaskstatus(context, marketConfig.taskstate);
                                    Utils.storePreferenceAdvbannerState(context, marketConfig.advbanner);
                                    Utils.storePreferenceAdvscreenState(context, marketConfig.advscreen);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return false;
                    }
                });
    }

    /**
     * Queries one config's award only when the config is non-null, has a bizid, has any non-zero
     * status and its querypos equals the one passed; otherwise it returns with no request and no
     * listener call.
     */
    public static void queryMarketAward(final Context context, ConfigData config, int querypos, final IQueryAwardListener IListener) {
        if ((config != null) && !TextUtils.isEmpty(config.bizid)) {
            if ((config.status != 0) && (querypos == config.querypos)) {
                String queryUrl = UriBuilder.buildPPSUri(context, new BasicNameValuePair("requestid", REQUESTID_QueryMarketAward),
                        new BasicNameValuePair("bizid", config.bizid)).toString();
                DataLoader.getDefault(context).loadUrl(queryUrl, (HttpEntity) null, MiguApplication.getDefaultHttpHeaderMaker(context),
                        new QueryAwardParser(context, IListener, config));
            }
        }
    }
    
    /**
     * Unlike queryMarketAward, status must be exactly 1. With configs (status 1, querypos 0),
     * (status 2, querypos 0) and (status 1, querypos 3), querypos 0 queries only the first. Each
     * match sends its own request with its own parser, so the listener may be called once per
     * matching config.
     */
    public static void queryAllMarketAward(final Context context, int querypos, final IQueryAwardListener IListener) {
        ConfigData[] configDatas = getConfigData(context);
        if ((configDatas == null) || (configDatas.length == 0)) {
            return;
        }
        
        for (ConfigData config : configDatas) {
            if ((config.status == 1)
                    && (querypos == config.querypos)
                    && !TextUtils.isEmpty(config.bizid)) {
                String queryUrl = UriBuilder.buildPPSUri(context, new BasicNameValuePair("requestid", REQUESTID_QueryMarketAward),
                        new BasicNameValuePair("bizid", config.bizid)).toString();
                DataLoader.getDefault(context).loadUrl(queryUrl, (HttpEntity) null, MiguApplication.getDefaultHttpHeaderMaker(context),
                        new QueryAwardParser(context, IListener, config));
            }
        }
    }

    /**
     * Posts reportUrl as a usage event when at least one loaded config has a bizid and status 1;
     * reportUrl itself is not compared with the configs. An empty URL or unloaded config returns
     * without calling the listener.
     */
    public static void reportEventH5IfNeccessary(final Context context, String reportUrl, final IReportH5UseListener IListener) {
        if (TextUtils.isEmpty(reportUrl)) {
            return;
        }

        // 遍历匹配是否需要H5上报
        if (mConfigDatas == null) {
            return;
        }

        boolean needReportH5 = false;
        for (ConfigData config : mConfigDatas) {
            if ((!TextUtils.isEmpty(config.bizid)) && (config.status == 1)) {
                needReportH5 = true;
                break;
            }
        }

        if (needReportH5) {
            String report_Url = UriBuilder.buildPPSUri(context, new BasicNameValuePair("requestid", REQUESTID_ReportEvent_H5))
                    .toString();

            String imei = NetworkManager.getIMEI(context);
            // uid is the msisdn when the token reports a login, otherwise the device IMEI from
            // NetworkManager.
            String uid = MiguApplication.getTokenInfo(context).isLogged() ? MiguApplication.getTokenInfo(context).msisdn : imei;
            List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("url", reportUrl));
            postParameters.add(new BasicNameValuePair("uid", uid));
            UrlEncodedFormEntity postEntity = null;
            // UTF-8 is always supported by the Java platform, so this catch is not expected to
            // run.
            try {
                postEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            DataLoader.getDefault(context).loadUrl(report_Url, postEntity, MiguApplication.getDefaultHttpHeaderMaker(context), new ReportH5Parser(context, IListener, reportUrl));
        }
    }

    /**
     * 上报订购信息
     * @param context Context
     * @param data MarketData
     */
    public static void reportMarketData(final Context context, MarketData data) {
        if (data != null) {
            String post_url = UriBuilder.buildPPSUri(context, new BasicNameValuePair("requestid", "orderreport_v1")).toString();

            List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("contentid", data.contentid));
            postParameters.add(new BasicNameValuePair("programid", data.programid));
            postParameters.add(new BasicNameValuePair("type", data.type));
            postParameters.add(new BasicNameValuePair("price", data.price));
            // The server's phone field is filled from the record's userid.
            postParameters.add(new BasicNameValuePair("phone", data.userid));
            UrlEncodedFormEntity postEntity = null;
            try {
                postEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // 订购上报计日志
            StatLogDBTool.insertOrUpdateMarketData(context, data);

            DataLoader.getDefault(context).loadUrl(post_url, postEntity, MiguApplication.getDefaultHttpHeaderMaker(context), new MarketJsonParser(context, data));
        }
    }

    /**
     * Settles one stored order record after upload: code 1 deletes it, any other code upserts it
     * again, and a null reader or unreadable body leaves it as stored for the next
     * reportMarket2Server pass.
     */
    static class MarketJsonParser extends JsonBaseParser {
        public MarketJsonParser(Context context, MarketData data) {
            super(context);
            mMarketData = data;
            mContext = context;
        }

        private Context mContext;
        private MarketData mMarketData;

        @Override
        protected boolean parseJsonData(JsonObjectReader reader, String tag, boolean noData) throws UniformErrorException {
            OrderReportResult orderResult = new OrderReportResult();

            if (reader != null) {
                try {
                    reader.readObject(orderResult);
                } catch (Exception e) {
                    orderResult = null;
                }
                if (orderResult != null) {
                    // 请求结果：1-成功
                    if (orderResult.code == 1) {
                        StatLogDBTool.deleteMarketData(mContext, mMarketData);
                    } else {
                        StatLogDBTool.insertOrUpdateMarketData(mContext, mMarketData);
                    }
                }
            }
            return false;
        }
    }

    /**
     * Filled by readObject from the order report response; code 1 is the success value checked by
     * MarketJsonParser.
     */
    static class OrderReportResult {
        public int code;
        public String errormsg;
    }

    /**
     * Turns the H5 report response into one listener call: onSuccess for code 1, onFailure with
     * the server's errormessage for other codes, and onFailure with an empty message when reading
     * throws. A null listener means no call.
     */
    static class ReportH5Parser extends JsonBaseParser {
        private Context mContext;
        private IReportH5UseListener IListener;
        private String mReportUrl;

        public ReportH5Parser(Context context, IReportH5UseListener IListener, String reportUrl) {
            super(context);
            this.IListener = IListener;
            mContext = context;
            mReportUrl = reportUrl;
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader reader, String tag, boolean noData) throws UniformErrorException {
            H5ReportResult reportResult = new H5ReportResult();

            try {
                reader.readObject(reportResult);
            } catch (Exception e) {
                reportResult = null;
                if (IListener != null) {
                    IListener.onFailure(mReportUrl, "");
                }
            }
            if (reportResult != null) {
                // 请求结果：1-成功
                if (reportResult.code == 1) {
                    if (IListener != null) {
                        IListener.onSuccess(mReportUrl);
                    }
                } else {
                    if (IListener != null) {
                        IListener.onFailure(mReportUrl, reportResult.errormessage);
                    }
                }
            }
            return false;
        }
    }

    static class H5ReportResult {
        public int code;
        public String errormessage;
    }

    /**
     * Receives the same reportUrl that was passed to reportEventH5IfNeccessary, so one listener
     * can tell several reports apart.
     */
    public static interface IReportH5UseListener {
        void onSuccess(String reportUrl);

        void onFailure(String reportUrl, String failmsg);
    }

    /**
     * Reports one config's award result: retcode 1 passes slogan and jumpurl to onSuccess, any
     * other retcode goes to onFailure, and a read exception reaches onFailure with ret 2, the same
     * value a server retcode of 2 gives.
     */
    static class QueryAwardParser extends JsonBaseParser {
        private Context mContext;
        private ConfigData mConfigData;
        private IQueryAwardListener IListener;

        public QueryAwardParser(Context context, IQueryAwardListener IListener, ConfigData config) {
            super(context);
            this.IListener = IListener;
            mContext = context;
            mConfigData = config;
        }

        @Override
        protected boolean parseJsonData(JsonObjectReader reader, String tag, boolean noData) throws UniformErrorException {
            QueryAwardResult awardResult = new QueryAwardResult();

            try {
                reader.readObject(awardResult);
            } catch (Exception e) {
                awardResult = null;
                if (IListener != null) {
                    IListener.onFailure(2, mConfigData);
                }
            }
            if (awardResult != null) {
                // 请求结果：1-成功
                if (awardResult.retcode == 1) {
                    if (IListener != null) {
                        IListener.onSuccess(awardResult.slogan, awardResult.jumpurl, mConfigData);
                    }
                } else {
                    if (IListener != null) {
                        IListener.onFailure(awardResult.retcode, mConfigData);
                    }
                }
            }
            return false;
        }
    }

    /**
     * Target of readObject for the bizconfig_v1 response: the four flags go to Utils preferences,
     * the urlconfigs url values to syncWhiteAddrList, and configs to mConfigDatas.
     */
    static class MarketConfig {
        public boolean advstatus;// 网站推广开关状态
        public boolean taskstate;// 任务开关状态
        public boolean advbanner;// Banner广告的开关状态
        public boolean advscreen;// 闪屏广告的开关状态
        public UrlData[] urlconfigs;// H5网页放通列表
        public ConfigData[] configs;
    }

    /**
     * retcode 1 is the success value; slogan and jumpurl are passed unchanged to the listener.
     */
    static class QueryAwardResult {
        public int retcode;
        public String slogan;
        public String jumpurl;
    }

    /**
     * Each callback carries the queried config, so one listener can serve the several requests
     * queryAllMarketAward may start.
     */
    public static interface IQueryAwardListener {
        void onSuccess(String slogan, String jumpurl, ConfigData configData);

        void onFailure(int ret, ConfigData configData);
    }
}
