package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Content stand-in server (stubs/): the requests of the push, statistics and ads part.
 * <ul>
 * <li>splash_v1: the boot-screen ads the app shows at start (isAd splashes): the ads of unit
 * boot_screen in stubs/data/ads.tsv; none there gives an empty list, and the app skips its
 * boot-screen ad.</li>
 * <li>push_v1: the recommendations the app's push service notifies, from stubs/data/push.tsv.</li>
 * <li>voiceads: the ad stand-in. The ad SDK posts its request (base64 JSON in the form field
 * "data"); the reply holds the ads of stubs/data/ads.tsv for the request's adunitid, at most
 * batch_cnt of them (rc 70200), or rc 70204 when the unit has none. Each ad's exposure and click
 * URLs lead back here (adreport).</li>
 * <li>adreport: an ad's exposure (ev=impr) or click (ev=click), kept.</li>
 * <li>logcfg / uplog: the statistics config (upload at once, to this server) and the uploads of
 * the statistics SDK, kept.</li>
 * <li>uemreport: the UEM SDK's reports (form field "reports"), kept.</li>
 * <li>push_received: what the server has kept, as JSON (optionally only of one kind).</li>
 * </ul>
 * What is kept lives as long as the server's process; received(kind) gives it to a test.
 */
public class PushRequests implements Part {
    /** One thing the server was sent: its kind (adreport, uplog, uemreport) and its fields. */
    public static final class Received {
        public final String kind;
        public final Map<String, String> fields;
        public final long time;

        Received(String kind, Map<String, String> fields) {
            this.kind = kind;
            this.fields = fields;
            this.time = System.currentTimeMillis();
        }
    }

    private static final List<Received> RECEIVED = Collections.synchronizedList(new ArrayList<Received>());
    private static final Pattern UNIT = Pattern.compile("\"adunitid\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern COUNT = Pattern.compile("\"batch_cnt\"\\s*:\\s*\"?(\\d+)");

    public static List<Received> received(String kind) {
        List<Received> out = new ArrayList<Received>();
        synchronized (RECEIVED) {
            for (Received r : RECEIVED) {
                if (kind == null || kind.equals(r.kind)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    public static void clearReceived() {
        RECEIVED.clear();
    }

    static void keep(String kind, Object... keyValues) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                m.put(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
            }
        }
        RECEIVED.add(new Received(kind, m));
    }

    @Override
    public void register(ContentServer server) {
        server.register("splash_v1", new RequestHandler() {
            @Override
            public String handle(Request r) throws IOException {
                return splashes(r);
            }
        });
        server.register("push_v1", new RequestHandler() {
            @Override
            public String handle(Request r) throws IOException {
                return recommends(r);
            }
        });
        server.register("voiceads", new RequestHandler() {
            @Override
            public String handle(Request r) throws IOException {
                return ads(r);
            }
        });
        server.register("adreport", new RequestHandler() {
            @Override
            public String handle(Request r) {
                keep("adreport", "ev", r.param("ev"), "ad", r.param("ad"), "unit", r.param("unit"));
                return Json.write(Json.obj("rc", 0));
            }
        });
        server.register("logcfg", new RequestHandler() {
            @Override
            public String handle(Request r) {
                String host = r.ppsUrl().replaceFirst("^https?://", "").replaceFirst("/t\\.do$", "");
                return Json.write(Json.obj("serverips", new String[]{host}, "policy", 0, "param", 1,
                        "life", 1440, "errorcode", 0));
            }
        });
        server.register("uplog", new RequestHandler() {
            @Override
            public String handle(Request r) {
                keep("uplog", "encoding", r.header("Content-Encoding"), "length", r.header("Content-Length"),
                        "ua", r.header("User-Agent"));
                return Json.write(Json.obj("errorcode", 0));
            }
        });
        server.register("uemreport", new RequestHandler() {
            @Override
            public String handle(Request r) {
                keep("uemreport", "reports", r.param("reports"));
                return Json.write(Json.obj("rc", 0));
            }
        });
        server.register("push_received", new RequestHandler() {
            @Override
            public String handle(Request r) {
                List<Object> out = new ArrayList<Object>();
                for (Received x : received(r.param("kind"))) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>(x.fields);
                    m.put("kind", x.kind);
                    m.put("time", x.time);
                    out.add(m);
                }
                return Json.write(Json.obj("received", out));
            }
        });
    }

    /** The boot-screen ads (unit boot_screen of ads.tsv) as the app's splash list, valid for a day. */
    static String splashes(Request r) throws IOException {
        long now = System.currentTimeMillis();
        List<Object> out = new ArrayList<Object>();
        for (String[] a : adLines(r.catalog().dir())) {
            if (!a[0].equals("boot_screen")) {
                continue;
            }
            out.add(Json.obj("id", a[1], "picurl", r.picUrl(a[5]), "jumpurl", landing(r, a[6]), "showbutton", true,
                    "buttontext", a[4], "starttime", now - 60 * 1000L, "endtime", now + 24 * 3600 * 1000L,
                    "isAd", true));
        }
        return Json.write(Json.obj("retcode", 1, "splashtime", 3, "splashs", out));
    }

    /** The recommendations of stubs/data/push.tsv, their times counted from now. */
    static String recommends(Request r) throws IOException {
        long now = System.currentTimeMillis();
        List<Object> out = new ArrayList<Object>();
        File f = new File(r.catalog().dir(), "push.tsv");
        if (f.isFile()) {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                String[] a = line.split("\t", -1);
                if (line.startsWith("#") || a.length < 9) {
                    continue;
                }
                long start = now + Long.parseLong(a[7].trim()) * 60 * 1000L;
                out.add(Json.obj("id", a[0], "title", a[1], "desc", a[2], "url", a[3],
                        "logo_url", r.picUrl(a[4]), "disp_type", Integer.parseInt(a[5].trim()),
                        "disp_rule", a[6], "start_time", start,
                        "end_time", start + Long.parseLong(a[8].trim()) * 60 * 1000L));
            }
        }
        return Json.write(Json.obj("recommends", out));
    }

