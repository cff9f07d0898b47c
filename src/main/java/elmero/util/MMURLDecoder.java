package elmero.util;

import java.io.ByteArrayOutputStream;

/**
 * Decodes %XX escapes (as UTF-8) and '+' (a space) in a url. A '%' not followed by two hex
 * digits stays as it is.
 */
public final class MMURLDecoder {
    private MMURLDecoder() {
    }

    public static String decode(String s) {
        if (s == null || (s.indexOf('%') < 0 && s.indexOf('+') < 0)) {
            return s;
        }
        StringBuilder out = new StringBuilder(s.length());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                bytes.reset();
                while (i + 2 < s.length() && s.charAt(i) == '%' && Character.digit(s.charAt(i + 1), 16) >= 0
                        && Character.digit(s.charAt(i + 2), 16) >= 0) {
                    bytes.write((Character.digit(s.charAt(i + 1), 16) << 4) | Character.digit(s.charAt(i + 2), 16));
                    i += 3;
                }
                try {
                    out.append(new String(bytes.toByteArray(), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
                continue;
            }
            out.append(c == '+' ? ' ' : c);
            i++;
        }
        return out.toString();
    }
}
