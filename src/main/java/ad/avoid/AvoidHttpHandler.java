/*
 * Builds the shield-switch request from a CountryState, sends it, and turns the reply into an
 * AvoidResponse for one AvoidResultListener. request checks the listener and the network.
 * createRequest then builds a JSON head (the base head plus cid, pversion, root and tablet flags)
 * and a body that the Des instance encrypts, and puts the request on the shared HttpRequestQueue
 * with this object as its RequestListener. The queue calls back onException or onFinish. Each path
 * reports a state code through CompatUtils.uploadAvoidRequest before the listener gets a result,
 * which is null on any failure. AvoidManager makes a new handler for each tick.
 */
package ad.avoid;

import android.content.Context;

import logging.Logger;

import com.cs.bd.ad.http.decrypt.Des;
import com.cs.bd.commerce.util.Machine;
import com.cs.bd.product.Product;

import http.BaseHttpHandler;
import http.HttpRequestQueue;
import http.HttpUrls;
import http.ResponseDecoder;

import java.util.HashMap;

import listener.RequestListener;

import manager.AdEventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

import request.HttpRequest;

import response.HttpResponse;

import statistic.CompatUtils;

import util.ConfigStore;
import util.HostConfig;
import util.NetUtil;
import util.RootChecker;
import util.StringUtils;

public class AvoidHttpHandler extends BaseHttpHandler implements RequestListener {
    /**
     * Receives the parsed reply, or null when there is no network, no usable cid, an error
     * building or running the request, or a body that is not valid JSON.
     */
    public static interface AvoidResultListener {
        void onResult(AvoidResponse result);
    }

    /**
     * request returns without doing anything while this is null, and the callbacks call it without
     * checking, so it must be set before a request is queued.
     */
    public AvoidResultListener mListener;

    public AvoidHttpHandler(Context c, AvoidResultListener l) {
        super(c);
        this.mListener = l;
    }

    /**
     * Fields keep their defaults (0, 0, false) unless success is 1 and a data object is present,
     * so an unsuccessful reply never reports shielded.
     */
    public static class AvoidResponse {
        public int success;
        public long currentTime;
        public boolean shielded;

