package elmero.imageloader;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the image cache files: a fixed leading code, then the image bytes, so a cached file is
 * no plain image file. Readers skip the code when isDisturbCodeMatched finds it.
 */
public class DisturbCodeOutputStream extends FilterOutputStream {
    private static final byte[] CODE = { 'E', 'L', 'M', 'I', 'M', 'G', 0x1a, 0x00 };

    private boolean codeWritten = false;

    public DisturbCodeOutputStream(OutputStream out) {
        super(out);
    }

    public static int getDisturbCodeLength() {
        return CODE.length;
    }

    @Override
    public void write(int b) throws IOException {
        writeCode();
        out.write(b);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        writeCode();
        out.write(buffer, offset, length);
    }

    private void writeCode() throws IOException {
        if (!codeWritten) {
            codeWritten = true;
            out.write(CODE);
        }
    }

    public static boolean isDisturbCodeMatched(byte[] data) {
        if (data == null || data.length < CODE.length) {
            return false;
        }
        for (int i = 0; i < CODE.length; i++) {
            if (data[i] != CODE[i]) {
                return false;
            }
        }
        return true;
    }

    /** Looks at the stream's first bytes and moves it back (mark/reset) before returning. */
    public static boolean isDisturbCodeMatched(InputStream is) {
        if (is == null || !is.markSupported()) {
            return false;
        }
        byte[] head = new byte[CODE.length];
        try {
            is.mark(CODE.length);
            int n = 0;
            while (n < head.length) {
                int r = is.read(head, n, head.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            is.reset();
            return n == head.length && isDisturbCodeMatched(head);
        } catch (IOException e) {
            return false;
        }
    }
}
