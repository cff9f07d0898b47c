package elmero.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;

import com.android.json.stream.JsonObjectWriter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Small helpers shared by the framework and the app: URL kinds, query parameters, meta-data,
 * files, digests and view recycling.
 */
@SuppressWarnings("deprecation")
public class Utils {
    private static final String TAG = "Utils";
    /** Preferences that hold the hosts of the 4G white address list. */
    private static final String WHITE_ADDR_PREFS = "elmero.whiteaddr";
    private static final String WHITE_ADDR_KEY = "hosts";

    protected Utils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isHttpUrl(String url) {
        return url != null && url.length() > 7 && url.substring(0, 7).equalsIgnoreCase("http://");
    }

    public static boolean isHttpsUrl(String url) {
        return url != null && url.length() > 8 && url.substring(0, 8).equalsIgnoreCase("https://");
    }

    /** A "file://" url; asset and raw urls are file urls too. */
    public static boolean isFileUrl(String url) {
        return url != null && url.length() > 7 && url.substring(0, 7).equalsIgnoreCase("file://");
    }

    /** "file:///android_asset/PATH": the 22 first characters are the prefix. */
    public static boolean isAssetUrl(String url) {
        return url != null && url.startsWith("file:///android_asset/");
    }

    /** "file:///android_res/raw/ID": the resource id follows the last '/'. */
    public static boolean isRawUrl(String url) {
        return url != null && url.startsWith("file:///android_res/raw/");
    }

    /** An absolute url with a scheme and a host (http, https, ftp, file and the like). */
    public static boolean isUrlString(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (isFileUrl(url)) {
            return true;
        }
        try {
            Uri uri = Uri.parse(url.trim());
            return !TextUtils.isEmpty(uri.getScheme()) && !TextUtils.isEmpty(uri.getHost());
        } catch (Exception e) {
            return false;
        }
    }

    /** Drops the "#anchor" from a url or path. */
    public static String stripAnchor(String url) {
        if (url == null) {
            return null;
        }
        int i = url.indexOf('#');
        return i >= 0 ? url.substring(0, i) : url;
    }

