package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Content stand-in server (stubs/): the requests of the video and live part: the live channels by
 * category (livecategorys_v1), one channel's programs (liveprogramlist_v1), every channel's
 * programs (liveprogramlist_all_v1) and a video's episodes (videotoc_v1). Data: the "live" and
 * "video" rows of stubs/data/items.tsv; a live row is a channel (author) showing the row's program
 * (name), and each video has three episodes. A channel's programs are laid out around the time of
 * the request: one over, one on now and one that begins in two hours.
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
        server.register("videotoc_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return episodes(r);
            }
        });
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
                    "detailurl", r.link("livedetail_v1", "contentid", e.id, "programid", programId(e)),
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

    /** Three programs of a channel: over (ended an hour ago), on now, and beginning in two hours. */
    static List<Map<String, Object>> programs(Catalog.Entry e, Request r, long now) {
        long hourStart = now - now % HOUR;
        long[][] times = {
                {hourStart - 2 * HOUR, hourStart - HOUR},
                {hourStart, hourStart + HOUR},
                {hourStart + 2 * HOUR, hourStart + 3 * HOUR}};
        String[] names = {e.name + "（回看）", e.name, e.name + "（预告）"};
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < times.length; i++) {
            out.add(Json.obj(
                    "program", names[i],
                    "contentid", e.id,
                    "programid", programId(e) + (i + 1),
                    "playbegintime", times[i][0],
                    "playendtime", times[i][1],
                    "logourl", r.picUrl(e.pic),
                    "detailurl", r.link("livedetail_v1", "contentid", e.id,
                            "programid", programId(e) + (i + 1))));
        }
        return out;
    }

    /** A video's episodes (parentid or contentid names the video), each with its order link. */
    static String episodes(Request r) {
        String id = r.param("contentid", r.param("parentid", ""));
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
