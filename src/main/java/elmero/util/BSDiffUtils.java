package elmero.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

/**
 * Incremental updates: applies a bsdiff patch ("BSDIFF40": a 32-byte header, then the bzip2 control,
 * diff and extra blocks) to the old file to make the new one.
 */
public final class BSDiffUtils {
    private static final String TAG = "BSDiffUtils";
    private static final byte[] MAGIC = { 'B', 'S', 'D', 'I', 'F', 'F', '4', '0' };

    private BSDiffUtils() {
    }

    /** Whether the file begins with the bsdiff magic. */
    public static boolean isPatchFile(String path) {
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(path, "r");
            if (f.length() < 32) {
                return false;
            }
            byte[] head = new byte[8];
            f.readFully(head);
            return java.util.Arrays.equals(head, MAGIC);
        } catch (IOException e) {
            return false;
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** Writes oldFile + patchFile to newFile; false (and no newFile) when the patch is bad. */
    public static boolean bspatch(String oldFile, String patchFile, String newFile) {
        try {
            byte[] old = readAll(new File(oldFile));
            byte[] patch = readAll(new File(patchFile));
            byte[] result = patch(old, patch);
            FileOutputStream out = new FileOutputStream(newFile);
            try {
                out.write(result);
                out.getFD().sync();
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            AspLog.e(TAG, "bspatch fail, reason=" + e);
            new File(newFile).delete();
            return false;
        }
    }

    static byte[] patch(byte[] old, byte[] patch) throws IOException {
        if (patch.length < 32) {
            throw new IOException("corrupt patch: short header");
        }
        for (int i = 0; i < 8; i++) {
            if (patch[i] != MAGIC[i]) {
                throw new IOException("corrupt patch: no BSDIFF40 magic");
            }
        }
        long ctrlLen = offtin(patch, 8);
        long diffLen = offtin(patch, 16);
        long newSize = offtin(patch, 24);
        if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || newSize > Integer.MAX_VALUE
                || 32 + ctrlLen + diffLen > patch.length) {
            throw new IOException("corrupt patch: bad header");
        }
        InputStream ctrl = block(patch, 32, (int) ctrlLen);
        InputStream diff = block(patch, 32 + (int) ctrlLen, (int) diffLen);
        InputStream extra = block(patch, 32 + (int) (ctrlLen + diffLen), patch.length - 32 - (int) (ctrlLen + diffLen));
        byte[] out = new byte[(int) newSize];
        byte[] c = new byte[8];
        long oldPos = 0;
        int newPos = 0;
        while (newPos < newSize) {
            long[] ctl = new long[3];
            for (int i = 0; i < 3; i++) {
                readFully(ctrl, c, 0, 8);
                ctl[i] = offtin(c, 0);
            }
            if (ctl[0] < 0 || ctl[1] < 0 || newPos + ctl[0] > newSize) {
                throw new IOException("corrupt patch: bad control");
            }
            readFully(diff, out, newPos, (int) ctl[0]);
            for (int i = 0; i < ctl[0]; i++) {
                long o = oldPos + i;
                if (o >= 0 && o < old.length) {
                    out[newPos + i] += old[(int) o];
                }
            }
            newPos += (int) ctl[0];
            oldPos += ctl[0];
            if (newPos + ctl[1] > newSize) {
                throw new IOException("corrupt patch: bad control");
            }
            readFully(extra, out, newPos, (int) ctl[1]);
            newPos += (int) ctl[1];
            oldPos += ctl[2];
        }
        return out;
    }

    private static InputStream block(byte[] patch, int off, int len) throws IOException {
        return new BZip2CompressorInputStream(new ByteArrayInputStream(patch, off, len));
    }

    private static void readFully(InputStream in, byte[] buf, int off, int len) throws IOException {
        new DataInputStream(in).readFully(buf, off, len);
    }

    /** A bsdiff number: 8 bytes little-endian, the top bit of the last byte is the sign. */
    private static long offtin(byte[] b, int off) {
        long y = b[off + 7] & 0x7f;
        for (int i = 6; i >= 0; i--) {
            y = (y << 8) | (b[off + i] & 0xff);
        }
        return (b[off + 7] & 0x80) != 0 ? -y : y;
    }

    private static byte[] readAll(File f) throws IOException {
        FileInputStream in = new FileInputStream(f);
        try {
            return StreamUtil.getInputStreamBytes(in);
        } finally {
            in.close();
        }
    }
}
