/*
 * Fetches an image over HTTP on a background thread and puts it into an ImageView. doInBackground
 * calls downloadBitmap, which connects with 5 s connect and 8 s read timeouts. On a 200 response
 * it reads the whole body into memory through readStream and decodes it in decodeStream.
 * onPostExecute runs on the UI thread: a bitmap goes into the view if the view still exists, and a
 * null result shows a CountdownDialog saying the verification-code image could not be fetched.
 */
package app.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class BitmapLoadTask extends AsyncTask<Object, Void, Bitmap> {
    /**
     * Held weakly so a pending download does not keep a closed screen's view alive; onPostExecute
     * checks it for null.
     */
    private final WeakReference<ImageView> imageViewRef;
    private Context appContext;
    private final String imageUrl;

    public BitmapLoadTask(Context context, ImageView imageView, String url) {
        this.imageViewRef = new WeakReference<>(imageView);
        this.imageUrl = url;
        // The application context is kept instead of the caller's, and the failure dialog is built
        // with it.
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected final Bitmap doInBackground(Object[] params) {
        // The execute params are ignored; the URL comes from the constructor.
        Bitmap downloadBitmap = downloadBitmap(this.imageUrl);
        if (downloadBitmap != null) {
            return downloadBitmap;
        }
        SdkLog.errorTagged("getBitmapFromServer Failed", this.imageUrl);
        return null;
    }

    @Override
    protected final void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            ImageView view = this.imageViewRef.get();
            // If the view was collected meanwhile, the bitmap is dropped and no error dialog
            // appears.
            if (view != null) {
                view.setImageBitmap(bitmap);
                return;
            }
            return;
        }
        new CountdownDialog(this.appContext, "验证码图片获取失败").display();
    }


    private static Bitmap downloadBitmap(String imageUrl) {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        Bitmap bitmap = null;

        SdkLog.errorTagged("Image Code Url = ", imageUrl);
        try {
            URL url = new URL(imageUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(8000);

            // 检查响应码
            int responseCode = urlConnection.getResponseCode();
            // Any status other than 200, for example 404, skips decoding and returns null, which
            // doInBackground reports as a failure.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(urlConnection.getInputStream());
                bitmap = decodeStream(in);
            }
            urlConnection.disconnect();
        } catch (MalformedURLException e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        } catch (IOException e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
                }
            }
        }
        return bitmap;
    }

    private static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        int bytesRead;
        // read returns -1 at end of stream; each pass copies only the bytesRead bytes actually
        // filled in the 1024-byte buffer.
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }

        outputStream.close();
        inputStream.close();
        return outputStream.toByteArray();
    }

    private static Bitmap decodeStream(InputStream inputStream) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        try {
            byte[] byteArray = readStream(inputStream);
            options.inJustDecodeBounds = false;
            // decodeByteArray returns null when the bytes are not a decodable image, and that null
            // is handled as a failure.
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
        } catch (Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
            return null;
        }
    }
}
