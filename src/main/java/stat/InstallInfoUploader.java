/*
 * Puts the app's install and update times into an ordered map, and the installer package too when
 * asked. It adds the user type and posts the map to the install endpoint on RequestTask's thread,
 * with no retries and no callback. A failed package lookup is only logged, so the body still goes
 * out with the user type alone.
 */
package stat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import api.RequestHelper;
import common.TrackerLog;
import task.RequestTask;

/**
 * Sends the install facts (install and update times, and with the store flag the installing
 * store) with the user's info to the attribution server.
 */
public class InstallInfoUploader {

    public static void upload(Context context, UserInfo userInfo, boolean withStoreInstall) {
        // LinkedHashMap keeps the keys in insertion order in the posted body.
        Map<String, Object> body = new LinkedHashMap<>();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            body.put("first_install_time", info.firstInstallTime);
            body.put("last_update_time", info.lastUpdateTime);
            if (withStoreInstall) {
                body.put("installer", pm.getInstallerPackageName(context.getPackageName()));
            }
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            TrackerLog.warn("install info: " + e);
        }
        body.put("user_type", userInfo.getUserType());
        RequestTask<String> task = new RequestTask<>(context);
        // The helper is built inside the call, so it is made on the executor thread after the
        // task's zero default delay.
        task.execute(() -> new RequestHelper(app.activation.BuyTrackerImpl.getInstance().userStore).post("/buytracker/install", body));
    }
}
