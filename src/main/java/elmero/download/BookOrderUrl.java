/*
 * Models a book download URL (requestid bread_download) that is identified by its contentId
 * parameter, with the full URL as the fallback. The constructor is private, and parseFromUri is
 * its only caller; parseFromString wraps parseFromUri. equals, toString and hashCode all use
 * contentId when it is present and the URL otherwise.
 */
package elmero.download;

import android.net.Uri;
import android.text.TextUtils;

import elmero.util.Utils;

public class BookOrderUrl extends AbstractOrderUrl {
    private String requestId;
    private String contentId;
    private String contentUrl;
    private int cachedHash = 0;

    public static AbstractOrderUrl parseFrom(Uri uri) {
        return BookOrderUrl.parseFromUri(uri);
    }

    public static AbstractOrderUrl parseFrom(String dwnurl) {
        return BookOrderUrl.parseFromString(dwnurl);
    }

    private BookOrderUrl(String requestId, String chapterId, String contentId) {
        super();
        this.requestId = requestId;
        this.contentId = contentId;
    }

    public static boolean isOrderUrl(String dwnurl) {
        if (Utils.isHttpUrl(dwnurl)) {
            Uri uri = Uri.parse(dwnurl);
            String requestId = uri.getQueryParameter("requestid");
            return isBookOrderRequestId(requestId);
        }
        return false;
    }

    public static boolean isBookOrderRequestId(String requestId) {
        return "bread_download".equals(requestId);
    }

    public static BookOrderUrl parseFromUri(Uri uri) {
        BookOrderUrl abs = null;
        try {
            String requestId = uri.getQueryParameter("requestid");
            if (isBookOrderRequestId(requestId)) {
                // Parameter names are read with exact case (contentId, chapterId), unlike the
                // lowercase requestid.
                String contentId = uri.getQueryParameter("contentId");
                String chapterId = uri.getQueryParameter("chapterId");
                abs = new BookOrderUrl(requestId, chapterId, contentId);
                abs.contentUrl = uri.toString();
            }
        } catch (Exception e) {

        }
        return abs;
    }

    public static BookOrderUrl parseFromString(String dwnurl) {
        BookOrderUrl abs = null;
        if (!TextUtils.isEmpty(dwnurl)) {
            try {
                Uri uri = Uri.parse(dwnurl);
                abs = BookOrderUrl.parseFromUri(uri);
            } catch (Exception e) {

            }
        }
        return abs;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof BookOrderUrl) || object == null) {
            return false;
        }

        BookOrderUrl o = (BookOrderUrl) object;
        // Both sides must be book orders. Equal non-empty contentIds match; otherwise the two full
        // URL strings must be identical.
        if (TextUtils.isEmpty(requestId) || !requestId.equals(o.requestId) || !"bread_download".equals(requestId)) {
            return false;
        }

        return (!TextUtils.isEmpty(contentId) && contentId.equals(o.contentId)) || (!TextUtils.isEmpty(contentUrl) && contentUrl.equals(o.contentUrl));
    }

    /**
     * Two empty strings give false. Otherwise the first string that parses as a book order decides
     * through equals, and if neither parses the result is false.
     */
    public static boolean compareEqual(String dwnurlA, String dwnurlB) {
        if (TextUtils.isEmpty(dwnurlA) && TextUtils.isEmpty(dwnurlB)) {
            return false;
        }

        BookOrderUrl uriA = BookOrderUrl.parseFromString(dwnurlA);
        BookOrderUrl uriB = BookOrderUrl.parseFromString(dwnurlB);
        if (uriA != null) {
            return uriA.equals(uriB);
        }

        if (uriB != null) {
            return uriB.equals(uriA);
        }
        return false;
    }

    @Override
    public String toString() {
        // This key is shared with hashCode: contentId, or the full URL when contentId is empty.
        return TextUtils.isEmpty(contentId) ? contentUrl : contentId;
    }

    @Override
    public int hashCode() {
        // Hashes the toString key; 0 marks the cache as not yet filled.
        if (cachedHash == 0) {
            cachedHash = toString().hashCode();
        }
        return cachedHash;
    }

}
