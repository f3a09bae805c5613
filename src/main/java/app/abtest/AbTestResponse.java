/*
 * Parses an A/B test server reply into a success flag, filter id and test id, and keeps the raw
 * JSON only when it parses as an object. Parsing stops at the first missing or false level
 * (success, datas, infos). In that case abtestId stays -1 and filterId stays 0.
 */
package app.abtest;

import org.json.JSONException;
import org.json.JSONObject;

public class AbTestResponse {
    private String json;



    private boolean success;
    private int filterId;
    private int abtestId;

    public AbTestResponse(String json) {
        this.abtestId = -1;
        parse(json);
    }

    private void parse(String json) {
        JSONObject jsonObject = null;
        try {
            // A null or malformed string leaves json null and success false, so getJson returns
            // null.
            if (json != null) {
                jsonObject = new JSONObject(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return;
        }
        this.json = json;

        this.success = jsonObject.optBoolean("success", false);
        if (!this.success) {
            return;
        }

        JSONObject datas = jsonObject.optJSONObject("datas");
        if (datas == null) {
            return;
        }

        JSONObject infos = datas.optJSONObject("infos");
        if (infos == null) {
            return;
        }

        this.filterId = infos.optInt("filter_id");
        // Example: infos {"filter_id":7} gives filterId 7 and abtestId -1.
        this.abtestId = infos.optInt("abtest_id", -1);

        AdPlan.parseList(infos.optJSONArray("cfgs"));
    }

    public int getAbtestId() {
        return abtestId;
    }

    public int getFilterId() {
        return filterId;
    }

    public String getJson() {
        return json;
    }

    public boolean isSuccess() {
        return success;
    }
}
