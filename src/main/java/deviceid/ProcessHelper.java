package deviceid;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.video.ritmo.base.component.BaseApp;

/**
 * Process checks for {@link IdManager}: only the main process fetches and backs up ids, and it
 * keeps a flag while an OAID result still has to be told to the other processes.
 */
public class ProcessHelper {

    private static ProcessHelper instance;

    private final Context context;

    private ProcessHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ProcessHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ProcessHelper(context);
        }
        return instance;
    }

    public static boolean isMainProcess() {
        BaseApp app = BaseApp.Companion.getApp();
        String name = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
        return name == null || name.equals(app.getPackageName());
    }

    public void setOaidPending(boolean pending) {
        context.getSharedPreferences("device_id_process", Context.MODE_PRIVATE)
                .edit().putBoolean("oaid_pending", pending).apply();
    }
}
