/*
 * Turns a URL string into a screen launch. Two static maps tie a miguhui-scheme path (authority
 * plus path) or a requestid query value to an AbsLauncher subclass, which is built by reflection
 * with the Context and asked for its Intent. launchBrowser, findLauncher, canLaunchWithClient and
 * buildPPSReqUrl each first resolve a URL starting with "/" against the PPS base address, then
 * branch on scheme: miguhui uses the path map, http or https with a dispatchUrl parameter follows
 * that inner URL, and anything else tries the requestid map. URLs with no launcher open in
 * WapBrowserActivity or an outside browser, after a login check when needlogin asks for it, and
 * WapBrowserActivity starts go through getSsoIfNeeded.
 */
package cn.zendarel.miguhui.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zendarel.miguhui.collect.launcher.CollectTabLauncher;
import cn.zendarel.miguhui.history.launcher.HistoryRecodeTabLauncher;
import cn.zendarel.miguhui.js.MiguBrowserDecorator;
import cn.zendarel.miguhui.launcher.AboutLauncher;
import cn.zendarel.miguhui.launcher.AppCenterLauncher;
import cn.zendarel.miguhui.launcher.AppDetailLauncher;
import cn.zendarel.miguhui.launcher.AppManagerLauncher;
import cn.zendarel.miguhui.launcher.BookAuthorListLauncher;
import cn.zendarel.miguhui.launcher.BookCategoryLauncher;
import cn.zendarel.miguhui.launcher.BookChannelLauncher;
import cn.zendarel.miguhui.launcher.BookChapterLauncher;
import cn.zendarel.miguhui.launcher.BookDetailLauncher;
import cn.zendarel.miguhui.launcher.BookListLauncher;
import cn.zendarel.miguhui.launcher.BookListOfAuthorLauncher;
import cn.zendarel.miguhui.launcher.BookMarkLauncher;
import cn.zendarel.miguhui.launcher.BookRankListLauncher;
import cn.zendarel.miguhui.launcher.BookReadLauncher;
import cn.zendarel.miguhui.launcher.BookSubCateListLauncher;
import cn.zendarel.miguhui.launcher.CardListLauncher;
import cn.zendarel.miguhui.launcher.CartoonCategoryDataLauncher;
import cn.zendarel.miguhui.launcher.CartoonCategoryLauncher;
import cn.zendarel.miguhui.launcher.CartoonChannelLauncher;
import cn.zendarel.miguhui.launcher.CartoonChapterDataLauncher;
import cn.zendarel.miguhui.launcher.CartoonDetailLauncher;
import cn.zendarel.miguhui.launcher.CartoonPlayLauncher;
import cn.zendarel.miguhui.launcher.CartoonRankLauncher;
import cn.zendarel.miguhui.launcher.CategoryLauncher;
import cn.zendarel.miguhui.launcher.ChangePasswordLauncher;
import cn.zendarel.miguhui.launcher.ChannelLauncher;
import cn.zendarel.miguhui.launcher.ComicActivityLauncher;
import cn.zendarel.miguhui.launcher.ComicCatalogueLauncher;
import cn.zendarel.miguhui.launcher.ComicCategoryDataLauncher;
import cn.zendarel.miguhui.launcher.ComicCategoryLauncher;
import cn.zendarel.miguhui.launcher.ComicDetailLauncher;
import cn.zendarel.miguhui.launcher.ComicRankLauncher;
import cn.zendarel.miguhui.launcher.CopyRightLauncher;
import cn.zendarel.miguhui.launcher.CustomServiceLauncher;
import cn.zendarel.miguhui.launcher.CustomizationListLauncher;
import cn.zendarel.miguhui.launcher.DetailCommentLauncher;
import cn.zendarel.miguhui.launcher.DiscoverLauncher;
import cn.zendarel.miguhui.launcher.DiscoveryIndexLauncher;
import cn.zendarel.miguhui.launcher.DiscoveryTopicLauncher;
import cn.zendarel.miguhui.launcher.DownloadLauncher;
import cn.zendarel.miguhui.launcher.DownloadMgrLauncher;
import cn.zendarel.miguhui.launcher.EditNickLauncher;
import cn.zendarel.miguhui.launcher.FeedBackLauncher;
import cn.zendarel.miguhui.launcher.GameCategoryLauncher;
import cn.zendarel.miguhui.launcher.GameCategoryListLauncher;
import cn.zendarel.miguhui.launcher.GameChannelLauncher;
import cn.zendarel.miguhui.launcher.GameDetailLauncher;
import cn.zendarel.miguhui.launcher.GameRankLauncher;
import cn.zendarel.miguhui.launcher.GeneralListLauncher;
import cn.zendarel.miguhui.launcher.GetCustomizationLabelLauncher;
import cn.zendarel.miguhui.launcher.HomePageChannelLauncher;
import cn.zendarel.miguhui.launcher.IndexLauncher;
import cn.zendarel.miguhui.launcher.InformationListLauncher;
import cn.zendarel.miguhui.launcher.LiveChannelLauncher;
import cn.zendarel.miguhui.launcher.LiveDetailLauncher;
import cn.zendarel.miguhui.launcher.MiguShareLauncher;
import cn.zendarel.miguhui.launcher.MusicAlbumDetailLauncher;
import cn.zendarel.miguhui.launcher.MusicCategoryLauncher;
import cn.zendarel.miguhui.launcher.MusicChannelLauncher;
import cn.zendarel.miguhui.launcher.MusicGeneralSongListLauncher;
import cn.zendarel.miguhui.launcher.MusicGeneralSongMenuListLauncher;
import cn.zendarel.miguhui.launcher.MusicGridAlbumListLauncher;
import cn.zendarel.miguhui.launcher.MusicGridSingerListLauncher;
import cn.zendarel.miguhui.launcher.MusicGridSingerTypeListLauncher;
import cn.zendarel.miguhui.launcher.MusicPlayListDetailLauncher;
import cn.zendarel.miguhui.launcher.MusicRankLauncher;
import cn.zendarel.miguhui.launcher.MusicSingerSongListLauncher;
import cn.zendarel.miguhui.launcher.MySongListLauncher;
import cn.zendarel.miguhui.launcher.MySubscribeCenterLauncher;
import cn.zendarel.miguhui.launcher.MyUserCenterLauncher;
import cn.zendarel.miguhui.launcher.OpenWithWebViewLauncher;
import cn.zendarel.miguhui.launcher.PluginMusicLauncher;
import cn.zendarel.miguhui.launcher.RankListDetailLauncher;
import cn.zendarel.miguhui.launcher.RankListIndexLauncher;
import cn.zendarel.miguhui.launcher.ReadBookLauncher;
import cn.zendarel.miguhui.launcher.RegisterLauncher;
import cn.zendarel.miguhui.launcher.RegisterProtocolLauncher;
import cn.zendarel.miguhui.launcher.RelatedContentListLauncher;
import cn.zendarel.miguhui.launcher.ResearchLauncher;
import cn.zendarel.miguhui.launcher.ScreenGuideLauncher;
import cn.zendarel.miguhui.launcher.SearchLauncher;
import cn.zendarel.miguhui.launcher.SetLoginPasswordLauncher;
import cn.zendarel.miguhui.launcher.SettingLauncher;
import cn.zendarel.miguhui.launcher.ShowMyOrderIndexLauncher;
import cn.zendarel.miguhui.launcher.TaskDesLauncher;
import cn.zendarel.miguhui.launcher.TaskSystemLauncher;
import cn.zendarel.miguhui.launcher.TopicIndexLauncher;
import cn.zendarel.miguhui.launcher.TopicListLauncher;
import cn.zendarel.miguhui.launcher.UserCenterLauncher;
import cn.zendarel.miguhui.launcher.UserLoginLauncher;
import cn.zendarel.miguhui.launcher.VideoCatalogueLauncher;
import cn.zendarel.miguhui.launcher.VideoCategoryListLauncher;
import cn.zendarel.miguhui.launcher.VideoChannelLauncher;
import cn.zendarel.miguhui.launcher.VideoDetailLauncher;
import cn.zendarel.miguhui.launcher.VideoListLauncher;
import cn.zendarel.miguhui.launcher.VideoPlayLauncher;
import cn.zendarel.miguhui.launcher.VideoRankLauncher;
import cn.zendarel.miguhui.launcher.VideoRankListLauncher;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.SsoResultHandler;
import cn.zendarel.miguhui.util.SsoUtil;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elmero.loader.dataloader.AbstractDataParser;
import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.proguard.IProguard;
import elmero.uiframe.activity.AbstractBrowserLauncher;
import elmero.uiframe.activity.WapBrowserActivity;
import elmero.uiframe.proto.ShareInfo;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.AspLog;
import elmero.util.PackageUtil;
import elmero.util.ReflectHelper;

