package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Content stand-in server (stubs/): the requests of the video and live part: the live channels by
 * category (livecategorys_v1), one channel's programs (liveprogramlist_v1), every channel's
 * programs (liveprogramlist_all_v1), the live channel (live_index_v1), a live show's detail
 * (livedetail_v1), the video channel
 * (video_index_v2), pages of videos
 * (videolist_v1), the video rank (video_rank), a video's detail (videodetail_v1) and episodes
 * (videotoc_v1; of the rank's node, video.ranknode in server.properties, the rank), what an order
 * gives to play (playInfo, for queryorder_v1), and a VR video's order of one definition
 * (videostraight), answered by the server's own queryorder_v1. Data: the "live" and
 * "video" rows of stubs/data/items.tsv; a live row is a channel (author) showing the row's program
 * (name), and each video has three episodes. A channel's programs are laid out around the time of
 * the request: one over, one on now and one that begins in two hours, or live.next seconds after
 * the request when that setting is given; they all carry the channel's programid, as the app keys
 * them. stubs/data/video holds a short sound file per video that stands in for its media.
 */
public class VideoRequests implements Part {
    static final int EPISODES = 3;
    static final long HOUR = 60L * 60 * 1000;

    @Override
    public void register(ContentServer server) {
        server.register("livecategorys_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return liveCategories(r);
            }
        });
        server.register("liveprogramlist_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                Catalog.Entry e = r.catalog().byId(r.param("contentid", ""));
                if (e == null || !"live".equals(e.kind)) {
                    return error("no such channel");
                }
                return Json.write(Json.obj("programs", programs(e, r, System.currentTimeMillis())));
            }
        });
        server.register("liveprogramlist_all_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                long now = System.currentTimeMillis();
                List<Object> items = new ArrayList<Object>();
                for (Catalog.Entry e : r.catalog().byKind("live")) {
                    items.add(Json.obj("contentid", e.id, "programid", programId(e),
                            "programs", programs(e, r, now)));
                }
                return Json.write(Json.obj("items", items));
            }
        });
        server.register("live_index_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return liveIndex(r);
            }
        });
        server.register("livedetail_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return liveDetail(r);
            }
        });
        server.register("video_index_v2", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return index(r);
            }
        });
        server.register("videolist_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return videoList(r);
            }
        });
        server.register("video_rank", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return rank(r);
            }
        });
        server.register("videodetail_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return detail(r);
            }
        });
        server.register("videotoc_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return episodes(r);
            }
        });
        server.register("videostraight", new RequestHandler() {
            @Override
            public String handle(Request r) throws IOException {
                return straight(r);
            }
        });
    }

    /**
     * The VR player asks for another definition with videostraight, with the parameters of
     * queryorder_v1: the answer is that of the order handler (prices and payment included).
     */
    static String straight(Request r) throws IOException {
        List<String> kv = new ArrayList<String>();
        for (String name : new String[] {"contentid", "programid", "ratelevel", "optype", "type"}) {
            if (r.param(name) != null) {
                kv.add(name);
                kv.add(r.param(name));
            }
        }
        HttpURLConnection c = (HttpURLConnection) new URL(
                r.link("queryorder_v1", kv.toArray(new String[0]))).openConnection();
        try (InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /**
     * What an order of a video or live show gives to play it (for queryorder_v1 of type 4): the
     * link of its media file in stubs/data/video, the definition asked for (ratelevel, "3" when
     * none) and those on offer, and the size shown before playing over a mobile network. The
     * media files are short sound files that stand in for the videos.
     */
    public static Map<String, Object> playInfo(Request r, String contentid) {
        Catalog.Entry e = r.catalog().byId(contentid);
        if (e == null || !("video".equals(e.kind) || "live".equals(e.kind))) {
            return null;
        }
        String base = r.ppsUrl().substring(0, r.ppsUrl().length() - "/t.do".length());
        String rate = r.param("ratelevel", "3");
        return Json.obj("resurl", base + "/video/" + e.id + ".wav?ratelevel=" + rate,
                "ratelevel", Integer.parseInt(rate),
                "allratelevels", "2;3;4",
                "videosize", (Integer.parseInt(rate) * 40) + "MB");
    }

    static String error(String message) {
        return Json.write(Json.obj("errorCode", 1, "errorMessage", message));
    }

    static String programId(Catalog.Entry e) {
        return e.id + "p";
    }

    /** The link of a show's detail, in the app's own scheme (its route livedetail). */
    static String liveDetailLink(Catalog.Entry e, String programid) {
        return "miguhui://livedetail?requestid=livedetail_v1&contentid=" + e.id + "&programid=" + programid;
    }

    /** The live channels grouped by category, a channel showing its program now. */
    static String liveCategories(Request r) {
        Map<String, List<Object>> byCategory = new LinkedHashMap<String, List<Object>>();
        long now = System.currentTimeMillis();
        for (Catalog.Entry e : r.catalog().byKind("live")) {
            List<Object> subs = byCategory.get(e.category);
            if (subs == null) {
                subs = new ArrayList<Object>();
                byCategory.put(e.category, subs);
            }
            List<Map<String, Object>> programs = programs(e, r, now);
            subs.add(Json.obj(
                    "subname", e.author,
                    "contentid", e.id,
                    "programid", programId(e),
                    "program", e.name,
                    "slogan", e.desc,
                    "amount", String.valueOf(e.count),
                    "logourl", r.picUrl(e.pic),
                    "detailurl", liveDetailLink(e, programId(e)),
                    "orderurl", r.link("queryorder_v1", "contentid", e.id, "programid", programId(e),
                            "type", "4", "optype", "0"),
                    "programitem", programs.get(1)));
        }
        List<Object> items = new ArrayList<Object>();
        for (Map.Entry<String, List<Object>> c : byCategory.entrySet()) {
            items.add(Json.obj("catename", c.getKey(), "subitems", c.getValue()));
        }
        return Json.write(Json.obj("items", items));
    }

    /**
     * The live channel, on one page: an entry per channel (its detail) and two cards of live
     * programs (item type 13) two to a row: those on now and those to come.
     */
    static String liveIndex(Request r) {
        long now = System.currentTimeMillis();
        List<Object> entrys = new ArrayList<Object>();
        List<Object> onNow = new ArrayList<Object>();
        List<Object> coming = new ArrayList<Object>();
        for (Catalog.Entry e : r.catalog().byKind("live")) {
            entrys.add(Json.obj("entryname", e.author, "entryiconurl", r.picUrl(e.pic),
                    "entryurl", liveDetailLink(e, programId(e))));
            List<Map<String, Object>> programs = programs(e, r, now);
            onNow.add(programItem(e, programs.get(1)));
            coming.add(programItem(e, programs.get(2)));
        }
        List<Object> cards = new ArrayList<Object>();
        cards.add(Json.obj("type", 3, "title", "正在直播", "items", onNow));
        cards.add(Json.obj("type", 3, "title", "节目预告", "items", coming));
        return Json.write(Json.obj("errorCode", 0, "title", "直播", "entrys", entrys, "cards", cards,
                "pageInfo", Catalog.pageInfo(1, 1, 1)));
    }

    /** A program as a card's item (common.datamodule.Item), of type 13. */
    static Map<String, Object> programItem(Catalog.Entry e, Map<String, Object> program) {
        return Json.obj("contentid", e.id, "name", program.get("program"), "author", e.author,
                "slogan", e.desc, "iconurl", program.get("logourl"), "type", 13,
                "playbegintime", program.get("playbegintime"), "playendtime", program.get("playendtime"),
                "detailurl", program.get("detailurl"));
    }

    /** A live show's detail, under "item": the channel's program on now, with its order link. */
    static String liveDetail(Request r) {
        Catalog.Entry e = r.catalog().byId(r.param("contentid", ""));
        if (e == null || !"live".equals(e.kind)) {
            return error("no such channel");
        }
        List<Map<String, Object>> programs = programs(e, r, System.currentTimeMillis());
        Map<String, Object> program = programs.get(1);
        return Json.write(Json.obj("item", Json.obj(
                "contentid", e.id,
                "programid", program.get("programid"),
                "contentname", program.get("program"),
                "program", program.get("program"),
                "type", 1,
                "playbegintime", program.get("playbegintime"),
                "playendtime", program.get("playendtime"),
                "logourl", r.picUrl(e.pic),
                "slogan", e.desc,
                "description", e.desc,
                "playcount", String.valueOf(e.count),
                "orderurl", r.link("queryorder_v1", "contentid", e.id,
                        "programid", String.valueOf(program.get("programid")), "type", "4", "optype", "0"))));
    }

    /** Three programs of a channel: over (ended an hour ago), on now, and the next (see live.next). */
    static List<Map<String, Object>> programs(Catalog.Entry e, Request r, long now) {
        long hourStart = now - now % HOUR;
        String after = r.catalog().property("live.next", null);
        long next = after == null ? hourStart + 2 * HOUR : now + Long.parseLong(after) * 1000;
        long[][] times = {
                {hourStart - 2 * HOUR, hourStart - HOUR},
                {hourStart, hourStart + HOUR},
                {next, next + HOUR}};
        String[] names = {e.name + "（回看）", e.name, e.name + "（预告）"};
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < times.length; i++) {
            out.add(Json.obj(
                    "program", names[i],
                    "contentid", e.id,
                    "programid", programId(e),
                    "playbegintime", times[i][0],
                    "playendtime", times[i][1],
                    "logourl", r.picUrl(e.pic),
                    "detailurl", liveDetailLink(e, programId(e))));
        }
        return out;
    }

    /**
     * The video channel, on one page: an entry per video category (its list, videocategorylist,
     * reads the same answer as videolist) and a card of the videos most played, two to a row (card
     * type 3).
     */
    static String index(Request r) {
        List<Object> entrys = new ArrayList<Object>();
        for (Catalog.Category c : r.catalog().categories("video")) {
            entrys.add(Json.obj("entryname", c.name, "entryiconurl", r.picUrl(c.pic),
                    "entryurl", "miguhui://videocategorylist?requestid=videolist_v1&categoryname="
                            + Json.urlEncode(c.name)));
        }
        List<Object> cards = new ArrayList<Object>();
        cards.add(Json.obj("type", 3, "title", "热播影视", "moretext", "更多",
                "moreurl", "miguhui://videolist?requestid=videolist_v1",
                "items", Catalog.items(r.catalog().ranked("video"), r)));
        return Json.write(Json.obj("errorCode", 0, "title", "视频", "entrys", entrys, "cards", cards,
                "pageInfo", Catalog.pageInfo(1, 1, 1)));
    }

    /** A page of videos, of one category when categoryname is given. */
    static String videoList(Request r) {
        String category = r.param("categoryname");
        List<Catalog.Entry> all = category == null ? r.catalog().byKind("video")
                : r.catalog().byCategory("video", category);
        int page = Math.max(1, r.intParam("currentPage", 1));
        int size = Math.max(1, r.intParam("totalRows", 20));
        List<Object> items = new ArrayList<Object>();
        for (Catalog.Entry e : Catalog.page(all, page, size)) {
            items.add(Json.obj(
                    "contentid", e.id,
                    "contentname", e.name,
                    "slogan", e.desc,
                    "logourl", r.picUrl(e.pic),
                    "playcount", String.valueOf(e.count),
                    "categoryname", e.category,
                    "url", r.link("videodetail_v1", "contentid", e.id),
                    "orderurl", r.link("queryorder_v1", "contentid", e.id, "programid", e.id,
                            "type", "4", "optype", "0")));
        }
        return Json.write(Json.obj("title", category == null ? "视频" : category,
                "pageInfo", Catalog.pageInfo(page, size, all.size()), "items", items));
    }

    /**
     * A video's detail page: a series of EPISODES episodes, ordered through queryorder_v1 of type
     * 4. The documentary (category 纪录片) is a 360-degree (VR) video.
     */
    static String detail(Request r) {
        Catalog.Entry e = r.catalog().byId(r.param("contentid", ""));
        if (e == null || !"video".equals(e.kind)) {
            return error("no such video");
        }
        return Json.write(Json.obj(
                "contentid", e.id,
                "programid", e.id,
                "contentname", e.name,
                "type", 1,
                "episodecount", EPISODES,
                "orderurl", r.link("queryorder_v1", "contentid", e.id, "programid", e.id,
                        "type", "4", "optype", "0"),
                "logourl", r.picUrl(e.pic),
                "slogan", e.desc,
                "description", e.desc,
                "categoryname", e.category,
                "actor", e.author,
                "director", e.author,
                "year", "2024",
                "playcount", String.valueOf(e.count),
                "sourcename", "stand-in",
                "vrflag", "纪录片".equals(e.category) ? 1 : 0));
    }

    /**
     * The video rank, a page at a time: the videos, best score first, as the rank's RankData
     * (title, items, pageInfo).
     */
    static String rank(Request r) {
        List<Catalog.Entry> ranked = r.catalog().ranked("video");
        int page = Math.max(1, r.intParam("currentPage", 1));
        int size = Math.max(1, r.intParam("totalRows", 20));
        return Json.write(Json.obj("errorCode", 0, "title", "视频榜",
                "items", Catalog.items(Catalog.page(ranked, page, size), r),
                "pageInfo", Catalog.pageInfo(page, size, ranked.size())));
    }

    /**
     * A video's episodes (contentid, parentid or parentId names the video), each with its order
     * link; the rank's node (video.ranknode) lists the rank.
     */
    static String episodes(Request r) {
        String id = r.param("contentid", r.param("parentid", r.param("parentId", "")));
        if (id.equals(r.catalog().property("video.ranknode", null))) {
            return rank(r);
        }
        Catalog.Entry e = r.catalog().byId(id);
        if (e == null || !"video".equals(e.kind)) {
            return error("no such video");
        }
        List<Object> items = new ArrayList<Object>();
        for (int i = 1; i <= EPISODES; i++) {
            String chapterId = e.id + "c" + i;
            items.add(Json.obj(
                    "charpterid", chapterId,
                    "charptername", "第" + i + "集",
                    "contentId", e.id,
                    "type", i == 1 ? 0 : 1,
                    "orderurl", r.link("queryorder_v1", "contentid", e.id, "programid", chapterId,
                            "type", "4", "optype", "0")));
        }
        return Json.write(Json.obj("items", items, "lastupdated", items.get(items.size() - 1)));
    }
}
