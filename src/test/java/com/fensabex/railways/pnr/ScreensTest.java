/*
 * Opens each screen class in a list and checks its action bar title against the string at the same
 * index of a parallel titles array. A second test checks that LiveStatusResult shows the train
 * number passed in its "src" extra. The loop pairs the two arrays by index, so they must keep the
 * same length and order.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dorrelix.db.StationStatus;
import com.dorrelix.db.TrainFare;
import com.weltevik.livetrainstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens that the code names open, titled. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void eachScreenOpensWithItsTitle() {
        Class<?>[] screens = {LiveStatus.class, PnrStatus.class, TrainFare.class,
                SeatAvailablity.class, StationStatus.class, PlatformEnquiry.class,
                CoachLocator.class, Traincancelled_pager.class, TrainDiverted.class, SeatMap.class,
                MealCharge.class, AlarmActivity.class, RailwayHelpline.class, BookTicket.class};
        String[] titles = {"Live Status", "PNR Status", "Fare Enquiry", "Seat Availability",
                "Station Status", "Platform Locator", "Coach Locator", "Cancelled Trains",
                "Diverted Trains", "Seat Map", "Meal Charges", "Set Alarm", "Railway Helpline",
                "Book Ticket"};
        for (int i = 0; i < screens.length; i++) {
            // The cast requires every listed class to extend BaseActivity, whose
            // getSupportActionBar is used below; any other class fails with ClassCastException.
            BaseActivity screen = (BaseActivity) Robolectric
                    .setupActivity(screens[i].asSubclass(Activity.class));
            assertEquals(titles[i], screen.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void liveStatusResultShowsTheTrainItWasGiven() {
        // No other extras are set, so the screen must display with "src" alone.
        Intent intent = new Intent().putExtra("src", "12626");
        LiveStatusResult screen = Robolectric.buildActivity(LiveStatusResult.class, intent)
                .setup().get();
        assertEquals("12626", ((TextView) screen.findViewById(R.id.text)).getText().toString());
    }
}
