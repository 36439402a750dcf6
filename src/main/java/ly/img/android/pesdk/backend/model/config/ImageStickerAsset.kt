package ly.img.android.pesdk.backend.model.config

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.DrawableRes
import androidx.annotation.RawRes

import java.util.UUID

import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * An [ImageStickerAsset] defines an image-sticker that is available within the editor.
 *
 * ## Constructor
 * The simplest form of creating an [ImageStickerAsset] would be to use [ImageStickerAsset.ImageStickerAsset].
 * It accepts an id and an [ImageSource]; the [ImageStickerAsset.OPTION_MODE] defaults to
 * [ImageStickerAsset.OPTION_MODE.NO_OPTIONS], a pure non-configurable sticker image.
 *
 * If you want to provide options, you should set `OPTION_MODE.SOLID_STICKER` to provide the option to scale, rotate and move the
 * sticker and set an unique `id`. The `id` should be unique for the collection of available [ImageStickerAsset]'s.
 */
@Suppress("MemberVisibilityCanBePrivate", "CanSealedSubClassBeObject")
open class ImageStickerAsset : BaseAsset {

    /**
     * This getter returns ImageStickerAsset's own class, so a subclass reports this type unless it
     * overrides the getter.
     */
    override val configType: Class<out BaseAsset>
        get() = ImageStickerAsset::class.java

    /**
     * The source of this sticker.
     * See [ImageSource] for more information.
     *
     */
    val source: ImageSource
    /**
     * The optionMode defines which options are available for this sticker.
     *
     * @see OPTION_MODE
     */
    val optionMode: ImageStickerAsset.OPTION_MODE?

    /**
     * The basic constructor for a sticker.
     * This constructor should be used to create stickers from an [ImageSource].
     *
     * @param id A UUID as `String` that should identify the instance.
     * @param stickerSource The source to restore the image.
     *          See [ImageSource] for more information.
     * @param optionMode needs be define which options will be available for this
     *          sticker see [OPTION_MODE]. Default is [OPTION_MODE.NO_OPTIONS].
     *
     * @see ImageStickerAsset.ImageStickerAsset
     */
    @JvmOverloads
    constructor(
            id: String?,
            stickerSource: ImageSource,
            optionMode: OPTION_MODE? = OPTION_MODE.NO_OPTIONS
    ) : super(id!!) {
        // A null id has already failed with a NullPointerException in the superclass call, before
        // any field is set.
        this.source = stickerSource
        this.optionMode = optionMode
    }

    /**
     * The basic constructor for a sticker.
     * This constructor should be used to create stickers from a drawable resource containing
     *          an ordinary image.
     *
     *
     * @param id A UUID as `String` that should identify the instance.
     * @param stickerResId A resId to a raw image oder to a drawable.
     * @param optionMode needs be define which options will be available for this
     *          sticker see [OPTION_MODE].
     *
     * @see ImageStickerAsset.ImageStickerAsset
     */
    constructor(
            id: String?,
            @DrawableRes @RawRes  stickerResId: Int,
            optionMode: OPTION_MODE?
    ) : super(id!!) {
        // The resource is not read here; the source is only created from the resource id.
        this.source = ImageSource.create(stickerResId)
        this.optionMode = optionMode
    }

    /**
     * Creates a sticker from a drawable resource with [OPTION_MODE.NO_OPTIONS].
     */
    constructor(
            id: String?,
            @DrawableRes @RawRes stickerResId: Int
    ) : this(id, stickerResId, OPTION_MODE.NO_OPTIONS)

    constructor(parcel: Parcel) : super(parcel) {
        this.source = parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!
        // A value of -1 encodes a null option mode; anything else is an ordinal. Reordering the
        // enum entries changes what parceled stickers restore to, and an out-of-range index
        // throws.
        val modeIndex = parcel.readInt()
        this.optionMode = if (modeIndex == -1) null else OPTION_MODE.values()[modeIndex]
    }

    /**
     * Will return the variant count of the [source].
     * @see source
     */
    open val variantCount: Int get() = source.variantCount

    fun imageSource() = source
    fun stickerOptionMode() = optionMode

