/*
 * Reads the stored "traincode", looks the train up in the offline database and lists each of its
 * stops with its time and day. The database is created, opened, read in full and closed within
 * onCreate.
 */
package com.fensabex.railways.pnr;

import android.os.Bundle;
import android.widget.ListView;

import com.fensabex.railways.pnr.Offline.SQLite.DataAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Offline stops of the train whose number is stored under "traincode".
 */
public class TimeTable extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		setContentView(listView);

		DataAdapter mDbHelper = new DataAdapter(this);
		mDbHelper.createDatabase();
		mDbHelper.open();
		ArrayList<String> train = mDbHelper.get_train_details(getSharedPreferences(
				"com.weltevik.livetrainstatus", MODE_PRIVATE).getString("traincode", ""));
		List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// An unknown or empty code gives no train. The list then stays empty and the title is left
		// unchanged.
		if (!train.isEmpty()) {
			// Fields 1 and 2 of the train record make the title; field 0 is the id used to fetch
			// the stops.
			setTitle(train.get(1) + " " + train.get(2));
			// Each stop is [station id, time, day], in route order.
			ArrayList<ArrayList<String>> stops = mDbHelper.get_trainstationidAndTime(train.get(0));
			for (ArrayList<String> stop : stops) {
				ArrayList<String> station = mDbHelper.get_stationnameById(stop.get(0));
				HashMap<String, String> row = new HashMap<String, String>();
				// Shows the station's second field, followed by its first field in parentheses.
				row.put("station", station.get(1) + " (" + station.get(0) + ")");
				row.put("arrival", stop.get(1));
				row.put("day", stop.get(2));
				rows.add(row);
			}
		}
		// Closing here works because the rows hold plain strings copied out of the database.
		mDbHelper.close();
		listView.setAdapter(new RouteResultListData(this, rows));
	}
}
