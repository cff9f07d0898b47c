package elmero.loader.dataloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elmero.util.StreamUtil;

@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {
    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();
    private volatile String seenHeader;
    private Context context;

    static class Parser extends AbstractDataParser {
        final CountDownLatch done = new CountDownLatch(1);
        volatile String body;
        volatile int status;
        volatile String redirectedTo;

        @Override
        protected boolean onRedirectRequested(int statusCode, String url, String location,
                HttpResponse response) {
            redirectedTo = location;
            return true;
        }

        @Override
        public void doParse(String url, HttpResponse response, InputStream is, String token) {
            try {
                status = response != null ? response.getStatusLine().getStatusCode() : 0;
                body = is != null ? StreamUtil.getInputStreamText(is, "UTF-8") : null;
            } catch (Exception e) {
                body = "error " + e;
            }
            done.countDown();
        }

        Parser await() throws InterruptedException {
            assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    static class HeaderMaker implements IHttpHeaderMaker {
        @Override
        public void makeHeader(HttpRequestBase request, boolean flag) {
            request.addHeader("X-App", "miguhui");
        }

        @Override
        public HttpHost getProxy(String url) {
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            seenHeader = exchange.getRequestHeaders().getFirst("X-App");
            if (exchange.getRequestURI().getPath().startsWith("/moved")) {
                exchange.getResponseHeaders().add("Location", "/page");
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/wml")) {
                boolean compiled = path.startsWith("/wmlc");
                byte[] page = compiled ? wmlc(url("/page"), path.endsWith("/text") ? "Tom & Jerry" : null) : ("<?xml version=\"1.0\"?><wml><card>"
                        + "<onevent type=\"onenterforward\"><go href=\"" + url("/page")
                        + "\"/></onevent></card></wml>").getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type",
                        compiled ? "application/vnd.wap.wmlc" : "text/vnd.wap.wml");
                exchange.sendResponseHeaders(200, page.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(page);
                }
                return;
            }
            boolean missing = exchange.getRequestURI().getPath().startsWith("/missing");
            byte[] body = (missing ? "gone" : "fresh").getBytes("UTF-8");
            exchange.sendResponseHeaders(missing ? 404 : 200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    /** A WML page in WBXML that forwards to href on entry, with text in a paragraph if not null. */
    private static byte[] wmlc(String href, String text) throws java.io.IOException {
        org.xmlpull.v1.XmlSerializer out = org.kxml2.wap.wml.Wml.createSerializer();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        out.setOutput(bytes, null);
        out.startDocument(null, null);
        out.startTag(null, "wml").startTag(null, "card").startTag(null, "onevent");
        out.attribute(null, "type", "onenterforward");
        out.startTag(null, "go").attribute(null, "href", href).endTag(null, "go");
        out.endTag(null, "onevent");
        if (text != null) {
            out.startTag(null, "p").text(text).endTag(null, "p");
        }
        out.endTag(null, "card").endTag(null, "wml");
        out.endDocument();
        return bytes.toByteArray();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void loadsOverHttpWithTheAppHeadersAndServesACachedUrlFromItsFile() throws Exception {
        Parser p = new Parser();
        DataLoader.getDefault(context).loadUrl(url("/page"), (String) null, new HeaderMaker(), p);
        p.await();
        assertEquals("fresh", p.body);
        assertEquals(200, p.status);
        assertEquals("miguhui", seenHeader);

        Parser moved = new Parser();
        DataLoader.getDefault(context).loadUrl(url("/moved"), (String) null, new HeaderMaker(), moved);
        assertEquals("fresh", moved.await().body);
        assertEquals("/page", moved.redirectedTo);

        for (String wap : new String[] {"/wml", "/wmlc"}) {
            Parser forwarded = new Parser();
            DataLoader.getDefault(context).loadUrl(url(wap), (String) null, new HeaderMaker(), forwarded);
            assertEquals(wap, "fresh", forwarded.await().body);
        }

        File file = new File(context.getCacheDir(), "cached-page.json");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write("from cache".getBytes("UTF-8"));
        }
        String cachedUrl = url("/cached");
        DataLoader.getCachedUrlManager(context).updateCache(cachedUrl, file.getAbsolutePath(), 60);
        int before = hits.get();
        Parser c = new Parser();
        DataLoader.getDefault(context).loadUrl(cachedUrl, (String) null, new HeaderMaker(), c);
        c.await();
        assertEquals("from cache", c.body);
        assertEquals(before, hits.get());

        DataLoader.getCachedUrlManager(context).updateCache(cachedUrl, file.getAbsolutePath(), -1);
        Parser expired = new Parser();
        DataLoader.getDefault(context).loadUrl(cachedUrl, (String) null, new HeaderMaker(), expired);
        assertEquals("fresh", expired.await().body);
    }

    @Test
    public void followsTheForwardOfAWmlcPageWhoseTextHoldsMarkupCharacters() throws Exception {
        Parser forwarded = new Parser();
        DataLoader.getDefault(context).loadUrl(url("/wmlc/text"), (String) null, new HeaderMaker(), forwarded);
        assertEquals("fresh", forwarded.await().body);
    }

    @Test
    public void reportsHttpAndConnectionErrorsToTheParser() throws Exception {
        Parser notFound = new Parser();
        DataLoader.getDefault(context).loadUrl(url("/missing"), (String) null, new HeaderMaker(), notFound);
        assertEquals(404, notFound.await().status);

        int closedPort;
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        Parser refused = new Parser();
        DataLoader.getDefault(context).loadUrl("http://127.0.0.1:" + closedPort + "/x", (String) null,
                new HeaderMaker(), refused);
        refused.await();
        assertNull(refused.body);
        assertEquals(DataLoader.ERR_SOCKETTIMEOUT, refused.getErrorCode());
        assertEquals(context.getString(elmero.loader.R.string.text_networkerror5), refused.getErrorString());
    }
}
