package com.fensabex.railways.pnr;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the screens with a toolbar. The Up arrow that they enable goes back, through the
 * screen's own back handling.
 */
public class BaseActivity extends AppCompatActivity {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
