/*
 * Builds analytics event records as single strings of fields joined by the unit-separator
 * character and hands them to AspireStatSdk for upload. A Builder collects device, network,
 * screen, session and login details in its constructor. Callers then set event-specific fields
 * through chained setters. build() stamps the operation time and joins 34 fields in a fixed order
 * into a MiguEvent, whose report() logs the record and sends it. Static helpers map content-type
 * codes to consume event types and normalise content ids to a 20-character form that starts with a
 * type digit.
 */
package cn.zendarel.miguhui.statistics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.login.LoginHelper;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.util.Utils;

import elmero.util.AspLog;
import elmero.util.NetworkManager;

public class MiguEvent {
    /**
     * The value is U+001F, the ASCII unit separator. A field value that contains this character
     * would shift every later field when the record is split on it.
     */
    public static final String FIELD_SEPARATOR = "\u001F";
    public static final String LINE_SEPARATOR = "\r\n";

    /**
     * These codes go into the EVENT field through Builder.setEvent. The meaning of the EVENT_type
     * field depends on which of these events it accompanies.
     */
    public final static int EVENT_REGISTER = 1;
    public final static int EVENT_LOGIN = 2;
    public final static int EVENT_CLICK = 3;
    public final static int EVENT_PAGE_VIEW = 4;
    public final static int EVENT_AD_CLICK = 5;
    public final static int EVENT_SEARCH = 6;
    public final static int EVENT_CONTENT_CONSUME = 7;
    public final static int EVENT_PRODUCT_ORDER = 8;
    public final static int EVENT_SHARE = 9;
    public final static int EVENT_DOWNLOAD = 10;
    public final static int EVENT_PACKAGE_ORDER = 11;
    public final static int EVENT_LIKE = 12;
    public final static int EVENT_FAVOR = 13;
    public final static int EVENT_CREATE_LIST=14;
    public final static int EVENT_ADD_LIST=15;
    public final static int EVENT_NOTIFICATION=16;
    public final static int EVENT_POPUP=17;
    public final static int EVENT_SUBMIT_MARK=18;

    public final static int EVENT_API_VOKE=20;//调用API统计事件

    public final static int EVENT_LAUNCHER = 99;

    public final static int PLATFORM_ANDROID = 1;
    public final static int PLATFORM_IPHONE = 2;

    public final static int PROVIDER_CMCC = 1;
    public final static int PROVIDER_CTCC = 2;
    public final static int PROVIDER_CUCC = 3;

    /**
     * The Builder constructor picks one of these codes from the network class name. Any name other
     * than WLAN, 2G, 3G or 4G leaves the field empty.
     */
    public final static int NETWORK_TYPE_WIFI = 0;
    public final static int NETWORK_TYPE_2G = 1;
    public final static int NETWORK_TYPE_3G = 2;
    public final static int NETWORK_TYPE_4G = 3;

    /**
     * Chosen by login state in the Builder constructor. A guest also gets empty passid and
     * passid_type fields.
     */
    public static final String ROLE_TYPE_GUEST = "G";
    public static final String ROLE_TYPE_REGISTER_USER = "R";

    /**
     * PHONENO is used when the token has a non-empty msisdn. Otherwise USERACCOUNT is used
     * together with the token's passid.
     */
    public static final int PASSID_TYPE_PHONENO = 1;
    public static final int PASSID_TYPE_USERACCOUNT = 2;

    // 事件页面
    public static final int PAGE_ID_UNKNOW = -1;
    /**
     * Page ids reach the record through setPageId. Passing PAGE_ID_UNKNOW (-1) to setPageId(int)
     * leaves the field empty, because negative ids are dropped.
     */
    public final static int PAGE_ID_GAME_DETAIL = 101;
    public final static int PAGE_ID_VIDEO_DETAIL = 103;
    public final static int PAGE_ID_MUSIC_DETAIL = 104;
    public final static int PAGE_ID_CARTOON_DETAIL = 105;
    public static final int PAGE_ID_BOOK_DETAIL = 102;
    public static final int PAGE_ID_MUSICLIST_DETAIL = 106;
    public static final int PAGE_ID_LIVE_DETAIL = 107;
    
