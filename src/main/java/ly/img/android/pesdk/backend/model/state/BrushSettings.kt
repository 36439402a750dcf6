/*
 * Keeps the brush tool's state (size, hardness, an optional color and the painting) and acts as
 * the single paint layer, drawn by a PaintGlLayer. createBrush packs the current size, hardness
 * and effective color into a Brush. The color falls back to a shared default while no value is
 * set. The settings count as changed only when the painting holds chunks. Reset clears the values
 * and the painting while the brush feature is available.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import com.renratro.android.obfuscated.Brush
import com.renratro.android.obfuscated.LayerBase

import ly.img.android.Feature
import ly.img.android.pesdk.backend.brush.models.Painting
import ly.img.android.pesdk.backend.layer.PaintGlLayer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Settings of the brush tool: brush size, hardness, color and the painting.
 */
open class BrushSettings : AbsLayerSettings {
    var brushSize: Float by setting(0.05f, RevertStrategy.NONE, false, arrayOf("BrushSettings.SIZE"))
    var brushHardness: Float by setting(0.5f, RevertStrategy.NONE, false, arrayOf("BrushSettings.HARDNESS"))
    /**
     * Null means no color has been chosen, and brushColor then reports defaultBrushColor.
     */
    var brushColorValue: Int? by setting<Int?>(null, RevertStrategy.NONE, false, arrayOf("BrushSettings.COLOR"))
    var painting: Painting by setting(Painting(), RevertStrategy.REVERTIBLE_INTERFACE, true, arrayOf<String>())

    constructor() : super() {
        painting = Painting()
    }


    fun createBrush(): Brush {
        // This reads brushColor rather than brushColorValue, so an unset color yields
        // defaultBrushColor.
        return Brush(brushSize, brushHardness, brushColor)
    }

    /**
     * The brush color, or the default brush color while none is set.
     */
    var brushColor: Int
        get() = if (brushColorValue == null) defaultBrushColor else brushColorValue!!
        set(color) {
            brushColorValue = color
        }

    open fun hasBrushColor(): Boolean {
        // Returns true only after a color has been set; brushColor cannot tell this, since it
        // always returns a value.
        return brushColorValue != null
    }

    fun D0() = brushColor
    fun E0() = brushColorValue
    fun F0() = brushHardness
    fun G0() = brushSize
    fun H0() = painting
    fun I0() = hasBrushColor()
    fun J0(color: Int) { brushColor = color }
    fun K0(color: Int?) { brushColorValue = color }
    fun L0(hardness: Float) { brushHardness = hardness }
    fun M0(size: Float) { brushSize = size }

    override fun onBind(stateHandler: StateHandler) {
        super.onBind(stateHandler)
        afterBind()
    }


    override fun hasChanges(): Boolean {
        val list = painting.paintChunks
        // The chunk list is read under its lock, and the finally block frees the lock on return or
        // on exception.
        list.lock()
        try {
            return list.size > 0
        } finally {
            list.unlock()
        }
    }

    override fun resetSettings() {
        super.resetSettings()
        if (isEnabled()) {
            brushSize = 0.05f
            brushHardness = 0.5f
            // The color is cleared to null rather than set to a color, so the brush falls back to
            // the default again.
            brushColorValue = null
            val list = painting
            list.clear()
        }
    }

    override fun clone(): Any {
        return super.clone()
    }

    final override fun isEnabled(): Boolean {
        return hasFeature(Feature.BRUSH)
    }

    override fun createLayer(): LayerBase {
        // Requires stateHandler to be set, as it is after binding; while it is null, !! throws.
        return PaintGlLayer(stateHandler!!, this)
    }

    override fun getLayerToolId(): String {
        return "imgly_tool_brush"
    }

    override fun getLayerScale(): Float {
        return 1f
    }

    override fun isSingleton(): Boolean {
        return true
    }

    override fun getLayerPriority(): Int? {
        return 2
    }

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        /**
         * Color used while no brush color is set.
         */
        @JvmField
        var defaultBrushColor = -1

        @JvmField val CREATOR = object : Parcelable.Creator<BrushSettings> {
            override fun createFromParcel(parcel: Parcel): BrushSettings {
                return BrushSettings(parcel)
            }

            override fun newArray(size: Int): Array<BrushSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
