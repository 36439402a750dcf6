/*
 * Describes a color lookup table filter: a LUT image split into a columns by rows grid, plus a
 * texture size. The size is either given up front, where it must be a power of two, or left at -1
 * and resolved later. resolveTextureSize reads the size from the image source, but only off the
 * main thread. getLutBitmap falls back to the bitmap width and logs when the grid or the bitmap
 * does not fit the size. Parcel writing resolves the size first, so -1 is written only when that
 * call runs on the main thread.
 */
package com.renratro.android.obfuscated

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.IntRange

import com.fullstory.FS

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Color lookup table filter.
 */
open class ColorLut : FilterMode, FilterMode.Adjustable {

    override val alpha = 1f
    override var intensity = 0f
    val lutImageSource: ImageSource
    val columns: Int
    val rows: Int
    /**
     * A value of -1 means the size is not yet known; see resolveTextureSize.
     */
    var textureSize = 0

    /**
     * Color LookUpTable for color grading effects.
     * The texture size is resolved from the [lutImageSource].
     */
    constructor(name: String?, lutImageSource: ImageSource,
                @IntRange(from = 2, to = 32) columns: Int, @IntRange(from = 2, to = 32) rows: Int)
            : super(name!!) {
        this.lutImageSource = lutImageSource
        this.columns = columns
        this.rows = rows
        this.textureSize = -1
    }

    /**
     * Color LookUpTable for color grading effects.
     * [textureSize] must be a power of two.
     */
    constructor(name: String?, lutImageSource: ImageSource,
                @IntRange(from = 2, to = 32) columns: Int, @IntRange(from = 2, to = 32) rows: Int,
                @IntRange(from = 64, to = 4096) textureSize: Int)
            : this(name, lutImageSource, columns, rows) {
        this.textureSize = textureSize

        // A power of two has a single bit set, so n and n-1 gives zero. For 256 and 255 the result
        // is 0, while 192 and 191 gives 128 and throws. textureSize is stored before this check.
        if (textureSize and textureSize - 1 != 0) {
            throw RuntimeException("TextureSize must be pow of 2!: 64, 128, 256, 512, 1024, 2048, 4096")
        }
        // This only logs. With textureSize 64, columns and rows may each be at most 64 / 4 = 16,
        // and 16 × 16 = 256 cells is still accepted.
        if (columns * rows > 256 || columns > textureSize / 4 || rows > textureSize / 4) {
            FS.log_i("Lut", "Warning: ColorLut configuration seems to be wrong")
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(columns)
        dest.writeInt(rows)
        // The size is resolved before writing, so an unresolved -1 is written only when this runs
        // on the main thread.
        dest.writeInt(resolveTextureSize())
        dest.writeParcelable(lutImageSource, flags)
    }

    /**
     * Fields are read in the order writeToParcel wrote them after the superclass data. A missing
     * image source makes the !! throw.
     */
    constructor(parcel: Parcel) : super(parcel) {
        columns = parcel.readInt()
        rows = parcel.readInt()
        textureSize = parcel.readInt()
        lutImageSource = parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as ColorLut

        // textureSize takes no part in equals or hashCode, so LUTs that differ only in texture
        // size are equal.
        if (columns != other.columns) return false
        if (rows != other.rows) return false
        if (lutImageSource != other.lutImageSource) return false

        return true
    }

    /**
     * The config type reported is FilterMode, not ColorLut.
     */
    override val configType: Class<out ly.img.android.pesdk.backend.model.config.AbstractConfig> get() = FilterMode::class.java

    override fun hashCode(): Int {
        var result = columns
        result = 31 * result + rows
        result = 31 * result + lutImageSource.hashCode()
        return result
    }

    /**
     * Returns the bitmap of the lookup table.
     */
    fun getLutBitmap(): Bitmap {
        val bitmap = lutImageSource.bitmap!!
        val columnCount = columns

        // When the size is still unknown, for example after a main-thread resolve, the bitmap
        // width is used as the size.
        if (resolveTextureSize() == -1) this.textureSize = bitmap.width

        if (columnCount * rows > 256 || columnCount > resolveTextureSize() / 4 || rows > resolveTextureSize() / 4) {
            FS.log_i("Lut", "Warning: ColorLut configuration seems to be wrong")
        }
        // Logs an error without throwing when the bitmap is not exactly textureSize wide and high.
        if (resolveTextureSize() != bitmap.width || resolveTextureSize() != bitmap.height) {
            FS.log_e("Lut", """Error: ColorLut bitmap image size do not match "textureSize" configuration. The result will be wrong or in bad quality!""")
        }

        return bitmap
    }

    fun resolveTextureSize(): Int {
        if (textureSize == -1) {
            // On the main thread this returns -1 instead of querying the image source, which
            // leaves the size for a later call to resolve.
            if (ThreadUtils.Companion_2.isOnMainThread()) return textureSize
            // The result is cached in textureSize, so later calls skip the image source.
            textureSize = lutImageSource.size.a
        }
        return textureSize
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ColorLut> {
            override fun createFromParcel(source: Parcel) = ColorLut(source)
            override fun newArray(size: Int) = arrayOfNulls<ColorLut>(size)
        }
    }
}
