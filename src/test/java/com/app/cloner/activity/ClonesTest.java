/*
 * Robolectric tests for the clone home screen. Each test seeds the shadow package manager and
 * VirtualCore with apps and virtual users, drives MainActivity and the screens it opens, and
 * checks the tiles, dialogs, broadcasts and SpUtil names that result. Subscription state comes
 * from IabHelper test purchases, which are cleared after each test. Results that arrive from other
 * threads are awaited with waitFor. Clone names are read under the package name for user 0 and the
 * package name plus the user id for other users, as the assertions show.
 */
package com.app.cloner.activity;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.app.cloner.bean.AppInfoLite;
import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.os.VUserManager;
import com.ixdarex.android.R;
import com.ixdarex.android.db.SpUtil;
import com.ixdarex.android.googlepay.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ClonesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final VirtualCore core = VirtualCore.get();

    @After
    public void tearDown() {
        // Without this, purchases added by one test would carry into later tests and skip their
        // subscription prompts.
        IabHelper.clearPurchasesForTest();
    }

    @Test
    public void homeGridShowsATilePerUserAndSurvivesEarlyResume() throws Exception {
        cloned("a.foo", "Foo", 2);
        SpUtil.putString(app, "a.foo", "Mine");
        SpUtil.putString(app, "a.foo2", "Work");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume()
                .pause().resume().visible().get();
        // Resuming twice before the list has loaded must still give exactly three clone tiles and
        // one Add app tile. The exact string match also rejects duplicate tiles.
        waitFor(() -> tiles(main).equals("Foo2,Work,Mine,Add app,"));
    }

    @Test
    public void addCloneFromAppListAsksSubscriptionThenInstallsForTheNextFreeUser() throws Exception {
        // Only Foo is on the device, so the installed list should show it alone.
        deviceApp("a.foo", "Foo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no clones, the grid holds only the Add app tile, so tile 0 is the one that opens
        // the app list.
        waitFor(() -> tiles(main).equals("Add app,"));
        tile(main, 0).performClick();
        Intent toList = shadowOf(main).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), toList.getComponent().getClassName());
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, toList).setup().get();
        RecyclerView installed = list.findViewById(R.id.rv_installed_apps);
        RecyclerView recommended = list.findViewById(R.id.rv_recommend_apps);
        waitFor(() -> texts(installed).equals("Foo,"));
        assertEquals("facebook,Twitter,Snapchat,Instagram,Pinterest,Tiktok,", texts(recommended));
        // The first recommended app is not on the device, so tapping add shows a notice instead of
        // returning a result.
        recommended.getChildAt(0).findViewById(R.id.tv_add).performClick();
        assertEquals(list.getString(R.string.not_installed_official_app), dialogText());
        installed.getChildAt(0).findViewById(R.id.tv_add).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_name)).setText(" Work ");
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_right_btn).performClick();
        Intent result = shadowOf(list).getResultIntent();

        // Without a subscription, the main screen answers this result with the subscription prompt
        // and installs nothing.
        shadowOf(main).receiveResult(toList, shadowOf(list).getResultCode(), result);
        waitFor(() -> dialogText().equals(main.getString(R.string.need_subscription)));
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_right_btn).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(core.getInstalledAppInfo("a.foo", 0));

        // With appcloner_01 bought, the same result is now accepted.
        IabHelper.addPurchaseForTest("appcloner_01");
        long start = System.currentTimeMillis();
        shadowOf(main).receiveResult(toList, RESULT_OK, result);
        waitFor(() -> tiles(main).equals("Work,Add app,"));
        // The new tile may not appear before 1500 ms have passed since the result was delivered.
        assertTrue(System.currentTimeMillis() - start >= 1500);
        assertTrue(core.isAppInstalledAsUser(0, "a.foo"));
        assertEquals("Work", SpUtil.getString(app, "a.foo", ""));

        // The vname extra replaces the name. The clone goes to a new user 1, named Space 2, with
        // its name stored under a.foo1.
        shadowOf(main).receiveResult(toList, RESULT_OK, result.putExtra("vname", "Second"));
        waitFor(() -> tiles(main).equals("Work,Second,Add app,"));
        assertEquals("Space 2", VUserManager.get().getUserInfo(1).name);
        assertEquals("Second", SpUtil.getString(app, "a.foo1", ""));
        // Users [0, 1, 3]: the next free one is 2.
        VUserManager.get().createUser("", 0);
        VUserManager.get().createUser("", 0);
        core.installPackageAsUser(3, "a.foo");
        // The same result again must pick the lowest user id that lacks the package, not the
        // highest id plus one.
        shadowOf(main).receiveResult(toList, RESULT_OK, result);
        waitFor(() -> core.isAppInstalledAsUser(2, "a.foo"));
    }

    @Test
    public void failedInstallClosesTheLoadingDialogAndSaysSo() throws Exception {
        // The purchase up front keeps the subscription prompt away, so the failed install is what
        // gets tested.
        IabHelper.addPurchaseForTest("appcloner_01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> tiles(main).equals("Add app,"));
        tile(main, 0).performClick();
        // The result points at an APK path that does not exist, so the install must fail.
        Intent result = new Intent().putExtra("vapp", new AppInfoLite("a.gone", "/no/such.apk", false));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), RESULT_OK, result);
        waitFor(() -> "Clone failed".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Add app,", tiles(main));
    }

    @Test
    public void tapOnTileAsksSubscriptionOrOpensTheCloneForItsUser() throws Exception {
        cloned("a.foo", "Foo", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tile 0 belongs to user 1, as the user id extra checked at the end shows.
        waitFor(() -> tiles(main).equals("Foo2,Foo,Add app,"));
        tile(main, 0).performClick();
        waitFor(() -> dialogText().equals(main.getString(R.string.need_subscription)));

        // appcloner_02 also counts as a subscription, so the same tap now goes through.
        IabHelper.addPurchaseForTest("appcloner_02");
        tile(main, 0).performClick();
        Intent[] next = new Intent[1];
        // The start is recorded after background work, so the array lets the lambda both poll for
        // the intent and keep it.
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(LoadingActivity.class.getName(), next[0].getComponent().getClassName());
        // Only creating LoadingActivity is needed for it to start the clone's main activity, which
        // is recorded on the application shadow.
        Robolectric.buildActivity(LoadingActivity.class, next[0]).create();
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("a.foo", "a.foo.Main"), launched.getComponent());
        assertEquals(1, launched.getIntExtra(VirtualCore.EXTRA_USER_ID, -1));
    }

    @Test
    public void dropOnBottomBarCreatesShortcutOrDeletesTheDraggedClone() throws Exception {
        cloned("a.foo", "Foo", 1);
        SpUtil.putString(app, "a.foo1", "Work");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> tiles(main).equals("Work,Foo,Add app,"));

        // A drop on the left of the bar sends an install-shortcut broadcast with the clone's shown
        // name and its user id.
        drop(main, false);
        assertEquals("INSTALL_SHORTCUT:Work:1", shortcut());
        // A drop over the delete text removes only user 1's copy and its stored name.
        drop(main, true);
        assertEquals("UNINSTALL_SHORTCUT:Work:1", shortcut());
        assertTrue(!core.isAppInstalledAsUser(1, "a.foo") && core.isAppInstalledAsUser(0, "a.foo"));
        // The stored name becomes an empty string; the null default would appear only if the key
        // had been removed.
        assertEquals("", SpUtil.getString(app, "a.foo1", null));
        assertEquals("Foo,Add app,", tiles(main));
        drop(main, false);
        // User 0 has no stored name, so its shortcut is named with the label plus (clone).
        assertEquals("INSTALL_SHORTCUT:Foo(clone):0", shortcut());
    }

    @Test
    public void gmsIsInstalledIntoTheSpaceOnlyOnce() throws Exception {
        String gms = "com.google.android.gms";
        deviceApp(gms, "GMS");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Starting the home screen installs GMS into user 0 of the space in the background.
        waitFor(() -> core.isAppInstalledAsUser(0, gms));
        core.uninstallPackageAsUser(gms, 0);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> tiles(again).equals("Add app,"));
        // The extra 300 ms gives a late background install time to happen before the test checks
        // that none did.
        Thread.sleep(300);
        assertFalse(core.isAppInstalledAsUser(0, gms));
    }

    /** On the device and in the virtual space for users 0..lastUser. */
    private void cloned(String pkg, String label, int lastUser) throws Exception {
        // installPackage takes the APK path that deviceApp returns, which sets up user 0.
        core.installPackage(deviceApp(pkg, label), 0);
        for (int u = 1; u <= lastUser; u++) {
            // The loop relies on each new user getting id u, because the install right after
            // targets u.
            VUserManager.get().createUser("", 0);
            core.installPackageAsUser(u, pkg);
        }
    }

    /**
     * Registers a fake app in the shadow package manager with a launcher activity pkg.Main. An
     * empty temp file serves as its APK, and the path of that file is returned.
     */
    private String deviceApp(String pkg, String label) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.nonLocalizedLabel = label;
        String apk = pi.applicationInfo.sourceDir = File.createTempFile(pkg, ".apk").getPath();
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        spm.installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        spm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter makes pkg.Main the launch activity, which the tap test
        // expects to be started.
        spm.addIntentFilterForActivity(main, filter);
        return apk;
    }

    /** Drags the first tile over the left or right part of the bottom bar and drops it. */
    private void drop(MainActivity main, boolean right) throws Exception {
        RecyclerView rv = main.findViewById(R.id.rv_virtual_apps);
        // ItemTouchHelper keeps its callback in a private field, and reflection reaches it so a
        // drag can be driven without touch events.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        // The decoration at index 1 is the one cast to ItemTouchHelper here.
        ItemTouchHelper.Callback cb = (ItemTouchHelper.Callback) f.get(rv.getItemDecorationAt(1));
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(0);
        cb.onSelectedChanged(vh, ItemTouchHelper.ACTION_STATE_DRAG);
        // Idling lets work posted by the drag start run before view positions are read.
        idle(Duration.ofSeconds(1));
        int[] item = new int[2], bar = new int[2], delete = new int[2];
        vh.itemView.getLocationInWindow(item);
        main.findViewById(R.id.bottom_area).getLocationInWindow(bar);
        main.findViewById(R.id.delete_app_text).getLocationInWindow(delete);
        // dX moves the tile to the delete text's left edge for a right drop, or not at all
        // otherwise. dY brings it to the top of the bar in both cases.
        cb.onChildDraw(new Canvas(), rv, vh, right ? delete[0] - item[0] : 0, bar[1] - item[1],
                ItemTouchHelper.ACTION_STATE_DRAG, true);
        // clearView ends the drag. The callers' assertions rely on the drop taking effect here or
        // during the idle that follows.
        cb.clearView(rv, vh);
        idle(Duration.ofSeconds(1));
    }

    /** The last broadcast: action, shortcut name, user id of the clone. */
    private String shortcut() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent i = sent.get(sent.size() - 1);
        // Cuts off the first 28 characters of the action, leaving the part the assertions compare,
        // such as INSTALL_SHORTCUT. The user id comes from the nested intent, or -1 if it is
        // absent.
        return i.getAction().substring(28) + ":" + i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + ":"
                + ((Intent) i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getIntExtra(VirtualCore.EXTRA_USER_ID, -1);
    }

    private static View tile(MainActivity main, int pos) {
        return ((RecyclerView) main.findViewById(R.id.rv_virtual_apps)).findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String tiles(MainActivity main) {
        return texts(main.findViewById(R.id.rv_virtual_apps));
    }

    /** The names the list shows, in adapter order. */
    private static String texts(RecyclerView rv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(i);
            // A position with no laid-out holder shows as ?, so an unfinished layout fails an
            // exact match instead of throwing.
            s.append(vh == null ? "?" : ((TextView) vh.itemView.findViewById(R.id.tv_name)).getText()).append(',');
        }
        return s.toString();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that exists but is hidden counts as no dialog and gives empty text.
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.dlg_content);
        return t == null ? "" : t.getText().toString();
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * Polls up to 300 times. Each round advances the main looper 20 ms and sleeps 20 ms of real
     * time, so it fails after about 6 s. The sleep gives background threads real time to finish.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idle(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        fail();
    }
}
