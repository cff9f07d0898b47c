package cn.zendarel.miguhui.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.config.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.apache.http.message.BasicNameValuePair;

import elmero.download.db.DownloadField;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.UniComponentInfo;

/**
 * The app's helpers on top of elmero.util.Utils: sizes, channels from the Config, order URLs and
 * the type codes of items, orders and downloads, and preferences that the market config sets.
 */
public class Utils extends elmero.util.Utils {

    private static final String PREF_NAME = "cn.zendarel.miguhui.prefs";
    private static final String PREF_USER = "pref_user";
    private static final String PREF_UUID = "pref_uuid";
    private static final String PREF_ADV_STATUS = "pref_advstatus";
    private static final String PREF_TASK_STATUS = "pref_taskstatus";
    private static final String PREF_ADV_BANNER = "pref_advbanner";
    private static final String PREF_ADV_SCREEN = "pref_advscreen";

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** Number blocks of the China Mobile network. */
    private static final Pattern CHINA_MOBILE = Pattern
            .compile("^(\\+?86)?1(3[4-9]|47|5[012789]|78|8[23478]|98)\\d{8}$");

    private static int sOrderSeq = new Random().nextInt(1000);

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /* ------------------------------ sizes ------------------------------ */

    /** The packages installed on the device, as PkgMgrService lists them. */
    public static List<PackageInfo> getInstalledPackages(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }

    public static int dip2px(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * Bytes as B, K, M or G with the given number of decimals, e.g. 1536 with 1 gives "1.5K".
     */
    public static String getFormatUnitSize(long size, int decimals) {
        String[] units = {"B", "K", "M", "G", "T"};
        double value = size < 0 ? 0 : size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        StringBuilder pattern = new StringBuilder("0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('0');
            }
        }
        return new DecimalFormat(pattern.toString()).format(value) + units[unit];
    }

    /**
     * A count as shown to users: below 10000 as it is, then in 万 (10^4) and 亿 (10^8) with one
     * decimal. Text that is no number comes back unchanged.
     */
    public static String formatCount(String count) {
        if (TextUtils.isEmpty(count)) {
            return "0";
        }
        long n;
        try {
            n = Long.parseLong(count.trim());
        } catch (NumberFormatException e) {
            return count;
        }
        DecimalFormat df = new DecimalFormat("0.#");
        if (n >= 100000000L) {
            return df.format(n / 100000000.0) + "亿";
        } else if (n >= 10000L) {
            return df.format(n / 10000.0) + "万";
        }
        return String.valueOf(n);
    }

