/*
 * Shows the side menu as a list of screen titles and starts the matching activity on a tap. TITLES
 * and SCREENS are parallel arrays: the title at index i belongs to the screen at index i, so both
 * must keep the same length and order.
 */
package com.fensabex.railways.pnr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorrelix.db.StationStatus;
import com.dorrelix.db.TrainFare;
import com.dorrelix.db.TrainRescheduled;
import com.weltevik.livetrainstatus.R;

/**
 * The dashboard's side menu: the screens by title. A tap opens that screen.
 */
public class SampleListFragment extends ListFragment {

	/**
	 * Holds 19 entries. Index 6 is route_schedule, which pairs with RouteSchedule in SCREENS.
	 */
	private static final int[] TITLES = {R.string.time_table, R.string.live_status,
			R.string.pnr_status, R.string.fare_enquiry, R.string.search_trains,
			R.string.seat_availability, R.string.route_schedule, R.string.station_status,
			R.string.platform_locator, R.string.coach_locator, R.string.train_cancelled,
			R.string.train_rescheduled1, R.string.train_diverted, R.string.seat_map,
			R.string.refund_rules, R.string.meal_charges, R.string.set_alarm,
			R.string.railway_helpline, R.string.book_ticket};
	private static final Class<?>[] SCREENS = {TimeTable_Activity.class, LiveStatus.class,
			PnrStatus.class, TrainFare.class, FindTrain.class, SeatAvailablity.class,
			RouteSchedule.class, StationStatus.class, PlatformEnquiry.class, CoachLocator.class,
			Traincancelled_pager.class, TrainRescheduled.class, TrainDiverted.class, SeatMap.class,
			RefundBookTicket.class, MealCharge.class, AlarmActivity.class, RailwayHelpline.class,
			BookTicket.class};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Titles are resolved here rather than in a static field, because getString needs the
		// fragment attached to its activity.
		String[] titles = new String[TITLES.length];
		for (int i = 0; i < TITLES.length; i++) {
			titles[i] = getString(TITLES[i]);
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, titles));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The list position indexes SCREENS directly. It stays in range only while the adapter
		// holds one title per screen.
		startActivity(new Intent(getActivity(), SCREENS[position]));
	}
}
