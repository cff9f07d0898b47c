/*
 * Collects the request identifiers the reader uses for its server calls and builds request URLs
 * from them. The URL builders work on the single shared instance returned by getInstance. Each
 * starts from that instance's mBaseUrl, then appends an identifier and query parameters such as
 * contentId, labelid or type. getBaseUrl is static and separately cuts the scheme and host out of
 * a fixed full address.
 */
package cn.zendarel.reader.datamodule;

import android.content.Context;
import android.text.TextUtils;

import elmero.proguard.IProguard;
import elmero.util.AspLog;

public class BookChannelRequestId implements IProguard.ProtectClassAndMembers {
    private final static String TAG = "BookChannelRequestId";
    /**
     * This is a final compile-time constant, so its value is inlined wherever it is read, and
     * changing it means recompiling those readers.
     */
    public final static boolean USE_LOCAL_DATA_FOR_TEST = false;    //测试开关
    /**
     * These identifiers are public and non-final, so any code can reassign them at run time, and
     * every URL built from them afterwards changes accordingly.
     */
    public static String ORDERANDCANCEL_REQUESTID = "bread_subscribe"; //订购/退订
    public static String GETCOMMENTLIST_REQUESTID = "bread_new_edition_comment_query"; //查看电子书评论
    public static String COMMENT_REQUESTID = "bread_add_comment"; //评论
    public static String ORDER_REQUESTID = "bread_download"; //下载
    public static String MAINRECOM_PATH = "bread_comprecommend"; //主页推荐
    public static String MAINRECOM_LIST_PATH = "bread_comprecommend_index"; //全部书籍列表的接口Path
    public static String BOOK_LIBRARY_PATH = "book_library";//精品书库列表
    public static String BOOK_HOTZONE_PATH = "book_hotzone"; //最新热销
    public static String BOOK_DISCOUNT_PATH = "book_discount"; //超值专区 - 超值榜
    public static String BOOK_DISCOUNT_FREE_PATH = "book_discount_free";//超值专区 - 免费阅读
    public static String BOOK_PROMOTION = "bread_new_sales_promotion_special_offer"; //超值专区 - 超值榜
    public static String BOOK_PROMOTION_FREE = "bread_new_sales_promotion_free";//超值专区 - 免费阅读
    public static String BOOK_NEW_PATH = "book_new";//新书上架
    public static String BOOK_SPECIAL_PATH = "book_special";//编辑推荐
    public static String BOOK_MONTHLY_SUBJECT_PATH = "book_monthly_subject";//包月汇
    public static String BOOK_MONTHLY_PATH = "book_monthly";//包月专区
    public static String BOOK_MY_BOOKBAGS_PATH = "my_bookbags";//我的书包
    public static String BOOK_RECOMMEND_BOOKBAGS_PATH = "recommend_bookbags";//为你推荐书包
    public static String USER_BOOKMARK_PATH = "user_bookmark";//书签列表
    public static String SYSTEM_BOOKMARK_PATH = "system_bookmark";//获取系统书签
    public static String BOOK_LIBRARYDETAIL_PATH = "book_librarydetail";//书目详情
    public static String RESERVATIONS_UPDATE_PATH = "reservations_update";//更新预约图书
    public static String ORDER_RECORD_PATH = "order_record";//订阅记录
    public static String BOOK_SEARCH_PATH = "book_search";//图书搜索
    /*
     * 以上XXX_PATH为带参数http请求的指令片段, 与参数组合形成完整的http请求指令
     * 
     * 以下XXX_REQUESTID为通过requestID参数来进行的http请求指令
     */
    public static String MAINRECOM_REQUESTID = "bread_recommend_index_mm4.0";//主页推荐接口