    /** The ads of stubs/data/ads.tsv for the unit the request names. */
    static String ads(Request r) throws IOException {
        String request = decode(r.param("data"));
        Matcher mu = UNIT.matcher(request);
        String unit = mu.find() ? mu.group(1) : r.param("adunitid", "");
        Matcher mc = COUNT.matcher(request);
        int max = mc.find() ? Math.max(1, Integer.parseInt(mc.group(1))) : 1;

        List<Object> ads = new ArrayList<Object>();
        List<Object> pics = new ArrayList<Object>();
        Map<String, Object> first = null;
        for (String[] a : adLines(r.catalog().dir())) {
            if (!a[0].equals(unit) || ads.size() >= max) {
                continue;
            }
            String pic = r.picUrl(a[5]);
            Map<String, Object> ad = Json.obj(
                    "adtype", a[2], "title", a[3], "sub_title", a[4], "image", pic, "icon", pic,
                    "landing_url", landing(r, a[6]), "admark", "广告", "admarkflag", "1",
                    "impr_url", new String[]{r.link("adreport", "ev", "impr", "ad", a[1], "unit", unit)},
                    "click_url", new String[]{r.link("adreport", "ev", "click", "ad", a[1], "unit", unit)});
            ads.add(ad);
            pics.add(pic);
            if (first == null) {
                first = ad;
            }
        }
        if (first == null) {
            return Json.write(Json.obj("rc", 70204, "info_en", "no ad", "info_cn", "无广告"));
        }
        // the first ad also stands at the top level: an html (banner) request reads one ad there
        return Json.write(Json.obj("rc", 70200, "info_en", "success", "info_cn", "成功",
                "sessionid", Long.toString(System.nanoTime(), 36),
                "adtype", first.get("adtype"), "landing_url", first.get("landing_url"),
                "landingUrl", first.get("landing_url"), "ma", "广告",
                "mat", "<img src=\"" + first.get("image") + "\"/>",
                "impr_url", first.get("impr_url"), "click_url", first.get("click_url"),
                "ads", ads, "image_cache", pics));
    }

    /** An ad's landing page: a page of this server given by its query. */
    private static String landing(Request r, String query) {
        return query.startsWith("http") ? query : r.ppsUrl() + "?" + query;
    }

    private static String decode(String data) {
        if (data == null || data.isEmpty()) {
            return "";
        }
        try {
            return new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return data;
        }
    }

    static List<String[]> adLines(File dataDir) throws IOException {
        List<String[]> out = new ArrayList<String[]>();
        File f = new File(dataDir, "ads.tsv");
        if (!f.isFile()) {
            return out;
        }
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] a = line.split("\t", -1);
            if (a.length >= 7) {
                out.add(a);
            }
        }
        return out;
    }
}
