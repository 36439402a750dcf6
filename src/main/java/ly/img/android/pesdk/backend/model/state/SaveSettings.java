package ly.img.android.pesdk.backend.model.state;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.constant.OutputMode;
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;

/**
 * Settings of the export: when to write a file (OutputMode), where (the output Uri) and how
 * (image format and JPEG quality).
 */
public class SaveSettings extends ImglySettings {

    /**
     * Rebuilds the settings through the Parcel constructor, which reads the fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<SaveSettings> CREATOR = new Parcelable.Creator<SaveSettings>() {
        @Override
        public SaveSettings createFromParcel(Parcel source) {
            return new SaveSettings(source);
        }

        @Override
        public SaveSettings[] newArray(int size) {
            return new SaveSettings[size];
        }
    };

    @NonNull
    private OutputMode outputMode = OutputMode.EXPORT_IF_NECESSARY;
    /**
     * Where the export is written; null until set, then ExportSetup picks a file of the app.
     */
    @Nullable
    private Uri outputUri = null;
    @NonNull
    private Bitmap.CompressFormat exportFormat = Bitmap.CompressFormat.JPEG;
    private int jpegQuality = 90;

    public SaveSettings() {
    }

    public SaveSettings(Parcel parcel) {
        super(parcel);
        outputMode = OutputMode.values()[parcel.readInt()];
        outputUri = parcel.readParcelable(Uri.class.getClassLoader());
        exportFormat = Bitmap.CompressFormat.valueOf(parcel.readString());
        jpegQuality = parcel.readInt();
    }

    @Override
    public boolean S() {
        return false;
    }

    @NonNull
    public OutputMode getOutputMode() {
        return outputMode;
    }

    public void setOutputMode(@NonNull OutputMode outputMode) {
        this.outputMode = outputMode;
    }

    @Nullable
    public Uri getOutputUri() {
        return outputUri;
    }

    /**
     * @param outputUri a file: or content: Uri the export is written to; an existing file is
     *                  overwritten
     */
    public void setOutputUri(@Nullable Uri outputUri) {
        this.outputUri = outputUri;
    }

    @NonNull
    public Bitmap.CompressFormat getExportFormat() {
        return exportFormat;
    }

    public void setExportFormat(@NonNull Bitmap.CompressFormat exportFormat) {
        this.exportFormat = exportFormat;
    }

    public int getJpegQuality() {
        return jpegQuality;
    }

    /**
     * @param jpegQuality 0 (smallest) to 100 (best); PNG ignores it
     */
    public void setJpegQuality(@IntRange(from = 0, to = 100) int jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(outputMode.ordinal());
        dest.writeParcelable(outputUri, flags);
        dest.writeString(exportFormat.name());
        dest.writeInt(jpegQuality);
    }
}
