package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Content stand-in server (stubs/): the requests of the app shell and home part: the index page
 * (miguhui_index_v5), the discovery page (discovery_index_v1), the channel page (channelindex_v2),
 * the marketing window (popup_v1) and the version check (checkupgrade_v1).
 */
public class ShellRequests implements Part {
    /** The home page's channel tabs: name, requestid, icon and the link that opens the channel. */
    static final String[][] CHANNELS = {
            {"首页", "miguhui_index_v5", "app.png", "miguhui://index?requestid=miguhui_index_v5"},
            {"排行", "ranklist_v2", "book.png", "miguhui://rank?requestid=ranklist_v2"},
            {"游戏", "game_index_v2", "game.png", "miguhui://gameindex?requestid=game_index_v2"},
            {"书籍", "book_index_v2", "book.png", "miguhui://bookindex?requestid=book_index_v2"},
            {"视频", "video_index_v2", "video.png", "miguhui://videoindex?requestid=video_index_v2"},
            {"音乐", "music_index_v2", "song.png", "miguhui://musicindex?requestid=music_index_v2"},
            {"动漫", "cartoon_index_v2", "cartoon.png", "miguhui://cartoonindex?requestid=cartoon_index_v2"}};
    /** Kinds shown as cards on the index and discovery pages, with their card titles. */
    static final String[][] KINDS = {
            {"book", "精品书籍"}, {"song", "热门歌曲"}, {"album", "新碟上架"}, {"singer", "人气歌手"},
            {"video", "热播影视"}, {"comic", "漫画精选"}, {"cartoon", "动画精选"}, {"live", "正在直播"},
            {"app", "必备应用"}, {"game", "热门游戏"}};
    static final int CARDS_PER_PAGE = 4;
    static final int ITEMS_PER_CARD = 3;

