package ly.img.android.pesdk.backend.exif;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import com.renratro.android.obfuscated.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * The EXIF tags of one photo, carried into a JPEG the editor writes: read from the source (q),
 * changed where the export knows better (t), written into the new JPEG (u, v). Reading and writing
 * go through ExifInterface. Only the tags of TAG are carried; the size tags and the thumbnail are
 * not, as they describe the photo before the edit.
 */
public class Exify {

    /**
     * Option bits of q: the directory of the JPEG's EXIF a tag lives in. Bits 2 (IFD1) and 32 (the
     * thumbnail) name the thumbnail, of which nothing is carried.
     */
    private static final int IFD_0 = 1;
    private static final int IFD_EXIF = 4;
    private static final int IFD_GPS = 8;
    private static final int IFD_INTEROPERABILITY = 16;

    public enum TAG {
        MAKE(IFD_0, ExifInterface.TAG_MAKE),
        MODEL(IFD_0, ExifInterface.TAG_MODEL),
        ORIENTATION(IFD_0, ExifInterface.TAG_ORIENTATION),
        DATE_TIME(IFD_0, ExifInterface.TAG_DATETIME),
        IMAGE_DESCRIPTION(IFD_0, ExifInterface.TAG_IMAGE_DESCRIPTION),
        ARTIST(IFD_0, ExifInterface.TAG_ARTIST),
        COPYRIGHT(IFD_0, ExifInterface.TAG_COPYRIGHT),
        DATE_TIME_ORIGINAL(IFD_EXIF, ExifInterface.TAG_DATETIME_ORIGINAL),
        DATE_TIME_DIGITIZED(IFD_EXIF, ExifInterface.TAG_DATETIME_DIGITIZED),
        OFFSET_TIME(IFD_EXIF, ExifInterface.TAG_OFFSET_TIME),
        OFFSET_TIME_ORIGINAL(IFD_EXIF, ExifInterface.TAG_OFFSET_TIME_ORIGINAL),
        OFFSET_TIME_DIGITIZED(IFD_EXIF, ExifInterface.TAG_OFFSET_TIME_DIGITIZED),
        SUB_SEC_TIME(IFD_EXIF, ExifInterface.TAG_SUBSEC_TIME),
        SUB_SEC_TIME_ORIGINAL(IFD_EXIF, ExifInterface.TAG_SUBSEC_TIME_ORIGINAL),
        SUB_SEC_TIME_DIGITIZED(IFD_EXIF, ExifInterface.TAG_SUBSEC_TIME_DIGITIZED),
        EXPOSURE_TIME(IFD_EXIF, ExifInterface.TAG_EXPOSURE_TIME),
        F_NUMBER(IFD_EXIF, ExifInterface.TAG_F_NUMBER),
        ISO_SPEED_RATINGS(IFD_EXIF, ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY),
        FOCAL_LENGTH(IFD_EXIF, ExifInterface.TAG_FOCAL_LENGTH),
        FLASH(IFD_EXIF, ExifInterface.TAG_FLASH),
        WHITE_BALANCE(IFD_EXIF, ExifInterface.TAG_WHITE_BALANCE),
        LENS_MAKE(IFD_EXIF, ExifInterface.TAG_LENS_MAKE),
        LENS_MODEL(IFD_EXIF, ExifInterface.TAG_LENS_MODEL),
        GPS_LATITUDE(IFD_GPS, ExifInterface.TAG_GPS_LATITUDE),
        GPS_LATITUDE_REF(IFD_GPS, ExifInterface.TAG_GPS_LATITUDE_REF),
        GPS_LONGITUDE(IFD_GPS, ExifInterface.TAG_GPS_LONGITUDE),
        GPS_LONGITUDE_REF(IFD_GPS, ExifInterface.TAG_GPS_LONGITUDE_REF),
        GPS_ALTITUDE(IFD_GPS, ExifInterface.TAG_GPS_ALTITUDE),
        GPS_ALTITUDE_REF(IFD_GPS, ExifInterface.TAG_GPS_ALTITUDE_REF),
        GPS_TIME_STAMP(IFD_GPS, ExifInterface.TAG_GPS_TIMESTAMP),
        GPS_DATE_STAMP(IFD_GPS, ExifInterface.TAG_GPS_DATESTAMP),
        INTEROPERABILITY_INDEX(IFD_INTEROPERABILITY, ExifInterface.TAG_INTEROPERABILITY_INDEX);

        private final int ifd;
        private final String attribute;

        TAG(int ifd, String attribute) {
            this.ifd = ifd;
            this.attribute = attribute;
        }
    }

    private final Map<TAG, String> values = new EnumMap<>(TAG.class);

    /**
     * Reads the tags of the photo in is that live in the directories of options (bits as above;
     * 63 for all).
     */
    public void readTags(@NonNull InputStream is, int options) throws IOException {
        ExifInterface exif = new ExifInterface(is);
        for (TAG tag : TAG.values()) {
            String value = exif.getAttribute(tag.attribute);
            if ((options & tag.ifd) != 0 && value != null) {
                values.put(tag, value);
            }
        }
    }

    /**
     * Sets a tag to value, in the text form ExifInterface takes (a number, "num/den", a date
     * "yyyy:MM:dd HH:mm:ss").
     */
    public void setTag(@NonNull TAG tag, @NonNull Object value) {
        values.put(tag, String.valueOf(value));
    }

    /**
     * Writes the JPEG of original to out, a new file, with the tags held here.
     */
    public void writeNewFile(@NonNull InputStream original, @NonNull OutputStream out) throws IOException {
        write(original, out);
    }

    /**
     * Writes the JPEG of original to out over the file original comes from, with the tags held
     * here: original is read in full (into a temporary file) before out is written, as writeNewFile does.
     */
    public void writeInPlace(@NonNull InputStream original, @NonNull OutputStream out) throws IOException {
        write(original, out);
    }

    /**
     * The tags held here are set over those original has; its others stay.
     */
    private void write(InputStream original, OutputStream out) throws IOException {
        File temp = File.createTempFile("exify", ".jpg");
        try {
            try (OutputStream copy = new FileOutputStream(temp)) {
                IoUtils.copy(original, copy);
            }
            ExifInterface exif = new ExifInterface(temp);
            for (Map.Entry<TAG, String> entry : values.entrySet()) {
                exif.setAttribute(entry.getKey().attribute, entry.getValue());
            }
            exif.saveAttributes();
            try (InputStream in = new FileInputStream(temp)) {
                IoUtils.copy(in, out);
            }
        } finally {
            temp.delete();
        }
    }
}
