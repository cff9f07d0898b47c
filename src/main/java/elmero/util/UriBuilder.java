package elmero.util;

import java.util.List;

import org.apache.http.NameValuePair;

import android.content.Context;
import android.net.Uri;

/** Builds content uris, provider authorities and urls with query parameters. */
public class UriBuilder {
    protected UriBuilder() {
    }

    /** The authority of one of the app's providers: "PACKAGE.BASE", so that it is unique per app. */
    public static String buildAuthority(Context context, String base) {
        return context.getPackageName() + "." + base;
    }

    /** "SCHEME" + authority + "/" + path, e.g. buildUri("content://", AUTHORITY, TABLE). */
    public static Uri buildUri(String scheme, String authority, String path) {
        StringBuilder sb = new StringBuilder(scheme).append(authority);
        if (path != null && path.length() > 0) {
            if (!path.startsWith("/")) {
                sb.append('/');
            }
            sb.append(path);
        }
        return Uri.parse(sb.toString());
    }

    /**
     * The url with the parameters appended to its query (encoded; null values are left out).
     * An anchor of the url stays at its end.
     */
    public static Uri buildUri(String url, List<? extends NameValuePair> params) {
        String base = url == null ? "" : url;
        String anchor = "";
        int hash = base.indexOf('#');
        if (hash >= 0) {
            anchor = base.substring(hash);
            base = base.substring(0, hash);
        }
        StringBuilder sb = new StringBuilder(base);
        if (params != null) {
            boolean hasQuery = base.indexOf('?') >= 0;
            boolean endsOpen = base.endsWith("?") || base.endsWith("&");
            for (NameValuePair p : params) {
                if (p == null || p.getName() == null || p.getValue() == null) {
                    continue;
                }
                if (!endsOpen) {
                    sb.append(hasQuery ? '&' : '?');
                }
                hasQuery = true;
                endsOpen = false;
                sb.append(Uri.encode(p.getName())).append('=').append(Uri.encode(p.getValue()));
            }
        }
        sb.append(anchor);
        return Uri.parse(sb.toString());
    }

    public static Uri buildUri(String url, NameValuePair... params) {
        return buildUri(url, params == null ? null : java.util.Arrays.asList(params));
    }
}
