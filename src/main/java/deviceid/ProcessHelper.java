/*
 * A lazily created single instance holds the application context for the flag's preferences.
 * isMainProcess is static and asks ProcessUtils about the app object instead.
 */
package deviceid;

import android.content.Context;

import com.video.ritmo.base.component.BaseApp;

import process.ProcessUtils;

/**
 * Process checks for {@link IdManager}: only the main process fetches and backs up ids, and it
 * keeps a flag while an OAID result still has to be told to the other processes.
 */
public class ProcessHelper {

    private static ProcessHelper instance;

    private final Context context;

    private ProcessHelper(Context context) {
        // The application context is kept, so the instance does not hold on to an activity passed
        // in.
        this.context = context.getApplicationContext();
    }

    public static synchronized ProcessHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ProcessHelper(context);
        }
        return instance;
    }

    public static boolean isMainProcess() {
        return ProcessUtils.isMainProcess(BaseApp.Companion.getApp());
    }

    public void setOaidPending(boolean pending) {
        // apply writes the flag in the background; readers in the same process see the new value
        // at once.
        context.getSharedPreferences("device_id_process", Context.MODE_PRIVATE)
                .edit().putBoolean("oaid_pending", pending).apply();
    }
}
