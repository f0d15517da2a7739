/*
 * Stand-in for the IPTV content server that the app reads through ContentApi. It serves the lists
 * of a catalogue file (stubs/catalog.json), filtered by list and category as each request asks:
 *   GET categories?type=N, movies?category_id=N, series?category_id=N, channels[?category_id=N]
 * Each answers a JSON array. Run in-process by the tests and the start (Launch).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ContentServer {
    private final HttpServer server;
    private final JSONObject catalog;

    private ContentServer(String catalogPath, int port) throws Exception {
        catalog = new JSONObject(new String(Files.readAllBytes(Paths.get(catalogPath)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/categories", exchange -> answer(exchange, "categories", "type"));
        server.createContext("/movies", exchange -> answer(exchange, "movies", "categoryId"));
        server.createContext("/series", exchange -> answer(exchange, "series", "categoryId"));
        server.createContext("/channels", exchange -> answer(exchange, "channels", "categoryId"));
        server.start();
    }

    /**
     * Serves the catalogue at catalogPath on localhost; port 0 takes a free one.
     */
    public static ContentServer start(String catalogPath, int port) throws Exception {
        return new ContentServer(catalogPath, port);
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The entries of the catalogue's list whose field equals the query's one value, or all of them
     * when the query gives none.
     */
    private void answer(HttpExchange exchange, String list, String field) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        JSONArray entries = catalog.optJSONArray(list);
        JSONArray result = new JSONArray();
        try {
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                if (query == null || entry.getInt(field) == Integer.parseInt(query.substring(query.indexOf('=') + 1))) {
                    result.put(entry);
                }
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] body = result.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
