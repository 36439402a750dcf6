/*
 * Collects EXIF tag values and writes them into an image stream through Exify. A subclass reads
 * existing EXIF from a stream in readExifFrom. writeExif then overlays the collected tags and
 * writes either a new file or in place. The tag map is the only state kept through Parcel.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.exif.Exify;

public abstract class ExifMetadata implements Parcelable
{
    /**
     * Tags set here take precedence over those read from the input in writeExif, since they are
     * applied after reading.
     */
    public HashMap<Exify.TAG, Object> exifTags = new HashMap<>();

    public ExifMetadata()
    {
    }

    public abstract void readExifFrom(Exify exif, InputStream is) throws IOException;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes only the tag map; the Parcel constructor reads it back with readSerializable, so
        // both sides must stay in step.
        dest.writeSerializable(this.exifTags);
    }

    public ExifMetadata(Parcel in)
    {
        this.exifTags = (HashMap<Exify.TAG, Object>) in.readSerializable();
    }

    public void setTag(Exify.TAG tag, Object value)
    {
        exifTags.put(tag, value);
    }

    public void writeExif(InputStream inputStream, InputStream originalStream, OutputStream finalOutput, boolean newFile)
    {
        Exify exif = new Exify();
        try
        {
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            // Marking with Integer.MAX_VALUE keeps every byte readExifFrom consumes buffered, so
            // reset can rewind to the start whatever length it reads.
            bis.mark(Integer.MAX_VALUE);
            readExifFrom(exif, bis);
            bis.reset();

            // Applying tags after readExifFrom means a tag present in both the stream and exifTags
            // ends up with the exifTags value.
            for (Map.Entry<Exify.TAG, Object> entry : exifTags.entrySet())
            {
                exif.setTag(entry.getKey(), entry.getValue());
            }

            // newFile selects writeNewFile; otherwise writeInPlace, both reading originalStream
            // and writing finalOutput.
            if (newFile)
                exif.writeNewFile(originalStream, finalOutput);
            else
                exif.writeInPlace(originalStream, finalOutput);
        }
        catch (IOException e)
        {
            // The exception is printed and rethrown unchecked, so callers see the failure.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
