/*
 * Backs a list of train search results, turning each map in the list into an expandable row that
 * shows the train name and code, the weekday and class-availability ovals, the departure and
 * arrival details, the fares, the speed, distance and time, and a pantry icon. The constructor
 * copies the caller's maps into the displayed list, and filter and search later swap that list's
 * contents before asking the list to redraw. The row buttons for live status, route, seat
 * availability and current availability read the row's map when clicked. The last three also store
 * the row's values in a private shared-preferences file, so the next screen or dialog can read
 * them.
 */
package com.weltevik.livetrainstatus.splashexit.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensabex.railways.pnr.DialogFragmentSeatQuery;
import com.fensabex.railways.pnr.LiveStatusResult;
import com.fensabex.railways.pnr.RouteResult;
import com.weltevik.livetrainstatus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Each row is a HashMap whose keys are fixed strings such as "stationname", "traincode", "class",
 * "fares" and the day names. getView reads most of these keys with equals or split directly, so a
 * map missing one of them throws while its row is drawn.
 */
public class TrainResultListData extends BaseAdapter {
	Activity activity;
	/**
	 * Rows currently shown; getCount, getView and every click handler index into this list, so
	 * replacing its contents changes what an earlier listener sees if the list shifts before the
	 * click.
	 */
	List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	/**
	 * Scratch list that search clears and refills on each call before copying it into items.
	 */
	List<HashMap<String, String>> filteredItems = new ArrayList<HashMap<String, String>>();
	/**
	 * Snapshot taken on the first search call and never refreshed afterwards, so every later
	 * search filters the rows that were shown at that moment.
	 */
	List<HashMap<String, String>> allItems = new ArrayList<HashMap<String, String>>();
	/**
	 * True until the first search call, which uses it to decide whether to take the allItems
	 * snapshot.
	 */
	Boolean firstSearch = true;
	/**
	 * Set by the constructor from the hosting activity.
	 */
	private LayoutInflater inflater = null;
	private int position;
	/**
	 * Private preferences file shared with the screens opened from the row buttons; the click
	 * handlers write the selected train's details here instead of putting them in intent extras.
	 */
	SharedPreferences prefs;
	/**
	 * Needed to show the seat-query dialog from the two availability buttons.
	 */
	FragmentManager fragmentManager;

