/*
 * Fetches the per-source eCPM table used by UroiManager. request builds a JSON body from the
 * product key and device fields, encrypts it with Des, signs the plain text and sends it through
 * HttpClient with this object as listener. The response body is logged and parsed into a
 * UroiResponse. Success goes to the UroiCallback that was passed to request; a parse failure or a
 * transport error goes to onFailure with a reason code.
 */
package uroi;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.cs.bd.ad.http.decrypt.Des;

import logging.Logger;

import network.HttpClient;
import network.ParserBuilder;
import network.ProductConfig;

import java.net.URISyntaxException;

import listener.HttpListener;

import adsdk.AdEventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

import request.HttpRequest;

import response.HttpResponse;

import signature.SignatureUtils;

import util.AppUtils;
import util.DeviceInfo;
import util.StringUtils;

/**
 * URoi接口请求
 * 
 *
 */
public class UroiHttpRequest implements HttpListener {
	/**
	 * Assigned by request and read by both response paths. A new request on the same instance
	 * replaces it.
	 */
	public UroiCallback callback = null;

	@Override
	public void onException(HttpRequest request, int reason) {
		Logger.error("Ad_SDK_URoiStatistics", "AbTestHttpHandler onException reason="
				+ reason);
		if (callback != null) {
			callback.onFailure(reason);
		}
	}

	@Override
	public void onResponse(HttpRequest request, HttpResponse response) {
		String decryptData = StringUtils.fromBytes(response.getBody());

		// The body is logged in 2000-character slices. A 4500-character body, for example, gives
		// three lines: 0–2000, 2000–4000 and 4000–4500.
		for (int i = 0; i < decryptData.length(); i += 2000) {
			int end = Math.min(decryptData.length(), i + 2000);
			Logger.info("Ad_SDK_URoiStatistics", " responseStr="
					+ decryptData.substring(i, end));
		}

		UroiResponse responseObject = new UroiResponse();
		if (responseObject.parseResponse(decryptData)) {
			if (callback != null) {
				callback.onSuccess(responseObject, decryptData);
			}
			return;
		} else {
			onException(request, responseObject.errorCode);
		}
	}
	
	@Override
	public void onSent(HttpRequest request) {}

	/**
	 * 接口查询回调
	 */
	public interface UroiCallback {
		void onSuccess(UroiResponse response, String responseText);

		void onFailure(int reason);
	}

	/**
	 * The URL gets the current time as requestTime. The X-Signature header is computed over the
	 * unencrypted JSON, while the encrypted text is the POST body. The same Des instance is handed
	 * to the response parser.
	 */
	public void request(Context context, UroiCallback callback) {
		this.callback = callback;
		String url = AdEventDispatcher.getInstance().config.getServerUrl() + "/ISO1817001" + "?requestTime="
				+ System.currentTimeMillis();
		Des des = Des.create(Des.Which.URoi, context);
		try {
			HttpRequest httpRequest = new HttpRequest(url, this);
			JSONObject postJson = new JSONObject();

			// If building the JSON fails, the error is only logged. Whatever fields were already
			// put are still encrypted and sent.
			try {
				postJson.put("prodKey", ProductConfig.getParams().get("prodKey"));
				
				JSONObject headerJson = new JSONObject();
				headerJson.put("cversion", "" + AppUtils.getVersionCode(context, context.getPackageName()));
				headerJson.put("country", StringUtils.toUpperCase(DeviceInfo.getCountry(context)));
				headerJson.put("lang", StringUtils.toLowerCase(DeviceInfo.getLanguage(context)));
				headerJson.put("pkgName", context.getPackageName());
				headerJson.put("platform", "ANDROID");
				headerJson.put("androidid", DeviceInfo.getAndroidId(context));
				headerJson.put("model", android.os.Build.MODEL);
				headerJson.put("system", Build.VERSION.RELEASE);
				postJson.put("phead", headerJson);
			} catch (JSONException e) {
				Logger.error("Ad_SDK_URoiStatistics", "Exception = " + Log.getStackTraceString(e));
			}
			String data = postJson.toString();
			String encryptedData = des.encrypt(data);
			Logger.info("Ad_SDK_URoiStatistics", "postData = " + data);
			Logger.info("Ad_SDK_URoiStatistics", "encrypt postData = " + encryptedData);

			httpRequest.setPostData(encryptedData.getBytes());
			httpRequest.addHeader("X-Signature", SignatureUtils.sign(url, 1, data));
			httpRequest.addHeader("Content-Type", "application/json");
			httpRequest.setRequestType(1);
			httpRequest.setTimeout(15000);
			httpRequest.setPriority(10);
			httpRequest.setParser(new ParserBuilder(false).build(des));
			HttpClient.getInstance(context).execute(httpRequest, true);
		} catch (URISyntaxException e) {
			Logger.error("Ad_SDK_URoiStatistics", "Exception = " + Log.getStackTraceString(e));
		}
	}
}
