/*
 * Runs three network-backed screens with no active mobile network and checks the same dialog flow
 * on each. The offline dialog appears, the positive button shows a fresh dialog, and the negative
 * button finishes the activity. One set of intent extras and preferences gives every screen the
 * inputs it reads, so the loop reuses them for all three classes.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorrelix.db.TrainRescheduled;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The route, trains between stations and rescheduled trains screens without a network: each asks
 * to connect, and "No" closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @Test
    public void eachServerScreenAsksToConnectAndNoClosesIt() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info for the mobile type leaves the connectivity check with no active
        // connection, which is what makes each screen show the dialog.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // One intent carries the station extras for every screen in the loop; a screen that does
        // not read an extra ignores it.
        Intent search = new Intent().putExtra("src", "NDLS").putExtra("dst", "AGC")
                .putExtra("day", "ZZ");
        // The preferences supply the date parts and train code the screens may read, committed
        // before any screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.weltevik.livetrainstatus",
                Context.MODE_PRIVATE).edit().putString("day", "16").putString("month", "12")
                .putString("year", "2026").putString("traincode", "KERALA EXPRESS - 12626")
                .commit();

        Class<?>[] screens = {RouteResult.class, FindTrainresult.class, TrainRescheduled.class};
        for (Class<?> screenClass : screens) {
            Activity screen = Robolectric.buildActivity(screenClass.asSubclass(Activity.class),
                    search).setup().get();
            AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(offline).getMessage().toString()
                    .startsWith("Unable to reach network"));
            Ui.answer(DialogInterface.BUTTON_POSITIVE);
            // The reference comparison shows the positive answer raised a new dialog rather than
            // leaving the first one showing.
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() != offline);
            Ui.answer(DialogInterface.BUTTON_NEGATIVE);
            assertTrue(screen.isFinishing());
        }
    }
}
