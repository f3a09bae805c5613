/*
 * Robolectric tests of the launch path from the consent screen through the splash to home. Host
 * helpers launch the launcher activity, click views and follow the intents each screen starts, and
 * StandInServer is started once for the whole class. Consent lives in AppPrefs.INSTANCE and in
 * RitmoApp's initialized flag, which the first test reads both before and after the agree tap. The
 * last test calls the splash's private launchNextPage twice by reflection and counts how many home
 * starts come of it.
 */
package com.video.ritmo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import app.filter.type.AppPrefs;
import com.video.ritmo.R;
import com.video.ritmo.RitmoApp;
import com.video.ritmo.ui.home.HomeActivity;
import com.video.ritmo.ui.privacy.PrivacyDeclareActivity;
import com.video.ritmo.ui.splash.SplashActivity;
import java.lang.reflect.Method;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void launcherConsentSplashHome() throws Exception {
        RitmoApp app = (RitmoApp) RuntimeEnvironment.getApplication();
        // Initialization must not have happened before consent; the checks after the click show
        // that agreeing is what turns it on.
        assertFalse(app.getInitialized());
        Activity privacy = Host.launch();
        assertTrue(privacy instanceof PrivacyDeclareActivity);
        Host.click(privacy, R.id.tv_agree);
        assertTrue(AppPrefs.INSTANCE.isPrivacyAccepted());
        assertTrue(app.getInitialized());
        assertTrue(privacy.isFinishing());
        // The splash is given a longer wait than the consent screen before the screen after it
        // must appear.
        Activity splash = Host.follow(privacy, 5);
        assertTrue(splash instanceof SplashActivity);
        Activity home = Host.follow(splash, 20);
        assertTrue(home instanceof HomeActivity);
    }

    @Test
    public void storedConsentSkipsTheConsentScreen() throws Exception {
        // With consent already stored, the consent activity finishes at once and starts the splash
        // without being tapped.
        AppPrefs.INSTANCE.setPrivacyAgreed();
        Activity privacy = Host.launch();
        assertTrue(privacy.isFinishing());
        Intent next = Host.nextStarted(1);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void disagreeClosesWithoutConsent() throws Exception {
        Activity privacy = Host.launch();
        Host.click(privacy, R.id.tv_disagree);
        assertTrue(privacy.isFinishing());
        assertFalse(AppPrefs.INSTANCE.isPrivacyAccepted());
        // Null here means the disagree tap started no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void splashOpensHomeOnlyOnce() throws Exception {
        AppPrefs.INSTANCE.setPrivacyAgreed();
        ((RitmoApp) RuntimeEnvironment.getApplication()).initSdksOnce();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // launchNextPage is private, so it is reached by reflection; calling it twice in a row
        // models a repeated trigger.
        Method next = SplashActivity.class.getDeclaredMethod("launchNextPage");
        next.setAccessible(true);
        next.invoke(splash);
        next.invoke(splash);
        Host.idle(500);
        int homes = 0;
        Intent started;
        // Each getNextStartedActivity call removes one intent, so the loop drains the queue and
        // counts only HomeActivity starts, ignoring any other screen started on the way.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (HomeActivity.class.getName().equals(started.getComponent().getClassName())) homes++;
        }
        assertEquals(1, homes);
    }
}
