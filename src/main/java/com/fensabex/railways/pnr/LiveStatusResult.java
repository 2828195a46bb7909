package com.fensabex.railways.pnr;

import android.os.Bundle;
import android.widget.TextView;

import com.weltevik.livetrainstatus.R;

/**
 * Live status of the train whose number comes in the "src" extra.
 */
public class LiveStatusResult extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_screen);
		((TextView) findViewById(R.id.text)).setText(getIntent().getStringExtra("src"));
	}
}