    public static final int PAGE_ID_RANK_VIDEO = 840;
    public static final int PAGE_ID_RANK_COMIC = 841;
    public static final int PAGE_ID_RANK_CARTOON = 842;


    public static final int PAGE_ID_LOGIN = 201;
    public static final int PAGE_ID_REGISTER = 202;

    public static final int PAGE_ID_SEARCH = 401;

    public static final int PAGE_ID_TOPIC = 501;

    public static final int PAGE_ID_ADVERT = 601;

    public final static int PAGE_ID_RECOMMEND_CHANNEL = 700;

    public final static int PAGE_ID_VIDEO_CHANNEL = 910;
    public final static int PAGE_ID_BOOK_CHANNEL = 911;
    public final static int PAGE_ID_MUSIC_CHANNEL = 912;
    public static final int PAGE_ID_CARTOON_CHANNEL = 914;
    public static final int PAGE_ID_GAME_CHANNEL = 913;
    public static final int PAGE_ID_LIVE_CHANNEL = 916;

    public static final int PAGE_ID_MINE_EXCLUSIVE = 915;

    public static final int PAGE_ID_CHANNEL_NAVIGATION = 902;
    public static final int PAGE_ID_MINE_NAVIGATION = 903;
    public static final int PAGE_ID_RANK_NAVIGATION = 904;
    public static final int PAGE_ID_DISCOVERY_CHANNEL = 917;
    public static final int PAGE_ID_HOME = 901;

    public static final int PAGE_ID_FAVOR_COMIC = 802;
    public static final int PAGE_ID_FAVOR_MUSIC = 804;
    public static final int PAGE_ID_FAVOR_CARTOON = 803;
    public static final int PAGE_ID_FAVOR_VIDEO = 801;
    public static final int PAGE_ID_FAVOR_PLAYLIST = 805;
    public static final int PAGE_ID_FAVOR_READ = 806;
    public static final int PAGE_ID_RANK_CHANNEL = 799;
    public static final int PAGE_ID_FAVOR_LIVE = 807;
    public static final int PAGE_ID_FAVOR = 808;
    public static final int PAGE_ID_ORDER = 800;
    public static final int PAGE_ID_RANK_MUSIC = 843;
    public static final int PAGE_ID_RANK_READ = 844;
    public static final int PAGE_ID_RANK_GAME = 845;

    public static final int PAGE_ID_HISTORY = 819;
    public static final int PAGE_ID_HISTORY_MUSIC = 823;
    public static final int PAGE_ID_HISTORY_CARTOON = 822;
    public static final int PAGE_ID_HISTORY_COMIC = 821;
    public static final int PAGE_ID_HISTORY_VIDEO = 820;
    public static final int PAGE_ID_HISTORY_READ = 824;

    public static final int PAGE_TYPE_GAME = 1;
    public static final int PAGE_TYPE_MUSIC = 2;
    public static final int PAGE_TYPE_VIDEO = 3;
    public static final int PAGE_TYPE_CARTOON = 4;
    public static final int PAGE_TYPE_BOOK = 5;

    public static final int PAGE_TYPE_RECOMMEND = 6;
    public static final int PAGE_TYPE_RANK = 7;
    public static final int PAGE_TYPE_SLIDEMENU = 8;
    public static final int PAGE_TYPE_MINE = 9;
    public static final int PAGE_TYPE_HOME = 10;

    /**
     * Zero passes the non-negative check in setPageId(int), so this id is written as "0" rather
     * than being skipped.
     */
    public final static int PAGE_ID_H5 = 0;

    public static final int PAGE_ID_NOTIFICATION = 2;

    public final static int PAGE_ID_ORDER_RECORD = 301;
    public final static int PAGE_ID_HELP_CENTER = 302;
    public final static int PAGE_ID_ONLINE_CUSTOM = 303;
    public static final int PAGE_ID_SETTINGS = 304;
    public static final int PAGE_ID_PACKAGE_ORDER_RECORD_DETAIL = 305;
    public final static int PAGE_ID_DOWNLOAD_RECORD = 306;
    public final static int PAGE_ID_FEEDBACK = 307;
    public final static int PAGE_ID_APPSCORE = 308;
    public final static int PAGE_ID_SUBSCRIBE_LIVE = 309;
    public final static int PAGE_ID_SUBSCRIBE_SALE = 310;
    public final static int PAGE_ID_MY_TASK = 311;


