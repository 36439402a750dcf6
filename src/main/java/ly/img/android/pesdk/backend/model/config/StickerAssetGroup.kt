/*
 * Groups several image sticker assets as the variants of one sticker, which callers reach by index
 * through the variant provider methods. The group takes its own source from the first asset. It
 * parcels itself by writing the base fields and then the asset list, and reads them back in that
 * same order.
 */
package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

class StickerAssetGroup : ImageStickerAsset, BaseAsset.VariantProvider {

    private val assets: List<ImageStickerAsset>

    @JvmOverloads
    constructor(id: String, stickerAssets: List<ImageStickerAsset>, mode: ImageStickerAsset.OPTION_MODE? = ImageStickerAsset.OPTION_MODE.NO_OPTIONS) : super(id, stickerAssets.first().source, mode) {
        // The list is copied, so later changes to the caller's list do not alter the group.
        assets = ArrayList(stickerAssets)
    }

    override val variantCount: Int
        get() = assets.size

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else other != null && StickerAssetGroup::class.java == other.javaClass
                && source == (other as StickerAssetGroup).source
                && assets == other.assets && optionMode == other.optionMode
    }

    /**
     * Only assets and option mode are hashed, and equal groups share both, so equal objects still
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = assets.hashCode()
        result = 31 * result + (optionMode?.hashCode() ?: 0)
        return result
    }

    /**
     * {@inheritDoc}
     */
    override fun getVariant(index: Int): ImageStickerAsset {
        return assets[index]
    }

    internal constructor(parcel: Parcel) : super(parcel) {
        // The list is read after the base fields, matching the order writeToParcel uses.
        @Suppress("UNCHECKED_CAST")
        assets = parcel.readArrayList(ImageStickerAsset::class.java.classLoader) as ArrayList<ImageStickerAsset>
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeList(assets)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StickerAssetGroup> = object : Parcelable.Creator<StickerAssetGroup> {
            override fun createFromParcel(parcel: Parcel): StickerAssetGroup {
                return StickerAssetGroup(parcel)
            }

            override fun newArray(size: Int): Array<StickerAssetGroup?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Builds a new group with the same id and option mode, passing each asset through
         * withMetadata; its source comes from the first converted asset.
         */
        fun withReplacedMetadata(stickerAsset: StickerAssetGroup, metadata: Map<String, String>): StickerAssetGroup {
            return StickerAssetGroup(stickerAsset.id, stickerAsset.assets.map {
                ImageStickerAsset.withMetadata(it, metadata)
            }, stickerAsset.optionMode)
        }
    }
}
