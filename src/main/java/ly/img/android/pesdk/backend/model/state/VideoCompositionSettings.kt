package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import com.renratro.android.obfuscated.VideoPart
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The videos of a composition, in play order, each a [VideoPart]. It starts with the editor's
 * source; the composition tool (VESDK) adds further clips. Each change fires
 * "VideoCompositionSettings.VIDEO_LIST_CHANGED".
 */
class VideoCompositionSettings : ImglySettings {

    private val parts = ArrayList<VideoPart>()

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel) {
        parcel.readTypedList(parts, VideoPart.CREATOR)
    }

    override fun S() = false

    /**
     * The source was set ("LoadSettings.SOURCE"): the composition starts over with it alone.
     */
    fun u0() {
        parts.clear()
        getStateModel(LoadSettings::class.java).source?.also { parts.add(VideoPart(it)) }
        updateFeature("VideoCompositionSettings.VIDEO_LIST_CHANGED")
    }

    /**
     * The source has been read ("LoadState.SOURCE_INFO"): a video gets its length, and a source
     * that is no video can't be a clip, so the composition is emptied of it.
     */
    fun v0() {
        val source = getStateModel(LoadSettings::class.java).source
        val part = parts.firstOrNull { it.uri == source } ?: return
        if (getStateModel(LoadState::class.java).sourceType == LoadState.SourceType.VIDEO) {
            part.videoDurationInNanoseconds = getStateModel(VideoState::class.java).duration
        } else {
            parts.remove(part)
        }
        var start = 0L
        parts.forEach {
            it.compositionStartInNanoseconds = start
            start = it.compositionEndInNanoseconds
        }
        updateFeature("VideoCompositionSettings.VIDEO_LIST_CHANGED")
    }

    /**
     * The part playing at the composition time. At the border of two parts, priority 0 picks the
     * earlier one and any other the later one; a time before the first or after the last part
     * gives that part when acceptBounds is set, else null.
     */
    fun o0(timeInNanoseconds: Long, borderChoosePriority: Int = 0, acceptBounds: Boolean = false): VideoPart? {
        if (parts.isEmpty()) return null
        if (acceptBounds) {
            if (timeInNanoseconds <= parts.first().compositionStartInNanoseconds) return parts.first()
            if (timeInNanoseconds >= parts.last().compositionEndInNanoseconds) return parts.last()
        }
        val inside = parts.filter {
            timeInNanoseconds >= it.compositionStartInNanoseconds && timeInNanoseconds <= it.compositionEndInNanoseconds
        }
        return if (borderChoosePriority == 0) inside.firstOrNull() else inside.lastOrNull()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeTypedList(parts)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoCompositionSettings> {
            override fun createFromParcel(source: Parcel) = VideoCompositionSettings(source)

            override fun newArray(size: Int) = arrayOfNulls<VideoCompositionSettings>(size)
        }
    }
}
