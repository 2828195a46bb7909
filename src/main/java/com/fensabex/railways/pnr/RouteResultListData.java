/*
 * List adapter that renders each schedule row map as one route row, filling seven text views from
 * the keys station, arrival, departure, halt, distance, platform and day.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltevik.livetrainstatus.R;

import java.util.HashMap;
import java.util.List;

public class RouteResultListData extends BaseAdapter {

	Activity activity;
	List<HashMap<String, String>> rows;
	LayoutInflater inflater;
	SharedPreferences prefs;

	/**
	 * Keeps the caller's list itself rather than a copy, so rows appended later appear after
	 * notifyDataSetChanged. An exception here is printed and leaves the later fields null.
	 */
	@SuppressLint("WrongConstant")
	public RouteResultListData(Activity activity,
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
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			try {
				// A recycled row is reused as is, and only its texts are reset below. Inflating
				// with a null parent drops the row layout's root layout parameters.
				convertView = inflater.inflate(R.layout.routeresult_row, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		TextView arrival = convertView.findViewById(R.id.arr);
		TextView departure = convertView.findViewById(R.id.dep);
		TextView halt = convertView.findViewById(R.id.halt);
		TextView distance = convertView.findViewById(R.id.dist);
		TextView platform = convertView.findViewById(R.id.platform);
		TextView day = convertView.findViewById(R.id.days);
		TextView stationname = convertView.findViewById(R.id.station);

		// Every non-ASCII character becomes a space, so a name with a non-breaking space between
		// two words shows a plain space there. The station key must be present, because replaceAll
		// is called on its value.
		stationname.setText(rows.get(position).get("station")
				.replaceAll("[^\\p{ASCII}]", " "));
		arrival.setText(rows.get(position).get("arrival"));
		departure.setText(rows.get(position).get("departure"));
		halt.setText(rows.get(position).get("halt"));
		distance.setText(rows.get(position).get("distance"));
		platform.setText(rows.get(position).get("platform"));
		day.setText(rows.get(position).get("day"));

		return convertView;
	}

}
