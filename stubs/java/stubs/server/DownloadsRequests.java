package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Content stand-in server (stubs/): the requests of the downloads and apps part: app and game detail
 * (game_info, with its share info), the game rank (game_rank), the app centre (appcenter_v1) and app
 * comments (getcomments_v1, from comments.tsv), and the files to download. The files are served by a
 * small second HTTP server on 127.0.0.1 (its own free port, started with the first DownloadsRequests)
 * at /file/&lt;contentid&gt;.apk: the bytes are made from the content id (download.size bytes,
 * server.properties, default 262144), and a Range request gets a 206 with its Content-Range, so a
 * paused download resumes where it stopped. A content id that isn't an app or game of the catalog gets
 * a 404. download.rate (bytes a second, server.properties, default 0: no limit) paces the sending like
 * a slow network.
 */
public class DownloadsRequests implements Part {
    static final int DEFAULT_SIZE = 262144;
    private static HttpServer fileServer;
    private static Catalog fileCatalog;

    @Override
    public void register(ContentServer server) {
        startFileServer(server.catalog());
        server.register("game_info", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return detail(r);
            }
        });
        server.register("game_rank", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return gameRank(r);
            }
        });
        server.register("appcenter_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return appCenter(r);
            }
        });
        if (!server.handles("getcomments_v1")) {
            server.register("getcomments_v1", new RequestHandler() {
                @Override
                public String handle(Request r) throws IOException {
                    return comments(r);
                }
            });
        }
    }

    static boolean isApp(Catalog.Entry e) {
        return e != null && ("app".equals(e.kind) || "game".equals(e.kind));
    }

    static long fileSize(Catalog c) {
        try {
            return Long.parseLong(c.property("download.size", String.valueOf(DEFAULT_SIZE)).trim());
        } catch (NumberFormatException e) {
            return DEFAULT_SIZE;
        }
    }

    /** The address of an app's file on the file server. */
    static synchronized String fileUrl(String contentid) {
        return "http://127.0.0.1:" + fileServer.getAddress().getPort() + "/file/" + contentid + ".apk";
    }

    /** An app or game as the app's Item, with the fields its download needs. */
    static Map<String, Object> appItem(Catalog.Entry e, Request r) {
        Map<String, Object> m = Catalog.item(e, r);
        m.put("appuid", "com.stub." + e.id);
        m.put("version", 1);
        m.put("downurl", fileUrl(e.id));
        m.put("datasize", fileSize(r.catalog()));
        m.put("price", 0);
        return m;
    }

    static String detail(Request r) {
        Catalog.Entry e = r.catalog().byId(r.param("contentid", ""));
        if (!isApp(e)) {
            return Json.write(Json.obj("errorCode", 404, "errorMessage", "no such app"));
        }
        List<String> pics = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            pics.add(r.picUrl(e.pic));
        }
        return Json.write(Json.obj("errorCode", 0,
                "basicinfo", appItem(e, r),
                "amount", String.valueOf(e.count),
                "description", e.desc,
                "editorialreviews", e.name + "：" + e.category + "类精选",
                "editorname", e.author,
                "providerid", e.author,
                "updatetime", 1765000000000L,
                "previews", pics,
                "thumbnails", pics,
                "shareinfo", ShareRequests.info(e, r)));
    }

    /** The game rank (game_rank): the games, best first, a page at a time, each with its download. */
    static String gameRank(Request r) {
        List<Catalog.Entry> all = r.catalog().ranked("game");
        int page = Math.max(1, r.intParam("currentPage", 1));
        int size = 10;
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Catalog.Entry e : Catalog.page(all, page, size)) {
            items.add(appItem(e, r));
        }
        return Json.write(Json.obj("errorCode", 0, "title", "游戏排行",
                "pageInfo", Catalog.pageInfo(page, size, all.size()), "items", items));
    }

    static String appCenter(Request r) {
        Catalog c = r.catalog();
        List<Catalog.Entry> all = new ArrayList<Catalog.Entry>(c.ranked("app"));
        all.addAll(c.ranked("game"));
        int page = Math.max(1, r.intParam("currentPage", 1));
        int size = 10;
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Catalog.Entry e : Catalog.page(all, page, size)) {
            items.add(appItem(e, r));
        }
        return Json.write(Json.obj("errorCode", 0, "title", "应用中心",
                "pageinfo", Catalog.pageInfo(page, size, all.size()), "items", items));
    }

    static String comments(Request r) throws IOException {
        String id = r.param("contentid", "");
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        File f = new File(r.catalog().dir(), "comments.tsv");
        if (f.isFile()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8));
            try {
                String line = in.readLine(); // header
                while ((line = in.readLine()) != null) {
                    String[] c = line.split("\t", -1);
                    if (c.length < 6 || !c[0].equals(id)) {
                        continue;
                    }
                    items.add(Json.obj("commenter", c[1], "time", Long.parseLong(c[2]),
                            "grade", Integer.parseInt(c[3]), "ua", c[4], "description", c[5], "type", 0));
                }
            } finally {
                in.close();
            }
        }
        int page = Math.max(1, r.intParam("currentPage", 1));
        int size = 10;
        return Json.write(Json.obj("errorCode", 0, "gradeDetail", "", "gradedetail", "",
                "pageInfo", Catalog.pageInfo(page, size, items.size()),
                "items", Catalog.page(items, page, size)));
    }

    /** The byte at offset pos of an app's file. */
    static int fileByte(String contentid, long pos) {
        return (int) ((pos * 31 + contentid.hashCode()) & 0xff);
    }

    static synchronized void startFileServer(Catalog catalog) {
        fileCatalog = catalog;
        if (fileServer != null) {
            return;
        }
        try {
            fileServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("can't start the file server", e);
        }
        fileServer.createContext("/file/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serveFile(ex);
            }
        });
        fileServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-file-server");
            t.setDaemon(true);
            return t;
        }));
        fileServer.start();
    }

    static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    static void serveFile(HttpExchange ex) throws IOException {
        Catalog catalog;
        synchronized (DownloadsRequests.class) {
            catalog = fileCatalog;
        }
        String name = new File(ex.getRequestURI().getPath()).getName();
        String id = name.endsWith(".apk") ? name.substring(0, name.length() - 4) : name;
        Catalog.Entry e = catalog.byId(id);
        if (!isApp(e)) {
            byte[] body = "no such file".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain");
            ex.sendResponseHeaders(404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            return;
        }
        long total = fileSize(catalog);
        long start = 0;
        long end = total - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (m.matches()) {
                if (!m.group(1).isEmpty()) {
                    start = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        end = Math.min(end, Long.parseLong(m.group(2)));
                    }
                } else if (!m.group(2).isEmpty()) {
                    start = Math.max(0, total - Long.parseLong(m.group(2)));
                }
                if (start > end || start >= total) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                    ex.sendResponseHeaders(416, -1);
                    ex.close();
                    return;
                }
                code = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + total);
            }
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + name);
        long len = end - start + 1;
        long rate = 0;
        try {
            rate = Long.parseLong(catalog.property("download.rate", "0").trim());
        } catch (NumberFormatException ignored) {
        }
        long began = System.currentTimeMillis();
        ex.sendResponseHeaders(code, len);
        OutputStream os = ex.getResponseBody();
        try {
            byte[] buf = new byte[8192];
            long pos = start;
            while (pos <= end) {
                int n = (int) Math.min(buf.length, end - pos + 1);
                for (int i = 0; i < n; i++) {
                    buf[i] = (byte) fileByte(id, pos + i);
                }
                os.write(buf, 0, n);
                pos += n;
                if (rate > 0) {
                    long due = began + (pos - start) * 1000 / rate;
                    long wait = due - System.currentTimeMillis();
                    if (wait > 0) {
                        Thread.sleep(wait);
                    }
                }
            }
        } catch (IOException closed) {
            // the client stopped reading (paused download)
        } catch (InterruptedException stopped) {
            Thread.currentThread().interrupt();
        } finally {
            ex.close();
        }
    }
}
