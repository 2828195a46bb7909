/*
 * Exercises the dashboard RailwayListOption under Robolectric: each tile and bottom link, the
 * light and dark backgrounds, the side menu opened by an edge drag, the language and theme
 * dialogs, and the rating prompt on back. The tests read and write the same preferences file the
 * app uses. The Ui helpers answer dialogs and report what an action opened, as a class name for a
 * screen or a URI string for a link.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fensabex.railways.pnr.Ui.answer;
import static com.fensabex.railways.pnr.Ui.opened;
import static com.fensabex.railways.pnr.Ui.withText;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dorrelix.db.StationStatus;
import com.dorrelix.db.TrainFare;
import com.dorrelix.db.TrainRescheduled;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.weltevik.livetrainstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The dashboard, its side menu, its dialogs and its tiles. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * The app's own preferences file, where the dashboard stores its theme, its language and the
     * rating flag.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.weltevik.livetrainstatus", Context.MODE_PRIVATE);

    @Test
    public void everyTileOpensItsScreen() {
        RailwayListOption dashboard = Robolectric.setupActivity(RailwayListOption.class);
        // tiles has one more entry than screens. The last tile, rate us, opens a link rather than
        // a screen and is checked after the loop.
        int[] tiles = {R.id.ll_timetable, R.id.ll_livestatus, R.id.ll_pnrstatus,
                R.id.ll_fareenquiry, R.id.ll_searchtrains, R.id.ll_seatavailability,
                R.id.ll_routeschedule, R.id.ll_stationstatus, R.id.ll_platformlocator,
                R.id.ll_coachlocator, R.id.ll_traincancelled, R.id.ll_trainrescheduled,
                R.id.ll_traindiverted, R.id.ll_seatmap, R.id.ll_refundrules, R.id.ll_mealcharges,
                R.id.ll_setalarm, R.id.ll_railwayhelpline, R.id.ll_rateus};
        Class<?>[] screens = {TimeTable_Activity.class, LiveStatus.class, PnrStatus.class,
                TrainFare.class, FindTrain.class, SeatAvailablity.class, RouteSchedule.class,
                StationStatus.class, PlatformEnquiry.class, CoachLocator.class,
                Traincancelled_pager.class, TrainRescheduled.class, TrainDiverted.class,
                SeatMap.class, RefundBookTicket.class, MealCharge.class, AlarmActivity.class,
                RailwayHelpline.class};
        for (int i = 0; i < screens.length; i++) {
            dashboard.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), opened(dashboard));
        }
        dashboard.findViewById(R.id.ll_rateus).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.fensabex.railways.pnr",
                opened(dashboard));

        // Each entry is found by its visible text and its parent view is clicked. Book Ticket
        // opens a screen, and the other two open store links.
        View content = dashboard.findViewById(R.id.ll_timetable).getRootView();
        ((View) withText(content, "Book Ticket").getParent()).performClick();
        assertEquals(BookTicket.class.getName(), opened(dashboard));
        ((View) withText(content, "Expense Manager").getParent()).performClick();
        assertEquals("market://details?id=com.money.expensemanager", opened(dashboard));
        ((View) withText(content, "Mumbai Local").getParent()).performClick();
        assertEquals("market://details?id=com.timetable.mumbailocaltrain", opened(dashboard));
    }

    @Test
    public void themeGivesTheLightOrTheDarkLayout() {
        // The first dashboard is built before "dark" is stored, so it shows the default light
        // layout. The second reads the stored theme when it is created.
        RailwayListOption light = Robolectric.setupActivity(RailwayListOption.class);
        prefs.edit().putString("theme", "dark").commit();
        RailwayListOption dark = Robolectric.setupActivity(RailwayListOption.class);
        assertEquals(0xFFFAFAFA, background(light));
        assertEquals(0xFF212121, background(dark));
    }

    private static int background(RailwayListOption dashboard) {
        // The view three levels above the timetable tile carries the theme's background colour.
        View scroll = (View) dashboard.findViewById(R.id.ll_timetable).getParent().getParent()
                .getParent();
        return ((ColorDrawable) scroll.getBackground()).getColor();
    }

    /**
     * Sends a down, two moves and an up along y = 200, 10 ms apart. For example, fromX 5 and toX
     * 710 give x positions 5, 357.5, 710 and 710.
     */
    private static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP};
        float[] xs = {fromX, (fromX + toX) / 2, toX, toX};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, actions[i], xs[i], 200, 0));
        }
    }

    @Test
    public void sideMenuOpensByADragFromTheEdgeAndOpensScreens() {
        RailwayListOption dashboard = Robolectric.setupActivity(RailwayListOption.class);
        // Runs pending work so the menu gets laid out and getWidth is no longer zero.
        Ui.idle();
        SlidingMenu menu = dashboard.getSlidingMenu();
        // Child 1 is the content layer, whose translation shows how far the menu is open; child 0
        // is the menu layer.
        View content = menu.getChildAt(1);

        // A drag that starts mid-screen leaves the menu shut, since only a drag from the edge
        // opens it.
        drag(menu, menu.getWidth() / 2f, menu.getWidth() - 10);
        assertEquals(0f, content.getTranslationX(), 0);

        drag(menu, 5, menu.getWidth() - 10);
        int offset = dashboard.getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset);
        // Fully open, the content moves right by the menu width less slidingmenu_offset, so a
        // strip of content that wide stays in view.
        assertEquals(menu.getWidth() - offset, content.getTranslationX(), 0);
        assertEquals(View.VISIBLE, menu.getChildAt(0).getVisibility());

        ListView items = ((SampleListFragment) dashboard.getSupportFragmentManager()
                .findFragmentById(R.id.menu_frame)).getListView();
        // Holds 19 items, one per SampleListFragment title. Position 6 is the schedule entry that
        // opens RouteSchedule.
        assertEquals(19, items.getAdapter().getCount());
        assertEquals("Train Schedule", items.getAdapter().getItem(6));
        items.performItemClick(null, 6, 6);
        assertEquals(RouteSchedule.class.getName(), opened(dashboard));

        // Dragging from the right side back to the left closes the menu again.
        drag(menu, menu.getWidth() - 20, 10);
        assertEquals(0f, content.getTranslationX(), 0);
    }

    @Test
    public void languageAndThemeDialogsStoreTheChoiceAndRestart() {
        RailwayListOption dashboard = Robolectric.setupActivity(RailwayListOption.class);
        dashboard.findViewById(R.id.btn_theme_change).performClick();
        // The theme dialog's negative button picks dark. The dashboard then finishes and starts
        // itself again, so the new theme applies.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("dark", prefs.getString("theme", null));
        assertTrue(dashboard.isFinishing());
        assertEquals(RailwayListOption.class.getName(), opened(dashboard));

        dashboard = Robolectric.setupActivity(RailwayListOption.class);
        dashboard.findViewById(R.id.btn_lang_change).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The language dialog's negative button is the Hindi choice. Its positive button is
        // English, which is stored as "en".
        assertEquals("हिंदी", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("en", prefs.getString("lang", null));
        assertTrue(dashboard.isFinishing());
        assertEquals(RailwayListOption.class.getName(), opened(dashboard));
    }

    @Test
    public void backAsksForARatingUntilOkIsChosen() {
        RailwayListOption dashboard = Robolectric.setupActivity(RailwayListOption.class);
        // Taken before back is pressed, so the stored reminder time must be at or after it.
        long before = System.currentTimeMillis();
        dashboard.onBackPressed();
        // The negative answer finishes the dashboard and records a reminder time in the default
        // preferences. It leaves "rate" unset or true.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(dashboard.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(dashboard)
                .getLong("PREF_REMINDER_TIME", 0) >= before);
        assertTrue(prefs.getBoolean("rate", true));

        dashboard = Robolectric.setupActivity(RailwayListOption.class);
        dashboard.onBackPressed();
        // The dashboard stays open while the rating dialog is showing.
        assertFalse(dashboard.isFinishing());
        // OK stores "rate" as false and opens the app's store page.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs.getBoolean("rate", true));
        assertEquals("market://details?id=com.weltevik.livetrainstatus", opened(dashboard));

        // With "rate" false, back finishes at once without a dialog. The reset clears the earlier
        // dialog, so a null result means no new one was shown.
        ShadowAlertDialog.reset();
        dashboard.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(dashboard.isFinishing());
    }
}