    /**
     * @suppress
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * @suppress
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(source, flags)
        // This must stay the mirror of the read in the parcel constructor: -1 for null, otherwise
        // the ordinal.
        dest.writeInt(optionMode?.ordinal ?: -1)
    }


    /**
     * Defines which options are available for this sticker.
     *
     * ## Overview
     * You can define if a sticker should allow to be tinted by the user, provide an adjustable tint strength
     * or even presets to select fixed tint strength + color.
     *
     * @see ImageStickerAsset.ImageStickerAsset
     */
    enum class OPTION_MODE{
        /** Disable all option upon this sticker.
         * */
        NO_OPTIONS,
        /**
         * Allow the user to edit the sticker´s position, size and rotation.
         */
        SOLID_STICKER,
        /**
         * Allow the user to edit the sticker´s position, size and rotation.
         * And allow to change the hue via a interactive widget.
         */
        COLORIZED_STICKER,
        /**
         * Allow the user to edit the sticker´s position, size and rotation.
         * And provide a couple of hue presets to choose from. And allow to change the hue via a interactive widget.
         */
        ADJUSTMENT_OPTIONS;


        /**
         * These aliases refer to the existing constants, so TINT_STICKER == SOLID_STICKER and
         * INK_STICKER == COLORIZED_STICKER. Because they are vars, assigning to one changes only
         * the alias, never the enum.
         */
        companion object {
            /**
             * @suppress
             * Alias of [SOLID_STICKER].
             */
            @JvmField
            var TINT_STICKER = SOLID_STICKER

            /**
             * @suppress
             * Alias of [COLORIZED_STICKER].
             */
            @JvmField
            var INK_STICKER = COLORIZED_STICKER
        }

    }


    companion object {
        /**
         * Default [ImageStickerAsset.OPTION_MODE] for the [ImageStickerAsset]'s which are created by
         * [createFromUri] and [createFromBase64]. Standard is [ImageStickerAsset.OPTION_MODE.NO_OPTIONS].
         *
         * @see ImageStickerAsset.OPTION_MODE
         */
        @JvmField
        var defaultOptionMode = ImageStickerAsset.OPTION_MODE.NO_OPTIONS


        /**
         * Creates a temporary sticker asset with a random id from the given `Uri`.
         * The EXIF rotation of the image is fixed.
         **/
        @JvmStatic
        fun fromUri(uri: Uri?) = createFromUri(uri)

        @JvmStatic
        fun createTemporaryFromUri(uri: Uri?) = createFromUri(uri)

        /**
         *@suppress
         */
        fun createFromUri(uri: Uri?): ImageStickerAsset {
            // Exif rotation is fixed on the source before the asset is built, so the sticker uses
            // the corrected orientation.
            val source = ImageSource.create(uri)
            source.fixExifRotation()
            // The id is "imgly_upload_" plus a random UUID, so each call makes a distinct asset.
            // It is flagged temporary without a resolver.
            return ImageStickerAsset(
                    "imgly_upload_${UUID.randomUUID()}",
                    source,
                    defaultOptionMode
            ).also { asset ->
                asset.flagAsTemporary()
            }
        }


        /**
         * Creates an [ImageStickerAsset] from a base64 encoded `String`.
         * See [ImageSource.createFromBase64String].
         */
        fun createFromBase64(
                id: String?,
                base64: String?
        ) = ImageStickerAsset(
                id,
                ImageSource.createFromBase64String(base64),
                defaultOptionMode).also { asset ->
            asset.flagAsTemporary()
        }

        /**
         * Creates a new Asset by the given Asset and meta data.
         */
        fun withMetadata(stickerAsset: ImageStickerAsset, metadata: Map<String, String>): ImageStickerAsset {
            // In the else case the result copies the full id and option mode, but not the
            // temporary flag or resolver, so it is not temporary.
            return when (stickerAsset) {
                is StickerAssetGroup -> StickerAssetGroup.withReplacedMetadata(stickerAsset, metadata)
                else -> ImageStickerAsset(
                        stickerAsset.id,
                        ImageSource.create(stickerAsset.source, metadata),
                        stickerAsset.optionMode
                )
            }
        }


        /**
         * @suppress
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ImageStickerAsset> = object : Parcelable.Creator<ImageStickerAsset> {
            override fun createFromParcel(parcel: Parcel): ImageStickerAsset {
                return ImageStickerAsset(parcel)
            }

            override fun newArray(size: Int): Array<ImageStickerAsset?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * This replaces BaseAsset's id-based equality. Two stickers with different ids but equal
     * sources and option modes compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as ImageStickerAsset

        if (source != null) {
            if (source != other.source) return false
        } else {
            if (other.source != null) return false
        }
        if (optionMode != other.optionMode) return false

        return true
    }

    override fun hashCode(): Int {
        var result = source?.hashCode() ?: 0
        result = 31 * result + (optionMode?.hashCode() ?: 0)
        return result
    }

}