/**
 * Routes URLs through the AbstractBrowserLauncher contract. Instances keep no state of their own
 * beyond the Context used as mContext, while both launcher maps are static and shared by every
 * instance and every caller of the register methods.
 */
public class BrowserLauncher extends AbstractBrowserLauncher {

    private final static String TAG = "BrowserLauncher";

    /**
     * URL fragments checked by needOpenWithSysBrowser; a URL containing one of them is handed to
     * launchWithSystemBrowser rather than opened in WapBrowserActivity. The array is public and
     * not final, so other code can replace it and change which URLs leave the app.
     */
    public static String[] OPEN_WITH_SYSTEM_WEBVIEW={"://wapmail.10086.cn/","://mail.10086.cn/"};

    /**
     * Query parameter naming an inner URL. On an http or https URL, the part before "&dispatchUrl"
     * is requested first and the dispatchUrl value is then routed as if it had been passed in
     * directly.
     */
    public static final String DISPATCH_URL = "dispatchUrl";
    /**
     * Query parameter whose value keys sBSReqLaunchers. It is consulted only when the URL is
     * neither miguhui-scheme nor http/https with a dispatchUrl.
     */
    public static final String REQUESTID = "requestid";
    /**
     * Query parameter read only for the miguhui "ranklist" path; getRankListPath turns its value
     * into a more specific registered path.
     */
    public static final String TYPE = "type";
    /**
     * Recognised values of the type parameter; getRankListPath compares them case-sensitively with
     * equals.
     */
    public static final String APP_TYPE = "app";
    public static final String COMIC_TYPE = "comic";
    public static final String MUSIC_TYPE = "music";
    public static final String READ_TYPE = "read";
    public static final String VIDEO_TYPE = "video";
    public static final String GAME_TYPE = "game";
    public static final String CARTOON_TYPE = "cartoon";

    /**
     * Compared with equals, so only the lower-case scheme routes to sCSAppLaunchers, while the
     * http and https checks below use equalsIgnoreCase.
     */
    public static final String MIGU_SCHEMA = "miguhui";
    public static final String HTTP_SCHEMA = "http";
    public static final String HTTPS_SCHEMA = "https";
    public static final String MM_SCHEMA = "mm";
    /**
     * APP client server
     */
    private static Map<String, Class<? extends AbsLauncher>> sCSAppLaunchers = new HashMap<String, Class<? extends AbsLauncher>>();
    /**
     * BS request
     */
    private static Map<String, Class<? extends AbsLauncher>> sBSReqLaunchers = new HashMap<String, Class<? extends AbsLauncher>>();
    /**
     * 标示是否是从h5大分流跳转过来
     */
    private static String Paramter_FromH5Diversion = "fromh5diversion";


    /**
     * Base of every screen launcher stored in the maps. createLauncher builds subclasses through
     * ReflectHelper using a constructor that takes one Context, so each registered subclass needs
     * that constructor.
     */
    public static abstract class AbsLauncher implements IProguard.ProtectConstructs {
        /**
         * Context given at construction; launchMe starts the activity from it, which is why the
         * intent gets FLAG_ACTIVITY_NEW_TASK.
         */
        protected Context mContext;

        public AbsLauncher(Context context) {
            mContext = context;
        }

        /**
         * Asks the subclass for an Intent and starts it; a null Intent means nothing is launched
         * and nothing is logged. The url argument is whatever the caller built, for launchBrowser
         * the PPS base address plus the original query.
         */
        public void launchMe(String title, String url, Bundle extras, boolean needLogin) {
            Intent intent = getLaunchIntent(title, url, extras, needLogin);
            if (intent != null) {
                // Needed because mContext need not be an Activity, and starting an activity from a
                // non-Activity Context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Extras are added after the subclass built the Intent, so a key present in both
                // keeps the value from extras.
                if (extras != null) {
                    intent.putExtras(extras);
                }
                // Only intents aimed at WapBrowserActivity get the SSO treatment, judged by
                // comparing the component's short class name with the activity's simple name;
                // other targets always start directly.
                ComponentName compName = intent.getComponent();
                boolean launchDirectly = true;
                if (compName != null) {
                    if (WapBrowserActivity.class.getSimpleName().equals(
                            compName.getShortClassName())) {
                        // getSsoIfNeeded returns true when it has begun an asynchronous SSO fetch
                        // whose callback starts this same intent, so starting it here as well
                        // would open the page twice.
                        launchDirectly = !getSsoIfNeeded(mContext, url, intent);
                    }
                }
                if (launchDirectly) {
                    mContext.startActivity(intent);
                }
            }
        }

