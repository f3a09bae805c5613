/*
 * Every call goes through handle and then route, which serves /files/ and /oss/ directly, before
 * any decoding, logging or signature check. Any other call has its body decoded, either by the ad
 * SDK's DES key or by the group's codec, and is logged in received. Groups with a secret then
 * check X-Signature and revoked api keys, and the graphics group checks its device parameter,
 * before api answers. The answer is re-encoded for its group, except /time/getCurrentTime. An
 * exception in route becomes an unencoded JSON 500. All state is static and shared: start opens
 * the listeners only once but sets the URL properties on every call, and stop clears everything,
 * including those properties.
 */
package standin;

import android.util.Base64;
import app.config.AppInfo;
import app.media.SignUtils;
import com.cs.bd.ad.http.decrypt.Des;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.video.ritmo.base.utils.DesCrypto;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Local stand-in for the app's servers, one listener on 127.0.0.1 per server group (pay, face,
 * time, cloud, illus, graphics, stats), each on a free port. {@link #start()} points the app's
 * base URLs at it through the system properties AppInfo reads.
 *
 * Each group speaks its backend's codec with the project's own classes: pay bodies are DES/ECB
 * both ways, cloud bodies DES-Base64 both ways, time answers DES-Base64; signed groups check the
 * X-Signature of each call and the graphics group its encrypted device parameter. Menus, menu details and materials come from the catalogue in
 * stubs/server/catalogue, whose files are served under /files/. Uploads (PUT /oss/...) are kept and
 * served back. The AI effects are a remote renderer and are not rebuilt: each answers the input it
 * was given as its result, a face swap the video its code names (the catalogue's swap_<code>.mp4). Pay orders are recorded and stay unpaid unless {@link #markPaid} is
 * called. Tracking and statistics posts are stored and answered in the shape the tracker reads.
 * The ad SDK's A/B and UROI posts on the stats group are DES-Base64 both ways under the SDK's keys
 * ({@link Des}); the A/B answer per module and the UROI ecpm table come from the catalogue, as do
 * the blocks of the app's own A/B answer (the pay scenes).
 */
public final class StandInServer {

    private static final String[] GROUPS = {"pay", "face", "time", "cloud", "illus", "graphics", "stats"};
    private static final Path CATALOGUE = Paths.get("stubs", "server", "catalogue");
    private static final Gson GSON = new Gson();

    private static final Map<String, HttpServer> servers = new LinkedHashMap<>();
    private static final Map<String, String> urls = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private static final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private static final Set<String> revokedKeys = ConcurrentHashMap.newKeySet();
    private static final List<String> received = new CopyOnWriteArrayList<>();
    private static final AtomicLong ids = new AtomicLong(1);
    private static volatile boolean rendererFailing;

    private StandInServer() {
    }

    /** Starts the server (once) and returns the base URL of the template server group. */
    public static synchronized String start() throws IOException {
        if (servers.isEmpty()) {
            for (String group : GROUPS) {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", exchange -> handle(group, exchange));
                server.start();
                servers.put(group, server);
                urls.put(group, "http://127.0.0.1:" + server.getAddress().getPort());
            }
        }
        for (String group : GROUPS) {
            System.setProperty(AppInfo.URL_PROPERTY_PREFIX + group, urls.get(group));
        }
        // the attribution tracker's own setting
        System.setProperty("ritmo.server", urls.get("stats"));
        return urls.get("illus");
    }

    /** Stops the server and forgets what it stored. */
    public static synchronized void stop() {
        for (HttpServer server : servers.values()) {
            server.stop(0);
        }
        servers.clear();
        urls.clear();
        uploads.clear();
        orders.clear();
        paidOrders.clear();
        revokedKeys.clear();
        rendererFailing = false;
        received.clear();
        for (String group : GROUPS) {
            System.clearProperty(AppInfo.URL_PROPERTY_PREFIX + group);
        }
        System.clearProperty("ritmo.server");
    }

    /** Base URL of one group, e.g. "pay". */
    public static String url(String group) {
        return urls.get(group);
    }

    /** Marks a recorded order paid, as the pay provider would after a payment. */
    public static void markPaid(String tranId) {
        paidOrders.add(tranId);
    }

    /** Signed calls with this api key are refused from now on with an auth error. */
    public static void revokeKey(String apiKey) {
        revokedKeys.add(apiKey);
    }

    /** The graphics effects answer a server error from now on, as when their renderer is down. */
    public static void failRenderer() {
        rendererFailing = true;
    }

    /** "METHOD path body" of every call received so far, bodies decoded. */
    public static List<String> received() {
        return Collections.unmodifiableList(received);
    }

    // ---------------------------------------------------------------------------------------

    private static final class Answer {
        final int status;
        final byte[] body;
        final String type;

        Answer(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        static Answer json(int status, Object json) {
            String text = json instanceof JsonElement ? json.toString() : GSON.toJson(json);
            return new Answer(status, text.getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private static void handle(String group, HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            answer = route(group, exchange);
        } catch (Exception e) {
            answer = Answer.json(500, error(500, String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        byte[] body = answer.body;
        if ("HEAD".equals(exchange.getRequestMethod())) {
            // a HEAD answer states the length of the body a GET would send, and sends none
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(answer.status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(answer.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Answer route(String group, HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        byte[] raw = exchange.getRequestBody().readAllBytes();

        if (path.startsWith("/files/") && ("GET".equals(method) || "HEAD".equals(method))) {
            Path file = CATALOGUE.resolve("files").resolve(path.substring("/files/".length())).normalize();
            if (!file.startsWith(CATALOGUE.resolve("files")) || !Files.isRegularFile(file)) {
                return Answer.json(404, error(404, "no file " + path));
            }
            return new Answer(200, Files.readAllBytes(file), contentType(file.toString()));
        }
        if (path.startsWith("/oss/")) {
            return oss(method, path.substring("/oss/".length()), raw, exchange);
        }

        Des adSdkDes = adSdkDes(group, path);
        String body = adSdkDes != null ? adSdkDes.decrypt(new String(raw, StandardCharsets.UTF_8))
                : decodeRequest(group, raw);
        received.add(method + " " + path + " " + body);
        String secret = secretOf(group);
        if (secret != null) {
            String apiKey = query(uri, "api_key");
            String expected = "GET".equals(method)
                    ? SignUtils.INSTANCE.signGetRequest(path, secret, nullToEmpty(uri.getRawQuery()), "")
                    : SignUtils.INSTANCE.signPostRequest(path, secret, nullToEmpty(uri.getRawQuery()), body);
            if ((apiKey != null && revokedKeys.contains(apiKey))
                    || !expected.equals(exchange.getRequestHeaders().getFirst("X-Signature"))) {
                return Answer.json(401, error(4001, "signature rejected"));
            }
        }
        if ("graphics".equals(group) && !knownDevice(query(uri, "device"))) {
            return Answer.json(401, error(4008, "unknown device"));
        }
        Answer answer = api(group, method, path, uri, body, exchange);
        if (adSdkDes != null) {
            String text = adSdkDes.encrypt(new String(answer.body, StandardCharsets.UTF_8));
            return new Answer(answer.status, text.getBytes(StandardCharsets.UTF_8), answer.type);
        }
        // the ad SDK's time request reads plain JSON
        return path.equals("/time/getCurrentTime") ? answer : encodeAnswer(group, answer);
    }

    private static Answer api(String group, String method, String path, URI uri, String body, HttpExchange exchange)
            throws IOException {
        switch (group) {
            case "time":
                if (!path.equals("/adv_time/time/getTime") && !path.equals("/time/getCurrentTime")) {
                    break;
                }
                JsonObject time = new JsonObject();
                time.addProperty("currentTime", System.currentTimeMillis());
                time.addProperty("success", 1);
                time.addProperty("message", "ok");
                return Answer.json(200, time);
            case "illus":
                if (path.equals("/api/v1/genius/menus")) {
                    return Answer.json(200, catalogue("menus.json", group));
                }
                if (path.equals("/api/v1/genius/materials")) {
                    return Answer.json(200, catalogue("materials.json", group));
                }
                if (path.startsWith("/api/v1/genius/menus/")) {
                    return menuDetail(path.substring("/api/v1/genius/menus/".length()), uri, group);
                }
                break;
            case "cloud":
                if (path.equals("/api/v1/colourize")) {
                    JsonObject result = new JsonObject();
                    result.addProperty("image", input(body, "url"));
                    result.addProperty("super_clear_result", false);
                    return Answer.json(200, result);
                }
                break;
            case "face":
                if (path.equals("/api/v1/cartoon/report/generate")) {
                    JsonObject image = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("image");
                    String key = image == null || !image.has("key") ? "" : image.get("key").getAsString();
                    JsonObject data = new JsonObject();
                    data.addProperty("image_url", urls.get("cloud") + "/oss/" + key);
                    return key.isEmpty() ? Answer.json(400, error(400, "no image")) : Answer.json(200, envelope(data));
                }
                break;
            case "graphics":
                return graphics(path, body);
            case "pay":
                return pay(path, body, exchange.getRequestHeaders().getFirst("X-Account-Id"));
            case "stats":
                return stats(path, body);
            default:
                break;
        }
        return Answer.json(404, error(404, "no endpoint " + method + " " + path));
    }

    private static Answer menuDetail(String id, URI uri, String group) throws IOException {
        JsonElement all = catalogue("menu_" + id + ".json", group);
        if (all == null) {
            return Answer.json(404, error(404, "no menu " + id));
        }
        JsonArray items = all.getAsJsonArray();
        int page = Math.max(1, parseInt(query(uri, "page"), 1));
        int size = Math.max(1, parseInt(query(uri, "size"), 10));
        long from = (long) (page - 1) * size;
        JsonArray content = new JsonArray();
        for (long i = from; i < items.size() && i < from + size; i++) {
            content.add(items.get((int) i));
        }
        int pages = (int) ((items.size() + (long) size - 1) / size);
        JsonObject result = new JsonObject();
        result.addProperty("total_elements", items.size());
        result.addProperty("total_pages", pages);
        result.addProperty("has_next", page < pages);
        result.addProperty("page", page);
        result.addProperty("size", size);
        result.add("content", content);
        return Answer.json(200, result);
    }

    /** The effects hand back their input: the renderer is not part of this stand-in. */
    private static Answer graphics(String path, String body) {
        if (rendererFailing) {
            return Answer.json(500, error(500, "renderer unavailable"));
        }
        String input;
        switch (path) {
            case "/api/public/v1/graphics/face_fake":
                input = input(body, "img_url");
                break;
            case "/api/public/v1/graphics/face_swap_v2":
                // the faces go into the video the code names, which the catalogue holds as swap_<code>.mp4
                String video = "files/swap_" + input(body, "video_code") + ".mp4";
                input = Files.isRegularFile(CATALOGUE.resolve(video)) ? urls.get("graphics") + "/" + video : null;
                break;
            case "/api/public/v1/graphics/style_gan_face_edit":
                input = input(body, "img1_url");
                break;
            case "/api/public/v1/graphics/cartoon_video":
                input = input(body, "video_url");
                break;
            default:
                return Answer.json(404, error(404, "no endpoint " + path));
        }
        if (input == null || input.isEmpty()) {
            return Answer.json(400, error(400, "no input"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", input);
        data.addProperty("video_url", input);
        return Answer.json(200, envelope(data));
    }

    private static Answer pay(String path, String body, String account) {
        if (account == null || account.isEmpty()) {
            return Answer.json(401, error(4008, "no account"));
        }
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        switch (path) {
            case "/ISO1940001": {
                String tranId = "T" + ids.getAndIncrement() + "_" + System.currentTimeMillis();
                JsonObject order = request.deepCopy();
                order.remove("device");
                order.addProperty("tran_id", tranId);
                order.addProperty("account", account);
                order.addProperty("provider_tran_id", "wx" + tranId);
                orders.put(tranId, order);
                String nonce = UUID.randomUUID().toString().replace("-", "");
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                JsonObject wechat = new JsonObject();
                wechat.addProperty("app_id", "YOUR_WECHAT_APP_ID");
                wechat.addProperty("noncestr", nonce);
                wechat.addProperty("timestamp", timestamp);
                wechat.addProperty("sign", sha256(tranId + nonce + timestamp));
                JsonObject data = new JsonObject();
                data.addProperty("tran_id", tranId);
                data.addProperty("provider_tran_id", "wx" + tranId);
                data.add("provider_wechat", wechat);
                return Answer.json(200, envelope(data));
            }
            case "/ISO1940002": {
                String tranId = request.has("tran_id") ? request.get("tran_id").getAsString() : "";
                JsonObject order = orders.get(tranId);
                if (order == null || !account.equals(order.get("account").getAsString())) {
                    return Answer.json(200, error(404, "no order " + tranId));
                }
                JsonObject data = new JsonObject();
                data.addProperty("pay_success", paidOrders.contains(tranId));
                return Answer.json(200, envelope(data));
            }
            case "/ISO1940003": {
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject order : orders.values()) {
                    if (account.equals(order.get("account").getAsString())) {
                        mine.add(order);
                    }
                }
                int page = Math.max(1, request.has("page") ? request.get("page").getAsInt() : 1);
                int size = Math.max(1, request.has("size") ? request.get("size").getAsInt() : 30);
                JsonArray content = new JsonArray();
                for (int i = (page - 1) * size; i < mine.size() && i < page * size; i++) {
                    content.add(record(mine.get(i)));
                }
                int pages = (mine.size() + size - 1) / size;
                JsonObject pageJson = new JsonObject();
                pageJson.addProperty("page", page);
                pageJson.addProperty("size", size);
                pageJson.addProperty("total_elements", mine.size());
                pageJson.addProperty("total_pages", pages);
                pageJson.addProperty("has_next", page < pages);
                pageJson.add("content", content);
                JsonObject data = new JsonObject();
                data.add("page", pageJson);
                return Answer.json(200, envelope(data));
            }
            default:
                return Answer.json(404, error(404, "no endpoint " + path));
        }
    }

    private static JsonObject record(JsonObject order) {
        String tranId = order.get("tran_id").getAsString();
        boolean paid = paidOrders.contains(tranId);
        JsonObject record = new JsonObject();
        record.addProperty("tran_id", tranId);
        record.addProperty("tran_state", paid ? 1 : 0);
        record.add("tran_type", order.get("tran_type"));
        record.add("body", order.get("body"));
        record.add("detail", order.get("detail"));
        record.add("attach_info", order.get("attach_info"));
        record.add("product_code", order.get("product_code"));
        record.add("pay_provider", order.get("pay_provider"));
        record.add("price", order.get("amount"));
        record.add("provider_tran_id", order.get("provider_tran_id"));
        record.addProperty("result_desc", paid ? "paid" : "unpaid");
        record.add("tran_end", paid ? order.get("pay_date") : null);
        return record;
    }

    /** Attribution and statistics posts: stored in {@link #received()}, answered as the tracker reads. */
    private static Answer stats(String path, String body) throws IOException {
        JsonObject answer = new JsonObject();
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        JsonObject head = request.has("head") ? request.getAsJsonObject("head") : new JsonObject();
        JsonObject data = request.has("data") && request.get("data").isJsonObject()
                ? request.getAsJsonObject("data") : new JsonObject();
        switch (path) {
            case "/buytracker/audit":
                answer.addProperty("error_code", 0);
                JsonObject audit = new JsonObject();
                audit.addProperty("state", 0);
                answer.add("data", audit);
                return Answer.json(200, answer);
            case "/abtest/config": {
                // each asked block the catalogue holds; the others keep the app's defaults
                JsonObject blocks = catalogue("abtest_config.json", "stats").getAsJsonObject();
                JsonObject datas = new JsonObject();
                if (request.has("keys")) {
                    for (JsonElement key : request.getAsJsonArray("keys")) {
                        if (blocks.has(key.getAsString())) {
                            datas.add(key.getAsString(), blocks.get(key.getAsString()));
                        }
                    }
                }
                answer.addProperty("success", true);
                answer.addProperty("status", 200);
                answer.addProperty("message", "ok");
                answer.add("datas", datas);
                return Answer.json(200, answer);
            }
            case "/adsdk/abtest": {
                // the module's experiment from the catalogue; an unknown module has none
                JsonObject modules = catalogue("adsdk_abtest.json", "stats").getAsJsonObject();
                String sid = request.has("sid") ? request.get("sid").getAsString() : "";
                boolean known = modules.has(sid);
                answer.addProperty("success", known);
                answer.addProperty("status", known ? 200 : 404);
                answer.addProperty("message", known ? "ok" : "no module " + sid);
                JsonObject datas = new JsonObject();
                datas.add("infos", modules.get(sid));
                answer.add("datas", datas);
                return Answer.json(200, answer);
            }
            case "/ISO1817001":
                answer.addProperty("errorCode", 1000);
                answer.addProperty("errorMessage", "ok");
                answer.add("dataObjects", catalogue("adsdk_uroi.json", "stats"));
                return Answer.json(200, answer);
            case "/buytracker/events":
                JsonArray accepted = new JsonArray();
                if (data.has("events")) {
                    for (JsonElement event : data.getAsJsonArray("events")) {
                        accepted.add(event.getAsJsonObject().get("id"));
                    }
                }
                answer.add("accepted", accepted);
                break;
            case "/buytracker/userinfo":
            case "/buytracker/activate":
                JsonObject user = new JsonObject();
                String id = head.has("user_id") ? head.get("user_id").getAsString()
                        : head.has("android_id") && !head.get("android_id").isJsonNull()
                        ? head.get("android_id").getAsString() : UUID.randomUUID().toString();
                user.addProperty("user_id", id);
                user.addProperty("user_type", 0);
                user.addProperty("matched", false);
                user.addProperty("channel", String.valueOf(AppInfo.INSTANCE.getChannel()));
                answer.add("user_info", user);
                break;
            default:
                break;
        }
        answer.addProperty("error_code", AppInfo.successCode);
        return Answer.json(200, answer);
    }

    private static Answer oss(String method, String key, byte[] raw, HttpExchange exchange) {
        if ("PUT".equals(method) || "POST".equals(method)) {
            uploads.put(key, raw);
            received.add(method + " /oss/" + key + " " + raw.length + " bytes");
            exchange.getResponseHeaders().set("ETag", "\"" + sha256Hex(raw) + "\"");
            return new Answer(200, new byte[0], "text/plain");
        }
        byte[] data = uploads.get(key);
        return data == null ? Answer.json(404, error(404, "no object " + key)) : new Answer(200, data, contentType(key));
    }

    // --- codecs ------------------------------------------------------------------------------

    private static String secretOf(String group) {
        AppInfo info = AppInfo.INSTANCE;
        switch (group) {
            case "pay": return info.paymentApiSecret();
            case "face": return info.variantApiSecret();
            case "cloud": return info.encryptApiSecret();
            case "illus": return info.plainApiSecret();
            case "graphics": return info.graphicApiSecret();
            default: return null;
        }
    }

    /** The ad SDK's own services on the stats group, each with its DES key; null for the others. */
    private static Des adSdkDes(String group, String path) {
        if (!"stats".equals(group)) {
            return null;
        }
        switch (path) {
            case "/adsdk/abtest": return Des.create(Des.Which.Ab, null);
            case "/ISO1817001": return Des.create(Des.Which.URoi, null);
            default: return null;
        }
    }

    private static byte[] paymentKey() {
        return DesCrypto.INSTANCE.truncateKeyTo8(Base64.decode(AppInfo.INSTANCE.paymentDesKey(), Base64.DEFAULT));
    }

    /** The graphics backend's device parameter: DES/ECB under the graphics key, URL-safe Base64. */
    private static boolean knownDevice(String device) {
        if (device == null) {
            return false;
        }
        byte[] key = DesCrypto.INSTANCE.truncateKeyTo8(Base64.decode(AppInfo.INSTANCE.secretKeyGraphic(), Base64.DEFAULT));
        String json = DesCrypto.INSTANCE.decryptDesEcb(Base64.decode(device, Base64.URL_SAFE), key);
        try {
            JsonObject info = JsonParser.parseString(json).getAsJsonObject();
            return AppInfo.INSTANCE.getPackageName().equals(info.get("pkgname").getAsString());
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String decodeRequest(String group, byte[] raw) {
        if (raw.length == 0) {
            return "";
        }
        switch (group) {
            case "pay":
                return DesCrypto.INSTANCE.decryptDesEcb(raw, paymentKey());
            case "cloud":
                return DesCrypto.INSTANCE.decryptDesBase64(new String(raw, StandardCharsets.UTF_8),
                        AppInfo.INSTANCE.encryptApiKey(), false);
            default:
                return new String(raw, StandardCharsets.UTF_8);
        }
    }

    private static Answer encodeAnswer(String group, Answer answer) throws IOException {
        String text = new String(answer.body, StandardCharsets.UTF_8);
        try {
            switch (group) {
                case "pay":
                    return new Answer(answer.status, DesCrypto.INSTANCE.encryptDesEcb(answer.body, paymentKey()), answer.type);
                case "cloud":
                    return new Answer(answer.status, DesCrypto.INSTANCE.encryptDesBase64(text,
                            AppInfo.INSTANCE.encryptApiKey(), true).getBytes(StandardCharsets.UTF_8), answer.type);
                case "time":
                    return new Answer(answer.status, DesCrypto.INSTANCE.encryptDesBase64(text,
                            AppInfo.INSTANCE.desResponseKey(), false).getBytes(StandardCharsets.UTF_8), answer.type);
                default:
                    return answer;
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    // --- helpers -----------------------------------------------------------------------------

    /** A catalogue file with "{base}" replaced by the group's base URL; null when absent. */
    private static JsonElement catalogue(String name, String group) throws IOException {
        Path file = CATALOGUE.resolve(name);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{base}", urls.get(group)));
    }

    private static JsonObject envelope(JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("error_code", 0);
        json.add("error_message", null);
        json.add("data", data);
        return json;
    }

    private static JsonObject error(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error_code", code);
        json.addProperty("error_message", message);
        return json;
    }

    private static String input(String body, String key) {
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static String query(URI uri, String name) {
        String query = uri.getQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    private static int parseInt(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    private static String sha256(String text) {
        return sha256Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String sha256Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