    // 事件类型
    public final static int EVENT_TYPE_PASSIVE = 0;
    public final static int EVENT_TYPE_ACTIVE = 1;

    /**
     * Event type values overlap between groups; for example, 1 is a phone payment, a game like and
     * a game share. A reader of the record can tell them apart only through the EVENT field.
     */
    public final static int EVENT_TYPE_PAY_PHONE = 1;
    public final static int EVENT_TYPE_PAY_ALI = 2;
    public final static int EVENT_TYPE_PAY_WX = 3;

    public final static int EVENT_TYPE_LIKE_APP = 0;
    public final static int EVENT_TYPE_LIKE_GAME = 1;
    public final static int EVENT_TYPE_LIKE_COMIC = 2;
    public final static int EVENT_TYPE_LIKE_CARTOON = 3;
    public final static int EVENT_TYPE_LIKE_MUSIC = 4;
    public final static int EVENT_TYPE_LIKE_BOOK = 5;
    public final static int EVENT_TYPE_LIKE_VIDEO = 6;
    public final static int EVENT_TYPE_LIKE_LIVE = 7;
    public final static int EVENT_TYPE_LIKE_MUSICLIST=8;

    /**
     * The add and create constants share the values 1 and 2. They are distinguished by using
     * EVENT_ADD_LIST or EVENT_CREATE_LIST as the event.
     */
    public final static int EVENT_TYPE_ADDSONGMENU =1;
    public final static int EVENT_TYPE_ADDBOOKMENU =2;
    public final static int EVENT_TYPE_CREATESONGMENU =1;
    public final static int EVENT_TYPE_CREATEBOOKMENU =2;


    public final static int EVENT_TYPE_SHARE_GAME = 1;
    public final static int EVENT_TYPE_SHARE_MUSIC = 2;
    public final static int EVENT_TYPE_SHARE_VIDEO = 3;
    public final static int EVENT_TYPE_SHARE_CARTOON = 4;
    public final static int EVENT_TYPE_SHARE_BOOK = 5;
    public final static int EVENT_TYPE_SHARE_MUSICLIST = 6;

    public static final int EVENT_TYPE_DOWNLOAD_GAME = 1;
    public static final int EVENT_TYPE_DOWNLOAD_MUSIC = 2;
    public static final int EVENT_TYPE_DOWNLOAD_VIDEO = 3;
    public static final int EVENT_TYPE_DOWNLOAD_CARTOON = 4;
    public static final int EVENT_TYPE_DOWNLOAD_BOOK = 5;
    public static final int EVENT_TYPE_DOWNLOAD_APP = 10;

    /**
     * transmissionContentTypeToEventType returns these values.
     */
    public static final int EVENT_TYPE_CONSUME_MUSIC = 2;
    public static final int EVENT_TYPE_CONSUME_VIDEO = 3;
    public static final int EVENT_TYPE_CONSUME_CARTOON = 4;
    public static final int EVENT_TYPE_CONSUME_BOOK = 5;
    public static final int EVENT_TYPE_CONSUME_LIVE = 6;
    public static final int EVENT_TYPE_CONSUME_AUDIOBOOK = 7;
    public static final int EVENT_TYPE_AUDIO_BOOK = 9;

    public static final int EVENT_TYPE_AD_BANNER = 0;
    public static final int EVENT_TYPE_AD_ADPLATFORM = 1;
    public static final int EVENT_TYPE_AD_SPLASH = 2;

    public static final int EVENT_TYPE_POPUP_MARKET = 0;
    public static final int EVENT_TYPE_POPUP_AD_SPLASH = 3;
    public static final int EVENT_TYPE_POPUP_AD_NATIVE = 2;
    public static final int EVENT_TYPE_POPUP_AD_BANNER = 4;

