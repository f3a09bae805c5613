package com.video.ritmo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** What the host does for a user: start the launcher, tap views, follow started activities. */
public final class Host {
    private Host() {
    }

    public static Activity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launcher);
    }

    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(200);
        return activity;
    }

    /** Runs the main looper and lets background work go on for about the given time. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Waits up to the given seconds for the next activity a screen starts, and starts it. */
    public static Activity follow(Activity from, int seconds) throws Exception {
        Intent next = nextStarted(seconds);
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity in " + seconds + " s");
        }
        return start(next);
    }

    public static Intent nextStarted(int seconds) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            Intent next = app.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            idle(100);
        }
        return null;
    }

    public static void click(Activity activity, int id) throws InterruptedException {
        View view = activity.findViewById(id);
        System.out.println("  tap: " + activity.getResources().getResourceEntryName(id));
        view.performClick();
        idle(200);
    }

    /** Prints the screen: its activity and the text of each visible text view, lists by item count. */
    public static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            System.out.println(indent + "[list of " + ((RecyclerView) view).getAdapter().getItemCount() + " items]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
