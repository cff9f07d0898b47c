/*
 * Stand-in for cpdetector's JChardetFacade (cpdetector is served by no registry here): hands the
 * bytes on to jchardet, the served port of Mozilla's charset detector, and names the charset it
 * settles on, or its most probable one.
 */
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;
import org.mozilla.intl.chardet.nsPSMDetector;

public final class JChardetFacade implements ICodepageDetector {
    private static final JChardetFacade INSTANCE = new JChardetFacade();

    private JChardetFacade() {
    }

    public static JChardetFacade getInstance() {
        return INSTANCE;
    }

    @Override
    public Charset detectCodepage(InputStream in, int length) throws IOException {
        byte[] data = CodepageDetectorProxy.read(in, length);
        final String[] found = new String[1];
        nsDetector detector = new nsDetector(nsPSMDetector.ALL);
        detector.Init(new nsICharsetDetectionObserver() {
            @Override
            public void Notify(String charset) {
                found[0] = charset;
            }
        });
        boolean ascii = detector.isAscii(data, data.length);
        if (!ascii) {
            detector.DoIt(data, data.length, false);
        }
        detector.DataEnd();
        String name = found[0];
        if (name == null && !ascii) {
            String[] probable = detector.getProbableCharsets();
            if (probable.length > 0 && !"nomatch".equals(probable[0])) {
                name = probable[0];
            }
        }
        if (name == null) {
            return null;
        }
        try {
            return Charset.forName(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
