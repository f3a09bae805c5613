/*
 * Builds ad plans from the cfgs array of a test response. Each plan holds four advertiser ids and
 * a list of requested module ids.
 */
package app.abtest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配置计划
 */

public class AdPlan {
    public List<Integer> modules;
    public List<Integer> advIds;

    public AdPlan() {
        this.modules = new ArrayList<>();
        this.advIds = new ArrayList<>();
    }

    public static AdPlan parse(JSONObject json) {
        // A null or empty object returns null, which parseList drops.
        if (json == null || json.length() < 1) {
            return null;
        }
        AdPlan plan = new AdPlan();
        json.optInt("advid");
        json.optString("plan");
        // Keys advid1 through advid4 are read in order, so advIds always holds four entries; a
        // missing key becomes -1, e.g. only advid1=5 gives [5, -1, -1, -1].
        for (int i = 1; i < 5; i++) {
            plan.advIds.add(json.optInt("advid" + i, -1));
        }
        JSONArray array = json.optJSONArray("modules");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                int req = obj.optInt("req_moduleid", -1);
                // Entries without a positive req_moduleid are skipped.
                if (req > 0) {
                    plan.modules.add(req);
                }
            }
        }
        return plan;
    }

    /**
     * Never returns null; an absent or empty array yields an empty list.
     */
    public static List<AdPlan> parseList(JSONArray array) {
        List<AdPlan> plans = new ArrayList<>();
        if (array == null || array.length() < 1) {
            return plans;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            AdPlan plan = parse(obj);
            if (plan != null) {
                plans.add(plan);
            }
        }
        return plans;
    }
}
