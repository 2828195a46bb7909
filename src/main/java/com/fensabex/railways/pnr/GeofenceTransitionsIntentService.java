/*
 * Declares a public class that has no fields or methods.
 */
package com.fensabex.railways.pnr;

public
class GeofenceTransitionsIntentService {
}
