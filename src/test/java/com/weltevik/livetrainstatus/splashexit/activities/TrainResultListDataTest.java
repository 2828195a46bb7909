package com.weltevik.livetrainstatus.splashexit.activities;

import static com.fensabex.railways.pnr.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.fensabex.railways.pnr.DialogFragmentSeatQuery;
import com.fensabex.railways.pnr.LiveStatus;
import com.fensabex.railways.pnr.LiveStatusResult;
import com.fensabex.railways.pnr.RouteResult;
import com.fensabex.railways.pnr.SeatAvailablity;
import com.weltevik.livetrainstatus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The train result rows, hosted by any screen. */
@RunWith(RobolectricTestRunner.class)
public class TrainResultListDataTest {

    private LiveStatus host;
    private TrainResultListData adapter;
    private final List<HashMap<String, String>> rows = new ArrayList<>();

    private static HashMap<String, String> train(String name, String number, String classes) {
        HashMap<String, String> row = new HashMap<>();
        row.put("stationname", name);
        row.put("traincode", number);
        for (String day : Arrays.asList("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")) {
            row.put(day, day.equals("Sun") ? "red" : "green");
        }
        for (String c : Arrays.asList("1a", "2a", "3a", "3e", "cc", "fc", "sl", "2s")) {
            row.put("color_" + c, classes.toLowerCase().contains(c) ? "green" : "red");
        }
        row.put("class", classes);
        row.put("fares", "4000, 2500,1800,1400,2100,700,400,1600");
        row.put("departure", "20:10");
        row.put("arrivel", "23:05");
        row.put("srccode", "NDLS");
        row.put("dstcode", "AGC");
        row.put("speed", "65");
        row.put("distance", "188");
        row.put("time", "02.55");
        row.put("pantry", "1");
        row.put("date", "17");
        row.put("month", "12");
        return row;
    }

    @Before
    public void setUp() {
        host = Robolectric.setupActivity(LiveStatus.class);
        rows.add(train("KERALA EXPRESS", "12626", "SL, 3A"));
        rows.add(train("BHOPAL SHATABDI", "12002", ""));
        adapter = new TrainResultListData(host, rows, host.getSupportFragmentManager());
    }

    private View row(int position) {
        return adapter.getView(position, null, new ListView(host));
    }

    @Test
    public void rowShowsTheTrainAndExpandsToItsFares() {
        View row = row(0);
        assertEquals("KERALA EXPRESS - 12626", text(row, R.id.trainname));
        View details = row.findViewById(R.id.expandable_ll);
        assertEquals(View.GONE, details.getVisibility());
        row.findViewById(R.id.header_ll).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.fare_sl_ll).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.fare_1A_ll).getVisibility());
        assertEquals("700", text(row, R.id.fare_sl));
        assertEquals("1600", text(row, R.id.fare_3e));
        assertEquals("02:55 Hrs", text(row, R.id.time));
        row.findViewById(R.id.header_ll).performClick();
        assertEquals(View.GONE, details.getVisibility());
        assertEquals("NDLS", text(row, R.id.dep_code));
        assertEquals("AGC", text(row, R.id.arr_code));
        View noClass = row(1);
        assertEquals(View.GONE, noClass.findViewById(R.id.seat_availablity).getVisibility());
        View reused = adapter.getView(0, noClass, new ListView(host));
        assertEquals(View.VISIBLE, reused.findViewById(R.id.seat_availablity).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.current_availablity).getVisibility());
    }

    @Test
    public void searchNarrowsFromAllRowsAndFilterReplacesThem() {
        adapter.search("shatabdi");
        assertEquals(1, adapter.getCount());
        adapter.search("12626");
        assertEquals(1, adapter.getCount());
        assertEquals("KERALA EXPRESS - 12626", text(row(0), R.id.trainname));
        adapter.search("");
        assertEquals(2, adapter.getCount());
        adapter.filter(rows.subList(1, 2));
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void rowOpensLiveStatusRouteAndTheSeatQueryForItsClasses() {
        View row = row(0);
        row.findViewById(R.id.Live_Status).performClick();
        Intent live = shadowOf(host).getNextStartedActivity();
        assertEquals(LiveStatusResult.class.getName(), live.getComponent().getClassName());
        assertEquals("12626", live.getStringExtra("src"));

        SharedPreferences prefs = host.getSharedPreferences("com.weltevik.livetrainstatus",
                Context.MODE_PRIVATE);
        row.findViewById(R.id.route).performClick();
        assertEquals(RouteResult.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals("KERALA EXPRESS-12626", prefs.getString("traincode", null));

        row.findViewById(R.id.current_availablity).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragmentSeatQuery query = (DialogFragmentSeatQuery) host
                .getSupportFragmentManager().findFragmentByTag("Sample Fragment");
        assertEquals("current", prefs.getString("tag", null));
        assertEquals("17", prefs.getString("day", null));
        ListView classes = ((AlertDialog) query.getDialog()).getListView();
        assertEquals(2, classes.getCount());
        classes.performItemClick(null, 1, 1);
        assertEquals("3A", prefs.getString("cl", null));
        assertEquals(SeatAvailablity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
