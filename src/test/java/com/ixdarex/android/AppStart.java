/*
 * Launches the activity from the manifest's launch intent and waits up to 10 s for a dialog. It
 * then prints each visible non-empty text and saves a PNG of the dialog, or of the splash window
 * if no dialog appeared. The native graphics mode makes the drawn bitmap hold real pixels.
 */
package com.ixdarex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdarex.android.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import vendor.VendorServer;

/**
 * The app's start: runs SplashActivity from the manifest's launcher intent, with the vendor-server
 * stand-in answering, prints what the screen shows and writes it to target/start.png.
 * Not part of the default test run: start it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        VendorServer.start();
        // Asking the package manager for the launch intent shows that the manifest declares a
        // launcher activity. SplashActivity is then built with that intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        System.out.println("Started " + launch.getComponent().getClassName());
        long end = System.currentTimeMillis() + 10000;
        // Alternates main-looper work with 50 ms sleeps until a dialog exists or 10 s pass, since
        // background replies need real time.
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // When a dialog exists, its own window is captured, because it is drawn above the
        // activity.
        View screen = dialog != null ? dialog.getWindow().getDecorView() : splash.getWindow().getDecorView();
        System.out.println("The screen shows:");
        printTexts(screen);
        // The bitmap takes the view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/start.png");
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone stops the walk, so none of its children are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
