/*
 * Percent-encodes the query part of a URL, meaning everything after the first '?', and leaves the
 * part before it unchanged. Both encode methods end by passing the whole result through
 * fixBadEncodedUrl, which rewrites any '%' not followed by two hex digits as "%25". The deprecated
 * encode converts one char at a time with the platform default charset. The other encode gathers
 * runs of chars that need encoding and converts each run with the caller's charset through
 * appendPercentEncoded. UTF8Decode is a standalone hand-written UTF-8 decoder, and toHex formats a
 * char's low byte for fixBadEncodedUrl.
 */
package elmero.util;

import java.io.UnsupportedEncodingException;

public class MMURLEncoder {

    /**
     * All members are static, so the private constructor prevents instances.
     */
    private MMURLEncoder(){}

    @Deprecated
    public static String encode(String uri) {
        int index = uri.indexOf('?');
        // A URL with no '?' is returned as the same object, with no encoding and no '%' repair.
        if (index < 0) { 
            return uri;
        }
        
        String head = uri.substring(0, index + 1);
        
        String param = uri.substring(index + 1);
        StringBuffer paramNew = new StringBuffer();
        for (int i = 0; i < param.length(); i++) {
            char ch = param.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
                    || (ch >= '0' && ch <= '9') || ".-*_:=/?&%".indexOf(ch) >= 0) {
                paramNew.append(ch);
                continue;
            }
            if (ch == ' ') {
                paramNew.append('+');
                continue;
            }
            // Each char is converted alone, so the two halves of a surrogate pair are encoded
            // separately rather than as one code point.
            byte tmp[] = new String(new char[]{ch}).getBytes();
            for (int j = 0; j < tmp.length; j++) {
                paramNew.append('%');
                paramNew.append("0123456789ABCDEF".charAt((tmp[j] & 0xf0) >> 4));
                paramNew.append("0123456789ABCDEF".charAt(tmp[j] & 0xf));
            }
        }
        
