/*
 * Lets the user pick English or Hindi and a light or dark theme by toggling tick images, with
 * English and light chosen at start. On confirm, the activity saves the choices and a first-time
 * flag to shared preferences and applies the language to the base context's resources. It then
 * starts MainActivity, finishes, and shows an interstitial ad if one has loaded. The ad is built
 * and loaded in onCreate, and it reloads after each close.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.weltevik.livetrainstatus.R;

import java.util.Locale;

public
class Lang_Theme extends AppCompatActivity {

	/**
	 * Created once in onCreate and reused; its listener reloads it each time it closes.
	 */
	private InterstitialAd mInterstitialAdMob;
	/**
	 * Builds an interstitial with the unit id from resources and attaches a listener; it neither
	 * loads nor shows the ad.
	 */
	private
	InterstitialAd showAdmobFullAd() {

		InterstitialAd interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public
			void onAdClosed() {
				// Requests a fresh ad after each close so another one can be shown later.
				loadAdmobAd();
			}

			@Override
			public
			void onAdLoaded() {

			}

			@Override
			public
			void onAdOpened() {

			}
		});

		return interstitialAd;
	}

	private
	void loadAdmobAd() {
		// Needs mInterstitialAdMob already assigned, which is why onCreate builds the ad before
		// the first load.
		mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
	}

	private
	LinearLayout ll_english,ll_hindi,ll_light,ll_dark,ll_confirm;
	Configuration configuration;
	private
	SharedPreferences prefs;
	private
	ImageView tick_english,tick_hindi,tick_light,tick_dark;

	@Override
	@SuppressLint("WrongConstant")
	public
	void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lang_theme);

		mInterstitialAdMob = showAdmobFullAd();
		loadAdmobAd();
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
		prefs = getSharedPreferences("com.weltevik.livetrainstatus",MODE_PRIVATE);
		// Kept so confirm can set a new locale on it and push it back to the base context's
		// resources.
		configuration = getBaseContext().getResources().getConfiguration();
		ll_english = (LinearLayout)findViewById(R.id.ll_english);
		ll_hindi = (LinearLayout)findViewById(R.id.ll_hindi);
		ll_confirm = (LinearLayout)findViewById(R.id.ll_confirm);
		ll_light = (LinearLayout)findViewById(R.id.ll_light);
		ll_dark = (LinearLayout)findViewById(R.id.ll_dark);

		tick_english= (ImageView)findViewById(R.id.tick_english);
		tick_hindi=  (ImageView)findViewById(R.id.tick_hindi);
		tick_light=  (ImageView)findViewById(R.id.tick_light);
		tick_dark= (ImageView)findViewById(R.id.tick_dark);

		// The visibility of the tick images is the only record of the choice, and confirm reads it
		// back.
		tick_english.setVisibility(View.VISIBLE);
		tick_hindi.setVisibility(View.INVISIBLE);

		tick_light.setVisibility(View.VISIBLE);
		tick_dark.setVisibility(View.INVISIBLE);

		ll_english.setOnClickListener(new View.OnClickListener() {
			@Override
			public
			void onClick(View view) {
				tick_english.setVisibility(View.VISIBLE);
				tick_hindi.setVisibility(View.INVISIBLE);

			}
		});
		ll_hindi.setOnClickListener(new View.OnClickListener() {
			@Override
			public
			void onClick(View view) {
				tick_english.setVisibility(View.INVISIBLE);
				tick_hindi.setVisibility(View.VISIBLE);
			}
		});

		ll_light.setOnClickListener(new View.OnClickListener() {
			@Override
			public
			void onClick(View view) {
				tick_light.setVisibility(View.VISIBLE);
				tick_dark.setVisibility(View.INVISIBLE);

			}
		});
		ll_dark.setOnClickListener(new View.OnClickListener() {
			@Override
			public
			void onClick(View view) {
				tick_light.setVisibility(View.INVISIBLE);
				tick_dark.setVisibility(View.VISIBLE);

			}
		});


		ll_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public
			void onClick(View view) {

				String lang = null;
				String selected_theme = null;
				// An invisible English tick means Hindi, and an invisible light tick means dark.
				if (tick_english.getVisibility() == View.VISIBLE) {
					lang = "en";
				} else {
					lang = "hi";
				}
				if (tick_light.getVisibility() == View.VISIBLE){
					selected_theme = "light";
				}
				else{
					selected_theme = "dark";
				}

				if (lang == null) {
					Toast.makeText(Lang_Theme.this,"Please select a Language first.",Toast.LENGTH_SHORT).show();
				} else if (selected_theme == null) {
					Toast.makeText(Lang_Theme.this,"Please select a Theme first.",Toast.LENGTH_SHORT).show();
				} else {

					Intent intent = new Intent(getApplicationContext(),MainActivity.class);
					// first_time is stored as true on every confirm, alongside the theme and the
					// language code.
					prefs.edit().putString("theme",selected_theme).commit();
					prefs.edit().putBoolean("first_time",true).commit();
					prefs.edit().putString("lang",lang).commit();
					// The locale becomes the process default and is set on the base context's
					// resources, so strings loaded after this use the chosen language.
					Locale myLocale = new Locale(lang);
					Locale.setDefault(myLocale);
					configuration.locale = myLocale;
					getBaseContext().getResources().updateConfiguration(configuration,getBaseContext().getResources().getDisplayMetrics());
					// MainActivity is started and this activity is finished before the
					// interstitial is shown.
					startActivity(intent);
					finish();
					showAdmobInterstitial();
				}
			}
		});

	}

	private
	void showAdmobInterstitial() {
		// Show the ad if it's ready
		if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {

			// When no ad has loaded yet, nothing is shown and confirm completes without an ad.
			mInterstitialAdMob.show();
		}
	}
}
