/*
 * Base for sprite layers whose visibility follows a time window on the video timeline, read from
 * the layer settings against VideoState's current time.
 */
package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.layer.base.b
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateObservable

abstract class AbstractSpriteLayer(stateHandler: StateHandler, open val settings: SpriteLayerSettings) : b(stateHandler) {

    private val loadState: StateObservable by lazy { stateHandler.u(LoadState::class.java) }

    val videoState: VideoState by lazy { stateHandler.u(VideoState::class.java) as VideoState }
    val isInTimeRange: Boolean
        get() {
            val startTimeInNano = settings.g1()
            val endTimeNano = settings.O0()
            val currentTime = videoState.S()
            // Both bounds are inclusive, e.g. start 1000, end 2000, current 2000 gives true.
            return startTimeInNano <= currentTime && currentTime <= endTimeNano
        }
    val canBeSelected: Boolean
        get() = settings.A || settings.u0()

    /**
     * True when g_2 holds and videoState.V() is true, or whenever the current time is inside the
     * window.
     */
    override fun P(): Boolean = g_2 && videoState.V() || isInTimeRange

    override fun b(): Boolean = g_2 || isInTimeRange
}
