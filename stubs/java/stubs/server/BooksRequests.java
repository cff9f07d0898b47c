package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Content stand-in server (stubs/): the requests of the books and reader part: book detail
 * (bookdetail_v1), its table of contents (booktoc_v1, radiobooktoc_v1, get_chapter_list), the
 * authors (hotauthors_v1, searchauthor_v1) and their books (authorbooks_v1, getauthorbooks_v1),
 * book lists (booklist_v1), the book rank (book_rank), the category tabs (bread_new_edition_compsort_info) and book comments (bread_new_edition_comment_query).
 *
 * The books are the catalog's items of kind "book"; their chapters are read from
 * data/books/&lt;id&gt;.txt (see data/books/README.txt). A chapter's text reaches the reader
 * through the order reply of its orderurl: the pay part's queryorder_v1 handler puts
 * {@link #orderData} into that reply for books (order type 3), and {@link #listenInfo} (the
 * audio to play) for the audio books of data/books/audio.tsv ordered as music (order type 2).
 * A book's price a chapter is the pay part's (data/pay/prices.tsv); its chapters are then priced.
 */
public class BooksRequests implements Part {
    static final int TOC_PAGE = 50;
    static final int LIST_PAGE = 10;

    /** One chapter of a book. */
    static class Chapter {
        String id;
        String name;
        String text;
        int order;
    }