        public AvoidResponse(JSONObject json) {
            success = json.optInt("success");
            json.optString("message");
            if (isSuccess()) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // Only the exact value 1 counts as shielded; a missing isShield reads as 0 and
                    // gives false.
                    shielded = 1 == data.optInt("isShield");
                    // Stays 0 when absent; onFinish passes this value on to the request report as
                    // the server time.
                    currentTime = data.optLong("currentTime");
                    data.optInt("shieldType");
                    data.optString("shieldReson");
                }
            }
        }

        public long getCurrentTime() {
            return currentTime;
        }

        public boolean isShielded() {
            return shielded;
        }

        /**
         * <br>
         * Description: 判断请求拉屏蔽开关是否成功
         * <br>
         */
        public boolean isSuccess() {
            return 1 == success;
        }
    }

    @Override
    public JSONObject createHeadParams() {
        // Extends the base head; a JSONException partway keeps the fields already put and still
        // returns the object.
        final JSONObject fullParams = super.createHeadParams();
        try {
            fullParams.put("cid", getCid());
            fullParams.put("pversion", 20);
            // Flags go out as 1/0 ints, not JSON booleans.
            fullParams.put("hasroot", RootChecker.isRooted() ? 1 : 0);
            fullParams.put("istablet", Machine.isTablet(mContext) ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fullParams;
    }

    /**
     * Returns null when the cid is below 1, so callers must treat null as "cannot request"; it
     * also returns null if building the HttpRequest throws, because req stays null.
     */
    public final HttpRequest createRequest(AvoidStore.CountryState c) {
        HashMap<String, String> p = new HashMap<String, String>();
        final JSONObject headObj = createHeadParams();
        // Reads cid back from the head, so the value that is checked is the one that is sent; -1
        // when it is absent.
        int cid = headObj.optInt("cid", -1);
        if (cid < 1) {
            Logger.warn("Ad_SDK", getLogTag() + "createRequest--> invalid cid:" + cid);
            return null;
        } else {
            // One Des instance encrypts the body and is also handed to the ResponseDecoder, so the
            // request and the decoding of its reply share it.
            final Des des = Des.create(Des.Which.Avoid, mContext);
            final JSONObject reqBodyObj = buildParams(c);
            final String shieldValidator = StringUtils.toJsonString(reqBodyObj);
            final String headString = StringUtils.toJsonString(headObj);
            p.put("phead", headString);
            p.put("shieldValidator", des.encrypt(shieldValidator));
            // Logs the body in plain form, before encryption, only when logging is on.
            if (Logger.isLogEnabled()) {
                Logger.info("Ad_SDK", getLogTag() + " url=" + HttpUrls.getAvoidUrl(mContext) +
                        " shieldValidator=" + shieldValidator + " param=" + p.toString());
            }
            HttpRequest req = null;
            try {
                req = new HttpRequest(HttpUrls.getAvoidUrl(mContext), this);
                req.setParamMap(p);
                req.setProtocol(1);
                // Timeout is 15,000 ms, which is 15 seconds.
                req.setTimeoutValue(15 * 1000);
                req.setRequestPriority(10);
                req.setOperator(new ResponseDecoder(false).setDes(des));
                if (HostConfig.getInstance(mContext).isCustomHost()) {
                    // For a package named com.example.app the header becomes
                    // advshield.com.example.app.
                    req.addHeader("Host", "advshield." + mContext.getPackageName());
                }
            } catch (Exception e) {
                Logger.error("Ad_SDK", getLogTag() + "createRequest-->error", e);
            }
            return req;
        }
    }

    /**
     * Country strings are sent as stored and may be null; VPN and SIM become 1/0. A JSONException
     * leaves a partial object.
     */
    public JSONObject buildParams(AvoidStore.CountryState country) {
        JSONObject param = new JSONObject();
        try {
            param.put("simCountry", country.simCountry);
            param.put("localCountry", country.localCountry);
            param.put("isVpn", country.vpnConnected ? 1 : 0);
            param.put("isSim", country.hasSim ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Uses the AdEventDispatcher cid first. Only when it converts to less than 1 does it read
     * cfg_commerce_cid from the product config. Any error while reading leaves cfgCid null, and
     * that null converts to the -1 default.
     */
    public final int getCid() {
        final String headerCid = AdEventDispatcher.getInstance().getCid();
        int cid = StringUtils.toInt(headerCid, -1);
        if (cid < 1) { // 这里做冗余，读cfg中的cid
            ConfigStore cs = new ConfigStore(Product.getConfigName(mContext));
            String cfgCid = null;
            try {
                cfgCid = cs.getValue("cfg_commerce_cid");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            cid = StringUtils.toInt(cfgCid, -1);
        }
        return cid;
    }

    public final String getLogTag() {
        return "AvoidHttpHandler:";
    }

    /**
     * With no network it reports state "2" with time 0 and calls back null without building a
     * request. A null request also gives a null callback.
     */
    public void request(AvoidStore.CountryState c) {
        if (mListener == null) {
            return;
        }
        if (!NetUtil.isNetworkOK(mContext)) {
            CompatUtils.uploadAvoidRequest(mContext, "2", 0L);
            mListener.onResult(null);
            return;
        }

        HttpRequest request = createRequest(c);
        if (request != null) {
            HttpRequestQueue.getInstance(mContext).addTask(request, true);
        } else {
            mListener.onResult(null);
        }
    }


    @Override
    public void onStart(HttpRequest request) {
    }


    @Override
    public void onException(HttpRequest request, int reason) {
        Logger.warn("Ad_SDK", getLogTag() + "onException-->reason=" + reason);
        // Reports state "3" with time 0 before the null callback.
        CompatUtils.uploadAvoidRequest(mContext, "3", 0L);
        mListener.onResult(null);
    }

    @Override
    public void onFinish(HttpRequest request, HttpResponse response) {
        String s = response.getResponse().toString();
        if (Logger.isLogEnabled())
            Logger.info("Ad_SDK", getLogTag() + "onFinish-->" + s);
        AvoidResponse result = null;
        // Starts at "1", so a body that fails to parse is reported like an unsuccessful reply;
        // only success == 1 gives "0".
        String normalState = "1";
        long currentTime = 0;
        try {
            JSONObject json = new JSONObject(s);
            result = new AvoidResponse(json);
            normalState = result.isSuccess() ? "0" : "1";
            currentTime = result.getCurrentTime();
        } catch (JSONException e) {
            Logger.error("Ad_SDK", getLogTag() + "onFinish-->", e);
        } finally {
            CompatUtils.uploadAvoidRequest(mContext, normalState, currentTime);
            mListener.onResult(result);
        }
    }


}