        // The head is added only after the loop, so the part up to and including the first '?' is
        // never encoded, though fixBadEncodedUrl still scans it.
        paramNew.insert(0, head);
        uri = paramNew.toString();
        uri = fixBadEncodedUrl(uri);
        return uri;
    }

    /**
     * For example, "x?a b&c=é" with "UTF-8" gives "x?a+b&c=%C3%A9". An unknown charset name throws
     * UnsupportedEncodingException from getBytes.
     */
    public static String encode(String uri, String enc) throws UnsupportedEncodingException {
        if (uri == null || enc == null) {
            throw new NullPointerException();
        }
        
        // This is -1 while no run is pending; otherwise it is the index in param where the current
        // run of chars to encode began.
        int startUnencoded = -1;
        int index = uri.indexOf('?');
        if (index < 0) {
            return uri;
        }
        
        String head = uri.substring(0, index + 1);
        
        String param = uri.substring(index + 1);
        StringBuffer paramNew = new StringBuffer();
        for (int i = 0; i < param.length(); i++) {
            char ch = param.charAt(i);
            // This keep-set adds space, ';' and '+' to the deprecated version's set. A kept char
            // first flushes any pending run, so the output keeps the input's order.
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
                    || (ch >= '0' && ch <= '9') || " .-*_:=/?&%;+".indexOf(ch) >= 0) {
                if (startUnencoded >= 0) {
                    // A whole run goes to getBytes in one call, so a surrogate pair inside it is
                    // encoded as one code point.
                    appendPercentEncoded(param.substring(startUnencoded, i), paramNew, enc);
                    startUnencoded = -1;
                }
                if (ch == ' ') {
                    paramNew.append('+');
                } else {
                    paramNew.append(ch);
                }
            } else {
                if (startUnencoded < 0)
                    startUnencoded = i;
            }
        }
        // A run that reaches the end of the string has no kept char after it to flush it, so it is
        // flushed here.
        if (startUnencoded >= 0) {
            appendPercentEncoded(param.substring(startUnencoded, param.length()), paramNew, enc);
        }
        
        paramNew.insert(0, head);
        uri = paramNew.toString(); 
        uri = fixBadEncodedUrl(uri);
        return uri;
    }
    
    /**
     * Writes two uppercase hex digits per byte. The mask is applied before the shift, so the sign
     * of a negative byte does not leak in: 0xC3 (-61) & 0xf0 is 0xC0, which shifts to 12 ('C'),
     * and & 0xf is 3, giving "%C3".
     */
    private static void appendPercentEncoded(String s, StringBuffer sbuf, String enc) 
            throws UnsupportedEncodingException {
        byte tmp[] = s.getBytes(enc);
        for (int j = 0; j < tmp.length; j++) {
            sbuf.append('%');
            sbuf.append("0123456789ABCDEF".charAt((tmp[j] & 0xf0) >> 4));
            sbuf.append("0123456789ABCDEF".charAt(tmp[j] & 0xf));
        }
    }
    
    /**
     * The lead byte sets the sequence length: 0xxxxxxx is one byte, 110xxxxx two, 1110xxxx three
     * and 11110xxx four. For example, C3 A9 gives (0x03<<6)|0x29 = 0xE9. Continuation bytes are
     * taken as they come, through ++i, without checking their 10xxxxxx marker.
     */
    public static String UTF8Decode(byte buf[], int start, int len) {
        StringBuffer sbuf = new StringBuffer();
        char ch = '?';
        for (int i = start, end = start + len; i < end; i++) {
            if ((buf[i] & 0x80) == 0) {
                ch = (char)buf[i];
            } else {
                if ((buf[i] & 0xe0) == 0xc0) {
                    ch = 0;
                    ch |= (buf[i] & 0x1f) << 6;
                    ch |= (buf[++i] & 0x3f);
                } else if ((buf[i] & 0xf0) == 0xe0) {
                    ch = 0;
                    ch |= (buf[i] & 0x0f) << 12;
                    ch |= (buf[++i] & 0x3f) << 6;
                    ch |= (buf[++i] & 0x3f);
                } else if ((buf[i] & 0xf8) == 0xf0) {
                    int cp = (buf[i] & 0x07) << 18;
                    cp |= (buf[++i] & 0x3f) << 12;
                    cp |= (buf[++i] & 0x3f) << 6;
                    cp |= (buf[++i] & 0x3f);
                    // A four-byte code point does not fit in one char, so it is split into a
                    // surrogate pair. For F0 9F 98 80, cp is 0x1F600, and 0x1F600 - 0x10000 =
                    // 0xF600. The high half is 0xD800 + 0x3D = 0xD83D, appended here, and the low
                    // half is 0xDC00 + 0x200 = 0xDE00, appended at the end of the loop.
                    sbuf.append((char)(0xd800 + ((cp - 0x10000) >> 10)));
                    ch = (char)(0xdc00 + ((cp - 0x10000) & 0x3ff));
                } else {
                    // Any other lead byte, such as a stray continuation byte or a byte of 0xF8 or
                    // above, decodes to '?' and uses up one byte.
                    ch = '?';
                }
            }
            sbuf.append(ch);
        }
        return sbuf.toString();
    }
    
    /**
     * Only the low 8 bits of ch are used: '%' (0x25) gives "25".
     */
    public static String toHex(char ch) {
        StringBuffer hexStr = new StringBuffer();
        hexStr.append("0123456789ABCDEF".charAt((ch & 0xf0) >> 4));
        hexStr.append("0123456789ABCDEF".charAt(ch & 0x0f));
        return hexStr.toString();
    }
    
    /**
     * Fix bad encoded URL: a '%' not followed by two hex digits is encoded as "%25".
     */
    public static String fixBadEncodedUrl(String page) {
        if (page == null) {
            return page;
        }

        int index = page.indexOf('%');
        if (index < 0) {
            // No bad encoded chars.
            return page;
        }
        
        // sIndex marks the start of the text not yet copied into sb. sb is created only when a
        // first repair is needed, so input with nothing to repair is returned as the same object.
        int sIndex = 0;
        int slen = page.length();
        StringBuilder sb = null;
        while (index < slen) {
            char ch = page.charAt(index);
            if (ch != '%') {
                // Skip normal char
                index++;
                continue;
            } else {
                // This is true when fewer than two chars follow the '%'. The text through the '%'
                // is copied and "25" is appended, so "a%2" becomes "a%252".
                if (index + 2 > slen - 1) {
                    if (sb == null) {
                        sb = new StringBuilder();
                    }
                    sb.append(page.substring(sIndex, index + 1)).append(toHex(ch));
                    index++;
                    sIndex = index;
                    continue;
                }
                char ch1 = page.charAt(index + 1);
                char ch2 = page.charAt(index + 2);
                boolean isGood = true;
                if (isGood && !((ch1 >= '0' && ch1 <= '9')
                        || (ch1 >= 'a' && ch1 <= 'f')
                        || (ch1 >= 'A' && ch1 <= 'F'))) {
                    isGood = false;
                }
                if (isGood && !((ch2 >= '0' && ch2 <= '9')
                        || (ch2 >= 'a' && ch2 <= 'f')
                        || (ch2 >= 'A' && ch2 <= 'F'))) {
                    isGood = false;
                }
                if (isGood) {
                    // Good encoded char
                    index += 2;
                    continue;
                } else {
                    // Bad encoded char
                    if (sb == null) {
                        sb = new StringBuilder();
                    }
                    // For example, "%%41" becomes "%25%41": the first '%' is followed by '%',
                    // which is not a hex digit, and the second '%' starts a valid escape.
                    sb.append(page.substring(sIndex, index + 1)).append(toHex(ch));
                    index++;
                    sIndex = index;
                    continue;
                }
            }
        }
        
        if (sb != null) {
            sb.append(page.substring(sIndex));
            page = sb.toString();
        }
        return page;
    }
}
