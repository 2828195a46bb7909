/*
 * Sets up the toolbar with an Up arrow, which BaseActivity turns into a back press, and hosts
 * RouteListFragment in R.id.container.
 */
package com.fensabex.railways.pnr;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.weltevik.livetrainstatus.R;

/**
 * Route of the train stored under "traincode", shown by RouteListFragment.
 */
public class RouteResult extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_result);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.route_schedule));
		// On recreation the fragment manager restores the fragment itself; adding it again would
		// stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new RouteListFragment()).commit();
		}
	}
}
