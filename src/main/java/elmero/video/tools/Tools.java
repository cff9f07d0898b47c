/*
 * Static helpers for the video module: a yyyyMMddHHmmss time stamp, a hex digest of a string for a
 * named MessageDigest algorithm, and the mapping from a Coderate's rateType to its display label.
 */
package elmero.video.tools;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import elmero.util.AspLog;
import elmero.video.data.Coderate;

public class Tools {

    private static final String tag = Tools.class.getSimpleName();

    /**
     * Returns the current local time as a 14-character string in the pattern yyyyMMddHHmmss.
     */
    public static String getCurrentTimeStamp() {

        // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe; the time is formatted in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(
            "yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String currenttime = formatter.format(curDate);
        AspLog.d(tag, "TimeStamp: " + currenttime);
        return currenttime;
    }

    /**
     * Returns the lowercase hex form of the digest of content's bytes in the platform default
     * charset, or an empty string when the algorithm is not available. The output is twice the
     * digest length, for example 32 characters for MD5.
     */
    public static String encrypt(String algorithm, String content) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance(algorithm);
        } catch (Exception e) {

            e.printStackTrace();
            return "";
        }
        messageDigest.update(content.getBytes());
        byte[] data = messageDigest.digest();

        StringBuffer result = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xff maps a negative byte into 0 to 255, so byte -1 becomes 255 and
            // prints as "ff"; byte 0x0a gives 10, below 0x10, so a "0" is added to make "0a".
            int val = data[i] & 0xff;
            if (val < 0x10)
                result.append("0");
            result.append(Integer.toHexString(val));
        }
        return result.toString();
    }

    /**
     * 码率转换，点播码率有区别，不使用统一码率
     */

    public static String getRateText(Coderate coderate, int type) {
        // Unknown codes yield an empty string. The same code can map differently by type: rateType
        // "3" gives "蓝光" for CONTENT_TYPE_CARTOON but "高清" for any other type. Only the
        // non-cartoon table handles "4", "86", "87" and "88", and both "4" and "87" give "超清".
        String title = "";
        if (type == DefinitionAdapter.CONTENT_TYPE_CARTOON) {
            if ("0".equals(coderate.rateType)) {
                title = "标清";
            } else if ("1".equals(coderate.rateType)) {
                title = "高清";
            } else if ("2".equals(coderate.rateType)) {
                title = "超清";
            } else if ("3".equals(coderate.rateType)) {
                title = "蓝光";
            }
        } else {
            if ("0".equals(coderate.rateType)) {
                title = "流畅";
            } else if ("1".equals(coderate.rateType)) {
                title = "清晰";
            } else if ("2".equals(coderate.rateType)) {
                title = "标清";
            } else if ("3".equals(coderate.rateType)) {
                title = "高清";
            } else if ("4".equals(coderate.rateType)) {
                title = "超清";
            } else if ("87".equals(coderate.rateType)) {
                title = "超清";
            } else if ("86".equals(coderate.rateType)) {
                title = "2k";
            } else if ("88".equals(coderate.rateType)) {
                title = "4k";
            }
        }
        return title;
    }

}