    @Override
    public void register(ContentServer server) {
        server.register("miguhui_index_v5", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return index(r, "首页", true);
            }
        });
        server.register("discovery_index_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return index(r, "发现", false);
            }
        });
        server.register("channelindex_v2", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return channels(r);
            }
        });
        // the base address itself (a miguhui:// link without a query, as the screen guide's): asks
        // for nothing, so nothing is listed
        server.register(ContentServer.NO_REQUEST, new RequestHandler() {
            @Override
            public String handle(Request r) {
                return Json.write(Json.obj("errorCode", 0));
            }
        });
        server.register("popup_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return popup(r);
            }
        });
        server.register("checkupgrade_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return checkUpgrade(r);
            }
        });
    }

    /**
     * A page of cards, one per kind with its best ranked items; the first page also carries the
     * banner ads, the entries and the channel tabs.
     */
    /**
     * Where home's "more" of a kind leads: the rank of its kind; the ranks rank no albums, singers,
     * live shows or apps (an app rank shows no items), so those open the music and live channels and
     * the app centre.
     */
    static String more(String kind, Request r) {
        switch (kind) {
            case "album":
            case "singer":
                return "miguhui://musicindex?requestid=music_index_v2";
            case "live":
                return "miguhui://liveindex?requestid=live_index_v1";
            case "app":
                return "miguhui://appcenter?requestid=appcenter_v1";
            default:
                return r.link("ranklist_v2", "type", kind);
        }
    }

    static String index(Request r, String title, boolean home) {
        Catalog c = r.catalog();
        int page = Math.max(1, r.intParam("currentPage", 1));
        List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
        for (String[] kind : KINDS) {
            List<Catalog.Entry> best = c.ranked(kind[0]);
            if (best.size() < ITEMS_PER_CARD) {
                continue;
            }
            cards.add(Json.obj("type", 1, "title", kind[1], "moretext", "更多",
                    "moreurl", more(kind[0], r),
                    "items", Catalog.items(Catalog.page(best, 1, ITEMS_PER_CARD), r)));
        }
        Map<String, Object> out = Json.obj("errorCode", 0, "title", title,
                "cards", Catalog.page(cards, page, CARDS_PER_PAGE),
                "pageInfo", Catalog.pageInfo(page, CARDS_PER_PAGE, cards.size()));
        if (page == 1) {
            List<Map<String, Object>> advs = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> entrys = new ArrayList<Map<String, Object>>();
            for (String[] kind : KINDS) {
                List<Catalog.Entry> best = c.ranked(kind[0]);
                if (best.isEmpty()) {
                    continue;
                }
                Catalog.Entry top = best.get(0);
                if (advs.size() < 3) {
                    advs.add(Json.obj("picurl", r.picUrl(top.pic), "slogan", top.name,
                            "url", Catalog.detailLink(top, r)));
                }
                entrys.add(Json.obj("entryname", kind[1], "entryiconurl", r.picUrl(top.pic),
                        "entrybgurl", r.picUrl(top.pic),
                        "entryslogan", top.name,
                        "entryurl", home ? more(kind[0], r)
                                : r.link("discovery_topic_v2", "topicid", kind[0])));
            }
            out.put("advs", advs);
            out.put("entrys", entrys);
            if (home) {
                List<Map<String, Object>> channels = new ArrayList<Map<String, Object>>();
                for (String[] ch : CHANNELS) {
                    channels.add(Json.obj("entryname", ch[0], "entryiconurl", r.picUrl(ch[2]),
                            "entryurl", ch[3]));
                }
                out.put("channels", channels);
            }
        }
        return Json.write(out);
    }

    /** Every kind that has categories, with its categories as entries. */
    static String channels(Request r) {
        Catalog c = r.catalog();
        List<Map<String, Object>> channelentrys = new ArrayList<Map<String, Object>>();
        int id = 1;
        for (String[] kind : KINDS) {
            List<Catalog.Category> cats = c.categories(kind[0]);
            if (cats.isEmpty()) {
                continue;
            }
            List<Map<String, Object>> entrys = new ArrayList<Map<String, Object>>();
            for (Catalog.Category cat : cats) {
                entrys.add(Json.obj("entryname", cat.name, "entryiconurl", r.picUrl(cat.pic),
                        "entryurl", categoryLink(kind[0], cat)));
            }
            channelentrys.add(Json.obj("channelid", id++, "channelname", kind[1],
                    "channelicon", r.picUrl(cats.get(0).pic), "entrys", entrys));
        }
        return Json.write(Json.obj("errorCode", 0, "channelentrys", channelentrys));
    }

    /**
     * The list of a category, as the kind's own screens (comic_sort, the video channel, ...) link it;
     * albums, singers, live shows and apps go to their lists, which have no such categories.
     */
    static String categoryLink(String kind, Catalog.Category cat) {
        switch (kind) {
            case "comic":
            case "cartoon":
                return "miguhui://" + kind + "categorylist?requestid=cartooncategorylist_v1&kind=" + kind
                        + "&categoryid=" + Json.urlEncode(cat.id);
            case "video":
                return "miguhui://videocategorylist?requestid=videolist_v1&categoryname=" + Json.urlEncode(cat.name);
            case "album":
                return "miguhui://albumlist?requestid=music_sort_component";
            case "singer":
                return "miguhui://singercategorys?requestid=music_singer";
            case "live":
                return "miguhui://liveindex?requestid=live_index_v1";
            case "app":
                return "miguhui://applist?requestid=comlist_v1&kind=app";
            default:
                return BrowseRequests.categoryMore(kind, cat.id);
        }
    }

    /**
     * The marketing window the home screen asks for: the best ranked item of the kind that
     * server.properties names (popup.kind), under its window id (popup.windowid); no window
     * (no picture) when no kind is named or the kind has no items.
     */
    static String popup(Request r) {
        Catalog c = r.catalog();
        Map<String, Object> out = Json.obj("errorCode", 0);
        String kind = c.property("popup.kind", "");
        List<Catalog.Entry> best = kind.isEmpty() ? new ArrayList<Catalog.Entry>() : c.ranked(kind);
        if (!best.isEmpty()) {
            Catalog.Entry top = best.get(0);
            out.put("windowid", Integer.parseInt(c.property("popup.windowid", "1")));
            out.put("title", top.name);
            out.put("picurl", r.picUrl(top.pic));
            out.put("jumpurl", Catalog.detailLink(top, r));
        }
        return Json.write(out);
    }

    private static final Pattern VERSION = Pattern.compile("(\\d+(?:\\.\\d+)+)");

    /**
     * Compares the version in the request (its "version" parameter, else the one in the appname
     * header) with the data's: a newer one is offered (status 2, or 3 when forced), otherwise
     * status 1 and no download link.
     */
    static String checkUpgrade(Request r) {
        Catalog c = r.catalog();
        String latest = c.property("version.name", "0");
        String client = r.param("version");
        if (client == null) {
            String appname = r.header("appname");
            Matcher m = appname == null ? null : VERSION.matcher(appname);
            client = m != null && m.find() ? m.group(1) : "0";
        }
        Map<String, Object> out = Json.obj("errorCode", 0, "versionname", latest,
                "interval", Integer.parseInt(c.property("version.interval", "1")));
        if (compareVersions(latest, client) > 0) {
            out.put("status", Boolean.parseBoolean(c.property("version.forced", "false")) ? 3 : 2);
            out.put("desc", c.property("version.desc", ""));
            out.put("downloadurl", r.picUrl(c.property("version.file", "update.apk")));
        } else {
            out.put("status", 1);
            out.put("desc", "");
            out.put("downloadurl", "");
        }
        return Json.write(out);
    }

    /** Compares dotted versions part by part as numbers: "3.1.0" is newer than "3.0.9.5". */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? parse(pa[i]) : 0;
            long y = i < pb.length ? parse(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
