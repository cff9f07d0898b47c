package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Content stand-in server (stubs/): the small catalog the replies are built from, read from the
 * data folder: items.tsv (one content item a line), categories.tsv and server.properties.
 */
public class Catalog {

    /** One item of the catalog: a book, song, album, singer, video, comic, cartoon, live show, app or game. */
    public static class Entry {
        public String id;
        public String kind;
        public String name;
        public String author;
        public String category;
        public int score;
        public long count;
        public String pic;
        public String desc;

        /** The app's item type (Item.TYPE_...) of this kind. */
        public int itemType() {
            return Catalog.itemType(kind);
        }
    }

    /** A category of one kind. */
    public static class Category {
        public String id;
        public String kind;
        public String name;
        public String pic;
    }

    private final File dir;
    private final List<Entry> entries = new ArrayList<Entry>();
    private final List<Category> categories = new ArrayList<Category>();
    private final Properties props = new Properties();

    public Catalog(File dir) throws IOException {
        this.dir = dir;
        for (String[] row : rows(new File(dir, "items.tsv"))) {
            Entry e = new Entry();
            e.id = row[0];
            e.kind = row[1];
            e.name = row[2];
            e.author = cell(row, 3);
            e.category = cell(row, 4);
            e.score = parseInt(cell(row, 5));
            e.count = parseInt(cell(row, 6));
            e.pic = cell(row, 7);
            e.desc = cell(row, 8);
            entries.add(e);
        }
        for (String[] row : rows(new File(dir, "categories.tsv"))) {
            Category c = new Category();
            c.id = row[0];
            c.kind = row[1];
            c.name = row[2];
            c.pic = cell(row, 3);
            categories.add(c);
        }
        File pf = new File(dir, "server.properties");
        if (pf.exists()) {
            Reader r = new InputStreamReader(new FileInputStream(pf), StandardCharsets.UTF_8);
            try {
                props.load(r);
            } finally {
                r.close();
            }
        }
    }

    public File dir() {
        return dir;
    }

    public String property(String key, String def) {
        return props.getProperty(key, def);
    }

    /** Sets a setting of server.properties for this server alone. */
    public void setProperty(String key, String value) {
        props.setProperty(key, value);
    }

