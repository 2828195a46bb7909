package com.fensabex.railways.pnr;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application. It holds the one Volley queue that the screens send their requests through.
 */
public class AppController extends Application {

	private static AppController instance;
	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static synchronized AppController getInstance() {
		return instance;
	}

	public <T> void addToRequestQueue(Request<T> request, String tag) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		request.setTag(tag);
		requestQueue.add(request);
	}
}