    /*
     * 搜索事件 event_type(1:游戲 2:音樂 3:影視 4:動漫 5: 閱讀 6:軟件 10:所有)
     */
    public static final int EVENT_TYPE_SEARCH_GAME = 1;
    public static final int EVENT_TYPE_SEARCH_MUSIC = 2;
    public static final int EVENT_TYPE_SEARCH_VIDEO = 3;
    public static final int EVENT_TYPE_SEARCH_CARTOON = 4;
    public static final int EVENT_TYPE_SEARCH_BOOK = 5;
    public static final int EVENT_TYPE_SEARCH_APP = 6;
    public static final int EVENT_TYPE_SEARCH_ALL = 10;

    public static final int EVENT_TYPE_MARK_BY_RECOMMENDATION = 0;

    public static final int EVENT_TYPE_NOTIFICATION_SHOW = 0;
    public static final int EVENT_TYPE_NOTIFICATION_CLICK = 1;

    /**
     * Written into the OBJECT_ID field through setObjectId(int).
     */
    public final static int OBJECT_ID_REGISTER = 1;
    public final static int OBJECT_ID_LOGIN = 2;
    public final static int OBJECT_ID_SEARCH = 3;
    public final static int OBJECT_ID_CONSUME = 4;
    public final static int OBJECT_ID_CHARPTER = 5;
    public final static int OBJECT_ID_SHARE = 6;
    public final static int OBJECT_ID_DOWNLOAD = 7;
    public final static int OBJECT_ID_SUBSCRIBE = 8;
    public final static int OBJECT_ID_ORDER_PKG = 9;
    public final static int OBJECT_ID_UNSUBSCRIBE = 10;
    public final static int OBJECT_ID_GUIDEENTER = 11;
    public final static int OBJECT_ID_MARKET_SLOGEN = 12;
    public final static int OBJECT_ID_KEYBOARD_SEAERCH = 13;
    public final static int OBJECT_ID_RATE_SWITCH = 14;
    public final static int OBJECT_ID_LIVE_CATEGORY = 15;
    public final static int OBJECT_ID_LIVE_CHANNEL = 16;
    public final static int OBJECT_ID_CHANNEL_CATEGORY = 17;
    public static final int OBJECT_ID_ADDSHORTCUT = 18;
    public static final int OBJECT_ID_SCREENSHARE = 19;
    
    public static final int OBJECT_ID_ENTRYCOLUMN = 20;
    public static final int OBJECT_ID_COLLECT = 21;
    public static final int OBJECT_ID_LIVE = 22;
    public static final int OBJECT_ID_LIVEREVIEW = 23;
    public static final int OBJECT_ID_LIVESUBSCRIBE = 24;
    public static final int OBJECT_ID_PURCHASE_PRODUCT = 25;
    public static final int OBJECT_ID_CREATE_UGCPOSTER = 26;
    public static final int OBJECT_ID_RECOMMENDATION_CARDENTRANCE = 27;
    public static final int OBJECT_ID_RECOMMENDATION_NOINTEREST = 28;
    public static final int OBJECT_ID_SUBSCRIBESALE = 29;
    public static final int OBJECT_ID_MINE_CANCELSUBSCRIBE = 30;
    public static final int OBJECT_ID_SignDaily = 31;

    // 分享目标话题
    public static final int TARGET_SHARE_WX = 1;
    public static final int TARGET_SHARE_WX_FRIENDS = 2;
    public static final int TARGET_SHARE_QQ = 3;
    public static final int TARGET_SHARE_SMS = 4;

    private Context mContext;
    /**
     * Holds the complete separator-joined record produced by Builder.build(), ready to send as is.
     */
    private String mEvent;

    /**
     * Private, so instances come only from Builder.build().
     */
    private MiguEvent(Context mContext, String event) {
        this.mContext = mContext;
        this.mEvent = event;
    }

