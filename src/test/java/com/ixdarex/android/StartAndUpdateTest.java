/*
 * Robolectric tests for three flows: the splash screen's first-start privacy dialog, the home
 * screen's update tip, and the update download. The responses come from VendorServer, or from a
 * local substitute page. Each test builds an activity and then uses poll to run the main looper
 * until asynchronous work shows a dialog or starts an activity. The helpers press, openPolicy,
 * started and download then check button labels, dialog state and the intents that were started.
 * The tests share app-wide state through AppUtil preferences, the mutable package info and
 * FileProvider's cache, and reset puts the server and that cache back before and after every test.
 */
package com.ixdarex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.app.cloner.activity.H5Activity;
import com.app.cloner.activity.MainActivity;
import com.app.cloner.bean.UpdateBean;
import com.app.cloner.widget.UpdateAutoDia;
import com.ixdarex.android.activity.SplashActivity;
import com.ixdarex.android.api.OkHttpClientManager;
import com.ixdarex.android.mult.utils.AppUtil;
import com.ixdarex.android.widget.BaseDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import vendor.VendorServer;

/** Start and privacy agreement, the update tip on the home screen, and the update download. */
@RunWith(RobolectricTestRunner.class)
public class StartAndUpdateTest {
    /**
     * Base URL that privacy.html and agreement.html are expected under when the server answers;
     * without it the built-in AppCloner.html URL is expected instead.
     */
    private static final String SERVER = "http://static.app-service.example/protocal/AppCloner/10000/";
    /**
     * Fetched both by the dialog's download and, in updateDownloadsApkForInstaller, directly by
     * the test so the two byte arrays can be compared; APK + ".missing" names a file the server
     * lacks.
     */
    private static final String APK = "https://mfs.appvendor.example/download/com.ixdarex.android-2.apk";
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs both before and after each test, so a test that stopped the server with
     * VendorServer.start().stop() still has VendorServer.start() called again before the next
     * test.
     */
    @Before
    @After
    public void reset() throws Exception {
        VendorServer.start();
        // FileProvider caches its roots, but each test has its own files dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is opened with setAccessible and read with
        // get(null); clearing it makes the next FileProvider lookup rebuild its roots.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void firstStartAgreeOpensMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // poll returns as soon as the dialog exists, so the check also covers a dialog shown later
        // from queued main-thread or background work.
        assertTrue(poll(5000, () -> ShadowDialog.getLatestDialog() != null));
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The link in the dialog text and the stored protocol must both be the server-supplied
        // URL.
        assertEquals(SERVER + "privacy.html", openPolicy(splash, privacy));
        assertEquals(SERVER + "privacy.html", AppUtil.getProtocol(app));
        assertEquals(SERVER + "agreement.html", AppUtil.getAgreement(app));
        // press checks the label before clicking and checks afterwards that the dialog closed;
        // agreeing clears the first-use flag.
        press(privacy, R.id.dlg_right_btn, "agree");
        assertFalse(AppUtil.getIsFirstUse(app));
        started(splash, MainActivity.class);
    }

    @Test
    public void withoutServerBuiltInPolicyAndNotNowAsksAgain() throws Exception {
        VendorServer.start().stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(poll(5000, () -> ShadowDialog.getLatestDialog() != null));
        // The first "not now" replaces the privacy dialog with one whose left button is "detail",
        // and pressing that shows the privacy dialog again.
        press(ShadowDialog.getLatestDialog(), R.id.dlg_left_btn, "not now");
        press(ShadowDialog.getLatestDialog(), R.id.dlg_left_btn, "detail");
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("https://static.vendor.example/protocal/AppCloner/AppCloner.html", openPolicy(splash, again));
        press(again, R.id.dlg_left_btn, "not now");
        // A second "not now" leads to a dialog whose right button is "exit"; exiting finishes the
        // splash but leaves first use set, so the next start asks again.
        press(ShadowDialog.getLatestDialog(), R.id.dlg_right_btn, "exit");
        assertTrue(splash.isFinishing());
        assertTrue(AppUtil.getIsFirstUse(app));
    }

