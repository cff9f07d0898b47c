package elmero.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import cn.zendarel.miguhui.app.AppHost;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseViewDrawableLoaderTest {
    private HttpServer server;
    private Context context;
    private byte[] image;
    private final List<Object[]> changes = new ArrayList<Object[]>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Bitmap bm = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, png);
        image = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean missing = exchange.getRequestURI().getPath().startsWith("/missing");
            byte[] body = missing ? "gone".getBytes("UTF-8") : image;
            exchange.getResponseHeaders().add("Content-Type", missing ? "text/plain" : "image/png");
            exchange.sendResponseHeaders(missing ? 404 : 200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private BaseViewDrawableLoader loader() {
        BaseViewDrawableLoader loader = new BaseViewDrawableLoader(context,
                new ListViewDrawableListener(10, 10) {
                    @Override
                    public void onViewDrawableChanged(View view, Drawable drawable, boolean ok) {
                        changes.add(new Object[] {drawable, ok});
                    }
                });
        loader.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/img/");
        return loader;
    }

    private void awaitChange() throws InterruptedException {
        AppHost.until(() -> !changes.isEmpty());
        assertEquals(1, changes.size());
    }

    @Test
    public void loadsARelativeUrlIntoTheViewFittedByTheListener() throws Exception {
        ImageView view = new ImageView(context);
        loader().startImageLoader(view, "a.png", null, false);
        assertTrue(view.getDrawable() instanceof ColorDrawable);
        awaitChange();
        assertTrue((Boolean) changes.get(0)[1]);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(10, shown.getWidth());
        assertEquals(5, shown.getHeight());
        assertTrue(BaseViewDrawableLoader.isMyViewBitmap(view, "a.png"));
    }

    @Test
    public void aFailedOrEmptyLoadLeavesThePlainPlaceholder() throws Exception {
        ImageView view = new ImageView(context);
        loader().startImageLoader(view, "/missing/b.png", null, false);
        awaitChange();
        assertNull(changes.get(0)[0]);
        assertFalse((Boolean) changes.get(0)[1]);
        assertTrue(view.getDrawable() instanceof ColorDrawable);
        assertFalse(BaseViewDrawableLoader.isMyViewBitmap(view, "/missing/b.png"));

        View other = new View(context);
        loader().startBackgroundImageLoader(other, null, null, false);
        assertTrue(other.getBackground() instanceof ColorDrawable);
    }

    @Test
    public void aStoredPictureIsAValidImageFile() throws Exception {
        File file = new File(context.getCacheDir(), "a.png");
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(image);
        }
        assertTrue(BitmapLoader.isValidImageFile(file.getPath()));
    }

    @Test
    public void aPictureStreamDecodesInItsOwnShapeAfterItsBoundsAreRead() {
        InputStream in = new BufferedInputStream(new ByteArrayInputStream(image), 8);
        Bitmap shown = BitmapLoader.decodeBitmap(in, new BitmapLoader.Size(10, 10), null, false);
        assertTrue(shown.getWidth() > shown.getHeight());
    }
}
