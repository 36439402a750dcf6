package ly.img.android.pesdk.backend.model.state;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.LayerListener;
import com.renratro.android.obfuscated.Matrix2;
import com.renratro.android.obfuscated.MultiRect;

import ly.img.android.pesdk.ui.model.state.UiConfigAspect;
import ly.img.android.pesdk.ui.panels.item.e;

/**
 * The crop of the photo, as a layer of the layer list. The crop is kept in image coordinates and
 * covers the whole photo until a crop tool changes it; when a new source arrives whose size
 * differs from the one the crop was made for, the crop is reset to the whole photo and
 * "TransformSettings.CROP_RECT" is fired.
 */
public class TransformSettings extends AbsLayerSettings {

    /**
     * Rebuilds the settings through the Parcel constructor, which reads the fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<TransformSettings> CREATOR = new Parcelable.Creator<TransformSettings>() {
        @Override
        public TransformSettings createFromParcel(Parcel source) {
            return new TransformSettings(source);
        }

        @Override
        public TransformSettings[] newArray(int size) {
            return new TransformSettings[size];
        }
    };

    /**
     * Id of the free crop item of UiConfigAspect.
     */
    private static final String FREE_CROP_ID = "imgly_crop_free";

    /**
     * The kept part of the photo, in image coordinates.
     */
    private final Rect cropRect = new Rect();
    /**
     * Bounds of the photo the crop was made for.
     */
    private final Rect imageRect = new Rect();

    public TransformSettings() {
    }

    public TransformSettings(Parcel parcel) {
        super(parcel);
        cropRect.set(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt());
        imageRect.set(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt());
    }

    @Nullable
    @Override
    public String getTitle() {
        return null;
    }

    /**
     * The crop has no UI layer of its own on the stage.
     */
    @Override
    public boolean hasUi() {
        return false;
    }

    @NonNull
    @Override
    public LayerListener createListener() {
        return NO_OP_LISTENER;
    }

    /**
     * The crop in image coordinates; empty until the source info was read.
     */
    @NonNull
    public Rect getCropRect() {
        return cropRect;
    }

    /**
     * The source info was read: a photo of another size gets a crop covering all of it.
     */
    @MainThread
    public void j1(LoadState loadState) {
        Rect sourceRect = new Rect(0, 0, loadState.getSourceWidth(), loadState.getSourceHeight());
        if (!sourceRect.isEmpty() && !sourceRect.equals(imageRect)) {
            imageRect.set(sourceRect);
            cropRect.set(sourceRect);
            updateFeature("TransformSettings.CROP_RECT");
        }
    }

    /**
     * True when the crop's aspect is not one the aspect list offers, so the editor opens the
     * transform tool by itself. The crop keeps the photo's own aspect (there is no crop tool yet),
     * so it is accepted whenever the list offers the free crop; a list without it is taken as
     * forcing one of its fixed aspects.
     */
    public boolean isCropRatioMismatched() {
        for (e item : getStateModel(UiConfigAspect.class).Y()) {
            if (FREE_CROP_ID.equals(item.getId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return a new MultiRect of the crop; the caller recycles it
     */
    @NonNull
    public MultiRect g1() {
        return MultiRect.obtainFromRect(cropRect);
    }

    /**
     * Writes the crop into target.
     */
    @NonNull
    public MultiRect L0(@NonNull MultiRect target) {
        target.set(cropRect);
        return target;
    }

    /**
     * @return the transformation of the photo inside its crop. There is no rotation or flip yet,
     * so it is the identity; the caller recycles it.
     */
    @NonNull
    public Matrix2 i1() {
        return Matrix2.obtain();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(cropRect.left);
        dest.writeInt(cropRect.top);
        dest.writeInt(cropRect.right);
        dest.writeInt(cropRect.bottom);
        dest.writeInt(imageRect.left);
        dest.writeInt(imageRect.top);
        dest.writeInt(imageRect.right);
        dest.writeInt(imageRect.bottom);
    }
}
