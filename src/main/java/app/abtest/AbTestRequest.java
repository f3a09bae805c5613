/*
 * Builds one module's A/B request for the ad SDK server and signs its plain JSON. It sends the
 * request DES-encrypted through the SDK's HttpClient, acts as that request's ConnectListener, and
 * reports back through RequestCallback. Each callback call carries the module id and an
 * AbTestResponse, whose text is null when the request failed.
 */
package app.abtest;

import android.content.Context;
import android.os.Build;

import com.cs.bd.ad.http.decrypt.Des;

import adsdk.AdEventDispatcher;
import connect.ConnectListener;
import logging.Logger;
import network.HttpClient;
import network.ParserBuilder;
import org.json.JSONException;
import org.json.JSONObject;
import request.HttpRequest;
import response.HttpResponse;
import signature.SignatureUtils;
import util.AppUtils;
import util.DeviceInfo;
import util.StringUtils;

/**
 * Asks the ad SDK's server for the A/B answer of one module, DES-encrypted both ways, and hands
 * the answer (or an unsuccessful one when none came) to the callback.
 */
public class AbTestRequest implements ConnectListener {
    private final Context context;
    private final String moduleId;
    private final RequestCallback callback;

    public interface RequestCallback {
        void onResult(String moduleId, AbTestResponse response);
    }

    public AbTestRequest(Context context, String moduleId, RequestCallback callback) {
        this.context = context;
        this.moduleId = moduleId;
        this.callback = callback;
    }

    public void execute() {
        // requestTime is the current epoch millis, so every request's URL differs; the same URL
        // string is signed below.
        String url = AdEventDispatcher.getInstance().getConfig().getServerUrl() + "/adsdk/abtest?requestTime="
                + System.currentTimeMillis();
        Des des = Des.create(Des.Which.Ab, context);
        JSONObject body = new JSONObject();
        try {
            // prodKey is null if the SDK has not been initialised yet, because Config reads it
            // from the AdParams.
            body.put("prodKey", AdEventDispatcher.getInstance().getConfig().getProdKey());
            // sid carries the module id as given, e.g. "130".
            body.put("sid", moduleId);
            JSONObject head = new JSONObject();
            head.put("cversion", String.valueOf(AppUtils.getVersionCode(context, context.getPackageName())));
            head.put("country", StringUtils.toUpperCase(DeviceInfo.getCountry(context)));
            head.put("lang", StringUtils.toLowerCase(DeviceInfo.getLanguage(context)));
            head.put("pkgName", context.getPackageName());
            head.put("platform", "ANDROID");
            head.put("androidid", DeviceInfo.getAndroidId(context));
            head.put("model", Build.MODEL);
            head.put("system", Build.VERSION.RELEASE);
            body.put("phead", head);
            HttpRequest request = new HttpRequest(url, this);
            String plain = body.toString();
            // The body goes out encrypted, while the X-Signature covers the URL and the plain
            // text, not the encrypted bytes.
            request.setPostData(des.encrypt(plain).getBytes());
            request.addHeader("X-Signature", SignatureUtils.sign(url, 1, plain));
            request.addHeader("Content-Type", "application/json");
            request.setRequestType(1);
            request.setTimeout(15000);
            // The parser gets the same Des instance that encrypted the body.
            request.setParser(new ParserBuilder(false).build(des));
            HttpClient.getInstance(context).execute(request, false);
        } catch (JSONException | java.net.URISyntaxException e) {
            // A failure while building the request is reported like a network failure, with no
            // request and reason 0, so the callback still hears back.
            onException(null, 0);
        }
    }

    @Override
    public void onStart(HttpRequest request) {
    }

    @Override
    public void onException(HttpRequest request, int reason) {
        Logger.error("Ad_SDK_abtest", "module " + moduleId + " request failed: " + reason);
        // The reason goes only to the log, so the callback cannot tell a build failure from a
        // network failure.
        callback.onResult(moduleId, new AbTestResponse(null));
    }

    @Override
    public void onFinish(HttpRequest request, HttpResponse response) {
        // No status check is made here: whatever body the client delivers becomes the response.
        callback.onResult(moduleId, new AbTestResponse(response.getBody()));
    }
}
