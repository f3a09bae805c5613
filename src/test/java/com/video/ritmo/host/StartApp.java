package com.video.ritmo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.video.ritmo.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

/**
 * The README's start command: the host's part only. Robolectric creates RitmoApp from the manifest;
 * this starts the launcher activity, taps what a user taps and follows the intents the screens send,
 * printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        System.out.println("stand-in server: " + StandInServer.start());
        Activity privacy = Host.launch();
        Host.show(privacy);
        Host.click(privacy, R.id.tv_agree);
        Activity splash = Host.follow(privacy, 5);
        Host.show(splash);
        Activity home = Host.follow(splash, 20);
        Host.show(home);
    }
}
