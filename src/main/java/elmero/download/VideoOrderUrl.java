/*
 * Recognizes order URLs whose requestid query parameter is video_download and keeps their
 * contentId and full URI text. Parsing returns null for any other request id or any parse
 * exception. Two orders are equal when their request ids match and either their non-empty
 * contentIds or their full URI strings match. toString and hashCode use the contentId, or the URI
 * when it is empty.
 */
package elmero.download;

import android.net.Uri;
import android.text.TextUtils;

import elmero.util.Utils;

public class VideoOrderUrl extends AbstractOrderUrl {
	private String uriString;
	private String requestId;
	private String contentId;
	
	/**
	 * Zero marks the hash as not yet computed; a value whose string hashes to 0 is simply
	 * recomputed on each call.
	 */
	private int cachedHash = 0;
	
	public static AbstractOrderUrl parseFrom(Uri uri) {
		return parseFromUri(uri);
	}
	
	public static AbstractOrderUrl parseFrom(String url) {
		
		return parseFromString(url);
	}
	
	private VideoOrderUrl(String requestId, String contentId) {
		super();
		this.requestId = requestId;
		this.contentId = contentId;
	}

	public static boolean isOrderUrl(String url) {
		if (!Utils.isHttpUrl(url)) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String orderRequestId = uri.getQueryParameter("requestid");
		return isVideoOrderRequestId(orderRequestId);
	}
	
	public static boolean isVideoOrderRequestId(String requestId) {
		return "video_download".equals(requestId);
	}

	
	public static VideoOrderUrl parseFromUri(Uri uri) {
		try {
			String requestId = uri.getQueryParameter("requestid");
			if (isVideoOrderRequestId(requestId)) {
				// A missing contentId leaves the field null, and equality then falls back to the
				// URI string.
				String contentId = uri.getQueryParameter("contentId");
				VideoOrderUrl orderUrl = new VideoOrderUrl(requestId, contentId);
				orderUrl.uriString = uri.toString();
				return orderUrl;
			}
		} catch (Exception e) {

		}
		return null;
	}

	public static VideoOrderUrl parseFromString(String urlString) {
		if (!TextUtils.isEmpty(urlString)) {
			try {
				return parseFromUri(Uri.parse(urlString));
			} catch (Exception e) {
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if ((o instanceof VideoOrderUrl) && (o != null)) {
			VideoOrderUrl otherOrder = (VideoOrderUrl) o;
			boolean requestIdEqual = !TextUtils.isEmpty(requestId) && requestId.equals(otherOrder.requestId)
				&& isVideoOrderRequestId(requestId);
			
			if (!requestIdEqual) {
				return false;
			}
			
			// When contentIds are empty or differ, identical URI strings still count as equal; two
			// URLs with the same contentId but different other parameters are equal.
			boolean paramEqual = !TextUtils.isEmpty(contentId) && contentId.equals(otherOrder.contentId);
			if (!paramEqual) {
				paramEqual = !TextUtils.isEmpty(uriString) && uriString.equals(otherOrder.uriString);
			}
			return paramEqual;
		}
		return false;
	}
		
	/**
	 * Two empty inputs give false. Each string is parsed, yielding null if it is not a video
	 * order, and equals is called on the non-null side, so a video order never equals a non-order;
	 * two non-orders give false.
	 */
	public static boolean compareEqual(String orderUrl1, String orderUrl2) {
		if (TextUtils.isEmpty(orderUrl1) && TextUtils.isEmpty(orderUrl2)) {
			return false;
		}
		VideoOrderUrl videoOrder1 = VideoOrderUrl.parseFromString(orderUrl1);
		VideoOrderUrl videoOrder2 = VideoOrderUrl.parseFromString(orderUrl2);
		
		if (videoOrder1 != null) {
			return videoOrder1.equals(videoOrder2);
		}
		
		if (videoOrder2 != null) {
			return videoOrder2.equals(videoOrder1);
		}
		
		return false;
	}

	@Override
	public String toString() {
		// Matches the fields equals prefers, so equal orders normally share a hash.
		return !TextUtils.isEmpty(contentId) ? contentId : uriString;
	}
	
	@Override
	public int hashCode() {
		if (cachedHash == 0) {
			cachedHash = toString().hashCode();
		}
		return cachedHash;
	}

}
