package stubs.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Content stand-in server (stubs/): one request as the handlers see it: its query (and form body)
 * parameters, its headers, and the server's base addresses to build links with.
 */
public class Request {
    private final Map<String, String> params;
    private final Map<String, List<String>> headers;
    private final String baseUrl;
    private final Catalog catalog;
    /** The body of a POST as it came (form fields are in the parameters too). */
    String body;

    Request(String query, String body, Map<String, List<String>> headers, String baseUrl, Catalog catalog) {
        this.params = new LinkedHashMap<String, String>();
        parse(query, params);
        parse(body, params);
        this.headers = headers;
        this.baseUrl = baseUrl;
        this.catalog = catalog;
    }

    static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                k = URLDecoder.decode(k, "UTF-8");
                v = URLDecoder.decode(v, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // keep the raw text
            }
            if (!into.containsKey(k)) {
                into.put(k, v);
            }
        }
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The body of a POST as it came, or null (a JSON or binary upload, say). */
    public String body() {
        return body;
    }

    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    /** The address the app asks with, e.g. http://127.0.0.1:18080/t.do */
    public String ppsUrl() {
        return baseUrl + "/t.do";
    }

    /** A request link to this server: ppsUrl()?requestid=id&amp;k=v... */
    public String link(String requestid, String... keyValues) {
        StringBuilder sb = new StringBuilder(ppsUrl()).append("?requestid=").append(requestid);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            sb.append('&').append(keyValues[i]).append('=').append(Json.urlEncode(keyValues[i + 1]));
        }
        return sb.toString();
    }

    /** The link of a picture under stubs/data/pic. */
    public String picUrl(String name) {
        return baseUrl + "/pic/" + name;
    }

    public Catalog catalog() {
        return catalog;
    }
}
