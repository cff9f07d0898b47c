package elmero.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Decodes GIF data through the platform: an animated drawable where the platform has
 * ImageDecoder (API 28), else the first frame.
 */
public class GifDecoder {
    private byte[] data;
    private Bitmap firstFrame;

    /** True when the bytes at offset begin with "GIF8". Streams are moved back (mark/reset). */
    public static boolean isGif(byte[] data, int offset) {
        return data != null && data.length >= offset + 4 && data[offset] == 'G'
                && data[offset + 1] == 'I' && data[offset + 2] == 'F' && data[offset + 3] == '8';
    }

    public static boolean isGif(InputStream is, int offset) {
        if (is == null || !is.markSupported()) {
            return false;
        }
        try {
            is.mark(offset + 4);
            byte[] head = new byte[offset + 4];
            int n = 0;
            while (n < head.length) {
                int r = is.read(head, n, head.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            is.reset();
            return n == head.length && isGif(head, offset);
        } catch (IOException e) {
            return false;
        }
    }

    /** Returns 0 when the GIF decodes, -1 otherwise. */
    public int read(byte[] bytes, int offset) {
        if (!isGif(bytes, offset)) {
            return -1;
        }
        data = new byte[bytes.length - offset];
        System.arraycopy(bytes, offset, data, 0, data.length);
        firstFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
        return firstFrame != null ? 0 : -1;
    }

    public int read(InputStream is, int offset) {
        try {
            if (offset > 0) {
                is.skip(offset);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int r;
            while ((r = is.read(buf)) > 0) {
                bos.write(buf, 0, r);
            }
            return read(bos.toByteArray(), 0);
        } catch (IOException e) {
            return -1;
        }
    }

    public Drawable getDrawable(Context context) {
        if (data == null || firstFrame == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                return ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(data)));
            } catch (Exception e) {
                // fall back to the first frame
            }
        }
        return new BitmapDrawable(context.getResources(), firstFrame);
    }
}