    public static String BOOK_LIST_REQUESTID = "book_list";//(全部接口)
    public static String BOOK_HOTZONE_REQUESTID = "bread_new_hot_recommend";//最新热销(全新版)
    public static String BOOK_NEW_REQUESTID = "bread_new_up_bookrack";//新书上架(全新版)
    public static String BOOK_LIBRARY_REQUESTID = "bread_new_edition_study";//精品书库(全新版)
    public static String BOOK_SUBJECT_REQUESTID = "bread_new_edition_album_list";//包月汇(全新版接口)
    public static String BOOKSUBJECTLIST_REQUESTID = "bread_new_edition_album";//包月汇书目(全新版)
    public static String BOOKPACKAGEBOOKLIST_REQUESTID = "bread_new_edition_bag_info";//书包的书籍列表(全新版)
    /**
     * Some identifiers carry an extra query parameter after an ampersand, so appending them to the
     * base sends that parameter too; this one adds isLoadBook=true.
     */
    public static String BOOK_MONTHLY_BAG_REQUESTID = "bread_new_edition_bag_list&isLoadBook=true";//包月专区 - 热销书包(全新版)

    public static String ACTIVITYLIST_REQUESTID ="last_read_index"; //活动
    public static String NEWACTIVITYLIST_REQUESTID ="new_read_activity"; //火热活动期
    public static String OLDACTIVITYLIST_REQUESTID ="last_read_activity"; //过往活动
    public static String ACTIVITYBOOKLIST_REQUESTID ="activity_readinfo_list"; //活动书目

    public static String BOOKCATORY_REQUESTID = "bread_compsort"; //图书分类的接口
    public static String BOOKCATORYBOOKLIST_REQUESTID = "bread_complist"; //每一个分类下的图书列表接口
    
    public static String BOOKDETAIL_REQUESTID = "bread_new_edition_info"; //获取书籍详细信息接口(全新版)
    public static String BookDETAIL_OLD_REQUESTID = "bread_info"; //获取书籍详细信息接口(老接口)
    public static String BOOKDETAILLIST_REQUESTID = "get_chapter_list"; //获取书籍章节列表接口
    
    public static String RANKCATORY_REQUESTID = "book_top_Sort"; //图书排行,子分类的接口
    /**
     * Several names share one value; for example, this one and BOOKCATORYBOOKLIST_REQUESTID both
     * hold bread_complist. Reassigning one does not change the other.
     */
    public static String RANKLIST_REQUESTID = "bread_complist"; //子分类下书列表接口
    
    /* 专题接口 */
    public static String SUBJECTLIST_REQUESTID = "book_album_index";// 推荐专题接口
    public static String NEWSUBJECTLIST_REQUESTID = "book_album_recently";// 当前专题接口
    public static String OLDSUBJECTLIST_REQUESTID = "book_album_past";// 往期专题接口
    public static String SUBJECTBOOKLIST_REQUESTID = "book_album_list";// 每一期专题的专题书列表接口
    public static String ORIGINALANDPUBLISHAUTORLIST_REQUESTID = "bread_author_list";
    public static String FAMOUSAUTHORLIST_REQUESTID = "bread_famous_author";
    public static String FAMOUSAUTORCATORYLIST_REQUESTID = "bread_master_index";
    public static String FAMOUSAUTORBOOKLIST_REQUESTID = "bread_author_info";//作者集详情(老接口)
    public static String AUTHOR_COLLECTION_DETAIL_REQUESTID = "bread_new_edition_author_info";//作者集详情(全新版)
    public static String CATORY_COLLECTION_DETAIL_REQUESTID = "bread_new_edition_compsort_info";//分类集详情(全新版)
    
