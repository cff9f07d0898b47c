package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Content stand-in server (stubs/): the requests of the comics and cartoons part: the detail of a
 * comic or cartoon (cartoondetail_v1), its chapters (cartoontoc_v1), a comic chapter's pages
 * (comicpages_v1), the author's other works (getauthorcomic_v1, getauthorcartoon_v1), the
 * categories (comic_sort, cartoon_sort, from categories.tsv), a category's list
 * (cartooncategorylist_v1) and the cartoon rank (animation_rank).
 * Data: the "comic" and "cartoon" rows of stubs/data/items.tsv, each with CHAPTERS chapters. A
 * comic chapter's pages are the placeholder pictures stubs/data/pic/comic_p1..3.png; a cartoon
 * chapter plays stubs/data/cartoon/&lt;id&gt;.wav. What opens a chapter reaches the app through
 * the order reply of its orderurl: the pay part's queryorder_v1 puts {@link #orderData} into the
 * reply for cartoons and comics (order types 5 and 6).
 */
public class ComicsRequests implements Part {
    static final int CHAPTERS = 3;
    static final String[] PAGES = {"comic_p1.png", "comic_p2.png", "comic_p3.png"};

    @Override
    public void register(ContentServer server) {
        server.register("cartoondetail_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return detail(r);
            }
        });
        server.register("cartoontoc_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return chapters(r);
            }
        });
        server.register("comicpages_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return pages(r);
            }
        });
        RequestHandler otherWorks = new RequestHandler() {
            @Override
            public String handle(Request r) {
                return otherWorks(r);
            }
        };
        server.register("getauthorcomic_v1", otherWorks);
        server.register("getauthorcartoon_v1", otherWorks);
        server.register("comic_sort", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return BrowseRequests.categoryGroups(r, "comic", "漫画分类",
                        "miguhui://comiccategorylist?requestid=cartooncategorylist_v1&kind=comic&categoryid=");
            }
        });
        server.register("cartoon_sort", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return BrowseRequests.categoryGroups(r, "cartoon", "动画分类",
                        "miguhui://cartooncategorylist?requestid=cartooncategorylist_v1&kind=cartoon&categoryid=");
            }
        });
        server.register("cartooncategorylist_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                String kind = "cartoon".equals(r.param("kind")) ? "cartoon" : "comic";
                return cartoonList(r, r.catalog().byCategory(kind, r.param("categoryid")));
            }
        });
        server.register("animation_rank", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return cartoonList(r, r.catalog().ranked("cartoon"));
            }
        });
    }

    static final int LIST_ROWS = 12;

    /**
     * Comics or cartoons, a page at a time, as the category list (cartooncategorylist_v1: the kind,
     * default comic, of one categoryid, every one when absent) and the cartoon rank
     * (animation_rank, best first) read them (CartoonData).
     */
    static String cartoonList(Request r, List<Catalog.Entry> list) {
        int page = Math.max(1, r.intParam("currentPage", 1));
        List<Object> items = new ArrayList<Object>();
        for (Catalog.Entry e : Catalog.page(list, page, LIST_ROWS)) {
            items.add(Json.obj("contentid", e.id, "contentname", e.name, "type", type(e),
                    "logourl", r.picUrl(e.pic), "url", r.link("cartoondetail_v1", "contentid", e.id),
                    "authorname", e.author, "categoryname", e.category, "popular", String.valueOf(e.count),
                    "description", e.desc, "orderurl", r.link("queryorder_v1", "contentid", e.id,
                            "type", String.valueOf(Catalog.orderType(e.kind)), "optype", "0")));
        }
        return Json.write(Json.obj("errorCode", 0, "items", items,
                "pageInfo", Catalog.pageInfo(page, LIST_ROWS, list.size())));
    }

    static String error(String message) {
        return Json.write(Json.obj("errorCode", 1, "errorMessage", message));
    }

    /** The comic or cartoon of the request's contentid, or null. */
    static Catalog.Entry entry(Request r) {
        Catalog.Entry e = r.catalog().byId(r.param("contentid", r.param("contentId", "")));
        return e != null && ("comic".equals(e.kind) || "cartoon".equals(e.kind)) ? e : null;
    }

    /** The detail's type: 1 comic, 0 cartoon (ComicDetail.TYPE_COMIC, TYPE_CARTOON). */
    static int type(Catalog.Entry e) {
        return "comic".equals(e.kind) ? 1 : 0;
    }

    static String chapterName(Catalog.Entry e, int i) {
        return "第" + i + ("comic".equals(e.kind) ? "话" : "集");
    }

    static Map<String, Object> chapter(Catalog.Entry e, int i, Request r) {
        String chapterId = e.id + "c" + i;
        String orderType = String.valueOf(Catalog.orderType(e.kind));
        String xml = "<root><item><contentCode>" + e.id + "</contentCode><name>" + e.name + "["
                + chapterName(e, i) + "]</name><chapterId>" + chapterId + "</chapterId><chapter>" + i
                + "</chapter><pageNum>1</pageNum><type>2</type></item></root>";
        return Json.obj(
                "charpterid", chapterId,
                "charptername", chapterName(e, i),
                "contentid", e.id,
                "type", i == 1 ? 0 : 1,
                "size", 4096,
                "xmldata", xml,
                // chapterid for the order handler, charpterid as the app reads an order link
                "orderurl", r.link("queryorder_v1", "contentid", e.id, "chapterid", chapterId,
                        "charpterid", chapterId, "type", orderType, "optype", "0"),
                "downurl", resUrl(r, e, chapterId));
    }

    /** What plays a chapter: a comic's page list, a cartoon's media file. */
    static String resUrl(Request r, Catalog.Entry e, String chapterId) {
        if ("comic".equals(e.kind)) {
            return r.link("comicpages_v1", "chapterid", chapterId);
        }
        return r.picUrl("").replace("/pic/", "") + "/cartoon/" + e.id + ".wav";
    }

    static String detail(Request r) {
        Catalog.Entry e = entry(r);
        if (e == null) {
            return error("no such comic or cartoon");
        }
        Map<String, Object> m = Json.obj(
                "contentid", e.id,
                "contentname", e.name,
                "type", type(e),
                "logourl", r.picUrl(e.pic),
                "authorid", e.author,
                "authorname", e.author,
                "categoryname", e.category,
                "sourcename", e.author,
                "provider", e.author,
                "popular", String.valueOf(e.count),
                "amount", String.valueOf(e.count),
                "totalcount", CHAPTERS,
                "upcount", CHAPTERS,
                "finished", false,
                "favorite", false,
                "description", e.desc,
                "orderurl", r.link("queryorder_v1", "contentid", e.id,
                        "type", String.valueOf(Catalog.orderType(e.kind)), "optype", "0"),
                "morelasturl", r.link("cartoontoc_v1", "contentid", e.id),
                "lastupdate", chapter(e, CHAPTERS, r));
        return Json.write(m);
    }

    static String chapters(Request r) {
        Catalog.Entry e = entry(r);
        if (e == null) {
            return error("no such comic or cartoon");
        }
        List<Object> items = new ArrayList<Object>();
        for (int i = 1; i <= CHAPTERS; i++) {
            items.add(chapter(e, i, r));
        }
        return Json.write(Json.obj("items", items, "lastupdated", items.get(items.size() - 1)));
    }

    /** A comic chapter's page pictures, in reading order. */
    static String pages(Request r) {
        String chapterId = r.param("chapterid", "");
        Catalog.Entry e = r.catalog().byId(chapterId.replaceAll("c\\d+$", ""));
        if (e == null || !"comic".equals(e.kind)) {
            return error("no such chapter");
        }
        List<Object> pages = new ArrayList<Object>();
        for (String p : PAGES) {
            pages.add(r.picUrl(p));
        }
        return Json.write(Json.obj("pages", pages));
    }

    /** The other works of the same kind, the author's first. */
    static String otherWorks(Request r) {
        Catalog.Entry e = entry(r);
        if (e == null) {
            return error("no such comic or cartoon");
        }
        List<Catalog.Entry> others = new ArrayList<Catalog.Entry>();
        for (Catalog.Entry o : r.catalog().byKind(e.kind)) {
            if (o != e && o.author.equals(e.author)) {
                others.add(o);
            }
        }
        for (Catalog.Entry o : r.catalog().byKind(e.kind)) {
            if (o != e && !others.contains(o)) {
                others.add(o);
            }
        }
        return Json.write(Json.obj("items", Catalog.items(others, r)));
    }

    /**
     * For the pay part's queryorder_v1 (order types 5 and 6): what opens the chapter ordered
     * ("resurl"), the first chapter when none is named; null when contentid is no comic or cartoon.
     */
    public static Map<String, Object> orderData(Request r, String contentid, String chapterid) {
        Catalog.Entry e = contentid == null ? null : r.catalog().byId(contentid);
        if (e == null || !("comic".equals(e.kind) || "cartoon".equals(e.kind))) {
            return null;
        }
        String chapterId = chapterid == null || chapterid.isEmpty() ? e.id + "c1" : chapterid;
        return Json.obj("resurl", resUrl(r, e, chapterId), "contentid", e.id, "chapterid", chapterId,
                "name", e.name);
    }
}
