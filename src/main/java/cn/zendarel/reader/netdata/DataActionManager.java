/*
 * Builds DataActionInfo request descriptions for the reader's server calls, each pairing a URL
 * from the shared static base addresses with a header list. getInstance creates one instance,
 * which keeps the Context and sets X_Timestamp once. It may also replace the base URLs with an
 * address obtained by reflection, and then sets MMVisitorId from getVisitor. Most builders take
 * their headers from getBaseHeaders, which reads the static identity fields at build time, so
 * changes to those fields affect only later requests. Digest headers come from getVertifyStr and
 * getRspDigest, which turn an MD5 hex string into Base64 of its raw bytes.
 */
package cn.zendarel.reader.netdata;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.security.SecureRandom;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import elmero.util.Base64Coder;
import elmero.util.NetworkManager;
import elmero.util.ReflectHelper;
import elmero.util.Utils;

@SuppressWarnings("deprecation")
public class DataActionManager {

	public static final String TAG = "DataActionManager";


	/**
	 * Sent as the type parameter of the SMS reminder URLs built by buildOrderSmsUrl.
	 */
	public static final String BOOKCOMMENTTYPE = "3";

	public static String BOOKDETAILLIST_REQUESTID = "get_chapter_list";
	public static String BOOKDETAILLOVEBOOK_REQUESTID = "bread_new_edition_recommend_and_related";
	public static String ORDERSMSNOTIFY_REQUESTID = "bread_scheduled_service";

	/**
	 * These values are only defaults: the constructor overwrites all five URL fields when it finds
	 * a service address.
	 */
	public static String mBaseUrl = "http://203.0.113.10:8080";
	public static String mGetBaseUrl = mBaseUrl + "/portalapi";
	public static String mDrmBaseUrl = mBaseUrl + "/drmc";
	public static String mBaseUrl2 = "http://203.0.113.10:8080/t.do?";
	public static String mPostBaseUrl = mBaseUrl + "/portalapiPost";
	public static String X_Up_Calling_Line_ID = "";
	public static String User_Agent = "";
	public static String X_Channel_Code = "10086";
	public static String X_ticket = "TESTTICKET";
	public static String X_Signature = "TESTSIGNATURE";

	/**
	 * Set once by the constructor to the current date formatted as yyyyMMdd (eight digits) and
	 * sent as the X-Timestamp header.
	 */
	public static String X_Timestamp;
	public static String MMVisitorId = "";
	public static String MMDeviceInfo = "";
	public static String UUID;
	public static String Client_Agent = "MM3.5.0.001.01_CTAndroid_JT/240*320/OtherInfomation";
	public static String ClientVersion = "MM3.5.0.001.01_CTAndroid_JT";

	/**
	 * User_ID and InnerPassword feed both digest helpers, so changing either changes every
	 * ClientHash and ReqDigest header built afterwards.
	 */
	public static String User_ID = "0";
	//VERTIFY STR 参数
	public static String InnerPassword = "INNER_PASSWORD_PLACEHOLDER";
	public static String APPNAME;
	public static String TOKEN;
	public static String APIVersion = "";

	private static DataActionManager instance = null;
	private Context context;

	/**
	 * Zero means not yet computed, so getVisitor repeats the whole lookup on each call while the
	 * value remains zero.
	 */
	private static long cachedVisitor=0;
	
