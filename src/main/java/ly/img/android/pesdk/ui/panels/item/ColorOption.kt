/*
 * A BitmapOption whose thumbnail is drawn from a background and a foreground image, colored with
 * the current color value. The color can change through setColor, and the color is parcelled after
 * the superclass state.
 */
package ly.img.android.pesdk.ui.panels.item

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.WorkerThread

import com.renratro.android.obfuscated.ColoredBitmapSource
import com.renratro.android.obfuscated.ImageResources
import com.renratro.android.obfuscated.StringResources

import ly.img.android.pesdk.backend.decoder.ImageSource

class ColorOption : BitmapOption {

    /**
     * Each instance builds its own ColoredBitmapSource from the two fixed image resources.
     */
    private val colorFillSource = ColoredBitmapSource(
        ImageSource.create(ImageResources.colorFillBackground),
        ImageSource.create(ImageResources.colorFillForeground)
    )

    /**
     * Returns false, unlike RatioOption, which returns true.
     */
    override fun staysSelected() = false

    private var color: Int

    /**
     * A new bitmap is produced on every call from the current color. The annotation marks it for a
     * worker thread, not the main thread.
     */
    @WorkerThread
    override fun getThumbnailBitmap(i: Int): Bitmap = colorFillSource.getColoredBitmap(color)

    constructor(i: Int, color: Int) : super(i, StringResources.colorOptionName) {
        this.color = color
    }

    /**
     * Returns false here, while setColor can change what getThumbnailBitmap produces.
     */
    override fun isThumbnailStable() = false

    /**
     * A new color shows up only on the next getThumbnailBitmap() call.
     */
    fun setColor(color: Int) {
        this.color = color
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // The color int follows the superclass fields. The Parcel constructor reads it back in
        // this same position.
        dest.writeInt(color)
    }

    constructor(parcel: Parcel): super(parcel) {
        color = parcel.readInt()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ColorOption> = object : Parcelable.Creator<ColorOption> {
            override fun createFromParcel(source: Parcel) = ColorOption(source)
            override fun newArray(size: Int) = arrayOfNulls<ColorOption?>(size)
        }
    }
}