    private static List<String[]> rows(File f) throws IOException {
        List<String[]> out = new ArrayList<String[]>();
        if (!f.exists()) {
            return out;
        }
        boolean header = true;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (header) {
                header = false;
                continue;
            }
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.add(line.split("\t", -1));
        }
        return out;
    }

    private static String cell(String[] row, int i) {
        return i < row.length ? row[i] : "";
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public List<Entry> all() {
        return Collections.unmodifiableList(entries);
    }

    /** The items of one kind, in catalog order; every item for a null kind. */
    public List<Entry> byKind(String kind) {
        List<Entry> out = new ArrayList<Entry>();
        for (Entry e : entries) {
            if (kind == null || e.kind.equals(kind)) {
                out.add(e);
            }
        }
        return out;
    }

    public Entry byId(String id) {
        for (Entry e : entries) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }

    public List<Entry> byCategory(String kind, String category) {
        List<Entry> out = new ArrayList<Entry>();
        for (Entry e : byKind(kind)) {
            if (category == null || category.equals(e.category)) {
                out.add(e);
            }
        }
        return out;
    }

    /** The items of a kind, highest score first. */
    public List<Entry> ranked(String kind) {
        List<Entry> out = byKind(kind);
        Collections.sort(out, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return b.score - a.score;
            }
        });
        return out;
    }

    /** The items whose name or author holds the keyword (case ignored), of one kind or all. */
    public List<Entry> search(String keyword, String kind) {
        List<Entry> out = new ArrayList<Entry>();
        if (keyword == null || keyword.trim().isEmpty()) {
            return out;
        }
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        for (Entry e : byKind(kind)) {
            if (e.name.toLowerCase(Locale.ROOT).contains(k) || e.author.toLowerCase(Locale.ROOT).contains(k)) {
                out.add(e);
            }
        }
        return out;
    }

    public List<Category> categories(String kind) {
        List<Category> out = new ArrayList<Category>();
        for (Category c : categories) {
            if (kind == null || c.kind.equals(kind)) {
                out.add(c);
            }
        }
        return out;
    }

    /** Page page (from 1) of size items of list. */
    public static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        if (from >= list.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** The pageInfo object the app reads: curPage, totalPage, totalRows. */
    public static Map<String, Object> pageInfo(int page, int size, int total) {
        int pages = Math.max(1, (total + size - 1) / size);
        return Json.obj("curPage", page, "totalPage", pages, "totalRows", total);
    }

    public static int itemType(String kind) {
        switch (kind) {
            case "app": return 1;
            case "game": return 2;
            case "song": return 3;
            case "album": return 4;
            case "book": return 5;
            case "video": return 6;
            case "cartoon": return 7;
            case "comic": return 8;
            case "live": return 10;
            // a singer opens its detail link as an album does (a tap on type 3, a song, plays it)
            case "singer": return 4;
            default: return 9;
        }
    }

    /** The order type of a kind in order links: 1 game, 2 music, 3 book, 4 video, 5 cartoon, 6 comic. */
    public static int orderType(String kind) {
        switch (kind) {
            case "app":
            case "game": return 1;
            case "song":
            case "album": return 2;
            case "book": return 3;
            case "video":
            case "live": return 4;
            case "cartoon": return 5;
            case "comic": return 6;
            default: return 0;
        }
    }

    /** The requestid of a kind's detail page. */
    public static String detailRequest(String kind) {
        switch (kind) {
            case "app":
            case "game": return "game_info";
            case "book": return "bookdetail_v1";
            case "video": return "videodetail_v1";
            case "cartoon":
            case "comic": return "cartoondetail_v1";
            case "album": return "album_detail_list";
            case "singer": return "singer_detail_list";
            default: return "contentdetail_v1";
        }
    }

    /**
     * The link of an entry's detail; comics and live shows take the app's own routes (comicdetail,
     * livedetail), a song the music plug-in's, which plays it as a tap on the song does.
     */
    public static String detailLink(Entry e, Request r) {
        if ("song".equals(e.kind)) {
            return "miguhui://pluginmusic?contentid=" + e.id + "&name=" + Json.urlEncode(e.name)
                    + "&singer=" + Json.urlEncode(e.author) + "&iconurl=" + Json.urlEncode(r.picUrl(e.pic))
                    // the router hands the plug-in its query decoded once: the order link, with its own query, is encoded twice
                    + "&orderurl=" + Json.urlEncode(Json.urlEncode(r.link("queryorder_v1", "contentid", e.id, "type", "2", "optype", "0")));
        }
        if ("comic".equals(e.kind)) {
            return "miguhui://comicdetail?requestid=cartoondetail_v1&contentid=" + e.id;
        }
        if ("live".equals(e.kind)) {
            return VideoRequests.liveDetailLink(e, VideoRequests.programId(e));
        }
        return r.link(detailRequest(e.kind), "contentid", e.id);
    }

    /** An entry as the app's Item object (the fields of common.datamodule.Item). */
    public static Map<String, Object> item(Entry e, Request r) {
        Map<String, Object> m = Json.obj(
                "contentid", e.id,
                "name", e.name,
                "slogan", e.desc,
                "author", e.author,
                "category", e.category,
                "count", String.valueOf(e.count),
                "type", e.itemType(),
                "grade", Math.min(5, e.score / 20),
                "iconurl", r.picUrl(e.pic),
                "detailurl", detailLink(e, r));
        int orderType = orderType(e.kind);
        if (orderType > 0) {
            m.put("orderurl", r.link("queryorder_v1", "contentid", e.id, "type",
                    String.valueOf(orderType), "optype", "0"));
        }
        return m;
    }

    /** Entries as the app's Items; an app or game with the fields its download needs, as its detail has them. */
    public static List<Map<String, Object>> items(List<Entry> list, Request r) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Entry e : list) {
            out.add(DownloadsRequests.isApp(e) ? DownloadsRequests.appItem(e, r) : item(e, r));
        }
        return out;
    }

    /** Groups entries by kind, keeping the catalog order of kinds. */
    public Map<String, List<Entry>> groupByKind() {
        Map<String, List<Entry>> m = new LinkedHashMap<String, List<Entry>>();
        for (Entry e : entries) {
            List<Entry> l = m.get(e.kind);
            if (l == null) {
                l = new ArrayList<Entry>();
                m.put(e.kind, l);
            }
            l.add(e);
        }
        return m;
    }
}
