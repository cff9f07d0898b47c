/*
 * Parses order URLs and compares two of them by their query parameters. requestid, contentid,
 * type, programid, charpterid and ratelevel are read into fields, with the numeric ones left at -1
 * when absent or not plain digits. equals always needs matching non-empty request and content ids
 * and the same type, then checks a type-specific key. hashCode uses only the fields that every
 * equals check compares and caches the result.
 */
package elmero.download;

import android.net.Uri;
import android.text.TextUtils;

import elmero.util.Utils;

public class OrderUrl {

	public static String   TAG                 = "OrderUrl";
	public static final String ORDER_REQUEST = "queryorder_v1";
	public static final int TYPE_GAME      = 1;
	public static final int TYPE_MUSIC     = 2;
	public static final int TYPE_BOOK      = 3;
	public static final int TYPE_VIDEO     = 4;
	public static final int TYPE_CARTOON   = 5;
	public static final int TYPE_COMIC     = 6;
	public static final int TYPE_AUDIOBOOK = 7;
	public static final String RATELEVEL      = "ratelevel";
	public static final String REQUESTID      = "requestid";
	public static final String CONTENTID      = "contentid";
	public static final String PROGRAMID      = "programid";
	public static final String CHARPTERID     = "charpterid";
	public static final String TYPE           = "type";
	public static final String OPTYPE         = "optype";
	/**
	 * True only for HTTP URLs whose requestid query value is exactly "queryorder_v1".
	 */
	public static boolean isOrderUrl(String url) {

		if (!Utils.isHttpUrl(url)) {
			return false;
		}
		Uri uri = Uri.parse(url);
		return ORDER_REQUEST.equals(uri.getQueryParameter(REQUESTID));
	}
	public static boolean isOrderPatchUrl(String url) {
		// Returns false for every input.
		return false;
	}
	/**
	 * 0 means not yet computed; a real hash of 0 is therefore recomputed on each call.
	 */
	private int cachedHash;
	private String requestId;
	private String contentId;
	private String chapterId;
	private String programId;
	private int rateLevel = -1;
	private int opType = -1;
	private int type = -1;

	private String url;

	private OrderUrl(String url, String requestId, String contentId, String programId, String chapterId, String rateLevel, String optype, String type) {

		this.cachedHash = 0;
		this.url = url;
		this.requestId = requestId;
		this.contentId = contentId;
		this.programId = programId;
		this.chapterId = chapterId;
		// Integer.parseInt still throws on digit strings beyond int range; the catch then leaves
		// that field and every later one at -1, e.g. an overlong ratelevel leaves opType and type
		// at -1.
		try {
			if (!TextUtils.isEmpty(rateLevel) && TextUtils.isDigitsOnly(rateLevel)) {
				this.rateLevel = Integer.parseInt(rateLevel);
			}
			if (!TextUtils.isEmpty(optype) && TextUtils.isDigitsOnly(optype)) {
				this.opType = Integer.parseInt(optype);
			}
			if (!TextUtils.isEmpty(type) && TextUtils.isDigitsOnly(type)) {
				this.type = Integer.parseInt(type);
			}
		} catch (Exception e) {
		}
	}

	public static OrderUrl parseFrom(String url) {

		// Null only for an empty URL or when parsing throws; absent parameters just give null
		// fields.
		OrderUrl result = null;
		if (!TextUtils.isEmpty(url)) {

			try {
				Uri uri = Uri.parse(url);
				String requestId = Utils.getQueryParameter(uri, REQUESTID);
				String contentId = Utils.getQueryParameter(uri, CONTENTID);
				String programId = Utils.getQueryParameter(uri, PROGRAMID);
				String chapterId = Utils.getQueryParameter(uri, CHARPTERID);
				String rateLevel = Utils.getQueryParameter(uri, RATELEVEL);
				String opType = Utils.getQueryParameter(uri, OPTYPE);
				String type = Utils.getQueryParameter(uri, TYPE);
				result = new OrderUrl(url, requestId, contentId, programId, chapterId, rateLevel, opType, type);
			} catch (Exception ex) {
			}
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof OrderUrl) || (obj == null)) {
			return false;
		}
		OrderUrl right = (OrderUrl) obj;
		boolean result = !TextUtils.isEmpty(requestId) &&
		                 requestId.equals(right.requestId) &&
		                 !TextUtils.isEmpty(contentId) &&
		                 contentId.equals(right.contentId) &&
		                 this.type == right.type;
		if (result) {
			// The extra key depends on the type: games need nothing more, books, cartoons and
			// comics the chapter, videos the program, audiobooks the chapter and rate level, and
			// music the rate level.
			switch (this.type) {
				case TYPE_GAME:
					break;
				case TYPE_BOOK:
					result = (this.chapterId != null) && this.chapterId.equals(right.chapterId);
					break;
				case TYPE_CARTOON:
				case TYPE_COMIC:
					result = this.chapterId != null && this.chapterId.equals(right.chapterId);
					break;
				case TYPE_VIDEO:
					result = (this.programId != null) && this.programId.equals(right.programId);
					break;
				case TYPE_AUDIOBOOK:
					result = (this.chapterId != null) && this.chapterId.equals(right.chapterId) &&
					         (this.rateLevel == right.rateLevel);
					break;
				case TYPE_MUSIC:
					result = this.rateLevel == right.rateLevel;
					break;
				default:
					// Any other type, including -1 when no type was parsed, never compares equal,
					// not even to itself.
					result = false;
					break;
			}
		}

		return result;
	}

	public static boolean compareEqual(String urlone, String urlother) {

		if (TextUtils.isEmpty(urlone) || TextUtils.isEmpty(urlother)) {
			return false;
		}
		OrderUrl one = OrderUrl.parseFrom(urlone);
		OrderUrl other = OrderUrl.parseFrom(urlother);

		// When one side fails to parse, equals receives null and returns false.
		if (one != null) {
			return one.equals((other));
		}
		if (other != null) {
			return other.equals((one));
		}
		return false;
	}

	@Override
	public String toString() {
		// The content id may be null when the URL had no contentid parameter.
		return this.contentId;
	}

	@Override
	public int hashCode() {
		if (this.cachedHash == 0) {
			int hash;
			if ((this.contentId == null) && (this.requestId == null)) {
				// URLs with neither id hash by the whole URL string; equals never matches such
				// objects anyway.
				hash = this.url.hashCode();
			} else {
				hash = 31 + (requestId == null ? 0 : requestId.hashCode());
				hash = 31 * hash + (contentId == null ? 0 : contentId.hashCode());
				hash = 31 * hash + type;
			}
			this.cachedHash = hash;
		}
		return this.cachedHash;
	}
}
