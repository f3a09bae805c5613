/*
 * Parses the eCPM response JSON into two lookup tables: one keyed by source and then placement,
 * and one keyed by placement alone. parseResponse fills both through putEcpm, and the getters
 * return 0 for anything missing. The tables are replaced only when the error code and the
 * dataObjects array pass their checks.
 */
package uroi;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

/**
 * URoi数据响应的解析
 *
 */
public class UroiResponse {
    /**
     * Set from the response's errorCode field, and only 1000 counts as success. If the text was
     * empty or not valid JSON, it keeps its earlier value, which is 0 on a new object.
     */
    public int errorCode;

    /**
     * src -> { placementid -> ecpm }
     */
    public HashMap<String, HashMap<String, Double>> sourceEcpms = new HashMap<>();
    /**
     * placementid -> ecpm
     */
    public HashMap<String, Double> placementEcpms = new HashMap<>();

    public UroiResponse() {

    }

    /**
     * Returns false for empty text, an errorCode other than 1000, a missing or empty dataObjects
     * array, or a JSON error. The maps are cleared only after the array check passes, so those
     * early failures leave previous data in place.
     */
    public boolean parseResponse(String responseText) {
        if (TextUtils.isEmpty(responseText)) {
            Logger.error("Ad_SDK", "URoi data is empty");
            return false;
        }
        try {
            JSONObject responseObject = new JSONObject(responseText);
            errorCode = responseObject.optInt("errorCode");
            responseObject.optString("errorMessage");
            //响应错误
            if (errorCode != 1000) {
                Logger.error("Ad_SDK", "URoi errorCode = " + errorCode);
                return false;
            }
            //数据项
            JSONArray dataItemArray = responseObject.optJSONArray("dataObjects");
            if (dataItemArray == null || dataItemArray.length() <= 0) {
                Logger.error("Ad_SDK", "URoi dataObjects == null");
                return false;
            }
            sourceEcpms.clear();
            placementEcpms.clear();

            //解析数据项
            JSONObject dataItem;
            String src, placementid;
            double ecpm;

            for (int i = 0; i < dataItemArray.length(); i++) {
				dataItem = dataItemArray.getJSONObject(i);

				ecpm = 0;
				placementid = dataItem.optString("placementId");

				try {
				    // org.json's optDouble returns NaN for a missing or non-numeric ecpm. That NaN
				    // is stored, and in reportAdEvent it fails the cpm > 0 test.
				    ecpm = dataItem.optDouble("ecpm");
				} catch (Exception e) {
				    e.printStackTrace();
				}

				src = dataItem.optString("src");
				putEcpm(src, placementid, ecpm);
			}
			return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A later entry with the same placement overwrites the earlier one. In placementEcpms this
     * holds even across different sources, because that map is keyed by placement only.
     */
    public final void putEcpm(String src, String placement, double ecpm) {
        HashMap<String, Double> ecpmMap = sourceEcpms.get(src);
        if (ecpmMap == null) {
            ecpmMap = new HashMap<>();
            sourceEcpms.put(src, ecpmMap);
        }
        placementEcpms.put(placement, ecpm);

        //按数据来源分类
        ecpmMap.put(placement, ecpm);
    }

    public double getEcpm(String placement) {
        Double ecpm = placementEcpms.get(placement);
        if (ecpm == null) {
            return 0;
        } else {
            return ecpm;
        }
    }

    /**
     * Returns 0 when either the source or the placement is unknown. Callers cannot tell that case
     * apart from a stored eCPM of 0.
     */
    public double getEcpmBySource(String source, String placement) {
        HashMap<String, Double> ecpmMap = sourceEcpms.get(source);
        if (ecpmMap == null) return 0;

        Double ecpm = ecpmMap.get(placement);
        if (ecpm == null) {
            return 0;
        } else {
            return ecpm;
        }
    }
}
