package com.fensabex.railways.pnr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher. A first run goes to the language and theme choice; once "first_time" is stored, to
 * the dashboard.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean chosen = getSharedPreferences(getPackageName(), MODE_PRIVATE)
				.getBoolean("first_time", false);
		startActivity(new Intent(this, chosen ? RailwayListOption.class : Lang_Theme.class));
		finish();
	}
}
