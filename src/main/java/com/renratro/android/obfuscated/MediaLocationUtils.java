/*
 * Static helpers that read where and how media was captured. reverseGeocode fills the address
 * fields of a FileLocation from its coordinates, and getLatLong reads coordinates from EXIF for
 * photos and from container metadata for all other media types. getFocalLengths and isSelfie
 * together decide whether a device photo came from the front camera by matching its EXIF focal
 * length against that lens's focal lengths. Caught failures are logged and turned into null, false
 * or an unchanged location.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.FileLocation;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaLocationUtils {
    public static final Logger LOG = LoggerFactory.getLogger(MediaLocationUtils.class);

    /**
     * Mutates and returns the same FileLocation; the (0, 0) pair counts as no coordinates and is
     * returned untouched, as it is when the platform reports no Geocoder.
     */
    public static FileLocation reverseGeocode(@NonNull final Context context, @NonNull final FileLocation fileLocation) {
        if ((fileLocation.lat != 0 || fileLocation.lon != 0) && Geocoder.isPresent()) {
            try {
                // Address text is localized with the configuration's locale.
                Geocoder geo = new Geocoder(context, context.getResources().getConfiguration().locale);
                List<Address> addresses;
                // Asks for at most one match; this is a synchronous lookup that blocks the calling
                // thread until it returns.
                addresses = geo.getFromLocation(fileLocation.lat, fileLocation.lon, 1);
                if (!addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    if (address != null) {
                        fileLocation.subThroughfare = address.getSubThoroughfare();
                        fileLocation.throughfare = address.getThoroughfare();
                        fileLocation.locality = address.getLocality();
                        fileLocation.subAdminArea = address.getSubAdminArea();
                        fileLocation.adminArea = address.getAdminArea();
                        fileLocation.country = address.getCountryName();
                        fileLocation.postalCode = address.getPostalCode();
                        StringBuilder addressBuilder = new StringBuilder();
                        // Joins every address line with ", ", so "1 Main St" and "Springfield"
                        // give "1 Main St, Springfield"; getMaxAddressLineIndex is -1 when there
                        // are no lines, which leaves an empty string.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            if (addressBuilder.length() > 0) {
                                addressBuilder.append(", ");
                            }
                            addressBuilder.append(address.getAddressLine(i));
                        }
                        fileLocation.formattedAddress = addressBuilder.toString();
                    }
                }
            } catch(Exception e) {
                // Fields assigned before the failure keep their new values.
                LOG.error("Exception getting address from Lat/Long:", e);
            }
        }
        return fileLocation;
    }

    /**
     * Fetches Lat and Long from exif data for photos, or from the location metadata for videos
     */
    public static double[] getLatLong(@NonNull MediaType mediaType, @NonNull String filePath) {
        // Only Photo goes through EXIF; every other MediaType is read with MediaMetadataRetriever.
        if( mediaType == MediaType.Photo ) {
            return getExifLatLong(filePath);
        } else {
            File newFile = new File(filePath);
            MediaMetadataRetriever retriever = null;
            try {
                // The context comes from the service locator under "AppContext"; a failed cast is
                // caught below like any other exception.
                Context context = (Context)ServiceLocator.getInstance().lookup("AppContext");
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(context, Uri.fromFile(newFile));
                String location = retriever.extractMetadata(23);
                if( null != location ) {
                    // Matches a signed coordinate pair with an optional trailing slash, e.g.
                    // "+37.4219-122.0840/" gives 37.4219 and -122.0840; matches() requires the
                    // whole string to fit.
                    Pattern videoLatLongPattern = Pattern.compile("([\\+|\\-]\\d+\\.?\\d+)([\\+|\\-]\\d*\\.?\\d*)\\/?");
                    Matcher m = videoLatLongPattern.matcher(location);
                    if (m.matches()) {
                        // Released before returning so the retriever is freed on each exit: here,
                        // after a miss, and in the catch block.
                        retriever.release();
                        return new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))};
                    }
                }
                retriever.release();
            } catch( Exception e ) {
                LOG.error("Failed to get video latlong of file " + newFile.getAbsolutePath(), e);
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        // Reached when the metadata had no parsable pair or reading it failed.
        return null;
    }

    /** Fetches Lat and Long from exif data */
    public static double[] getExifLatLong(@NonNull String filePath) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            float[] latlng = new float[2];
            // The boolean result is not checked; if nothing is written, the zero-filled array
            // comes back as {0.0, 0.0}, which reverseGeocode treats as no coordinates.
            exif.getLatLong(latlng);
            return new double[]{latlng[0], latlng[1]};
        } catch (IOException e) {
            LOG.error("Exception getting lat/lon from exif: ", e);
        }

        // Only reached after an IOException.
        return null;
    }

    /**
     * Returns the focal lengths of the first front-facing camera in getCameraIdList order, or null
     * when there is none or camera access fails.
     */
    public static float[] getFocalLengths(@NonNull Context context) {
        CameraManager cm = (CameraManager)ContextServices.getSystemService(context, "camera");
        // Return the focal length of front facing camera. NULL otherwise
        try {
            for(String cameraId : cm.getCameraIdList()) {
                CameraCharacteristics cc = cm.getCameraCharacteristics(cameraId);
                // LENS_FACING comes back boxed and is unboxed for the == comparison.
                if(cc.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                    return cc.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                }
            }
        } catch (CameraAccessException e) {
            LOG.error("Exception while getting list of cameras on device:", e);
        } catch (AssertionError e) {
            LOG.error("Camera error while getting its meta data:", e);
        }

        return null;
    }

    /**
     * True only for a photo on this device whose EXIF focal length equals one of focalLengths
     * within 1e-8.
     */
    public static boolean isSelfie(@NonNull Context context, @NonNull MediaFile mediaFile, @NonNull float[] focalLengths) {
        // Must be an on device photo
        if(mediaFile.isPhoto() && mediaFile.isOnDevice()) {
            try {
                ExifInterface exif = new ExifInterface(mediaFile.path);
                // EXIF stores the focal length as a rational string such as "4150/1000".
                String focalLength = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
                if(focalLength != null && focalLength.length() > 0) {
                    String[] splitZero = focalLength.split("/", 2);
                    if(splitZero[0] != null && splitZero[1] != null) {
                        // For example "4150/1000" gives 4.15, which then matches a lens entry of
                        // 4.15.
                        float fl = Float.parseFloat(splitZero[0]) / Float.parseFloat(splitZero[1]);
                        // Check list of focal lengths of a user device
                        for(int i=0; i < focalLengths.length; i++) {
                            // Compare if floats are equal using an arbitrary small value
                            if(Math.abs(focalLengths[i] - fl) < 0.00000001) {
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse, index or I/O exception ends here and the method returns false.
                LOG.error("Exception detecting if selfie:", e);
            } catch (StackOverflowError e) {
                LOG.error("StackOverflowError while detecting if selfie:", e);
            }
        }
        return false;
    }
}
