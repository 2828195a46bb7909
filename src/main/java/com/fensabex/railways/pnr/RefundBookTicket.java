/*
 * Shows the ticket refund rules PDF inside a WebView through a hosted document viewer, with a
 * spinner until the page finishes loading. At the same time it loads an interstitial ad and shows
 * it from the load callback. Back steps through the WebView's history first and closes the
 * activity with RESULT_OK only when no history is left.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.weltevik.livetrainstatus.R;
import com.wang.avi.AVLoadingIndicatorView;

public class RefundBookTicket extends BaseActivity implements InterstitialAdListener {
    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Called by the ad library when loading completes; the isAdLoaded check means show is
        // called only on an ad that is ready.
        if (interstitialAd != null && interstitialAd.isAdLoaded())
            interstitialAd.show();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * Loading is asynchronous, and this activity is the listener, so the ad appears later through
     * onAdLoaded.
     */
    private void showFbFullAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }

    private InterstitialAd interstitialAd;
    WebView webView;
    AVLoadingIndicatorView loadingIndicator;
	@Override
	protected void onDestroy() {
		// Releases the ad object created by showFbFullAd during onCreate.
		interstitialAd.destroy();
		super.onDestroy();

	}

	@Override
	public void onResume() {
		super.onResume();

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
	protected void onPause() {
		super.onPause();

	}
	
	
	@Override
    public void onBackPressed() {

        if (webView.canGoBack()) {
            webView.goBack();
        }
        else {
            setResult(Activity.RESULT_OK);
            finish();
        }
        return;
    }
	
	@SuppressLint("WrongConstant")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);


        // Started before the toolbar and WebView setup, so the ad loads while the document loads.
        showFbFullAd();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setDisplayShowTitleEnabled(true);

        getSupportActionBar().setTitle(getResources().getString(R.string.book_ticket));
		try {
			webView = (WebView) findViewById(R.id.webView1);
			loadingIndicator = (AVLoadingIndicatorView)findViewById(R.id.progressBar1);
			webView.setWebViewClient(new MyWebViewClient());
			webView.setInitialScale(279);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setScrollbarFadingEnabled(false);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			// The embedded viewer is a web page that relies on JavaScript to render the document.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl("https://docs.google.com/gview?embedded=true&url=http://contents.irctc.co.in/en/REFUND%20RULES%20wef%2012-Nov-15.pdf");
			// Shown here and hidden by MyWebViewClient.onPageFinished once the page load ends.
			loadingIndicator.setVisibility(ProgressBar.VISIBLE);
		} catch (Exception e) {
			
		}
		
	}


	/**
	 * Setting a WebViewClient keeps link navigation inside this WebView instead of handing it to a
	 * browser; this subclass only adds hiding the spinner.
	 */
	private class MyWebViewClient extends WebViewClient {
        @Override
        @SuppressLint("WrongConstant")
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
			loadingIndicator.setVisibility(ProgressBar.GONE);
		}
       
	}

}
