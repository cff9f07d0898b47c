package cn.zendarel.miguhui.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads the market text that channel packaging writes into the zip comment of the apk:
 * the text (UTF-8), its length as a 2-byte little-endian number, then the magic "!ZXK!".
 */
public final class PackerNg {
    private PackerNg() {
    }

    public static final class Helper {
        static final byte[] MAGIC = "!ZXK!".getBytes(StandardCharsets.US_ASCII);
        /** Size of the end of central directory record without its comment. */
        private static final int EOCD_SIZE = 22;

        private Helper() {
        }

        /** The market text of apk, or null when it carries none. */
        public static String readMarket(File apk) throws IOException {
            byte[] comment = readZipComment(apk);
            if (comment == null || comment.length < MAGIC.length + 2) {
                return null;
            }
            int magicAt = comment.length - MAGIC.length;
            for (int i = 0; i < MAGIC.length; i++) {
                if (comment[magicAt + i] != MAGIC[i]) {
                    return null;
                }
            }
            int len = (comment[magicAt - 2] & 0xff) | ((comment[magicAt - 1] & 0xff) << 8);
            int start = magicAt - 2 - len;
            if (start < 0) {
                return null;
            }
            return new String(comment, start, len, StandardCharsets.UTF_8);
        }

        /** The comment of the zip's end of central directory record; null when none is found. */
        static byte[] readZipComment(File file) throws IOException {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            try {
                long length = raf.length();
                if (length < EOCD_SIZE) {
                    return null;
                }
                // the comment is at most 65535 bytes, so the record starts in the last 64K + 22
                long stop = Math.max(0, length - EOCD_SIZE - 0xffff);
                for (long pos = length - EOCD_SIZE; pos >= stop; pos--) {
                    raf.seek(pos);
                    if (raf.read() == 0x50 && raf.read() == 0x4b && raf.read() == 0x05 && raf.read() == 0x06) {
                        raf.seek(pos + EOCD_SIZE - 2);
                        int commentLen = raf.read() | (raf.read() << 8);
                        if (pos + EOCD_SIZE + commentLen != length) {
                            continue;
                        }
                        byte[] comment = new byte[commentLen];
                        raf.readFully(comment);
                        return comment;
                    }
                }
                return null;
            } finally {
                raf.close();
            }
        }
    }
}
