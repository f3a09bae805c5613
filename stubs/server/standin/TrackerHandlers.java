// Stand-in for the attribution, statistics and AB-config servers: the tracker's endpoints on the
// local stand-in server. It keeps what it receives (activations, events, install facts,
// statistic records) and answers from it; the AB config it serves is the one last set.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackerHandlers {

    /** The answer status that the app counts as success (its tracker success code). */
    public static final int SUCCESS = 200;

    public final List<JsonObject> activations = new CopyOnWriteArrayList<>();
    public final List<JsonObject> events = new CopyOnWriteArrayList<>();
    public final List<JsonObject> installs = new CopyOnWriteArrayList<>();
    public final List<String> statistics = new CopyOnWriteArrayList<>();
    private volatile String abConfig = "{\"success\":true,\"status\":200,\"datas\":{}}";

    public void setAbConfig(String json) {
        abConfig = json;
    }

    public void register(HttpServer server) {
        server.createContext("/buytracker/activate", exchange -> {
            JsonObject request = read(exchange);
            activations.add(request);
            answer(exchange, userInfo(request));
        });
        server.createContext("/buytracker/userinfo", exchange -> answer(exchange, userInfo(read(exchange))));
        server.createContext("/buytracker/audit", exchange -> {
            read(exchange);
            answer(exchange, "{\"error_code\":0,\"data\":{\"state\":0}}");
        });
        server.createContext("/buytracker/events", exchange -> {
            JsonArray received = read(exchange).getAsJsonObject("data").getAsJsonArray("events");
            JsonArray accepted = new JsonArray();
            for (JsonElement element : received) {
                JsonObject event = element.getAsJsonObject();
                events.add(event);
                if (event.has("id") && !event.get("id").isJsonNull()) {
                    accepted.add(event.get("id"));
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("error_code", SUCCESS);
            body.add("accepted", accepted);
            answer(exchange, body.toString());
        });
        server.createContext("/buytracker/install", exchange -> {
            installs.add(read(exchange));
            answer(exchange, "{\"error_code\":" + SUCCESS + "}");
        });
        server.createContext("/statistics", exchange -> {
            statistics.add(read(exchange).get("record").getAsString());
            answer(exchange, "{}");
        });
        server.createContext("/abtest/config", exchange -> {
            read(exchange);
            answer(exchange, abConfig);
        });
    }

    /** This stand-in has no ad-network data, so every user is organic, named by the device's go id. */
    private static String userInfo(JsonObject request) {
        JsonObject head = request.getAsJsonObject("head");
        JsonObject info = new JsonObject();
        info.addProperty("user_id", "user-" + (head == null ? "unknown" : head.get("go_id").getAsString()));
        info.addProperty("user_type", 0);
        info.addProperty("matched", false);
        JsonObject body = new JsonObject();
        body.addProperty("error_code", SUCCESS);
        body.add("user_info", info);
        return new Gson().toJson(body);
    }

    private static JsonObject read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
