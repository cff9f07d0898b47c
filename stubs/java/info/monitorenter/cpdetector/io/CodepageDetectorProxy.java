/*
 * Stand-in for cpdetector's CodepageDetectorProxy (cpdetector is served by no registry here): asks
 * the detectors added to it in turn and answers with the first charset one of them names.
 */
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class CodepageDetectorProxy implements ICodepageDetector {
    private final List<ICodepageDetector> detectors = new ArrayList<ICodepageDetector>();

    private CodepageDetectorProxy() {
    }

    public static CodepageDetectorProxy getInstance() {
        return new CodepageDetectorProxy();
    }

    public boolean add(ICodepageDetector detector) {
        return detectors.add(detector);
    }

    @Override
    public Charset detectCodepage(InputStream in, int length) throws IOException {
        if (!in.markSupported()) {
            throw new IllegalArgumentException("The stream must support mark and reset");
        }
        for (ICodepageDetector detector : detectors) {
            in.mark(length);
            Charset charset = detector.detectCodepage(in, length);
            in.reset();
            if (charset != null) {
                return charset;
            }
        }
        return null;
    }

    static byte[] read(InputStream in, int length) throws IOException {
        byte[] buf = new byte[length];
        int n = 0;
        int r;
        while (n < length && (r = in.read(buf, n, length - n)) > 0) {
            n += r;
        }
        byte[] out = new byte[n];
        System.arraycopy(buf, 0, out, 0, n);
        return out;
    }
}
