/*
 * Holds the audio overlay state: the selected track, its start time in nanoseconds and its level.
 * The level is kept in a backing setting and written through a property that clamps it. Resetting
 * restores all three values, but only while the settings report themselves enabled.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings of the audio overlay: the selected audio track, its start time and its level.
 */
open class AudioOverlaySettings : ImglySettings {
    var audioOverlay: AudioTrackAsset? by setting<AudioTrackAsset?>(null, RevertStrategy.NONE, true, arrayOf("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED"))
    var startInNanoseconds: Long by setting(0L, RevertStrategy.NONE, true, arrayOf("AudioOverlaySettings.START_TIME"))
    var audioLevelValue: Float by setting(0.0f, RevertStrategy.NONE, true, arrayOf("AudioOverlaySettings.AUDIO_LEVEL"))

    /**
     * The audio level, kept between -1 and 1 when set.
     */
    var audioLevel: Float
        get() = audioLevelValue
        set(audioLevel) {
            // Values outside the range are clamped, so 1.5 is stored as 1.0 and -3 as -1.0.
            audioLevelValue = audioLevel.coerceIn(-1.0f, 1.0f)
        }

    /**
     *
     * Restore/Reset all changes and settings to factory/default
     */
    override fun resetSettings() {
        super.resetSettings()
        // The base reset runs first, and these fields are cleared only if isEnabled() returns
        // true.
        if (isEnabled()) {
            startInNanoseconds = 0L
            audioOverlay = null
            // This goes through the clamping setter, and 0 is already inside the range.
            audioLevel = 0.0f
        }
    }

    override fun clone(): Any {
        return super.clone()
    }

    constructor(parcel: Parcel?) : super(parcel)

    constructor() : this(null)

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioOverlaySettings> {
            override fun createFromParcel(parcel: Parcel): AudioOverlaySettings {
                return AudioOverlaySettings(parcel)
            }

            override fun newArray(size: Int): Array<AudioOverlaySettings?> {
                return arrayOfNulls(size)
            }
        }
    }

}