	/**
	 * Pads or truncates the visitor number to ten characters and prefixes 9. For example, 12345
	 * becomes 91234500000, and 460001234567890 becomes 94600012345.
	 */
	public static String getReaderVisitorId(Context context){
		String visitor=getVisitor(context) + "";
		int length=visitor.length();
		
		if(length < 10){

			for(int i=length; i<10; i++)
				visitor += "0";
			
		}else{
			
			visitor=visitor.substring(0, 10);
			
		}

		return "9"+visitor;
	}
	/**
	 * Derives a numeric device identifier once and caches it. It tries the subscriber ID parsed as
	 * decimal, then the IMEI parsed as decimal, then the MAC address parsed as hexadecimal, and
	 * finally the Context's hash code.
	 */
	public static long getVisitor(Context context) {
	
		if (cachedVisitor == 0) {
		
			String imsi = NetworkManager.getSubscriberId(context);
			
			// A null or empty subscriber ID becomes 0, so parsing yields zero and the IMEI branch
			// runs next.
			if (imsi == null || imsi.equals("")) {
				imsi = "0";
			}
			try {
				// Text that is not numeric, or is beyond long range, throws here and leaves the
				// cache at zero.
				cachedVisitor = Long.parseLong(imsi);
			} catch (Exception e) {
				cachedVisitor = 0;
			}
			try {
				if (cachedVisitor == 0) {
					String imei = NetworkManager.getIMEI(context);
					// An all-zero IMEI is treated as absent, the same as null.
					if (imei == null || imei.equals("000000000000000")) {
						imei = "0";
					}
					cachedVisitor = Long.parseLong(imei);
					if (cachedVisitor == 0) {
						// Throwing here sends a zero IMEI result into the MAC fallback in the
						// catch block, the same path a parse failure takes.
						throw new Exception("");
					}
				}
			} catch (Exception e) {
				String mac = NetworkManager.getMACaddress(context);
				if (!TextUtils.isEmpty(mac)) {
					try {
						// Radix 16 reads the MAC text as a hexadecimal number; if parsing fails,
						// the cache stays zero and the hash-code fallback below applies.
						cachedVisitor = Long.parseLong(mac, 16);
	
					} catch (Exception e1) {
						e.printStackTrace();
					}
				}
			}
			if (cachedVisitor == 0) {
				// This is the last resort, so a nonzero value is returned unless the hash code is
				// itself zero.
				cachedVisitor = context.hashCode();
	
			}
		}
		return cachedVisitor;
	}
	/**
	 * Creates the instance lazily; the Context from the first call is kept, and Context arguments
	 * on later calls are ignored.
	 */
	public static DataActionManager getInstance(Context context) {
		if (instance == null) {
			instance = new DataActionManager(context);
		}
		return instance;
	}
	
	private DataActionManager(Context context) {
		this.context = context;
		// Only the first construction sets the timestamp; nothing in this class refreshes it
		// later.
		if (X_Timestamp == null) {
			X_Timestamp = new SimpleDateFormat("yyyyMMdd").format(new Date());
		}
		// the application class is looked up by reflection
		String serviceAddress = (String) ReflectHelper.callDeclaredMethod(
				ReflectHelper.callStaticMethod("cn.zendarel.miguhui.app.MiguApplication", "getServiceAddress",
						new Class[]{Context.class}, new Object[]{this.context}),
				"getPPSBaseAddress", null, null);
		// An address S/t.do sets mBaseUrl2 to S/t.do? and mBaseUrl to S, from which the three
		// derived bases are rebuilt. A null result keeps the defaults.
		if (serviceAddress!=null){
			mBaseUrl2=serviceAddress+"?";
			mBaseUrl=serviceAddress.replace("/t.do", "");
			mGetBaseUrl = mBaseUrl + "/portalapi";
			mDrmBaseUrl = mBaseUrl + "/drmc";
			mPostBaseUrl = mBaseUrl + "/portalapiPost";
		}
		// Stored as text for the MM-Visitor-Id header that getBaseHeaders adds.
		MMVisitorId = getVisitor(this.context)+"";
	}

	
	/**
	 * Targets mPostBaseUrl, and the only action-specific data is the authenticate4 Action header;
	 * postData stays null and type stays 0 from the constructor.
	 */
	public  DataActionInfo getActionAuthenticate()
	{
		DataActionInfo actionInfo=new DataActionInfo();
		actionInfo.mHeaderlist=getBaseHeaders("authenticate4");
		actionInfo.mUrl = mPostBaseUrl;
		return actionInfo;
	}
	
