/*
 * Tests the offline timetable. The search helper fills both station fields, presses search and
 * returns the result list, which the tests read through its adapter. One test checks a two-train
 * result and follows a row click into TimeTable for that train's stops. The other checks that a
 * pair matching a train in one direction lists just that train, and that an unserved pair shows
 * the empty view. It also checks that an unknown source gives no rows.
 */
package com.fensabex.railways.pnr;

import static com.fensabex.railways.pnr.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.weltevik.livetrainstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The offline timetable. */
@RunWith(RobolectricTestRunner.class)
public class TimeTableTest {

    /**
     * Tests read getAdapter afresh after each call, so repeated searches on one screen are checked
     * against the latest results.
     */
    private static ListView search(TimeTable_Activity screen, String from, String to) {
        ((AutoCompleteTextView) screen.findViewById(R.id.source)).setText(from);
        ((AutoCompleteTextView) screen.findViewById(R.id.destination)).setText(to);
        screen.findViewById(R.id.search).performClick();
        return screen.findViewById(R.id.list);
    }

    @Test
    public void listsTheTrainsBetweenTwoStationsAndTheStopsOfOne() {
        TimeTable_Activity screen = Robolectric.setupActivity(TimeTable_Activity.class);
        // Nine station suggestions are expected in the source field before any search.
        assertEquals(9, ((AutoCompleteTextView) screen.findViewById(R.id.source)).getAdapter()
                .getCount());
        // The destination is typed as a bare lowercase code, so this checks that such input still
        // matches a station.
        ListView list = search(screen, "NDLS - NEW DELHI", "bpl");
        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, which the test later clicks.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("12002 BHOPAL SHATABDI", text(row, R.id.trainname));
        assertEquals("06:00", text(row, R.id.from));
        assertEquals("14:25", text(row, R.id.to));
        assertEquals("12626 KERALA EXPRESS",
                text(list.getAdapter().getView(1, null, list), R.id.trainname));

        // The row is not attached to the list, so this click can only act through a listener set
        // on the row itself, not the list's item-click listener.
        row.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TimeTable.class.getName(), next.getComponent().getClassName());
        TimeTable stops = Robolectric.buildActivity(TimeTable.class, next).setup().get();
        assertEquals("12002 BHOPAL SHATABDI", stops.getTitle().toString());
        // The stop list is taken as the first child of the content frame, which assumes TimeTable
        // sets the list as its content view.
        ListView stopList = (ListView) ((ViewGroup) stops.findViewById(android.R.id.content))
                .getChildAt(0);
        assertEquals(5, stopList.getAdapter().getCount());
        assertEquals("NEW DELHI (NDLS)",
                text(stopList.getAdapter().getView(0, null, stopList), R.id.station));
        // Index 4 is the last of 5 stops, the destination, whose arrival matches the 14:25 shown
        // on the search row.
        View last = stopList.getAdapter().getView(4, null, stopList);
        assertEquals("BHOPAL JN (BPL)", text(last, R.id.station));
        assertEquals("14:25", text(last, R.id.arr));
    }

    @Test
    public void onlyTrainsRunningFromTheSourceToTheDestinationAreListed() {
        TimeTable_Activity screen = Robolectric.setupActivity(TimeTable_Activity.class);
        // Of the trains stored, one is expected to run from this source on to this destination.
        ListView list = search(screen, "AGC - AGRA CANTT", "NDLS - NEW DELHI");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("12410 GONDWANA EXPRESS",
                text(list.getAdapter().getView(0, null, list), R.id.trainname));

        list = search(screen, "HWH - HOWRAH JN", "NDLS - NEW DELHI");
        assertEquals(0, list.getAdapter().getCount());
        // An empty result shows the empty view instead of a blank list.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());

        // A source that matches no station gives an empty list rather than an error.
        list = search(screen, "XYZ", "NDLS - NEW DELHI");
        assertEquals(0, list.getAdapter().getCount());
    }
}
