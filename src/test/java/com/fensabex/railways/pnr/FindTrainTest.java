/*
 * Runs the FindTrain form through to FindTrainresult against the local RailwayServer. The search
 * helper fills the form, builds the result screen from the intent the form sent and waits for its
 * list or dialog. Some tests replace the server with a one-shot socket through answerOnce, which
 * points http.proxyPort at it, and the @After method restores the earlier port. The checks cover a
 * row's fields and buttons, missing and present fares, a body that is not JSON, the class and date
 * filters, and a train's next running day.
 */
package com.fensabex.railways.pnr;

import static com.fensabex.railways.pnr.Ui.text;
import static com.fensabex.railways.pnr.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.weltevik.livetrainstatus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;

import railwaystub.RailwayServer;

/** Trains between two stations, from the form to the listed trains. */
@RunWith(RobolectricTestRunner.class)
public class FindTrainTest {

    private final String standIn = System.getProperty("http.proxyPort");

    @Before
    public void startServer() {
        RailwayServer.start();
    }

    /** Fills the form and returns the result screen it opens, once its search is done. */
    private static FindTrainresult search(String from, String to, int classOption, Calendar date)
            throws InterruptedException {
        // Class option 0 is the all-classes entry, which the form sends as "ZZ". A null date
        // leaves the any-day box untouched.
        FindTrain form = Robolectric.setupActivity(FindTrain.class);
        ((EditText) form.findViewById(R.id.from_station)).setText(from);
        ((EditText) form.findViewById(R.id.to_station)).setText(to);
        ((Spinner) form.findViewById(R.id.class_option)).setSelection(classOption);
        if (date != null) {
            ((CheckBox) form.findViewById(R.id.any_day)).setChecked(false);
            ((DatePicker) form.findViewById(R.id.date)).updateDate(date.get(Calendar.YEAR),
                    date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        }
        form.findViewById(R.id.search).performClick();
        // Robolectric only records the started activity, so the result screen is built from that
        // intent here.
        Intent intent = shadowOf(form).getNextStartedActivity();
        FindTrainresult result = Robolectric.buildActivity(FindTrainresult.class, intent).setup()
                .get();
        // The result screen fetches asynchronously and ends with either a filled list or an alert
        // dialog, so the wait accepts both.
        waitFor(() -> ((ListView) result.findViewById(R.id.list)).getAdapter() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        return result;
    }

    private static ListView trains(FindTrainresult result) {
        return result.findViewById(R.id.list);
    }

    private static String train(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list), R.id.trainname);
    }

