package com.renratro.android.home.sync.file.model;

import com.google.gson.annotations.Expose;

/**
 * Where a media file was taken: coordinates from the media store, address parts from reverse
 * geocoding. Sent with the file record.
 */
public class FileLocation
{
    @Expose
    public double lat;
    @Expose
    public double lon;
    @Expose
    public String subThroughfare;
    @Expose
    public String throughfare;
    @Expose
    public String locality;
    @Expose
    public String subAdminArea;
    @Expose
    public String adminArea;
    @Expose
    public String country;
    @Expose
    public String postalCode;
    @Expose
    public String formattedAddress;
}
