/*
 * Checks MainActivity's routing. With no "first_time" flag stored, it starts Lang_Theme and
 * finishes. Once the flag is committed as true, a fresh MainActivity starts the dashboard instead.
 * Both launches read the same application preferences within the test, so the order of steps
 * matters.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher routes on "first_time". */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunOpensLanguageAndThemeThenTheDashboard() {
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        assertEquals(Lang_Theme.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Committed synchronously so the second launch reads the flag.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.weltevik.livetrainstatus",
                Context.MODE_PRIVATE).edit().putBoolean("first_time", true).commit();
        MainActivity later = Robolectric.setupActivity(MainActivity.class);
        assertEquals(RailwayListOption.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }
}