    @Override
    public void register(ContentServer server) {
        server.register("bookdetail_v1", new RequestHandler() {
            @Override
            public String handle(Request r) throws IOException {
                return detail(r);
            }
        });
        RequestHandler toc = new RequestHandler() {
            @Override
            public String handle(Request r) throws IOException {
                return toc(r, "volumninfolist");
            }
        };
        server.register("booktoc_v1", toc);
        server.register("radiobooktoc_v1", toc);
        server.register("get_chapter_list", new RequestHandler() {
            @Override
            public String handle(Request r) throws IOException {
                // the reader's chapter list (ChapterData) names its volumes volumnInfoList
                return toc(r, "volumnInfoList");
            }
        });
        server.register("hotauthors_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return authors(r, null);
            }
        });
        server.register("searchauthor_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return authors(r, r.param("keyword", ""));
            }
        });
        RequestHandler authorBooks = new RequestHandler() {
            @Override
            public String handle(Request r) {
                return authorBooks(r);
            }
        };
        server.register("authorbooks_v1", authorBooks);
        server.register("getauthorbooks_v1", authorBooks);
        server.register("booklist_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return bookList(r);
            }
        });
        server.register("book_rank", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return bookRank(r);
            }
        });
        server.register("bread_new_edition_compsort_info", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return categoryTabs(r);
            }
        });
        server.register("bread_new_edition_comment_query", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return Json.write(Json.obj("errorCode", 0, "items", new ArrayList<Object>(),
                        "pageInfo", Catalog.pageInfo(1, LIST_PAGE, 0)));
            }
        });
    }

    /** The book of the request's contentid (or contentId), or null. */
    static Catalog.Entry book(Request r) {
        String id = r.param("contentid", r.param("contentId", ""));
        Catalog.Entry e = r.catalog().byId(id);
        return e != null && "book".equals(e.kind) ? e : null;
    }

    /** The chapters of a book, from data/books/&lt;id&gt;.txt; none when it has no file. */
    static List<Chapter> chapters(Catalog catalog, String bookId) throws IOException {
        List<Chapter> out = new ArrayList<Chapter>();
        File f = new File(new File(catalog.dir(), "books"), bookId + ".txt");
        if (!f.isFile()) {
            return out;
        }
        Chapter cur = null;
        StringBuilder text = new StringBuilder();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("# ")) {
                if (cur != null) {
                    cur.text = text.toString().trim();
                }
                cur = new Chapter();
                cur.order = out.size() + 1;
                cur.id = bookId + "_" + cur.order;
                cur.name = line.substring(2).trim();
                out.add(cur);
                text.setLength(0);
            } else if (cur != null) {
                text.append(line).append('\n');
            }
        }
        if (cur != null) {
            cur.text = text.toString().trim();
        }
        return out;
    }

    /** A chapter's text as the page the reader parses: one &lt;p&gt; a paragraph in the body. */
    static String xhtml(String text) {
        StringBuilder sb = new StringBuilder("<html><body>");
        for (String para : text.split("\n")) {
            if (!para.trim().isEmpty()) {
                sb.append("<p>").append(para.trim().replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
            }
        }
        return sb.append("</body></html>").toString();
    }

    /**
     * The link whose order reply carries the chapter's text: chapterid for the order handler,
     * charpterid as the app reads it (a link without one gets the chapter of the reading history).
     */
    static String chapterOrderUrl(Request r, String bookId, String chapterId) throws IOException {
        return r.link("queryorder_v1", "contentid", bookId, "type", orderType(r, bookId), "optype", "0",
                "chapterid", chapterId, "charpterid", chapterId);
    }

    /** An audio book (data/books/audio.tsv) is ordered as music (type 2), other books as books (3). */
    static String orderType(Request r, String bookId) throws IOException {
        return listenInfo(r, bookId) != null ? "2" : "3";
    }

    /** The price of one chapter of the book (data/pay/prices.tsv), 0 when it is free. */
    static double price(Request r, String bookId) throws IOException {
        File f = new File(r.catalog().dir(), "pay/prices.tsv");
        for (String line : f.isFile() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>()) {
            String[] c = line.split("\t");
            if (c.length == 2 && c[0].equals(bookId)) {
                return Double.parseDouble(c[1]);
            }
        }
        return 0;
    }

    /** The book's own order link: no chapter, so the app adds the one its reading history holds. */
    static String bookOrderUrl(Request r, String bookId) throws IOException {
        return r.link("queryorder_v1", "contentid", bookId, "type", orderType(r, bookId), "optype", "0");
    }

    static Map<String, Object> chapterInfo(Request r, String bookId, Chapter c) throws IOException {
        return Json.obj("chapterid", c.id, "chapterID", c.id, "chaptername", c.name,
                "chapterOrder", c.order, "type", price(r, bookId) > 0 ? 1 : 0,
                "chapterSize", String.valueOf(c.text.length()),
                "orderurl", chapterOrderUrl(r, bookId, c.id));
    }

    static String authorId(String author) {
        return "au" + Integer.toHexString(author.hashCode() & 0x7fffffff);
    }

    static String detail(Request r) throws IOException {
        Catalog.Entry b = book(r);
        if (b == null) {
            return Json.write(Json.obj("errorCode", 404, "errorMessage", "没有这本书"));
        }
        List<Chapter> chapters = chapters(r.catalog(), b.id);
        Map<String, Object> out = Json.obj("errorCode", 0,
                "contentid", b.id, "type", "2".equals(orderType(r, b.id)) ? 1 : 0, "contentname", b.name,
                "anchorname", b.author,
                "authornname", b.author, "authorid", authorId(b.author),
                "authorurl", "miguhui://authorbooklist?requestid=authorbooks_v1&contentId=" + authorId(b.author),
                "logourl", r.picUrl(b.pic), "description", b.desc,
                "categoryname", b.category,
                "categoryurl", "miguhui://booklist?requestid=booklist_v1&category=" + Json.urlEncode(b.category),
                "count", b.count, "grade", Math.min(5, b.score / 20),
                "price", price(r, b.id), "pricemode", 0, "isfinished", true, "isserial", false,
                "totalchaptercount", chapters.size());
        if (!chapters.isEmpty()) {
            out.put("orderurl", bookOrderUrl(r, b.id));
            Chapter last = chapters.get(chapters.size() - 1);
            List<Object> lastList = new ArrayList<Object>();
            lastList.add(chapterInfo(r, b.id, last));
            out.put("lastupdatevolumn", Json.obj("volumnname", "正文", "chapterinfolist", lastList));
        }
        return Json.write(out);
    }

    /** A page of the table of contents, one volume, the volumes under the given key. */
    static String toc(Request r, String volumesKey) throws IOException {
        Catalog.Entry b = book(r);
        if (b == null) {
            return Json.write(Json.obj("errorCode", 404, "errorMessage", "没有这本书"));
        }
        List<Chapter> chapters = chapters(r.catalog(), b.id);
        int page = Math.max(1, r.intParam("currentPage", 1));
        List<Object> infos = new ArrayList<Object>();
        for (Chapter c : Catalog.page(chapters, page, TOC_PAGE)) {
            infos.add(chapterInfo(r, b.id, c));
        }
        List<Object> volumns = new ArrayList<Object>();
        volumns.add(Json.obj("volumnname", "正文", "chapterinfolist", infos));
        return Json.write(Json.obj("errorCode", 0, "price", price(r, b.id), "pricemode", 0,
                volumesKey, volumns, "pageInfo", Catalog.pageInfo(page, TOC_PAGE, chapters.size())));
    }

    /** The authors of the books, or those whose name holds the keyword. */
    static String authors(Request r, String keyword) {
        Map<String, Catalog.Entry> byAuthor = new LinkedHashMap<String, Catalog.Entry>();
        for (Catalog.Entry e : r.catalog().ranked("book")) {
            if (e.author.isEmpty() || byAuthor.containsKey(e.author)) {
                continue;
            }
            if (keyword != null && !e.author.toLowerCase(Locale.ROOT).contains(keyword.trim().toLowerCase(Locale.ROOT))) {
                continue;
            }
            byAuthor.put(e.author, e);
        }
        List<Object> items = new ArrayList<Object>();
        for (Map.Entry<String, Catalog.Entry> a : byAuthor.entrySet()) {
            String id = authorId(a.getKey());
            items.add(Json.obj("contentid", id, "contentname", a.getKey(),
                    "iconurl", r.picUrl(a.getValue().pic),
                    "description", "代表作《" + a.getValue().name + "》",
                    "jumpurl", "miguhui://authorbooklist?requestid=authorbooks_v1&contentId=" + id));
        }
        int page = Math.max(1, r.intParam("currentPage", 1));
        return Json.write(Json.obj("errorCode", 0, "items", Catalog.page(items, page, 30),
                "pageInfo", Catalog.pageInfo(page, 30, items.size())));
    }

    /** The books of one author, given by author id (contentId, contentid or authorid). */
    static String authorBooks(Request r) {
        String id = r.param("contentId", r.param("contentid", r.param("authorid", "")));
        List<Catalog.Entry> books = new ArrayList<Catalog.Entry>();
        String name = null;
        for (Catalog.Entry e : r.catalog().byKind("book")) {
            if (authorId(e.author).equals(id) || e.id.equals(id)) {
                name = e.author;
                break;
            }
        }
        for (Catalog.Entry e : r.catalog().byKind("book")) {
            if (name != null && name.equals(e.author)) {
                books.add(e);
            }
        }
        int page = Math.max(1, r.intParam("currentPage", 1));
        Map<String, Object> out = Json.obj("errorCode", 0,
                "items", Catalog.items(Catalog.page(books, page, LIST_PAGE), r),
                "pageInfo", Catalog.pageInfo(page, LIST_PAGE, books.size()));
        if (name != null) {
            out.put("detail", Json.obj("contentid", authorId(name), "contentname", name,
                    "iconurl", r.picUrl(books.get(0).pic), "description", "共" + books.size() + "部作品"));
        }
        return Json.write(out);
    }

    /** The books of a category (category=name), or all books best first. */
    static String bookList(Request r) {
        String category = r.param("category", "");
        List<Catalog.Entry> books = category.isEmpty() ? r.catalog().ranked("book")
                : r.catalog().byCategory("book", category);
        int page = Math.max(1, r.intParam("currentPage", 1));
        return Json.write(Json.obj("errorCode", 0, "title", category.isEmpty() ? "全部书籍" : category,
                "items", Catalog.items(Catalog.page(books, page, LIST_PAGE), r),
                "pageInfo", Catalog.pageInfo(page, LIST_PAGE, books.size())));
    }

    /**
     * The book categories as top tabs (AppInfosData.cateinfos), each opening its book list; the
     * tab of the request's category (category=name) is the default one.
     */
    static String categoryTabs(Request r) {
        String category = r.param("category", "");
        List<Object> tabs = new ArrayList<Object>();
        int selected = 0;
        for (Catalog.Category c : r.catalog().categories("book")) {
            if (c.id.equals(category)) {
                selected = tabs.size();
            }
            tabs.add(Json.obj("categoryname", c.name, "type", 0,
                    "targeturl", "miguhui://booklist?requestid=booklist_v1&category=" + Json.urlEncode(c.id)));
        }
        return Json.write(Json.obj("errorCode", 0, "title", "书籍分类", "cateinfos", tabs, "defaultTab", selected));
    }

    /** The books best first, as the rank page reads them (RankData). */
    static String bookRank(Request r) {
        List<Catalog.Entry> books = r.catalog().ranked("book");
        int page = Math.max(1, r.intParam("currentPage", 1));
        return Json.write(Json.obj("errorCode", 0, "title", "书籍排行",
                "items", Catalog.items(Catalog.page(books, page, LIST_PAGE), r),
                "pageInfo", Catalog.pageInfo(page, LIST_PAGE, books.size())));
    }

    /**
     * The book part of an order reply for a book chapter: "bookdata" (the chapter's text, as
     * BookContentData) and "charpterlink" (the order links of the chapters before and after it).
     * The chapter is chapterid (or the link's charpterid), or the first one. Null when contentid
     * is no book with chapters.
     */
    public static Map<String, Object> orderData(Request r, String contentid, String chapterid) throws IOException {
        if (chapterid == null || chapterid.isEmpty()) {
            chapterid = r.param("charpterid", "");
        }
        Catalog.Entry b = r.catalog().byId(contentid == null ? "" : contentid);
        if (b == null || !"book".equals(b.kind)) {
            return null;
        }
        List<Chapter> chapters = chapters(r.catalog(), b.id);
        if (chapters.isEmpty()) {
            return null;
        }
        int i = 0;
        for (int k = 0; k < chapters.size(); k++) {
            if (chapters.get(k).id.equals(chapterid)) {
                i = k;
            }
        }
        Chapter c = chapters.get(i);
        Map<String, Object> link = Json.obj();
        if (i > 0) {
            link.put("precharpterid", chapters.get(i - 1).id);
            link.put("preorderurl", chapterOrderUrl(r, b.id, chapters.get(i - 1).id));
        }
        if (i + 1 < chapters.size()) {
            link.put("nextcharpterid", chapters.get(i + 1).id);
            link.put("nextorderurl", chapterOrderUrl(r, b.id, chapters.get(i + 1).id));
        }
        List<Object> pages = new ArrayList<Object>();
        pages.add(Json.obj("order", "0", "count", c.text.length(), "offset", 0));
        Map<String, Object> data = Json.obj("chapterID", c.id, "chapterName", c.name, "type", 0,
                "orderNum", c.order, "fascicleID", "", "totalCount", c.text.length(), "totalPage", 1,
                "pageContent", xhtml(c.text), "pages", pages);
        return Json.obj("bookdata", data, "charpterlink", link,
                "iteminfo", Catalog.item(b, r));
    }

    /**
     * What an order of an audio book (order type 2) gives to play it: the link of its audio file
     * (resurl, and as its one stream in streamlist; a file of data/music named in
     * data/books/audio.tsv) and its length; null when
     * contentid is no audio book. For the order handler (queryorder_v1).
     */
    public static Map<String, Object> listenInfo(Request r, String contentid) throws IOException {
        Catalog.Entry b = r.catalog().byId(contentid == null ? "" : contentid);
        File f = new File(new File(r.catalog().dir(), "books"), "audio.tsv");
        if (b == null || !"book".equals(b.kind) || !f.isFile()) {
            return null;
        }
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            String[] c = line.split("\t");
            if (c.length == 3 && c[0].equals(b.id)) {
                String url = r.picUrl("").replace("/pic/", "/music/") + c[1];
                List<Object> streams = new ArrayList<Object>();
                streams.add(Json.obj("coderate", "64", "duration", c[2], "url", url));
                return Json.obj("resurl", url, "streamlist", streams,
                        "contentid", b.id, "name", b.name, "duration", Integer.parseInt(c[2]));
            }
        }
        return null;
    }
}
