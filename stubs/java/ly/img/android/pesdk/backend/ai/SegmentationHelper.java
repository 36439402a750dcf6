// Stand-in for the background-removal model (on-device image segmentation, not shipped here): the
// "model" finds no background to take away, so it hands the sticker image back unchanged and
// reports success. StickerSegmentationHelper (project code) drives it; only the members it uses
// are here.
package ly.img.android.pesdk.backend.ai;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public class SegmentationHelper {

    @NonNull
    private Function2<? super Bitmap, ? super Boolean, Unit> onSegmentationDone = (bitmap, success) -> Unit.INSTANCE;
    /**
     * The result of the last run, kept until release or a forced run.
     */
    @Nullable
    private Bitmap result;

    @NonNull
    public Function2<? super Bitmap, ? super Boolean, Unit> getOnSegmentationDone() {
        return onSegmentationDone;
    }

    /**
     * Called with the segmentation result and whether the segmentation succeeded.
     */
    public void setOnSegmentationDone(@NonNull Function2<? super Bitmap, ? super Boolean, Unit> onSegmentationDone) {
        this.onSegmentationDone = onSegmentationDone;
    }

    /**
     * Segments the image the input gives, unless a result is there already and force is false.
     * The result (the image itself) goes to onSegmentationDone.
     *
     * @return true when the image was segmented now
     */
    public boolean lazyProcessFromBitmap(boolean force, @NonNull Function0<Bitmap> input) {
        if (result != null && !force) {
            return false;
        }
        Bitmap bitmap = input.invoke();
        result = bitmap;
        onSegmentationDone.invoke(bitmap, true);
        return true;
    }

    public void release() {
        result = null;
    }
}