    @Test
    public void listsTheTrainsWithTheirFaresAndOpensWhatARowOffers() throws Exception {
        // "AGC" is typed as a bare code, while the from field shows its text as it was entered.
        FindTrainresult result = search("NEW DELHI - NDLS", "AGC", 0, null);
        assertEquals("NEW DELHI - NDLS", text(result.findViewById(R.id.ll1), R.id.from));
        ListView list = trains(result);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("BHOPAL SHATABDI - 12002", train(list, 0));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("KERALA EXPRESS - 12626", text(row, R.id.trainname));
        assertEquals("20:10", text(row, R.id.dep));
        assertEquals("23:05", text(row, R.id.arr));
        assertEquals("NDLS", text(row, R.id.dep_code));
        assertEquals("AGC", text(row, R.id.arr_code));
        // The details block starts hidden and a tap on the header expands it. Only the fare block
        // of the train's class shows: SL here, and not CC.
        View details = row.findViewById(R.id.expandable_ll);
        assertEquals(View.GONE, details.getVisibility());
        row.findViewById(R.id.header_ll).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.fare_sl_ll).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.fare_cc_ll).getVisibility());
        assertEquals("132", text(row, R.id.fare_sl));
        assertEquals("188 Km", text(row, R.id.distance));
        assertEquals("02:55 Hrs", text(row, R.id.time));

        // Live status passes the train number as the "src" extra, which LiveStatusResult displays.
        row.findViewById(R.id.Live_Status).performClick();
        assertEquals("12626", shadowOf(result).getNextStartedActivity().getStringExtra("src"));
        SharedPreferences prefs = result.getSharedPreferences("com.weltevik.livetrainstatus",
                Context.MODE_PRIVATE);
        row.findViewById(R.id.route).performClick();
        assertEquals(RouteResult.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        // This screen stores the code as "NAME-NUMBER", with no spaces around the dash.
        assertEquals("KERALA EXPRESS-12626", prefs.getString("traincode", null));

        row.findViewById(R.id.seat_availablity).performClick();
        // Runs the pending fragment transaction so that the dialog added under the tag "Sample
        // Fragment" exists.
        Ui.idle();
        DialogFragmentSeatQueryWithClass query = (DialogFragmentSeatQueryWithClass) result
                .getSupportFragmentManager().findFragmentByTag("Sample Fragment");
        ListView classes = ((AlertDialog) query.getDialog()).getListView();
        // The dialog lists the eight entries of the classes array. Position 5 is "SL", which is
        // stored as "cl" along with the row's source code under "srccode".
        assertEquals(8, classes.getCount());
        classes.performItemClick(null, 5, 5);
        assertEquals("SL", prefs.getString("cl", null));
        assertEquals("NDLS", prefs.getString("srccode", null));
        assertEquals(SeatAvailablity.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPairWithNoTrainGivesTheSorryDialog() throws Exception {
        // The server has no train from HWH to NDLS, so the screen shows the Sorry dialog; its
        // negative button finishes the screen.
        FindTrainresult result = search("HOWRAH JN - HWH", "NDLS", 0, null);
        assertEquals("Sorry", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        Ui.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(result.isFinishing());
    }

    /** Sends the next request through the proxy to a server that answers it with this body. */
    private static void answerOnce(String body) throws IOException {
        // Port 0 lets the system pick a free port, and the next HTTP request goes through this
        // socket as its proxy.
        ServerSocket server = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        new Thread(() -> {
            // Accepts a single connection and closes both sockets afterwards. An I/O error is
            // thrown on this thread, not in the test.
            try (server; Socket socket = server.accept()) {
                RailwayServer.readRequest(socket.getInputStream());
                RailwayServer.write(socket.getOutputStream(), 200, "application/json", body);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).start();
    }

    @After
    public void proxyBackToTheStandIn() {
        System.setProperty("http.proxyPort", standIn);
    }

    /**
     * Builds one train record with the given number and fares. An empty fares string gives an
     * empty array.
     */
    private static String train(String number, String fares) {
        return "{\"trainName\":\"TAJ EXPRESS\",\"trainNumber\":\"" + number
                + "\",\"departureTime\":\"07:00\",\"arrivalTime\":\"10:00\","
                + "\"duration\":\"03.00\",\"originStation\":\"NEW DELHI (NDLS)\","
                + "\"destinationStation\":\"AGRA CANTT (AGC)\",\"daysOfWeek\":\"1111111\","
                + "\"classes\":\"00001000\",\"distance\":\"188\",\"trainType\":\"MAIL\","
                + "\"avgSpeed\":\"63\",\"pantry\":\"0\",\"fares\":[" + fares + "]}";
    }

    @Test
    public void aTrainWithoutFaresIsListedWithoutThem() throws Exception {
        // The first train has no fares; the second has a single fare at index 5 among dashes.
        answerOnce("{\"trainData\":[" + train("12280", "") + ","
                + train("12279", "\"-\",\"-\",\"-\",\"-\",\"-\",\"132\",\"-\",\"-\"") + "]}");
        ListView list = trains(search("NDLS", "AGC", 0, null));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("TAJ EXPRESS - 12280", text(row, R.id.trainname));
        assertEquals(View.GONE, row.findViewById(R.id.fare_ll).getVisibility());
        // The first row goes back in as the recycled view, so the adapter must show the fare block
        // again after hiding it for the first train.
        row = list.getAdapter().getView(1, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.fare_ll).getVisibility());
        assertEquals("132", text(row, R.id.fare_sl));
    }

    @Test
    public void aBodyThatIsNotJsonGivesTheSorryDialog() throws Exception {
        // An HTML body cannot be parsed, which gives the same Sorry dialog as a search with no
        // trains.
        answerOnce("<html>Service busy</html>");
        search("NDLS", "AGC", 0, null);
        assertEquals("Sorry", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void classAndDateFiltersKeepOnlyTheTrainsThatMatch() throws Exception {
        // Spinner position 5 is the fifth class of the array, because position 0 is all classes;
        // only one train offers that class.
        ListView list = trains(search("NDLS", "BPL", 5, null));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("BHOPAL SHATABDI - 12002", train(list, 0));

        Calendar sunday = Calendar.getInstance();
        // Moves 1 to 7 days ahead to the next Sunday. On a Wednesday (4) it adds 1 + 7 - 4 = 4
        // days; on a Sunday it adds 7.
        sunday.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY + 7 - sunday.get(Calendar.DAY_OF_WEEK));
        // With that date, only the train that runs on Sundays remains.
        list = trains(search("NDLS", "BPL", 0, sunday));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("KERALA EXPRESS - 12626", train(list, 0));
    }

    @Test
    public void aTrainNotRunningTodayIsDatedToItsNextRunningDay() throws Exception {
        // The row's availability button stores the date of the train's next running day, counting
        // today.
        ListView list = trains(search("NDLS", "HWH", 0, null));
        list.getAdapter().getView(0, null, list).findViewById(R.id.current_availablity)
                .performClick();
        // Even day numbers are Monday, Wednesday and Friday, and Sunday is 1, so the loop stops on
        // 3, 5 or 7. A Friday (6) steps once to Saturday; a Sunday steps twice to Tuesday.
        Calendar next = Calendar.getInstance();
        // The train runs on Tuesdays, Thursdays and Saturdays.
        while (next.get(Calendar.DAY_OF_WEEK) % 2 == 0
                || next.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        SharedPreferences prefs = list.getContext().getSharedPreferences(
                "com.weltevik.livetrainstatus", Context.MODE_PRIVATE);
        // The stored day and month must match that date, with the month one-based as FindTrain
        // writes it.
        assertEquals(String.valueOf(next.get(Calendar.DAY_OF_MONTH)), prefs.getString("day", null));
        assertEquals(String.valueOf(next.get(Calendar.MONTH) + 1), prefs.getString("month", null));
    }
}
