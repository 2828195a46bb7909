/*
 * Keeps one offline database open for the screen's whole life. onCreate fills both station fields'
 * suggestions from it, each search click reads trains and times from it, and onDestroy closes it.
 * search turns each typed entry into a station code and looks up its id. It then lists the trains
 * between the two ids and gives each row the times at both stations.
 */
package com.fensabex.railways.pnr;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.fensabex.railways.pnr.Offline.SQLite.DataAdapter;
import com.weltevik.livetrainstatus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Offline timetable: the trains from one station to another, from the shipped database. A row
 * opens that train's stops in TimeTable.
 */
public class TimeTable_Activity extends BaseActivity {

	AutoCompleteTextView sourceInput, destinationInput;
	ListView listView;
	DataAdapter mDbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timetable_search);
		sourceInput = (AutoCompleteTextView) findViewById(R.id.source);
		destinationInput = (AutoCompleteTextView) findViewById(R.id.destination);
		listView = (ListView) findViewById(R.id.list);

		mDbHelper = new DataAdapter(this);
		mDbHelper.createDatabase();
		mDbHelper.open();
		// Stations read "CODE - NAME".
		ArrayList<String> stations = mDbHelper.get_stations();
		sourceInput.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, stations));
		destinationInput.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, stations));

		findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				search();
			}
		});
	}

	void search() {
		String src = mDbHelper.get_StationId(stationCode(sourceInput));
		String dest = mDbHelper.get_StationId(stationCode(destinationInput));
		List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// An unknown code gives a null id. The list is then empty and the empty view shows.
		if (src != null && dest != null) {
			for (String trainId : mDbHelper.get_trainIdsBySrcDest(src, dest)) {
				ArrayList<String> train = mDbHelper.get_trainDetails(trainId);
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("from", timeAt(trainId, src));
				row.put("to", timeAt(trainId, dest));
				row.put("stationname", train.get(1) + " " + train.get(2));
				rows.add(row);
			}
		}
		listView.setEmptyView(findViewById(R.id.empty));
		listView.setAdapter(new RouteScheduleListData(this, rows));
	}

	/**
	 * Takes the part before " - " and upper-cases it: "ndls - New Delhi" gives "NDLS". A bare
	 * typed code passes through the same way.
	 */
	private static String stationCode(AutoCompleteTextView input) {
		return input.getText().toString().split(" - ")[0].trim().toUpperCase();
	}

	/**
	 * Scans the station's (train id, time) pairs for this train and returns the first match's
	 * time, or "" when the train has no entry there.
	 */
	private String timeAt(String trainId, String stationId) {
		for (ArrayList<String> stop : mDbHelper.get_trainidAndTime(stationId)) {
			if (stop.get(0).equals(trainId)) {
				return stop.get(1);
			}
		}
		return "";
	}

	@Override
	protected void onDestroy() {
		// Closed here rather than after onCreate, because search still reads from it.
		mDbHelper.close();
		super.onDestroy();
	}
}
