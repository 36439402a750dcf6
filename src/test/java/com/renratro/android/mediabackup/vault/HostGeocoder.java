/*
 * Stand-in (test host) for the phone's geocoder: knows three cities (Lisbon, Paris, New York) and answers a
 * point within 50 km of one with its address. It is not a real geocoding service.
 */
package com.renratro.android.mediabackup.vault;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The phone's geocoder (robolectric.properties registers this shadow in place of Robolectric's, which answers
 * only what a test hands each instance): a point within 50 km of one of the cities it knows is that city's address;
 * elsewhere it finds nothing.
 */
@Implements(Geocoder.class)
public class HostGeocoder {

    /** locality, admin area, country, latitude, longitude. */
    private static final Object[][] CITIES = {
            {"Lisbon", "Lisboa", "Portugal", 38.7223, -9.1393},
            {"Paris", "Ile-de-France", "France", 48.8566, 2.3522},
            {"New York", "New York", "United States", 40.7128, -74.0060},
    };

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Object[] city : CITIES) {
            float[] metres = new float[1];
            Location.distanceBetween(latitude, longitude, (double) city[3], (double) city[4], metres);
            if (metres[0] > 50_000 || found.size() >= maxResults) continue;
            Address address = new Address(Locale.getDefault());
            address.setLocality((String) city[0]);
            address.setAdminArea((String) city[1]);
            address.setCountryName((String) city[2]);
            address.setLatitude((double) city[3]);
            address.setLongitude((double) city[4]);
            address.setAddressLine(0, city[0] + ", " + city[2]);
            found.add(address);
        }
        return found;
    }
}
