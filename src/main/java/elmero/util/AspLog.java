package elmero.util;

import java.io.IOException;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.util.Log;

/**
 * The app's log: each call goes to android.util.Log while printing is on (Config's log switch).
 */
public final class AspLog {
    public static boolean isPrintLog = true;
    private static boolean sPrintLogSetting = true;

    private AspLog() {
    }

    public static void setPrintLog(boolean printLog) {
        sPrintLogSetting = printLog;
    }

    /** Takes the setting given to {@link #setPrintLog(boolean)} into force. */
    public static void setIsPrintLog() {
        isPrintLog = sPrintLogSetting;
    }

    public static void v(String tag, String msg) {
        if (isPrintLog) Log.v(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (isPrintLog) Log.v(tag, String.valueOf(msg), tr);
    }

    public static void d(String tag, String msg) {
        if (isPrintLog) Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (isPrintLog) Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        if (isPrintLog) Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (isPrintLog) Log.i(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg) {
        if (isPrintLog) Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isPrintLog) Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        if (isPrintLog) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isPrintLog) Log.e(tag, String.valueOf(msg), tr);
    }

    /** Logs a long text line by line, so that none of it is cut. */
    public static void ln(String tag, String msg) {
        if (!isPrintLog || msg == null) return;
        for (String line : msg.split("\n")) {
            Log.d(tag, line);
        }
    }

    /** Logs HTTP headers, one a line. */
    public static void h(String tag, String title, Header[] headers) {
        if (!isPrintLog) return;
        Log.d(tag, title);
        if (headers == null) return;
        for (Header h : headers) {
            Log.d(tag, "  " + h.getName() + ": " + h.getValue());
        }
    }

    /** Walks an XML document element by element. */
    public static final class XmlReader {
        private XmlReader() {
        }

        /** Moves to the first start tag and checks that it is the named one. */
        public static void beginDocument(XmlPullParser parser, String firstElementName)
                throws XmlPullParserException, IOException {
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            }
            if (type != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found");
            }
            if (!parser.getName().equals(firstElementName)) {
                throw new XmlPullParserException("Unexpected start tag: found " + parser.getName()
                        + ", expected " + firstElementName);
            }
        }

        /** Moves to the next start tag or to the end of the document. */
        public static void nextElement(XmlPullParser parser) throws XmlPullParserException, IOException {
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            }
        }
    }
}
