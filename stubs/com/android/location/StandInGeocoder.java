// Stand-in for the device's geocoding backend behind android.location.Geocoder (Robolectric's Geocoder shadow does
// not answer the blocking lookups): a Robolectric shadow answering from the places it was given.
package com.android.location;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Looking up a name finds the known places whose feature name the name holds, as many as asked for. */
@Implements(Geocoder.class)
public class StandInGeocoder {
    private static final List<Address> sPlaces = new ArrayList<>();

    public static void addPlace(Address place) {
        sPlaces.add(place);
    }

    @Resetter
    public static void reset() {
        sPlaces.clear();
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected void getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
            double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude,
            Geocoder.GeocodeListener listener) {
        List<Address> found = new ArrayList<>();
        String name = locationName.toLowerCase(Locale.ROOT);
        for (Address place : sPlaces) {
            if (found.size() < maxResults && name.contains(place.getFeatureName().toLowerCase(Locale.ROOT))) {
                found.add(place);
            }
        }
        listener.onGeocode(found);
    }
}
