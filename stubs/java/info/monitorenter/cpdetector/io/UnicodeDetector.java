/*
 * Stand-in for cpdetector's UnicodeDetector (cpdetector is served by no registry here): names UTF-8
 * when the bytes read are well-formed UTF-8 (a sequence cut at the end counts), or null.
 */
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class UnicodeDetector implements ICodepageDetector {
    private static final UnicodeDetector INSTANCE = new UnicodeDetector();

    private UnicodeDetector() {
    }

    public static UnicodeDetector getInstance() {
        return INSTANCE;
    }

    @Override
    public Charset detectCodepage(InputStream in, int length) throws IOException {
        byte[] b = CodepageDetectorProxy.read(in, length);
        int i = 0;
        while (i < b.length) {
            int c = b[i] & 0xff;
            int more = c < 0x80 ? 0 : (c & 0xe0) == 0xc0 ? 1 : (c & 0xf0) == 0xe0 ? 2 : (c & 0xf8) == 0xf0 ? 3 : -1;
            if (more < 0) {
                return null;
            }
            for (int k = 1; k <= more && i + k < b.length; k++) {
                if ((b[i + k] & 0xc0) != 0x80) {
                    return null;
                }
            }
            i += more + 1;
        }
        return StandardCharsets.UTF_8;
    }
}
