// Stand-in for the JSON DNS resolver that the app's DnsResolver asks: every server of the app runs
// on this machine, so each name resolves to the loopback address.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class DnsHandler {

    public static void register(HttpServer server) {
        server.createContext("/resolve", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String name = query == null ? "" : query.replaceFirst("^.*name=([^&]*).*$", "$1");
            String json = "{\"Status\":0,\"Answer\":[{\"name\":\"" + name + ".\",\"type\":1,\"TTL\":3600,\"data\":\"127.0.0.1\"}]}";
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }
}
