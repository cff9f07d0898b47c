package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Content stand-in server (stubs/): the requests of the browse part, built from the catalog:
 * channel pages (book_index_v2, game_index_v2, cartoon_index_v2; the video part's is its own), ranks
 * (ranklist_v2, rankdetail_v1), search (search_relatedwords_v1, searchall_index_v1,
 * search_channel_v1, search_hot_keyword_v1, search_home_keyword_v1), card and general lists (cardlist_v1, comlist_v1),
 * news (infolist_v1, made from the catalog's items), customization (label_list_v1,
 * reportpos_label_v1, customization_data_list_v1), favourites (getfavor_v1, markfavor_v1,
 * unmarkfavors_v1, checkfavor_v1), history (delhistory_v1, reportpos_v1, synchistory_v1), categories
 * (game_sort, bread_sort, game_list), topics (topicindex_v1, topiclist_v1, discovery_topic_v2) and
 * tasks (get_task_v1, upload_task_v1, query_task_state_v1).
 * Favourites, chosen labels and tasks done are kept in memory for the server's life (one user).
 */
public class BrowseRequests implements Part {
    /** Rank tabs: the app's ranktype, its name, and the catalog kinds it ranks. */
    static final String[][] RANK_TYPES = {
            {"game", "游戏", "game"}, {"music", "音乐", "song"}, {"read", "阅读", "book"},
            {"comic", "漫画", "comic"}, {"cartoon", "动画", "cartoon"}, {"video", "视频", "video"}};
    /** Search tabs (SearchRefData.SEARCH_TYPES) and the catalog kinds each covers. */
    static final String[][] SEARCH_TYPES = {
            {"game", "game"}, {"video", "video", "live"}, {"music", "song", "album", "singer"},
            {"read", "book"}, {"comic", "comic", "cartoon"}, {"app", "app"}};
    /** News tabs (InfoTabContainer types) and the catalog kinds whose items they tell of. */
    static final String[][] INFO_TYPES = {
            {"1", "热门"}, {"2", "视频", "video", "live"}, {"6", "娱乐", "song", "album", "singer"},
            {"7", "游戏", "game", "app"}};
    static final int PAGE_ROWS = 6;
    static final int RANK_TOP = 3;

    /** favortype -> contentids, in the order they were added. */
    private final Map<String, Set<String>> favors = new LinkedHashMap<String, Set<String>>();
    /** The tasks of ManagerTaskUpload's types (1 sign in, 2 praise, 3 share, 4 use content): name, how, reward. */
    static final String[][] TASKS = {
            {"1", "每日签到", "每天签到一次", "10"}, {"2", "点赞", "为喜欢的内容点赞", "5"},
            {"3", "分享", "分享内容给好友", "5"}, {"4", "使用内容", "阅读、观看或收听任意内容", "5"}};
    /** The task types done. */
    private final Set<Integer> tasksDone = new LinkedHashSet<Integer>();
    /** imei -> label ids chosen. */
    private final Map<String, List<String>> labels = new LinkedHashMap<String, List<String>>();

    @Override
    public void register(ContentServer server) {
        server.register("ranklist_v2", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return rankList(r);
            }
        });
        server.register("rankdetail_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return rankDetail(r);
            }
        });
        server.register("search_relatedwords_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return relatedWords(r);
            }
        });
        server.register("searchall_index_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return searchAll(r);
            }
        });
        server.register("search_channel_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return searchChannel(r);
            }
        });
        server.register("search_hot_keyword_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return hotWords(r);
            }
        });
        server.register("search_home_keyword_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                // the words of home's search bar: the most viewed items' names
                List<String> words = new ArrayList<String>();
                for (Catalog.Entry e : Catalog.page(byCount(r.catalog().all()), 1, RANK_TOP)) {
                    words.add(e.name);
                }
                return Json.write(Json.obj("errorCode", 0, "hotwords", words));
            }
        });
        server.register("cardlist_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return cardList(r);
            }
        });
        server.register("comlist_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return generalList(r);
            }
        });
        server.register("infolist_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return infoList(r);
            }
        });
        server.register("label_list_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return labelList(r);
            }
        });
        server.register("reportpos_label_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return reportLabels(r);
            }
        });
        server.register("customization_data_list_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return customizationList(r);
            }
        });
        server.register("game_sort", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return categoryGroups(r, "game", "游戏分类",
                        "miguhui://gamecategorylist?requestid=game_list&categoryid=");
            }
        });
        server.register("bread_sort", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return categoryGroups(r, "book", "书籍分类",
                        "miguhui://bookcategorylist?requestid=booklist_v1&category=");
            }
        });
        server.register("game_list", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return categoryItems(r, "game");
            }
        });
        server.register("topicindex_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                List<Map<String, Object>> topics = topics(r, null);
                List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
                cards.add(Json.obj("type", 2, "title", "热门专题", "items", Catalog.page(topics, 1, RANK_TOP)));
                cards.add(Json.obj("type", 3, "title", "全部专题", "items", topics));
                return Json.write(Json.obj("errorCode", 0, "title", "专题", "cards", cards,
                        "pageinfo", Catalog.pageInfo(1, 1, 1)));
            }
        });
        RequestHandler topicList = new RequestHandler() {
            @Override
            public String handle(Request r) {
                List<Map<String, Object>> topics = topics(r, r.param("topicid"));
                int page = Math.max(1, r.intParam("currentPage", 1));
                return Json.write(Json.obj("errorCode", 0, "title", "专题",
                        "items", Catalog.page(topics, page, PAGE_ROWS),
                        "pageinfo", Catalog.pageInfo(page, PAGE_ROWS, topics.size())));
            }
        };
        server.register("topiclist_v1", topicList);
        server.register("discovery_topic_v2", topicList);
        String[][] channels = {{"book_index_v2", "book"}, {"game_index_v2", "game"},
                {"cartoon_index_v2", "cartoon", "comic"}};
        for (final String[] ch : channels) {
            server.register(ch[0], new RequestHandler() {
                @Override
                public String handle(Request r) {
                    return channelIndex(r, ch);
                }
            });
        }
        server.register("get_task_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return tasks(r);
            }
        });
        server.register("upload_task_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return uploadTask(r);
            }
        });
        server.register("query_task_state_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                boolean signed;
                synchronized (tasksDone) {
                    signed = tasksDone.contains(r.intParam("type", 1));
                }
                // ManagerTaskUpload: RETURN_CODE_SIGN_IN 1, RETURN_CODE_NO_SIGN_IN 0
                return Json.write(Json.obj("retcode", signed ? 1 : 0));
            }
        });
        server.register("getfavor_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return getFavor(r);
            }
        });
        server.register("markfavor_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return markFavor(r);
            }
        });
        server.register("unmarkfavors_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return unmarkFavors(r);
            }
        });
        server.register("checkfavor_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return checkFavor(r);
            }
        });
        RequestHandler ok = new RequestHandler() {
            @Override
            public String handle(Request r) {
                return Json.write(Json.obj("result", 0));
            }
        };
        // history lives in the app's own databases; these only acknowledge the upload / deletion
        server.register("delhistory_v1", ok);
        server.register("reportpos_v1", ok);
        server.register("synchistory_v1", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return Json.write(Json.obj("items", new ArrayList<Object>(),
                        "pageInfo", Catalog.pageInfo(1, PAGE_ROWS, 0)));
            }
        });
    }

    static List<Catalog.Entry> kinds(Catalog c, String[] row, int from) {
        List<Catalog.Entry> out = new ArrayList<Catalog.Entry>();
        for (int i = from; i < row.length; i++) {
            out.addAll(c.byKind(row[i]));
        }
        return out;
    }

    static String[] row(String[][] table, String key) {
        for (String[] row : table) {
            if (row[0].equalsIgnoreCase(key)) {
                return row;
            }
        }
        return null;
    }

    static List<Catalog.Entry> byScore(List<Catalog.Entry> list) {
        List<Catalog.Entry> out = new ArrayList<Catalog.Entry>(list);
        Collections.sort(out, new Comparator<Catalog.Entry>() {
            @Override
            public int compare(Catalog.Entry a, Catalog.Entry b) {
                return b.score - a.score;
            }
        });
        return out;
    }

    static List<Catalog.Entry> byCount(List<Catalog.Entry> list) {
        List<Catalog.Entry> out = new ArrayList<Catalog.Entry>(list);
        Collections.sort(out, new Comparator<Catalog.Entry>() {
            @Override
            public int compare(Catalog.Entry a, Catalog.Entry b) {
                return Long.compare(b.count, a.count);
            }
        });
        return out;
    }

    /** The ranks of one rank type: "hot" by score, "popular" by count. */
    static List<Catalog.Entry> rank(Catalog c, String[] type, String rankid) {
        List<Catalog.Entry> all = kinds(c, type, 2);
        return "popular".equals(rankid) ? byCount(all) : byScore(all);
    }

    /**
     * Without ranktype: the rank tabs (entries whose links carry ranktype) and the default type.
     * With one: that type's rank lists, each with its top items and a link to the whole list.
     */
    String rankList(Request r) {
        Catalog c = r.catalog();
        String ranktype = r.param("ranktype", r.param("type"));
        String[] type = ranktype == null ? RANK_TYPES[0] : row(RANK_TYPES, ranktype);
        for (int i = 0; type == null && i < RANK_TYPES.length; i++) {
            // a catalog kind (the home page's "more" links) picks the rank type that ranks it
            if (RANK_TYPES[i][2].equals(ranktype)) {
                type = RANK_TYPES[i];
            }
        }
        if (ranktype != null && type == null) {
            return Json.write(Json.obj("errorCode", 0, "ranks", new ArrayList<Object>()));
        }
        List<Map<String, Object>> entrys = new ArrayList<Map<String, Object>>();
        for (String[] t : RANK_TYPES) {
            entrys.add(Json.obj("entryname", t[1], "entryurl", r.link("ranklist_v2", "ranktype", t[0])));
        }
        List<Map<String, Object>> ranks = new ArrayList<Map<String, Object>>();
        String[][] lists = {{"hot", "热门榜"}, {"popular", "人气榜"}};
        for (String[] l : lists) {
            List<Catalog.Entry> ranked = rank(c, type, l[0]);
            if (ranked.isEmpty()) {
                continue;
            }
            List<Catalog.Entry> top = Catalog.page(ranked, 1, RANK_TOP);
            List<String> names = new ArrayList<String>();
            for (Catalog.Entry e : top) {
                names.add(e.name);
            }
            ranks.add(Json.obj("rankid", type[0] + "_" + l[0], "ranktitle", type[1] + l[1],
                    "ranktype", type[0], "bgpicurl", r.picUrl(top.get(0).pic), "names", names,
                    "items", Catalog.items(top, r),
                    "detailurl", "miguhui://ranklist?requestid=rankdetail_v1&ranktype=" + type[0]
                            + "&rankid=" + l[0]));
        }
        return Json.write(Json.obj("errorCode", 0, "curtype", type[0], "entrys", entrys, "ranks", ranks));
    }

    /** A whole rank list, a page at a time, in rank order. */
    String rankDetail(Request r) {
        Catalog c = r.catalog();
        String[] type = row(RANK_TYPES, r.param("ranktype", "game"));
        if (type == null) {
            return Json.write(Json.obj("errorCode", 0, "items", new ArrayList<Object>(),
                    "pageInfo", Catalog.pageInfo(1, PAGE_ROWS, 0)));
        }
        String rankid = r.param("rankid", "hot");
        List<Catalog.Entry> ranked = rank(c, type, rankid);
        int page = Math.max(1, r.intParam("currentPage", 1));
        return Json.write(Json.obj("errorCode", 0,
                "title", type[1] + ("popular".equals(rankid) ? "人气榜" : "热门榜"),
                "items", Catalog.items(Catalog.page(ranked, page, PAGE_ROWS), r),
                "pageInfo", Catalog.pageInfo(page, PAGE_ROWS, ranked.size())));
    }

    /** The catalog items a search tab covers; every item for "all" or an unknown tab. */
    static List<Catalog.Entry> searchScope(Catalog c, String xType) {
        String[] type = xType == null ? null : row(SEARCH_TYPES, xType);
        return type == null ? c.all() : kinds(c, type, 1);
    }

    static List<Catalog.Entry> matches(Catalog c, String keyword, String xType) {
        List<Catalog.Entry> out = new ArrayList<Catalog.Entry>();
        for (Catalog.Entry e : c.search(keyword, null)) {
            if (searchScope(c, xType).contains(e)) {
                out.add(e);
            }
        }
        return out;
    }

    /** Names (and authors) of the items that hold the typed text, as suggestions. */
    String relatedWords(Request r) {
        Set<String> words = new LinkedHashSet<String>();
        String k = r.param("keyword", "").trim().toLowerCase();
        for (Catalog.Entry e : matches(r.catalog(), r.param("keyword"), r.param("xType"))) {
            words.add(e.name);
            if (!e.author.isEmpty() && e.author.toLowerCase().contains(k)) {
                words.add(e.author);
            }
        }
        return Json.write(Json.obj("errorCode", 0, "items", new ArrayList<String>(words)));
    }

    /**
     * The results of every search tab that has any, with their counts; when nothing matches, the
     * best ranked items as recommendations.
     */
    String searchAll(Request r) {
        Catalog c = r.catalog();
        String keyword = r.param("keyword");
        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        for (String[] type : SEARCH_TYPES) {
            List<Catalog.Entry> found = matches(c, keyword, type[0]);
            if (found.isEmpty()) {
                continue;
            }
            results.add(Json.obj("type", type[0], "totalcount", found.size(),
                    "moreurl", found.size() > 2, "items", Catalog.items(Catalog.page(found, 1, 2), r)));
        }
        Map<String, Object> out = Json.obj("errorCode", 0, "results", results);
        if (results.isEmpty()) {
            out.put("recommendItems", Catalog.items(Catalog.page(byScore(c.all()), 1, RANK_TOP), r));
        }
        return Json.write(out);
    }

    /** The matches of one search tab, a page at a time. */
    String searchChannel(Request r) {
        Catalog c = r.catalog();
        List<Catalog.Entry> found = matches(c, r.param("keyword"), r.param("xType"));
        int page = Math.max(1, r.intParam("currentPage", 1));
        Map<String, Object> out = Json.obj("errorCode", 0,
                "items", Catalog.items(Catalog.page(found, page, PAGE_ROWS), r),
                "pageInfo", Catalog.pageInfo(page, PAGE_ROWS, found.size()));
        if (found.isEmpty()) {
            out.put("recommendItems", Catalog.items(Catalog.page(byScore(c.all()), 1, RANK_TOP), r));
        }
        return Json.write(out);
    }

    /** The most viewed items' names as hot words, the first ones marked important. */
    String hotWords(Request r) {
        List<Map<String, Object>> hot = new ArrayList<Map<String, Object>>();
        List<Catalog.Entry> top = Catalog.page(byCount(r.catalog().all()), 1, 12);
        for (int i = 0; i < top.size(); i++) {
            Catalog.Entry e = top.get(i);
            hot.add(Json.obj("hotword", e.name, "type", i < RANK_TOP ? 1 : 0, "trend", 0));
        }
        return Json.write(Json.obj("errorCode", 0, "hotwords", hot));
    }

    /** One card per kind (or per kind= given), a few cards a page. */
    String cardList(Request r) {
        Catalog c = r.catalog();
        Map<String, List<Catalog.Entry>> groups = c.groupByKind();
        String kind = r.param("kind");
        List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, List<Catalog.Entry>> g : groups.entrySet()) {
            if (kind != null && !kind.equals(g.getKey())) {
                continue;
            }
            cards.add(Json.obj("type", 1, "title", kindTitle(g.getKey()), "moretext", "更多",
                    "moreurl", "miguhui://applist?requestid=comlist_v1&kind=" + g.getKey(),
                    "items", Catalog.items(g.getValue(), r)));
        }
        int page = Math.max(1, r.intParam("currentPage", 1));
        Map<String, Object> out = Json.obj("errorCode", 0, "title", kind == null ? "精选" : kindTitle(kind),
                "cards", Catalog.page(cards, page, 4),
                "pageInfo", Catalog.pageInfo(page, 4, cards.size()));
        if (page == 1) {
            // the first page always carries entries (CardListDataFactroy reads them unchecked) and banners
            List<Map<String, Object>> entrys = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> advs = new ArrayList<Map<String, Object>>();
            for (Map.Entry<String, List<Catalog.Entry>> g : groups.entrySet()) {
                if (kind != null && !kind.equals(g.getKey())) {
                    continue;
                }
                Catalog.Entry top = byScore(g.getValue()).get(0);
                entrys.add(Json.obj("entryname", kindTitle(g.getKey()), "entryiconurl", r.picUrl(top.pic),
                        "entryurl", "miguhui://applist?requestid=comlist_v1&kind=" + g.getKey()));
                if (advs.size() < RANK_TOP) {
                    advs.add(Json.obj("picurl", r.picUrl(top.pic), "slogan", top.name,
                            "url", Catalog.detailLink(top, r)));
                }
            }
            out.put("entrys", entrys);
            out.put("advs", advs);
        }
        return Json.write(out);
    }

    /** The items of one kind (or all, or those related to contentid's kind), a page at a time. */
    String generalList(Request r) {
        Catalog c = r.catalog();
        String kind = r.param("kind");
        if (kind == null && r.param("contentid") != null && c.byId(r.param("contentid")) != null) {
            kind = c.byId(r.param("contentid")).kind;
        }
        List<Catalog.Entry> list = c.byKind(kind);
        int page = Math.max(1, r.intParam("currentPage", 1));
        int rows = Math.max(1, r.intParam("pagerows", PAGE_ROWS));
        return Json.write(Json.obj("errorCode", 0, "title", kind == null ? "全部" : kindTitle(kind),
                "items", Catalog.items(Catalog.page(list, page, rows), r),
                "pageinfo", Catalog.pageInfo(page, rows, list.size()),
                "pageInfo", Catalog.pageInfo(page, rows, list.size())));
    }

    /** News tabs, and the news of one tab: one piece per catalog item of the tab's kinds. */
    String infoList(Request r) {
        Catalog c = r.catalog();
        String type = r.param("type", "1");
        String[] tab = row(INFO_TYPES, type);
        List<Catalog.Entry> about = tab == null ? new ArrayList<Catalog.Entry>()
                : tab.length > 2 ? kinds(c, tab, 2) : byCount(c.all());
        List<Map<String, Object>> entrys = new ArrayList<Map<String, Object>>();
        for (String[] t : INFO_TYPES) {
            entrys.add(Json.obj("entryname", t[1], "entryurl", r.link("infolist_v1", "type", t[0])));
        }
        int page = Math.max(1, r.intParam("currentPage", 1));
        List<Map<String, Object>> infoitems = new ArrayList<Map<String, Object>>();
        long day = 24L * 3600 * 1000;
        List<Catalog.Entry> shown = Catalog.page(about, page, PAGE_ROWS);
        for (int i = 0; i < shown.size(); i++) {
            Catalog.Entry e = shown.get(i);
            infoitems.add(Json.obj("infoid", "info_" + e.id, "title", "《" + e.name + "》" + e.desc,
                    "infofrom", e.author, "createtime", 1700000000000L - (i + (page - 1) * PAGE_ROWS) * day,
                    "iconurl", r.picUrl(e.pic), "infotype", 2, "category", Integer.parseInt(type),
                    "detailurl", Catalog.detailLink(e, r)));
        }
        return Json.write(Json.obj("errorCode", 0, "title", "热门头条", "curtype", 1, "entrys", entrys,
                "infoitems", infoitems, "pageInfo", Catalog.pageInfo(page, PAGE_ROWS, about.size())));
    }

    /** The labels one can choose: the catalog's categories. */
    String labelList(Request r) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Catalog.Category cat : r.catalog().categories(null)) {
            items.add(Json.obj("labelid", cat.id, "labelname", cat.name));
        }
        return Json.write(Json.obj("errorCode", 0, "items", items));
    }

    /** Keeps the labels chosen on this device: ids="[a, b]". */
    String reportLabels(Request r) {
        String ids = r.param("ids", "").replace("[", "").replace("]", "");
        List<String> chosen = new ArrayList<String>();
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                chosen.add(id.trim());
            }
        }
        if (chosen.isEmpty()) {
            return Json.write(Json.obj("retcode", 1, "errormsg", "no label"));
        }
        synchronized (labels) {
            labels.put(r.param("imei", ""), chosen);
        }
        return Json.write(Json.obj("retcode", 0));
    }

    /** The items of the labels chosen on this device (all items when none are kept). */
    String customizationList(Request r) {
        Catalog c = r.catalog();
        List<String> chosen;
        synchronized (labels) {
            chosen = labels.get(r.param("imei", ""));
        }
        List<Catalog.Entry> list = new ArrayList<Catalog.Entry>();
        for (Catalog.Entry e : c.all()) {
            if (chosen == null || chosen.contains(e.category)) {
                list.add(e);
            }
        }
        int page = Math.max(1, r.intParam("currentPage", 1));
        int rows = Math.max(1, r.intParam("pagerows", 15));
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Catalog.Entry e : Catalog.page(list, page, rows)) {
            items.add(Json.obj("contentid", e.id, "contentname", e.name, "singername", e.author,
                    "slogan", e.desc, "logourl", r.picUrl(e.pic), "type", e.itemType(),
                    "detailurl", Catalog.detailLink(e, r)));
        }
        return Json.write(Json.obj("errorCode", 0, "title", "我的专属频道",
                "bigpicurl", list.isEmpty() ? "" : r.picUrl(list.get(0).pic), "items", items,
                "pageInfo", Catalog.pageInfo(page, rows, list.size())));
    }

    /** The categories of a kind as one group, each linking to its items. */
    static String categoryGroups(Request r, String kind, String title, String link) {
        List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
        for (Catalog.Category cat : r.catalog().categories(kind)) {
            categories.add(Json.obj("categoryid", cat.id, "name", cat.name, "iconurl", r.picUrl(cat.pic),
                    "description", cat.name, "detailurl", link + Json.urlEncode(cat.id)));
        }
        List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
        groups.add(Json.obj("title", title, "columns", 3, "categories", categories));
        return Json.write(Json.obj("errorCode", 0, "categorygroups", groups));
    }

    /** The items of one category of a kind (categoryid), a page at a time. */
    static String categoryItems(Request r, String kind) {
        String category = r.param("categoryid", r.param("category"));
        List<Catalog.Entry> list = r.catalog().byCategory(kind, category);
        int page = Math.max(1, r.intParam("currentPage", 1));
        return Json.write(Json.obj("errorCode", 0, "title", category == null ? kind : category,
                "items", Catalog.items(Catalog.page(list, page, PAGE_ROWS), r),
                "pageInfo", Catalog.pageInfo(page, PAGE_ROWS, list.size())));
    }

    /** The link of a category's whole list ("more"), as each kind's list screen asks it. */
    static String categoryMore(String kind, String category) {
        String c = Json.urlEncode(category);
        if ("book".equals(kind)) {
            return "miguhui://booklist?requestid=booklist_v1&category=" + c;
        } else if ("game".equals(kind)) {
            return "miguhui://gamecategorylist?requestid=game_list&categoryid=" + c;
        } else if ("cartoon".equals(kind) || "comic".equals(kind)) {
            return "miguhui://" + kind + "categorylist?requestid=cartooncategorylist_v1&kind=" + kind
                    + "&categoryid=" + c;
        }
        return "miguhui://" + kind + "comlist?requestid=comlist_v1&kind=" + kind;
    }

    /**
     * The entries of a channel of several kinds (the cartoon channel: CartoonEntryItem reads entrys[0]
     * as the cartoon slot, entrys[1] as the comic slot): each kind's categories screen.
     */
    static final String[][] KIND_ENTRIES = {
            {"cartoon", "动画", "miguhui://cartooncategorys?requestid=cartoon_sort"},
            {"comic", "漫画", "miguhui://comiccategorys?requestid=comic_sort"}};

    /**
     * A channel's page (channel = requestid, then its kinds): its best items as banners, its
     * categories (or, with several kinds, its kinds) as entries, and one card per category, its items
     * one a row (card type 2, as the channel factories list items of any number), with a "more" link
     * to the category's list, a few cards a page.
     */
    static String channelIndex(Request r, String[] channel) {
        Catalog c = r.catalog();
        List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> entrys = new ArrayList<Map<String, Object>>();
        List<Catalog.Entry> all = kinds(c, channel, 1);
        for (int k = 1; k < channel.length; k++) {
            String kind = channel[k];
            String[] entry = channel.length > 2 ? row(KIND_ENTRIES, kind) : null;
            if (entry != null) {
                entrys.add(Json.obj("entryname", entry[1], "entryiconurl", r.picUrl(kind + ".png"),
                        "entryurl", entry[2]));
            }
            for (Catalog.Category cat : c.categories(kind)) {
                List<Catalog.Entry> in = c.byCategory(kind, cat.id);
                if (channel.length == 2) {
                    entrys.add(Json.obj("entryname", cat.name, "entryiconurl", r.picUrl(cat.pic),
                            "entryurl", categoryMore(kind, cat.id)));
                }
                if (in.isEmpty()) {
                    continue;
                }
                cards.add(Json.obj("type", 2, "title", cat.name, "moretext", "更多",
                        "moreurl", categoryMore(kind, cat.id), "items", Catalog.items(in, r)));
            }
        }
        int page = Math.max(1, r.intParam("currentPage", 1));
        Map<String, Object> out = Json.obj("errorCode", 0, "title", kindTitle(channel[1]),
                "cards", Catalog.page(cards, page, 4), "pageInfo", Catalog.pageInfo(page, 4, cards.size()));
        if (page == 1) {
            List<Map<String, Object>> advs = new ArrayList<Map<String, Object>>();
            for (Catalog.Entry e : Catalog.page(byScore(all), 1, RANK_TOP)) {
                advs.add(Json.obj("picurl", r.picUrl(e.pic), "slogan", e.name,
                        "url", Catalog.detailLink(e, r)));
            }
            out.put("advs", advs);
            out.put("entrys", entrys);
        }
        return Json.write(out);
    }

    /** A kind's title, as the home page's cards name it (ShellRequests.KINDS). */
    static String kindTitle(String kind) {
        for (String[] k : ShellRequests.KINDS) {
            if (k[0].equals(kind)) {
                return k[1];
            }
        }
        return kind;
    }

    /** One topic (item type 9) per kind of the catalog, or of the kind given: the kind's items as a list. */
    static List<Map<String, Object>> topics(Request r, String kind) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, List<Catalog.Entry>> g : r.catalog().groupByKind().entrySet()) {
            if (kind != null && !kind.equals(g.getKey())) {
                continue;
            }
            Catalog.Entry top = byScore(g.getValue()).get(0);
            out.add(Json.obj("contentid", "topic_" + g.getKey(), "name", kindTitle(g.getKey()),
                    "slogan", top.name, "type", 9, "iconurl", r.picUrl(top.pic),
                    "detailurl", "miguhui://applist?requestid=comlist_v1&kind=" + g.getKey()));
        }
        return out;
    }

    /** The day's tasks, each with whether it is done (state 1) and its reward. */
    String tasks(Request r) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        synchronized (tasksDone) {
            for (String[] t : TASKS) {
                items.add(Json.obj("name", t[1], "slogan", t[2], "rewardcoin", Integer.parseInt(t[3]),
                        "state", tasksDone.contains(Integer.parseInt(t[0])) ? 1 : 0));
            }
        }
        List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
        groups.add(Json.obj("title", "每日任务", "slogan", "完成任务领取咪咕币", "items", items));
        return Json.write(Json.obj("errorCode", 0, "title", "任务中心", "taskitems", groups));
    }

    /** A task done: retcode 0; signing in a second time: retcode 1. */
    String uploadTask(Request r) {
        int type = r.intParam("type", 0);
        if (type < 1 || type > TASKS.length) {
            return Json.write(Json.obj("retcode", 1, "msg", "未知任务"));
        }
        synchronized (tasksDone) {
            if (!tasksDone.add(type) && type == 1) {
                return Json.write(Json.obj("retcode", 1, "msg", "今天已签到"));
            }
        }
        return Json.write(Json.obj("retcode", 0));
    }

    Set<String> favorSet(String type) {
        Set<String> s = favors.get(type);
        if (s == null) {
            s = new LinkedHashSet<String>();
            favors.put(type, s);
        }
        return s;
    }

    /** The favourites of one type, latest first. */
    String getFavor(Request r) {
        Catalog c = r.catalog();
        String type = r.param("favortype", r.param("type", "video"));
        List<String> ids;
        synchronized (favors) {
            ids = new ArrayList<String>(favorSet(type));
        }
        Collections.reverse(ids);
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (String id : ids) {
            Catalog.Entry e = c.byId(id);
            if (e == null) {
                continue;
            }
            items.add(Json.obj("type", type, "name", e.name, "contentid", e.id, "item", Catalog.item(e, r),
                    "detailurl", Catalog.detailLink(e, r)));
        }
        int page = Math.max(1, r.intParam("currentPage", 1));
        return Json.write(Json.obj("errorCode", 0, "items", Catalog.page(items, page, 20),
                "pageInfo", Catalog.pageInfo(page, 20, items.size())));
    }

    /** status=1 adds contentid to the type's favourites, status=0 removes it. */
    String markFavor(Request r) {
        String type = r.param("favortype");
        String id = r.param("contentid");
        if (type == null || id == null || r.catalog().byId(id) == null) {
            return Json.write(Json.obj("result", 1, "errorcode", "404", "errormessage", "内容不存在"));
        }
        synchronized (favors) {
            if (r.intParam("status", 1) == 0) {
                favorSet(type).remove(id);
            } else {
                favorSet(type).add(id);
            }
        }
        return Json.write(Json.obj("result", 0));
    }

    /** One item of a JSON body, and a text field of it. */
    static final Pattern JSON_ITEM = Pattern.compile("\\{[^{}]*\\}");
    static final Pattern JSON_FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"");

    /** The favourites screen's delete: the body {"items":[{"favortype", "contentid", ...}]} leaves them. */
    String unmarkFavors(Request r) {
        Matcher item = JSON_ITEM.matcher(r.body() == null ? "" : r.body());
        while (item.find()) {
            Map<String, String> fields = new LinkedHashMap<String, String>();
            for (Matcher f = JSON_FIELD.matcher(item.group()); f.find(); ) {
                fields.put(f.group(1), f.group(2));
            }
            synchronized (favors) {
                favorSet(fields.get("favortype")).remove(fields.get("contentid"));
            }
        }
        return Json.write(Json.obj("result", 0));
    }

    /** result 1 when contentid is a favourite of the type, 0 when not. */
    String checkFavor(Request r) {
        String type = r.param("type", "");
        String id = r.param("contentid", "");
        boolean in;
        synchronized (favors) {
            in = favorSet(type).contains(id);
        }
        return Json.write(Json.obj("result", in ? 1 : 0));
    }
}