    /**
     * The decoded value of a query parameter; works on opaque uris (scheme:xxx?a=b) too, where
     * Uri.getQueryParameter throws. Null when the uri or the parameter is missing.
     */
    public static String getQueryParameter(Uri uri, String name) {
        if (uri == null || name == null) {
            return null;
        }
        String query;
        if (uri.isOpaque()) {
            String ssp = uri.getEncodedSchemeSpecificPart();
            int q = ssp == null ? -1 : ssp.indexOf('?');
            query = q >= 0 ? ssp.substring(q + 1) : null;
        } else {
            query = uri.getEncodedQuery();
        }
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            if (name.equals(Uri.decode(key))) {
                return eq >= 0 ? Uri.decode(pair.substring(eq + 1).replace('+', ' ')) : "";
            }
        }
        return null;
    }

    /** Resolves a (redirect) location against the url it came from. */
    public static String makeAbsoluteUrl(String location, String baseUrl) {
        if (location == null) {
            return null;
        }
        if (isHttpUrl(location) || isHttpsUrl(location) || baseUrl == null) {
            return location;
        }
        try {
            return URI.create(baseUrl).resolve(location).toString();
        } catch (Exception e) {
            return location;
        }
    }

    /** The outermost activity of an activity group. */
    public static Activity getRootActivity(Activity activity) {
        Activity root = activity;
        while (root != null && root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    /** The application's meta-data from the manifest, or null. */
    public static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return ai.metaData;
        } catch (Exception e) {
            AspLog.w(TAG, "getMetaData fail, reason=" + e);
            return null;
        }
    }

    /** The meta-data of a service declared in the manifest, or null. */
    public static Bundle getServiceMetaData(Context context, Class<?> serviceClass) {
        try {
            ServiceInfo si = context.getPackageManager().getServiceInfo(new ComponentName(context, serviceClass),
                    PackageManager.GET_META_DATA);
            return si.metaData;
        } catch (Exception e) {
            AspLog.w(TAG, "getServiceMetaData fail, reason=" + e);
            return null;
        }
    }

    /** Context.MODE_MULTI_PROCESS, so that preferences written by another process are seen. */
    public static int getMODE_MULTI_PROCESS() {
        return Context.MODE_MULTI_PROCESS;
    }

    /** Layout params that make a child fill the given parent, of the parent's own kind. */
    public static ViewGroup.LayoutParams getChildLayoutParams(ViewGroup parent) {
        final int m = ViewGroup.LayoutParams.MATCH_PARENT;
        if (parent instanceof LinearLayout) {
            return new LinearLayout.LayoutParams(m, m);
        } else if (parent instanceof RelativeLayout) {
            return new RelativeLayout.LayoutParams(m, m);
        } else if (parent instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(m, m);
        } else if (parent instanceof AbsoluteLayout) {
            return new AbsoluteLayout.LayoutParams(m, m, 0, 0);
        }
        return new ViewGroup.MarginLayoutParams(m, m);
    }

    public static void animateActivity(Activity activity, int enterAnim, int exitAnim) {
        if (activity != null) {
            getRootActivity(activity).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    public static boolean isUIThread(Context context) {
        Looper main = context != null ? context.getMainLooper() : Looper.getMainLooper();
        return Thread.currentThread() == main.getThread();
    }

    public static void copyClipData(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /** The component of the device's browser for http links, or null. */
    public static ComponentName queryBrowserComp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo ri = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (ri == null || ri.activityInfo == null || "android".equals(ri.activityInfo.packageName)) {
            return null;
        }
        return new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
    }

    /** Sets the proxy that web views of this process use, with the fix for the running system. */
    public static void ensureProxyConfig(Context context, HttpHost proxy, WebView webView) {
        if (BugfixUtil.Android44Later.isAndroid44Later()) {
            BugfixUtil.Android44Later.fixWebViewProxyBug(context, proxy);
        } else if (webView != null && BugfixUtil.GenericV16Later.isV16Later()) {
            BugfixUtil.GenericV16Later.fixWebViewProxyBug(context, webView, proxy);
        } else if (BugfixUtil.GenericV4Later.isV4Later()) {
            BugfixUtil.GenericV4Later.fixWebViewProxyBug(context, proxy);
        }
    }

    /** Stores the hosts of the 4G white address list (replaces the former list). */
    public static void syncWhiteAddrList(Context context, String[] hosts) {
        SharedPreferences sp = context.getSharedPreferences(WHITE_ADDR_PREFS, Context.MODE_PRIVATE);
        sp.edit().putString(WHITE_ADDR_KEY, hosts == null ? "" : TextUtils.join(",", hosts)).commit();
    }

    /** Whether the url's host is one of the hosts stored by {@link #syncWhiteAddrList}. */
    public static boolean isIn4GWhiteAddressList(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        String host;
        try {
            host = Uri.parse(url).getHost();
        } catch (Exception e) {
            return false;
        }
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String list = context.getSharedPreferences(WHITE_ADDR_PREFS, Context.MODE_PRIVATE).getString(WHITE_ADDR_KEY, "");
        for (String entry : list.split(",")) {
            String h = entry.trim();
            if (h.length() == 0) {
                continue;
            }
            if (h.contains("://")) {
                h = Uri.parse(h).getHost();
            }
            if (h != null && host.equalsIgnoreCase(h)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cache time of a response in milliseconds from now: Cache-Control max-age, else
     * Expires minus Date; 0 when the response may not be cached.
     */
    public static long getCacheTime(HttpResponse response) {
        if (response == null) {
            return 0;
        }
        Header cc = response.getFirstHeader("Cache-Control");
        if (cc != null && cc.getValue() != null) {
            String v = cc.getValue().toLowerCase(Locale.US);
            if (v.contains("no-cache") || v.contains("no-store")) {
                return 0;
            }
            int i = v.indexOf("max-age=");
            if (i >= 0) {
                int s = i + 8, e = s;
                while (e < v.length() && Character.isDigit(v.charAt(e))) {
                    e++;
                }
                try {
                    return Math.max(0, Long.parseLong(v.substring(s, e)) * 1000L);
                } catch (NumberFormatException ex) {
                    return 0;
                }
            }
        }
        Header expires = response.getFirstHeader("Expires");
        if (expires != null) {
            long exp = parseHttpDate(expires.getValue());
            Header date = response.getFirstHeader("Date");
            long now = date != null ? parseHttpDate(date.getValue()) : System.currentTimeMillis();
            if (exp > 0 && now > 0 && exp > now) {
                return exp - now;
            }
        }
        return 0;
    }

    private static long parseHttpDate(String value) {
        if (value == null) {
            return 0;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            return f.parse(value.trim()).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static String contentType(HttpResponse response) {
        Header h = response == null ? null : response.getFirstHeader("Content-Type");
        return h == null || h.getValue() == null ? "" : h.getValue().toLowerCase(Locale.US);
    }

    /** A WML page (text/vnd.wap.wml). */
    public static boolean isWMLData(HttpResponse response) {
        return contentType(response).contains("text/vnd.wap.wml");
    }

    /** A compiled WML page (application/vnd.wap.wmlc). */
    public static boolean isWMLCData(HttpResponse response) {
        return contentType(response).contains("application/vnd.wap.wmlc");
    }

    /** The file name of a Content-Disposition header ("attachment; filename=..."), or null. */
    public static String getAttachmentFilename(String contentDisposition) {
        if (contentDisposition == null) {
            return null;
        }
        String lower = contentDisposition.toLowerCase(Locale.US);
        int i = lower.indexOf("filename");
        if (i < 0) {
            return null;
        }
        int eq = contentDisposition.indexOf('=', i);
        if (eq < 0) {
            return null;
        }
        String name = contentDisposition.substring(eq + 1).trim();
        int semi = name.indexOf(';');
        if (semi >= 0) {
            name = name.substring(0, semi).trim();
        }
        if (name.startsWith("UTF-8''") || name.startsWith("utf-8''")) {
            name = Uri.decode(name.substring(7));
        }
        if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1);
        }
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        return name.length() == 0 ? null : name;
    }

    public static boolean endWith(String s, String[] suffixes) {
        if (s == null || suffixes == null) {
            return false;
        }
        for (String suffix : suffixes) {
            if (suffix != null && s.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /** Drops control characters (all but tab, CR and LF) and BOMs from a text. */
    public static String stringDeleteNoUsedChar(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c < 0x20 && c != '\t' && c != '\r' && c != '\n') || c == 0x7f || c == '\ufeff') {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** A chapter name without white space of any kind (full-width spaces included). */
    public static String getPureContent(String content) {
        if (content == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(content.length());
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (Character.isWhitespace(c) || c == '\u3000' || c == '\u00a0') {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public static String getCurrentTimeStamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** MD5 of the bytes in upper-case hex. */
    public static String getHexMD5Str(byte[] data) {
        return toHex(md5(data), "0123456789ABCDEF");
    }

    /** MD5 of the UTF-8 text in lower-case hex (32 characters). */
    public static String getMD5(String text) {
        try {
            return toHex(md5(text.getBytes("UTF-8")), "0123456789abcdef");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes, String digits) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(digits.charAt((b >> 4) & 0xf)).append(digits.charAt(b & 0xf));
        }
        return sb.toString();
    }

    /** A zip entry whose name cannot leave the directory it is unpacked into. */
    public static boolean isZipEntryLegal(ZipEntry entry) {
        if (entry == null) {
            return false;
        }
        String name = entry.getName().replace('\\', '/');
        return !name.startsWith("/") && !name.equals("..") && !name.startsWith("../") && !name.contains("/../")
                && !name.endsWith("/..");
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    deleteFile(c.getAbsolutePath());
                }
            }
        }
        return f.delete();
    }

    /** Cuts a file to length 0, keeping it. */
    public static void zeroFileLength(String path) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "rw");
            raf.setLength(0);
        } catch (IOException e) {
            AspLog.w(TAG, "zeroFileLength fail, reason=" + e);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** Writes the bytes to the path, making its directory; false on failure. */
    public static boolean writeFile(byte[] data, String path) {
        return saveBytesToFile(data, new File(path));
    }

    public static boolean saveBytesToFile(byte[] data, File file) {
        if (data == null || file == null) {
            return false;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            AspLog.w(TAG, "saveBytesToFile fail, reason=" + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** Writes an object as JSON (JsonObjectWriter) to the file. */
    public static boolean saveJsonToFile(Object object, File file) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            JsonObjectWriter writer = new JsonObjectWriter(bos);
            writer.writeObject(object);
            writer.close();
            return saveBytesToFile(bos.toByteArray(), file);
        } catch (Exception e) {
            AspLog.w(TAG, "saveJsonToFile fail, reason=" + e);
            return false;
        }
    }

    /** The directory for decoded book images (in the app's cache directory), ending with '/'. */
    public static String getImgCachePath() {
        File dir = new File(StorageSelector.getInstance().getCacheDirectory(), "imgcache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /** The mounted storage roots (primary first). */
    public static String[] getExternalStorageDirectories(Context context) {
        java.util.List<String> dirs = new java.util.ArrayList<String>();
        File[] files = context.getExternalFilesDirs(null);
        if (files != null) {
            for (File f : files) {
                if (f == null) {
                    continue;
                }
                String p = f.getAbsolutePath();
                int i = p.indexOf("/Android/data/");
                String root = i > 0 ? p.substring(0, i) : p;
                if (!dirs.contains(root)) {
                    dirs.add(root);
                }
            }
        }
        if (dirs.isEmpty()) {
            dirs.add(android.os.Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return dirs.toArray(new String[dirs.size()]);
    }

    /** A system property (android.os.SystemProperties), or the default. */
    public static String getSystemProperty(String key, String def) {
        Object v = ReflectHelper.callStaticMethod("android.os.SystemProperties", "get",
                new Class[] { String.class, String.class }, new Object[] { key, def });
        return v instanceof String ? (String) v : def;
    }

    /** A copy of a NetworkInfo (to compare with later), or null. */
    public static NetworkInfo cloneNetworkInfo(NetworkInfo info) {
        if (info == null) {
            return null;
        }
        try {
            Constructor<NetworkInfo> c = NetworkInfo.class.getDeclaredConstructor(NetworkInfo.class);
            c.setAccessible(true);
            return c.newInstance(info);
        } catch (Exception e) {
            return info;
        }
    }

    /** Asks the activity manager to keep the process in the foreground (hidden API; no-op where absent). */
    public static void setProcessForeground(IBinder token, int pid, boolean isForeground) {
        Object am = ReflectHelper.callStaticMethod("android.app.ActivityManagerNative", "getDefault", null, null);
        if (am != null) {
            ReflectHelper.callMethod(am, "setProcessForeground", new Class[] { IBinder.class, int.class, boolean.class },
                    new Object[] { token, pid, isForeground });
        }
    }

    /** Stops the animation of the view's drawable or background. */
    public static void stopAnimationDrawable(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            Drawable d = ((ImageView) view).getDrawable();
            if (d instanceof AnimationDrawable) {
                ((AnimationDrawable) d).stop();
            }
        }
        Drawable bg = view.getBackground();
        if (bg instanceof AnimationDrawable) {
            ((AnimationDrawable) bg).stop();
        }
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                stopAnimationDrawable(vg.getChildAt(i));
            }
        }
    }

    /** Detaches (and recycles where it is owned) the bitmap an ImageView shows. */
    public static void recycleImage(View view) {
        if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            Drawable d = iv.getDrawable();
            iv.setImageDrawable(null);
            recycleDrawable(d);
        }
    }

    public static void recycleBackgroundImage(View view) {
        if (view != null) {
            Drawable d = view.getBackground();
            view.setBackgroundDrawable(null);
            recycleDrawable(d);
        }
    }

    private static void recycleDrawable(Drawable d) {
        if (d instanceof elmero.util.drawable.RecycledAnimationDrawable) {
            ((elmero.util.drawable.RecycledAnimationDrawable) d).recycle();
        }
    }

    /** Clears the drawables of every ImageView below the group, so that their bitmaps can go. */
    public static void recycleAllImageView(ViewGroup group) {
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView) {
                ((ImageView) child).setImageDrawable(null);
            } else if (child instanceof ViewGroup) {
                recycleAllImageView((ViewGroup) child);
            }
        }
    }
}
