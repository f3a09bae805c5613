/*
 * Sends one "keyAction" event to the server and reports the outcome through an UploadCallback.
 * uploadBehavior builds a JSON body with the product key, a device header and user info. It then
 * encrypts the body with a Des instance, signs the plaintext together with the URL, and hands the
 * request to HttpClient with this object as the listener. The stored callback field is the state
 * those listener methods share: each upload overwrites it, so results go to the callback of the
 * most recent call.
 */
package app.ads.behavior;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.cs.bd.ad.http.decrypt.Des;
import com.cs.bd.ad.params.AdParams;

import common.DomainConfig;

import connect.ConnectListener;

import java.net.URISyntaxException;

import network.HttpClient;
import network.ParserBuilder;
import network.ProductConfig;

import org.json.JSONException;
import org.json.JSONObject;

import request.HttpRequest;
import response.HttpResponse;
import signature.SignatureUtils;

import logging.Logger;
import adsdk.AdEventDispatcher;
import util.AppUtils;
import util.DeviceInfo;
import util.StringUtils;

/**
 * 重点事件上传
 */
public class BehaviorUploader implements ConnectListener {
    /**
     * Sent as userInfo.accountId on every upload from this instance.
     */
    public final String accountId;
    /**
     * Assigned by uploadBehavior before the request is sent; onException checks it for null before
     * calling it.
     */
    public UploadCallback callback = null;

    public BehaviorUploader(String accountId) {
        this.accountId = accountId;
    }


    @Override
    public void onStart(HttpRequest request) {

    }

    @Override
    public void onException(HttpRequest request, int i) {
        // The int is the reason code supplied by the HTTP layer; it is only logged.
        Logger.error("Ad_SDK_behavior", "AbTestHttpHandler onException reason=" + i);
        if (callback != null) {
            callback.onError();
        }
    }

    /**
     * Returns null when READ_PHONE_STATE is not granted, on API levels above 28, or if getDeviceId
     * throws; the annotation silences lint because the runtime check below guards the call.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //检测权限是否获取
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            //android10及以上获取不到手机唯一标识码
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                try {
                    //获取唯一标识码
                    return telephonyManager.getDeviceId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public void onFinish(HttpRequest request, HttpResponse response) {
        // A status of 1 leads to onSuccess, and any other value leads to onError, including a
        // missing field (default 0); unparseable JSON also ends in onError through the catch.
        String dataStr = StringUtils.fromBytes(response.getResponse());
        Logger.info("Ad_SDK_behavior", "上传回调:" + dataStr);
        try {
            JSONObject responseJson = new JSONObject(dataStr);
            // 服务端返回 status = 1 表示成功
            int status = responseJson.optInt("status", 0);
            int code = responseJson.optInt("code", 0);
            if(status == 1){
                callback.onSuccess();
            }else{
                callback.onError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError();
        }
    }

    /**
     * 上传
     */
    public void uploadBehavior(Context context, UploadCallback callback) {
        // The callback is kept in a field because the result arrives later, through onFinish or
        // onException.
        this.callback = callback;
        DomainConfig domain = DomainConfig.getInstance(context);
        // The host comes from DomainConfig with a fixed "anvrf." prefix; requestTime carries the
        // current milliseconds and is part of the signed URL.
        String baseUrl = domain.getScheme() + "://anvrf." + domain.getHost();
        String urlStr = baseUrl + "/ISO1818005?requestTime=" + System.currentTimeMillis();
        Logger.info("Ad_SDK_behavior", "上传url " + urlStr);
        Des des = Des.create(Des.Which.BuyChannel, context);
        try {
            HttpRequest request = new HttpRequest(urlStr, this);
            JSONObject json = new JSONObject();
            // A JSONException here only stops filling fields; the upload still goes out with
            // whatever was put before the failure.
            try {
                json.put("prodKey", ProductConfig.getParams().get("prodKey"));
                // phead
                JSONObject p_head = new JSONObject();
                String cversion = AppUtils.getVersionCode(context, context.getPackageName()) + "";
                String countryCode = DeviceInfo.getCountry(context);
                String language = DeviceInfo.getLanguage(context);
                String pkgName = context.getPackageName();
                String platform = "ANDROID"; // 手机声明 "platform": "ANDROID"
                String androidid = DeviceInfo.getAndroidId(context);
                String model = Build.MODEL;
                String system = Build.VERSION.RELEASE;
                // org.json's put with a null value removes the key, so ua and oaid, and likewise
                // imei, channel, campaign, aidName and aid when null, are absent from the sent
                // JSON.
                String ua = null; // 没
                String oaid = null; // 没有
                String imei = getDeviceId(context);
                p_head.put("cversion", cversion);
                p_head.put("country", StringUtils.toUpperCase(countryCode));
                p_head.put("lang", StringUtils.toLowerCase(language));
                p_head.put("pkgName", pkgName);
                p_head.put("platform", platform);
                p_head.put("androidid", androidid);
                p_head.put("model", model);
                p_head.put("system", system);
                p_head.put("ua", ua);
                p_head.put("oaid", oaid);
                p_head.put("imei", imei);

                // userInfo
                JSONObject u_info = new JSONObject();
                // 渠道信息上报完整点
                String channel = AdParams.getInstance(context).getChannel();
                // userFrom is always sent as 1.
                u_info.put("userFrom", 1); // 默认就是 1
                u_info.put("channel", channel);
                u_info.put("campaign",null); // 默认null
                u_info.put("accountId", accountId);
                u_info.put("aidName",null); // 默认null
                u_info.put("aid",null); // 这个是null
                json.put("userInfo", u_info);
                json.put("phead", p_head);
                json.put("type", "keyAction"); // 事件类型：keyAction ： 关键行为事件
                json.put("eventTime", System.currentTimeMillis()); // 事件发生的时间戳，
                // This put replaces the prodKey written at the start, so the dispatcher config's
                // key is the one sent.
                json.put("prodKey", AdEventDispatcher.getInstance().getConfig().getProdKey());
            } catch (JSONException e) {
                Logger.error("Ad_SDK_behavior", "Exception = " + Log.getStackTraceString(e));
            }
            String postData = json.toString();
            // The body sent is the encrypted text, while the signature below is computed over the
            // plaintext postData and the URL.
            String base64Data = des.encrypt(postData);
            Logger.info("Ad_SDK_behavior", "postData = " + postData);
            Logger.info("Ad_SDK_behavior", "encrypt postData = " + base64Data);
            // String.getBytes uses the platform default charset, which is UTF-8 on Android.
            request.setPostData(base64Data.getBytes());
            String md5Sign = SignatureUtils.sign(urlStr, 1, postData);
            request.addHeader("X-Signature", md5Sign);
            request.addHeader("Content-Type", "application/json");
            request.setRequestType(1);
            // The timeout is 15000 ms, or 15 seconds.
            request.setTimeout(15000);
            request.setPriority(10);
            //加密解析
            ParserBuilder fantasyParser = new ParserBuilder(false);
            // The response parser is built around the same Des instance used to encrypt the
            // request.
            request.setParser(fantasyParser.build(des));
            // Completion is reported back through this object's ConnectListener methods.
            HttpClient.getInstance(context).execute(request, true);
        } catch (URISyntaxException e) {
            Logger.error("Ad_SDK_behavior", "Exception = " + Log.getStackTraceString(e));
        }
    }

    public interface UploadCallback {
        void onSuccess();

        void onError();
    }
}
