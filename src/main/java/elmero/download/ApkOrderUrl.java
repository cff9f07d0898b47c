/*
 * Models an app-order download URL (requestid app_order) that is identified by its goods id. It
 * also detects patch URLs. parseFromString wraps parseFromUri, which keeps a possibly shortened
 * goods id and the full URL string; equals, hashCode and compareEqual work from those fields.
 */
package elmero.download;

import android.net.Uri;
import android.text.TextUtils;

import elmero.util.Utils;

public class ApkOrderUrl extends AbstractOrderUrl {
    private String requestId;
    private String goodsId;
    private String contentUrl;
    /**
     * The hash is computed on the first call; 0 doubles as "not yet computed", so a hash that
     * really is 0 is recomputed on every call.
     */
    private int cachedHash = 0;

    public static AbstractOrderUrl parseFrom(Uri uri) {
        return ApkOrderUrl.parseFromUri(uri);
    }

    public static AbstractOrderUrl parseFrom(String dwnurl) {
        return ApkOrderUrl.parseFromString(dwnurl);
    }

    private ApkOrderUrl(String requestId, String goodsId) {
        super();
        this.requestId = requestId;
        this.goodsId = goodsId;
    }

    public static boolean isOrderUrl(String dwnurl) {
        if (Utils.isHttpUrl(dwnurl)) {
            Uri uri = Uri.parse(dwnurl);
            String requestId = uri.getQueryParameter("requestid");
            return isApkOrderRequestId(requestId);
        }
        return false;
    }

    public static boolean isApkOrderRequestId(String requestId) {
        return "app_order".equals(requestId);
    }

    /**
     * A patch URL is an app-order URL that also carries a non-empty difffileid parameter.
     */
    public static boolean isOrderPatchUrl(String dwnurl) {
        if (Utils.isHttpUrl(dwnurl)) {
            Uri uri = Uri.parse(dwnurl);
            String requestId = uri.getQueryParameter("requestid");
            String patchId = uri.getQueryParameter("difffileid");
            return isApkOrderRequestId(requestId) && !TextUtils.isEmpty(patchId);
        }
        return false;
    }

    public static ApkOrderUrl parseFromUri(Uri uri) {
        ApkOrderUrl abs = null;
        try {
            String requestId = uri.getQueryParameter("requestid");
            if (isApkOrderRequestId(requestId)) {
                String goodsId = uri.getQueryParameter("goodsid");
                // Only the last 12 characters of the goods id are kept, so longer ids with the
                // same tail compare equal; e.g. "ABCD123456789012" becomes "123456789012".
                if (goodsId != null && goodsId.length() > 12) {
                    goodsId = goodsId.substring(goodsId.length() - 12);
                }
                abs = new ApkOrderUrl(requestId, goodsId);
                // The full URL is the fallback identity that equals uses when the goods id is
                // empty.
                abs.contentUrl = uri.toString();
            }
        } catch (Exception e) {

        }
        return abs;
    }

    public static ApkOrderUrl parseFromString(String dwnurl) {
        ApkOrderUrl abs = null;
        if (!TextUtils.isEmpty(dwnurl)) {
            try {
                Uri uri = Uri.parse(dwnurl);
                abs = ApkOrderUrl.parseFromUri(uri);
            } catch (Exception e) {

            }
        }
        return abs;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ApkOrderUrl) || object == null) {
            return false;
        }
        ApkOrderUrl o = (ApkOrderUrl) object;
        // Both sides must be app orders. Then equal non-empty goods ids are enough; otherwise the
        // two full URL strings must be identical.
        if (TextUtils.isEmpty(requestId) || !requestId.equals(o.requestId) || !"app_order".equals(requestId)) {
            return false;
        }
        return (!TextUtils.isEmpty(goodsId) && goodsId.equals(o.goodsId)) || (!TextUtils.isEmpty(contentUrl) && contentUrl.equals(o.contentUrl));
    }

    /**
     * Two empty strings count as equal. Strings that are not app-order URLs parse to null, so two
     * of them compare as false.
     */
    public static boolean compareEqual(String dwnurlA, String dwnurlB) {
        if (TextUtils.isEmpty(dwnurlA) && TextUtils.isEmpty(dwnurlB)) {
            return true;
        }

        ApkOrderUrl uriA = ApkOrderUrl.parseFromString(dwnurlA);
        ApkOrderUrl uriB = ApkOrderUrl.parseFromString(dwnurlB);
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
        // Returns the possibly shortened goods id, which is null when the URL had no goodsid
        // parameter.
        return goodsId;
    }

    @Override
    public int hashCode() {
        if (cachedHash == 0) {
            final int prime = 31;
            int result = 1;
            result = prime * result + (goodsId == null ? 0 : goodsId.hashCode());
            result = prime * result + (requestId == null ? 0 : requestId.hashCode());
            cachedHash = result;
        }

        return cachedHash;
    }
}
