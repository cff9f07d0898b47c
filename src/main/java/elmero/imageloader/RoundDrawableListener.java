package elmero.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Shows images as circles (avatars, singers, covers): the bitmap is fitted to the max size, then
 * its centred square is cut round.
 */
public class RoundDrawableListener extends ListViewDrawableListener {

    public RoundDrawableListener(int maxWidth, int maxHeight) {
        super(maxWidth, maxHeight);
    }

    @Override
    public Drawable onViewDrawablePrepare(View view, Drawable drawable) {
        Drawable fitted = super.onViewDrawablePrepare(view, drawable);
        if (!(fitted instanceof BitmapDrawable)) {
            return fitted;
        }
        Bitmap src = ((BitmapDrawable) fitted).getBitmap();
        if (src == null) {
            return fitted;
        }
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.setTranslate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
        shader.setLocalMatrix(m);
        paint.setShader(shader);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return new BitmapDrawable(view != null ? view.getResources() : null, out);
    }

    @Override
    public String getReferenceTag(String url) {
        return super.getReferenceTag(url) + "_round";
    }
}