	/**
	 * Takes the list by content: the map references are added to this adapter's own list, so later
	 * changes to the caller's list do not change the rows.
	 */
	public TrainResultListData(Activity activity,
			List<HashMap<String, String>> list, FragmentManager fm) {
		// Any exception here is printed and swallowed, which can leave inflater or prefs unset and
		// make the first getView or click fail instead.
		try {
			this.activity = activity;
			this.items.addAll(list);
			this.fragmentManager = fm;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			prefs = this.activity.getSharedPreferences(
					"com.weltevik.livetrainstatus", Context.MODE_PRIVATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the row index itself rather than the row's map, so callers that want the data must
	 * read it from the adapter's list by position.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the shown rows with the given list but leaves allItems alone. If this runs before
	 * the first search, that search snapshots the filtered rows, not the original ones.
	 */
	public void filter(List<HashMap<String, String>> filterList) {
		// removeAll on the list itself empties it, the same as clear.
		items.removeAll(items);
		this.items.addAll(filterList);
		System.out.println("DATA:=- :: " + items.size() + " = "
				+ filterList.size());
		notifyDataSetChanged();
	}

	/**
	 * Matches the query as a substring of "stationname - traincode" after lowercasing only that
	 * text. Example: the row "Abc Express - 12345" becomes "abc express - 12345", so "exp" matches
	 * but "Exp" does not. An empty query matches every snapshot row.
	 */
	public void search(String charString) {
		if (firstSearch) {
			allItems.addAll(items);
			firstSearch = false;
		} else {
			// These appended rows are removed again further down before the redraw, so they never
			// reach the screen.
			items.addAll(allItems);
		}
		int textlength = charString.length();
		filteredItems.removeAll(filteredItems);

		for (int i = 0; i < allItems.size(); i++) {
			String data = allItems.get(i).get("stationname") + " - "
					+ allItems.get(i).get("traincode");
			data = data.trim().toLowerCase();

			// Skips any row whose combined text is shorter than the query, since such a row cannot
			// contain it.
			if (textlength <= data.length()) {
				if (data.contains(charString)) {

					filteredItems.add(allItems.get(i));
				}
			}
		}

		// Clear and refill rather than reassign, so the list object the listeners close over stays
		// the same.
		items.removeAll(items);
		items.addAll(filteredItems);
		notifyDataSetChanged();
	}

	/**
	 * Binds one row. A recycled view keeps whatever its last row left behind, so every visibility,
	 * background and listener is reset here on each call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only a new view gets a ViewHolder; a recycled view supplies the one stored in its tag.
		if (convertView == null) {
			holder = null;
			try {

				convertView = inflater.inflate(R.layout.trainresult_row_new,
						null);
				holder = new ViewHolder();
				holder.pantry=(ImageView)convertView.findViewById(R.id.pantry);
				holder.header_ll = (LinearLayout) convertView.findViewById(R.id.header_ll);
				holder.expandable_ll=(LinearLayout) convertView.findViewById(R.id.expandable_ll);
				holder.arrow=(ImageView) convertView.findViewById(R.id.arrow);
				convertView.setTag(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		else
			holder = (ViewHolder) convertView.getTag();

		// rows start collapsed
		holder.expandable_ll.setVisibility(View.GONE);
		holder.arrow.setImageResource(R.drawable.down);

		final ViewHolder rowHolder = holder;
		// A fresh listener on each bind toggles this row's detail panel between GONE and VISIBLE
		// and swaps the arrow icon to match.
		holder.header_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(rowHolder.expandable_ll.getVisibility()==View.GONE)
				{
					rowHolder.expandable_ll.setVisibility(View.VISIBLE);
					rowHolder.arrow.setImageResource(R.drawable.up);
					
				}
				else if(rowHolder.expandable_ll.getVisibility()==View.VISIBLE)
				{
					rowHolder.expandable_ll.setVisibility(View.GONE);
					rowHolder.arrow.setImageResource(R.drawable.down);

				}
			}
		});
		
		
		// Both panels are hidden further down only when the fares, speed, distance, time and
		// pantry checks call for it; nothing here shows them again for a recycled view.
		LinearLayout dtsLayout = (LinearLayout)convertView.findViewById(R.id.dts_ll);
		LinearLayout fareLayout = (LinearLayout)convertView.findViewById(R.id.fare_ll); 
		
		// get layouts
		TextView trainName = (TextView) convertView
				.findViewById(R.id.trainname);
		TextView mon = (TextView) convertView.findViewById(R.id.mon);
		TextView tue = (TextView) convertView.findViewById(R.id.tue);
		TextView wed = (TextView) convertView.findViewById(R.id.wed);
		TextView thu = (TextView) convertView.findViewById(R.id.thu);
		TextView fri = (TextView) convertView.findViewById(R.id.fri);
		TextView sat = (TextView) convertView.findViewById(R.id.sat);
		TextView sun = (TextView) convertView.findViewById(R.id.sun);

		TextView depTxt = (TextView) convertView.findViewById(R.id.dep);
		TextView arrTxt = (TextView) convertView.findViewById(R.id.arr);
		TextView arrCode = (TextView) convertView.findViewById(R.id.arr_code);
		TextView depCode = (TextView) convertView.findViewById(R.id.dep_code);

		TextView a1 = (TextView) convertView.findViewById(R.id.a1);
		TextView a2 = (TextView) convertView.findViewById(R.id.a2);
		TextView a3 = (TextView) convertView.findViewById(R.id.a3);
		TextView e3 = (TextView) convertView.findViewById(R.id.e3);
		TextView cc = (TextView) convertView.findViewById(R.id.cc);
		TextView fc = (TextView) convertView.findViewById(R.id.fc);
		TextView sl = (TextView) convertView.findViewById(R.id.sl);
		TextView s2 = (TextView) convertView.findViewById(R.id.s2);

		TextView liveStatus = (TextView) convertView
				.findViewById(R.id.Live_Status);
		TextView route = (TextView) convertView.findViewById(R.id.route);
		TextView seatAvailablity = (TextView) convertView
				.findViewById(R.id.seat_availablity);
		TextView currentAvailablity = (TextView) convertView
				.findViewById(R.id.current_availablity);

		// fares text views
		TextView fare1AText = (TextView) convertView
				.findViewById(R.id.fare_1A);
		TextView fare2AText = (TextView) convertView
				.findViewById(R.id.fare_2A);
		TextView fare3AText = (TextView) convertView
				.findViewById(R.id.fare_3a);
		TextView fare3eText = (TextView) convertView
				.findViewById(R.id.fare_3e);
		TextView fareCCText = (TextView) convertView
				.findViewById(R.id.fare_cc);
		TextView fareFCText = (TextView) convertView
				.findViewById(R.id.fare_fc);
		TextView fareSLText = (TextView) convertView
				.findViewById(R.id.fare_sl);
		TextView fare2sText = (TextView) convertView
				.findViewById(R.id.fare_2s);
		
		TextView speed = (TextView)convertView.findViewById(R.id.speed);
		TextView distance = (TextView)convertView.findViewById(R.id.distance);
		TextView time = (TextView)convertView.findViewById(R.id.time);
		
		// fare layouts
		LinearLayout fare1ALayout = (LinearLayout) convertView
				.findViewById(R.id.fare_1A_ll);
		LinearLayout fare2ALayout = (LinearLayout) convertView
				.findViewById(R.id.fare_2A_ll);
		LinearLayout fare3ALayout = (LinearLayout) convertView
				.findViewById(R.id.fare_3A_ll);
		LinearLayout fare3eLayout = (LinearLayout) convertView
				.findViewById(R.id.fare_3e_ll);
		LinearLayout fareCCLayout = (LinearLayout) convertView
				.findViewById(R.id.fare_cc_ll);
		LinearLayout fareFCLayout = (LinearLayout) convertView
				.findViewById(R.id.fare_fc_ll);
		LinearLayout fareSLLayout = (LinearLayout) convertView
				.findViewById(R.id.fare_sl_ll);
		LinearLayout fare2sLayout = (LinearLayout) convertView
				.findViewById(R.id.fare_2s_ll);

		// initial visibility of fare
		fare1ALayout.setVisibility(View.GONE);
		fare2ALayout.setVisibility(View.GONE);
		fare3ALayout.setVisibility(View.GONE);
		fare3eLayout.setVisibility(View.GONE);
		fareCCLayout.setVisibility(View.GONE);
		fareFCLayout.setVisibility(View.GONE);
		fareSLLayout.setVisibility(View.GONE);
		fare2sLayout.setVisibility(View.GONE);

		// position of this row, captured for the click listeners
		final int rowPosition = position;

		this.position = position;
		// Opens the live-status screen, passing the train code as the "src" extra.
		liveStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, LiveStatusResult.class);
				i.putExtra("src", items.get(rowPosition).get("traincode"));
				activity.startActivity(i);
			}
		});

		this.position = position;
		route.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// This intent carries no extras; the route screen gets "stationname-traincode",
				// e.g. "Abc Express-12345", through the "traincode" preference.
				Intent intent = new Intent(activity, RouteResult.class);
				prefs.edit()
						.putString(
								"traincode",
								items.get(
										rowPosition).get(
										"stationname")
										+ "-"
										+ items
												.get(rowPosition)
												.get("traincode")).commit();
				System.out
						.println("tranin;;;;;;;;;;;;;;"
								+ items.get(
										rowPosition).get(
										"traincode"));
				activity.startActivity(intent);
			}
		});

		// check class available or not
		if (items.get(position).get("class").trim().length() == 0) {
			seatAvailablity.setVisibility(View.GONE);
			currentAvailablity.setVisibility(View.GONE);
		} else {
			seatAvailablity.setVisibility(View.VISIBLE);
			currentAvailablity.setVisibility(View.VISIBLE);
		}

		this.position = position;
		seatAvailablity.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Writes the route, train, date and class of the row one key at a time, each with
				// its own synchronous commit, then sets "tag" to "seat" so the reader can tell
				// this request from the current-availability one.
				try {

					prefs.edit()
							.putString(
									"srccode",
									items.get(rowPosition)
											.get("srccode")).commit();
					prefs.edit()
							.putString(
									"dstcode",
									items.get(rowPosition)
											.get("dstcode")).commit();
					prefs.edit()
							.putString(
									"traincode",
									items.get(rowPosition)
											.get("traincode")).commit();
					prefs.edit()
							.putString(
									"trainname",
									items.get(rowPosition)
											.get("stationname")).commit();

					prefs.edit()
							.putString(
									"day",
									items.get(rowPosition)
											.get("date")).commit();
					prefs.edit()
							.putString(
									"month",
									items.get(rowPosition)
											.get("month")).commit();
					prefs.edit().putString("withclass", "yes").commit();
					prefs.edit()
							.putString(
									"cl",
									items.get(rowPosition)
											.get("class")).commit();
	
					prefs.edit().putString("tag", "seat").commit();


					// The class string becomes the dialog's option list, e.g. "SL, 3A" gives
					// ["SL","3A"]. Any exception here, such as a missing key, ends the click with
					// no dialog and its trace printed.
					DialogFragmentSeatQuery
							.newInstance(activity,
									new ArrayList<String>(Arrays
											.asList(items.get(rowPosition)
													.get("class").split(
															"\\s*,\\s*"))))
							.show(fragmentManager, "Sample Fragment");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		this.position = position;
		// Matches the seat-availability handler in every step except the "tag" value, which is
		// "current".
		currentAvailablity.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				try {

					prefs.edit()
							.putString(
									"srccode",
									items.get(rowPosition)
											.get("srccode")).commit();
					prefs.edit()
							.putString(
									"dstcode",
									items.get(rowPosition)
											.get("dstcode")).commit();
					prefs.edit()
							.putString(
									"traincode",
									items.get(rowPosition)
											.get("traincode")).commit();
					prefs.edit()
							.putString(
									"trainname",
									items.get(rowPosition)
											.get("stationname")).commit();

					prefs.edit()
							.putString(
									"day",
									items.get(rowPosition)
											.get("date")).commit();
					prefs.edit()
							.putString(
									"month",
									items.get(rowPosition)
											.get("month")).commit();
					prefs.edit().putString("withclass", "yes").commit();
					prefs.edit()
							.putString(
									"cl",
									items.get(rowPosition)
											.get("class")).commit();

					prefs.edit().putString("tag", "current").commit();

					DialogFragmentSeatQuery
							.newInstance(activity,
									new ArrayList<String>(Arrays
											.asList(items.get(rowPosition)
													.get("class").split(
															"\\s*,\\s*"))))
							.show(fragmentManager, "Sample Fragment");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		/* Set values from the ArrayList to TextViews */
		trainName
				.setText(items.get(position).get("stationname") + " - "
						+ items.get(position).get("traincode"));

		// set colors of days of the week
		if (items.get(position).get("Mon").equals("green")) {
			mon.setBackgroundResource(R.drawable.ovel_green);
		} else {
			mon.setBackgroundResource(R.drawable.ovel_red);
		}

		if (items.get(position).get("Tue").equals("green")) {
			tue.setBackgroundResource(R.drawable.ovel_green);
		} else {
			tue.setBackgroundResource(R.drawable.ovel_red);
		}

		if (items.get(position).get("Wed").equals("green")) {
			wed.setBackgroundResource(R.drawable.ovel_green);
		} else {
			wed.setBackgroundResource(R.drawable.ovel_red);
		}

		if (items.get(position).get("Thu").equals("green")) {
			thu.setBackgroundResource(R.drawable.ovel_green);
		} else {
			thu.setBackgroundResource(R.drawable.ovel_red);
		}

		if (items.get(position).get("Fri").equals("green")) {
			fri.setBackgroundResource(R.drawable.ovel_green);
		} else {
			fri.setBackgroundResource(R.drawable.ovel_red);
		}

		if (items.get(position).get("Sat").equals("green")) {
			sat.setBackgroundResource(R.drawable.ovel_green);
		} else {
			sat.setBackgroundResource(R.drawable.ovel_red);
		}

		if (items.get(position).get("Sun").equals("green")) {
			sun.setBackgroundResource(R.drawable.ovel_green);
		} else {
			sun.setBackgroundResource(R.drawable.ovel_red);
		}

		// set dep./arr. values
		depTxt.setText(items.get(position).get("departure"));
		arrTxt.setText(items.get(position).get("arrivel"));
		depCode.setText(items.get(position).get("srccode"));
		arrCode.setText(items.get(position).get("dstcode"));

		// set class availability
		if (items.get(position).get("color_1a").equals("green")) {
			a1.setBackgroundResource(R.drawable.ovel_green);
			fare1ALayout.setVisibility(View.VISIBLE);
		} else {
			a1.setBackgroundResource(R.drawable.ovel_red);
		}

		if (items.get(position).get("color_2a").equals("green")) {
			a2.setBackgroundResource(R.drawable.ovel_green);
			fare2ALayout.setVisibility(View.VISIBLE);
		} else {
			a2.setBackgroundResource(R.drawable.ovel_red);
		}

		if (items.get(position).get("color_3a").equals("green")) {
			a3.setBackgroundResource(R.drawable.ovel_green);
			fare3ALayout.setVisibility(View.VISIBLE);
		} else {
			a3.setBackgroundResource(R.drawable.ovel_red);
		}

		if (items.get(position).get("color_3e").equals("green")) {
			e3.setBackgroundResource(R.drawable.ovel_green);
			fare3eLayout.setVisibility(View.VISIBLE);
		} else {
			e3.setBackgroundResource(R.drawable.ovel_red);
		}

		if (items.get(position).get("color_cc").equals("green")) {
			cc.setBackgroundResource(R.drawable.ovel_green);
			fareCCLayout.setVisibility(View.VISIBLE);
		} else {
			cc.setBackgroundResource(R.drawable.ovel_red);
		}

		if (items.get(position).get("color_fc").equals("green")) {
			fc.setBackgroundResource(R.drawable.ovel_green);
			fareFCLayout.setVisibility(View.VISIBLE);
		} else {
			fc.setBackgroundResource(R.drawable.ovel_red);
		}

		if (items.get(position).get("color_sl").equals("green")) {
			sl.setBackgroundResource(R.drawable.ovel_green);
			fareSLLayout.setVisibility(View.VISIBLE);
		} else {
			sl.setBackgroundResource(R.drawable.ovel_red);
		}

		if (items.get(position).get("color_2s").equals("green")) {
			s2.setBackgroundResource(R.drawable.ovel_green);
			fare2sLayout.setVisibility(View.VISIBLE);
		} else {
			s2.setBackgroundResource(R.drawable.ovel_red);
		}

		// set fares
		holder.fares = new ArrayList<String>(
				Arrays.asList(items.get(position).get("fares")
						.split("\\s*,\\s*")));

		if (holder.fares.size() == 0 || holder.fares == null
				|| holder.fares.isEmpty()
				&& items.get(position).get("speed").equals("")
				&& items.get(position).get("distance").equals("")
				&& items.get(position).get("time").equals("")
				&& items.get(position).get("pantry").equals("")) {
			fareLayout.setVisibility(View.GONE);
			dtsLayout.setVisibility(View.GONE);
		}

		// The reads below need at least eight entries, or get throws. Their order is 1A, 2A, 3A,
		// CC, FC, SL, 2S, with 3E last at index 7.
		String fare1A = holder.fares.get(0);
		String fare2A = holder.fares.get(1);
		String fare3A = holder.fares.get(2);
		String fare3e = holder.fares.get(7);
		String fareCC = holder.fares.get(3);
		String fareFC = holder.fares.get(4);
		String fareSL = holder.fares.get(5);
		String fare2s = holder.fares.get(6);

		// setting fare views
		fare1AText.setText(fare1A);
		fare2AText.setText(fare2A);
		fare3AText.setText(fare3A);
		fare3eText.setText(fare3e);
		fareCCText.setText(fareCC);
		fareFCText.setText(fareFC);
		fareSLText.setText(fareSL);
		fare2sText.setText(fare2s);
		
		// Units are appended before trim, so an empty speed shows just "Km/hr". The time swaps its
		// dot for a colon, so "5.30" becomes "5:30 Hrs".
		speed.setText(items.get(position).get("speed").concat(" Km/hr").trim());
		distance.setText(items.get(position).get("distance").concat(" Km").trim());
		time.setText(items.get(position).get("time").replace(".", ":").concat(" Hrs").trim());
		
		
		// pantry
				if (items.get(position).get("pantry").equals(
						"1")) {
					holder.pantry.setImageResource(R.drawable.pantry);
				} else {
					holder.pantry.setImageResource(R.drawable.no_pantry);
				}
		return convertView;
		
	}
	 /**
	  * Holds the header, detail panel, arrow and pantry views looked up once per inflated row,
	  * along with the row's most recent fare list.
	  */
	 public static class ViewHolder {
		 public LinearLayout header_ll,expandable_ll;
		 public ImageView pantry,arrow;

	        public ArrayList<String> fares = new ArrayList<String>();
	    }
}
