package com.fensabex.railways.pnr;

/**
 * Opened from the dashboard; its title comes from the manifest's label.
 */
public class BookTicket extends BaseActivity {
}
