/*
 * Recognises order download URLs by their requestid query parameter and turns them into typed
 * objects that can be compared. isOrderUrl checks an http URL against a fixed list of five ids.
 * parseFrom dispatches on the id to the matching subclass factory and otherwise wraps the whole
 * URL in a GenericOrderUrl. compareEqual parses two URL strings and lets the parsed object's
 * equals decide. Parsing exceptions are swallowed and show up as a null result.
 */
package elmero.download;

import android.net.Uri;
import android.text.TextUtils;

import elmero.util.Utils;

public abstract class AbstractOrderUrl {
    /**
     * These ids must match the ones the subclasses' is...RequestId checks accept; a URL whose
     * requestid is missing or not listed is not an order URL.
     */
    private static String[] orderRequestIds = new String[] { "app_order", "comic_download", "video_download", "music_download", "bread_download" };

    public static boolean isOrderUrl(String dwnurl) {
        if (Utils.isHttpUrl(dwnurl)) {
            Uri uri = Uri.parse(dwnurl);
            String requestId = uri.getQueryParameter("requestid");
            for (int i = 0; i < orderRequestIds.length; i++) {
                if (orderRequestIds[i].equals(requestId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isOrderPatchUrl(String dwnurl) {
        return ApkOrderUrl.isOrderPatchUrl(dwnurl);
    }

    public static AbstractOrderUrl parseFrom(Uri uri) {
        AbstractOrderUrl abs = null;
        try {
            String requestId = uri.getQueryParameter("requestid");
            if (ApkOrderUrl.isApkOrderRequestId(requestId)) {
                abs = ApkOrderUrl.parseFromUri(uri);
            } else if (ComicOrderUrl.isComicOrderRequestId(requestId)) {
                abs = ComicOrderUrl.parseFromUri(uri);
            } else if (VideoOrderUrl.isVideoOrderRequestId(requestId)) {
                abs = VideoOrderUrl.parseFromUri(uri);
            } else if (MusicOrderUrl.isMusicOrderRequestId(requestId)) {
                abs = MusicOrderUrl.parseFromUri(uri);
            } else if (BookOrderUrl.isBookOrderRequestId(requestId)) {
                abs = BookOrderUrl.parseFromUri(uri);
            } else {
                // A missing or unmatched requestid still yields an object, so the result is null
                // only when something above throws.
                abs = new GenericOrderUrl(uri.toString());
            }
        } catch (Exception e) {

        }
        return abs;
    }

    public static AbstractOrderUrl parseFrom(String dwnurl) {
        AbstractOrderUrl abs = null;
        if (!TextUtils.isEmpty(dwnurl)) {
            try {
                Uri uri = Uri.parse(dwnurl);
                abs = parseFrom(uri);
            } catch (Exception e) {

            }
        }
        return abs;
    }

    public static boolean compareEqual(String dwnurlA, String dwnurlB) {
        // Two empty strings count as equal. Otherwise the first non-null parse result decides
        // through its own equals, so the subclass rules apply. Two inputs that both fail to parse
        // give false.
        if (TextUtils.isEmpty(dwnurlA) && TextUtils.isEmpty(dwnurlB)) {
            return true;
        }

        AbstractOrderUrl uriA = AbstractOrderUrl.parseFrom(dwnurlA);
        AbstractOrderUrl uriB = AbstractOrderUrl.parseFrom(dwnurlB);
        if (uriA != null) {
            return uriA.equals(uriB);
        }

        if (uriB != null) {
            return uriB.equals(uriA);
        }
        return false;
    }
}
