// Stand-in for the browser's portal server, which can't be had: it serves the endpoints that
// network/request/ServerApi names and the upgrade check (UpgradePack) on 127.0.0.1, every reply
// computed from a JSON data file the caller gives (see portal-sample.json beside this package).
package com.evlador.browser.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Start with {@link #start(File)}, point the app at {@link #getBaseUrl()} through the system
 * property HttpUtils.SERVER_URL_PROPERTY ("browser.server.url"), {@link #stop()} at the end.
 * <p>
 * The data file is read again on every request, so a test may rewrite it between requests. Its
 * keys: "timestamp" (long); optional "success" (false makes every API reply
 * {"success":false}); one list per endpoint, named by the last path segment ("webApp", "recUrl",
 * "urlList", "searchUrl", "searchHotWords", "searchLikeWords" (plain strings), "banner",
 * "hotsite", "cardlist", "changliao", "favicon"), its elements in the keys the app's parsers read;
 * "widgetSearchUrl" for searchUrl asked with app=widget; "searchCard" (0 or 1); "upgrade"
 * ({"version","feature","size","url"}; without it the reply has no data). "{base}" in the file
 * stands for this server's base URL; GET /download/NAME answers a few plain bytes.
 * <p>
 * A request whose "ver" is older than the file's timestamp gets the list (searchLikeWords: the
 * words containing the "keyword" parameter); otherwise an empty list with the same timestamp
 * (banner: "updated":0), which the app's handlers take as "no change". urlList and recUrl always
 * get the whole list, because their handlers replace the table with every reply.
 */
public class PortalServer {

    public static final String API = "/api/browser/";
    public static final String DOWNLOAD = "/download/";

    private final HttpServer server;
    private final File dataFile;
    private final List<String> requests = new ArrayList<>();

    private PortalServer(File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(API, exchange -> {
            String reply;
            try {
                reply = answer(exchange).toString();
            } catch (JSONException e) {
                reply = "data file unreadable: " + e.getMessage();
            }
            send(exchange, reply.getBytes(StandardCharsets.UTF_8), "application/json");
        });
        // What a "{base}/download/NAME" url in the data file (upgrade package, icons) points at.
        server.createContext(DOWNLOAD, exchange -> send(exchange,
                ("stand-in package " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8),
                "application/octet-stream"));
        server.start();
    }

    /** Starts on 127.0.0.1 on a free port, serving replies computed from dataFile. */
    public static PortalServer start(File dataFile) throws IOException {
        return new PortalServer(dataFile);
    }

    public static PortalServer start(String dataFilePath) throws IOException {
        return start(new File(dataFilePath));
    }

    /** e.g. "http://127.0.0.1:40123", the value for "browser.server.url". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every API request received so far, as "path?query" (query decoded), oldest first. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        synchronized (this) {
            requests.add(query == null ? path : path + "?" + URLDecoder.decode(query, "UTF-8"));
        }
        Map<String, String> params = params(query);
        JSONObject file = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)
                .replace("{base}", getBaseUrl()));
        JSONObject reply = new JSONObject().put("success", file.optBoolean("success", true));
        if (!reply.getBoolean("success")) {
            return reply;
        }
        String name = path.substring(API.length());
        long timestamp = file.getLong("timestamp");
        JSONObject data = new JSONObject();
        if (name.equals("start")) {
            return reply.put("data", data);
        } else if (name.equals("searchCard")) {
            return reply.put("data", data.put("show", file.optInt("searchCard", 0)));
        } else if (name.equals("upgrade")) {
            return reply.putOpt("data", file.optJSONObject("upgrade"));
        }
        if (name.equals("searchUrl") && "widget".equals(params.get("app"))) {
            name = "widgetSearchUrl";
        }
        boolean changed = parseLong(params.get("ver")) < timestamp
                || name.equals("urlList") || name.equals("recUrl");
        JSONArray list = new JSONArray();
        JSONArray all = file.optJSONArray(name);
        String keyword = params.get("keyword");
        for (int i = 0; changed && all != null && i < all.length(); i++) {
            if (keyword == null || all.getString(i).toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                list.put(all.get(i));
            }
        }
        data.put("timestamp", timestamp).put("list", list);
        if (name.equals("banner")) {
            data.put("updated", changed ? 1 : 0);
        }
        return reply.put("data", data);
    }

    private static Map<String, String> params(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void send(HttpExchange exchange, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
