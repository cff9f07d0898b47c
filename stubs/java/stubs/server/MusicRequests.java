package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Content stand-in server (stubs/): the requests of the music part: the music channel
 * (music_index_v2), labels (music_label_sort),
 * singer types (music_singer), albums (music_sort_component), song lists (music_songlist_v1,
 * music_label), a singer's songs (singer_detail_list), singers (singer_list), album detail
 * (album_detail_list), song menus (music_songmenu_v1, songmenudetail_v2), the user's own song menus
 * (mysongmenu_v1, newsongmenu_v1, editsongmenu_v1, delsongmenu_v1, addsong2menu_v1) and the covers
 * to choose from (getsongmenucover_v1). Data: stubs/data/music (songs.tsv, singers.tsv, albums.tsv,
 * labels.tsv, singertypes.tsv, songmenus.tsv; each song's short audio file and its lyrics as LRC text).
 * The songs, albums and singers of items.tsv (home's cards) are among them under the same ids.
 */
public class MusicRequests implements Part {
    static final int PAGE_SIZE = 20;

    /** A song of songs.tsv. */
    static class Song {
        String id, name, singerId, singer, albumId, labelId, audio, lrc, pic;
        int millis;
    }

    /** A song menu: the editors' ones from songmenus.tsv and the ones users make. */
    static class Menu {
        String id, name, desc, owner, pic;
        boolean mine;
        final List<String> songs = new ArrayList<String>();
    }

    private File dir;
    private final Map<String, Song> songs = new LinkedHashMap<String, Song>();
    private final Map<String, String[]> singers = new LinkedHashMap<String, String[]>();
    private final Map<String, String[]> albums = new LinkedHashMap<String, String[]>();
    private final Map<String, String[]> labels = new LinkedHashMap<String, String[]>();
    private final Map<String, String[]> singerTypes = new LinkedHashMap<String, String[]>();
    private final Map<String, Menu> menus = new LinkedHashMap<String, Menu>();
    private int nextMenuId = 1;

    /** The music requests of the running server, for playInfo. */
    private static volatile MusicRequests current;

    @Override
    public void register(ContentServer server) {
        try {
            load(new File(server.catalog().dir(), "music"));
        } catch (IOException e) {
            throw new IllegalStateException("can't read the music data", e);
        }
        current = this;
        server.register("music_index_v2", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return index(r);
            }
        });
        server.register("music_label_sort", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return categories(r, "标签", labels, "musiccategorylist", "music_label", "labelid");
            }
        });
        server.register("music_singer", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return categories(r, "歌手", singerTypes, "singercategorylist", "singer_list", "typeid");
            }
        });
        server.register("music_sort_component", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return albumList(r);
            }
        });
        server.register("music_songlist_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return songList(r, filter(r.param("labelid"), null, null));
            }
        });
        server.register("music_label", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return songList(r, filter(r.param("labelid", r.param("contentid")), null, null));
            }
        });
        server.register("singer_detail_list", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return songList(r, filter(null, r.param("singerid", r.param("contentid")), null));
            }
        });
        server.register("singer_list", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return singerList(r);
            }
        });
        server.register("album_detail_list", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return albumDetail(r);
            }
        });
        server.register("music_songmenu_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return songMenus(r);
            }
        });
        server.register("songmenudetail_v2", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return songMenuDetail(r);
            }
        });
        server.register("mysongmenu_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return mySongMenus(r);
            }
        });
        server.register("newsongmenu_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return newSongMenu(r);
            }
        });
        server.register("editsongmenu_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return editSongMenu(r);
            }
        });
        server.register("delsongmenu_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return delSongMenu(r);
            }
        });
        server.register("addsong2menu_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return addOrDelSongs(r);
            }
        });
        server.register("getsongmenucover_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return covers(r);
            }
        });
    }

    void load(File dir) throws IOException {
        this.dir = dir;
        for (String[] row : rows(new File(dir, "songs.tsv"))) {
            Song s = new Song();
            s.id = row[0];
            s.name = row[1];
            s.singerId = row[2];
            s.singer = row[3];
            s.albumId = row[4];
            s.labelId = row[5];
            s.millis = Integer.parseInt(row[6]);
            s.audio = row[7];
            s.lrc = row[8];
            s.pic = row[9];
            songs.put(s.id, s);
        }
        for (String[] row : rows(new File(dir, "singers.tsv"))) {
            singers.put(row[0], row);
        }
        for (String[] row : rows(new File(dir, "albums.tsv"))) {
            albums.put(row[0], row);
        }
        for (String[] row : rows(new File(dir, "labels.tsv"))) {
            labels.put(row[0], row);
        }
        for (String[] row : rows(new File(dir, "singertypes.tsv"))) {
            singerTypes.put(row[0], row);
        }
        for (String[] row : rows(new File(dir, "songmenus.tsv"))) {
            Menu m = new Menu();
            m.id = row[0];
            m.name = row[1];
            m.desc = row[2];
            m.songs.addAll(Arrays.asList(row[3].split(",")));
            m.owner = row[4];
            m.pic = row[5];
            menus.put(m.id, m);
        }
    }

    private static List<String[]> rows(File f) throws IOException {
        List<String[]> out = new ArrayList<String[]>();
        if (!f.exists()) {
            return out;
        }
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.add(line.split("\t", -1));
        }
        return out;
    }

    private List<Song> filter(String labelId, String singerId, String albumId) {
        List<Song> out = new ArrayList<Song>();
        for (Song s : songs.values()) {
            if ((labelId == null || labelId.isEmpty() || labelId.equals(s.labelId))
                    && (singerId == null || singerId.equals(s.singerId))
                    && (albumId == null || albumId.equals(s.albumId))) {
                out.add(s);
            }
        }
        return out;
    }

    /** A song as the app's MusicNetInfo. */
    private Map<String, Object> song(Request r, Song s) {
        return Json.obj("contentid", s.id, "name", s.name, "contentname", s.name,
                "singerid", s.singerId, "singername", s.singer,
                "logourl", r.picUrl(s.pic), "iconurl", r.picUrl(s.pic), "slogan", s.singer,
                "canplay", true, "canaddlist", true, "candownloadsong", true,
                "orderurl", r.link("queryorder_v1", "contentid", s.id, "type", "2", "optype", "0"));
    }

    private List<Map<String, Object>> songs(Request r, List<Song> list) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Song s : list) {
            out.add(song(r, s));
        }
        return out;
    }

    private String songList(Request r, List<Song> list) {
        int page = Math.max(1, r.intParam("currentPage", 1));
        return Json.write(Json.obj("errorCode", 0,
                "pageInfo", Catalog.pageInfo(page, PAGE_SIZE, list.size()),
                "items", songs(r, Catalog.page(list, page, PAGE_SIZE))));
    }

    /**
     * The music channel: entries to the labels, singers, albums and song menus, then cards of the
     * songs, albums and song menus (items as the app's Item).
     */
    private String index(Request r) {
        List<Map<String, Object>> entrys = new ArrayList<Map<String, Object>>();
        String[][] entries = {{"标签", "miguhui://musiclabels?requestid=music_label_sort"},
                {"歌手", "miguhui://singercategorys?requestid=music_singer"},
                {"专辑", "miguhui://albumlist?requestid=music_sort_component"},
                {"歌单", "miguhui://songmenu?requestid=music_songmenu_v1"},
                {"我的歌单", "miguhui://mysongmenu?requestid=mysongmenu_v1"}};
        for (String[] e : entries) {
            entrys.add(Json.obj("entryname", e[0], "entryiconurl", r.picUrl("song.png"), "entryurl", e[1]));
        }
        List<Map<String, Object>> songItems = new ArrayList<Map<String, Object>>();
        for (Song s : songs.values()) {
            Map<String, Object> m = song(r, s);
            m.put("author", s.singer);
            m.put("type", 3);
            m.put("detailurl", "miguhui://singersonglist?requestid=singer_detail_list&singerid=" + s.singerId);
            songItems.add(m);
        }
        List<Map<String, Object>> albumItems = new ArrayList<Map<String, Object>>();
        for (String[] a : albums.values()) {
            String[] singer = singers.get(a[2]);
            albumItems.add(Json.obj("contentid", a[0], "name", a[1], "slogan", a[3],
                    "author", singer == null ? "" : singer[1], "type", 4, "iconurl", r.picUrl(a[4]),
                    "detailurl", "miguhui://albumdetail?requestid=album_detail_list&contentid=" + a[0]));
        }
        List<Map<String, Object>> menuItems = new ArrayList<Map<String, Object>>();
        synchronized (menus) {
            for (Menu m : menus.values()) {
                if (!m.mine) {
                    menuItems.add(Json.obj("contentid", m.id, "name", m.name, "slogan", m.desc,
                            "author", m.owner, "type", 3, "iconurl", r.picUrl(m.pic),
                            "detailurl", "miguhui://songmenudetail?requestid=songmenudetail_v2&contentid=" + m.id));
                }
            }
        }
        // card types as the channel builds their rows: 1 three songs a row (three at least),
        // 4 two albums a row (two at least), 15 one song menu a row
        List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
        cards.add(Json.obj("type", 1, "title", "热门歌曲", "moretext", "更多",
                "moreurl", "miguhui://songlist?requestid=music_songlist_v1", "items", songItems));
        cards.add(Json.obj("type", 4, "title", "新碟上架", "moretext", "更多",
                "moreurl", "miguhui://albumlist?requestid=music_sort_component", "items", albumItems));
        cards.add(Json.obj("type", 15, "title", "精选歌单", "moretext", "更多",
                "moreurl", "miguhui://songmenu?requestid=music_songmenu_v1", "items", menuItems));
        return Json.write(Json.obj("errorCode", 0, "title", "音乐", "entrys", entrys, "cards", cards,
                "pageInfo", Catalog.pageInfo(1, cards.size(), cards.size())));
    }

    /** One group of categories (labels or singer types), each linking to its route's list. */
    private String categories(Request r, String title, Map<String, String[]> rows, String route,
            String requestid, String key) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (String[] c : rows.values()) {
            String link = "miguhui://" + route + "?requestid=" + requestid + "&" + key + "=" + c[0];
            // the label grid reads contentname and url, the singer type list name and detailurl
            items.add(Json.obj("categoryid", c[0], "name", c[1], "contentname", c[1], "iconurl", r.picUrl(c[2]),
                    "logourl", r.picUrl(c[2]), "detailurl", link, "url", link));
        }
        return Json.write(Json.obj("errorCode", 0, "categorygroups",
                Arrays.asList(Json.obj("title", title, "categories", items))));
    }

    private String albumList(Request r) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (String[] a : albums.values()) {
            String[] singer = singers.get(a[2]);
            items.add(Json.obj("categoryid", a[0], "contentname", a[1], "name", a[1],
                    "singerid", a[2], "singername", singer == null ? "" : singer[1],
                    "description", a[3], "slogan", a[3], "logourl", r.picUrl(a[4]), "iconurl", r.picUrl(a[4]),
                    "url", "miguhui://albumdetail?requestid=album_detail_list&contentid=" + a[0]));
        }
        return Json.write(Json.obj("errorCode", 0, "pageInfo", Catalog.pageInfo(1, PAGE_SIZE, items.size()),
                "items", items));
    }

    private String singerList(Request r) {
        String type = r.param("typeid", r.param("contentid"));
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (String[] s : singers.values()) {
            if (type == null || type.isEmpty() || type.equals(s[2])) {
                items.add(Json.obj("singerid", s[0], "singername", s[1],
                        "logourl", r.picUrl(s[3]),
                        "url", r.link("singer_detail_list", "singerid", s[0])));
            }
        }
        return Json.write(Json.obj("errorCode", 0, "pageInfo", Catalog.pageInfo(1, PAGE_SIZE, items.size()),
                "items", items));
    }

    private String albumDetail(Request r) {
        String[] a = albums.get(r.param("contentid", ""));
        if (a == null) {
            return Json.write(Json.obj("errorCode", 404, "errorMessage", "no album"));
        }
        String[] singer = singers.get(a[2]);
        List<Song> list = filter(null, null, a[0]);
        return Json.write(Json.obj("errorCode", 0,
                "detail", Json.obj("contentid", a[0], "contentname", a[1], "description", a[3],
                        "singerid", a[2], "singername", singer == null ? "" : singer[1],
                        "logourl", r.picUrl(a[4]), "slogan", a[3],
                        "url", r.link("album_detail_list", "contentid", a[0])),
                "pageInfo", Catalog.pageInfo(1, PAGE_SIZE, list.size()),
                "items", songs(r, list)));
    }

    /** A song menu as the app's SongMenuData. */
    private Map<String, Object> menu(Request r, Menu m) {
        return Json.obj("contentid", m.id, "contentname", m.name,
                "logourl", m.pic == null || m.pic.isEmpty() ? "" : m.pic.startsWith("http") ? m.pic : r.picUrl(m.pic),
                "url", "miguhui://songmenudetail?requestid=songmenudetail_v2&contentid=" + m.id,
                "slogan", m.desc, "description", m.desc, "upcount", 0, "totalcount", m.songs.size(),
                "isorigin", !m.mine, "nickname", m.owner, "ismine", m.mine, "status", 0);
    }

    private List<Map<String, Object>> menus(Request r, boolean mine) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        synchronized (menus) {
            for (Menu m : menus.values()) {
                if (m.mine == mine) {
                    out.add(menu(r, m));
                }
            }
        }
        return out;
    }

    private String songMenus(Request r) {
        List<Map<String, Object>> items = menus(r, false);
        return Json.write(Json.obj("errorCode", 0, "title", "歌单",
                "pageinfo", Catalog.pageInfo(1, PAGE_SIZE, items.size()), "items", items));
    }

    private String songMenuDetail(Request r) {
        Menu m;
        List<Song> list = new ArrayList<Song>();
        synchronized (menus) {
            m = menus.get(r.param("contentid", ""));
            if (m != null) {
                for (String id : m.songs) {
                    Song s = songs.get(id);
                    if (s != null) {
                        list.add(s);
                    }
                }
            }
        }
        if (m == null) {
            return Json.write(Json.obj("errorCode", 404, "errorMessage", "no song menu"));
        }
        return Json.write(Json.obj("info", menu(r, m), "items", songs(r, list)));
    }

    private String mySongMenus(Request r) {
        List<Map<String, Object>> items = menus(r, true);
        return Json.write(Json.obj("pageinfo", Catalog.pageInfo(1, PAGE_SIZE, items.size()), "items", items));
    }

    private static String report(int code, String message, String contentid) {
        return Json.write(Json.obj("code", code, "errormessage", message, "contentid", contentid));
    }

    private String newSongMenu(Request r) {
        String name = r.param("name", "");
        if (name.trim().isEmpty()) {
            return report(1, "歌单名不能为空", "");
        }
        Menu m = new Menu();
        synchronized (menus) {
            m.id = "u" + (nextMenuId++);
            m.name = name;
            m.desc = r.param("desc", "");
            m.owner = r.param("nickname", "");
            m.pic = r.param("coverurl", "");
            m.mine = true;
            menus.put(m.id, m);
        }
        return report(0, "", m.id);
    }

    private Menu mine(String id) {
        Menu m = id == null ? null : menus.get(id);
        return m != null && m.mine ? m : null;
    }

    private String editSongMenu(Request r) {
        String id = r.param("contentid");
        synchronized (menus) {
            Menu m = mine(id);
            if (m == null) {
                return report(1, "歌单不存在", id);
            }
            if (r.param("name") != null && !r.param("name").trim().isEmpty()) {
                m.name = r.param("name");
            }
            if (r.param("desc") != null) {
                m.desc = r.param("desc");
            }
            if (r.param("coverurl") != null && !r.param("coverurl").isEmpty()) {
                m.pic = r.param("coverurl");
            }
        }
        return report(0, "", id);
    }

    private String delSongMenu(Request r) {
        String id = r.param("contentids");
        synchronized (menus) {
            if (mine(id) == null) {
                return report(1, "歌单不存在", id);
            }
            menus.remove(id);
        }
        return report(0, "", id);
    }

    /** optype 0 adds the comma-separated songs to the menu, 1 removes them. */
    private String addOrDelSongs(Request r) {
        String id = r.param("contentid");
        int optype = r.intParam("optype", 0);
        synchronized (menus) {
            Menu m = mine(id);
            if (m == null) {
                return report(1, "歌单不存在", id);
            }
            for (String song : r.param("songs", "").split(",")) {
                if (!songs.containsKey(song)) {
                    continue;
                }
                if (optype == 0 && !m.songs.contains(song)) {
                    m.songs.add(song);
                } else if (optype == 1) {
                    m.songs.remove(song);
                }
            }
        }
        return report(0, "", id);
    }

    private String covers(Request r) {
        List<Map<String, Object>> pics = new ArrayList<Map<String, Object>>();
        for (int i = 1; i <= 3; i++) {
            pics.add(Json.obj("picid", i, "picurl", r.picUrl("cover_" + i + ".png"), "type", "png"));
        }
        return Json.write(Json.obj("pics", pics));
    }

    /**
     * What an order of a song gives to play it: the link of its audio file (resurl) and its lyrics
     * (lrc, LRC text); null when contentid is no song. For the order handler (queryorder_v1).
     */
    public static Map<String, Object> playInfo(Request r, String contentid) throws IOException {
        return playInfo(r.picUrl("").replace("/pic/", ""), contentid);
    }

    /** playInfo with the server's base address (http://127.0.0.1:port). */
    public static Map<String, Object> playInfo(String baseUrl, String contentid) throws IOException {
        MusicRequests m = current;
        Song s = m == null || contentid == null ? null : m.songs.get(contentid);
        if (s == null) {
            return null;
        }
        String lrc = new String(Files.readAllBytes(new File(m.dir, s.lrc).toPath()), StandardCharsets.UTF_8);
        return Json.obj("resurl", baseUrl + "/music/" + s.audio, "lrc", lrc, "contentid", s.id, "name", s.name,
                "singername", s.singer, "duration", s.millis);
    }
}
