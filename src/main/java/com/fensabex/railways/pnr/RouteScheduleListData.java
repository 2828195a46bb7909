/*
 * List adapter for rows with the keys from, to and stationname. Tapping a row stores the first
 * space-separated word of stationname under "traincode" and opens TimeTable, or RouteResult when
 * the host activity's intent carries flag=false.
 */
package com.fensabex.railways.pnr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltevik.livetrainstatus.R;

import java.util.HashMap;
import java.util.List;

public class RouteScheduleListData extends BaseAdapter {

	Activity activity;
	List<HashMap<String, String>> rows;
	LayoutInflater inflater;
	SharedPreferences prefs;

	/**
	 * Keeps the caller's list itself. An exception is printed and leaves the later fields null.
	 */
	public RouteScheduleListData(Activity activity,
			List<HashMap<String, String>> schedule) {

		try {

			this.rows = schedule;
			this.activity = activity;
			this.inflater = (LayoutInflater) this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			prefs = this.activity.getSharedPreferences(
					"com.weltevik.livetrainstatus", Context.MODE_PRIVATE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return this.rows.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the row map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			try {
				convertView = inflater.inflate(R.layout.trainschedulelistdata, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		TextView from = convertView.findViewById(R.id.from);
		TextView to = convertView.findViewById(R.id.to);
		TextView stationName = convertView.findViewById(R.id.trainname);

		from.setText(rows.get(position).get("from"));
		to.setText(rows.get(position).get("to"));
		stationName.setText(rows.get(position).get("stationname"));
		// A new listener is attached on every call, so a recycled row acts on its current
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			public Intent launchIntent;

			public void onClick(View v) {
				// A missing "flag" extra counts as true, so TimeTable is the default.
				if (activity.getIntent().getBooleanExtra("flag", true)) {
					launchIntent = new Intent(activity, TimeTable.class);
					// Stores only the first word, so "12345 Sample Exp" becomes "12345". commit
					// writes it before the activity starts.
					prefs.edit()
							.putString(
									"traincode",
									rows.get(position).get("stationname")
											.split(" ")[0]).commit();
					activity.startActivity(launchIntent);
				} else {
					launchIntent = new Intent(activity, RouteResult.class);
					prefs.edit()
							.putString(
									"traincode",
									rows.get(position).get("stationname")
											.split(" ")[0]).commit();
					activity.startActivity(launchIntent);
				}
			}
		});

		return convertView;
	}
}
