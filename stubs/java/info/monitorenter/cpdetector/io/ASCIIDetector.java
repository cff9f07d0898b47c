/*
 * Stand-in for cpdetector's ASCIIDetector (cpdetector is served by no registry here): names US-ASCII
 * when every byte read is below 0x80, or null.
 */
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class ASCIIDetector implements ICodepageDetector {
    private static final ASCIIDetector INSTANCE = new ASCIIDetector();

    private ASCIIDetector() {
    }

    public static ASCIIDetector getInstance() {
        return INSTANCE;
    }

    @Override
    public Charset detectCodepage(InputStream in, int length) throws IOException {
        for (byte b : CodepageDetectorProxy.read(in, length)) {
            if ((b & 0x80) != 0) {
                return null;
            }
        }
        return StandardCharsets.US_ASCII;
    }
}