    public static String PROMOTIONONEBOOKLIST_REQUESTID = "book_promotions_one";
    public static String PROMOTIONDAYBOOKLIST_REQUESTID = "book_promotions_day";
    public static String PROMOTIONSTREETBOOKLIST_REQUESTID = "book_promotions_street_one";
    public static String PRESENTBOOK_REQUESTID = "bread_present_book";//赠送门户
    public static String PRESENTDATA_REQUESTID = "bread_presentBook";//赠送
    public static String COLLECTBOOK_REQUESTID = "bread_add_and_del_favorite";//收藏图书
    public static String TAKETICKET_REQUESTID = "bread_submitVote";//投票选票
    public static String ORDERSMSNOTIFY_REQUESTID = "bread_scheduled_service";
    public static String BOOKDETAILLOVEBOOK_REQUESTID = "bread_new_edition_recommend_and_related";//书籍详情推荐猜你喜欢(全新版)
    public static String BOOKPACKAGEORDERLIST_REQUESTID = "bread_user_book_bag_list";//根据包月书籍获取订阅包月书书包的情况
    
    public static String BOOKLIBRARYDETAIL_REQUESTID = "bread_new_edition_study_info";//书目详情(全新版)
    public static String RESERVATIONS_UPDATE_REQUESTID = "bread_new_edition_scheduled";//更新预约图书
    public static String ORDER_RECORD_REQUESTID = "bread_new_edition_consume_history&isNewBread=true";//订阅记录
    public static String MY_BOOKBAGS_REQUESTID = "bread_new_edition_my_bookbag";//我的书包(全新版)
    
    public static String FINDBOOK_SPECIAL_REQUESTID = "bread_new_edition_label";//主编推荐(全新版)
    public static String FINDBOOK_SPECIALDETAIL_REQUESTID = "bread_new_edition_label_info";//主编推荐标签内容(全新版)
    public static String FINDBOOK_CATAGORY_REQUESTID = "bread_new_edition_compsort";//图书分类(全新版)
    public static String FINDBOOK_CATAGORY_DETAIL_REQUESTID = "bread_new_edition_compsort_info";//图书分类标签内容(全新版)
    public static String FINDBOOK_AUTHOR_REQUESTID = "bread_new_edition_author_list";//作者列表(全新版)
    public static String RECOM_BOOKBAG_REQUESTID = "bread_new_edition_recommend_bag";//为你推荐书包(全新版)
    public static String USER_BOOKMARK_REQUESTID = "bread_new_edition_bookmark";//用户书签获取(全新版)
    public static String DEL_USER_BOOKMARK_REQUESTID = "bread_new_edition_bookmark_delete";//用户书签删除(全新版)
    public static String RESERVATIONS_UPDATE_ORDER_REQUESTID = "bread_scheduled_service";
    public static String SYSTEM_BOOKMARK_REQUESTID = "bread_new_edition_footprint";//系统书签(全新版)
    public static String GET_RECOMBOOK_REQUESTID = "bread_new_recommend";//获取后台推送推荐书
    
    public static String SEARCH_AUTHOR_REQUESTID = "bread_new_edition_author_search";//搜索作者
    
    public static String BIGMONTHLY_ZEROYUAN_REQUESTID = "zero_monthly_payment";
    public static String BIGMONTHLY_SIXYUAN_REQUESTID = "six_monthly_payment";//六块钱包月
    public static String BIGMONTHLY_QUERY = "bigmonth_query";//包月流程判断

    public static String GET_BOOK_UPDATESTATUS = "queryUpdateInfo"; //获取书籍内容的更新状态
    public static String GET_PACK_UPDATESTATUS = "queryUpdatePackInfo"; //获取书包的更新状态
    public static String GET_MYPACK_INFO = "bookpackinfo";
    public static String SUBSCRIBE_PACK = "bookpack_subscribe";
    public static String UNSUBSCRIBE_PACK = "bookpack_unsubscribe";
    public static String GET_ALL_MYPACK = "getbookpacks";
    public static String GET_MYCOLLECTION = "bookpackinfo";
    public static String GET_DIGITALCHANNEL_INFO = "digitclients";//获取数字频道
    public static String CHECK_GAME_REQUESTID = "game_recognition";//验证是否参加游戏
    
    /**
     * This final comment type is sent as the type parameter by getBookCommentUrl.
     */
    public final static String BOOKCOMMENTTYPE="3";
    
