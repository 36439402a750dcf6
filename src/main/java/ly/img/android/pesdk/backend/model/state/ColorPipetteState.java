/*
 * Holds a colour pipette's sample point, the latest block of pixels sampled there, and two
 * colours: a target colour and a smoothed colour that eases toward it. updatePixels fills a spare
 * bitmap and swaps it with the ready bitmap under readLock. Readers bracket their access with
 * lockReadyBitmap and releaseBitmap. updateColor blends the smoothed colour one step and restarts
 * smoothingLoop, whose onLoop later snaps the smoothed colour to the target. Each change is
 * reported through notifyChanged event names.
 */
package ly.img.android.pesdk.backend.model.state;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.ColorPipetteListener;
import com.renratro.android.obfuscated.DelayedLoop;
import com.renratro.android.obfuscated.LayerListener;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ColorPipetteState extends AbsUILayerState implements DelayedLoop.Callback<Enum<?>> {

    public static final Parcelable.Creator<ColorPipetteState> CREATOR = new Parcelable.Creator<ColorPipetteState>() {
        @Override
        public ColorPipetteState createFromParcel(Parcel in) {
            return new ColorPipetteState(in);
        }

        @Override
        public ColorPipetteState[] newArray(int size) {
            return new ColorPipetteState[size];
        }
    };
    /**
     * Static, so it is shared by every instance. It must be positive, because updateColor blends
     * with a weight of 1/smoothness.
     */
    public static int smoothness = 10;
    /**
     * Starts true, so the first consumeUpdate call succeeds before any requestUpdate.
     */
    public final AtomicBoolean pendingUpdate = new AtomicBoolean(true);
    /**
     * -1 marks an unset position; hasPosition treats any value at or below 0 as missing.
     */
    public float positionX = -1;
    public float positionY = -1;
    @ColorInt
    public int targetColor = 0;
    @ColorInt
    public int smoothColor = 0;
    @ColorInt
    public int sampledColor = 0;
    /**
     * writeLock keeps writers one at a time. readLock keeps the bitmap swap from overlapping a
     * reader.
     */
    public final Lock writeLock = new ReentrantLock();
    public final Lock readLock = new ReentrantLock();
    public Bitmap readyBitmap = null;
    public Bitmap spareBitmap = null;
    public final DelayedLoop<Enum<?>> smoothingLoop = new DelayedLoop<Enum<?>>(null).setListener(this);

    public ColorPipetteState() {
        super();
    }

    public ColorPipetteState(Parcel in) {
        super(in);
    }

    @NonNull
    @Override
    public LayerListener createListener() {
        return new ColorPipetteListener(getStateHandler());
    }

    @Nullable
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean hasChanges() {
        return false;
    }

    @Override
    public boolean hasUi() {
        return true;
    }

    public boolean consumeUpdate() {
        // The atomic compare-and-set hands true to only one caller per requestUpdate, even across
        // threads.
        return pendingUpdate.compareAndSet(true, false);
    }

    @Override
    @Nullable
    public Integer getEditorMode() {
        // setActiveState passes this to EditorShowState.setEditorMode when the layer is activated.
        return 2;
    }

    @ColorInt
    public int getTargetColor() {
        return targetColor;
    }


    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public int getSmoothColor() {
        return smoothColor;
    }

    public boolean hasPosition() {
        // setPosition clamps negative coordinates to 0, so a clamped point reports no position.
        return this.positionX > 0 && this.positionY > 0;
    }

    @Nullable
    public Bitmap lockReadyBitmap() {
        readLock.lock();
        // Returns with readLock still held, even when the bitmap is null. The same thread must
        // call releaseBitmap once, or updatePixels blocks at its readLock.lock().
        return readyBitmap;
    }

    public void updateColor(int color) {
        // Forces full alpha, so a sample is always treated as opaque.
        color |= 0xff000000;
        int colorA = Color.alpha(smoothColor);
        int color2A = Color.alpha(color);

        int colorR = Color.red(smoothColor);
        int color2R = Color.red(color);

        int colorG = Color.green(smoothColor);
        int color2G = Color.green(color);

        int colorB = Color.blue(smoothColor);
        int color2B = Color.blue(color);

        // With smoothness 10 the weight is 0.1: a smoothed red of 0 moving toward 200 becomes
        // round(0 × 0.9 + 200 × 0.1) = 20.
        float smoothnessFraction = 1f / (float) smoothness;
        float oppositeSmoothnessFraction = 1f - smoothnessFraction;

        int newColorA = Math.round(colorA * oppositeSmoothnessFraction + color2A * smoothnessFraction + 0.001f);
        int newColorR = Math.round(colorR * oppositeSmoothnessFraction + color2R * smoothnessFraction);
        int newColorG = Math.round(colorG * oppositeSmoothnessFraction + color2G * smoothnessFraction);
        int newColorB = Math.round(colorB * oppositeSmoothnessFraction + color2B * smoothnessFraction);

        smoothColor = Color.argb(newColorA, newColorR, newColorG, newColorB);

        if (targetColor != color) {
            targetColor = color;
            notifyChanged("ColorPipetteState.COLOR");
        }

        // Compares against the opaque sample, so SMOOTH_COLOR keeps firing until the blend reaches
        // it.
        if (color != smoothColor) {
            notifyChanged("ColorPipetteState.SMOOTH_COLOR");
        }

        // With smoothness 10 the argument is 10000 / 60 = 166 by integer division.
        smoothingLoop.start((smoothness * 1000) / 60);
    }

    public void requestUpdate() {
        pendingUpdate.set(true);
    }

    public void setPosition(float positionX, float positionY) {
        this.positionX = Math.max(positionX, 0);
        this.positionY = Math.max(positionY, 0);
        notifyChanged("ColorPipetteState.POSITION");
    }

    public void updatePixels(final int[] colors, int width, int height) {
        writeLock.lock();
        Bitmap spareBitmap = this.spareBitmap;

        // Reuses the spare bitmap only when its size matches; otherwise it creates a new ARGB_8888
        // bitmap.
        if (spareBitmap == null || spareBitmap.getWidth() != width || spareBitmap.getHeight() != height) {
            spareBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        // Takes the middle element: length 9 gives index 4, and length 10 also gives 4. An empty
        // array throws. setPixels needs at least width × height entries.
        this.sampledColor = colors[(colors.length - 1) / 2];
        spareBitmap.setPixels(colors, 0, width, 0, 0, width, height);

        // Swapping under readLock means no reader holds readyBitmap mid-swap. The old ready bitmap
        // becomes the spare for the next write.
        this.readLock.lock();
        this.spareBitmap = this.readyBitmap;
        this.readyBitmap = spareBitmap;
        this.readLock.unlock();
        this.writeLock.unlock();
    }

    public void applySampledColor() {
        updateColor(sampledColor);
    }

    public void releaseBitmap() {
        this.readLock.unlock();
    }

    /**
     * Unlike onLoop, this snaps without checking whether this is the current layer.
     */
    public void snapToTarget() {
        smoothColor = targetColor;
        notifyChanged("ColorPipetteState.SMOOTH_COLOR");
    }

    @Override
    public void onLoop(Enum loopId) {
        // Snaps only while this is the layer list's active or selected layer, so loops that finish
        // after the pipette is closed change nothing.
        if (this.isCurrentLayer()) {
            smoothColor = targetColor;
            notifyChanged("ColorPipetteState.SMOOTH_COLOR");
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
