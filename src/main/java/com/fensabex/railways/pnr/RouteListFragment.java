/*
 * Shows one train's timetable. It reads a stored "name - number" entry, requests that train's
 * schedule as JSON over HTTP, marks the days the train runs and lists its stops. onCreateView
 * binds the views and calls networkconn, which either asks the user to reconnect or starts
 * ProgressAsyncTask. In onPostExecute, on the main thread, loadSchedule queues a Volley GET; its
 * callbacks fill runningDays and scheduleRows, colour the day labels and attach a
 * RouteResultListData adapter. Every path that ends the load hides the spinner, and a network
 * error offers Retry, which goes through networkconn again.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weltevik.livetrainstatus.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Element;

public class RouteListFragment extends Fragment {

    ListView stationList;
    TextView mondayView, tuesdayView, wednesdayView, thursdayView, fridayView, saturdayView, sundayView;
    /**
     * Day tokens parsed from the response, such as "MON". Each successful response appends to this
     * list and nothing here clears it.
     */
    ArrayList<String> runningDays = new ArrayList<String>();
    TextView trainNameView;
    /**
     * Name part of the stored entry. It stays empty when the entry has no hyphen, and then the
     * title view keeps its layout text.
     */
    String trainName = "";
    AVLoadingIndicatorView progressIndicator;
    Element pageElement = null;
    /**
     * Starts empty and holds the bare number only after loadSchedule has split the stored entry.
     * The Live Status button sends whatever it holds at click time.
     */
    String trainCode = "";
    String pendingCode = null;
    /**
     * Row maps read by RouteResultListData under the keys station, arrival, departure, distance,
     * halt, platform and day. The list is created once per view, and each response appends to it.
     */
    List<HashMap<String, String>> scheduleRows;

    SharedPreferences prefs;
    TextView liveStatusButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route_list, container, false);
        trainNameView = view.findViewById(R.id.trainname);
        mondayView = view.findViewById(R.id.mon);
        tuesdayView = view.findViewById(R.id.tue);
        wednesdayView = view.findViewById(R.id.wed);
        thursdayView = view.findViewById(R.id.thu);
        fridayView = view.findViewById(R.id.fri);
        saturdayView = view.findViewById(R.id.sat);
        sundayView = view.findViewById(R.id.sun);
        liveStatusButton = view.findViewById(R.id.Live_Status);
        liveStatusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If no schedule has loaded yet, trainCode is still the empty string, so the "src"
                // extra is empty.
                Intent i = new Intent(getActivity(), LiveStatusResult.class);
                i.putExtra("src", trainCode);
                startActivity(i);
            }
        });
        stationList = view.findViewById(R.id.list);

        progressIndicator = view.findViewById(R.id.progressBar1);
        scheduleRows = new ArrayList<HashMap<String, String>>();
        // This is the same named preferences file that RouteScheduleListData writes "traincode"
        // into.
        prefs = getActivity().getSharedPreferences("com.weltevik.livetrainstatus", Context.MODE_PRIVATE);
        // Called last so that every view field the request callbacks use is already bound.
        networkconn();
        return view;
    }

    /**
     * Starts a load only when mobile or Wi-Fi is connected; otherwise it shows a blocking prompt.
     * Any exception, for example from getActivity() returning null once the fragment is detached,
     * is swallowed, and then neither the prompt nor the load starts.
     */
    public void networkconn() {
        try {
            if (!isNetworkConnected(getActivity().getApplicationContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                // setCancelable(false) stops back presses and outside taps from dismissing the
                // prompt, so the user must pick one of the two buttons.
                builder.setMessage(getResources().getString(R.string.msg_connect_internet)).setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Re-checks connectivity. If the device is still offline a fresh
                                // prompt appears, so this can repeat until a network is up or the
                                // user picks No.
                                networkconn();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes the whole host activity, not just this fragment.
                        getActivity().finish();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // On API 11 and later, the thread pool executor lets this task run alongside
                    // other AsyncTasks instead of queuing on the default serial executor. The
                    // string argument is ignored by fetchInBackground.
                    new ProgressAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                } else {
                    new ProgressAsyncTask().execute();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when a mobile or Wi-Fi network reports connected. A null context or a
     * missing ConnectivityManager yields false.
     */
    public static final boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        }

        // Other transports such as Ethernet are not checked, so a device connected only through
        // them counts as offline.
        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo WIFINetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean mobileNetworkAvailable = (mobileNetworkInfo != null) ? mobileNetworkInfo.isConnected() : false;
        boolean WIFINetworkAvailable = (WIFINetworkInfo != null) ? WIFINetworkInfo.isConnected() : false;

        return mobileNetworkAvailable || WIFINetworkAvailable;
    }


    /**
     * Works in two phases: doInBackground on a worker thread produces the string handed to
     * onPostExecute, and the network request is then queued from the main thread.
     */
    public class ProgressAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Selects the second request host when true. It starts false, so the other host is used
         * unless something sets it before execution.
         */
        boolean useAltEndpoint = false;
        boolean fallbackEnabled = false;

        @SuppressLint("WrongConstant")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Made visible before any work starts; each outcome of loadSchedule hides it again.
            progressIndicator.setVisibility(View.VISIBLE);
        }

        protected String fetchInBackground(String... params) {
            // Always returns null, so onPostExecute and loadSchedule receive null.
            return null;
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchInBackground(params);
        }

        /**
         * Splits the stored entry into name and number, builds the schedule URL from the number
         * and queues a GET through AppController. It returns at once, and the results arrive later
         * in the listener callbacks. The parameter is not read.
         */
        @SuppressLint("WrongConstant")
        protected void loadSchedule(String runInBackground) {
            try {
                // The stored value is expected as "name - number". A value with no hyphen, like the
                // default, is taken as a number with an empty name.
                trainCode = prefs.getString("traincode", "12963");
                System.out.println("ABC:: :: traincode:: " + trainCode);

                // Splits at the last hyphen, so a name that contains hyphens stays whole:
                // "Sample-Link Exp - 12345" gives the name "Sample-Link Exp", and the next step
                // gives the number "12345".
                String nameTrain = trainCode.substring(0, Math.max(0, trainCode.lastIndexOf("-"))).trim();
                trainName = nameTrain;
                System.out.println("ABC:: :: nameTrain:: " + trainName);

                trainCode = trainCode.substring(trainCode.lastIndexOf("-") + 1, trainCode.length()).trim();
                System.out.println("ABC:: :: Traincode :: " + trainCode);

                String url;
                if (useAltEndpoint) {
                    url = "http://api-backend.example/api/newtrainschedule?trainNum=" + trainCode;
                } else {
                    url = "http://api.indianrails.in/newtrainschedule?trainNum=" + trainCode;
                }

                System.out.println("ABC:: :: URL:: " + url);
                // Volley delivers both listeners on the main thread, so they can update views
                // directly.
                StringRequest postReq = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @SuppressLint("WrongConstant")
                            @Override
                            public void onResponse(String response) {
                                try {
                                    System.out.println("ABC:: :: response:::::::::::::" + response);

                                    JSONObject json = new JSONObject(response);
                                    // Takes the text after the first ": " and splits it on spaces,
                                    // so "Runs On: MON WED FRI" yields MON, WED and FRI. If the
                                    // text has no ": ", index 1 throws; the catch below then hides
                                    // the spinner and shows the server error toast.
                                    String data1 = json.getString("daysRunning").split(": ")[1];
                                    String[] data = data1.split(" ");
                                    for (int a = 0; a < data.length; a++) {
                                        runningDays.add(data[a].trim());
                                        System.out.println("ABC:: :: data:::" + runningDays.get(a));
                                    }
                                    System.out.println("ABC:: :: data.size(background)::: " + runningDays.size());

                                    // Each entry must have all seven fields, because getString
                                    // throws on a missing one. In that case the rows added so far
                                    // stay in scheduleRows, but the adapter is never set.
                                    JSONArray schedule = json.getJSONArray("scheduleData");
                                    for (int i = 0; i < schedule.length(); i++) {
                                        JSONObject c = schedule.getJSONObject(i);
                                        HashMap<String, String> scheduleData = new HashMap<String, String>();

                                        scheduleData.put("station", c.getString("stationName"));
                                        scheduleData.put("arrival", c.getString("arrivalTime"));
                                        scheduleData.put("departure", c.getString("departureTime"));
                                        scheduleData.put("distance", c.getString("distance"));
                                        // The row's halt column shows the server's avgDelay value.
                                        scheduleData.put("halt", c.getString("avgDelay"));
                                        scheduleData.put("platform", c.getString("platform"));
                                        scheduleData.put("day", c.getString("day"));

                                        scheduleRows.add(scheduleData);
                                    }

                                    // An entry without a name leaves the title with its layout
                                    // text.
                                    if (!trainName.equals("")) {
                                        trainNameView.setText(trainName + " - " + trainCode);
                                    }
                                    // Matching ignores case. Tokens other than the seven
                                    // abbreviations change nothing, and days not listed keep their
                                    // layout background.
                                    for (int i = 0; i < runningDays.size(); i++) {
                                        if (runningDays.get(i).equalsIgnoreCase("MON")) {
                                            mondayView.setBackgroundResource(R.drawable.ovel_green);
                                        } else if (runningDays.get(i).equalsIgnoreCase("TUE")) {
                                            tuesdayView.setBackgroundResource(R.drawable.ovel_green);
                                        } else if (runningDays.get(i).equalsIgnoreCase("WED")) {
                                            wednesdayView.setBackgroundResource(R.drawable.ovel_green);
                                        } else if (runningDays.get(i).equalsIgnoreCase("THU")) {
                                            thursdayView.setBackgroundResource(R.drawable.ovel_green);
                                        } else if (runningDays.get(i).equalsIgnoreCase("FRI")) {
                                            fridayView.setBackgroundResource(R.drawable.ovel_green);
                                        } else if (runningDays.get(i).equalsIgnoreCase("SAT")) {
                                            saturdayView.setBackgroundResource(R.drawable.ovel_green);
                                        } else if (runningDays.get(i).equalsIgnoreCase("SUN")) {
                                            sundayView.setBackgroundResource(R.drawable.ovel_green);
                                        }
                                    }

                                    // The adapter wraps scheduleRows itself, so it shows every row
                                    // accumulated so far.
                                    RouteResultListData routeResultListData = new RouteResultListData(getActivity(),
                                            scheduleRows);
                                    Log.i("BEFORE", "<<------------- Before SetAdapter-------------->>");
                                    stationList.setAdapter(routeResultListData);
                                    routeResultListData.notifyDataSetChanged();
                                    Log.i("AFTER", "<<------------- After SetAdapter-------------->>");

                                    progressIndicator.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    // A parse failure hides the spinner and says the server failed.
                                    progressIndicator.setVisibility(View.GONE);
                                    Toast.makeText(progressIndicator.getContext(), R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A request failure hides the spinner and shows a dialog. Cancel closes
                        // the host activity; Retry goes back through networkconn, which re-checks
                        // connectivity and starts a new task. Exceptions raised while building the
                        // dialog are swallowed, and then nothing is shown.
                        try {
                            progressIndicator.setVisibility(View.GONE);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder
                                    .setTitle(getResources().getString(R.string.server_error))
                                    .setMessage(getResources().getString(R.string.msg_server_error))
                                    .setIcon(R.drawable.alert_logo)
                                    .setNegativeButton(
                                            "Cancel",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    getActivity().finish();
                                                }
                                            }).setPositiveButton("Retry",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            networkconn();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } catch (Exception e) {
                        }
                    }
                });
                AppController.getInstance().addToRequestQueue(postReq, "cancelled_obj_req");

            } catch (Exception e) {
                // A failure while building or queuing the request only hides the spinner; the user
                // sees no message.
                progressIndicator.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(String runInBackground) {
            // Runs on the main thread after doInBackground, so the request is queued from there.
            loadSchedule(runInBackground);
        }
    }

}