    /**
     * Logs the record under the tag MiguEvent, then passes it to reportStatLog2Server with false
     * as the last argument. Calling report() twice passes the same record twice.
     */
    public void report() {
        AspLog.d("MiguEvent", mEvent);
        AspireStatSdk.reportStatLog2Server(mContext, mEvent, false);
    }
    /**
     * Maps a content-type code to an event type. For example, 2 gives 1, 3 and 4 both give
     * EVENT_TYPE_CONSUME_CARTOON (4), 11 gives 8, and 12 gives EVENT_TYPE_AUDIO_BOOK (9). Any
     * unlisted code, such as 1 or 9, gives 0.
     */
    public static int transmissionContentTypeToEventType(int contentType) {
        switch (contentType) {
        case 2:
            return 1;
        case 3:
        case 4:
            return EVENT_TYPE_CONSUME_CARTOON;
        case 5:
            return EVENT_TYPE_CONSUME_BOOK;
        case 6:
            return EVENT_TYPE_CONSUME_LIVE;
        case 7:
            return EVENT_TYPE_CONSUME_VIDEO;
        case 8:
            return EVENT_TYPE_CONSUME_MUSIC;
        case 10:
            return EVENT_TYPE_CONSUME_AUDIOBOOK;
        case 11:
            return 8;
        case 12:
            return EVENT_TYPE_AUDIO_BOOK;
        default:
            return 0;
        }
    }

    /**
     * 得到gcid
     * */
    public static String fixgcid(int contentType,String gcid,String cid){
        // Turns the content type into a type name with getType, then normalises one of the two ids
        // with fixgcid(String, String). For example, contentType 3 with cid "12345" gives type
        // "music" and the result "2" + fourteen zeros + "12345".
        String type=getType(contentType);
        // Content types 6 and 10, which getType names video and live, use gcid. Every other type
        // uses cid.
        if(contentType==6||contentType==10){
            return fixgcid(type, gcid);
        }else{
            return fixgcid(type, cid);
        }
    }
    
    /**
     * Codes 1 and 2 both map to "game". Codes without a case, such as 4 or 9, map to "". fixgcid
     * then treats "" as an unknown type and leaves a short id unpadded.
     */
    private static String getType(int type) {
        String primary;
        switch (type) {
        case 1:
        case 2:
        	primary = "game";
            break;
        case 3:
            primary = "music";
            break;
        case 5:
            primary = "book";
            break;
        case 6:
        	primary = "video";
            break;
        case 7:
        	primary = "cartoon";
            break;
        case 8:
        	primary = "comic";
            break;
        case 10:
            primary = "live";
            break;
        default:
        	primary = "";
            break;
        }
        return primary;
    }
     
    /**
     * 
     * 处理gcid: ids shorter than 20 chars get a type digit and zero padding up to 20 chars
     * */
    public static String fixgcid(String type, String gcid){
        // Null or empty ids give "" and never reach the length checks.
        if(TextUtils.isEmpty(gcid)){
          return "";
        }
        
        int len = gcid.length();
        // Ids of 20 characters or more are cut to their first 20 characters and get no type digit.
        // A 25-character id therefore loses its last 5 characters.
        if(len >= 20){
            return gcid.substring(0, 20);
        }
        
        // "read" is accepted here as well as "book", so callers that pass a type name directly can
        // use either.
        String typePrefix = "";
        if ("game".equals(type)) {
            typePrefix += "1";
        } else if ("music".equals(type)) {
            typePrefix += "2";
        } else if ("video".equals(type) || "live".equals(type)) {
            typePrefix += "3";
        } else if ("cartoon".equals(type) || "comic".equals(type)) {
            typePrefix += "4";
        } else if ("book".equals(type) || "read".equals(type)) {
            typePrefix += "5";
        } else{
            // An unrecognised type returns the id unchanged, so the result can be shorter than 20
            // characters.
            return gcid;
        }
        
        // Appends 20 - len - 1 zeros, so the type digit, the zeros and the id total exactly 20
        // characters. A 19-character id gets no zeros, and a 1-character id gets 18.
        for (int i = 0; i < 20 - len - 1; i++) {
            typePrefix += "0";
        }
        
        return typePrefix + gcid;
    }

    /**
     * Every setter returns this for chaining. Fields start as "", so any field that is never set
     * appears as an empty slot between separators in the record.
     */
    public static class Builder {
        private Context mContext;

