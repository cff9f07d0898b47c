/*
 * Stand-in for cpdetector's codepage detector type (cpdetector is served by no registry here): one
 * way of telling a stream's charset, or null when it can't tell.
 */
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public interface ICodepageDetector {
    /** Reads at most length bytes of in (which supports mark and reset) and names their charset, or null. */
    Charset detectCodepage(InputStream in, int length) throws IOException;
}
