/*
 * Runs a train search between two stations and shows the matches in a list. onCreate reads the
 * station codes and the search day and month, then calls networkconn, which either asks the user
 * to connect or starts ProgressAsyncTask. The task takes one of two routes, chosen by the stored
 * DATA_FETCHING flag. One route calls a JSON search service and can filter by travel class and
 * date. The other posts a station-to-station form with Jsoup, retries up to three times and
 * scrapes the result table. Both routes fill the shared trains and results lists with one map per
 * train, and onPostExecute binds them to the ListView or shows a no-trains dialog.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weltevik.livetrainstatus.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressWarnings("deprecation")
public class FindTrainresult extends BaseActivity {
	/**
	 * Preference key for the route flag; getDataFetched reads it with a default of true, and
	 * df_value writes it.
	 */
	public String DATA_FETCHING = "data_fetching";
	public static final String SHARED_PREF_NAME = "railway_app";

	/**
	 * ListView that onPostExecute fills with a FindTrainResultListData adapter built from trains
	 * and results.
	 */
	ListView listview;
	/**
	 * One map per accepted train, with keys such as stationname, traincode, date, month and one
	 * entry per weekday.
	 */
	List<HashMap<String, String>> trains;
	/**
	 * Class labels per train, appended together with trains in the JSON route only, so indexes
	 * match trains there; the HTML route does not add to it.
	 */
	ArrayList<ArrayList<String>> fares;
	/**
	 * Maps a class code to its position, as a decimal string, in the train's classes flag string;
	 * the class loop compares it with "" + classPosition, so 3A matches position 2.
	 */
	HashMap<String, String> class_index = new HashMap<>();
	/**
	 * Result table from the HTML route; it stays null when the page could not be fetched or has no
	 * matching table, which signals failure.
	 */
	Element table;
	String src;
	String dst;
	LinearLayout ll;
	SharedPreferences prefs;

	AVLoadingIndicatorView progressBar;

	TextView from;
	TextView to;
	/**
	 * Counts HTML fetch failures; it is only incremented here.
	 */
	int failCount = 0;

	/**
	 * Day of month and month read from preferences in onCreate, used as the base search date and
	 * advanced by the next-running-day logic.
	 */
	int day;
	int month;
	
	
	/**
	 * These lifecycle overrides only delegate to the superclass and add nothing of their own.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Sets up the toolbar and views, turns the station extras into bare codes, loads the stored
	 * day and month and starts the search. Any exception in the setup block is swallowed. A
	 * missing or non-numeric day or month preference, for example, makes Integer.parseInt throw,
	 * and then no search starts and trains stays null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trainresult);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.train_results));

		// Positions follow the order of the characters in the classes string of the JSON response:
		// 1A first and 2S eighth.
		class_index.put("1A", "0");
		class_index.put("2A", "1");
		class_index.put("3A", "2");
		class_index.put("3E", "3");
		class_index.put("CC", "4");
		class_index.put("SL", "5");
		class_index.put("FC", "6");
		class_index.put("2S", "7");

		from = (TextView) findViewById(R.id.from);
		to = (TextView) findViewById(R.id.to);

		ll = (LinearLayout) findViewById(R.id.ll1);
		
		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
		listview = (ListView) findViewById(R.id.list);
		
		// The views show the full extras, while src and dst below are cut down to codes for the
		// requests.
		from.setText(getIntent().getStringExtra("src"));
		to.setText(getIntent().getStringExtra("dst"));
		
		src = getIntent().getStringExtra("src");
		dst = getIntent().getStringExtra("dst");

		String from_name = src;

		try {
			// Keeps the text after the first hyphen, so "Some Station - ABC" becomes "ABC". With
			// no hyphen, indexOf gives -1, so the whole trimmed string is kept.
			src = src.substring((src.indexOf("-") + 1), src.length()).trim();
			dst = dst.substring((dst.indexOf("-") + 1), dst.length()).trim();
			// Assigning prefs here means the getSharedPreferences() helper later returns this same
			// file instead of opening SHARED_PREF_NAME.
			prefs = getSharedPreferences("com.weltevik.livetrainstatus",
					MODE_PRIVATE);
			// Stores the untrimmed source text, name included, under fare_source_name for later
			// use.
			prefs.edit().putString("fare_source_name", from_name).commit();

			// Both values are stored as strings; an empty default makes parseInt throw, which ends
			// setup through the catch below.
			day = Integer.parseInt(prefs.getString("day", ""));
			month = Integer.parseInt(prefs.getString("month", ""));

			trains = new ArrayList<HashMap<String, String>>();
			fares = new ArrayList<>();

			// Starts the search only after prefs, day, month and both lists exist, because the
			// background task uses all of them.
			networkconn();
		} catch (Exception e) {

		}
	}

	/**
	 * Starts the search when mobile data or Wi-Fi is connected; otherwise it shows a dialog that
	 * cannot be cancelled. Yes calls this method again, which checks the network again and may
	 * show the dialog again, and No closes the activity.
	 */
	@SuppressLint("NewApi")
	public void networkconn() {
		
		if (!isNetworkConnected(FindTrainresult.this)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);

			// set dialog message
			alertDialogBuilder
					.setMessage(
							"Unable to reach network\n\nplease connect your device to internet?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									networkconn();
								}
							});

			alertDialogBuilder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} else {
			// From Honeycomb on, the task is put on the thread pool so it does not wait behind
			// other AsyncTasks on the serial executor. The empty string argument is not read by
			// doInBackground.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new ProgressAsyncTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "");
			else
				new ProgressAsyncTask().execute();
		}
	}

	/**
	 * Fetches and parses train data off the UI thread, adds rows to the activity's trains list and
	 * its own results list, and sets noresults when nothing usable came back. onPostExecute then
	 * reads these fields on the UI thread.
	 */
	public class ProgressAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * When true, onPostExecute shows the no-trains dialog instead of the list.
		 */
		boolean noresults = false;
		/**
		 * One fare list per accepted train, added in step with trains so the adapter can pair them
		 * by index; the HTML route adds empty lists.
		 */
		ArrayList<ArrayList<String>> results = new ArrayList<>();
		/**
		 * Nothing in this class changes it, so the JSON route uses the first of its two endpoints.
		 */
		boolean use_app_engine = true;
		/**
		 * Set per train when the class chosen in the classopt preference is available on it; reset
		 * at the start of each train.
		 */
		boolean flag_class = false;
		JSONObject response = null;

		/**
		 * Chooses the JSON route when the DATA_FETCHING flag is true (the default) and the HTML
		 * route otherwise. The HTML route sets the flag back to true when it fails, so the next
		 * search uses JSON again. It always returns null; results travel through fields.
		 */
		@SuppressLint("WrongConstant")
		@Override
		protected String doInBackground(String... params) {

			 if (getDataFetched()) {

					String url;
					if (use_app_engine)
						url = "http://findtrains.example/api/findtrains?fromStation="
								+ src + "&toStation=" + dst;
					else
						url = "http://api.indianrails.in/findtrains?fromStation="
								+ src + "&toStation=" + dst;

					HttpHandler sh = new HttpHandler();
					// Making a request to url and getting response
					String jsonStr = sh.makeServiceCall(url);

					// A null body from makeServiceCall counts as no results, and so do invalid
					// JSON and a missing trainData array.
					if (jsonStr != null) {
						try {
							response = new JSONObject(jsonStr);
						} catch (final JSONException e) {
							e.printStackTrace();
							noresults = true;
							return null;
						}
						JSONArray trainArray = null;
						try {
							trainArray = response.getJSONArray("trainData");
						} catch (final JSONException e) {
							e.printStackTrace();
							noresults = true;
							return null;
						}

						// looping through all trains
						String train_name = null;
						// These holders are declared outside the loop, so when a key is missing
						// for one train its JSONException is only printed and the previous train's
						// value is kept.
						String departure = null;
						String arrival = null;
						String travel = null;
						String train_code = null;
						String src_code = null;
						String dst_code = null;
						for (int i = 0; i < trainArray.length(); i++) {
							// Cleared for each train so that a class match on one train does not
							// carry over to the next.
							flag_class = false;
							JSONObject train_data = null;
							try {
								train_data = trainArray.getJSONObject(i);
							} catch (final JSONException e) {
								e.printStackTrace();

							}
							ArrayList<String> fare_name = new ArrayList<>();
							HashMap<String, String> Data = new HashMap<String, String>();
							ArrayList<String> class_display_array = new ArrayList<>();

							try {
								train_name = train_data.getString("trainName");
							} catch (final JSONException e) {
								e.printStackTrace();
							}

							try {
								departure = train_data
										.getString("departureTime");
							} catch (final JSONException e) {
								e.printStackTrace();
								
							}

							try {
								arrival = train_data.getString("arrivalTime");
							} catch (final JSONException e) {
								e.printStackTrace();
								
							}

							try {
								travel = train_data.getString("duration");
							} catch (final JSONException e) {
								e.printStackTrace();
								
							}

							try {
								train_code = train_data.getString("trainNumber");
							} catch (final JSONException e) {
								e.printStackTrace();
							}

							// Station fields look like "Name(CODE)". This first pass keeps the
							// part before the parenthesis, and the passes below overwrite it with
							// the code inside the parentheses, so "ABC Junction(ABC)" ends up as
							// "ABC".
							try {
								src_code = train_data.getString("originStation");
								src_code = src_code.substring(0, src_code.indexOf("("));
							} catch (final JSONException e) {
								e.printStackTrace();
							}

							try {
								dst_code = train_data.getString("destinationStation");
								dst_code = dst_code.substring(0, dst_code.indexOf("("));
							} catch (final JSONException e) {
								e.printStackTrace();
							}

							try {
								src_code = train_data.getString("originStation");
								src_code = src_code
										.substring(
												(src_code.indexOf("(") + 1),
												src_code.indexOf(")"));

							} catch (final JSONException e) {
								e.printStackTrace();
								
							}

							try {
								dst_code = train_data
										.getString("destinationStation");
								dst_code = dst_code.substring(
										(dst_code.indexOf("(") + 1),
										dst_code.indexOf(")"));

							} catch (final JSONException e) {
								e.printStackTrace();
								
							}

							// These are declared per train, unlike the fields above, so a missing
							// key leaves them null for this train.
							String available_days = null;
							String available_classes = null;
							String distance = null;
							String speed = null;
							String pantry = null;

							try {
								available_days = train_data
										.getString("daysOfWeek");
							} catch (final JSONException e) {
								e.printStackTrace();
							}

							try {
								available_classes = train_data
										.getString("classes");
							} catch (final JSONException e) {
								e.printStackTrace();
							}

							try {
								distance = train_data.getString("distance");
							} catch (final JSONException e) {
								e.printStackTrace();
							}

							try {
								train_data.getString("trainType");
							} catch (final JSONException e) {
								e.printStackTrace();
							}

							try {
								speed = train_data.getString("avgSpeed");
							} catch (final JSONException e) {
								e.printStackTrace();
							}

							try {
								pantry = train_data.getString("pantry");
							} catch (final JSONException e) {
								e.printStackTrace();
							}

							// Extra details for the list row; the HTML route puts empty strings
							// under the same keys.
							Data.put("speed", speed);
							Data.put("distance", distance);
							Data.put("time", travel);
							Data.put("pantry", pantry);
							
							// Each entry of the fares array is copied as a string into fare_name,
							// which goes into results when the train is accepted.
							JSONArray fare_array = null;
							try {
								fare_array = train_data.getJSONArray("fares");
							} catch (final JSONException e) {
								e.printStackTrace();

							}
							// looping through all fares
							for (int j = 0; j < fare_array.length(); j++) {
								try {
									fare_name.add(fare_array.getString(j));
								} catch (final JSONException e) {
									e.printStackTrace();
								}

							}
							// Working copies of the base date that the next-running-day logic
							// advances without changing the day and month fields.
							int today = day;
							int current_month = month;

							// The lookahead regex splits before every character except the first,
							// so "1011101" becomes seven one-character strings. Index 0 is Monday
							// and index 6 is Sunday.
							String days[] = available_days
									.split("(?!^)");
							int flag2 = 0;
							int date = 0;
							// When a day extra other than "ZZ" is given, date becomes that day's
							// Calendar.DAY_OF_WEEK. With "ZZ" it stays 0, which matches no weekday
							// constant, so flag2 stays 0.
							if (!getIntent().getStringExtra("day").equals("ZZ")) {
								int dy = Integer.parseInt(getIntent()
										.getStringExtra("day"));
								int my = Integer.parseInt(getIntent()
										.getStringExtra("month"));
								int yr = Integer.parseInt(getIntent()
										.getStringExtra("year"));
								// Calendar months are zero-based, so a month extra of 8 is set as
								// index 7.
								Calendar cal = Calendar.getInstance();
								cal.set(yr, my - 1, dy);
								date = cal.get(Calendar.DAY_OF_WEEK);
							}

							// Built only to learn how many days the stored month has; maxDay is
							// where the day counter wraps to 1.
							Calendar calendar1 = new GregorianCalendar(
									Integer.parseInt(prefs.getString("year", "")),
									Integer.parseInt(prefs.getString("month", "")) - 1,
									Integer.parseInt(prefs.getString("day", "")));
							// Today's weekday comes from the device clock in US English ("Mon" to
							// "Sun"), while day comes from preferences; the forward walk assumes
							// both describe the same day.
							String day_today1 = new SimpleDateFormat("E",
									Locale.US).format(new Date());
							int maxDay = calendar1
									.getActualMaximum(Calendar.DAY_OF_MONTH);
							
							// Converts the weekday into a Monday-based index to match the
							// daysOfWeek characters; any abbreviation not listed, which here means
							// "Sun", gives 6.
							int cur_date;
							if ("Mon".equalsIgnoreCase(day_today1)) {
								cur_date = 0;
							} else if ("Tue".equalsIgnoreCase(day_today1)) {
								cur_date = 1;
							} else if ("Wed".equalsIgnoreCase(day_today1)) {
								cur_date = 2;
							} else if ("Thu".equalsIgnoreCase(day_today1)) {
								cur_date = 3;
							} else if ("Fri".equalsIgnoreCase(day_today1)) {
								cur_date = 4;
							} else if ("Sat".equalsIgnoreCase(day_today1)) {
								cur_date = 5;
							} else {
								cur_date = 6;
							}
							// Any character other than "0" marks a running day shown green. flag2
							// is set when the running day is also the weekday of the requested
							// date.
							for (int weekday = 0; weekday < days.length; weekday++) {
								switch (weekday) {
								case 0:
									if (!days[weekday].equals("0")) {

										if (date == Calendar.MONDAY)
											flag2 = 1;
										Data.put("Mon", "green");
									} else
										Data.put("Mon", "red");
									break;
								case 1:
									if (!days[weekday].equals("0")) {

										if (date == Calendar.TUESDAY)
											flag2 = 1;
										Data.put("Tue", "green");
									} else
										Data.put("Tue", "red");
									break;
								case 2:
									if (!days[weekday].equals("0")) {

										if (date == Calendar.WEDNESDAY)
											flag2 = 1;
										Data.put("Wed", "green");
									} else
										Data.put("Wed", "red");
									break;
								case 3:
									if (!days[weekday].equals("0")) {

										if (date == Calendar.THURSDAY)
											flag2 = 1;
										Data.put("Thu", "green");
									} else
										Data.put("Thu", "red");
									break;
								case 4:
									if (!days[weekday].equals("0")) {

										if (date == Calendar.FRIDAY)
											flag2 = 1;
										Data.put("Fri", "green");
									} else
										Data.put("Fri", "red");
									break;
								case 5:
									if (!days[weekday].equals("0")) {

										if (date == Calendar.SATURDAY)
											flag2 = 1;
										Data.put("Sat", "green");
									} else
										Data.put("Sat", "red");
									break;
								case 6:
									if (!days[weekday].equals("0")) {

										if (date == Calendar.SUNDAY)
											flag2 = 1;
										Data.put("Sun", "green");
									} else
										Data.put("Sun", "red");
									break;
								default:
								}
							}

							// Split the same way as the days. The loop below reads positions 0 to
							// 7, so the classes string must have at least eight characters.
							String classes_split[] = available_classes
									.split("(?!^)");
							
							// For each position, "1" means the class is offered: its label is
							// added and its color set to green; any other character gives red. A
							// chosen class that is offered also sets flag_class.
							for (int classPosition = 0; classPosition < 8; classPosition++) {
								switch (classPosition) {
								case 0:
									if (!classes_split[classPosition].equals("1")) {
										Data.put("color_1a", "red");
									} else {
										// "ZZ" in classopt means no class filter. Otherwise the
										// stored code is looked up in class_index, so it must be
										// one of the eight codes put there in onCreate.
										if (!prefs.getString("classopt", "ZZ")
												.equals("ZZ")) {
											if (class_index
													.get(prefs.getString(
															"classopt", ""))
													.equals("" + classPosition))
												flag_class = true;
										}
										class_display_array.add("FIRST AC");
										Data.put("color_1a", "green");
									}

									break;

								case 1:
									if (!classes_split[classPosition].equals("1")) {
										Data.put("color_2a", "red");
									} else {
										if (!prefs.getString("classopt", "ZZ")
												.equals("ZZ")) {
											if (class_index
													.get(prefs.getString(
															"classopt", ""))
													.equals("" + classPosition)) {
												flag_class = true;
												System.out.println("classPosition =" + classPosition
														+ " classes_split: "
														+ classes_split[classPosition]
														+ " for i = " + i);
											}
										}
										class_display_array.add("SECOND AC");
										Data.put("color_2a", "green");
									}

									break;

								case 2:
									if (!classes_split[classPosition].equals("1")) {

										Data.put("color_3a", "red");

									} else {
										if (!prefs.getString("classopt", "ZZ")
												.equals("ZZ")) {
											if (class_index
													.get(prefs.getString(
															"classopt", ""))
													.equals("" + classPosition)) {
												flag_class = true;
												System.out.println("classPosition =" + classPosition
														+ " classes_split: "
														+ classes_split[classPosition]
														+ " for i = " + i);
											}
										}
										class_display_array.add("THIRD AC");
										Data.put("color_3a", "green");
									}

									break;

								case 3:
									if (!classes_split[classPosition].equals("1")) {

										Data.put("color_3e", "red");

									} else {
										if (!prefs.getString("classopt", "ZZ")
												.equals("ZZ")) {
											if (class_index
													.get(prefs.getString(
															"classopt", ""))
													.equals("" + classPosition)) {
												flag_class = true;
												System.out.println("classPosition =" + classPosition
														+ " classes_split: "
														+ classes_split[classPosition]
														+ " for i = " + i);
											}
										}
										class_display_array.add("3 AC ECONOMY");
										Data.put("color_3e", "green");
									}
									break;

								case 4:
									if (!classes_split[classPosition].equals("1")) {
										Data.put("color_cc", "red");
									} else {
										if (!prefs.getString("classopt", "ZZ")
												.equals("ZZ")) {
											if (class_index
													.get(prefs.getString(
															"classopt", ""))
													.equals("" + classPosition)) {
												flag_class = true;
												System.out.println("classPosition =" + classPosition
														+ " classes_split: "
														+ classes_split[classPosition]
														+ " for i = " + i);
											}
										}
										class_display_array.add("AC CHAIR CAR");
										Data.put("color_cc", "green");
									}

									break;

								case 5:
									if (!classes_split[classPosition].equals("1")) {
										Data.put("color_sl", "red");
									} else {
										if (!prefs.getString("classopt", "ZZ")
												.equals("ZZ")) {
											if (class_index
													.get(prefs.getString(
															"classopt", ""))
													.equals("" + classPosition)) {
												flag_class = true;
												System.out.println("classPosition =" + classPosition
														+ " classes_split: "
														+ classes_split[classPosition]
														+ " for i = " + i);
											}
										}
										class_display_array.add("SLEEPER CLASS");
										Data.put("color_sl", "green");
									}
									break;

								case 6:
									if (!classes_split[classPosition].equals("1")) {
										Data.put("color_fc", "red");
									} else {
										if (!prefs.getString("classopt", "ZZ")
												.equals("ZZ")) {
											if (class_index
													.get(prefs.getString(
															"classopt", ""))
													.equals("" + classPosition)) {
												flag_class = true;
												System.out.println("classPosition =" + classPosition
														+ " classes_split: "
														+ classes_split[classPosition]
														+ " for i = " + i);
											}
										}
										class_display_array.add("FIRST CLASS");
										Data.put("color_fc", "green");
									}

									break;

								case 7:
									if (!classes_split[classPosition].equals("1")) {

										Data.put("color_2s", "red");

									} else {
										if (!prefs.getString("classopt", "ZZ")
												.equals("ZZ")) {
											if (class_index
													.get(prefs.getString(
															"classopt", ""))
													.equals("" + classPosition)) {
												flag_class = true;
												System.out.println("classPosition =" + classPosition
														+ " classes_split: "
														+ classes_split[classPosition]
														+ " for i = " + i);
											}
										}
										class_display_array
												.add("SECOND SEATING");
										Data.put("color_2s", "green");
									}

									break;
								}

							}
							if (getIntent().getStringExtra("day").equals("ZZ")) {
								// train does not run today: move the date forward to its next running day
								if (days[cur_date].equalsIgnoreCase("0")) {
									// Runs only when no date was given and the train does not run
									// today, that is when days[cur_date] is "0". It walks forward
									// one calendar day for each weekday until it reaches a running
									// day.
									boolean find = false;
									// Example: on a Wednesday (cur_date 2) with day 10 and days
									// "1000001", positions 3, 4 and 5 add one each to reach 13,
									// and Sunday at position 6 adds the last one, giving 14.
									for (int m = (cur_date + 1); m <= 6; m++) {
										System.out.println("1st for:::::::::::::::::::"
												+ day_today1);
										if (days[m].equalsIgnoreCase("1")) {
											System.out.println("1st if");
											today = today + 1;
											find = true;
											if (today > maxDay) {
												today = 1;
												// Rolls into the next month and wraps December (12)
												// to January (1) through modulo.
												current_month = current_month % 12 + 1;
											}
											break;
										} else {
											System.out.println("1st else");
											today = today + 1;
										}
										if (today > maxDay) {
											today = 1;
											current_month = current_month % 12 + 1;
										}
									}
									// No running day was found later this week, so the walk
									// continues from Monday. From Saturday (cur_date 5) with day
									// 10 and days "1000000", Sunday gives 11 and Monday gives 12.
									if (!find) {
										for (int m = 0; m < cur_date; m++) {

											if (days[m]
													.equalsIgnoreCase("1")) {
												System.out
														.println("2st else");
												today = today + 1;
												if (today > maxDay) {
													today = 1;
													current_month = current_month % 12 + 1;
												}
												break;
											} else {
												System.out
														.println("2st if");
												today = today + 1;
											}
											if (today > maxDay) {
												today = 1;
												current_month = current_month % 12 + 1;
											}
										}
									}

								}
							} else {
								// With an explicit date the stored day and month are used as they
								// are, because filtering by date happens through flag2 instead.
								today = day;
								current_month = month;
							}
							
							 // Whatever reads these maps from the adapter sees these exact key
							 // spellings, including stationname for the train name and arrivel.
							 Data.put("stationname", train_name);
					         Data.put("departure", departure);
						     Data.put("arrivel", arrival);
				             travel.split(".");
						     Data.put("travel", travel);
						     Data.put("traincode", train_code);
						     Data.put("srccode", src_code);
						     Data.put("dstcode", dst_code);
						     Data.put("date", String.valueOf(today));
						     Data.put("month", String.valueOf(current_month));
							
							  System.out.println("flag_class for " + i + " : " +
							  flag_class);
							 
							if (prefs.getString("classopt", "ZZ").equals("ZZ")
									&& getIntent().getStringExtra("day")
											.equals("ZZ")) {

								// With no class filter and no date, every train is kept. The three
								// lists are appended together so their indexes stay aligned.
								trains.add(Data);
								fares.add(class_display_array);
								results.add(fare_name);

							} else if (!prefs.getString("classopt", "ZZ")
									.equals("ZZ")
									&& getIntent().getStringExtra("day")
											.equals("ZZ")) {

								// Class filter only: the train is kept when the chosen class is
								// offered.
								if (flag_class == true) {
									trains.add(Data);
									fares.add(class_display_array);
									results.add(fare_name);

								}
							} else if (prefs.getString("classopt", "ZZ")
									.equals("ZZ")
									&& !getIntent().getStringExtra("day")
											.equals("ZZ")) {

								// Date only: the train is kept when it runs on the requested
								// weekday.
								if (flag2 == 1) {
									trains.add(Data);
									fares.add(class_display_array);
									results.add(fare_name);

								}
							} else if (!prefs.getString("classopt", "ZZ")
									.equals("ZZ")
									&& !getIntent().getStringExtra("day")
											.equals("ZZ")) {
								// Both filters: the train must run on that weekday and offer the
								// chosen class.
								if (flag2 == 1 && flag_class == true) {
									trains.add(Data);
									fares.add(class_display_array);
									results.add(fare_name);
								}
							}
							
						}
						 // Every train was filtered out or the array was empty, so the dialog is
						 // shown instead of an empty list.
						 if (trains.size() == 0) {
								noresults = true;
							}
					} else {
						noresults = true;
					}
				} else {

					try {

						// Scrapes the station-to-station form. Without a date it posts the general
						// form; with a date it posts the dated form, including day and month.
						Document doc = null;
						int try_count = 0;
						boolean try_flag = false;

						if (getIntent().getStringExtra("day").equals("ZZ")) {
							// Tries at most three times (try_count 0, 1 and 2) and stops at the
							// first successful post; each exception counts as one failed attempt.
							while (!try_flag && (try_count <= 2)) {
								try {
									doc = Jsoup
											.connect(
													"http://www.indianrail.gov.in/cgi_bin/inet_srcdest_cgi.cgi")
											.header("Host",
													"www.indianrail.gov.in")
											.header(
													"User-Agent",
													"Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1")
											.header(
													"Accept",
													"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
											.header("Accept-Language",
													"en-us,en;q=0.5")
											.header("Accept-Encoding",
													"gzip, deflate")
											.header("Connection", "keep-alive")
											.referrer(
													"http://www.indianrail.gov.in/between_Imp_Stations.html")
											.header("Content-Type",
													"application/x-www-form-urlencoded")
											.timeout(15000)
											.data("lccp_src_stncode", src)
											.data("lccp_dstn_stncode", dst)
											.data(
													"lccp_classopt",
													prefs.getString("classopt",
															"ZZ"))
											.data("lccp_dep_time", "0")
											.data("lccp_depb_time", "24")
											.data("lccp_ari_time", "0")
											.data("lccp_arib_time", "24")

											.data("lccp_trn_type", "Z")
											.data("monitor", "ON")
											.data("submit2", "Get Details")
											.post();

									// Set only after post() returns, so an exception thrown by
									// post() leaves the loop running until the attempts run out.
									try_flag = true;
								} catch (Exception e) {
									try_flag = false;
									try_count++;
								}

							}
							System.out.println("doc:::::::::::::: " + doc);
							// When every attempt failed, doc is null and select throws. The empty
							// catch then leaves table null, and the check below handles it.
							try {
								table = doc.select(
										"table.table_border_both_left").get(0);
							} catch (Exception e) {

							}

							// On failure it stores true under DATA_FETCHING, so the next search
							// goes back to the JSON route, and returns with noresults set.
							if (table == null) {
								noresults = true;
								df_value(true);
								failCount++;
								return null;
							}
							Elements rows = table.select("tr");

							Calendar calendar1 = new GregorianCalendar(
									Integer.parseInt(prefs.getString("year", "")),
									Integer.parseInt(prefs.getString("month", "")) - 1,
									Integer.parseInt(prefs.getString("day", "")));
							// Same month length and device weekday as in the JSON route, computed
							// once here for all rows.
							String day_today1 = new SimpleDateFormat("E",
									Locale.US).format(new Date());
							int maxDay = calendar1
									.getActualMaximum(Calendar.DAY_OF_MONTH);
							int row_counter = 0;
							for (Element tr : rows) {
								Elements cols = tr.select("td");
								// The first two rows of the table are skipped because they do not
								// hold train data.
								if (row_counter < 2) {
									row_counter++;
									continue;
								}
								int col_counter = 0;
								int date_cur = 0;
								// Per-row copies of the base date, so each train's next running
								// day starts from the stored day.
								int day_cur = day;
								int current_month = month;
								int cur_date;
								if ("Mon".equalsIgnoreCase(day_today1)) {
									cur_date = 0;
								} else if ("Tue".equalsIgnoreCase(day_today1)) {
									cur_date = 1;
								} else if ("Wed".equalsIgnoreCase(day_today1)) {
									cur_date = 2;
								} else if ("Thu".equalsIgnoreCase(day_today1)) {
									cur_date = 3;
								} else if ("Fri".equalsIgnoreCase(day_today1)) {
									cur_date = 4;
								} else if ("Sat".equalsIgnoreCase(day_today1)) {
									cur_date = 5;
								} else {
									cur_date = 6;
								}
								HashMap<String, String> Data = new HashMap<String, String>();
								ArrayList<String> class_display_array = new ArrayList<>();
								String train_name = null;
								String departure = null;
								String arrival = null;
								String travel = null;
								String train_code = null;
								String src_code = null;
								String dst_code = null;
								// Each cell is read according to its column position; column 1 can
								// advance the counter one extra step.
								for (Element td : cols) {
									switch (col_counter) {
									case 0:
										train_name = td.text();
										train_code = td.text();

										// Takes the third comma-separated piece of the onclick
										// attribute and drops its first and last characters, so
										// "'ABC'" becomes "ABC"; a piece of one character or less
										// gives null.
										src_code = td.select("input")
												.attr("onclick").split(",")[2];
										if (src_code.length() > 1)
											src_code = src_code.substring(1,
												src_code.length() - 1);
										else
											src_code = null;
										break;

									case 1:
										// A "#" in the name cell means the departure text is in
										// the same cell. The part before "#" is appended to the
										// name, and departure keeps the text from "#" onward.
										if (td.text().contains("#")) {
											train_name = train_name
												+ " "
												+ td.text()
														.substring(
															0,
															td.text()
																.indexOf("#"));
										departure = td
												.text()
												.substring(
														td.text().indexOf("#"),
														td.text().length());
										// The extra increment, added to the one at the end of the
										// loop, makes the next cell be read as column 3, which
										// prefixes its text to this departure value.
										col_counter++;
										break;
									} else
										train_name = train_name + " "
												+ td.text();
										break;
									case 2:
										departure = td.text();
										break;

									case 3:
										departure = td.text() + " " + departure;
										break;

									case 4:
										arrival = td.text();
										// For temporary trains the station code is the text of the
										// title before its first space; otherwise "Station Code"
										// and all spaces are removed, so "Station Code ABC" gives
										// "ABC".
										if (td.attr("title").contains(
												"This Train is Temporary")) {
											dst_code = td
													.attr("title")
													.substring(
															0,
															td.attr("title")
																	.indexOf(" "));
											break;
										}

										dst_code = td.attr("title")
												.replace("Station Code", "")
												.replace(" ", "");
										break;

									case 5:
										arrival = td.text() + " " + arrival;
										break;

									case 6:
										// Columns 6 to 12 give Monday to Sunday. The font color
										// becomes the day's color, and the cell text, Y or N, is
										// stored in class_display_array, which here holds running
										// days rather than class labels.
										Data.put("Mon", td.select("font").attr(
												"color"));
										class_display_array.add(td.text());
										break;
									case 7:
										Data.put("Tue", td.select("font").attr(
												"color"));
										class_display_array.add(td.text());
										break;
									case 8:
										Data.put("Wed", td.select("font").attr(
												"color"));
										class_display_array.add(td.text());
										break;
									case 9:
										Data.put("Thu", td.select("font").attr(
												"color"));
										class_display_array.add(td.text());
										break;
									case 10:
										Data.put("Fri", td.select("font").attr(
												"color"));
										class_display_array.add(td.text());
										break;
									case 11:
										Data.put("Sat", td.select("font").attr(
												"color"));
										class_display_array.add(td.text());
										break;
									case 12:
										Data.put("Sun", td.select("font").attr(
												"color"));
										class_display_array.add(td.text());
										break;
									}
									col_counter++;
								}

								// train does not run today: move the date forward to its next running day
								if (class_display_array.get(cur_date)
										.equalsIgnoreCase("N")) {
									// Same forward walk as in the JSON route, but it tests the Y/N
									// cells indexed from Monday. It expects all seven weekday
									// cells to be present.
									boolean find = false;
									for (int m = (cur_date + 1); m <= 6; m++) {
										System.out.println("1st for:::::::::::::::::::"
												+ day_today1);
										if (class_display_array.get(m)
												.equalsIgnoreCase("Y")) {
											System.out.println("1st if");
											day_cur = day_cur + 1;
											find = true;
											if (day_cur > maxDay) {
												day_cur = 1;
												current_month = current_month % 12 + 1;
											}
											break;
										} else {
											System.out.println("1st else");
											day_cur = day_cur + 1;
										}
										if (day_cur > maxDay) {
											day_cur = 1;
											current_month = current_month % 12 + 1;
										}
									}
									if (!find) {
										for (int m = 0; m < cur_date; m++) {

											if (class_display_array.get(m)
													.equalsIgnoreCase("Y")) {
												System.out.println("2st else");
												day_cur = day_cur + 1;
												if (day_cur > maxDay) {
													day_cur = 1;
													current_month = current_month % 12 + 1;
												}
												break;
											} else {
												System.out.println("2st if");
												day_cur = day_cur + 1;
											}
											if (day_cur > maxDay) {
												day_cur = 1;
												current_month = current_month % 12 + 1;
											}
										}
									}
									// The advanced day is only used when today is not a running
									// day; otherwise the stored day and month are kept.
									date_cur = day_cur;
								} else {
									date_cur = day;
									current_month = month;
								}
								System.out.println("Date::::::::::::::::"
										+ date_cur);
								System.out.println("Month::::::::::::::::"
										+ current_month);

								Data.put("stationname", train_name);
								Data.put("departure", departure);
								Data.put("arrivel", arrival);
								// The general form gives no journey time in the columns read here,
								// so a fixed text is shown; the detail keys get empty strings.
								Data.put("travel", "Not Available");
								Data.put("traincode", train_code);
								Data.put("srccode", src_code);
								Data.put("dstcode", dst_code);
								Data.put("date", String.valueOf(date_cur));
								Data.put("month",
										String.valueOf(current_month));
								Data.put("speed", "");
								Data.put("distance", "");
								Data.put("time", "");
								Data.put("pantry", "");
								ArrayList<String> fare_name = new ArrayList<>();
								// Only trains and results are appended in this route; no row
								// filter is applied, since the class option was already sent with
								// the form.
								trains.add(Data);
								results.add(fare_name);
							}
						} else {
							// The dated form reuses the same three-attempt loop with the day and
							// month extras sent as both outbound and return dates.
							doc = null;
							try_count = 0;
							try_flag = false;
							while (!try_flag && (try_count <= 2)) {
								try {
									doc = Jsoup
											.connect(
													"http://www.indianrail.gov.in/cgi_bin/inet_srcdest_cgi_date.cgi")
											.header("Host",
													" www.indianrail.gov.in")
											.header(
													"User-Agent",
													"Mozilla/5.0 (Windows; U; Windows NT 5.2) Gecko/2008070208 Firefox/13.0.1")
											.header(
													"Accept",
													"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
											.header("Accept-Language",
													"en-us,en;q=0.5")
											.header("Accept-Encoding",
													"gzip, deflate")
											.header("Connection", "keep-alive")
											.referrer(
													"http://www.indianrail.gov.in/between_Imp_Stations.html")
											.header("Content-Type",
													"application/x-www-form-urlencoded")
											.timeout(15000)
											.data("lccp_src_stncode", src)
											.data("lccp_dstn_stncode", dst)
											.data(
													"lccp_classopt",
													prefs.getString("classopt",
															"ZZ"))
											.data("lccp_day",
													getIntent().getStringExtra(
															"day"))
											.data("lccp_month",
													getIntent().getStringExtra(
															"month"))
											.data("lccp_dep_time", "0")
											.data("lccp_depb_time", "24")
											.data("lccp_ari_time", "0")
											.data("lccp_arib_time", "24")

											.data("lccp_trn_type", "Z")
											.data("monitor", "ON")
											.data("lccp_ret_day",
													getIntent().getStringExtra(
															"day"))
											.data("lccp_ret_month",
													getIntent().getStringExtra(
															"month"))
											.data("submit2", "Get Details")
											.post();
									try_flag = true;
								} catch (Exception e) {
									try_flag = false;
									try_count++;
								}

							}
							try {
								table = doc.select(
										"table.table_border_both_left").get(0);
							} catch (Exception e) {

							}
							// Same failure handling as the general form: the flag is set back to
							// the JSON route and the search ends with no results.
							if (table == null) {
								noresults = true;
								df_value(true);
								failCount++;
								return null;
							}
							Elements rows = table.select("tr");
							int row_counter = 0;
							for (Element tr : rows) {
								Elements cols = tr.select("td");
								if (row_counter < 2) {
									row_counter++;
									continue;
								}
								int col_counter = 0;
								String train_name = null;
								String departure = null;
								String arrival = null;
								String travel = null;
								String train_code = null;
								String src_code = null;
								String dst_code = null;
								HashMap<String, String> Data = new HashMap<String, String>();

								ArrayList<String> class_display_array = new ArrayList<>();
								for (Element td : cols) {
									switch (col_counter) {
									case 0:
										train_name = td.text();
										train_code = td.text();
										break;
									case 1:
										if (td.text().contains("#")) {
											train_name = train_name
													+ " "
													+ td.text()
															.substring(
																	0,
																	td.text()
																			.indexOf(
																					"#"));
											departure = td
													.text()
													.substring(
															td.text().indexOf(
																	"#"),
															td.text().length());
											col_counter++;
											break;
										} else
											train_name = train_name + " "
													+ td.text();
										break;
									case 2:
										departure = td.text();
										// In the dated table, column 2 carries the source station
										// code in its title, using the same temporary-train rule
										// as the destination.
										if (td.attr("title").contains(
												"This Train is Temporary")) {
											src_code = td
													.attr("title")
													.substring(
															0,
															td.attr("title")
																	.indexOf(" "));
											break;
										}
										src_code = td.attr("title")
												.replace("Station Code", "")
												.replace(" ", "");
										break;

									case 3:
										departure = td.text() + " " + departure;
										break;

									case 4:
										arrival = td.text();
										if (td.attr("title").contains(
												"This Train is Temporary")) {
											dst_code = td
													.attr("title")
													.substring(
															0,
															td.attr("title")
																	.indexOf(" "));
											break;
										}

										dst_code = td.attr("title")
												.replace("Station Code", "")
												.replace(" ", "");
										break;

									case 5:
										arrival = td.text() + " " + arrival;
										break;

									case 6:
										travel = td.text();
										break;

									case 7:
										Data.put("Mon", td.select("font").attr(
												"color"));
										break;
									case 8:
										Data.put("Tue", td.select("font").attr(
												"color"));
										break;
									case 9:
										Data.put("Wed", td.select("font").attr(
												"color"));
										break;
									case 10:
										Data.put("Thu", td.select("font").attr(
												"color"));

										break;
									case 11:
										Data.put("Fri", td.select("font").attr(
												"color"));

										break;
									case 12:
										Data.put("Sat", td.select("font").attr(
												"color"));
										break;
									case 13:
										Data.put("Sun", td.select("font").attr(
												"color"));
										break;
									}
									col_counter++;
								}
								Data.put("stationname", train_name);
								Data.put("departure", departure);
								Data.put("arrivel", arrival);
								// Journey time comes as "HH:MM", so "05:30" becomes "05 hours 30
								// minutes"; text without a colon makes the second index throw, and
								// the outer catch turns that into no results.
								String[] travel_separate = travel.split(":");
								Data.put(
										"travel",
										travel_separate[0] + " hours "
												+ travel_separate[1]
												+ " minutes");
								Data.put("traincode", train_code);
								Data.put("srccode", src_code);
								Data.put("dstcode", dst_code);
								// The dated form already matches the requested day, so the stored
								// day and month are used without the forward walk.
								Data.put("date", String.valueOf(day));
								Data.put("month", String.valueOf(month));
								Data.put("speed", "");
								Data.put("distance", "");
								Data.put("time", "");
								Data.put("pantry", "");
								ArrayList<String> fare_name = new ArrayList<>();
								trains.add(Data);
								results.add(fare_name);
							}

						}
					} catch (Exception e) {
						// Any parsing or network exception in the HTML route, including index
						// errors from unexpected table layouts, becomes a no-results outcome.
						e.printStackTrace();
						noresults = true;
					}
				}
			return null;
		}

		/**
		 * Shows the loading indicator on the UI thread before doInBackground starts.
		 */
		@SuppressLint("WrongConstant")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		/**
		 * Runs on the UI thread after doInBackground. It shows the no-trains dialog, whose Close
		 * button finishes the activity, or attaches the adapter. Exceptions here are swallowed, so
		 * an early failure can leave the indicator visible.
		 */
		@SuppressLint("WrongConstant")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (noresults) {
					new AlertDialog.Builder(FindTrainresult.this)
							.setTitle(
									getResources().getString(R.string.sorry))
							.setMessage(
									getResources().getString(
											R.string.msg_no_train))
							.setIcon(R.drawable.alert_logo)
							.setNegativeButton("Close",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).create().show();
				} else {
					// The adapter gets trains and results, which have the same length because both
					// routes append to them together.
					FindTrainResultListData adapter = new FindTrainResultListData(
							FindTrainresult.this, trains, results,
							getSupportFragmentManager());
					Log.i("BEFORE", "<<------------- Before SetAdapter-------------->>");
					listview.setAdapter(adapter);
					Log.i("AFTER", "<<------------- After SetAdapter-------------->>");
				}
				progressBar.setVisibility(View.GONE);

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Reports a connection only for the mobile and Wi-Fi network types; a null context or a
	 * missing ConnectivityManager counts as offline, and other transports are not checked.
	 */
	public static final boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}

		final NetworkInfo mobileNetInfo = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		final NetworkInfo wifiNetInfo = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		final boolean isMobileNetConnected = (mobileNetInfo != null ? mobileNetInfo
				.isConnected() : false);
		final boolean isWifiNetConnected = (wifiNetInfo != null ? wifiNetInfo
				.isConnected() : false);

		return (isMobileNetConnected || isWifiNetConnected);
	}



	/**
	 * Opens SHARED_PREF_NAME only when prefs is still null. After onCreate has set prefs, it
	 * returns the file opened there, so the DATA_FETCHING flag lives in that file.
	 */
	public SharedPreferences getSharedPreferences() {
		if (prefs == null) {
			prefs = this
					.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
		}
		return prefs;
	}

	/**
	 * Writes the route flag with apply(), which saves asynchronously; true selects the JSON route
	 * on the next search.
	 */
	public void df_value(boolean value) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(DATA_FETCHING, value);
		editor.apply();
	}

	/**
	 * Defaults to true when the key was never written, so the JSON route is used until false is
	 * stored.
	 */
	public boolean getDataFetched() {
		boolean value = getSharedPreferences().getBoolean(DATA_FETCHING,
				true);
		return value;
	}
}
