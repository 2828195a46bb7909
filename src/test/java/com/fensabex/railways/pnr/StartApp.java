/*
 * Launches the app from MainActivity with the RailwayServer running and follows each start intent
 * until a screen opens nothing further. It then prints the visible text of that last screen and
 * writes a PNG of its window. Native graphics mode makes drawing into the Bitmap produce real
 * pixels.
 */
package com.fensabex.railways.pnr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import railwaystub.RailwayServer;

/**
 * The start command (see README): starts the stand-in railway server, launches MainActivity in
 * Robolectric, follows it to the screen it opens, prints what that screen shows and saves a
 * screenshot of it to target/screen.png.
 * Surefire's normal run leaves it out; -Dtest=StartApp runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        RailwayServer.start();
        Activity screen = Robolectric.setupActivity(MainActivity.class);
        // Each new screen is built from the intent that started it, so extras carry forward; the
        // loop ends when the newest screen starts nothing.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        // Pending work is run before the window is read, so content that arrives asynchronously
        // can appear in the printout and the image.
        Ui.idle();
        View window = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(window);

        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first and prints each visible TextView that has text. A view that
     * is not VISIBLE returns at once, so its whole subtree is skipped.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
