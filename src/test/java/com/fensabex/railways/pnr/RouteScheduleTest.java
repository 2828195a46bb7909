/*
 * Tests the train search screen. Its autocomplete offers four offline trains. A search for an
 * entry of the form "NAME - NUMBER" stores it in preferences and opens RouteResult. Text without a
 * hyphen opens nothing but is kept for the next launch. A touch near the field's right edge clears
 * it, while one at the left edge does not. The touch helper sends a matching down and up pair so
 * the field handles a complete tap.
 */
package com.fensabex.railways.pnr;

import static com.fensabex.railways.pnr.Ui.opened;
import static com.fensabex.railways.pnr.Ui.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.weltevik.livetrainstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The train schedule search. */
@RunWith(RobolectricTestRunner.class)
public class RouteScheduleTest {

    @Test
    public void suggestsOfflineTrainsAndOpensTheRouteOfOne() {
        RouteSchedule screen = Robolectric.setupActivity(RouteSchedule.class);
        AutoCompleteTextView field = screen.findViewById(R.id.trainname);
        ListAdapter suggestions = field.getAdapter();
        // Four offline suggestions are expected; the one at index 1 is the entry searched for
        // below.
        assertEquals(4, suggestions.getCount());
        assertEquals("KERALA EXPRESS - 12626", suggestions.getItem(1));

        field.setText("KERALA EXPRESS - 12626");
        withText(field.getRootView(), "Search").performClick();
        assertEquals(RouteResult.class.getName(), opened(screen));
        SharedPreferences prefs = screen.getSharedPreferences("com.weltevik.livetrainstatus",
                Context.MODE_PRIVATE);
        assertEquals("KERALA EXPRESS - 12626", prefs.getString("traincode", null));
        // The search is also stored under "src5", so both keys must hold the chosen entry after
        // the click.
        assertEquals("KERALA EXPRESS - 12626", prefs.getString("src5", null));
    }

    @Test
    public void submitWithoutAHyphenOpensNothingButKeepsTheText() {
        RouteSchedule screen = Robolectric.setupActivity(RouteSchedule.class);
        AutoCompleteTextView field = screen.findViewById(R.id.trainname);
        field.setText("12626");
        // submit is called directly with the field instead of going through the Search button.
        screen.submit(field);
        assertNull(opened(screen));
        // A second activity is launched to show the text was saved and restored, not just left in
        // the first view.
        assertEquals("12626", Robolectric.setupActivity(RouteSchedule.class)
                .<AutoCompleteTextView>findViewById(R.id.trainname).getText().toString());
    }

    @Test
    public void theRightHandIconClearsTheField() {
        RouteSchedule screen = Robolectric.setupActivity(RouteSchedule.class);
        // getRight used below depends on layout, so pending work is run before the field is
        // measured.
        Ui.idle();
        AutoCompleteTextView field = screen.findViewById(R.id.trainname);
        field.setText("KERALA");
        // An x of 5 lands at the left edge, away from the icon, so the text must survive this
        // touch.
        touch(field, 5);
        assertEquals("KERALA", field.getText().toString());
        touch(field, field.getRight() - 5);
        assertEquals("", field.getText().toString());
    }

    private static void touch(AutoCompleteTextView field, float x) {
        long now = SystemClock.uptimeMillis();
        // Both events use y 5 and meta state 0; the up event is stamped 10 ms after the down so
        // the two form one tap.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 5, 0));
    }
}