	/**
	 * Builds its own header set for the /authenticate endpoint under mDrmBaseUrl instead of
	 * calling getBaseHeaders. Its ReqDigest is the fixed digest of ClientVersion, User_ID and
	 * InnerPassword.
	 */
	public DataActionInfo getActionGetAuthenticate(){
		DataActionInfo actionInfo=new DataActionInfo();
		Vector<Header> headerlist=new Vector<Header>();
		headerlist.add(new BasicHeader("Accept", "*/*"));
		headerlist.add(new BasicHeader("User-Agent", User_Agent));
		headerlist.add(new BasicHeader("Version",ClientVersion));
		headerlist.add(new BasicHeader("x-up-calling-line-id",X_Up_Calling_Line_ID));
		headerlist.add(new BasicHeader("user-id",User_ID));
		headerlist.add(new BasicHeader("ReqDigest",getVertifyStr()));
		headerlist.add(new BasicHeader("appname",APPNAME));
		headerlist.add(new BasicHeader("ua",User_Agent));
		headerlist.add(new BasicHeader("asp-token",TOKEN));
		headerlist.add(new BasicHeader("phone",X_Up_Calling_Line_ID));
		
		actionInfo.mHeaderlist=headerlist;
		actionInfo.mUrl = mDrmBaseUrl + "/authenticate";
		actionInfo.type=0;
		return actionInfo;
	}
	
	/**
	 * Requests a ticket for one content ID; a new random Nonce on each call makes each ReqDigest
	 * different.
	 */
	public DataActionInfo getActionGetTicket(String contentId){
		DataActionInfo actionInfo=new DataActionInfo();
		Vector<Header> headerlist=new Vector<Header>();
		
		String req=new SecureRandom().nextInt()+"";
		
		headerlist.add(new BasicHeader("Accept","*.*"));
		headerlist.add(new BasicHeader("User-Agent",User_Agent));
		headerlist.add(new BasicHeader("Version",ClientVersion));
		headerlist.add(new BasicHeader("x-up-calling-line-id",X_Up_Calling_Line_ID));
		headerlist.add(new BasicHeader("user-id",User_ID));
		
		headerlist.add(new BasicHeader("Requesttype","2"));
		headerlist.add(new BasicHeader("Nonce",req));
		headerlist.add(new BasicHeader("CID",contentId));
		
		//requestType+Nonce+ClientVersion+UID+CID+inerPassword
		headerlist.add(new BasicHeader("ReqDigest",getRspDigest("2"+req+ClientVersion+User_ID+contentId+InnerPassword)));
		
		headerlist.add(new BasicHeader("appname",APPNAME));
		headerlist.add(new BasicHeader("ua",User_Agent));
		headerlist.add(new BasicHeader("asp-token",TOKEN));
		headerlist.add(new BasicHeader("phone",X_Up_Calling_Line_ID));
	
		actionInfo.mHeaderlist=headerlist;
		
		SimpleDateFormat df=new SimpleDateFormat("yyyyMMddHHmmssmss");
		
		// Time is formatted from the current moment on each call and appended to the ticket URL's
		// query.
		actionInfo.mUrl=mBaseUrl+"/breadTicket.do?Time="+df.format(new Date());
		actionInfo.type=0;
		
		return actionInfo;
		
	}
	
	
	
