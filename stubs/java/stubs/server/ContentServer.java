package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Content stand-in server (stubs/), in place of the content server the app can't reach here.
 * Listens on 127.0.0.1 at the port given, answers &lt;ppsbaseaddr&gt;/t.do?requestid=... with
 * the handler registered for that requestid (each part registers its own in
 * stubs.server.&lt;Name&gt;Requests, see PARTS), and serves the files of the data folder's
 * MEDIA folders under /&lt;folder&gt;/ (pictures, audio, video). Replies are built from the
 * Catalog of the data folder.
 *
 * Run: java stubs.server.ContentServer [port] [data folder]   (defaults 18080, stubs/data)
 */
public class ContentServer {
    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_DATA = "stubs/data";

    /** The parts whose request classes are looked for, as stubs.server.&lt;Name&gt;Requests. */
    static final String[] PARTS = {"Shell", "Browse", "Account", "Books", "Music", "Video",
            "Comics", "Downloads", "Pay", "Push", "Share"};

    /** The data folders whose files are served as they are. */
    static final String[] MEDIA = {"pic", "music", "cartoon", "video"};

    /** The key under which a part registers the answer to the base address with no requestid. */
    public static final String NO_REQUEST = "";

    private final Map<String, RequestHandler> handlers = new ConcurrentHashMap<String, RequestHandler>();
    private final Catalog catalog;
    private HttpServer server;

    public ContentServer(File dataDir) throws IOException {
        catalog = new Catalog(dataDir);
        for (String part : PARTS) {
            Class<?> c;
            try {
                c = Class.forName("stubs.server." + part + "Requests");
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                ((Part) c.getDeclaredConstructor().newInstance()).register(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't register " + c.getName(), e);
            }
        }
    }

    public void register(String requestid, RequestHandler handler) {
        handlers.put(requestid, handler);
    }

    public boolean handles(String requestid) {
        return handlers.containsKey(requestid);
    }

    public Catalog catalog() {
        return catalog;
    }

    /** Starts listening on 127.0.0.1:port (0 picks a free port); returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The ppsbaseaddr that points the app at this server. */
    public String ppsBaseAddress() {
        return "http://127.0.0.1:" + port() + "/t.do";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            for (String media : MEDIA) {
                if (path.startsWith("/" + media + "/")) {
                    File f = new File(new File(catalog.dir(), media), new File(path).getName());
                    if (f.isFile()) {
                        String type = Files.probeContentType(f.toPath());
                        reply(ex, 200, type == null ? "application/octet-stream" : type,
                                Files.readAllBytes(f.toPath()));
                    } else {
                        reply(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                    }
                    return;
                }
            }
            String body = "POST".equalsIgnoreCase(ex.getRequestMethod()) ? readBody(ex.getRequestBody()) : null;
            String base = "http://127.0.0.1:" + port();
            Request req = new Request(ex.getRequestURI().getRawQuery(),
                    isForm(ex) ? body : null, ex.getRequestHeaders(), base, catalog);
            req.body = body;
            String requestid = req.param("requestid");
            RequestHandler h = handlers.get(requestid == null ? NO_REQUEST : requestid);
            String out = h == null ? null : h.handle(req);
            if (out == null) {
                reply(ex, 404, "application/json; charset=utf-8", Json.write(Json.obj(
                        "errorCode", 404, "errorMessage", "unknown request " + requestid))
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 200, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static boolean isForm(HttpExchange ex) {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        return ct != null && ct.startsWith("application/x-www-form-urlencoded");
    }

    /** The rest of the stream as UTF-8 text (the stand-ins read request bodies so). */
    public static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : DEFAULT_DATA);
        ContentServer s = new ContentServer(data);
        int p = s.start(port);
        System.out.println("content stand-in server on http://127.0.0.1:" + p + "/t.do (data " + data + ")");
    }
}
