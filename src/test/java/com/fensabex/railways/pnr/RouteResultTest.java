/*
 * Tests the route screen against the RailwayServer started before each test. The first test drives
 * the search screen, follows the intent it starts into RouteResult and waits for the fetch to fill
 * the stop list. It then checks the running-day badges, the stops and the live-status link. The
 * second stores an unknown train code and checks the server-error dialog, its retry and its close.
 * The fetch finishes off the main thread, so assertions wait through Ui.waitFor instead of reading
 * views right after setup.
 */
package com.fensabex.railways.pnr;

import static com.fensabex.railways.pnr.Ui.text;
import static com.fensabex.railways.pnr.Ui.waitFor;
import static com.fensabex.railways.pnr.Ui.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.weltevik.livetrainstatus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import railwaystub.RailwayServer;

/** The route of a train, fetched from the schedule server. */
@RunWith(RobolectricTestRunner.class)
public class RouteResultTest {

    @Before
    public void startServer() {
        // Started before each test so the screen's request gets an answer; the expected values
        // below are what the server returns for these trains.
        RailwayServer.start();
    }

    /**
     * Returns the drawable resource id a day badge was created from, so the colours are compared
     * as resource ids rather than pixels.
     */
    private static int background(RouteResult screen, int day) {
        return shadowOf(screen.findViewById(day).getBackground()).getCreatedFromResId();
    }

    @Test
    public void searchedTrainShowsItsRunningDaysAndStops() throws Exception {
        RouteSchedule search = Robolectric.setupActivity(RouteSchedule.class);
        ((AutoCompleteTextView) search.findViewById(R.id.trainname))
                .setText("GONDWANA EXPRESS - 12410");
        withText(search.findViewById(R.id.trainname).getRootView(), "Search").performClick();
        RouteResult screen = Robolectric.buildActivity(RouteResult.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        ListView stops = screen.findViewById(R.id.list);
        // A non-null adapter shows the response has been displayed; reading the list before that
        // would see nothing.
        waitFor(() -> stops.getAdapter() != null);

        assertEquals("GONDWANA EXPRESS - 12410",
                text(screen.getWindow().getDecorView(), R.id.trainname));
        // The expected colour for each day comes from the server's answer for this train.
        assertEquals(R.drawable.ovel_green, background(screen, R.id.mon));
        assertEquals(R.drawable.ovel_red, background(screen, R.id.tue));
        assertEquals(R.drawable.ovel_green, background(screen, R.id.fri));
        assertEquals(6, stops.getAdapter().getCount());
        assertEquals("NAGPUR", text(stops.getAdapter().getView(0, null, stops), R.id.station));
        // Index 5 is the last of the 6 stops, so this checks the final arrival time.
        assertEquals("04:40", text(stops.getAdapter().getView(5, null, stops), R.id.arr));

        screen.findViewById(R.id.Live_Status).performClick();
        Intent live = shadowOf(screen).getNextStartedActivity();
        assertEquals(LiveStatusResult.class.getName(), live.getComponent().getClassName());
        // The live-status intent carries the train number, the part after the hyphen, in "src".
        assertEquals("12410", live.getStringExtra("src"));
    }

    @Test
    public void unknownTrainGivesTheServerErrorDialog() throws Exception {
        // Writing "traincode" directly skips the search screen; RouteResult reads the code from
        // preferences, so setupActivity needs no intent here.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.weltevik.livetrainstatus",
                Context.MODE_PRIVATE).edit().putString("traincode", "NO SUCH TRAIN - 99999")
                .commit();
        RouteResult screen = Robolectric.setupActivity(RouteResult.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Server Error", shadowOf(error).getTitle().toString());

        Ui.answer(DialogInterface.BUTTON_POSITIVE);
        // The retry sends a new request, so the next dialog appears asynchronously and must be
        // waited for before it is answered.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != error);
        assertNotSame(error, ShadowAlertDialog.getLatestAlertDialog());
        Ui.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
    }
}
