package ly.img.android.pesdk.backend.model.state.layer

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep
import androidx.annotation.WorkerThread

import com.renratro.android.obfuscated.LayerI

import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

import ly.img.android.Feature
import ly.img.android.IMGLYProduct
import ly.img.android.R
import ly.img.android.pesdk.backend.bgremoval.StickerBackgroundRemovalSupport
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.StickerGlLayer
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.StickerAssetGroup
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

open class ImageStickerLayerSettings @Keep constructor(
    parcel: Parcel? = null
) : SpriteLayerSettings(parcel) {
    /**
     * The size of the sticker, relative to the image.
     */
    private var stickerSizeValue: Double by ImglySettings.SettingValue(
        0.75, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * The raw [ImageStickerAsset] that is set on the layer which might be different to [resolvedSticker].
     */
    open var stickerConfigValue: ImageStickerAsset? by ImglySettings.SettingValue<ImageStickerAsset?>(
        null, ImageStickerAsset::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf(), null, null, null, null, null
    )

    /**
     * The scaling for the aspect of the sticker that should be used for serialization
     */
    var serializeAspect: Double by ImglySettings.SettingValue(
        1.0, Double::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * The stored sticker variant index.
     */
    private var variantValue: Int by ImglySettings.SettingValue(
        0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null
    )

    /** The variant count of the resolved sticker. */
    var variantCount = 1
        private set

    /** Creates the layer with the given [ImageStickerAsset]. */
    @Keep
    constructor(stickerConfig: ImageStickerAsset) : this() {
        this.stickerConfigValue = stickerConfig
        // variantCount is a plain field, not a setting value, so it must be kept in step with
        // every config assignment.
        variantCount = stickerConfig.variantCount
    }

    /**
     * If true, the background of the sticker is removed when possible.
     */
    var removeBackground: Boolean by ImglySettings.SettingValue(
        false,
        Boolean::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf("ImageStickerLayerSettings.REMOVE_BACKGROUND"),
        null, null, null, null, null
    )

    /**
     * Does this sticker support background removal -> [StickerBackgroundRemovalSupport].
     * Setting a known state notifies the matching event.
     */
    var backgroundRemovalSupport: StickerBackgroundRemovalSupport = StickerBackgroundRemovalSupport.UNKNOWN
        set(value) {
            field = value
            // UNKNOWN stores the value but sends no event.
            if (value == StickerBackgroundRemovalSupport.YES) {
                notifyEvent(BACKGROUND_REMOVAL_SUPPORT_CHANGED)
            } else if (value == StickerBackgroundRemovalSupport.NO) {
                notifyEvent(BACKGROUND_REMOVAL_UNSUPPORTED)
            }
        }

    /** Guards the asynchronous update of the sticker config. */
    private val stateLock = ReentrantLock()

    /**
     * The resolved sticker config that is on the layer.
     */
    open val resolvedSticker: ImageStickerAsset
        get() {
            (stickerConfigValue as? StickerAssetGroup)?.let {
                // An index past the group's variants gives no variant. The group itself is
                // returned instead.
                it.getVariant(variantIndex)?.let { variant ->
                    return variant
                }
            }
            // Requires a sticker config to be set, otherwise this throws.
            return stickerConfigValue!!
        }

    /**
     * Returns the tint mode that is currently set.
     */
    val tintMode: TintMode
        get() = when {
            // A solid color wins over colorize. A color value of 0 counts as unset.
            solidColor != 0 -> TintMode.SOLID
            colorizeColor != 0 -> TintMode.COLORIZED
            else -> TintMode.NONE
        }

    /**
     *  The index of the variant sticker config, never below 0.
     */
    var variantIndex: Int
        get() = variantValue
        set(value) {
            // Only the lower bound is enforced here. A too-high index is handled by
            // resolvedSticker falling back to the group.
            variantValue = value.coerceAtLeast(0)
        }

    /**
     * Checks if the sticker has multiple variants
     */
    val hasMultipleVariants
        get() = variantCount > 1

    /**
     * Cycles through the variants of the sticker and notifies [CONFIG].
     */
    fun cycleVariant() {
        // Wraps to the first variant, for example index 2 of 3 becomes 0. With a single variant
        // the index stays 0.
        variantIndex = ((variantIndex + 1) % variantCount)
        notifyEvent(CONFIG)
    }

    /**
     * Quick apply position to this sprite.
     */
    open fun applyPlacement(
        x: Double, y: Double, rotation: Float, width: Double
    ): ImageStickerLayerSettings {
        normalizedXValue = x
        normalizedYValue = y
        stickerSizeValue = width
        rotationValue = rotation
        hasInitialPosition = true
        // Both the position and the placement-invalid events fire, because x, y, size and rotation
        // all change at once.
        notifyEvent("ImageStickerLayerSettings.SpriteLayer.POSITION")
        notifyEvent("ImageStickerLayerSettings.SpriteLayer.PLACEMENT_INVALID")
        return this
    }

    /**
     * Resolves [rawValue] on a worker thread and sets it as the sticker config of this layer.
     */
    open fun loadStickerSourceAsync(rawValue: ImageStickerAsset) {
        object : ThreadUtils.WorkerTask("Set_Sticker_Source${System.identityHashCode(null)}") {
            @WorkerThread
            override fun run() {
                // Serializes overlapping loads, so two tasks never interleave their config, count
                // and index writes.
                stateLock.withLock {
                    // This may also set variantIndex when rawValue is a variant of a group. The
                    // modulo below then runs on that new index.
                    val newValue = resolveParentAsset(rawValue)
                    var isSwitchingOnAnimation = false
                    if (stickerConfigValue != null) {
                        val newSourceIsGif = newValue.source.imageFormat == ImageFileFormat.GIF
                        val oldSourceIsGif = stickerConfigValue?.source?.imageFormat == ImageFileFormat.GIF
                        if (newSourceIsGif != oldSourceIsGif) {
                            isSwitchingOnAnimation = true
                        }
                    }
                    // Switching between a GIF and a non-GIF source wraps the swap in an update
                    // while settingsLock is held. The lock is taken after startUpdate and released
                    // before finishUpdate, so config, count and index change together.
                    if (isSwitchingOnAnimation) {
                        startUpdate()
                        settingsLock.lock()
                        startLockedUpdate()
                    }
                    stickerConfigValue = newValue
                    variantCount = newValue.variantCount
                    // Keeps the index inside the new asset's range: index 3 with 2 variants
                    // becomes 1. This assumes the asset reports at least one variant.
                    variantIndex = variantIndex % newValue.variantCount
                    if (isSwitchingOnAnimation) {
                        settingsLock.unlock()
                        finishUpdate()
                    }
                    notifyEvent(CONFIG)
                }
            }
        }.start()
    }

    /**
     * If [rawValue] is a variant, resolve the parent asset and set the corresponding variant index.
     *
     * This allows using [cycleVariant] on the current [stickerConfigValue].
     */
    private fun resolveParentAsset(rawValue: ImageStickerAsset): ImageStickerAsset {
        val parentId = rawValue.parentId
        if (parentId != null) {
            val parentConfig = stateHandler.getStateModel(AssetConfig::class)
                .findConfig(ImageStickerAsset::class.java, parentId)
            (parentConfig as? StickerAssetGroup)?.let { group ->
                repeat(group.variantCount) { index ->
                    if (group.getVariant(index)?.id == rawValue.id) {
                        // Variants are matched by id. The group replaces the variant and the index
                        // points at it, so cycling works. With no parent, a non-group parent or no
                        // matching id, rawValue is returned unchanged.
                        variantIndex = index
                        return group
                    }
                }
            }
        }
        return rawValue
    }

    /**
     * The width of the sticker that is displayed in the UI
     */
    val stickerWidth: Double
        get() = if (serializeAspect < 1) {
            // The stored size is the longer side. Size 0.75 with aspect 2.0 gives width 0.375 and
            // height 0.75.
            stickerSizeValue
        } else {
            stickerSizeValue / serializeAspect
        }

    /**
     * The height of the sticker that is displayed in the UI
     */
    val stickerHeight: Double
        get() = if (serializeAspect < 1) {
            // With aspect 0.5 and size 0.75, the height is 0.375 and the width stays 0.75.
            stickerSizeValue * serializeAspect
        } else {
            stickerSizeValue
        }

    /**
     * Toggle the background removal for this sticker layer
     */
    fun toggleRemoveBackground() {
        removeBackground = !removeBackground
    }

    /**
     * Represents the clamped sticker scale that is used by the processor
     * to limit the scale value to a size that is not too big for rendering.
     */
    val clampedStickerSize: Double
        get() = stickerSizeValue.coerceIn(minStickerSize, maxStickerSize)

    fun X1() = resolvedSticker
    fun Z1() = clampedStickerSize
    fun V1() = removeBackground
    fun S1() = backgroundRemovalSupport
    fun g2(support: StickerBackgroundRemovalSupport) { backgroundRemovalSupport = support }
    fun i2(remove: Boolean) { removeBackground = remove }
    fun h2(x: Double, y: Double, rotation: Float, size: Double) = applyPlacement(x, y, rotation, size)
    fun j2(aspect: Double) { serializeAspect = aspect }
    fun e2() = hasMultipleVariants
    fun f2() = cycleVariant()
    fun G1(color: Int) { solidColor = color }
    fun I1(color: Int) { colorizeColor = color }
    fun k2(asset: ImageStickerAsset) = loadStickerSourceAsync(asset)

    override fun isSelectable(): Boolean = true

    override fun getScale(): Float {
        return 1f
    }

    override fun clone(): Any = super.clone()

    override fun describeContents(): Int = 0

    override fun getTitle(): String = "imgly_tool_sticker_options"
    final override val isLicensed: Boolean get() = hasFeature(Feature.STICKER)
    override fun buildEventKey(event: String): String = "ImageStickerLayerSettings.$event"
    override fun getEditorMode(): Int? = 4

    override fun createListener(): LayerI {
        // The local value shadows the property. If the stored sticker resolves to a parent group,
        // the group is loaded asynchronously. Otherwise only variantCount is refreshed from the
        // stored config.
        val resolvedSticker = resolveParentAsset(resolvedSticker)
        if (resolvedSticker != this.resolvedSticker) {
            loadStickerSourceAsync(resolvedSticker)
        } else {
            variantCount = stickerConfigValue!!.variantCount
        }

        if (product == IMGLYProduct.VESDK) {
            // Only a missing class falls back to StickerGlLayer. Other reflection failures are not
            // caught here.
            try {
                val animatedStickerGlLayer = Class.forName("ly.img.android.pesdk.backend.layer.AnimatedStickerGlLayer")
                val layerInstance = animatedStickerGlLayer.getConstructor(StateHandler::class.java, ImageStickerLayerSettings::class.java)
                    .newInstance(stateHandler!!, this)
                return layerInstance as LayerI
            } catch (e: ClassNotFoundException) {
                // ignore
            }
        }

        return StickerGlLayer(stateHandler!!, this)
    }

    override fun hasUi(): Boolean = false

    enum class TintMode(val id: String) {
        NONE("none"),
        SOLID("solid"),
        COLORIZED("colorized"),
    }

    companion object {
        const val CONFIG = "ImageStickerLayerSettings.CONFIG"
        const val BACKGROUND_REMOVAL_SUPPORT_CHANGED = "ImageStickerLayerSettings.BG_REMOVAL_SUPPORTED"
        const val BACKGROUND_REMOVAL_UNSUPPORTED = "ImageStickerLayerSettings.BG_REMOVAL_UNSUPPORTED"

        @JvmField
        val CREATOR: Parcelable.Creator<ImageStickerLayerSettings> = object : Parcelable.Creator<ImageStickerLayerSettings> {
            override fun createFromParcel(source: Parcel): ImageStickerLayerSettings {
                return ImageStickerLayerSettings(source)
            }

            override fun newArray(size: Int): Array<ImageStickerLayerSettings?> {
                return arrayOfNulls(size)
            }
        }

        val stickerNotLoaded = ImageStickerAsset(
            "sticker_not_loaded",
            ImageSource.create(R.drawable.imgly_icon_wait),
        )
        /**
         * These bounds are shared by every layer. Changing them affects clampedStickerSize
         * everywhere.
         */
        var minStickerSize = 0.05 // as 1 = 100%
        var maxStickerSize = 2.5 // as 1 = 100%
    }
}
