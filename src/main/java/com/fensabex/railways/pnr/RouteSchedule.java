/*
 * Search screen for a train's schedule. An autocomplete field suggests names read from a local
 * database, and submit stores the typed text and opens RouteResult when the text contains a
 * hyphen. onCreate sets up two interstitial ads: the Facebook one is shown as soon as it loads,
 * and the AdMob one is shown after a successful submit if it has already loaded, then reloaded
 * when closed. isActive follows the lifecycle: true from onStart or onResume until onPause or
 * onStop.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.weltevik.livetrainstatus.R;
import com.fensabex.railways.pnr.Offline.SQLite.DataAdapter;

import java.util.ArrayList;
import java.util.List;

public class RouteSchedule extends BaseActivity implements InterstitialAdListener {

	protected static final String TAG = RouteSchedule.class.getSimpleName();
	private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
	AutoCompleteTextView trainNameInput;
	SharedPreferences prefs;

	boolean isActive;

	@Override
	protected void onDestroy() {
		isActive = false;
		// The field is created in onCreate by showFbFullAd, so it is non-null here whenever
		// onCreate got past that call.
		interstitialAd.destroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		isActive = true;
		super.onResume();
	}

	@Override
	protected void onStart() {
		isActive = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		isActive = false;
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
	}

	private InterstitialAd interstitialAd;

	private void showFbFullAd() {
		interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
		interstitialAd.setAdListener(this);

		// Load the ad; it is shown once loaded
		interstitialAd.loadAd();
	}

	@Override
	public void onBackPressed() {
		// Reports RESULT_OK to a caller that started this activity for a result, instead of the
		// RESULT_CANCELED that default back handling gives.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchtrainshedule);

		// mInterstitialAdMob must be assigned before loadAdmobAd runs, because loadAdmobAd
		// dereferences it.
		mInterstitialAdMob = showAdmobFullAd();
		loadAdmobAd();
		showFbFullAd();

		Toolbar mToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.rs_details));
		/* for shared preferences */
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

		trainNameInput = findViewById(R.id.trainname);
		trainNameInput.setText(prefs.getString("src5", ""));
		trainNameInput.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean status = false;
                // Only the press is checked. In a 600px field with a 48px right icon, presses at x
                // 552 or more clear the text. The layout must set a right drawable, or getBounds
                // on null throws. Returning true consumes that press; any other touch returns
                // false, so normal editing continues.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Tapping the right drawable clears the text
                    if (event.getX() >= trainNameInput.getWidth() - trainNameInput.getCompoundDrawables()[2].getBounds().width()) {
						trainNameInput.getText().clear();
						status = true;
                    }
                }
                return status;
            }
        });
		try {
			List<String> stationName = new ArrayList<String>();

			DataAdapter mDbHelper = new DataAdapter(this);
			mDbHelper.createDatabase();
			mDbHelper.open();
			Cursor trainnamelist = mDbHelper.getTrainname();

			// The do-while reads column 4 before the first moveToNext, so it relies on
			// getTrainname returning a cursor already on its first row. An empty cursor throws,
			// and the catch below leaves the field without suggestions.
			if (trainnamelist != null) {
				do {
					stationName.add(trainnamelist.getString(4));
					System.out.println("get station:::::::::::::::"
							+ trainnamelist.getString(4));
				} while (trainnamelist.moveToNext());
				trainnamelist.close();
			}
			mDbHelper.close();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, stationName);
			// Suggestions start after one typed character.
			trainNameInput.setThreshold(1);
			trainNameInput.setAdapter(adapter);
		} catch (Exception e) {
		}
	}

	/**
	 * True only when Integer.parseInt accepts the whole string. "12345" gives true, while "12
	 * 345", "" and "2147483648" (past the int range) give false.
	 */
	public static boolean isInteger(String input) {
		try {
			Integer.parseInt(input);
			return true;
		} catch (NumberFormatException e) {
			return false;
		} catch (NullPointerException n) {
			return false;
		}
	}

	/**
	 * Creates and configures the AdMob interstitial without loading or showing it. After each
	 * close a new ad is loaded, so the next submit can show one.
	 */
	private com.google.android.gms.ads.InterstitialAd showAdmobFullAd() {
		com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(this);
		// Insert the Ad Unit ID
		interstitial.setAdUnitId(getString(R.string.interstitial_full_screen));
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadAdmobAd();
			}

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdOpened() {
			}
		});
		return interstitial;
	}

	private void loadAdmobAd() {
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mInterstitialAdMob.loadAd(adRequest);
	}

	private void showAdmobInterstitial() {
		// Nothing is shown if the ad has not finished loading.
		if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
			mInterstitialAdMob.show();
		}
	}

	public void submit(View v) {
		Intent i = new Intent(RouteSchedule.this, RouteResult.class);
		// commit writes synchronously, so both values are stored before RouteResult starts. "src5"
		// refills this field the next time the screen opens.
		prefs.edit().putString("src5", trainNameInput.getText().toString().trim())
				.commit();
		prefs.edit().putString("traincode", trainNameInput.getText().toString().trim())
				.commit();

		if (trainNameInput.getText().toString().length() > 1) {
		}
		// Text without a hyphen is saved but opens nothing.
		if (trainNameInput.getText().toString().trim().contains("-")) {
			startActivity(i);
			// The AdMob ad is asked to show only after RouteResult has been started.
			showAdmobInterstitial();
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

	@Override
	public void onAdLoaded(Ad ad) {
		// Shows the Facebook ad the moment it finishes loading.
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