    /**
     * This is the prefix of every URL built here and it starts empty. The request identifier is
     * appended right after it with no separator, so it must already end with whatever text
     * introduces that identifier.
     */
    public String mBaseUrl = "";
    public String mBaseUrl2 = "";
    
    private static BookChannelRequestId mInstance = null;
    private BookChannelRequestId(Context context) {
    }
    
    /**
     * Creates the instance lazily. The null check and the creation run under a lock on TAG, so
     * concurrent first calls still create only one instance, and the Context is handed to the
     * constructor only on the first call.
     */
    public static BookChannelRequestId getInstance(Context context) {
        synchronized (TAG) {
            if (mInstance == null) {
                mInstance = new BookChannelRequestId(context);
            }
        }
        return mInstance;
    }
    
    /**
     * Logs an error and returns an empty string while mBaseUrl is empty. Otherwise it builds base
     * plus request id plus &contentId=id, skipping either part when it is null or only whitespace;
     * for example, bread_info and 123 give the base followed by bread_info&contentId=123.
     */
    public String getUrlByRequestidAndContentID(String strRequestId, String contentId) {
    	String reqStr = "";
    	StringBuffer buffer = null;
    	if(TextUtils.isEmpty(mBaseUrl)) {
    		AspLog.e(TAG, "BaseUrl read error.");
            reqStr = "";
    	} else {
	    	buffer = new StringBuffer();
	    	buffer.append(mBaseUrl);
	        if(strRequestId != null && !strRequestId.trim().equals("")){
	            buffer.append(strRequestId);
	        }
	        // The blank check trims the content id, but the id is appended untrimmed, so any
	        // surrounding spaces reach the URL.
	        if (contentId != null && !contentId.trim().equals("")) {
	            buffer.append("&contentId=" + contentId);
	        }
	        reqStr = buffer.toString() ; 
    	}
        return reqStr;
    }
    
    // the base url argument is ignored; mBaseUrl is always used
    public String getUrlByRequestidAndContentID(String strBaseurl, String strRequestId, String contentId) {
    	return getUrlByRequestidAndContentID(strRequestId, contentId);
    }
    
    /**
     * Unlike the content-id builder, this one does not check mBaseUrl, so an empty base yields
     * just the request id and label part. The label id is skipped only when it is null or exactly
     * empty, so a whitespace-only label is still appended.
     */
    public String getUrlByRequestidAndLabelID(String strRequestId, String labelId) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(mBaseUrl);
        if(strRequestId != null && !"".equals(strRequestId.trim())){
            buffer.append(strRequestId);
        }
        if (labelId != null && !"".equals(labelId)) {
            buffer.append("&labelid=" + labelId);
        }
        return buffer.toString();
    }
    
    /**
     * The content id is not checked, so the URL always has both parameters. For example, id 7
     * gives the base plus the comment query id plus &contentId=7&type=3, and a null id is written
     * as the text null.
     */
    public String getBookCommentUrl(String contentId) {
    	return mBaseUrl + GETCOMMENTLIST_REQUESTID + "&contentId="+contentId + "&type="+ BOOKCOMMENTTYPE;
    }
    
    /**
     * Returns the base followed by COMMENT_REQUESTID, with no query parameters.
     */
    public String getPublishCommentUrl() { 
    	return mBaseUrl + COMMENT_REQUESTID;
       
    }
    
    public static String getBaseUrl(Context cxtContext) {
    	String strFull = "http://203.0.113.1/t.do";
    	int startPos = strFull.indexOf("://");
    	if (startPos == -1) {
    		return ""; 
    	}
    	// The search starts three characters past the match to skip the :// itself; otherwise the
    	// slashes inside it would be found first.
    	int endPos = strFull.indexOf("/", startPos + 3);
    	if (endPos == -1) {
    		return strFull;
    	}
    	return strFull.substring(0, endPos);
    }
}