        /**
         * Reads the "tabid" query value as a comma-separated list of tab ids and returns them in
         * order, or null when the value is absent, empty, or yields no usable number.
         */
        public static int[] getDefaultTabs(Uri uri) {
            String tabIdString = Utils.getQueryParameter(uri, "tabid");
            if (!TextUtils.isEmpty(tabIdString)) {
                // String.split drops trailing empty pieces, so "3,4," gives two entries, but an
                // inner empty piece as in "3,,4" is kept and reaches the checks below.
                String[] tabIdStrings = tabIdString.split(",");
                List<Integer> tabIds = new ArrayList<Integer>();
                for (String tabIdStr : tabIdStrings) {
                    if (tabIdStr != null) {
                        // isDigitsOnly rejects pieces such as "x" or "-1", but an empty piece and
                        // a digit run longer than int range both pass it; Integer.valueOf then
                        // throws and the catch drops them, so "1,,99999999999,5" yields [1, 5].
                        if (TextUtils.isDigitsOnly(tabIdStr)) {
                            try {
                                tabIds.add(Integer.valueOf(tabIdStr));
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // A list that ended up empty, for example from "tabid=a,b", falls through to the
                // null return rather than producing a zero-length array.
                if (tabIds.size() > 0) {
                    int[] defaultTabs = new int[tabIds.size()];
                    for (int i = 0; i < defaultTabs.length; i++) {
                        defaultTabs[i] = tabIds.get(i);
                    }
                    return defaultTabs;
                }
            }
            return null;
        }

        /**
         * Builds the Intent for this screen; it may return null, and both launchMe and
         * BrowserLauncher.getLaunchIntent check for that before adding flags or extras.
         */
        public abstract Intent getLaunchIntent(String title, String url, Bundle extras, boolean needLogin);
    }

    public static void registerCSLauncher(String path_action, Class<? extends AbsLauncher> launcher_class) {
        sCSAppLaunchers.put(path_action, launcher_class);
    }

    /**
     * Keyed by the exact requestid query value; a repeated key replaces the earlier class.
     */
    public static void registerBSLauncher(String requestid, Class<? extends AbsLauncher> launcher_class) {
        sBSReqLaunchers.put(requestid, launcher_class);
    }

    static {
        // Runs once at class initialisation, so both maps are filled before any instance method
        // reads them; the two calls touch different maps and their order does not matter.
        initCSLaunchers();
        initBSLaunchers();
    }

    /**
     * Several keys share one class, such as "gamelist", "applist" and the "...comlist" keys all
     * mapping to GeneralListLauncher. Keys are case-sensitive, so "editsongmenuName" matches only
     * with that capital N.
     */
    private static void initCSLaunchers() {
        registerCSLauncher("about", AboutLauncher.class);
        registerCSLauncher("appdetail", AppDetailLauncher.class);
        registerCSLauncher("gamedetail", GameDetailLauncher.class);
        registerCSLauncher("appmanager", AppManagerLauncher.class);
        registerCSLauncher("category", CategoryLauncher.class);
        // the tabs of CategoryTabCreateFactory
        registerCSLauncher("category_game", GameCategoryLauncher.class);
        registerCSLauncher("category_book", BookCategoryLauncher.class);
        registerCSLauncher("category_cartoon", CartoonCategoryLauncher.class);
        registerCSLauncher("channel", ChannelLauncher.class);
        registerCSLauncher("gameindex", GameChannelLauncher.class);
        registerCSLauncher("download", DownloadLauncher.class);
        registerCSLauncher("gamecategorys", GameCategoryLauncher.class);
        registerCSLauncher("bookcategorys", BookCategoryLauncher.class);
        registerCSLauncher("usercenter", UserCenterLauncher.class);
        registerCSLauncher("editnick", EditNickLauncher.class);
        registerCSLauncher("cartoonindex", CartoonChannelLauncher.class);
        registerCSLauncher("comiccategorys", ComicCategoryLauncher.class);
        registerCSLauncher("cartooncategorys", CartoonCategoryLauncher.class);
        registerCSLauncher("comiccategorylist", ComicCategoryDataLauncher.class);
        registerCSLauncher("cartooncategorylist", CartoonCategoryDataLauncher.class);
        registerCSLauncher("discover", DiscoverLauncher.class);
        registerCSLauncher("downloadmanager", DownloadMgrLauncher.class);
        registerCSLauncher("gamecategorylist", GameCategoryListLauncher.class);
        registerCSLauncher("index", IndexLauncher.class);
        registerCSLauncher("launchbrowser", OpenWithWebViewLauncher.class);
        registerCSLauncher("myorder_index", ShowMyOrderIndexLauncher.class);
        registerCSLauncher("rank", RankListIndexLauncher.class);
        registerCSLauncher("rank_video", VideoRankLauncher.class);
        registerCSLauncher("rank_videolist", VideoRankListLauncher.class);
        registerCSLauncher("rank_game", GameRankLauncher.class);
        registerCSLauncher("rank_cartoon", CartoonRankLauncher.class);
        registerCSLauncher("rank_cartoon_type2", CartoonChapterDataLauncher.class);
        registerCSLauncher("rank_comic", ComicRankLauncher.class);
        registerCSLauncher("search", SearchLauncher.class);
        registerCSLauncher("showlogin", UserLoginLauncher.class);
        registerCSLauncher("show_change_pw", ChangePasswordLauncher.class);
        registerCSLauncher("show_reg", RegisterLauncher.class);
        registerCSLauncher("book_chapter", BookChapterLauncher.class);
        registerCSLauncher("detail_comment", DetailCommentLauncher.class);
        registerCSLauncher("bookindex", BookChannelLauncher.class);
        registerCSLauncher("bookcategorylist", BookListLauncher.class);
        registerCSLauncher("bookdetail", BookDetailLauncher.class);
        registerCSLauncher("searchauthor", BookAuthorListLauncher.class);
        registerCSLauncher("authorbooklist", BookListOfAuthorLauncher.class);
        registerCSLauncher("videodetail", VideoDetailLauncher.class);
        registerCSLauncher("book_list",BookRankListLauncher.class);
        registerCSLauncher("ranklist",RankListDetailLauncher.class);
        registerCSLauncher("videoindex",VideoChannelLauncher.class);
        registerCSLauncher("videocategorylist", VideoCategoryListLauncher.class);
        registerCSLauncher("comicdetail", ComicDetailLauncher.class);
        registerCSLauncher("cartoondetail", CartoonDetailLauncher.class);
        registerCSLauncher("cartoondetail_catalogue", ComicCatalogueLauncher.class);
        registerCSLauncher("video_play", VideoPlayLauncher.class);
        registerCSLauncher("rank_music", MusicRankLauncher.class);
        registerCSLauncher("musiclabels", MusicCategoryLauncher.class);
        registerCSLauncher("musicindex", MusicChannelLauncher.class);
        registerCSLauncher("singercategorys", MusicGridSingerTypeListLauncher.class);
        registerCSLauncher("singercategorylist", MusicGridSingerListLauncher.class);
        registerCSLauncher("singersonglist", MusicSingerSongListLauncher.class);
        registerCSLauncher("musiccategorylist", MusicGeneralSongListLauncher.class);
        registerCSLauncher("songmenu", MusicGeneralSongMenuListLauncher.class);
        registerCSLauncher("albumlist", MusicGridAlbumListLauncher.class);
        registerCSLauncher("albumdetail", MusicAlbumDetailLauncher.class);
        registerCSLauncher("songmenudetail", MusicPlayListDetailLauncher.class);
        registerCSLauncher("mysongmenu", MySongListLauncher.class);
        registerCSLauncher("editsongmenu", EditSongMenuLauncher.class);
        registerCSLauncher("editsongmenucover", EditSongMenuCoverLauncher.class);
        registerCSLauncher("editsongmenudescription", EditSongMenuDescriptionLauncher.class);
        registerCSLauncher("editsongmenuName", EditSongMenuNameLauncher.class);
        registerCSLauncher("setting", SettingLauncher.class);
        registerCSLauncher("pluginmusic",PluginMusicLauncher.class);
        registerCSLauncher("comic_plugin", ComicActivityLauncher.class);
        registerCSLauncher("cartoon_play", CartoonPlayLauncher.class);
        registerCSLauncher("book_play", BookReadLauncher.class);
        registerCSLauncher("book_mark", BookMarkLauncher.class);		//书籤管理

        registerCSLauncher("myusercenter",MyUserCenterLauncher.class);//个人中心
        registerCSLauncher("customservice",CustomServiceLauncher.class);//客服中心

        registerCSLauncher("myfavor",  CollectTabLauncher.class);//我的收藏
        registerCSLauncher("channelindex",HomePageChannelLauncher.class);//频道通用首页
        registerCSLauncher("myhistory",HistoryRecodeTabLauncher.class);//浏览历史
        registerCSLauncher("booksubcatelist", BookSubCateListLauncher.class);//书籍子分类下列表
        registerCSLauncher("topicindex", TopicIndexLauncher.class);//详情话题入口
        registerCSLauncher("topiclist", TopicListLauncher.class);//详情下的话题列表
        registerCSLauncher("songlist", MusicGeneralSongListLauncher.class);//详情下的歌曲列表
        registerCSLauncher("videolist", VideoListLauncher.class);//详情下的影视列表
        registerCSLauncher("comiclist", ComicCategoryDataLauncher.class);//详情下的动漫列表
        registerCSLauncher("cartoonlist", CartoonCategoryDataLauncher.class);//详情下的动漫列表
        registerCSLauncher("booklist", BookListLauncher.class);//详情下的书籍列表
        registerCSLauncher("gamelist", GeneralListLauncher.class);//详情下的游戏列表
        registerCSLauncher("applist", GeneralListLauncher.class);//详情下的应用列表
        registerCSLauncher("songcomlist", GeneralListLauncher.class);//热评歌曲列表
        registerCSLauncher("videocomlist", GeneralListLauncher.class);//热评影视列表
        registerCSLauncher("comiccomlist", GeneralListLauncher.class);//热评动漫列表
        registerCSLauncher("cartooncomlist", GeneralListLauncher.class);//热评动漫列表
        registerCSLauncher("bookcomlist", GeneralListLauncher.class);//热评书籍列表
        registerCSLauncher("cardlist",CardListLauncher.class);//卡片列表
        registerCSLauncher("feedback", FeedBackLauncher.class);//反馈界面
        registerCSLauncher("livedetail", LiveDetailLauncher.class);//直播详情
        registerCSLauncher("research", ResearchLauncher.class);//问卷调查界面
        registerCSLauncher("screenguide", ScreenGuideLauncher.class);
        registerCSLauncher("radiobookplayer", ReadBookLauncher.class);
        registerCSLauncher("set_login_pw", SetLoginPasswordLauncher.class);
        registerCSLauncher("registerprotocol", RegisterProtocolLauncher.class);
        registerCSLauncher("book_more",BookListLauncher.class);
        registerCSLauncher("mysubscribecenter",MySubscribeCenterLauncher.class);//我-私人订制
        registerCSLauncher("infoindex",InformationListLauncher.class);//我的资讯
        registerCSLauncher("liveindex",LiveChannelLauncher.class);//直播首页
        registerCSLauncher("commomtopicindex",TopicIndexLauncher.class);//多频道话题多tab界面
        registerCSLauncher("discoveryindex",DiscoveryIndexLauncher.class);//发现频道首页
        registerCSLauncher("discoverytopic",DiscoveryTopicLauncher.class);//发现频道话题详情
        registerCSLauncher("appcenter",AppCenterLauncher.class);//应用中心
        registerCSLauncher("customizationindex",GetCustomizationLabelLauncher.class);//私订首页
        registerCSLauncher("customizationlist",CustomizationListLauncher.class);//推荐列表
        registerCSLauncher("copyright",CopyRightLauncher.class);//授权信息
        registerCSLauncher("relevantcontent",RelatedContentListLauncher.class);//相关内容界面
        registerCSLauncher("migushare",MiguShareLauncher.class);//分享
        registerCSLauncher("mytasksystem",TaskSystemLauncher.class);
        registerCSLauncher("taskdes",TaskDesLauncher.class);
    }

    /**
     * Requestid values for http-style URLs. Many of them map to IndexLauncher rather than a screen
     * of their own, so those requests open the index screen.
     */
    private static void initBSLaunchers() {
        registerBSLauncher("miguhui_index_v5", IndexLauncher.class);
        registerBSLauncher("ranklist_v2", RankListIndexLauncher.class);

        registerBSLauncher("game_index_v2", GameChannelLauncher.class);
        registerBSLauncher("game_sort", GameCategoryLauncher.class);
        registerBSLauncher("game_list", GameCategoryListLauncher.class);
        registerBSLauncher("game_info", AppDetailLauncher.class);

        registerBSLauncher("video_index_v2", VideoChannelLauncher.class);
        registerBSLauncher("video_categorylist_v1", VideoCatalogueLauncher.class);
        registerBSLauncher("videodetail_v1", VideoDetailLauncher.class);

        registerBSLauncher("music_index_v2", MusicChannelLauncher.class);
        registerBSLauncher("music_songlist_v1", MusicGeneralSongListLauncher.class);
        registerBSLauncher("music_label_sort", MusicCategoryLauncher.class);
        registerBSLauncher("music_label", MusicGeneralSongListLauncher.class);
        registerBSLauncher("music_singer", MusicGridSingerTypeListLauncher.class);
        registerBSLauncher("singer_list", MusicGridSingerListLauncher.class);
        registerBSLauncher("singer_detail_list", MusicSingerSongListLauncher.class);
        registerBSLauncher("music_sort_component", MusicGridAlbumListLauncher.class);
        registerBSLauncher("album_detail_list", MusicAlbumDetailLauncher.class);


        registerBSLauncher("book_index_v2", BookChannelLauncher.class);
        registerBSLauncher("bread_sort", BookCategoryLauncher.class);
        registerBSLauncher("hotauthors_v1", BookAuthorListLauncher.class);
        registerBSLauncher("authorbooks_v1", IndexLauncher.class);
        registerBSLauncher("bookcategorydetail_v1", IndexLauncher.class);
        registerBSLauncher("bookdetail_v1", BookDetailLauncher.class);
        registerBSLauncher("booktoc_v1", IndexLauncher.class);
        registerBSLauncher("searchauthor_v1", IndexLauncher.class);

        registerBSLauncher("cartoon_index_v2", CartoonChannelLauncher.class);
        registerBSLauncher("comic_sort", IndexLauncher.class);
        registerBSLauncher("cartoon_sort", IndexLauncher.class);
        registerBSLauncher("cartooncategorylist_v1", IndexLauncher.class);
        registerBSLauncher("cartoondetail_v1", CartoonDetailLauncher.class);
        registerBSLauncher("cartoontoc_v1", IndexLauncher.class);
        registerBSLauncher("discovery_index_v1", DiscoveryIndexLauncher.class);//发现频道首页
        registerBSLauncher("discovery_topic_v2", DiscoveryTopicLauncher.class);//发现话题频道

    }

    private BrowserLauncher(Context context) {
        super(context);
    }

    /**
     * Same resolution as launchBrowser but only returns the launcher class: relative "/" URLs are
     * completed from the PPS base, miguhui URLs use the path map, http/https URLs with dispatchUrl
     * recurse on that value, and other URLs use the requestid map. Unlike launchBrowser it does
     * not remap "ranklist" by type. The caller must pass a non-null string.
     */
    private Class<? extends AbsLauncher> findLauncher(String uriString) {
        final String mPPSBaseAddress = MiguApplication.getServiceAddress(mContext).getPPSBaseAddress();
        // A string without "://" is accepted only as a path starting with "/"; anything else, such
        // as "index?x=1", is logged and yields null.
        if (!uriString.contains("://")) {
            if (uriString.startsWith("/")) {
                // The last path segment of the base is dropped before appending. For a base ending
                // ".../a/b", slashIndex points at the "/" before "b", the character before it is
                // not "/", so "/x" becomes ".../a/x".
                int slashIndex = mPPSBaseAddress.lastIndexOf('/');
                String baseUri = null;
                // When the last "/" is part of "://", as in a base with no path, the character
                // before it is also "/" and the whole base is kept, so "/x" is appended after the
                // host. The slashIndex > 1 check keeps charAt(slashIndex - 1) in range.
                if (slashIndex > 1 && mPPSBaseAddress.charAt(slashIndex - 1) != '/') {
                    baseUri = mPPSBaseAddress.substring(0, slashIndex);
                } else {
                    baseUri = mPPSBaseAddress;
                }
                uriString = baseUri + uriString;
            } else {
                AspLog.e(TAG, "findLauncher fail, reason invalid url=" + uriString);
                return null;
            }
        }

        Uri uri = Uri.parse(uriString);
        String scheme = uri.getScheme();
        String pathname = uri.getAuthority() + uri.getPath();
        String requestId = Utils.getQueryParameter(uri, REQUESTID);
        String dispatchUrl = Utils.getQueryParameter(uri, DISPATCH_URL);
        Class<? extends AbsLauncher> launcher_class = null;
        if (MIGU_SCHEMA.equals(scheme)) {
            launcher_class = sCSAppLaunchers.get(pathname);
        } else if ((HTTP_SCHEMA.equalsIgnoreCase(scheme) || HTTPS_SCHEMA.equalsIgnoreCase(scheme))
                && !TextUtils.isEmpty(dispatchUrl)) {
            // Resolution follows the inner URL only; the request for the outer part happens in
            // launchBrowser, not here.
            launcher_class = findLauncher(dispatchUrl);
        } else if (requestId != null) {
            launcher_class = sBSReqLaunchers.get(requestId);
            if (launcher_class != null) {
                return launcher_class;
            }
        }

        return launcher_class;
    }

    /**
     * Instantiates the registered class with the one-Context constructor, passing this launcher's
     * mContext. Callers treat a null result as failure: launchBrowser logs it and getLaunchIntent
     * falls back to the http check.
     */
    private AbsLauncher createLauncher(Class<? extends AbsLauncher> launcher_class) {
        return (AbsLauncher)ReflectHelper.newInstance(launcher_class, new Class<?>[] { Context.class }, new Object[] { mContext });
    }

    @Override
    public void launchWithSystemBrowser(String url, Bundle extras) {
        try {
            ComponentName compName = Utils.queryBrowserComp(mContext);
            if (compName != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setComponent(compName);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                // The fallback carries the extras and goes through getSsoIfNeeded, which may start
                // the intent later itself.
                Intent intent = WapBrowserActivity.getLaunchMeIntent(mContext, url, MiguBrowserDecorator.class, extras);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!getSsoIfNeeded(mContext, url, intent)) {
                    mContext.startActivity(intent);
                }
            }
        } catch (Exception e) {
            AspLog.e(TAG, "launchWithSystemBrowser fail,error=" + e);
        }
    }
    @Override
    public Intent getDownloadNotificationIntent(){
        final LaunchUtil launchUtil = new LaunchUtil(mContext);
        return launchUtil.getLaunchIntent("下载任务", "miguhui://downloadmanager", null, false);
    }


    /**
     *  将share信息转换成shareinfo
     */
    private ShareInfo parseShareInfoIfNeed(String url){
        // Returns share data only when the migush parameter equals "true" in any letter case; the
        // icon, message and share URL copy their parameters and may be null, while an empty or
        // missing title gets the fixed default. Returns null otherwise.
        ShareInfo info = null;
        if (!TextUtils.isEmpty(url)){
            Uri uri = Uri.parse(url);
            if ("true".equalsIgnoreCase(Utils.getQueryParameter(uri, "migush"))){
                String icon = Utils.getQueryParameter(uri, "migusi");
                String msg = Utils.getQueryParameter(uri, "migusm");
                String share_url = Utils.getQueryParameter(uri, "migusu");
                String title = Utils.getQueryParameter(uri, "migust");
                if (TextUtils.isEmpty(title)){
                    title = "示例趣，趣享快乐";
                }
                info = new ShareInfo();
                info.iconurl = icon;
                info.message = msg;
                info.shareurl = share_url;
                info.title = title;
            }
        }
        return info;
    }

    /**
     * 删除url中无用参数
     */
    private String  removeUselessParameterIfNeed(String uriString)
    {
        // Removes the fromh5diversion parameter by replacing the literal text
        // "&fromh5diversion=<value>", where the value comes from getQueryParameter. Only the form
        // preceded by "&" is matched, so "?fromh5diversion=true&a=1" stays unchanged. Empty input
        // returns an empty string.
        String tempUrl = "";
        if(TextUtils.isEmpty(uriString)){
            return tempUrl;
        }else {
            tempUrl = uriString;
        }

        Uri uri = Uri.parse(uriString);
        String fromh5diversionStr = uri.getQueryParameter(Paramter_FromH5Diversion);
        try{
            if (!TextUtils.isEmpty(fromh5diversionStr)){
                tempUrl = uriString.replace("&"+Paramter_FromH5Diversion +"=" +fromh5diversionStr,"");
            }
        }catch (Exception e){}
        return tempUrl;
    }

    /**
     * 解析url获取是否从h5大分流跳转过来
     */
    private boolean getIsFromH5Diversion(String uriString){
        // True only when fromh5diversion parses as boolean true, meaning the text "true" in any
        // letter case; absent, empty or any other value gives false.
        boolean tempBool = false;
        if(TextUtils.isEmpty(uriString)){
            return tempBool;
        }
        Uri uri = Uri.parse(uriString);
        String fromh5diversionStr = uri.getQueryParameter(Paramter_FromH5Diversion);
        try{
            if (!TextUtils.isEmpty(fromh5diversionStr) && Boolean.parseBoolean(fromh5diversionStr) == true){
                tempBool = Boolean.parseBoolean(fromh5diversionStr);
            }
        }catch (Exception e){}
        return tempBool;
    }
    @Override
    public void launchBrowser(String title, String uriString, Bundle extras, boolean needLogin) {
        if (uriString != null) {
            final String mPPSBaseAddress = MiguApplication.getServiceAddress(mContext).getPPSBaseAddress();
            // Same relative-URL rule as findLauncher: "/path" is appended to the PPS base minus
            // its last segment, and any other string without "://" is logged and dropped.
            if (!uriString.contains("://")) {
                if (uriString.startsWith("/")) {
                    final int slashIndex = mPPSBaseAddress.lastIndexOf('/');
                    String baseUri = null;
                    if (slashIndex > 1 && mPPSBaseAddress.charAt(slashIndex - 1) != '/') {
                        baseUri = mPPSBaseAddress.substring(0, slashIndex);
                    } else {
                        baseUri = mPPSBaseAddress;
                    }
                    uriString = baseUri + uriString;
                } else {
                    AspLog.e(TAG, "launchBrowser fail, reason invalid url=" + uriString);
                    return;
                }
            }

            Uri uri = Uri.parse(uriString);
            String scheme = uri.getScheme();
            String pathname = uri.getAuthority() + uri.getPath();
            String query = uri.getQuery();
            String requestId = Utils.getQueryParameter(uri, REQUESTID);
            final String dispatchUrl = Utils.getQueryParameter(uri, DISPATCH_URL);

            // A non-empty title is put into extras unless extras already carry one, so a title set
            // by the caller in extras wins over the title argument.
            if (!TextUtils.isEmpty(title)) {
                if (extras == null) {
                    extras = new Bundle();
                    IntentUtil.setTitleText(extras, title);
                } else if (!IntentUtil.containTitleText(extras)) {
                    IntentUtil.setTitleText(extras, title);
                }
            }

            if (MIGU_SCHEMA.equals(scheme)) {
                // Share info and the H5 flag are read from the unmodified string before
                // removeUselessParameterIfNeed changes uriString.
                ShareInfo info = parseShareInfoIfNeed(uriString);
                boolean isFromH5Diversion = getIsFromH5Diversion(uriString);

                Bundle bundle = extras;
                if (info != null){
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    // The share info is put into bundle, which is the caller's extras when they
                    // exist, so it is added to the caller's Bundle rather than a copy.
                    IntentUtil.setMiguShareInfo(bundle, info, true);
                }
                // 添加是否是h5大分流跳转的参数
                if (isFromH5Diversion) {
                    bundle = initBundleIfBundleIsNull(bundle);
                    IntentUtil.setIsFromH5Diversion(bundle, isFromH5Diversion);
                }

                uriString = removeUselessParameterIfNeed(uriString);
                extras = bundle;

                // Narrows the generic rank list. For query "type=music&id=3", getRankListPath
                // gives "rank_music" and the query becomes "id=3". When type is the last
                // parameter, no "&" follows it and the query is left unchanged. An unknown type
                // keeps "ranklist", which opens RankListDetailLauncher.
                if ("ranklist".equals(pathname)){
                    String type = Utils.getQueryParameter(uri, TYPE);
                    if (type != null){
                        if (getRankListPath(type) != null){
                            pathname = getRankListPath(type);
                            // type=app maps to an empty string, which is not null, so pathname
                            // becomes "" and the lookup below finds no launcher and logs
                            // not-found.
                            query = query.replace("type="+type+"&", "");
                        }
                    }
                }

                // A miguhui path with no entry in sCSAppLaunchers is only logged; it does not fall
                // back to a web page.
                Class<? extends AbsLauncher> launcher_class = sCSAppLaunchers.get(pathname);
                if (launcher_class != null) {
                    // The launcher receives the PPS base address with the original query rather
                    // than the miguhui URL. With no query it receives the query value as it
                    // stands, which may be null or empty, and a warning is logged.
                    if (!TextUtils.isEmpty(query)) {
                        query = mPPSBaseAddress + "?" + query;
                    } else {
                        AspLog.w(TAG, "launchBrowser uriString=" + uriString + ",no params");
                    }
                    AbsLauncher launcher = createLauncher(launcher_class);
                    if (launcher != null) {
                        launcher.launchMe(title, query, extras, needLogin);
                    } else {
                        AspLog.e(TAG, "newInstance launcher_class=" + launcher_class.getName() + " fail!");
                    }
                    return;
                }
                AspLog.e(TAG, "launchBrowser fail(not found), uriString=" +  uriString);
            } else if ((HTTP_SCHEMA.equalsIgnoreCase(scheme) || HTTPS_SCHEMA.equalsIgnoreCase(scheme))
                    && !TextUtils.isEmpty(dispatchUrl)) {
                // 先请求dispatchUrl之前的地址，再打开dispatchUrl
                int dispatchIndex = uriString.indexOf("&" + DISPATCH_URL);
                String reqUrlString = uriString;
                // indexOf("&dispatchUrl") is -1 when dispatchUrl is the first parameter after "?",
                // in which case the whole URL, including the dispatchUrl parameter, is requested.
                if (dispatchIndex > 0) {
                    reqUrlString = uriString.substring(0, dispatchIndex);
                }
                DataLoader loader = DataLoader.getDefault(mContext);
                IHttpHeaderMaker httpHeaderMaker = MiguApplication.getDefaultHttpHeaderMaker(mContext);
                // The parser has no overrides, so the response is not used here; only the request
                // being sent matters, using the app's default HTTP headers.
                loader.loadUrl(reqUrlString, (String) null, httpHeaderMaker, new AbstractDataParser() {
                });

                // The inner URL goes through launchBrowser again with the same title, extras and
                // login flag, so it may itself be a miguhui path, another dispatch URL, or a plain
                // page.
                launchBrowser(title, dispatchUrl, extras, needLogin);
            } else {
                // A requestid with a registered launcher gets the full resolved URL and stops
                // here; if instantiation fails the code falls through to the web-page path.
                if (requestId != null) {
                    Class<? extends AbsLauncher> launcher_class = sBSReqLaunchers.get(requestId);
                    if (launcher_class != null) {
                        AbsLauncher launcher = createLauncher(launcher_class);
                        if (launcher != null) {
                            launcher.launchMe(title, uriString, extras, needLogin);
                            return;
                        }
                    }
                }

                Bundle nextExtras = new Bundle();
                // With no title and an Activity context, the title is read from the intent of the
                // root activity.
                if (TextUtils.isEmpty(title) && mContext instanceof Activity) {
                    title = IntentUtil.getTitleText(Utils.getRootActivity((Activity) mContext).getIntent());
                } else {
                    IntentUtil.setTitleText(nextExtras, title);
                }
                if (!TextUtils.isEmpty(title)) {
                    IntentUtil.setTitleText(nextExtras, title);
                }

                if (extras != null) {
                    nextExtras.putAll(extras);
                }

                try {
                    // A needlogin query value overrides the argument: "true" in any case forces
                    // login, any other non-empty value turns it off, and an absent or empty value
                    // keeps the argument.
                    String needLoginString = Utils.getQueryParameter(uri, "needlogin");
                    if (!TextUtils.isEmpty(needLoginString)) {
                        needLogin = "TRUE".equalsIgnoreCase(needLoginString);
                    }
                } catch (Exception e) {}

                // When login is required the page opens only from onLoggedSuccess; on failure
                // nothing is opened and nothing is logged.
                if (needLogin) {
                    // uriString and extras are reassigned earlier in this method, so final copies
                    // are made for the anonymous handler to capture.
                    final String uriString1 = uriString;
                    final Bundle extras1 = extras;
                    new LoginVerifier(mContext).ensureLoggedUsing(0, true, new LoginResultHandler() {
                        @Override
                        public void onLoggedSuccess() {
                            if(needOpenWithSysBrowser(uriString1)){
                                launchWithSystemBrowser(uriString1,extras1);
                            }else{
                                Intent intent = WapBrowserActivity.getLaunchMeIntent(mContext, uriString1, MiguBrowserDecorator.class, extras1);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (!getSsoIfNeeded(mContext, uriString1, intent)) {
                                    mContext.startActivity(intent);
                                }
                            }
                        }

                        @Override
                        public void onLoggedFail() {
                        }
                    });
                } else {
                    // URLs matching OPEN_WITH_SYSTEM_WEBVIEW leave the app through
                    // launchWithSystemBrowser; the rest open in WapBrowserActivity unless
                    // getSsoIfNeeded takes over the start.
                    if(needOpenWithSysBrowser(uriString)){
                        launchWithSystemBrowser(uriString,extras);
                    }else{
                        Intent intent = WapBrowserActivity.getLaunchMeIntent(mContext, uriString, MiguBrowserDecorator.class, extras);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (!getSsoIfNeeded(mContext, uriString, intent)) {
                            mContext.startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean canLaunchWithClient(String uriString) {
        if (uriString == null) {
            return false;
        }

        final String mPPSBaseAddress = MiguApplication.getServiceAddress(mContext).getPPSBaseAddress();
        if (!uriString.contains("://")) {
            if (uriString.startsWith("/")) {
                int slashIndex = mPPSBaseAddress.lastIndexOf('/');
                String baseUri = null;
                if (slashIndex > 1 && mPPSBaseAddress.charAt(slashIndex - 1) != '/') {
                    baseUri = mPPSBaseAddress.substring(0, slashIndex);
                } else {
                    baseUri = mPPSBaseAddress;
                }
                uriString = baseUri + uriString;
            } else {
                AspLog.e(TAG, "launchBrowser fail, reason invalid url=" + uriString);
                return false;
            }
        }

        Uri uri = Uri.parse(uriString);
        String scheme = uri.getScheme();
        String pathname = uri.getAuthority() + uri.getPath();
        String requestId = Utils.getQueryParameter(uri, REQUESTID);
        String dispatchUrl = Utils.getQueryParameter(uri, DISPATCH_URL);

        Class<? extends AbsLauncher> launcher_class = null;

        if (MIGU_SCHEMA.equals(scheme)) {
            launcher_class = sCSAppLaunchers.get(pathname);
            if (launcher_class != null) {
                return true;
            } else {
                return false;
            }
        } else if ((HTTP_SCHEMA.equalsIgnoreCase(scheme) || HTTPS_SCHEMA.equalsIgnoreCase(scheme))
                && !TextUtils.isEmpty(dispatchUrl)) {
            // The answer for a dispatch URL is entirely that of its inner URL.
            return canLaunchWithClient(dispatchUrl);
        } else if (requestId != null) {
            launcher_class = sBSReqLaunchers.get(requestId);
            if (launcher_class != null) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Intent getLaunchIntent(String title, String uriString, Bundle extras, boolean needLogin) {
        if (uriString != null) {
            Class<? extends AbsLauncher> launcher_class = findLauncher(uriString);
            if (launcher_class != null) {
                AbsLauncher launcher = createLauncher(launcher_class);
                if (launcher != null) {
                    // For a dispatch URL the launcher was chosen from the inner URL but receives
                    // the outer request URL with the dispatchUrl part cut off.
                    uriString = buildPPSReqUrl(uriString);
                    Intent intent = launcher.getLaunchIntent(title, uriString, extras, needLogin);
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (extras != null) {
                            intent.putExtras(extras);
                        }
                    }

                    return intent;
                }
            }

            // Reached both when no launcher is registered and when a registered class could not be
            // instantiated.
            if (Utils.isHttpUrl(uriString)) {
                Intent intent = WapBrowserActivity.getLaunchMeIntent(mContext, uriString, MiguBrowserDecorator.class, extras);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (extras != null) {
                    intent.putExtras(extras);
                }

                return intent;
            }
        }
        return null;
    }
    @Override
    public boolean needOpenWithSysBrowser(String url){
        return PackageUtil.isContainsString(url,OPEN_WITH_SYSTEM_WEBVIEW);
    }

    /**
     * Produces the URL a launcher is given. Null gives "". A "/" path is completed from the PPS
     * base, while another string without "://" is returned unchanged. A miguhui URL becomes the
     * PPS base plus its query, dropping its path. An http/https URL with dispatchUrl is cut before
     * "&dispatchUrl" and processed again; other URLs are returned as they are.
     */
    private String buildPPSReqUrl(String url) {
        if (url == null) {
            return "";
        }
        final String mPPSBaseAddress = MiguApplication.getServiceAddress(mContext).getPPSBaseAddress();
        if (!url.contains("://")) {
            if (url.startsWith("/")) {
                int slashIndex = mPPSBaseAddress.lastIndexOf('/');
                String baseUri = null;
                if (slashIndex > 1 && mPPSBaseAddress.charAt(slashIndex - 1) != '/') {
                    baseUri = mPPSBaseAddress.substring(0, slashIndex);
                } else {
                    baseUri = mPPSBaseAddress;
                }
                url = baseUri + url;
            }
        } else {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String query = uri.getQuery();
            String dispatchUrl = Utils.getQueryParameter(uri, DISPATCH_URL);

            if (MIGU_SCHEMA.equals(scheme)) {
                if (!TextUtils.isEmpty(query)) {
                    url = mPPSBaseAddress + "?" + query;
                } else {
                    url = mPPSBaseAddress;
                }
            } else if (HTTP_SCHEMA.equalsIgnoreCase(scheme) || HTTPS_SCHEMA.equalsIgnoreCase(scheme)) {
                if (!TextUtils.isEmpty(dispatchUrl)) {
                    // 去掉dispatchUrl参数后再生成请求地址
                    int dispatchIndex = url.indexOf("&" + DISPATCH_URL);
                    String reqUrlString = url;
                    if (dispatchIndex > 0) {
                        reqUrlString = url.substring(0, dispatchIndex);
                    }

                    // The cut URL has no dispatchUrl left, so the repeated call returns it
                    // unchanged through the http branch.
                    url = buildPPSReqUrl(reqUrlString);
                }
            }
        }
        return url;
    }

    /**
     * Lets launchBrowser add the H5 flag when neither the caller nor the share step supplied a
     * Bundle.
     */
    private Bundle initBundleIfBundleIsNull(Bundle bundle){

        return bundle == null?new Bundle():bundle;
    }

    /**
     * @param ctx
     * @param url
     * @param intent
     * @return 是否正在异步获取sso，获取到后会自动拼接url后启动intent，此时不需要重复启动intent。
     */
    public static boolean getSsoIfNeeded(final Context ctx, final String url, final Intent intent) {
        boolean result = false;
        if (url != null) {
            // The checks use contains, and "unisso=1" is tested first, so a value such as
            // "unisso=12" is also handled here: the SSO part is cut from the URL, the result is
            // false, and the caller starts the intent.
            if (url.contains("unisso=1")) {
                String cutSsoUrl = SsoUtil.cutSsoUrl(url);
                IntentUtil.setContentUrl(intent, cutSsoUrl);
            } else if (url.contains("unisso=2")) {
                // The callback runs after this method has returned and starts the intent itself,
                // which is why the method returns true for this case.
                SsoUtil.getSso(ctx, new SsoResultHandler() {
                    @Override
                    public void onSuccess(String sso) {
                        String newUrl = SsoUtil.getSsoUrl(url, sso);
                        IntentUtil.setContentUrl(intent, newUrl);
                        ctx.startActivity(intent);
                    }

                    @Override
                    public void onFailed() {
                        // 不要求登录且未登录时，去掉sso参数后直接打开
                        boolean needLogin = false;
                        try {
                            Uri uri = Uri.parse(url);
                            String needloginString = Utils.getQueryParameter(uri, "needlogin");
                            if (!TextUtils.isEmpty(needloginString)) {
                                needLogin = "TRUE".equalsIgnoreCase(needloginString);
                            }
                        } catch (Exception e) {
                        }

                        // On SSO failure the page still opens, without its SSO part, only when
                        // login is not demanded and the user is not logged in; in every other case
                        // nothing opens.
                        if (!needLogin) {
                            if (!MiguApplication.isLogged(ctx)) {
                                String cutSsoUrl = SsoUtil.cutSsoUrl(url);
                                IntentUtil.setContentUrl(intent, cutSsoUrl);
                                ctx.startActivity(intent);
                            }
                        }
                    }
                });

                // Callers use true to skip their own startActivity; it says nothing about whether
                // the page will eventually open.
                result = true;
            } else if (url.contains("unisso=")) {
                String cutSsoUrl = SsoUtil.cutSsoUrl(url);
                IntentUtil.setContentUrl(intent, cutSsoUrl);
            }
        }

        return result;
    }

    /**
     * Maps a type value to a registered path key. Every non-empty result is a key in
     * sCSAppLaunchers, such as "read" to "book_list" and "video" to "rank_videolist"; "app" gives
     * an empty string and unknown values give null. The type must not be null.
     */
    private String getRankListPath(String type){
        if (type.equals(BrowserLauncher.APP_TYPE)){
            return "";
        }else if(type.equals(BrowserLauncher.COMIC_TYPE)){
            return "rank_comic";
        }else if (type.equals(BrowserLauncher.MUSIC_TYPE)){
            return "rank_music";
        }else if (type.equals(BrowserLauncher.READ_TYPE)){
            return "book_list";
        }else if (type.equals(BrowserLauncher.VIDEO_TYPE)){
            return "rank_videolist";
        }else if (type.equals(BrowserLauncher.GAME_TYPE)) {
            return "rank_game";
        }else if (type.equals(BrowserLauncher.CARTOON_TYPE)) {
            return "rank_cartoon";
        }else{
            return null;
        }
    }
}
