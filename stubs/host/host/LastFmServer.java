/*
 * Stands in for the Last.fm web service and a lyrics web service, on 127.0.0.1 with a free port.
 * The host's part, not the app's: the app reaches it through its settings "lastfm_api_url" and
 * "lyrics_api_url", both set to baseUrl(). Its data is lastfm.json (on the class path from
 * stubs/data): albums and artists with an image, and lyrics files by title and artist.
 *   GET /?method=album.getinfo&album=..&artist=..   {"album":{"name","artist","image":[4 sizes]}}
 *   GET /?method=artist.getinfo&artist=..           {"artist":{"name","image":[4 sizes]}}
 *     an unknown name gets Last.fm's {"error":6,"message":..} with status 200
 *   GET /search?title=..&artist=..                  the .lrc address as plain text, or 404
 *   GET /lastfm/x.png, /lyrics/x.lrc                the files under stubs/data
 * Any path prefix before "search" or before the query is accepted, so both settings may also name
 * a sub-path of baseUrl().
 */
package host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LastFmServer {

    private static final String[] SIZES = {"small", "medium", "large", "extralarge"};

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JsonObject data;

    private LastFmServer() throws IOException {
        try (InputStream in = LastFmServer.class.getResourceAsStream("/lastfm.json")) {
            data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static LastFmServer start() {
        try {
            LastFmServer s = new LastFmServer();
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            // Every method call is answered in JSON whatever its format argument, and api_key is
            // never read, whereas Last.fm answers in XML unless format=json is given and rejects a
            // call without a valid api_key.
            if (query.containsKey("method")) {
                send(exchange, 200, "application/json", lastFm(query).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/search")) {
                JsonObject lyrics = find("lyrics", "title", query.get("title"), query.get("artist"));
                if (lyrics == null) {
                    send(exchange, 404, "text/plain", "no lyrics".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "text/plain",
                            (baseUrl() + lyrics.get("file").getAsString()).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                byte[] file = resource(path);
                if (file == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, path.endsWith(".png") ? "image/png" : "text/plain; charset=utf-8", file);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private String lastFm(Map<String, String> query) {
        String method = query.get("method").toLowerCase();
        JsonObject answer = new JsonObject();
        JsonObject found;
        String key;
        if (method.equals("album.getinfo")) {
            key = "album";
            found = find("albums", "name", query.get("album"), query.get("artist"));
        } else if (method.equals("artist.getinfo")) {
            key = "artist";
            found = find("artists", "name", query.get("artist"), null);
        } else {
            answer.addProperty("error", 3);
            answer.addProperty("message", "Invalid Method - No method with that name in this package");
            return answer.toString();
        }
        if (found == null) {
            answer.addProperty("error", 6);
            answer.addProperty("message", "The " + key + " you supplied could not be found");
            return answer.toString();
        }
        // Only name, artist and image are sent back; Last.fm's own answer also carries fields such
        // as url, tags and an album's tracks, which the app will find absent here.
        JsonObject item = new JsonObject();
        item.addProperty("name", found.get("name").getAsString());
        if (found.has("artist")) {
            item.addProperty("artist", found.get("artist").getAsString());
        }
        JsonArray images = new JsonArray();
        for (String size : SIZES) {
            JsonObject image = new JsonObject();
            // All four sizes get the same file address, where Last.fm gives a separately sized
            // image for each size.
            image.addProperty("#text", baseUrl() + found.get("image").getAsString());
            image.addProperty("size", size);
            images.add(image);
        }
        item.add("image", images);
        answer.add(key, item);
        return answer.toString();
    }

    /** The entry of the list whose field (and "artist", when given) match, ignoring case. */
    private JsonObject find(String list, String field, String name, String artist) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(field).getAsString().equalsIgnoreCase(name)
                    && (artist == null || o.get("artist").getAsString().equalsIgnoreCase(artist))) {
                return o;
            }
        }
        return null;
    }

    private static byte[] resource(String path) throws IOException {
        if (!path.startsWith("/lastfm/") && !path.startsWith("/lyrics/")) {
            return null;
        }
        try (InputStream in = LastFmServer.class.getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
