/*
 * Robolectric tests of the subscription screen. They replace GooglePayUtil's private static
 * instance through reflection to see which product code pay receives, and seed subscription state
 * with IabHelper test purchases. screen reads the whole screen back as one string, so each state
 * is a single comparison. tearDown clears both the purchases and the replaced instance, so each
 * test starts from the same state.
 */
package com.app.cloner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixdarex.android.R;
import com.ixdarex.android.googlepay.deprecated.GooglePayUtil;
import com.ixdarex.android.googlepay.util.IabHelper;
import com.ixdarex.android.interfaces.IPayListener;
import com.ixdarex.android.interfaces.ISubscribeStateListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {

    @After
    public void tearDown() throws Exception {
        IabHelper.clearPurchasesForTest();
        // The field is static, so set(null, null) drops the instance a test put there.
        singleton().set(null, null);
    }

    @Test
    public void storeStateSetsTheScreenAndPaySendsThePickedPlan() throws Exception {
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        // Registers the Play Store package, which the second test deliberately leaves out.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(play);
        String[] sent = new String[1];
        // The subclass records the product code and still runs the real pay, whose failure gives
        // the toast checked below.
        singleton().set(null, new GooglePayUtil() {
            @Override
            public void pay(Activity activity, String code, int requestCode, IPayListener listener) {
                sent[0] = code;
                super.pay(activity, code, requestCode, listener);
            }
        });

        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        // Not subscribed: the monthly price is shown, both plans are clickable and red, and the
        // pay bar is visible.
        assertEquals("Your current have not subscribed|$ 3.99|true,true|red,red|bar", screen(vip));
        vip.findViewById(R.id.ll_sub_yearly).performClick();
        assertEquals("$ 9.99", text(vip, R.id.tv_pay_price));
        vip.findViewById(R.id.ll_sub_monthly).performClick();
        assertEquals("$ 3.99", text(vip, R.id.tv_pay_price));
        vip.findViewById(R.id.tv_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Monthly was picked last, so its code is the one sent.
        assertEquals("appcloner_01", sent[0]);
        assertEquals("payment failure!", ShadowToast.getTextOfLatestToast());

        IabHelper.addPurchaseForTest("appcloner_01");
        vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        // With monthly bought, the monthly plan turns gray and cannot be tapped, and the price
        // shown is the yearly $ 9.99.
        assertEquals("Your current already subscribed monthly|$ 9.99|false,true|gray,red|bar", screen(vip));
        // Both plans active: yearly wins.
        IabHelper.addPurchaseForTest("appcloner_02");
        vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        // With both plans bought, neither can be tapped and the pay bar is hidden.
        assertEquals("Your current already subscribed yearly|$ 9.99|false,false|gray,gray|", screen(vip));
    }

    @Test
    public void withoutGooglePlayStateAndPayFailWithMinus1000() {
        // A yearly purchase exists, yet without the Play Store package the screen still reports no
        // subscription.
        IabHelper.addPurchaseForTest("appcloner_02");
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        assertEquals("Your current have not subscribed", text(vip, R.id.tv_substate));
        // Collects the failure codes from both listener types into one string, so two calls that
        // each fail with -1000 give -1000-1000.
        class Codes implements ISubscribeStateListener, IPayListener {
            String got = "";

            public void onSuccess(String code) {
            }

            public void onFail(int code) {
                got += code;
            }

            public void onPaySuccess(String orderId) {
            }

            public void onPayFail(int code) {
                got += code;
            }
        }
        Codes codes = new Codes();
        GooglePayUtil.getInstance().getSubscribedState(vip, codes);
        GooglePayUtil.getInstance().pay(vip, "appcloner_01", 1, codes);
        assertEquals("-1000-1000", codes.got);
        // the second generation's screen does not stay behind its loading dialog
        Robolectric.buildActivity(com.ixdarex.android.activity.VipActivity.class).setup();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The field is static, so reads and writes use a null target.
     */
    private static Field singleton() throws Exception {
        Field f = GooglePayUtil.class.getDeclaredField("mGooglePayUtil");
        f.setAccessible(true);
        return f;
    }

    /** State text | price | monthly,yearly clickable | their colours | pay bar shown. */
    private static String screen(Activity vip) {
        // Each plan colour is reduced to red or, for any other colour, gray.
        int red = vip.getColor(R.color.red);
        TextView monthly = vip.findViewById(R.id.tv_monthly);
        TextView yearly = vip.findViewById(R.id.tv_yearly);
        return text(vip, R.id.tv_substate) + "|" + text(vip, R.id.tv_pay_price) + "|"
                + vip.findViewById(R.id.ll_sub_monthly).isClickable() + ","
                + vip.findViewById(R.id.ll_sub_yearly).isClickable() + "|"
                + (monthly.getCurrentTextColor() == red ? "red" : "gray") + ","
                + (yearly.getCurrentTextColor() == red ? "red" : "gray") + "|"
                + (vip.findViewById(R.id.rl_bottom).getVisibility() == View.VISIBLE ? "bar" : "");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
