package com.dorrelix.db;

import com.fensabex.railways.pnr.BaseActivity;

/**
 * Opened from the dashboard; its title comes from the manifest's label.
 */
public class StationStatus extends BaseActivity {
}
