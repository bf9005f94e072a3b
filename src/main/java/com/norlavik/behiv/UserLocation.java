/*
 * A named point copied from a LatLng, as stored in the saved locations list the nearby search
 * reads.
 */
package com.norlavik.behiv;

import com.google.android.gms.maps.model.LatLng;

public class UserLocation {

    String name = "";
    Double latitude = 0.0;
    Double longitude = 0.0;

    public UserLocation(String passedName, LatLng location) {
        name = passedName;
        latitude = location.latitude;
        longitude = location.longitude;
    }
}
