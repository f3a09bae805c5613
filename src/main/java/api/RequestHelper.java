/*
 * Sends the tracker's JSON requests to the statistics server through one shared OkHttp client.
 * post wraps a body as {"head": ..., "data": ...}. The head carries the package, the version code,
 * the tracker type, the device ids and, when the user store has it, the user id. post also reports
 * the outcome to an optional listener. postJson is the bare transport, and callers that send their
 * own body without the head use it directly.
 */
package api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;
import com.cs.bd.commerce.util.NetUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.activation.BuyTrackerImpl;
import app.config.AppInfo;
import app.audit.NetHelper;
import deviceid.DeviceIdUtils;
import deviceid.IdManager;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import store.UserStore;

/**
 * Posts the tracker's requests: each body goes with a head naming the app, its version and
 * channel, the device ids and, once known, the user id.
 */
public class RequestHelper implements NetHelper {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client serves all requests, so OkHttp reuses its connection pool; connecting and reading
     * each time out after 10 seconds.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private static final Gson GSON = new Gson();

    private final UserStore userStore;
    /**
     * Optional; while it is null, post skips the reports.
     */
    private NetHelper.Listener timeTracker;

    public RequestHelper(UserStore userStore) {
        this.userStore = userStore;
    }

    public void setTimeTracker(NetHelper.Listener timeTracker) {
        this.timeTracker = timeTracker;
    }

    @Override
    public int getSuccessCode() {
        return BuyTrackerImpl.getInstance().getConfig().getSuccessCode();
    }

    @Override
    public String post(String path, Object body) throws IOException {
        Context context = BuyTrackerImpl.getInstance().getContext();
        // When NetUtil.a returns false, nothing is sent: the listener gets state 0 and the caller
        // gets an IOException.
        if (!NetUtil.a(context)) {
            notifyState(0);
            throw new IOException("no network");
        }
        JsonObject json = new JsonObject();
        json.add("head", head(context));
        json.add("data", GSON.toJsonTree(body));
        // Only the postJson outcome is reported: true for any answer text, false for an
        // IOException, which is then rethrown unchanged.
        try {
            String answer = postJson(path, json.toString());
            if (timeTracker != null) {
                timeTracker.onResult(true);
            }
            return answer;
        } catch (IOException e) {
            if (timeTracker != null) {
                timeTracker.onResult(false);
            }
            throw e;
        }
    }

    private void notifyState(int state) {
        if (timeTracker != null) {
            timeTracker.onStateChanged(state);
        }
    }

    private JsonObject head(Context context) {
        JsonObject head = new JsonObject();
        head.addProperty("package", context.getPackageName());
        head.addProperty("version_code", versionCode(context));
        head.addProperty("type", BuyTrackerImpl.getInstance().getConfig().getType());
        head.addProperty("go_id", IdManager.getInstance().getGoIdCached());
        head.addProperty("android_id", DeviceIdUtils.getAndroidId(context));
        // user_id is left out, not sent empty, until the store has user info; a null store is
        // treated the same way.
        UserInfo userInfo = userStore == null ? null : userStore.getUserInfo();
        if (userInfo != null) {
            head.addProperty("user_id", userInfo.getUserId());
        }
        return head;
    }

    /**
     * Reads PackageInfo.versionCode; a package the manager cannot find gives 0.
     */
    private static long versionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Posts JSON text to a path of the attribution server and gives the answer's text. */
    public static String postJson(String path, String json) throws IOException {
        // The path is appended to the server address as it is, so it has to start with a slash, as
        // every path used in these files does.
        Request request = new Request.Builder()
                .url(serverUrl() + path)
                .post(RequestBody.create(json, JSON))
                .build();
        // try-with-resources closes the response on every path. A non-2xx status or a missing body
        // becomes an IOException naming the path and code, e.g. "/buytracker/audit HTTP 500".
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException(path + " HTTP " + response.code());
            }
            return response.body().string();
        }
    }

    /** The statistics server group's address, set like every base URL of the app. */
    static String serverUrl() {
        return AppInfo.config.INSTANCE.getStatsUrl();
    }
}
