/*
 * Drives the rescheduled trains screen against the local RailwayServer, which is started before
 * each test. One test opens the screen from its dashboard tile, checks the parsed rows and follows
 * a row's route button. The other makes the request fail and checks the error dialog and the
 * stored "url".
 */
package com.dorrelix.db;

import static com.fensabex.railways.pnr.Ui.text;
import static com.fensabex.railways.pnr.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.fensabex.railways.pnr.RailwayListOption;
import com.fensabex.railways.pnr.RouteResult;
import com.weltevik.livetrainstatus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import railwaystub.RailwayServer;

/** The rescheduled trains, parsed from the enquiry page. */
@RunWith(RobolectricTestRunner.class)
public class TrainRescheduledTest {

    @Before
    public void startServer() {
        RailwayServer.start();
    }

    @Test
    public void listsTheRescheduledTrainsAndOpensTheRouteOfOne() throws Exception {
        RailwayListOption dashboard = Robolectric.setupActivity(RailwayListOption.class);
        dashboard.findViewById(R.id.ll_trainrescheduled).performClick();
        // Builds the screen from the intent that the tile click started, so it receives whatever
        // extras the dashboard set.
        TrainRescheduled screen = Robolectric.buildActivity(TrainRescheduled.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.list);
        // The list is filled only after the page is fetched and parsed, so the test waits for the
        // adapter before reading it.
        waitFor(() -> list.getAdapter() != null);

        assertTrue(text(screen.getWindow().getDecorView(), R.id.title)
                .startsWith("Rescheduled Trains on"));
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("12626 (KERALA EXPRESS)", text(row, R.id.trainNumber));
        assertEquals("NDLS", text(row, R.id.Source));
        assertEquals("NGP", text(row, R.id.Destination));
        assertEquals("02:30", text(row, R.id.delay));

        // The route button stores the train as "NAME - NUMBER" under "traincode" and opens
        // RouteResult.
        row.findViewById(R.id.route).performClick();
        assertEquals(RouteResult.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = screen.getSharedPreferences("com.weltevik.livetrainstatus",
                Context.MODE_PRIVATE);
        assertEquals("KERALA EXPRESS - 12626", prefs.getString("traincode", null));
    }

    @Test
    public void anUnreachableServerGivesTheErrorDialogAndRewritesTheUrl() throws Exception {
        String port = System.getProperty("https.proxyPort");
        // Points HTTPS traffic at port 1, so the request fails and the screen takes its error
        // path.
        System.setProperty("https.proxyPort", "1");
        try {
            TrainRescheduled screen = Robolectric.setupActivity(TrainRescheduled.class);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("Server Error",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            // After the failure, the stored "url" is the plain http form of the enquiry address.
            assertEquals("http://enquiry.indianrail.gov.in/mntes/enquiry"
                    + "?opt=MainMenu&subOpt=excep&excpType=ER", screen.getSharedPreferences(
                    "com.weltevik.livetrainstatus", Context.MODE_PRIVATE).getString("url", null));
        } finally {
            // Restores the earlier proxy port for the tests that follow.
            System.setProperty("https.proxyPort", port);
        }
    }
}
