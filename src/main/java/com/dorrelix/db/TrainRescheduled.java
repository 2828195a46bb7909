/*
 * Shows a list of rescheduled trains by fetching an enquiry web page with Volley, scraping its
 * first striped bordered table with Jsoup and binding each row to a list item. onCreate sets up
 * the views and the shared preferences, then networkconn checks connectivity and either calls
 * jsondata or asks the user to connect. The response listener fills the shared rows list and
 * installs a new ListData adapter over it. Tapping a row's route area stores that train in the
 * "traincode" preference and opens RouteResult. An interstitial ad is loaded at creation and shown
 * as soon as it finishes loading.
 */
package com.dorrelix.db;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.fensabex.railways.pnr.AppController;
import com.fensabex.railways.pnr.BaseActivity;
import com.fensabex.railways.pnr.RouteResult;
import com.weltevik.livetrainstatus.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TrainRescheduled extends BaseActivity implements InterstitialAdListener {
    /**
     * Parsed table rows, one map per train, keyed "trainno", "source", "dest", "startdate",
     * "reschdate" and "delay"; this same list is handed to each new adapter.
     */
    List<HashMap<String, String>> rows;
    LinearLayout routeLayout;
    SharedPreferences prefs;
    String trainNo;
    String source;
    String dest;
    String startDate;
    String reschDate;
    String delay;
    /**
     * Incremented on each Volley error; it is not read anywhere in this class.
     */
    int errorCount = 0;
    TextView titleView;
    ListView listView;
    String heading;
    AVLoadingIndicatorView progressBar;
    private InterstitialAd interstitialAd;

    /**
     * Only starts loading the ad; the ad is displayed later in onAdLoaded, which this activity
     * receives as the registered listener.
     */
    private void showFbFullAd() {
        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));

        // Set the AdListener.
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();

    }

    @Override
    protected void onDestroy() {
        // interstitialAd is created in onCreate, so it is set whenever onCreate has run.
        interstitialAd.destroy();
        super.onDestroy();

    }

    @Override
    protected void onResume() {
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

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad load starts before any view setup, so it runs alongside the data request started
        // at the end of this method.
        setContentView(R.layout.listview);
        showFbFullAd();
        // The status bar colour can only be set on API 21 and up; translucency is cleared so the
        // coloured bar background is drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));

        }
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        // Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getResources().getString(R.string.train_rescheduled1));

        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar1);
        titleView = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.list);
        // The same preferences file name is opened by ListData, which writes the "traincode" key
        // that RouteResult is launched with.
        prefs = getSharedPreferences("com.weltevik.livetrainstatus", MODE_PRIVATE);
        // The list must exist before networkconn, because the response handler clears and refills
        // it.
        rows = new ArrayList<HashMap<String, String>>();
        networkconn();

    }

    /**
     * Each "Yes" tap runs the check again, and it shows a fresh dialog if there is still no
     * connection. The dialog cannot be cancelled, so the user must either retry or close the
     * screen.
     */
    @SuppressLint("NewApi")
    public void networkconn() {
        boolean connect = isNetworkConnected(this);
        if (connect == true) {
            jsondata();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Unable to reach network\n\nplease connect your device to internet?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                    networkconn();
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dia, int id) {
                    TrainRescheduled.this.finish();

                }

            });
            final AlertDialog alert = builder.create();

            alert.show();
        }
    }

    /**
     * Only the mobile and Wi-Fi network types are checked, so a device linked any other way counts
     * as offline. A null context, or no ConnectivityManager, also returns false.
     */
    public static final boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        final NetworkInfo nInfoMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        final NetworkInfo nInfoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final boolean mobileConnected = nInfoMobile != null ? nInfoMobile.isConnected() : false;
        final boolean wificonnected = nInfoWifi != null ? nInfoWifi.isConnected() : false;
        return mobileConnected || wificonnected;
    }

    /**
     * The request is a POST with no form fields (see getParams). On success it parses the HTML; on
     * a Volley error it offers Retry or Cancel.
     */
    public void jsondata() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ER", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    Document doc = Jsoup.parse(response.toString());
                    // Only the first table with all three classes is used; if there is none,
                    // get(0) throws and the catch below shows the server error dialog.
                    Elements tables = doc.select("table.table-bordered.table-condensed.table-striped");
                    Element table0 = tables.get(0);
                    // Clearing first keeps a reload, such as a Retry, from appending duplicates to
                    // the rows shown before.
                    rows.clear();
                    Elements tableRows = table0.select("tr");
                    Iterator<Element> rowIterator = tableRows.iterator();
                    int count = 0;
                    while (rowIterator.hasNext()) {
                        Element head = rowIterator.next();
                        Iterator<Element> columnIterator = head.select("td").iterator();
                        // The first row gives the title text shown above the list, and the second
                        // row is skipped, so data begins at the third row.
                        if (count == 0) {
                            heading = head.text();
                            count++;
                            continue;
                        } else if (count == 1) {
                            count++;
                            continue;
                        }
                        int trainColumn = 0;
                        HashMap<String, String> temp = new HashMap<String, String>();
                        // The three date and delay fields are reset for each row; trainNo, source
                        // and dest are only replaced when cell 0 is present.
                        startDate = reschDate = delay = "";
                        while (columnIterator.hasNext()) {

                            Element getColumn = columnIterator.next();
                            // Post-increment maps cells by index: 0 gives the train, 2 the start
                            // date, 3 the rescheduled date and 4 the delay; cell 1 and any cells
                            // after 4 fall to default and are ignored.
                            switch (trainColumn++) {
                                case 0:
                                    Elements trainNum = getColumn.select("span");
                                    Element getElement = trainNum.get(0);
                                    Elements trainNum1 = getColumn.select("a");
                                    Element getElement1 = trainNum1.get(0);
                                    // For example, a span "12345" and a link "SOME EXP" give
                                    // "12345 (SOME EXP)"; the click handler in ListData splits
                                    // this format back apart.
                                    trainNo = getElement.text() + " (" + getElement1.text() + ")";

                                    Elements sources1 = getColumn.select("font");
                                    Element getElement2 = sources1.get(0);
                                    // Splits on every hyphen, so "AAA-BBB" gives source "AAA" and
                                    // destination "BBB". Text with no hyphen makes parts[1] throw
                                    // and sends the whole response to the error dialog.
                                    String[] parts = getElement2.text().split("-");
                                    source = parts[0];
                                    dest = parts[1];
                                    break;
                                case 2:
                                    startDate = getColumn.text();
                                    break;
                                case 3:
                                    reschDate = getColumn.text();
                                    break;
                                case 4:
                                    delay = getColumn.text();
                                    break;
                                default:
                                    break;

                            }
                        }

                        // These are activity fields, not locals. A row that lacks cell 2, 3 or 4
                        // shows it empty.
                        temp.put("trainno", trainNo);
                        temp.put("source", source);
                        temp.put("dest", dest);
                        temp.put("startdate", startDate);
                        temp.put("reschdate", reschDate);
                        temp.put("delay", delay);
                        rows.add(temp);
                    }
                    titleView.setText(heading);
                    // A new adapter is built on each successful load, so the list always reflects
                    // the rows just parsed.
                    ListData adapter = new ListData(TrainRescheduled.this, rows);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);

                } catch (Exception e) {
                    // A screen that has been left shows no dialog.
                    if (isFinishing()) return;
                    // Cancel closes the screen; Retry goes back through networkconn, so
                    // connectivity is checked again before the request is re-sent.
                    new AlertDialog.Builder(TrainRescheduled.this).setTitle(getResources().getString(R.string.server_error)).setMessage(
                            getResources().getString(R.string
                                    .msg_server_error)).setIcon(R.drawable.alert_logo).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            TrainRescheduled.this.finish();

                        }
                    }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            networkconn();
                        }
                    }).create().show();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Both buttons act as in the parse-error dialog. Any exception thrown while
                    // building the dialog or writing preferences is caught below and ignored.
                    new AlertDialog.Builder(TrainRescheduled.this).setTitle(getResources().getString(R.string.server_error)).setMessage(
                            getResources().getString(R.string
                                    .msg_server_error)).setIcon(R.drawable.alert_logo).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();

                        }
                    }).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            networkconn();
                        }
                    }).create().show();
                    progressBar.setVisibility(View.GONE);
                    errorCount++;
                    // A stored "url" equal to the first form is written back unchanged, and any
                    // other value, including none, becomes the second form. The request in
                    // jsondata uses its own fixed address, not this preference.
                    if (prefs.getString("url", "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=ER").equals("http://enquiry.indianrail.gov.in/mntes/q" +
                            "?opt=MainMenu&subOpt=excep&excpType=ER")) {
                        prefs.edit().putString("url", "http://enquiry.indianrail.gov.in/mntes/q?opt=MainMenu&subOpt=excep&excpType=ER").commit();
                    } else {
                        prefs.edit().putString("url", "http://enquiry.indianrail.gov.in/mntes/enquiry?opt=MainMenu&subOpt=excep&excpType=ER").commit();
                    }
                } catch (Exception e) {


                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "resheduled_obj_req");
    }

    @Override
    public void onBackPressed() {
        // -1 is the value of Activity.RESULT_OK, so a caller that started this screen for a result
        // sees success when the user presses back.
        setResult(-1);
        finish();
    }

    /**
     * An inner class so its click handler can use TrainRescheduled.this to build the intent and
     * can write the activity's routeLayout field.
     */
    public class ListData extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        List<HashMap<String, String>> items;
        SharedPreferences prefs;

        public ListData(Context context, List<HashMap<String, String>> items) {

            try {
                this.items = items;
                this.context = context;
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Opens the same preferences file as the activity, so the "traincode" written here
                // is in the file RouteResult is launched alongside.
                prefs = this.context.getSharedPreferences("com.weltevik.livetrainstatus", MODE_PRIVATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row map; callers that need the data must read
            // items directly.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A recycled view is reused as it is and only has its texts and click listener
            // replaced, so each row needs just one inflation.
            if (view == null) {
                try {

                    view = inflater.inflate(R.layout.reschuduled_row, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            TextView trainNumber = (TextView) view.findViewById(R.id.trainNumber);
            TextView source = (TextView) view.findViewById(R.id.Source);
            TextView Dest = (TextView) view.findViewById(R.id.Destination);
            TextView Delay = (TextView) view.findViewById(R.id.delay);
            TextView reschduleDate = (TextView) view.findViewById(R.id.reschdate);
            TextView startDate = (TextView) view.findViewById(R.id.startdate);
            // routeLayout is an activity field that is overwritten with each row bound, so after
            // binding it holds the last row's layout.
            routeLayout = (LinearLayout) view.findViewById(R.id.route);
            routeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent I = new Intent(TrainRescheduled.this, RouteResult.class);
                    // Takes the "trainno" text up to its first space, so "12345 (SOME EXP)" gives
                    // "12345". With no space in the text, indexOf returns -1 and substring throws.
                    String traiNo = items.get(position).get("trainno").substring(0, items.get(position).get("trainno").indexOf(" ")).trim();
                    // Takes everything after the first space and strips the parentheses, so "12345
                    // (SOME EXP)" gives "SOME EXP".
                    String trainName = items.get(position).get("trainno").substring
                            (items.get(position).get("trainno")
                            .indexOf(" ") + 1, items.get(position).get
                            ("trainno").length()).replace("" +
                            "(", "").replace(")", "");
                    // The value is written as "name - number", for example "SOME EXP - 12345". The
                    // intent itself carries no extras, so the train is passed only through this
                    // preference.
                    prefs.edit().putString("traincode", trainName + " - " + traiNo).commit();
                    System.out.println("tranin;;;;;;;;;;;;;;" + trainName + " - " + traiNo);
                    // Uses the adapter's context, which is this activity when the adapter is built
                    // in jsondata.
                    context.startActivity(I);
                }
            });
            trainNumber.setText(items.get(position).get("trainno"));
            reschduleDate.setText(items.get(position).get("reschdate"));
            source.setText(items.get(position).get("source"));
            Dest.setText(items.get(position).get("dest"));
            Delay.setText(items.get(position).get("delay"));
            startDate.setText(items.get(position).get("startdate"));


            return view;
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {


    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    /**
     * The ad is shown as soon as it is ready, whatever the list's loading state; the isAdLoaded
     * check guards against a callback arriving for an ad that is not ready to display.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