    @Test
    public void agreementAnswerThatIsNotJsonShowsBuiltInPolicy() throws Exception {
        // The vendor server is stopped first so that errorPage can bind the port named by the
        // http.proxyPort system property; requests sent through that proxy then get HTML instead
        // of JSON.
        VendorServer.start().stop();
        HttpServer page = errorPage();
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            assertTrue(poll(5000, () -> ShadowDialog.getLatestDialog() != null));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("https://static.vendor.example/protocal/AppCloner/AppCloner.html", AppUtil.getProtocol(app));
        } finally {
            page.stop(0);
        }
    }

    @Test
    public void dialogButtonsTakeOpaqueTextColours() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The two colours go to the left and the right button in that order; the buttons are only
        // checked after show().
        BaseDialog dialog = new BaseDialog(activity).setTextColor(Color.RED, Color.BLUE)
                .setLeftButton("no", -1, null).setRightButton("yes", -1, null);
        dialog.show();
        assertEquals(Color.RED, ((TextView) dialog.findViewById(R.id.dlg_left_btn)).getCurrentTextColor());
        assertEquals(Color.BLUE, ((TextView) dialog.findViewById(R.id.dlg_right_btn)).getCurrentTextColor());
    }

    @Test
    public void laterStartOpensMainAfterDelay() throws Exception {
        // With first use already cleared, no privacy dialog is shown and the splash proceeds on
        // its own.
        AppUtil.setIsFirstUse(app, false);
        long start = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(poll(5000, splash::isFinishing));
        // Setup to finish must take at least 1500 ms.
        assertTrue(System.currentTimeMillis() - start >= 1500);
        started(splash, MainActivity.class);
    }

    @Test
    public void homeScreenShowsServerUpdateTip() throws Exception {
        // Installed versionCode 1 against the server's answer, whose title reads 1.1, is expected
        // to show the tip with the server's title and message.
        home(1);
        assertTrue(tipShown(5000));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("New version 1.1", ((TextView) tip.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Faster clone start\nFixed shortcut names",
                ((TextView) tip.findViewById(R.id.tv_content)).getText().toString());
        tip.findViewById(R.id.btn_cancel).performClick();
        assertFalse(tip.isShowing());
    }

    @Test
    public void noTipWithoutNewerVersionOrServer() throws Exception {
        // At versionCode 2 no tip is expected; tipShown(1000) waits the whole second before
        // answering false.
        home(2);
        assertFalse(tipShown(1000));
        VendorServer.start().stop();
        home(1);
        assertFalse(tipShown(1000));
    }

    @Test
    public void updateDownloadsApkForInstaller() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // State 1: pressing update closes the tip at once, and the installer intent follows once
        // the download ends.
        Dialog dia = showTip(activity, 1, APK);
        dia.findViewById(R.id.btn_download).performClick();
        assertFalse(dia.isShowing());
        assertTrue(poll(5000, () -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.ixdarex.android.fileprovider", install.getData().getAuthority());
        // The content URI's path, taken under the files dir, is expected to name the downloaded
        // file.
        File apk = new File(activity.getFilesDir(), install.getData().getPath());
        try (InputStream sent = new URL(APK).openStream()) {
            assertArrayEquals(sent.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }

    @Test
    public void forcedUpdateStaysAndRestoresButtonAfterDownload() throws Exception {
        // versionCode 0 is expected to bring the forced tip: no cancel button, and back does not
        // close it, which download checks through isShowing.
        MainActivity home = home(0);
        assertTrue(tipShown(5000));
        Dialog forced = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, forced.findViewById(R.id.btn_cancel).getVisibility());
        forced.onBackPressed();
        download(forced);
        // The installer is started from the home activity that owns the forced tip.
        assertNotNull(shadowOf(home).getNextStartedActivity());
        // A file the server lacks: onFail restores the button, no installer.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // State 5 with a missing file: download still sees the button restored, but no intent is
        // started.
        download(showTip(activity, 5, APK + ".missing"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An unknown state: update only closes.
        Dialog unknown = showTip(activity, 3, APK);
        unknown.findViewById(R.id.btn_download).performClick();
        assertFalse(unknown.isShowing());
        // The second generation's dialog: on API 30 and later no storage permission is asked.
        com.ixdarex.android.bean.UpdateBean bean = new com.ixdarex.android.bean.UpdateBean();
        bean.state = 5;
        bean.messageinfo = "";
        bean.url = APK;
        com.ixdarex.android.widget.UpdateAutoDia second = new com.ixdarex.android.widget.UpdateAutoDia(activity);
        second.show();
        second.setTipState(bean);
        download(second);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadOfAMissingFileFails() throws Exception {
        File dir = app.getFilesDir();
        // A one-slot array, because the anonymous listener can only write to an effectively final
        // variable.
        String[] got = new String[1];
        OkHttpClientManager._downloadAsyn(APK + ".missing", dir.getPath(), new OkHttpClientManager.OnResponseListener() {
            public void onSuccess(Object obj) {
                got[0] = "success";
            }

            public void onFail(String msg) {
                got[0] = "fail";
            }
        });
        assertTrue(poll(5000, () -> got[0] != null));
        assertEquals("fail", got[0]);
        // A failed download must leave no file behind, and the blocking downFile must report false
        // for the same URL.
        assertFalse(new File(dir, "com.ixdarex.android-2.apk.missing").exists());
        assertFalse(OkHttpClientManager.downFile(APK + ".missing", new File(dir, "old.apk").getPath()));
    }

    /** In the vendor server's place: a page that is not JSON for every request. */
    public static HttpServer errorPage() throws Exception {
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        page.createContext("/", ex -> {
            // A length of 0 makes HttpServer send a chunked body of any length.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("<html>Server Error</html>".getBytes());
            ex.close();
        });
        page.start();
        return page;
    }

    /**
     * Each round idles the main looper so posted tasks run, then sleeps 20 ms to give background
     * threads time. The condition is read once more after the deadline, so a 5000 ms wait is about
     * 250 rounds and the result is always the latest value.
     */
    private static boolean poll(long ms, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    private static void press(Dialog dialog, int id, String text) {
        TextView button = dialog.findViewById(id);
        assertEquals(text, button.getText().toString());
        button.performClick();
        assertFalse(dialog.isShowing());
    }

    /** Taps the policy link; the URL of the page it opens. */
    private static String openPolicy(SplashActivity splash, Dialog dialog) {
        TextView content = dialog.findViewById(R.id.dlg_content);
        Spanned text = (Spanned) content.getText();
        // Only the first clickable span is tapped; the test fails with an index error if the text
        // has no span.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        // getNextStartedActivity consumes the intent, so each start can be checked only once.
        return started(splash, H5Activity.class).getStringExtra("h5Url");
    }

    /** Splash closes only for the home screen. */
    private static Intent started(SplashActivity splash, Class<?> screen) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // MainActivity must finish the splash, while H5Activity must leave it running underneath.
        assertEquals(screen == MainActivity.class, splash.isFinishing());
        return next;
    }

    private MainActivity home(int versionCode) {
        // Changes the versionCode that Robolectric's package manager reports for this app, before
        // MainActivity is built and its update check runs.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static boolean tipShown(long ms) throws InterruptedException {
        // Only the com.app.cloner UpdateAutoDia counts, so the privacy dialog or other dialogs do
        // not satisfy it.
        return poll(ms, () -> ShadowDialog.getLatestDialog() instanceof UpdateAutoDia);
    }

    /** "downloading" ignores taps until the download ends. */
    private static void download(Dialog dia) throws InterruptedException {
        TextView update = dia.findViewById(R.id.btn_download);
        update.performClick();
        assertEquals("downloading", update.getText().toString());
        // performClick returns false when no click listener runs, which shows that taps are
        // ignored while downloading.
        assertFalse(update.performClick());
        assertTrue(poll(5000, () -> update.getText().toString().equals("Update")));
        // Success and failure must both restore the label, the clickability and the listener, and
        // must leave the dialog open.
        assertTrue(update.isClickable() && update.hasOnClickListeners());
        assertTrue(dia.isShowing());
    }

    private static Dialog showTip(Activity activity, int state, String url) {
        UpdateBean bean = new UpdateBean();
        bean.state = state;
        bean.messageinfo = "";
        bean.url = url;
        // The dialog is shown before setTipState, the same order as in the second-generation case.
        UpdateAutoDia dia = new UpdateAutoDia(activity);
        dia.show();
        dia.setTipState(bean);
        return dia;
    }
}