        private String APP = "";
        private String APP_VERSION = "";
        /**
         * Appended as a number, so the record carries "1" for Android.
         */
        private int PLATFORM;
        private String OS_VERSION = "";
        private String MODEL_TYPE = "";
        private String DEVICE_ID = "";
        private String USER_IP = "";
        private String PROVIDER = "";
        private String NETWORK_TYPE = "";
        private String SCREEN = "";
        /**
         * Holds whatever setLastLoginTime receives and is written as the eleventh field.
         */
        private String last = "";
        private String UUID = "";
        private String SESSION_ID = "";
        /**
         * Assigned only in build(), so each build() call gets a fresh timestamp in milliseconds.
         */
        private long OP_TIME;
        private String CHANNEL = "";
        private String ROLE_TYPE = "";//用户角色类型
        private String passid = "";
        private String passid_type = "";
        private String EVENT = "";
        private String EVENT_type = "";

        private String PAGE_ID = "";
        private String PAGE_TYPE = "";
        private String OBJECT_ID = "";
        private String OBJECT = "";
        private String TARGET = "";

        private String START_TIME = "";
        private String END_TIME = "";

        private String S_CHANNEL = "";
        private String IMSI = "";
        private String IDFA = "";
        private String ORDER_ID = "";
        private String AI_ID="";
        private String RESR3="";
        private String RESR4="";


        /**
         * Device, network, session and login values are read once here. A Builder that is kept and
         * reused reports the state at construction time, not at build time.
         */
        public Builder(Context context) {
            this.mContext = context;
            this.APP = LoginHelper.getAppID();
            this.APP_VERSION = MiguApplication.getAppVersion();
            this.PLATFORM = PLATFORM_ANDROID;
            this.OS_VERSION = Build.VERSION.RELEASE;
            this.MODEL_TYPE = Build.DEVICE;
            this.DEVICE_ID = NetworkManager.getIMEI(context);
            this.USER_IP = Utils.getLocalIpAddress();
            // Carriers are checked in the order CMCC, CUCC, CTCC. If none matches, PROVIDER stays
            // empty.
            if (NetworkManager.isChinaMobileNet(context)) {
                this.PROVIDER = String.valueOf(PROVIDER_CMCC);
            } else if (NetworkManager.isUnicomNet(context)) {
                this.PROVIDER = String.valueOf(PROVIDER_CUCC);
            } else if (NetworkManager.isCTCcomNet(context)) {
                this.PROVIDER = String.valueOf(PROVIDER_CTCC);
            }

            String networkClassName = NetworkManager.getCurrentNetworkClassName(context);
            if ("WLAN".equals(networkClassName)) {
                this.NETWORK_TYPE = String.valueOf(NETWORK_TYPE_WIFI);
            } else if ("2G".equals(networkClassName)) {
                this.NETWORK_TYPE = String.valueOf(NETWORK_TYPE_2G);
            } else if ("3G".equals(networkClassName)) {
                this.NETWORK_TYPE = String.valueOf(NETWORK_TYPE_3G);
            } else if ("4G".equals(networkClassName)) {
                this.NETWORK_TYPE = String.valueOf(NETWORK_TYPE_4G);
            }
            
            // Stored as width*height in pixels of the default display, for example "1080*1920".
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            SCREEN = String.valueOf(width) + "*" + String.valueOf(height);

            UUID = Utils.getUUID(context);
            SESSION_ID = AspireStatSdk.getSessionId();
            CHANNEL = Utils.getPromoteChannel(context);
            // Login state decides the role, and for a logged-in user it also decides which
            // identifier fills passid.
            if (MiguApplication.isLogged(context)) {
                ROLE_TYPE = ROLE_TYPE_REGISTER_USER;
                TokenInfo tokenInfo = MiguApplication.getTokenInfo(context);
                if (!TextUtils.isEmpty(tokenInfo.msisdn)) {
                    passid_type = String.valueOf(PASSID_TYPE_PHONENO);
                    passid = tokenInfo.msisdn;
                } else {
                    passid_type =  String.valueOf(PASSID_TYPE_USERACCOUNT);
                    passid = tokenInfo.passid;
                }
            } else {
                ROLE_TYPE = ROLE_TYPE_GUEST;
            }
            S_CHANNEL=Utils.getPackageChannel(mContext);
            IMSI=NetworkManager.getSubscriberId(mContext);
        }

        /**
         * No null check. A null argument is stored, and build() then writes the text "null"
         * because StringBuilder.append does so for a null String.
         */
        public Builder setLastLoginTime(String userLast){
        	last = userLast;
            return this;
        }

