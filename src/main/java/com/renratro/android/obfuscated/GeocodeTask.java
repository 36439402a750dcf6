package com.renratro.android.obfuscated;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes a latitude and longitude (the two parameters, in that order) into addresses.
 * The result is null when the device has no geocoder or the lookup fails.
 */
public class GeocodeTask extends AsyncTask<Float, Void, List<Address>> {
    public static final Logger logger = LoggerFactory.getLogger(GeocodeTask.class);

    public final WeakReference<Context> contextRef;

    public GeocodeTask(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    public List<Address> doInBackground(Float... coordinates) {
        Context context = contextRef.get();
        if (context == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            return new Geocoder(context, Locale.getDefault()).getFromLocation(coordinates[0], coordinates[1], 1);
        } catch (Exception ex) {
            logger.d("Unable to reverse geocode location: " + ex);
            return null;
        }
    }

    @Override
    public void onPostExecute(List<Address> addresses) {
    }
}
