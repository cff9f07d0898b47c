package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Content stand-in server (stubs/): the order requests of the pay and orders part. Billing is not
 * rebuilt. queryorder_v1 (an item's orderurl) answers a free item, or a priced one that is paid,
 * with what opens it (retcode 1: a book chapter's text from BooksRequests.orderData, a song's
 * audio from MusicRequests.playInfo (an audio book's from BooksRequests.listenInfo),
 * a video's media from VideoRequests.playInfo, a comic's or cartoon's chapter from
 * ComicsRequests.orderData); a priced item
 * not paid gets its price and the link that confirms the order (retcode 0,
 * iteminfo.ensureorderurl). That link, ensureorder_v1, answers unpaid: nothing is ever charged
 * here. Prices are in stubs/data/pay/prices.tsv; only a test's own call (setPaid) makes an item paid.
 * mymigu_orderIndex, the page miguhui://myorder_index opens in the app's web screen, lists the
 * items paid, with their prices, to a logged-in app (its web screen names the user in its
 * user agent, miguphone); others are asked to log in.
 */
public class PayRequests implements Part {
    /** Items paid for; set by tests only. */
    private static final Set<String> PAID = ConcurrentHashMap.newKeySet();

    /** For tests: the account has bought contentid. */
    public static void setPaid(String contentid) {
        PAID.add(contentid);
    }

    /** For tests: nothing is bought. */
    public static void clearPaid() {
        PAID.clear();
    }

    private final Map<String, String> prices = new HashMap<String, String>();

    @Override
    public void register(ContentServer server) {
        server.register("queryorder_v1", new RequestHandler() {
            @Override
            public String handle(Request r) throws IOException {
                return order(r, false);
            }
        });
        server.register("ensureorder_v1", new RequestHandler() {
            @Override
            public String handle(Request r) throws IOException {
                return order(r, true);
            }
        });
        server.register("mymigu_orderIndex", new RequestHandler() {
            @Override
            public String handle(Request r) throws IOException {
                return orders(r);
            }
        });
    }

    private String orders(Request r) throws IOException {
        StringBuilder html = new StringBuilder("<html><body><h1>我的订购</h1>");
        String agent = r.header("User-Agent");
        if (agent == null || !agent.contains("miguphone:")) {
            html.append("<p>请先登录</p>");
        } else {
            int n = 0;
            for (String contentid : new TreeSet<String>(PAID)) {
                Catalog.Entry e = r.catalog().byId(contentid);
                String price = price(r, contentid);
                if (e != null && price != null) {
                    html.append("<div class=\"order\">").append(e.name).append(" ").append(price)
                            .append("元</div>");
                    n++;
                }
            }
            if (n == 0) {
                html.append("<p>暂无订购</p>");
            }
        }
        return html.append("</body></html>").toString();
    }

    private synchronized String price(Request r, String contentid) throws IOException {
        if (prices.isEmpty()) {
            File f = new File(r.catalog().dir(), "pay/prices.tsv");
            List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
            for (String line : lines.subList(1, lines.size())) {
                String[] c = line.split("\t");
                if (c.length == 2) {
                    prices.put(c[0], c[1]);
                }
            }
        }
        return prices.get(contentid);
    }

    private String order(Request r, boolean ensure) throws IOException {
        String contentid = r.param("contentid", "");
        Catalog.Entry e = r.catalog().byId(contentid);
        if (e == null) {
            return Json.write(Json.obj("errorCode", 1, "errorMessage", "no such content"));
        }
        String price = price(r, contentid);
        Map<String, Object> item = Catalog.item(e, r);
        if (price != null && !PAID.contains(contentid)) {
            if (ensure) {
                // no billing here: the order is never paid by this call
                return Json.write(Json.obj("errorCode", 2, "errorMessage", "unpaid", "retcode", 0));
            }
            item.put("price", Double.parseDouble(price));
            item.put("ensureorderurl", r.link("ensureorder_v1", "contentid", contentid,
                    "type", r.param("type", ""), "chapterid", r.param("chapterid", "")));
            return Json.write(Json.obj("errorCode", 0, "retcode", 0, "iteminfo", item,
                    "price", price));
        }
        Map<String, Object> reply = Json.obj("errorCode", 0, "retcode", 1, "iteminfo", item);
        Map<String, Object> content = null;
        if ("3".equals(r.param("type", ""))) {
            content = BooksRequests.orderData(r, contentid, r.param("chapterid"));
        } else if ("2".equals(r.param("type", ""))) {
            content = MusicRequests.playInfo(r, contentid);
            if (content == null) {
                content = BooksRequests.listenInfo(r, contentid);
            }
        } else if ("4".equals(r.param("type", ""))) {
            content = VideoRequests.playInfo(r, contentid);
        } else if ("5".equals(r.param("type", "")) || "6".equals(r.param("type", ""))) {
            content = ComicsRequests.orderData(r, contentid, r.param("chapterid"));
        }
        if (content != null) {
            reply.putAll(content);
        }
        return Json.write(reply);
    }
}