    /** Free bytes of the file system that holds path; 0 when it can't be read. */
    public static double getStatFsAvailableSize(String path) {
        try {
            StatFs fs = new StatFs(path);
            return (double) fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Total bytes of the file system that holds path; 0 when it can't be read. */
    public static double getStatCountAvailableSize(String path) {
        try {
            StatFs fs = new StatFs(path);
            return (double) fs.getBlockCountLong() * fs.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getStrStatAvailableSize(long size) {
        return getFormatUnitSize(size, 2);
    }

    /** How little memory the app may use: 0 (very little) to 3, from the system's memory class. */
    public static int getMemLimitLevel(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = am != null ? am.getMemoryClass() : 16;
        if (memClass <= 24) {
            return 0;
        } else if (memClass <= 32) {
            return 1;
        } else if (memClass <= 64) {
            return 2;
        }
        return 3;
    }

    /* ------------------------------ views ------------------------------ */

    /**
     * Shows the default picture (when defRid isn't -1) and starts loading url, made absolute
     * against baseUrl when it is relative. Nothing is loaded for an empty url.
     */
    public static void displayNetworkImage(ImageView view, IViewDrawableLoader loader, int defRid,
                                           String url, String baseUrl) {
        displayNetworkImage(view, loader, defRid, url, baseUrl, true);
    }

    public static void displayNetworkImage(ImageView view, IViewDrawableLoader loader, int defRid,
                                           String url, String baseUrl, boolean cacheable) {
        elmero.loader.util.Utils.displayNetworkImage(view, loader, defRid, url, baseUrl, cacheable);
    }

    public static void setListUniComponentInfo(List<? extends AbstractListItemData> items,
                                               UniComponentInfo info) {
        if (items == null) {
            return;
        }
        for (AbstractListItemData item : items) {
            if (item != null) {
                item.setUniComponentInfo(info);
            }
        }
    }

    /** A copy of drawable coloured by colors, state by state. */
    public static Drawable getTintedDrawable(Drawable drawable, ColorStateList colors) {
        if (drawable == null) {
            return null;
        }
        Drawable d = drawable.mutate();
        d.setTintList(colors);
        d.setTintMode(PorterDuff.Mode.SRC_IN);
        return d;
    }

    public static void tintImageColor(ImageView view, int color) {
        if (view == null) {
            return;
        }
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void setViewBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    /**
     * Colours each place where key occurs (case ignored) in the text of view.
     */
    public static void strMateHighlight(String key, TextView view) {
        if (view == null || TextUtils.isEmpty(key) || view.getText() == null) {
            return;
        }
        String text = view.getText().toString();
        SpannableString span = new SpannableString(text);
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerKey = key.toLowerCase(Locale.getDefault());
        int from = 0;
        int at;
        boolean found = false;
        while ((at = lowerText.indexOf(lowerKey, from)) >= 0) {
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5a5a")), at,
                    at + lowerKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = at + lowerKey.length();
            found = true;
        }
        if (found) {
            view.setText(span);
        }
    }

    /**
     * The text of view broken into lines that fit its width, with a newline at each break, so a
     * long word or Chinese run wraps at the edge. Null when the view has no width yet.
     */
    public static String autoSplitText(TextView view) {
        if (view == null || view.getText() == null) {
            return null;
        }
        String raw = view.getText().toString();
        Paint paint = view.getPaint();
        float width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        if (width <= 0 || paint == null) {
            return null;
        }
        String[] lines = raw.replaceAll("\r", "").split("\n");
        StringBuilder sb = new StringBuilder();
        for (int l = 0; l < lines.length; l++) {
            String line = lines[l];
            if (paint.measureText(line) <= width) {
                sb.append(line);
            } else {
                float lineWidth = 0;
                for (int i = 0; i < line.length(); i++) {
                    char c = line.charAt(i);
                    lineWidth += paint.measureText(String.valueOf(c));
                    if (lineWidth <= width) {
                        sb.append(c);
                    } else {
                        sb.append("\n");
                        lineWidth = paint.measureText(String.valueOf(c));
                        sb.append(c);
                    }
                }
            }
            if (l < lines.length - 1) {
                sb.append("\n");
            }
        }
        if (!raw.endsWith("\n") && sb.length() > 0 && sb.charAt(sb.length() - 1) == '\n') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /* ------------------------------ text ------------------------------ */

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    public static boolean isChinaMobilePhoneNum(String s) {
        return s != null && CHINA_MOBILE.matcher(s.trim()).matches();
    }

    public static String getNormalTime(long time, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Sorts list by the named field of its elements, "ASC" or "DESC"; nulls come first when
     * ascending. Elements whose field can't be read keep their order against each other.
     */
    public static <T> void sortList(List<T> list, final String fieldName, final String order) {
        if (list == null || list.size() < 2) {
            return;
        }
        final boolean desc = "DESC".equalsIgnoreCase(order);
        Collections.sort(list, new Comparator<T>() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public int compare(T a, T b) {
                Object va = fieldValue(a, fieldName);
                Object vb = fieldValue(b, fieldName);
                int r;
                if (va == null || vb == null) {
                    r = va == vb ? 0 : (va == null ? -1 : 1);
                } else if (va instanceof Comparable && va.getClass() == vb.getClass()) {
                    r = ((Comparable) va).compareTo(vb);
                } else {
                    r = va.toString().compareTo(vb.toString());
                }
                return desc ? -r : r;
            }
        });
    }

    private static Object fieldValue(Object o, String name) {
        if (o == null) {
            return null;
        }
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the super class
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }

    public static byte[] gzip(byte[] data) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gz = new GZIPOutputStream(bos);
            gz.write(data);
            gz.close();
        } catch (IOException e) {
            return null;
        }
        return bos.toByteArray();
    }

    /* ------------------------------ device ------------------------------ */

    /** An id for this installation, made once and kept in the preferences. */
    public static String getUUID(Context context) {
        SharedPreferences sp = prefs(context);
        String id = sp.getString(PREF_UUID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(PREF_UUID, id).commit();
        }
        return id;
    }

    /** The system's ANDROID_ID, or the installation id where the system has none. */
    public static String getUniqueDeviceID(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            id = null;
        }
        return TextUtils.isEmpty(id) ? getUUID(context) : id;
    }

    /** Maker, model and system release of this device with the installation id, '|' apart. */
    public static String getVirtualDeviceInfo(Context context) {
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|"
                + getUUID(context);
    }

    /** The first IPv4 address of this device that isn't a loopback one; null when none. */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no address
        }
        return null;
    }

    /* ------------------------------ channels ------------------------------ */

    public static String getSaleChannel(Context context) {
        Config config = MiguApplication.getConfig(context);
        return config != null ? config.getSaleChannel() : "";
    }

    public static String getPromoteChannel(Context context) {
        Config config = MiguApplication.getConfig(context);
        return config != null ? config.getPromoteChannel() : "";
    }

    public static String getPackageChannel(Context context) {
        Config config = MiguApplication.getConfig(context);
        return config != null ? config.getPackageChannel() : "";
    }

    public static String getTempChannel(Context context) {
        Config config = MiguApplication.getConfig(context);
        return config != null ? config.getTempChannel() : "";
    }

    /* ------------------------------ orders ------------------------------ */

    /** A new order number: the time to the millisecond and a running three-digit number. */
    public static synchronized String getOrderNumber() {
        sOrderSeq = (sOrderSeq + 1) % 1000;
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date())
                + String.format(Locale.US, "%03d", sOrderSeq);
    }

