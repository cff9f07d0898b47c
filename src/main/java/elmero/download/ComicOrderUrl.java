/*
 * Models a comic download URL (requestid comic_download) that is identified by chapterId and
 * optionally comicType, with the full URL as the fallback. parseFromString wraps parseFromUri,
 * which reads the exact-case chapterId and comicType parameters and keeps the URL. equals,
 * compareEqual, toString and hashCode work from those fields.
 */
package elmero.download;

import android.net.Uri;
import android.text.TextUtils;

import elmero.util.Utils;

public class ComicOrderUrl extends AbstractOrderUrl {
    private String requestId;
    private String chapterId;
    private String comicType;
    private String contentUrl;
    /**
     * Lazy hash cache; 0 means not yet computed.
     */
    private int cachedHash = 0;

    public static AbstractOrderUrl parseFrom(Uri uri) {
        return ComicOrderUrl.parseFromUri(uri);
    }

    public static AbstractOrderUrl parseFrom(String dwnurl) {
        return ComicOrderUrl.parseFromString(dwnurl);
    }

    public ComicOrderUrl(String requestId, String chapterId, String comicType) {
        super();
        this.requestId = requestId;
        this.chapterId = chapterId;
        this.comicType = comicType;
    }

    public static boolean isOrderUrl(String dwnurl) {
        if (Utils.isHttpUrl(dwnurl)) {
            Uri uri = Uri.parse(dwnurl);
            String requestId = uri.getQueryParameter("requestid");
            return isComicOrderRequestId(requestId);
        }
        return false;
    }

    public static boolean isComicOrderRequestId(String requestId) {
        return "comic_download".equals(requestId);
    }

    public static ComicOrderUrl parseFromUri(Uri uri) {
        ComicOrderUrl abs = null;
        try {
            String requestId = uri.getQueryParameter("requestid");
            if (isComicOrderRequestId(requestId)) {
                String chapterId = uri.getQueryParameter("chapterId");
                String comicType = uri.getQueryParameter("comicType");
                abs = new ComicOrderUrl(requestId, chapterId, comicType);
                abs.contentUrl = uri.toString();
            }
        } catch (Exception e) {

        }
        return abs;
    }

    public static ComicOrderUrl parseFromString(String dwnurl) {
        ComicOrderUrl abs = null;
        if (!TextUtils.isEmpty(dwnurl)) {
            try {
                Uri uri = Uri.parse(dwnurl);
                abs = ComicOrderUrl.parseFromUri(uri);
            } catch (Exception e) {

            }
        }
        return abs;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ComicOrderUrl) || object == null) {
            return false;
        }

        ComicOrderUrl o = (ComicOrderUrl) object;
        // Both sides must be comic orders before any id is compared.
        if (TextUtils.isEmpty(requestId) || !requestId.equals(o.requestId) || !"comic_download".equals(requestId)) {
            return false;
        }

        // With no chapterId, or with different ones, only identical full URL strings count as
        // equal.
        if (TextUtils.isEmpty(chapterId) || !chapterId.equals(o.chapterId)) {
            return !TextUtils.isEmpty(contentUrl) && contentUrl.equals(o.contentUrl);
        }

        // The same chapter with a comicType missing on either side is a match. E.g. chapterId 5
        // with comicType 1 equals chapterId 5 with no comicType, but not chapterId 5 with
        // comicType 2.
        if (TextUtils.isEmpty(comicType) || TextUtils.isEmpty(o.comicType)) {
            return true;
        }

        return comicType.equals(o.comicType);
    }

    /**
     * Two empty strings give false. Otherwise the first string that parses as a comic order
     * decides through equals, and if neither parses the result is false.
     */
    public static boolean compareEqual(String dwnurlA, String dwnurlB) {
        if (TextUtils.isEmpty(dwnurlA) && TextUtils.isEmpty(dwnurlB)) {
            return false;
        }

        ComicOrderUrl uriA = ComicOrderUrl.parseFromString(dwnurlA);
        ComicOrderUrl uriB = ComicOrderUrl.parseFromString(dwnurlB);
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
        // Uses chapterId when it is present, or the full URL otherwise.
        return TextUtils.isEmpty(chapterId) ? contentUrl : chapterId;
    }

    @Override
    public int hashCode() {
        // Combines only chapterId and requestId, so comicType does not affect the hash; the result
        // is cached after the first call.
        if (cachedHash == 0) {
            final int prime = 32;
            int result = 1;
            result = prime * result + (chapterId == null ? 0 : chapterId.hashCode());
            result = prime * result + (requestId == null ? 0 : requestId.hashCode());
            cachedHash = result;
        }
        return cachedHash;
    }
}
