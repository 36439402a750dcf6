/*
 * Describes the two media kinds the sync code handles, each pairing a MIME type prefix, a
 * MediaStore external content URI and a display label. MediaFile tests its fileType against
 * getMainType as a prefix, and generate builds the list of kinds to include from two flags.
 */
package com.renratro.android.home.sync.file;

import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public enum MediaType implements Serializable
{
    Photo("image/", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Image"),
    Video("video/", MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Video");

    @Expose
    private String mMainType;
    @Expose
    private Uri mUri;
    private String mFileType;

    MediaType(String subType, Uri uri, String fileType)
    {
        this.mMainType = subType;
        this.mUri = uri;
        this.mFileType = fileType;
    }

    public String getFileType()
    {
        return mFileType;
    }

    public static List<MediaType> generate(boolean isPhotoIncluded, boolean isVideoIncluded)
    {
        List<MediaType> types = new ArrayList<>(2);
        if (isPhotoIncluded)
        {
            types.add(Photo);
        }
        if (isVideoIncluded)
        {
            types.add(Video);
        }
        return types;
    }

    public String getMainType()
    {
        return mMainType;
    }

    public Uri getUri()
    {
        return mUri;
    }
}
