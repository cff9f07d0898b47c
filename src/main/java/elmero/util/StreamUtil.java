package elmero.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/** Reading streams whole. */
public final class StreamUtil {
    private StreamUtil() {
    }

    /** All the bytes left in the stream (the stream stays open). */
    public static byte[] getInputStreamBytes(InputStream in) {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) >= 0) {
                bos.write(buf, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return bos.toByteArray();
    }

    /** The text left in the stream in the charset (UTF-8 when null). */
    public static String getInputStreamText(InputStream in, String charset) {
        byte[] data = getInputStreamBytes(in);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, charset == null ? "UTF-8" : charset);
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    /** Reads the stream to its end and drops what it reads (so that a connection can be reused). */
    public static void drainInputStream(InputStream in) {
        if (in == null) {
            return;
        }
        byte[] buf = new byte[4096];
        try {
            while (in.read(buf) >= 0) {
            }
        } catch (IOException e) {
            // nothing left to drain
        }
    }

    static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
