/*
 * Launches the app the way a launcher would, in the same host setup the tests use. It then saves a
 * PNG of the whole window and prints the toolbar, each preference row with its visibility, and
 * every shown toast. It asserts nothing; its output is meant to be read.
 */
package com.cymevo.echovoice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.toast.ViewIds;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Starts the app as a launcher would and prints its screen; the README's start command runs it.
 */
@RunWith(EchoTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        final MainApplication app = Host.startApp();
        Host.installAccountApp(app);

        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs 1.5 s of main-looper time so that delayed start-up work and toasts finish before
        // the screen is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        final View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. Real drawing into it depends on the
        // NATIVE graphics mode set on the class, and the path is relative to the working
        // directory.
        final Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("toolbar: " + activity.mMainToolbar.getTitle() + " / " + activity.mMainToolbar.getSubtitle());
        final ViewGroup rows = activity.mMaterialPreferenceScreen;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every child of the preference screen is cast to TextView, so a child of another type
            // would throw here.
            final TextView row = (TextView) rows.getChildAt(i);
            System.out.println("row: " + row.getText() + (row.getVisibility() == View.VISIBLE ? " (visible)" : " (gone)"));
        }
        for (Toast toast : shadowOf(app).getShownToasts()) {
            // Toast text comes from the ViewIds.button view inside each toast, as in the tests.
            System.out.println("toast: " + ((TextView) toast.getView().findViewById(ViewIds.button)).getText());
        }
        System.out.println("screenshot: target/start.png");
    }
}
