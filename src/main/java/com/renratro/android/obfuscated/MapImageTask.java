/*
 * Fetches one image over HTTP on a background thread and decodes it into a Bitmap. Only the first
 * URL given to execute is used, and onPostExecute is empty, so the result reaches callers only
 * through a subclass that overrides it.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads the map image at the given URL; the result is null when the download fails. */
public class MapImageTask extends AsyncTask<URL, Void, Bitmap> {
    public static final Logger logger = LoggerFactory.getLogger(MapImageTask.class);

    @Override
    public Bitmap doInBackground(URL... urls) {
        HttpURLConnection connection = null;
        try {
            // Calling execute with no URL throws here, and the catch below turns that into null.
            connection = (HttpURLConnection) urls[0].openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // decodeStream also gives null when the bytes are not an image it can decode.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception ex) {
            logger.d("Unable to load map image: " + ex);
            return null;
        } finally {
            // connection is still null when openConnection threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
    }
}
