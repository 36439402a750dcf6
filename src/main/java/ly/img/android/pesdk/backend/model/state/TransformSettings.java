package ly.img.android.pesdk.backend.model.state;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.AssetList;
import com.renratro.android.obfuscated.CropAspectAsset;
import com.renratro.android.obfuscated.FreeCropConfig;
import com.renratro.android.obfuscated.LayerListener;
import com.renratro.android.obfuscated.Matrix2;
import com.renratro.android.obfuscated.MultiIdItem;
import com.renratro.android.obfuscated.MultiRect;

import ly.img.android.pesdk.backend.layer.TransformUILayer;
import ly.img.android.pesdk.backend.model.constant.RevertStrategy;
import ly.img.android.pesdk.backend.model.state.manager.RevertibleField;
import ly.img.android.pesdk.ui.model.state.UiConfigAspect;
import ly.img.android.pesdk.ui.panels.item.CropAspectItem;

/**
 * The crop, rotation and flip of the photo, as a layer of the layer list. The crop is kept as a
 * part of the upright photo (0..1 of its width and height, so the size the source turns out to
 * have is no change of the edit) and covers the whole photo until the transform tool changes it;
 * a fixed crop aspect makes it the largest centred rect of that aspect. The saved photo is the crop,
 * turned clockwise by the rotation (0, 90, 180, 270) and then mirrored when flipped. When a new
 * source arrives whose size differs from the one the crop was made for, the crop is reset to the
 * whole photo (fitted to the aspect) and "TransformSettings.CROP_RECT" is fired. Crop, aspect,
 * rotation and flip are in the history; changes fire "TransformSettings.CROP_RECT",
 * "TransformSettings.ASPECT", "TransformSettings.ROTATION" and "TransformSettings.HORIZONTAL_FLIP".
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
     * The kept part of the photo, relative to its width and height. A new crop is a new RectF
     * (the history keeps the old one), so the RectF is never changed in place.
     */
    @NonNull
    @RevertibleField(strategy = RevertStrategy.PRIMITIVE)
    private RectF relativeCrop = new RectF(0f, 0f, 1f, 1f);
    /**
     * Bounds of the photo the crop was made for.
     */
    private final Rect imageRect = new Rect();
    /**
     * The crop aspect; the free crop keeps the crop as it is.
     */
    @NonNull
    @RevertibleField(strategy = RevertStrategy.PRIMITIVE)
    private CropAspectAsset aspect = CropAspectAsset.FREE_CROP;
    /**
     * Clockwise turn of the crop in degrees: 0, 90, 180 or 270.
     */
    @RevertibleField(strategy = RevertStrategy.PRIMITIVE)
    private int rotation = 0;
    @RevertibleField(strategy = RevertStrategy.PRIMITIVE)
    private boolean horizontalFlip = false;

    public TransformSettings() {
    }

    public TransformSettings(Parcel parcel) {
        super(parcel);
        relativeCrop = new RectF(parcel.readFloat(), parcel.readFloat(), parcel.readFloat(), parcel.readFloat());
        imageRect.set(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt());
        CropAspectAsset parcelledAspect = parcel.readParcelable(CropAspectAsset.class.getClassLoader());
        aspect = parcelledAspect != null ? parcelledAspect : CropAspectAsset.FREE_CROP;
        rotation = parcel.readInt();
        horizontalFlip = parcel.readByte() != 0;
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

    /**
     * The crop frame of the preview.
     */
    @NonNull
    @Override
    public LayerListener createListener() {
        return new TransformUILayer(getStateHandler());
    }

    /**
     * The crop in image coordinates (a new Rect); empty until the source info was read.
     */
    @NonNull
    public Rect getCropRect() {
        return toImageRect(relativeCrop);
    }

    @NonNull
    private Rect toImageRect(@NonNull RectF relative) {
        int width = imageRect.width();
        int height = imageRect.height();
        return new Rect(imageRect.left + Math.round(relative.left * width),
                imageRect.top + Math.round(relative.top * height),
                imageRect.left + Math.round(relative.right * width),
                imageRect.top + Math.round(relative.bottom * height));
    }

    /**
     * The source info was read: a photo of another size gets a crop covering all of it (fitted
     * to the aspect).
     */
    @MainThread
    public void applySourceInfo(LoadState loadState) {
        Rect sourceRect = new Rect(0, 0, loadState.getSourceWidth(), loadState.getSourceHeight());
        if (!sourceRect.isEmpty() && !sourceRect.equals(imageRect)) {
            imageRect.set(sourceRect);
            relativeCrop = new RectF(0f, 0f, 1f, 1f);
            relativeCrop = fitToAspect(aspect);
            updateFeature("TransformSettings.CROP_RECT");
        }
    }

    /**
     * True when the crop's aspect is not one the aspect list offers, so the editor opens the
     * transform tool by itself. A list with the free crop accepts every crop; otherwise the crop
     * must have the ratio of one of the list's fixed aspects. A crop not known yet (the source
     * info was not read) matches none.
     */
    public boolean isCropRatioMismatched() {
        AssetList<CropAspectAsset> aspects = getStateModel(AssetConfig.class).getAssetList(CropAspectAsset.class);
        for (CropAspectItem item : getStateModel(UiConfigAspect.class).Y()) {
            for (String id : idsOf(item)) {
                if (FREE_CROP_ID.equals(id)) {
                    return false;
                }
                CropAspectAsset asset = aspects.findById(id);
                if (asset != null && hasRatio(getCropRect(), asset)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The ids an aspect item stands for: both orientations of a toggle, else its own id.
     */
    @NonNull
    private static Iterable<String> idsOf(@NonNull CropAspectItem item) {
        if (item instanceof MultiIdItem) {
            return ((MultiIdItem<?>) item).getIds();
        }
        return java.util.Collections.singletonList(item.getId());
    }

    /**
     * Whether the crop has the aspect's ratio, give or take the pixel it was rounded to.
     */
    private static boolean hasRatio(@NonNull Rect crop, @NonNull CropAspectAsset asset) {
        int numerator = asset.getNumerator();
        int denominator = asset.getDenominator();
        if (crop.isEmpty() || numerator <= 0 || denominator <= 0) {
            return false;
        }
        long difference = Math.abs((long) crop.width() * denominator - (long) crop.height() * numerator);
        return difference <= Math.max(numerator, denominator);
    }

    /**
     * The largest centred rect of the aspect within the photo, relative to the photo; for the
     * free crop, or while the photo's size is not known, the crop as it is.
     */
    @NonNull
    private RectF fitToAspect(@NonNull CropAspectAsset cropAspect) {
        int numerator = cropAspect.getNumerator();
        int denominator = cropAspect.getDenominator();
        int imageWidth = imageRect.width();
        int imageHeight = imageRect.height();
        if (numerator <= 0 || denominator <= 0 || imageRect.isEmpty()) {
            return relativeCrop;
        }
        int width = imageWidth;
        int height = imageHeight;
        if ((long) width * denominator > (long) height * numerator) {
            width = Math.round(height * numerator / (float) denominator);
        } else {
            height = Math.round(width * denominator / (float) numerator);
        }
        int left = (imageWidth - width) / 2;
        int top = (imageHeight - height) / 2;
        return new RectF(left / (float) imageWidth, top / (float) imageHeight,
                (left + width) / (float) imageWidth, (top + height) / (float) imageHeight);
    }

    /**
     * The crop aspect (the free crop until one is chosen).
     */
    @NonNull
    public CropAspectAsset getAspect() {
        return aspect;
    }

    /**
     * Chooses the crop aspect: a fixed aspect fits the crop to it, the free crop keeps the crop.
     */
    public void setAspect(@NonNull CropAspectAsset cropAspect) {
        aspect = cropAspect;
        updateFeature("TransformSettings.ASPECT");
        RectF fitted = fitToAspect(cropAspect);
        if (!fitted.equals(relativeCrop)) {
            relativeCrop = fitted;
            updateFeature("TransformSettings.CROP_RECT");
        }
    }

    /**
     * The crop aspect as the crop config the frame and crop-mask code read.
     */
    @NonNull
    public FreeCropConfig getCropConfig() {
        return aspect.toCropConfig();
    }

    /**
     * The clockwise turn in degrees: 0, 90, 180 or 270.
     */
    public int getRotation() {
        return rotation;
    }

    /**
     * The rotation as a float, as the crop mask reads it.
     */
    public float getRotationAsFloat() {
        return rotation;
    }

    /**
     * Turns the photo by degrees (a multiple of 90; negative turns anticlockwise).
     */
    public void rotate(int degrees) {
        rotation = ((rotation + degrees) % 360 + 360) % 360;
        updateFeature("TransformSettings.ROTATION");
    }

    public boolean isHorizontalFlipped() {
        return horizontalFlip;
    }

    /**
     * Same as isHorizontalFlipped().
     */
    public boolean d1() {
        return isHorizontalFlipped();
    }

    /**
     * Mirrors the photo left to right, or back.
     */
    public void flip() {
        horizontalFlip = !horizontalFlip;
        updateFeature("TransformSettings.HORIZONTAL_FLIP");
    }

    /**
     * Puts the turn and the flip back and starts the crop again from the whole photo, fitted to
     * the given aspect (the transform tool's reset).
     */
    public void resetTransformation(@NonNull CropAspectAsset cropAspect) {
        if (rotation != 0) {
            rotation = 0;
            updateFeature("TransformSettings.ROTATION");
        }
        if (horizontalFlip) {
            horizontalFlip = false;
            updateFeature("TransformSettings.HORIZONTAL_FLIP");
        }
        RectF previousCrop = relativeCrop;
        RectF wholePhoto = new RectF(0f, 0f, 1f, 1f);
        relativeCrop = wholePhoto;
        setAspect(cropAspect);
        if (relativeCrop == wholePhoto && !wholePhoto.equals(previousCrop)) {
            updateFeature("TransformSettings.CROP_RECT");
        }
    }

    /**
     * @return a new MultiRect of the crop; the caller recycles it
     */
    @NonNull
    public MultiRect obtainCropRect() {
        return MultiRect.obtainFromRect(getCropRect());
    }

    /**
     * Writes the crop into target.
     */
    @NonNull
    public MultiRect getCropRect(@NonNull MultiRect target) {
        target.set(getCropRect());
        return target;
    }

    /**
     * @return the transformation of the photo inside its crop: the turn and the flip about the
     * crop's centre; the caller recycles it.
     */
    @NonNull
    public Matrix2 obtainRotationFlipMatrix() {
        Matrix2 transformation = Matrix2.obtain();
        Rect cropRect = getCropRect();
        float centerX = cropRect.exactCenterX();
        float centerY = cropRect.exactCenterY();
        transformation.postRotate(rotation, centerX, centerY);
        if (horizontalFlip) {
            transformation.postScale(-1f, 1f, centerX, centerY);
        }
        return transformation;
    }

    /**
     * @return a new MultiRect of the crop mapped through the transformation (onto the screen);
     * the caller recycles it
     */
    @NonNull
    public MultiRect obtainMappedCropRect(@NonNull Matrix transformation) {
        RectF mapped = new RectF(getCropRect());
        transformation.mapRect(mapped);
        return MultiRect.obtainFromRectF(mapped);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(relativeCrop.left);
        dest.writeFloat(relativeCrop.top);
        dest.writeFloat(relativeCrop.right);
        dest.writeFloat(relativeCrop.bottom);
        dest.writeInt(imageRect.left);
        dest.writeInt(imageRect.top);
        dest.writeInt(imageRect.right);
        dest.writeInt(imageRect.bottom);
        dest.writeParcelable(aspect, flags);
        dest.writeInt(rotation);
        dest.writeByte((byte) (horizontalFlip ? 1 : 0));
    }
}
