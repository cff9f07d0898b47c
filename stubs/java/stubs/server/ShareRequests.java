package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Content stand-in server (stubs/): the requests of the share, web and services part: the share
 * info of a content item (getshareinfo_v1, asked by the share screen) and the feedback server
 * (npsfeedback; the app's feedback address setting points here, the call named by "api":
 * questionnaire/queryForApp gives the questionnaire, questionnaireresult/resultsForApp takes a
 * filled form).
 */
public class ShareRequests implements Part {
    /** The questionnaire offered: id and the options to tick. */
    static final int QUESTIONNAIRE_ID = 7;
    static final String[] OPTIONS = {"闪退", "卡顿", "耗流量", "内容少", "界面难用", "其他"};

    @Override
    public void register(ContentServer server) {
        server.register("getshareinfo_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return shareInfo(r);
            }
        });
        server.register("npsfeedback", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return feedback(r);
            }
        });
    }

    static String shareInfo(Request r) {
        Catalog.Entry e = r.catalog().byId(r.param("contentid", ""));
        if (e == null) {
            return Json.write(Json.obj("errorCode", 1, "errorMessage", "no such content"));
        }
        return Json.write(Json.obj("sharetype", r.param("sharetype", "0"), "shareinfo", info(e, r)));
    }

    /** The share info of an item, as its detail also gives it. */
    static Map<String, Object> info(Catalog.Entry e, Request r) {
        return Json.obj("title", e.name, "shareurl", r.link("contentdetail", "contentid", e.id),
                "iconurl", r.picUrl(e.pic), "message", e.desc == null ? "" : e.desc);
    }

    static String feedback(Request r) {
        String api = r.param("api", "");
        if (api.equals("questionnaire/queryForApp")) {
            List<Object> options = new ArrayList<Object>();
            for (int i = 0; i < OPTIONS.length; i++) {
                options.add(Json.obj("id", String.valueOf(i + 1), "optionDesc", OPTIONS[i]));
            }
            Map<String, Object> q = Json.obj("qid", QUESTIONNAIRE_ID, "options", options);
            List<Object> qinfos = new ArrayList<Object>();
            qinfos.add(q);
            return Json.write(Json.obj("response", Json.obj("status", "0", "qinfos", qinfos)));
        }
        if (api.equals("questionnaireresult/resultsForApp")) {
            // a form is taken when it names the user by an 11-digit phone number and says something
            String user = r.param("userid", "");
            boolean said = !r.param("opinion", "").trim().isEmpty() || !r.param("options", "").trim().isEmpty();
            boolean ok = user.matches("\\d{11}") && said;
            return Json.write(Json.obj("response", Json.obj("status", ok ? "0" : "1")));
        }
        return null;
    }
}
