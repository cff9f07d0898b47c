package elmero.util;

import java.net.URI;

/** URI.create that first escapes the characters java.net.URI refuses (spaces, '|', '"' ...). */
public final class MMURI {
    private static final String ILLEGAL = " \"<>\\^`{|}";

    private MMURI() {
    }

    public static URI create(String uri) {
        StringBuilder sb = new StringBuilder(uri.length());
        for (int i = 0; i < uri.length(); i++) {
            char c = uri.charAt(i);
            if (ILLEGAL.indexOf(c) >= 0 || c < 0x20 || c == 0x7f) {
                sb.append('%').append("0123456789ABCDEF".charAt((c >> 4) & 0xf)).append("0123456789ABCDEF".charAt(c & 0xf));
            } else {
                sb.append(c);
            }
        }
        return URI.create(sb.toString());
    }
}