        /**
         * Negative values are ignored and keep the previous value. For example, setEvent(3)
         * followed by setEvent(-1) still writes "3". The same rule holds for the other int setters
         * with this check.
         */
        public Builder setEvent(int event) {
            if (event >= 0) {
                EVENT = String.valueOf(event);
            }
            return this;
        }

        public Builder setEventType(int type) {
            if (type >= 0) {
                EVENT_type = String.valueOf(type);
            }
            return this;
        }

        /**
         * Null is ignored, but an empty string is accepted and clears the field.
         */
        public Builder setPageId(String pageId) {
            if (pageId != null) {
                PAGE_ID = pageId;
            }
            return this;
        }

        public Builder setPageId(int pageId) {
            if (pageId >= 0) {
                PAGE_ID = String.valueOf(pageId);
            }
            return this;
        }

        public Builder setPageType(int pageType) {
            if (pageType >= 0) {
                PAGE_TYPE = String.valueOf(pageType);
            }
            return this;
        }
        /**
         * Unlike setPageType(int), this overload does no check, so null is written as "null".
         */
        public Builder setPageType(String pageType) {
            PAGE_TYPE=pageType;
            return this;
        }
        public Builder setObjectId(int objectId) {
            if (objectId >= 0) {
                OBJECT_ID = String.valueOf(objectId);
            }
            return this;
        }

        /**
         * Stored without a check. A null value is written as "null", and a value containing the
         * field separator would split into extra fields.
         */
        public Builder setObject(String object) {
            OBJECT = object;
            return this;
        }

        public Builder setTarget(int target) {
            if (target >= 0) {
                TARGET = String.valueOf(target);
            }
            return this;
        }

        /**
         * Stored without a check. This overload can set values that the int overload rejects, such
         * as a negative number as text.
         */
        public Builder setTarget(String target) {
            TARGET=target;
            return this;
        }

        /**
         * Zero or negative times are ignored, so START_TIME stays empty unless a positive time is
         * given. setEndTime follows the same rule.
         */
        public Builder setStartTime(long startTime) {
            if (startTime > 0) {
                START_TIME = String.valueOf(startTime);
            }
            return this;
        }

        public Builder setEndTime(long endTime) {
            if (endTime > 0) {
                END_TIME = String.valueOf(endTime);
            }
            return this;
        }

        /**
         * set the order id
         */
        public Builder setOrderId(String orderId) {
            ORDER_ID = orderId;
            return this;
        }
        
        public Builder setAIID(String aiid){
        	AI_ID=aiid;
        	return this;
        }
        /**
         * 构造事件
         * */
        public MiguEvent build() {
            // The operation time is taken at build, not at construction, so it can be later than
            // the device and session values gathered in the constructor.
            this.OP_TIME = System.currentTimeMillis();

            // Fields are identified only by their position in the record. Adding, removing or
            // reordering an append shifts every later field for whatever parses the record.
            StringBuilder builder = new StringBuilder();

            builder.append(APP).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(APP_VERSION).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(PLATFORM).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(OS_VERSION).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(MODEL_TYPE).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(DEVICE_ID).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(USER_IP).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(PROVIDER).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(NETWORK_TYPE).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(SCREEN).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(last).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(UUID).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(SESSION_ID).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(OP_TIME).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(CHANNEL).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(ROLE_TYPE).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(passid).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(passid_type).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(EVENT).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(EVENT_type).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(PAGE_ID).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(PAGE_TYPE).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(OBJECT_ID).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(OBJECT).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(TARGET).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(START_TIME).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(END_TIME).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(S_CHANNEL).append(MiguEvent.FIELD_SEPARATOR);   
            builder.append(IMSI).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(IDFA).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(ORDER_ID).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(AI_ID).append(MiguEvent.FIELD_SEPARATOR);
            builder.append(RESR3).append(MiguEvent.FIELD_SEPARATOR);
            // The last field has no trailing separator, so the record has 34 fields and 33
            // separators.
            builder.append(RESR4);

            // The Builder's state is not reset, so build() can be called again and yields the same
            // fields with a new OP_TIME.
            return new MiguEvent(mContext, builder.toString());
        }

    }
}
