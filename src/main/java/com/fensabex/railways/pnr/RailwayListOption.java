/*
 * Dashboard activity with a sliding side menu. It applies the saved language and theme, inflates
 * the matching layout, and wires the tiles so each opens its screen with a slide-in animation. The
 * language and theme dialogs save the choice to the package-named preferences and restart the
 * activity, so onCreate reads the choice again before inflating. Pressing back shows a rating
 * prompt until the user accepts it; declining stores a reminder timestamp in the default
 * preferences and closes the activity. An update check against the Play Store runs each time the
 * activity is created.
 */
package com.fensabex.railways.pnr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.weltevik.livetrainstatus.R;
import com.dorrelix.db.StationStatus;
import com.dorrelix.db.TrainFare;
import com.dorrelix.db.TrainRescheduled;

import java.util.Calendar;
import java.util.Locale;

/**
 * Extends the sliding-menu library's fragment activity, which supplies getSlidingMenu,
 * setBehindContentView and setSlidingActionBarEnabled used in onCreate.
 */
public class RailwayListOption extends SlidingFragmentActivity {

	@Override
	protected void onDestroy() {
		// Set to true near the end of the menu setup in onCreate and cleared here, so it is true
		// only between creation and destruction.
		isActivityAlive = false;

		super.onDestroy();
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
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Opens another app's Play Store listing through a market URI; startActivity throws
	 * ActivityNotFoundException when no installed app handles that scheme. The View parameter
	 * matches the signature a layout onClick attribute needs.
	 */
	public void em(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.money.expensemanager")));
	}
	/**
	 * Same pattern as em, for a different store listing.
	 */
	public void mumbailocal(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.timetable.mumbailocaltrain")));
	}

	/**
	 * Handles the rating prompt built by showDialog. One instance, created at the end of onCreate,
	 * serves both buttons, and the which argument tells them apart.
	 */
	private class AlertDialogButtonListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Storing rate=false stops onBackPressed from showing the prompt again, so later
				// back presses exit normally.
				SharedPreferences.Editor editor2 = prefs.edit();
				editor2.putBoolean("rate", false);
				// commit writes synchronously, so the flag is saved before the store page takes
				// focus.
				editor2.commit();
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + getPackageName())));
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				// Resetting to 0 first makes getReminderTime return 0, so remindMeLater adds zero
				// minutes. For example, pressed at 10:00, the stored value becomes the epoch
				// milliseconds of 10:00.
				setReminderTime(0);
				remindMeLater(getReminderTime());
				// Not now closes the dashboard directly instead of calling super.onBackPressed.
				finish();
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				finish();
				break;
			}

		}
	}

	/**
	 * Side-menu list fragment, created on a fresh start or recovered from the fragment manager
	 * after recreation.
	 */
	protected ListFragment menuFragment;
	boolean isActivityAlive;
	/**
	 * Shared by every tile listener; each click overwrites it just before startActivity.
	 */
	Intent intent;
	private ImageView btn_lang_change, btn_theme_change;
	/**
	 * Refers to the base context's live Configuration. The language dialog edits this same object
	 * and pushes it back with updateConfiguration.
	 */
	Configuration config;
	Drawable appIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This private file, named after the package, holds lang, theme and rate. The reminder
		// time is kept in the default preferences instead.
		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // The stored language is applied before the layout is inflated, so a relaunch keeps it.
        Locale.setDefault(new Locale(prefs.getString("lang", "en")));
        getBaseContext().getResources().getConfiguration().locale = Locale.getDefault();
        // Pushing the changed configuration into the resources makes strings in the layout,
        // inflated next, resolve in the stored language.
        getBaseContext().getResources().updateConfiguration(getBaseContext().getResources().getConfiguration(), getBaseContext().getResources().getDisplayMetrics());

            // Any stored theme other than "light", including an unexpected value, falls through to
            // the dark layout.
            if (prefs.getString("theme", "light").equals("light"))
                setContentView(R.layout.dashboard_light);
            else setContentView(R.layout.dashboard_dark);

		setBehindContentView(R.layout.menu_frame);
		// On a fresh start the menu fragment is created. After recreation the fragment manager has
		// already restored it into menu_frame, so it is looked up rather than added a second time.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			menuFragment = new SampleListFragment();
			t.replace(R.id.menu_frame, menuFragment);
			t.commit();
		} else {
			menuFragment = (ListFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		// The behind offset is how much of the main content stays visible while the menu is open.
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.8f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		isActivityAlive = true;

		// Captured after the locale update above, so it already carries the saved language.
		config = getBaseContext().getResources().getConfiguration();

        btn_lang_change = (ImageView) findViewById(R.id.btn_lang_change);
        // Picking a language stores it, then finish followed by startActivity(getIntent())
        // relaunches this screen, so onCreate applies the locale and re-inflates every string.
        btn_lang_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RailwayListOption.this);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle(getResources().getString(R.string.change_language));
                builder.setPositiveButton("English", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Locale locale = new Locale("en");
                        Locale.setDefault(locale);
                        config.locale = locale;
                        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                        // commit is synchronous, so the relaunched activity reads the new value in
                        // its onCreate.
                        prefs.edit().putString("lang", "en").commit();
                        finish();
                        startActivity(getIntent());

                    }
                });
                // Same steps as the English button, with the "hi" locale code.
                builder.setNegativeButton("हिंदी", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        Locale locale = new Locale("hi");
                        Locale.setDefault(locale);
                        config.locale = locale;
                        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

                        prefs.edit().putString("lang", "hi").commit();
                        finish();
                        startActivity(getIntent());
                    }
                });
                builder.setCancelable(true);
                AlertDialog alert = builder.create();
                // The isFinishing check keeps the dialog from being shown on an activity that is
                // already closing.
                if (RailwayListOption.this != null && !RailwayListOption.this.isFinishing()) {
                    alert.show();
                }
            }
        });
        btn_theme_change = (ImageView) findViewById(R.id.btn_theme_change);
        // The theme choice only writes the preference and restarts; the layout itself is picked by
        // the theme check in onCreate.
        btn_theme_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RailwayListOption.this);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle(getResources().getString(R.string.change_theme));
                builder.setPositiveButton("Light", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        prefs.edit().putString("theme", "light").commit();
                        finish();
                        startActivity(getIntent());

                    }
                });
                builder.setNegativeButton("Dark", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        prefs.edit().putString("theme", "dark").commit();
                        finish();
                        startActivity(getIntent());
                    }
                });
                builder.setCancelable(true);
                AlertDialog alert = builder.create();
                if (RailwayListOption.this != null && !RailwayListOption.this.isFinishing()) {
                    alert.show();
                }
            }
        });


		// Asks the updater library to compare against the Play Store listing and report a newer
		// version in a dialog; showEvery(2) sets the library's display frequency, so the dialog
		// does not appear on every launch.
		new AppUpdater(this).setDisplay(Display.DIALOG)
				.setUpdateFrom(UpdateFrom.GOOGLE_PLAY).showEvery(2).start();
		this.adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder1);
		setBehindContentView(R.layout.menu_frame);

		// Slidingmenu
		setSlidingActionBarEnabled(false);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, menuFragment).commit();
		// Replaces the full-screen touch mode set earlier, so the menu opens only by dragging from
		// the screen edge.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		// Each tile below follows one pattern: build an explicit intent for its screen, start it,
		// then call overridePendingTransition right after startActivity to replace the default
		// transition.
		timetableButton = (LinearLayout) findViewById(R.id.ll_timetable);
		timetableButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(RailwayListOption.this, TimeTable_Activity.class);

				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in,
						R.anim.right_slide_out);
			}
		});

		liveStatusButton = (LinearLayout) findViewById(R.id.ll_livestatus);
		liveStatusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(RailwayListOption.this, LiveStatus.class);

				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in,
						R.anim.right_slide_out);
			}
		});

		pnrStatusButton = (LinearLayout) findViewById(R.id.ll_pnrstatus);
		pnrStatusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(RailwayListOption.this, PnrStatus.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in,
						R.anim.right_slide_out);
			}
		});

		fareEnquiryButton = (LinearLayout) findViewById(R.id.ll_fareenquiry);
		fareEnquiryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(RailwayListOption.this, TrainFare.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in,
						R.anim.right_slide_out);
			}
		});

		searchTrainsButton = (LinearLayout) findViewById(R.id.ll_searchtrains);
		searchTrainsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(RailwayListOption.this, FindTrain.class);
				startActivity(intent);

				overridePendingTransition(R.anim.right_slide_in,
						R.anim.right_slide_out);
			}
		});

		seatAvailabilityButton = (LinearLayout) findViewById(R.id.ll_seatavailability);
		seatAvailabilityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(RailwayListOption.this, SeatAvailablity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in,
						R.anim.right_slide_out);
			}
		});

		routeScheduleButton = (LinearLayout) findViewById(R.id.ll_routeschedule);
		routeScheduleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(RailwayListOption.this, RouteSchedule.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in,
						R.anim.right_slide_out);
			}
		});

		stationStatusButton = (LinearLayout) findViewById(R.id.ll_stationstatus);
		stationStatusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(RailwayListOption.this, StationStatus.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in,
						R.anim.right_slide_out);
			}
		});

		platformLocatorButton = (LinearLayout) findViewById(R.id.ll_platformlocator);
		platformLocatorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(RailwayListOption.this, PlatformEnquiry.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in,
						R.anim.right_slide_out);
			}
		});

		coachLocatorButton = (LinearLayout) findViewById(R.id.ll_coachlocator);
		coachLocatorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(RailwayListOption.this, CoachLocator.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in,
						R.anim.right_slide_out);
			}
		});

		trainCancelledButton = (LinearLayout) findViewById(R.id.ll_traincancelled);
		trainCancelledButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(RailwayListOption.this, Traincancelled_pager.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in,
						R.anim.right_slide_out);
			}
		});

		trainRescheduledButton = (LinearLayout) findViewById(R.id.ll_trainrescheduled);
		trainRescheduledButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(RailwayListOption.this, TrainRescheduled.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in,
						R.anim.right_slide_out);
			}
		});

		trainDivertedButton = (LinearLayout) findViewById(R.id.ll_traindiverted);
		trainDivertedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(RailwayListOption.this, TrainDiverted.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in,
						R.anim.right_slide_out);
			}
		});

		seatMapButton = (LinearLayout) findViewById(R.id.ll_seatmap);
		seatMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(RailwayListOption.this, SeatMap.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in,
						R.anim.right_slide_out);
			}
		});

		refundRulesButton = (LinearLayout) findViewById(R.id.ll_refundrules);
		refundRulesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(RailwayListOption.this, RefundBookTicket.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in,
						R.anim.right_slide_out);
			}
		});

		mealChargesButton = (LinearLayout) findViewById(R.id.ll_mealcharges);
		mealChargesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(RailwayListOption.this, MealCharge.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in,
						R.anim.right_slide_out);
			}
		});

		setAlarmButton = (LinearLayout) findViewById(R.id.ll_setalarm);
		setAlarmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(RailwayListOption.this, AlarmActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in,
						R.anim.right_slide_out);
			}
		});

		rateUsButton = (LinearLayout) findViewById(R.id.ll_rateus);
		rateUsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike the other tiles, this opens the store page as a web URL, so either a
				// browser or the store app can handle it.
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=com.fensabex.railways.pnr")));
				overridePendingTransition(R.anim.right_slide_in,
						R.anim.right_slide_out);
				
				
			}
		});

		railwayHelplineButton = (LinearLayout) findViewById(R.id.ll_railwayhelpline);
		railwayHelplineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				intent = new Intent(RailwayListOption.this, RailwayHelpline.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in,
						R.anim.right_slide_out);
			}			
		});
		
		// Created last in onCreate. onBackPressed, the only caller of showDialog, runs after
		// creation, so the listener is set by then.
		listener = new AlertDialogButtonListener();

	}
	
	
	/**
	 * Opens the ticket booking screen with the same slide-in animation; the View parameter fits a
	 * layout onClick attribute.
	 */
	public void booktcket(View view){
		startActivity(new Intent(this, BookTicket.class));
		
		overridePendingTransition(R.anim.right_slide_in,
				R.anim.right_slide_out);
	}
	
	public static String name, email;
	private static String ACTION = "CLICK", CATEGORY = "Indian Railways";

	private SharedPreferences prefs;
	private AlertDialogButtonListener listener;
	FrameLayout adPlaceholder;

	LinearLayout mealChargesButton, refundRulesButton, rateUsButton,
			platformLocatorButton, timetableButton, fareEnquiryButton,
			stationStatusButton, liveStatusButton, railwayHelplineButton,coachLocatorButton,
			pnrStatusButton, seatAvailabilityButton, routeScheduleButton,
			searchTrainsButton, trainCancelledButton, trainRescheduledButton,
			trainDivertedButton, seatMapButton, setAlarmButton;

	@Override
	public void onBackPressed() {
		// "rate" defaults to true, so every back press shows the prompt until OK stores false.
		if (prefs.getBoolean("rate", true)) {
			showDialog();
		} else {
			super.onBackPressed();
		}

	}
	
	/**
	 * Builds the rating prompt with OK and Not now, both routed to listener. Because it is
	 * cancelable, tapping outside it or pressing back just dismisses it and keeps the activity
	 * open.
	 */
	private void showDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				RailwayListOption.this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(getResources().getString(R.string.rate_app));
		builder.setMessage(Html.fromHtml(("If you like Railway App please rate us!"), null, null));

		builder.setPositiveButton(("OK"), listener);

			builder.setNegativeButton("Not now", listener);

		builder.setCancelable(true);
		AlertDialog alert = builder.create();
		if (RailwayListOption.this != null
				&& !RailwayListOption.this.isFinishing())
			alert.show();
	}

	/**
	 * Returns appIcon when it is set, otherwise the launcher icon loaded from resources.
	 */
	public Drawable getIcon() {
		return (appIcon != null ? appIcon : getDefaultAppIcon());
	}

	private Drawable getDefaultAppIcon() {
		return getResources().getDrawable(R.mipmap.ic_launcher);

	}

	/**
	 * Stores the current time plus backTime minutes as epoch milliseconds. For example, backTime
	 * 30 at 10:00 stores the time for 10:30. The int cast truncates values beyond
	 * Integer.MAX_VALUE minutes.
	 */
	public void remindMeLater(long backTime) {
		Calendar cal = Calendar.getInstance();
		cal.getTimeInMillis();
		cal.add(Calendar.MINUTE, (int) backTime);
		setReminderTime(cal.getTimeInMillis());
	}

	/**
	 * Writes to the default shared preferences, not to prefs; commit saves synchronously.
	 */
	private void setReminderTime(long reminderTime) {

		PreferenceManager
				.getDefaultSharedPreferences(RailwayListOption.this).edit()
				.putLong("PREF_REMINDER_TIME", reminderTime).commit();
	}

	/**
	 * Returns 0 when no reminder has been stored.
	 */
	public long getReminderTime() {
		return PreferenceManager
				.getDefaultSharedPreferences(RailwayListOption.this).getLong(
						"PREF_REMINDER_TIME", 0);
	}
}