	/**
	 * Collects the common headers used by most builders from the static fields as they stand at
	 * call time, with the given action name as Action. An empty action still adds an Action header
	 * whose value is empty.
	 */
	public Vector<Header> getBaseHeaders(String action) {
		Vector<Header> headerlist = new Vector<Header>();

		headerlist.add(new BasicHeader("X-Up-Calling-Line-ID", X_Up_Calling_Line_ID));
		headerlist.add(new BasicHeader("User-Agent", User_Agent));
		headerlist.add(new BasicHeader("Client-Agent",	Client_Agent));
		headerlist.add(new BasicHeader("X-Channel-Code", X_Channel_Code));
		headerlist.add(new BasicHeader("X-Timestamp", X_Timestamp));
		headerlist.add(new BasicHeader("X-ticket", X_ticket));
		headerlist.add(new BasicHeader("X-Signature", X_Signature));
		headerlist.add(new BasicHeader("Accept-Encoding", "gzip"));
		headerlist.add(new BasicHeader("Action", action));
		headerlist.add(new BasicHeader("appname", APPNAME));
		headerlist.add(new BasicHeader("user-id", User_ID));
		headerlist.add(new BasicHeader("APIVersion", APIVersion));
		headerlist.add(new BasicHeader("ClientHash", getVertifyStr()));
		headerlist.add(new BasicHeader("phone", X_Up_Calling_Line_ID));
		headerlist.add(new BasicHeader("asp-token", TOKEN));
		headerlist.add(new BasicHeader("ua", User_Agent));
		headerlist.add(new BasicHeader("MM-Visitor-Id", MMVisitorId));
		headerlist.add(new BasicHeader("MM-Install-Id", UUID));
		headerlist.add(new BasicHeader("MM-Device-Info", MMDeviceInfo));
		// X-Up-Bearer-Type is added only when a network is active: wlan for a wireless LAN,
		// otherwise the network's extra info. With no active network the header is left out.
		NetworkInfo ntInfo = NetworkManager.getActiveNetworkInfo(context);
		if(ntInfo != null){
			String bearType = "wlan";
			if(!NetworkManager.isWLANNetwork(context, ntInfo)){
				bearType = ntInfo.getExtraInfo();
			}
			headerlist.add(new BasicHeader("X-Up-Bearer-Type", bearType));
		}
		return headerlist;
	}
	
	
	/**
	 * Converts the hex string from getHexMD5Str back into bytes, two characters per byte, and
	 * Base64-encodes them. Any exception is printed and null is returned.
	 */
	public static String getRspDigest(String info){
		String vStr=null;
		try {
			String ret = Utils.getHexMD5Str(info.getBytes());
			int len = ret.length();

			char[] ch = ret.toCharArray();
			byte[] b = new byte[len / 2];
			// Each byte takes its high nibble from character 2i and its low nibble from 2i+1, so
			// 'a' and '3' give 0xa3. With an odd length, the last character is dropped.
			for (int i = 0; i < len / 2; i++) {
				b[i] = (byte) (Integer.parseInt(String.valueOf(ch[i << 1]), 16) << 4 | Integer
						.parseInt(String.valueOf(ch[(i << 1) + 1]), 16));
			}
			vStr = new String(Base64Coder.encode(b));
		} catch (Exception e) {

			e.printStackTrace();
		}
		return vStr;
	}
	
	/**
	 * Applies the same hex-to-bytes and Base64 steps as getRspDigest to ClientVersion + User_ID +
	 * InnerPassword, so it equals getRspDigest called on that concatenation.
	 */
	public static String getVertifyStr() {
		String vStr=null;
		String info=ClientVersion + User_ID + InnerPassword;
		try {
			String ret = Utils.getHexMD5Str(info.getBytes());
			int len = ret.length();

			char[] ch = ret.toCharArray();
			byte[] b = new byte[len / 2];
			for (int i = 0; i < len / 2; i++) {
				b[i] = (byte) (Integer.parseInt(String.valueOf(ch[i << 1]), 16) << 4 | Integer
						.parseInt(String.valueOf(ch[(i << 1) + 1]), 16));
			}
			vStr = new String(Base64Coder.encode(b));
		} catch (Exception e) {

			e.printStackTrace();
		}
		return vStr;
	}
	
	/**
	 * Query values are appended without URL encoding, and the float price prints in Java's default
	 * form, so 2.0f appears as 2.0.
	 */
	public DataActionInfo getActionSubscribeCatalog(String catalogId,float price) {
		DataActionInfo actionInfo = new DataActionInfo();
		actionInfo.mHeaderlist = getBaseHeaders("subscribeCatalog");
		actionInfo.mUrl = mGetBaseUrl + "?" + "catalogId=" + catalogId+"&price=" + price;
		actionInfo.type = 0;
		return actionInfo;
	}
	
	public DataActionInfo getActionSubscribeFascicle(String contentId,String productId,String fascicleId)
	{
		DataActionInfo actionInfo = new DataActionInfo();
		actionInfo.mHeaderlist = getBaseHeaders("subscribeContent");
		actionInfo.mUrl = mGetBaseUrl + "?" + "productId=" + productId + "&contentId=" + contentId+"&fascicleId=" + fascicleId;
		actionInfo.type = 0;
		return actionInfo;	
	}
	
	/**
	 * catalogId is sent as productId and fascicleId as chapterId in the query.
	 */
	public DataActionInfo getAcitonSubscribeContent(String catalogId,
			String contentId, String fascicleId, float price) {
		DataActionInfo actionInfo = new DataActionInfo();
		actionInfo.mHeaderlist = getBaseHeaders("subscribeContent");
		actionInfo.mUrl = mGetBaseUrl + "?" + "productId=" + catalogId + "&contentId=" + contentId+"&chapterId=" + fascicleId +"&price=" + price;
		actionInfo.type = 0;
		return actionInfo;
	}
	
