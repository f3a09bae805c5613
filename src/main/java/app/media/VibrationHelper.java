/*
 * Triggers one short, 50-millisecond device vibration through the system vibrator service.
 */
package app.media;

import android.content.Context;
import android.os.Vibrator;

//震动工具类
public class VibrationHelper {

    public static void vibrate(Context context) {
        Vibrator vibrator=(Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(50);
    }
}
