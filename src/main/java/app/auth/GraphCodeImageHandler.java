package app.auth;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

/** Shows on the phone pay screen the picture code that BitmapDecodeTask loaded ("image"). */
public final class GraphCodeImageHandler extends Handler {
    private final ImageView imageView;

    public GraphCodeImageHandler(ImageView imageView) {
        super(Looper.getMainLooper());
        this.imageView = imageView;
    }

    @Override
    public void handleMessage(Message msg) {
        Bitmap bitmap = msg.getData().getParcelable("image");
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
