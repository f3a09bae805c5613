package com.video.ritmo.host;

import android.app.Activity;
import com.video.ritmo.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

/**
 * The README's start command: the host's part only. Robolectric creates RitmoApp from the manifest;
 * this starts the launcher activity, taps what a user taps and follows the intents the screens send,
 * printing what each screen shows, through each job a user reaches from Home, then the two screens
 * that are only started by intent. A screen not in the build yet ends its job there.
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
        Host.idle(2000);
        Host.show(home);

        makeAVideo(home);
        settings(home);
        byIntent("com.video.ritmo.ui.debug.AppDebugActivity");
        byIntent("com.video.ritmo.ui.debug.LogPrintActivity");
    }

    /** Home card, template detail, use, gallery, pick, preview, a style, export, share, back Home. */
    private static void makeAVideo(Activity home) throws Exception {
        System.out.println("-- job: make a video from a template");
        if (!Host.clickFirstItem(home, R.id.rv_home)) {
            return;
        }
        Activity detail = next(home, 10);
        if (detail == null || !Host.click(detail, R.id.btn_use)) {
            return;
        }
        Activity gallery = next(detail, 30);
        if (gallery == null || !Host.clickFirstItem(gallery, R.id.gallery_container)) {
            return;
        }
        Activity preview = next(gallery, 30);
        if (preview == null || !Host.clickFirstItem(preview, R.id.fl_selection)) {
            return;
        }
        Host.idle(10000);
        Host.show(preview);
        if (!Host.click(preview, R.id.tv_save_template)) {
            return;
        }
        Activity share = next(preview, 60);
        if (share != null && Host.click(share, R.id.btn_home)) {
            next(share, 10);
        }
    }

    /** Settings, FAQ and an answer, contact, then the premium row to the pay screen and a WeChat purchase. */
    private static void settings(Activity home) throws Exception {
        System.out.println("-- job: settings");
        if (!Host.click(home, R.id.iv_setting)) {
            return;
        }
        Activity settings = next(home, 10);
        if (settings == null) {
            return;
        }
        if (Host.clickText(settings, settings.getString(R.string.setting_faq))) {
            Activity faq = next(settings, 10);
            if (faq != null && Host.clickFirstItem(faq, R.id.faq_container)) {
                Host.show(faq);
            }
        }
        if (Host.clickText(settings, settings.getString(R.string.setting_contact))) {
            Activity contact = next(settings, 10);
            if (contact != null && Host.click(contact, R.id.btn_email)) {
                Host.show(contact);
            }
        }
        if (Host.clickText(settings, settings.getString(R.string.setting_premium_title))) {
            Activity pay = next(settings, 10);
            if (pay != null && Host.click(pay, R.id.tv_pay_button)) {
                Host.idle(3000);
                Host.show(pay);
            }
        }
    }

    private static void byIntent(String className) throws Exception {
        System.out.println("-- job: " + className.substring(className.lastIndexOf('.') + 1) + " by intent");
        Activity activity = Host.start(Host.intentFor(className));
        if (activity != null) {
            Host.idle(1000);
            Host.show(activity);
        }
    }

    /** Follows to the next screen and prints it; null when that screen is not in the build yet. */
    private static Activity next(Activity from, int seconds) throws Exception {
        Activity activity = Host.follow(from, seconds);
        if (activity != null) {
            Host.show(activity);
        }
        return activity;
    }
}
