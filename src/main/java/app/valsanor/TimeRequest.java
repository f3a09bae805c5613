/*
 * Builds a GET URL for the server time endpoint from device and app parameters, sends it through
 * the shared HttpExecutor with a DES operator, and reports back through a TimeResponseCallback.
 * onFinish passes the response body as a string, and onException passes null. send does nothing
 * without a callback and stops quietly if building the URL or the request throws.
 */
package app.valsanor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cs.bd.ad.http.decrypt.Des;
import com.cs.bd.ad.params.AdParams;

import callback.RequestListener;

import dispatch.AdEventDispatcher;

import http.DesOperator;
import http.HttpExecutor;
import http.ServerUrls;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import logging.Logger;

import request.THttpRequest;

import response.HttpResponse;

import utils.StringUtils;
import utils.SystemUtils;
import utils.TestConfig;

public class TimeRequest implements RequestListener {

    public Context appContext;
    public TimeResponseCallback callback;

    public TimeRequest(Context context, TimeResponseCallback callback) {
        this.appContext = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    public void onStart(THttpRequest request) {
    }

    @Override
    public void onException(THttpRequest request, int reason) {
        Logger.warn("ValsaNor", "TimeHttpHandler onException reason=" + reason);
        // The callback receives null here, which separates a failed request from a received body.
        callback.onTimeResponse(null);
    }

    @Override
    public void onFinish(THttpRequest request, HttpResponse response) {
        String result = StringUtils.toString(response.getResponse());
        if (Logger.isLogEnabled()) {
            Logger.debug("ValsaNor", "TimeHttpHandler:responseStr=" + result);
        }
        callback.onTimeResponse(result);
    }

    /**
     * 构建get参数的map
     */
    public Map<String, String> buildParams() {
        AdEventDispatcher eventDispatcher = AdEventDispatcher.getInstance();
        AdParams adParams = AdParams.getInstance(appContext);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("gzip", "0");
        paramsMap.put("cid", eventDispatcher.getCid());
        paramsMap.put("country", SystemUtils.getCountry(appContext));
        paramsMap.put("timezone", TimeZone.getDefault().getDisplayName());
        paramsMap.put("aid", SystemUtils.getAndroidId(appContext));
        paramsMap.put("pkgname", appContext.getPackageName());
        // user_from is sent only when AdParams has a non-empty value; every other key is always
        // present.
        if (!TextUtils.isEmpty(adParams.getUserFrom())) {
            paramsMap.put("user_from", adParams.getUserFrom());
        }
        return paramsMap;
    }

    /**
     * Builds the url with params.
     */
    public String buildUrl() {
        Map<String, String> paramsMap = buildParams();
        String baseUrl = ServerUrls.getTimeUrl(appContext);
        StringBuffer sb = new StringBuffer(baseUrl);
        sb.append("?");
        // HashMap gives no fixed order, so parameters may appear in any sequence. Only values go
        // through Uri.encode; names are appended as they are.
        Set<String> paramNameSet = paramsMap.keySet();
        for (String paramName : paramNameSet) {
            String paramValue = paramsMap.get(paramName);
            sb.append(paramName + "=" + Uri.encode(paramValue) + "&");
        }
        // This removes the trailing '&'. buildParams always adds six fixed keys, so the removed
        // character is never the '?', for example giving base?gzip=0&pkgname=a.b.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }


    public void send() {
        if (null == callback) {
            return;
        }
        THttpRequest request = null;
        // If URL or request creation fails, the exception is logged and the method returns without
        // calling the callback, so the caller receives no response at all.
        try {
            String url = buildUrl();
            if (Logger.isLogEnabled()) {
                Logger.debug("ValsaNor", "TimeHttpHandler url=" + url);
            }
            request = new THttpRequest(url, this);
        } catch (Exception e) {
            Logger.exception("ValsaNor", "TimeHttpHandler Create THttpRequest Exception", e);
        }

        if (null == request) {
            return;
        }
        // The DES operator and the request settings must be applied before execute hands the
        // request to the executor.
        Des des = Des.create(Des.Which.ValsaNor, appContext);
        request.setProtocol(0);
        request.setOperator(new DesOperator(false).setDes(des));
        request.setTimeoutValue(15000);
        request.setRequestPriority(10);
        // The Host header is overridden only in test-server mode, set to servertime. followed by
        // the package name.
        if (TestConfig.getInstance(appContext).isTestServer()) {
            request.addHeader("Host", "servertime." + appContext.getPackageName());
        }
        HttpExecutor.getInstance(appContext).execute(request, true);
    }

    public interface TimeResponseCallback {
        void onTimeResponse(String result);
    }

}
