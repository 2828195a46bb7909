/*
 * Holds one string constant naming a maps receive permission.
 */
package com.weltevik.livetrainstatus;

public final class Manifest {

    public static final class permission {
        public static final String MAPS_RECEIVE = "com.appspundit.android.maps.path.permission.MAPS_RECEIVE";
    }

}
