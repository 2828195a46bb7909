/*
 * Checks the first-run language and theme screen under Robolectric. The first test picks Hindi and
 * dark, then confirms. It checks the stored preferences, the default locale, that the screen
 * finishes and that it starts MainActivity. It then follows MainActivity's next intent to the
 * dashboard and reads a translated tile. The second test writes the preferences directly and
 * checks that MainActivity reaches the same translated dashboard. Both tests change the JVM
 * default Locale, so the field captures it and the @After hook restores it for later tests.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltevik.livetrainstatus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The language and theme choice. */
@RunWith(RobolectricTestRunner.class)
public class LangThemeTest {

    /**
     * Captured when JUnit creates the instance for each test, before the test body can change the
     * default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Without this, the "hi" locale set by confirming would leak into other test classes and
        // change which resource strings they resolve.
        Locale.setDefault(locale);
    }

    @Test
    public void confirmStoresTheChoiceAppliesTheLocaleAndOpensMainActivity() {
        Lang_Theme screen = Robolectric.setupActivity(Lang_Theme.class);
        screen.findViewById(R.id.ll_hindi).performClick();
        screen.findViewById(R.id.ll_dark).performClick();
        // The English tick becomes invisible once Hindi is picked, so the language rows act as one
        // choice.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tick_english).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tick_dark).getVisibility());
        screen.findViewById(R.id.ll_confirm).performClick();

        SharedPreferences prefs = screen.getSharedPreferences("com.weltevik.livetrainstatus",
                Context.MODE_PRIVATE);
        assertEquals("dark", prefs.getString("theme", null));
        assertEquals("hi", prefs.getString("lang", null));
        // "first_time" true marks the choice as made; StartTest expects MainActivity to read the
        // same flag to skip this screen.
        assertTrue(prefs.getBoolean("first_time", false));
        assertEquals("hi", Locale.getDefault().getLanguage());
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is built from the captured intent so it receives whatever extras Lang_Theme
        // passed; its own next intent then leads to RailwayListOption.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Intent dashboardIntent = shadowOf(main).getNextStartedActivity();
        RailwayListOption dashboard = Robolectric.buildActivity(RailwayListOption.class,
                dashboardIntent).setup().get();
        // The tile's first child is taken as its label; the expected text is the Hindi string,
        // which shows the locale reached resource lookup.
        TextView tile = (TextView) ((ViewGroup) dashboard.findViewById(R.id.ll_timetable))
                .getChildAt(0);
        assertEquals("समय सारणी", tile.getText().toString());
    }

    @Test
    public void aRelaunchShowsTheDashboardInTheStoredLanguage() {
        // commit writes synchronously, so MainActivity sees both values when it starts on the next
        // line.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.weltevik.livetrainstatus",
                Context.MODE_PRIVATE).edit().putString("lang", "hi").putBoolean("first_time", true)
                .commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RailwayListOption dashboard = Robolectric.buildActivity(RailwayListOption.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView tile = (TextView) ((ViewGroup) dashboard.findViewById(R.id.ll_timetable))
                .getChildAt(0);
        assertEquals("समय सारणी", tile.getText().toString());
    }
}
