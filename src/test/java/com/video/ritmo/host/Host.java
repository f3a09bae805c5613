package com.video.ritmo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import java.util.function.Function;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * What the host does for a user: start the launcher or an activity by intent, tap views, follow
 * started activities. A screen that is not in the build, or a view a screen does not show, ends
 * the walk there (null or false) with a line saying so.
 */
public final class Host {
    /** A user's pace between taps; the app ignores a second tap within half a second. */
    private static final long TAP_PAUSE = 700;

    private Host() {
    }

    /**
     * Grants the permissions the app asks for (an install that grants them, as `adb install -g`),
     * starts its declared content providers as a device does when the process starts, then the launcher.
     * The device's storage has room (about 2 GB free); the app's process is this JVM.
     */
    public static Activity launch() throws Exception {
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000);
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        String name = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(packages.getPackageInfo(name, PackageManager.GET_PERMISSIONS).requestedPermissions);
        for (ProviderInfo provider : packages.getPackageInfo(name, PackageManager.GET_PROVIDERS).providers) {
            ShadowContentResolver.getProvider(Uri.parse("content://" + provider.authority.split(";")[0]));
        }
        return start(packages.getLaunchIntentForPackage(name));
    }

    /** Starts the intent's activity as the system would, or returns null when its class is not built. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("-- stops: " + intent.getComponent().getShortClassName() + " is not in the build yet");
            return null;
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(200);
        return activity;
    }

    /** An intent for the activity of this app named by its class name, as a shell command sends it. */
    public static Intent intentFor(String className) {
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), className);
    }

    /** Runs the main looper's clock and lets background work go on, each for at least the given time. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.nanoTime() + millis * 1_000_000L;
        for (long clock = 0; clock < millis || System.nanoTime() < end; clock += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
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

    /** Taps the view with this id (its first link when only its text is clickable); false (and a line) when the screen shows none. */
    public static boolean click(Activity activity, int id) throws InterruptedException {
        String name = activity.getResources().getResourceEntryName(id);
        View view = activity.findViewById(id);
        if (view == null || !view.isShown()) {
            System.out.println("-- stops: " + activity.getClass().getSimpleName() + " shows no " + name);
            return false;
        }
        System.out.println("  tap: " + name);
        ClickableSpan[] links = view instanceof TextView && ((TextView) view).getText() instanceof Spanned
                ? ((Spanned) ((TextView) view).getText()).getSpans(0, ((TextView) view).length(), ClickableSpan.class)
                : new ClickableSpan[0];
        View tapped = view;
        tap(!view.hasOnClickListeners() && links.length > 0 ? () -> links[0].onClick(tapped) : tapped::performClick);
        return true;
    }

    /** Taps the shown text (the nearest clickable view holding it), scrolling the screen's list to it; false when the screen shows none. */
    public static boolean clickText(Activity activity, String text) throws InterruptedException {
        View view = find(activity.getWindow().getDecorView(), text);
        RecyclerView list = view == null ? list(activity.getWindow().getDecorView()) : null;
        for (int i = 0; list != null && view == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(100);
            view = find(list, text);
        }
        while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view == null || !view.hasOnClickListeners()) {
            System.out.println("-- stops: " + activity.getClass().getSimpleName() + " shows no \"" + text + "\" to tap");
            return false;
        }
        System.out.println("  tap: \"" + text + "\"");
        tap(view::performClick);
        return true;
    }

    /** Taps the item at this index of the innermost list with items under the view with this id, waiting a few seconds for it to fill. */
    public static boolean clickItem(Activity activity, int listId, int index) throws InterruptedException {
        return clickFound(activity, listId, "item " + index, list -> item(list, index));
    }

    /** Taps the item at this index of the list in the given row of the list with this id (a row of cards on Home). */
    public static boolean clickItem(Activity activity, int listId, int row, int index) throws InterruptedException {
        return clickFound(activity, listId, "item " + index + " of row " + row, list -> list instanceof ViewGroup
                && ((ViewGroup) list).getChildCount() > row ? item(((ViewGroup) list).getChildAt(row), index) : null);
    }

    /** Taps what the lookup finds under the view with this id, waiting a few seconds for it to show. */
    private static boolean clickFound(Activity activity, int listId, String what, Function<View, View> lookup)
            throws InterruptedException {
        View list = activity.findViewById(listId);
        View item = list == null ? null : lookup.apply(list);
        for (int waited = 0; list != null && item == null && waited < 5000; waited += 200) {
            idle(200);
            item = lookup.apply(list);
        }
        String listName = activity.getResources().getResourceEntryName(listId);
        if (item == null) {
            System.out.println("-- stops: " + activity.getClass().getSimpleName() + " shows no " + what + " in " + listName);
            return false;
        }
        System.out.println("  tap: " + what + " of " + listName);
        tap(item::performClick);
        return true;
    }

    /** Taps, lets the tap's work run at a user's pace and prints a toast it showed. */
    private static void tap(Runnable tap) throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        tap.run();
        idle(TAP_PAUSE);
        if (ShadowToast.shownToastCount() > toasts) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static View item(View view, int index) {
        if (!(view instanceof ViewGroup) || !view.isShown()) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View inner = item(group.getChildAt(i), index);
            if (inner != null) {
                return inner;
            }
        }
        return view instanceof RecyclerView && group.getChildCount() > index ? group.getChildAt(index) : null;
    }

    /** The first shown list with items, which a user scrolls to find a row. */
    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = list(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown text view under {@code view} whose text is exactly {@code text}, or null. */
    public static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints the screen: its activity and the text of each visible text view, lists by item count, then a dialog it shows. */
    public static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            System.out.println("  [dialog]");
            print(dialog.getWindow().getDecorView(), "    ");
        }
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
