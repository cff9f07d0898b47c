package elmero.util.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** An animation whose frame bitmaps belong to it, so that recycle() can free them. */
public class RecycledAnimationDrawable extends AnimationDrawable {
    private boolean mRecycled;

    public RecycledAnimationDrawable() {
    }

    /** Stops the animation and recycles the bitmaps of its frames. */
    public void recycle() {
        if (mRecycled) {
            return;
        }
        mRecycled = true;
        stop();
        for (int i = 0; i < getNumberOfFrames(); i++) {
            Drawable d = getFrame(i);
            if (d instanceof BitmapDrawable) {
                Bitmap bm = ((BitmapDrawable) d).getBitmap();
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
            }
        }
    }

    public boolean isRecycled() {
        return mRecycled;
    }
}
