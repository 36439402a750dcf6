/*
 * Makes ExifMetadata parcelable without adding any state of its own. writeToParcel and the Parcel
 * constructor both defer to the superclass, so the order of fields written always matches the
 * order they are read back. readExifFrom passes the stream and the fixed value 63 to the Exify
 * reader.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;

import ly.img.android.pesdk.backend.exif.Exify;

public class ExifParcelable extends ExifMetadata {
    public ExifParcelable() {
    }

    @Override
    public void readExifFrom(Exify e, final InputStream fin)
            throws IOException {
        // The stream goes straight to Exify, and 63 is passed as given; this method does not close
        // the stream.
        e.readTags(fin, 63);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public ExifParcelable(Parcel in) {
        super(in);
    }

    /**
     * Android reads this static CREATOR field to rebuild instances, and it routes through the
     * Parcel constructor so reading mirrors writeToParcel.
     */
    public static final Parcelable.Creator<ExifParcelable> CREATOR =
            new Parcelable.Creator<ExifParcelable>() {
                @Override
                public ExifParcelable createFromParcel(Parcel source) {
                    return new ExifParcelable(source);
                }

                @Override
                public ExifParcelable[] newArray(final int size) {
                    return new ExifParcelable[size];
                }
            };
}
