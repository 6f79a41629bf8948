/*
 * Robolectric tests for the settings screens and the feedback page's log upload. Screens are
 * followed by taking the next started intent and building that activity. Uploads go to a
 * VendorServer started in each test, whose last recorded upload holds the id and the zipped bytes.
 * Upload failures are tested with an unwritable zip, no server and a reply that is not JSON. Each
 * one is checked by the loading dialog closing while the page stays open.
 */
package com.app.cloner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.cloner.api.Urls;
import com.ixdarex.android.R;
import com.ixdarex.android.StartAndUpdateTest;
import com.ixdarex.android.util.SLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import vendor.VendorServer;

/** Settings pages and the feedback log upload. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void gearOpensAboutFaqAndFeedback() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_setting).performClick();
        SettingActivity setting = next(main, SettingActivity.class);

        setting.findViewById(R.id.tv_about).performClick();
        AboutActivity about = next(setting, AboutActivity.class);
        assertEquals("Version:1.0", text(about, R.id.tv_version));
        about.findViewById(R.id.leftImg).performClick();
        // The toolbar's left image acts as back and finishes About.
        assertTrue(about.isFinishing());

        setting.findViewById(R.id.tv_help).performClick();
        // The FAQ text must match the asset file read from the source tree and decoded as UTF-8.
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets/protocol.txt")), "UTF-8"),
                text(next(setting, FaqActivity.class), R.id.tv_faq));

        setting.findViewById(R.id.tv_feedback).performClick();
        H5Activity h5 = next(setting, H5Activity.class);
        assertEquals("Feedback", text(h5, R.id.toolbar_title));
        assertEquals(Urls.FEEDBACK_URL, shadowOf(webView(h5)).getLastLoadedUrl());
    }

    @Test
    public void commitFeedbackUploadsZippedLogAndCloses() throws Exception {
        VendorServer server = VendorServer.start();
        // The uploaded zip is checked below for this exact line.
        SLog.d("feedback line");
        H5Activity h5 = h5();
        // as the page's script calls it: on a thread of its own
        Thread script = new Thread(() -> h5.commitFeedback("42"));
        script.start();
        // Joining makes sure commitFeedback has returned before waitFor starts running main-looper
        // work.
        script.join();
        waitFor(h5::isFinishing);
        assertEquals("42", server.lastUpload().id());
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.lastUpload().bytes()));
        assertEquals("log.txt", zip.getNextEntry().getName());
        assertTrue(new String(zip.readAllBytes()).contains("feedback line"));
    }

    @Test
    public void failedUploadKeepsPageAndNoLogClosesIt() throws Exception {
        VendorServer server = VendorServer.start();
        // Kept so the test can check, by identity, that the failed uploads record nothing new.
        VendorServer.Upload before = server.lastUpload();
        H5Activity noLog = h5();
        noLog.commitFeedback("1");
        waitFor(noLog::isFinishing);
        Thread[] called = new Thread[1];
        // UploadLog is started directly to learn which thread runs onSuccess; the assertion
        // requires the main looper's thread.
        new com.ixdarex.android.api.UploadLog(noLog, "1", new com.ixdarex.android.api.UploadLog.OnResponseListener() {
            public void onSuccess() {
                called[0] = Thread.currentThread();
            }

            public void onFail() {
            }
        }).start();
        waitFor(() -> called[0] != null);
        assertSame(Looper.getMainLooper().getThread(), called[0]);

        // a zip that cannot be written: a file stands where the external cache dir should be
        SLog.d("line");
        H5Activity h5 = h5();
        File cache = h5.getExternalCacheDir();
        // Both calls must succeed, which shows the folder was empty and is now a plain file.
        assertTrue(cache.delete() && cache.createNewFile());
        assertFailKeepsPage(h5);
        // The same object as before: the unwritable zip produced no upload.
        assertSame(before, server.lastUpload());

        // no server: an empty reply
        assertTrue(cache.delete());
        server.stop();
        assertFailKeepsPage(h5());

        // an error page that is not JSON
        HttpServer page = StartAndUpdateTest.errorPage();
        try {
            assertFailKeepsPage(h5());
        } finally {
            // Stopping the page server in finally keeps it from outliving the test even when the
            // assertion fails.
            page.stop(0);
        }
    }

    /**
     * Calls commitFeedback on the test thread and requires the loading dialog to be showing right
     * away. It then waits for the dialog to close and checks that the page did not finish.
     */
    private static void assertFailKeepsPage(H5Activity h5) throws Exception {
        h5.commitFeedback("2");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        assertFalse(h5.isFinishing());
    }

    private static H5Activity h5() {
        // Builds the feedback page directly, with a title resource and the feedback URL as extras.
        Intent intent = new Intent().putExtra("titleResId", R.string.feedback).putExtra("h5Url", Urls.FEEDBACK_URL);
        return Robolectric.buildActivity(H5Activity.class, intent).setup().get();
    }

    /**
     * Fails unless the next started activity is cls, then builds that activity from the same
     * intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static WebView webView(Activity activity) {
        // The WebView is taken as the first child of the root frame.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.app_h5_fl_root)).getChildAt(0);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Unlike ClonesTest's waitFor, this runs queued main-looper work without moving the clock
        // forward, and gives up after 10 s of real time.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
