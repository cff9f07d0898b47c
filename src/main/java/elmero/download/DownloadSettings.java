package elmero.download;

import android.content.Context;
import android.text.TextUtils;

import elmero.download.util.Utils;

/**
 * 非wifi下载流量限制的设置值。设置以文本保存，如"500M"，单位为M。
 */
public class DownloadSettings {

    /**
     * 把保存的限制文本转为M数："500M"得到500；R.string.nolimit(不限制)得到按字节换算时int不溢出的最大M数；
     * R.string.default_limit得到默认值；无法解析时为-1。
     */
    public static int parseDownloadLimit(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        value = value.trim();
        if (value.equals(context.getString(R.string.nolimit))) {
            return Integer.MAX_VALUE >> 20;
        }
        if (value.equals(context.getString(R.string.default_limit))) {
            return Utils.DEFAULT_WIFI_THRESHOLD;
        }
        if (value.endsWith("M") || value.endsWith("m")) {
            value = value.substring(0, value.length() - 1).trim();
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