    /**
     * The content type of an order URL, its "type" parameter: 1 game, 2 music, 3 book, 4 video,
     * 5 cartoon, 6 comic; -1 when it has none.
     */
    public static int getOrderType(String orderurl) {
        if (TextUtils.isEmpty(orderurl)) {
            return -1;
        }
        try {
            String type = Uri.parse(orderurl).getQueryParameter("type");
            return TextUtils.isEmpty(type) ? -1 : Integer.parseInt(type.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getOrderContentId(String orderurl) {
        if (TextUtils.isEmpty(orderurl)) {
            return null;
        }
        try {
            return Uri.parse(orderurl).getQueryParameter("contentid");
        } catch (Exception e) {
            return null;
        }
    }

    /** The item type (Item.TYPE_...) of an order type; -1 for an unknown one. */
    public static int convertOrderType2ItemType(int orderType) {
        switch (orderType) {
            case 1: return 2;  // game
            case 2: return 3;  // music song
            case 3: return 5;  // book
            case 4: return 6;  // video
            case 5: return 7;  // cartoon
            case 6: return 8;  // comic
            default: return -1;
        }
    }

    /**
     * The download resource type of an order type (1 game, 2 music, 3 video, 4 book, 5 comic,
     * 6 cartoon, 7 app); 100 for an unknown one.
     */
    public static int convertOrderType2ResType(int orderType) {
        switch (orderType) {
            case 1: return DownloadField.RESTYPE_GAME;
            case 2: return DownloadField.RESTYPE_MUSIC;
            case 3: return DownloadField.RESTYPE_BOOK;
            case 4: return DownloadField.RESTYPE_VIDEO;
            case 5: return DownloadField.RESTYPE_CARTOON;
            case 6: return DownloadField.RESTYPE_COMIC;
            default: return DownloadField.RESTYPE_OTHER;
        }
    }

    public static int convertItemType2ResType(int itemType) {
        switch (itemType) {
            case 1: return DownloadField.RESTYPE_APK;  // app
            case 2: return DownloadField.RESTYPE_GAME;  // game
            case 3:
            case 4: return DownloadField.RESTYPE_MUSIC;  // music song or album
            case 5:
            case 12: return DownloadField.RESTYPE_BOOK; // book, audio book
            case 6: return DownloadField.RESTYPE_VIDEO;  // video
            case 7: return DownloadField.RESTYPE_CARTOON;  // cartoon
            case 8: return DownloadField.RESTYPE_COMIC;  // comic
            default: return DownloadField.RESTYPE_OTHER;
        }
    }

    /** The item type of a download resource type; apps for unknown types. */
    public static int convertResType2ItemType(int resType) {
        switch (resType) {
            case DownloadField.RESTYPE_GAME: return 2;
            case DownloadField.RESTYPE_MUSIC: return 3;
            case DownloadField.RESTYPE_VIDEO: return 6;
            case DownloadField.RESTYPE_BOOK: return 5;
            case DownloadField.RESTYPE_COMIC: return 8;
            case DownloadField.RESTYPE_CARTOON: return 7;
            default: return 1;
        }
    }

    /**
     * The order URL turned into a download one: its ratelevel set to the one given and optype 1,
     * the other parameters kept.
     */
    public static String orderurlToDownloadurl(String orderurl, String ratelevel) {
        if (TextUtils.isEmpty(orderurl)) {
            return orderurl;
        }
        Uri orderuri = Uri.parse(orderurl);
        Set<String> paramNames = orderuri.isHierarchical() ? orderuri.getQueryParameterNames()
                : new HashSet<String>();
        int index = orderurl.indexOf("?");
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        if (index != -1) {
            orderurl = orderurl.substring(0, index);
            for (String paramName : paramNames) {
                if (!"optype".equals(paramName) && !"ratelevel".equals(paramName)) {
                    params.add(new BasicNameValuePair(paramName, orderuri.getQueryParameter(paramName)));
                }
            }
        }
        params.add(new BasicNameValuePair("ratelevel", ratelevel));
        params.add(new BasicNameValuePair("optype", "1"));
        return UriBuilder.buildUri(orderurl, params).toString();
    }

    /* ------------------------------ preferences ------------------------------ */

    public static void storePreferenceUser(Context context, String user) {
        prefs(context).edit().putString(PREF_USER, user).commit();
    }

    public static String getPreferenceUser(Context context) {
        return prefs(context).getString(PREF_USER, "");
    }

    public static void storePreferenceAdvstatus(Context context, boolean on) {
        prefs(context).edit().putBoolean(PREF_ADV_STATUS, on).commit();
    }

    public static void storePreferenceTaskstatus(Context context, boolean on) {
        prefs(context).edit().putBoolean(PREF_TASK_STATUS, on).commit();
    }

    public static boolean getTaskstatus(Context context) {
        return prefs(context).getBoolean(PREF_TASK_STATUS, false);
    }

    public static void storePreferenceAdvbannerState(Context context, boolean on) {
        prefs(context).edit().putBoolean(PREF_ADV_BANNER, on).commit();
    }

    public static void storePreferenceAdvscreenState(Context context, boolean on) {
        prefs(context).edit().putBoolean(PREF_ADV_SCREEN, on).commit();
    }

    /* ------------------------------ files ------------------------------ */

    /** Deletes what the app keeps in its cache folders. */
    public static void clearCache(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    private static void deleteChildren(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteChildren(f);
            }
            f.delete();
        }
    }

    /** Opens the installed app of package pkg; false when it has no launcher screen. */
    public static boolean launchApk(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** Asks the home screen to add a shortcut named name that opens url in this app. */
    public static void addShortcut(Context context, String url, Bitmap icon, String name) {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        open.setPackage(context.getPackageName());
        Intent add = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        add.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        add.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
        add.putExtra("duplicate", false);
        context.sendBroadcast(add);
    }
}
