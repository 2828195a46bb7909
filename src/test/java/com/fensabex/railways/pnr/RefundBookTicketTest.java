/*
 * Checks the refund rules activity, which wraps a WebView. The first test checks the loaded URL
 * and that the progress bar hides once the WebViewClient reports the page finished. The second
 * checks that back navigates inside the WebView while it has history. It also checks that the home
 * item finishes the screen with RESULT_OK once no history remains.
 */
package com.fensabex.railways.pnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.weltevik.livetrainstatus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

/** The refund rules page. */
@RunWith(RobolectricTestRunner.class)
public class RefundBookTicketTest {

    @Test
    public void loadsTheRulesAndHidesTheSpinnerWhenTheyHaveLoaded() {
        RefundBookTicket screen = Robolectric.setupActivity(RefundBookTicket.class);
        WebView page = screen.findViewById(R.id.webView1);
        ShadowWebView shadow = shadowOf(page);
        // Only the encoded title part of the URL is checked, so changes elsewhere in the address
        // do not affect this test.
        assertTrue(shadow.getLastLoadedUrl().contains("REFUND%20RULES"));
        View spinner = screen.findViewById(R.id.progressBar1);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Robolectric does not complete page loads on its own, so the test calls the screen's
        // WebViewClient directly to trigger the hide.
        shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void backStepsThroughThePagesThenFinishes() {
        RefundBookTicket screen = Robolectric.setupActivity(RefundBookTicket.class);
        ShadowWebView page = shadowOf((WebView) screen.findViewById(R.id.webView1));
        // ShadowWebView reports history through this flag; while it is true, back must call goBack
        // instead of finishing.
        page.setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(screen.isFinishing());

        page.setCanGoBack(false);
        // The home item is handed straight to the activity's menu handler as a fake menu item.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