	public DataActionInfo getActionGetChapterInfo(String catalogId,
			String contentId, String chapterId, String pageId, int blockId, int pageOrder,int offset) {
		
		DataActionInfo actionInfo = new DataActionInfo();
		actionInfo.mHeaderlist = getBaseHeaders("getChapterInfo2");
		
		
		actionInfo.mUrl = mGetBaseUrl + "?" + "catalogId=" + catalogId
				+ "&contentId=" + contentId + "&chapterId=" + chapterId
				+ "&pageId=" + pageId + "&blockId=" + blockId;

		// The value -100 switches to offset addressing. pageOrder 3 adds &pageOrder=3, while
		// pageOrder -100 with offset 512 adds &offset=512 instead.
		if(pageOrder != -100){

			actionInfo.mUrl = actionInfo.mUrl + "&pageOrder="+pageOrder;

		}else{
			
			actionInfo.mUrl = actionInfo.mUrl + "&offset="+offset;
		}
		return actionInfo;
	}
	
	/**
	 * An empty requestid leaves out requestid=, so with requestid null and contentid 7 the URL is
	 * mBaseUrl2 followed directly by &contentId=7.
	 */
	public  DataActionInfo getActionByRequestidAndContentid(String requestid,
			String contentid) {
		DataActionInfo actionInfo = new DataActionInfo();
		actionInfo.mHeaderlist = getBaseHeaders("");
		String url = mBaseUrl2;
		if (!TextUtils.isEmpty(requestid))
			url += "requestid=" + requestid;
		if (!TextUtils.isEmpty(contentid))
			url += "&contentId=" + contentid;
		actionInfo.mUrl = url;
		return actionInfo;
	}
	
	
	// 订购短信提醒
	public  DataActionInfo getOrderSmsNotify(String contentid) {
		// Adds operation=1 to the shared reminder URL; getQuerySmsOrderStatus uses the same URL
		// with operation=3.
		DataActionInfo actionInfo = new DataActionInfo();
		actionInfo.mHeaderlist = getBaseHeaders("");
		String url = buildOrderSmsUrl(contentid) + "&operation=1";
		actionInfo.mUrl = url;
		return actionInfo;
	}
	
	// 订购短信提醒
	private static String buildOrderSmsUrl(String contentid) {
		// Reads mBaseUrl2 at call time, so it reflects any address the constructor installed.
		return mBaseUrl2 + "requestid=" + ORDERSMSNOTIFY_REQUESTID + "&type="
				+ BOOKCOMMENTTYPE + "&contentId=" + contentid;
	}

	public  DataActionInfo getQuerySmsOrderStatus(String contentid) {
		DataActionInfo actionInfo = new DataActionInfo();
		actionInfo.mHeaderlist = getBaseHeaders("");
		String url = buildOrderSmsUrl(contentid) + "&operation=3";

		actionInfo.mUrl = url;
		return actionInfo;
	}
	
	
	/**
	 * Uses mBaseUrl2 with a request ID while still sending a getChapterList Action header.
	 */
	public  DataActionInfo getActionGetChapterList(String boodId) {
		DataActionInfo actionInfo = new DataActionInfo();
		actionInfo.mHeaderlist = getBaseHeaders("getChapterList");
		actionInfo.mUrl = mBaseUrl2 + "requestid=" + BOOKDETAILLIST_REQUESTID
				+ "&contentId=" + boodId;
		return actionInfo;
	}
	
	/**
	 * The only builder here that sets postData and type 1; the caller passes the body already
	 * serialised as a string.
	 */
	public  DataActionInfo getActionAddSystemBookmark(String postdata) {
		DataActionInfo actionInfo = new DataActionInfo();
		actionInfo.mHeaderlist = getBaseHeaders("addSystemBookmark");
		actionInfo.mUrl = mPostBaseUrl;
		actionInfo.postData=postdata;
		actionInfo.type = 1;
		return actionInfo;
		
	}
	
	

}
