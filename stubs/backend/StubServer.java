// Stand-in for the module's backend and bundle server: an in-process HTTP server on 127.0.0.1 serving a data folder.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {
    private final File dataDir;
    private final List<String[]> posts = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public StubServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on a free port of 127.0.0.1 and gives the base URL. */
    public String start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The POSTs received, each {path, contentType, body}. */
    public List<String[]> getPosts() {
        return posts;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.contains("..")) {
            answer(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            posts.add(new String[]{"/" + path, exchange.getRequestHeaders().getFirst("Content-Type"),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
        }
        File fail = new File(dataDir, path + ".fail");
        if (fail.isFile()) {
            answer(exchange, 200, "application/json", Files.readAllBytes(fail.toPath()));
        } else if ("POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 200, "application/json",
                    "{\"code\":0,\"message\":\"success\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            File file = new File(dataDir, path);
            if (!file.isFile()) {
                file = new File(dataDir, path + ".json");
            }
            if (!file.isFile()) {
                answer(exchange, 404, "text/plain", new byte[0]);
            } else if (file.getName().endsWith(".json")) {
                String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                answer(exchange, 200, "application/json",
                        filter(json, exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8));
            } else {
                answer(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            }
        }
    }

    /** Keeps only the "data" items whose fields equal every query parameter (as strings). */
    private static String filter(String json, String rawQuery) throws IOException {
        JsonElement root = JsonParser.parseString(json);
        if (rawQuery == null || !root.isJsonObject() || !root.getAsJsonObject().has("data")
                || !root.getAsJsonObject().get("data").isJsonArray()) {
            return json;
        }
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JsonArray kept = new JsonArray();
        for (JsonElement item : root.getAsJsonObject().getAsJsonArray("data")) {
            boolean match = item.isJsonObject();
            for (Map.Entry<String, String> e : query.entrySet()) {
                JsonElement field = match ? item.getAsJsonObject().get(e.getKey()) : null;
                String value = field == null ? null : field.isJsonPrimitive() ? field.getAsString() : field.toString();
                match = match && e.getValue().equals(value);
            }
            if (match) {
                kept.add(item);
            }
        }
        JsonObject out = root.getAsJsonObject().deepCopy();
        out.add("data", kept);
        return out.toString();
    }

    private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
