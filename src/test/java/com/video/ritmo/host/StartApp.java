/*
 * Runs the whole app once as the single Robolectric test, printing each screen a user passes
 * through. run starts the local server, registers the media provider and installs the device
 * shadows before Host.launch, so they are in place when the first activity runs. It then walks the
 * privacy screen, the splash and Home. Each job method starts from that same Home activity and
 * moves forward with next, which waits for the next started intent, starts it and prints it. A
 * missing screen or view ends only that job. Later jobs inherit what earlier ones left behind,
 * such as the drained intent queue and the files DeviceMediaStore writes.
 */
package com.video.ritmo.host;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import com.video.ritmo.R;
import com.video.ritmo.ui.debug.LogPrintActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import javax.imageio.ImageIO;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.StandInServer;

/**
 * The README's start command: the host's part only. Robolectric creates RitmoApp from the manifest;
 * this starts the launcher activity, taps what a user taps and follows the intents the screens send,
 * printing what each screen shows, through each job a user reaches from Home, then the two screens
 * that are only started by intent. A screen not in the build yet ends its job there. The device's
 * display, cameras and media hardware are the host's stand-ins (DeviceDisplay, DeviceCamera, DeviceMedia).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceDisplay.class, DeviceDisplay.Texture.class, DeviceCamera.Session.class, DeviceCamera.Reader.class, DeviceCamera.Image.class, DeviceMedia.Demuxer.class, DeviceMedia.Retriever.class, DeviceMedia.Codec.class, DeviceMedia.Muxer.class, DeviceMedia.Egl.class, DeviceMedia.EglExtension.class})
public class StartApp {

    @Test
    public void run() throws Exception {
        System.out.println("stand-in server: " + StandInServer.start());
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        DeviceMedia.install();
        DeviceCamera.install(RuntimeEnvironment.getApplication());
        // The first three screens use Host.follow, so if the agree tap does not lead on, the test
        // fails here. The jobs below only print and return.
        Activity privacy = Host.launch();
        Host.show(privacy);
        Host.click(privacy, R.id.tv_agree);
        Activity splash = Host.follow(privacy, 5);
        Host.show(splash);
        Activity home = Host.follow(splash, 20);
        // Home runs a further 2 s before it is printed.
        Host.idle(2000);
        Host.show(home);

        // The jobs run in this order against the one Home activity. Each job's next calls take
        // intents from the same queue, so an intent a job leaves unconsumed is picked up by the
        // next job's first wait.
        homePay(home);
        makeAVideo(home);
        payForATemplate(home);
        makeAVideoFromAVideo(home);
        twoFaces(home);
        settings(home);
        byIntent("com.video.ritmo.ui.debug.AppDebugActivity");
        logScreen();
    }

    /** A new user's Home offers the home scene's coupon ticket; taking it closes the ticket. */
    private static void homePay(Activity home) throws Exception {
        System.out.println("-- job: the home scene's pay screen");
        // No tap comes first: the ticket is expected to open from Home on its own. If nothing
        // starts within 10 s, next prints Home and the job ends.
        Activity ticket = next(home, 10);
        if (ticket != null && Host.click(ticket, R.id.btm_use)) {
            Host.show(home);
        }
    }

    /** Home card, template detail, use, gallery, pick, preview, a style, export, share, back Home; a paid style's lock. */
    private static void makeAVideo(Activity home) throws Exception {
        System.out.println("-- job: make a video from a template");
        // Card 0 of the innermost list under rv_home.
        if (!Host.clickItem(home, R.id.rv_home, 0)) {
            return;
        }
        // The screen after "use" gets 30 s, against the 10 s for the detail itself.
        Activity gallery = useTemplate(home, 30);
        // the camera cell opens photo capture: the other camera, a capture, its confirm (the face check) opens the preview
        if (gallery != null && Host.clickItem(gallery, R.id.gallery_container, 0)) {
            Activity capture = next(gallery, 10);
            if (capture != null && Host.click(capture, R.id.iv_switch) && Host.click(capture, R.id.btn_capture)) {
                // The capture gets 3 s to complete before the capture screen is printed.
                Host.idle(3000);
                Host.show(capture);
                if (Host.click(capture, R.id.view_confirm)) {
                    // The preview reached through capture is only printed; the job goes on tapping
                    // the gallery activity it already holds.
                    next(capture, 10);
                }
            }
        }
        // Cell 1 is the one after the camera cell that the step above used.
        if (gallery == null || !Host.clickItem(gallery, R.id.gallery_container, 1)) {
            return;
        }
        Activity preview = next(gallery, 30);
        if (preview == null || !Host.clickItem(preview, R.id.fl_selection, 0)) {
            return;
        }
        Activity share = save(preview);
        // The Home started from the share screen is only printed. The paid-style steps below
        // return to the same preview object.
        if (share != null && Host.click(share, R.id.btn_home)) {
            next(share, 10);
        }
        // a paid style: the lock overlay, whose button opens the pay screen
        if (Host.clickItem(preview, R.id.fl_selection, 1)) {
            Host.idle(3000);
            Host.show(preview);
            if (Host.click(preview, R.id.fl_unlock_now)) {
                next(preview, 10);
            }
            // Save with the paid style still selected: the save scene's coupon ticket, whose use opens the plans
            if (Host.click(preview, R.id.tv_save_template)) {
                Activity ticket = next(preview, 10);
                if (ticket != null && Host.click(ticket, R.id.btm_use)) {
                    next(ticket, 10);
                }
            }
        }
    }

    /** A video template's card: the gallery's video, its trim, a style's result in the preview, Save, the share screen. */
    private static void makeAVideoFromAVideo(Activity home) throws Exception {
        System.out.println("-- job: a template made from a video");
        // First card of rv_home's second laid-out row.
        if (!Host.clickItem(home, R.id.rv_home, 1, 0)) {
            return;
        }
        Activity gallery = useTemplate(home, 30);
        if (gallery == null || !Host.clickItem(gallery, R.id.gallery_container, 0)) {
            return;
        }
        Activity trim = next(gallery, 30);
        if (trim != null && Host.click(trim, R.id.tv_next)) {
            Activity preview = next(trim, 30);
            if (preview != null && Host.clickItem(preview, R.id.fl_selection, 0)) {
                // The share screen save returns is not used further here.
                save(preview);
            }
        }
    }

    /** A two-face template's card: "use" downloads its material, the two-face gallery fills a slot with each pick, next opens the preview with the multi-face style; Save, share. */
    private static void twoFaces(Activity home) throws Exception {
        System.out.println("-- job: a two-face template");
        // Second card of the same row used by the job before.
        if (!Host.clickItem(home, R.id.rv_home, 1, 1)) {
            return;
        }
        Activity gallery = useTemplate(home, 30);
        // Picks cells 1 and 2 to fill the two slots; if either pick fails, the job ends.
        if (gallery == null || !Host.clickItem(gallery, R.id.gallery_container, 1) || !Host.clickItem(gallery, R.id.gallery_container, 2)) {
            return;
        }
        // The gallery runs 2 s after the picks, so both filled slots show when it is printed.
        Host.idle(2000);
        Host.show(gallery);
        if (!Host.click(gallery, R.id.btn_next)) {
            return;
        }
        // the preview applies the template's own style, the multi-face swap, by itself
        Activity preview = next(gallery, 30);
        Activity share = preview == null ? null : save(preview);
        if (share != null) {
            Host.click(share, R.id.btn_share);
        }
    }

    /** The preview once its style's effects have run, then Save: the share screen it opens, shown once its player has started, or null. */
    private static Activity save(Activity preview) throws Exception {
        // Waits 10 s so the style's effects finish before the preview is printed and Save is
        // tapped. The share screen then gets up to 20 s to open and runs 1000 ms before it is
        // printed.
        Host.idle(10000);
        Host.show(preview);
        return Host.click(preview, R.id.tv_save_template) ? next(preview, 20, 1000) : null;
    }

    /** A paid template's card: its "use" opens the pay screen instead of the gallery. */
    private static void payForATemplate(Activity home) throws Exception {
        System.out.println("-- job: a paid template");
        // Item 1 of rv_home's innermost list. The screen that opens is printed by next, and the
        // result is discarded.
        if (Host.clickItem(home, R.id.rv_home, 1)) {
            useTemplate(home, 10);
        }
    }

    /** After a card tap on Home: its template detail and "use"; the screen that then opens, or null. */
    private static Activity useTemplate(Activity home, int seconds) throws Exception {
        // The detail always gets 10 s; seconds applies only to the screen that opens after "use".
        Activity detail = next(home, 10);
        if (detail == null || !Host.click(detail, R.id.btn_use)) {
            return null;
        }
        return next(detail, seconds);
    }

    /** Settings, FAQ and an answer, contact, then the premium row to the pay screen: a purchase without WeChat, then one with it. */
    private static void settings(Activity home) throws Exception {
        System.out.println("-- job: settings");
        if (!Host.click(home, R.id.iv_setting)) {
            return;
        }
        Activity settings = next(home, 10);
        if (settings == null) {
            return;
        }
        // Rows are matched by their exact string-resource text in the current configuration,
        // through clickText.
        if (Host.clickText(settings, settings.getString(R.string.setting_faq))) {
            Activity faq = next(settings, 10);
            // The answer is expected to open on the FAQ screen itself, so the screen is printed
            // rather than followed.
            if (faq != null && Host.clickItem(faq, R.id.faq_container, 0)) {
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
                // The pay screen gets 3 s after the tap before it is printed.
                Host.idle(3000);
                Host.show(pay);
                // with WeChat on the device: the notice closed, pay again; WeChat answers, the pay server decides
                if (Host.click(pay, R.id.tv_wx_unsupport_ok)) {
                    WeChatHost.purchase(pay, R.id.tv_pay_button);
                }
            }
        }
    }

    // The printed name is the text after the last dot. start returns null when the class is not
    // built, and then nothing more is printed. The activity is started directly, not waited for on
    // the intent queue.
    private static void byIntent(String className) throws Exception {
        System.out.println("-- job: " + className.substring(className.lastIndexOf('.') + 1) + " by intent");
        Activity activity = Host.start(Host.intentFor(className));
        if (activity != null) {
            Host.idle(1000);
            Host.show(activity);
        }
    }

    /** The log screen, started by intent, lists the app's lines that the device's logcat prints; a tag picked in its spinner filters them. */
    private static void logScreen() throws Exception {
        System.out.println("-- job: LogPrintActivity by intent");
        // LogPrintActivity is referenced at compile time, so its class resolves and start does not
        // take its not-built path.
        LogPrintActivity log = (LogPrintActivity) Host.start(Host.intentFor(LogPrintActivity.class.getName()));
        // Polls every 200 ms, up to 10 s of counted time, until the adapter holds lines; the
        // screen is printed either way.
        for (int waited = 0; log.adapter.getItemCount() == 0 && waited < 10_000; waited += 200) {
            Host.idle(200);
        }
        Host.show(log);
        // Takes the last category, which needs at least one. indexOf returns the first equal
        // entry, so with duplicate names an earlier position is selected.
        String tag = log.categories.get(log.categories.size() - 1);
        System.out.println("  pick: " + tag);
        log.spinner.setSelection(log.categories.indexOf(tag));
        // The spinner selection gets 500 ms to apply its filter before the screen is printed
        // again.
        Host.idle(500);
        Host.show(log);
    }

    /** The device's media store as the host has it: two pictures and one video, taken with the camera. */
    public static class DeviceMediaStore extends ContentProvider {
        /**
         * Cache of the two picture files for this provider instance, filled on first use by
         * picture.
         */
        private final File[] pictures = new File[2];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String path = uri.getPath();
            // The path decides the rows. A path containing /video/ or /audio/ gets no pictures,
            // and one containing /images/ or /audio/ gets no video. An audio query is therefore
            // empty, an images query has ids 1 and 3, a video query has id 2, and any other path
            // gets all three rows, pictures first.
            if (!path.contains("/video/") && !path.contains("/audio/")) {
                cursor.addRow(row(projection, 1L, "face.png", "image/png", picture(0), null));
                cursor.addRow(row(projection, 3L, "face2.png", "image/png", picture(1), null));
            }
            if (!path.contains("/images/") && !path.contains("/audio/")) {
                cursor.addRow(row(projection, 2L, "clip.mp4", "video/mp4", video(), 3000L));
            }
            return cursor;
        }

        /**
         * Fills each requested column by name. _size reads the file's current length, a picture's
         * duration is null, and any other column gets the Integer 480.
         */
        private static Object[] row(String[] projection, long id, String name, String mime, File file, Long duration) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case "_id": row[i] = id; break;
                    case "_display_name": row[i] = name; break;
                    case "bucket_display_name": row[i] = "Camera"; break;
                    case "mime_type": row[i] = mime; break;
                    case "_data": row[i] = file.getPath(); break;
                    case "_size": row[i] = file.length(); break;
                    case "duration": row[i] = duration; break;
                    default: row[i] = 480;
                }
            }
            return row;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            String id = uri.getLastPathSegment();
            // Maps the last path segment to a file: 2 is the video, 3 the second picture, and
            // anything else, including 1, the first picture. This matches the ids query hands out.
            File file = id.equals("2") ? video() : picture(id.equals("3") ? 1 : 0);
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /** A video taken with the camera: a copy of the stand-in's preview clip. */
        private File video() {
            // Copied once into the app's external files directory and reused afterward. The source
            // path is relative to the working directory, so the test must run from the directory
            // that holds stubs.
            File video = new File(getContext().getExternalFilesDir(null), "DCIM/clip.mp4");
            if (!video.exists()) {
                video.getParentFile().mkdirs();
                try {
                    java.nio.file.Files.copy(new File("stubs/server/catalogue/files/preview_201.mp4").toPath(), video.toPath());
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return video;
        }

        /** The first picture, a pink face, or the second, a yellow one. */
        private File picture(int index) {
            // The PNG is written the first time each index is asked for in this provider instance,
            // overwriting any file of that name.
            if (pictures[index] == null) {
                pictures[index] = new File(getContext().getExternalFilesDir(null), index == 0 ? "DCIM/face.png" : "DCIM/face2.png");
                pictures[index].getParentFile().mkdirs();
                try {
                    // A black 480 by 480 image with a filled 240 by 320 oval at (120, 80), centred
                    // horizontally: 120 plus half of 240 is 240.
                    BufferedImage image = new BufferedImage(480, 480, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = image.createGraphics();
                    g.setColor(index == 0 ? Color.PINK : Color.YELLOW);
                    g.fillOval(120, 80, 240, 320);
                    ImageIO.write(image, "png", pictures[index]);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return pictures[index];
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports image/png, the video's id 2 included.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored: insert returns null, and delete and update report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Follows to the next screen and prints it; null (and what the screen shows) when it opens none, or that screen is not in the build yet. */
    private static Activity next(Activity from, int seconds) throws Exception {
        // A runMillis of 0 makes idle run no step, so the screen is printed right after start's
        // own 200 ms idle.
        return next(from, seconds, 0);
    }

    /** As next, printing the screen after it has run for the given time. */
    private static Activity next(Activity from, int seconds, long runMillis) throws Exception {
        // Unlike Host.follow, a timeout prints the old screen and returns null instead of failing
        // the test.
        Intent intent = Host.nextStarted(seconds);
        if (intent == null) {
            System.out.println("-- stops: " + from.getClass().getSimpleName() + " opened no screen in " + seconds + " s; it shows:");
            Host.show(from);
            return null;
        }
        // start returns null when the class is not built; it has already printed a line, so
        // nothing else is shown.
        Activity activity = Host.start(intent);
        if (activity != null) {
            Host.idle(runMillis);
            Host.show(activity);
        }
        return activity;
    }
}
