/*
 * Fragment with no behaviour of its own; it defines only an empty constructor.
 */
package com.fensabex.railways.pnr;

import android.support.v4.app.Fragment;

public class RouteMapFragment extends Fragment {

	public RouteMapFragment() {

	}

}
