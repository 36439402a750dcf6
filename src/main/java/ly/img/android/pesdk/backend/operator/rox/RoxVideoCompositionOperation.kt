/*
 * Renders one frame of a multi-clip video composition into resultTexture on each doOperation call.
 * There are two paths: a preview path that follows the playback position, and a non-preview path
 * that follows frameDurationNanos, which advanceFrame steps forward. Two VideoPartTexture slots
 * rotate through textureIndex, so the following clip can be loaded and positioned before it
 * becomes current. Rendering and clearTextures share one fair ReentrantLock. updateAudioState
 * creates, destroys, plays, pauses or stops a single AudioSourcePlayer held in a
 * SingletonReference, depending on editor and video state.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Color
import android.graphics.Matrix
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import com.renratro.android.obfuscated.Matrix2
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.RenderRequest
import com.renratro.android.obfuscated.TimeUtils
import com.renratro.android.obfuscated.VideoComposition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlVideoTexture
import ly.img.android.opengl.textures.d
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.kotlin_extension.h
import ly.img.android.pesdk.utils.SingletonReference

/**
 * Each state object below is fetched lazily through stateHandler and cast to its type, so it is
 * resolved on first use; the cast throws if another type comes back.
 */
class RoxVideoCompositionOperation : RoxGlOperation() {

    private val loadState by lazy { stateHandler.u(LoadState::class.java) as LoadState }
    private val videoState by lazy { stateHandler.u(VideoState::class.java) as VideoState }
    private val trimSettings by lazy { stateHandler.u(TrimSettings::class.java) as TrimSettings }
    val editorShowState by lazy { stateHandler.u(EditorShowState::class.java) as EditorShowState }
    val editorSaveState by lazy { stateHandler.u(EditorSaveState::class.java) as EditorSaveState }
    val compositionSettings by lazy {
        stateHandler.u(VideoCompositionSettings::class.java) as VideoCompositionSettings
    }
    val saveSettings by lazy {
        stateHandler.u(SaveSettings::class.java) as SaveSettings
    }

    /**
     * Read again on every access; doOperation, updateAudioState and setTextureIndex all branch on
     * whether it is empty.
     */
    private val compositionList: List<VideoComposition>
        get() = compositionSettings.r0()

    /**
     * The composition last applied to currentTexture, so settings are reapplied only when the
     * chosen composition changes.
     */
    private var currentSettings: VideoComposition? = null
    /**
     * The composition last preloaded into nextTexture, which keeps the preload and seek from
     * repeating on every frame.
     */
    private var previousSettings: VideoComposition? = null

    /**
     * Set true only inside doOperation once a composition is found. Until then, reset,
     * advanceFrame, refreshCurrentTexture, restartPlayback and the seek in onWorkerStart do
     * nothing.
     */
    private var hasComposition = false

    private val audioSourcePlayerRef = SingletonReference<AudioSourcePlayer>(
            destroyRoutine = { it.release() },
            constructionRoutine = {
                AudioSourcePlayer(
                        this.stateHandler,
                        AudioCompositionPCMData(this.stateHandler),
                        true,
                        true
                )
            }
    )

    /**
     * frameCounter and frameDurationNanos drive the non-preview path; glSetup restores them and
     * reset zeroes them.
     */
    private var frameCounter = 0
    private var frameDurationNanos = 0L
    private fun hasSaveStateChanges() = editorSaveState.X()

    @WorkerThread
    fun onWorkerStart() {
        updateAudioState(async = true)

        if (hasComposition && !hasSaveStateChanges()) {
            videoState.l0(0)
        }
    }

    private var needsRefresh = true
    fun reset() {
        if (!hasComposition) {
            return
        }
        frameCounter = 0
        frameDurationNanos = 0
        needsRefresh = true

        flagAsDirty()
    }

    @WorkerThread
    fun refreshCurrentTexture() {
        if (hasComposition && !hasSaveStateChanges()) {
            currentTexture.setSettings(currentTexture.getSettings())
            updateAudioState(async = false)
        }
    }

    /**
     * Restart video from position 0
     */
    @WorkerThread
    fun restartPlayback() {
        if (hasComposition && !editorShowState.t0()) {
            needsRefresh = false
            videoState.j0(true)
            videoState.k0(0)
            flagAsDirty()
        }
    }

    fun advanceFrame() {
        if (!hasComposition) {
            return
        }

        // The post-increment passes the old count, so the first call after reset uses frame 0.
        frameDurationNanos = VideoSource.framesDurationInNano(frameCounter++, frameRate)

        flagAsDirty()
    }

    private var textureIndex = 0
    override fun doOperation(requested: RenderRequest): d? {
        if (compositionList.isEmpty()) {
            hasComposition = false
            return null
        }

        // withLock releases the lock on every exit, including the early null returns inside this
        // block.
        lock.withLock {
            // Runs once after initialization and again after clearTextures resets the flag, the
            // first time currentTexture.n0() is true.
            if (!initialized && currentTexture.n0()) {
                initialized = true
                videoState.e0()
                loadState.onSourcePreviewLoaded()
            }
            if (requested.isPreviewMode) {
                hasComposition = true
                val stateSettings = videoState.Z()

                val timeMillis = TimeUtils.coerceAtLeast(playbackPosition, 1000L)

                // Settings supplied by videoState take priority; otherwise the composition at
                // timeMillis is looked up, and with neither the frame is skipped with null.
                val frameComposition = stateSettings
                        ?: compositionSettings.o0(timeMillis, 0, true, videoState.U())
                        ?: return null

                // Falls back to frameComposition, which makes the preload condition below false
                // when no following clip exists.
                val nextTextureSettings = stateSettings
                        ?: compositionSettings.n0(timeMillis, 1, true, videoState.U())
                        ?: frameComposition

                requestedTimeMillis = timeMillis

                if (frameComposition != currentSettings) {
                    updateTextureSettings(frameComposition)
                    currentSettings = frameComposition
                }

                // Preloads and seeks the upcoming clip only when it differs from the current one
                // and was not already preloaded.
                if (frameComposition != nextTextureSettings && nextTextureSettings != previousSettings) {
                    if (nextTexture.getSettings() != nextTextureSettings) {
                        nextTexture.setSettings(nextTextureSettings)
                    }
                    val targetPosition = h(nextTextureSettings.getStartTime(),
                            nextTextureSettings.positionAt(trimStart))
                    nextTexture.s0(targetPosition, false)
                    previousSettings = nextTextureSettings
                }
                val frameTime = frameComposition.positionAt(timeMillis)
                // The position is reported relative to trimStart and snapped to the frame grid of
                // frameRate.
                videoState.k0(VideoSource.durationSnapToFrame(timeMillis - trimStart, frameRate))

                currentTexture.s0(frameTime, false)
                notifyCurrentSettings()
            } else {
                // needsRefresh forces settings to be reapplied after reset or onRelease, even when
                // the composition is unchanged.
                val composition =
                        compositionSettings.o0(playbackPosition, 0, false, false)
                if (composition != null) {
                    hasComposition = true
                    if (composition != currentSettings || needsRefresh) {
                        needsRefresh = false
                        currentTexture.setSettings(composition)
                        currentSettings = composition
                    }

                    val frameTime = composition.positionAt(playbackPosition)
                    val synced = currentTexture.y0(frameTime - 1)

                    // For any clip that is not the last one this passes true, whatever synced
                    // returned.
                    videoState.j0(synced || !composition.isLast())
                    videoState.k0(frameDurationNanos)
                } else {
                    videoState.j0(false)
                }
            }
            // The result is resized to the request on every pass, before anything is drawn.
            resultTexture.O(requested.width, requested.height)

            // Non-preview passes always draw; preview draws only once currentTexture.n0() returns
            // true, and otherwise takes the else branch.
            if (!requested.isPreviewMode || currentTexture.n0()) {
                val mappedInputBounds = MultiRect.obtainCopy(requested.region)
                val mappedInputWrapper = Matrix2.obtain()

                // Width and height are swapped when l0() % 180 is nonzero; for example 90 swaps
                // them and 180 does not.
                val usedSourceRect = MultiRect.fit(
                        MultiRect.obtain(),
                        loadState.getSourceSize().a,
                        loadState.getSourceSize().b,
                        if ((currentTexture.l0() % 180) != 0) currentTexture.o() else currentTexture.t(),
                        if ((currentTexture.l0() % 180) != 0) currentTexture.t() else currentTexture.o(),
                        false
                )
                // Ratios between the fitted rect and the texture's pixel size, used to convert the
                // per-edge amounts below into source units.
                val widthScale = usedSourceRect.width / currentTexture.o()
                val heightScale = usedSourceRect.height / currentTexture.t()

                // Moves each side inward by currentTexture's per-edge amount times the matching
                // scale.
                usedSourceRect.clampTop(usedSourceRect.top + currentTexture.j0() * heightScale)
                usedSourceRect.clampLeft(usedSourceRect.left + currentTexture.h0() * widthScale)
                usedSourceRect.clampRight(usedSourceRect.right - currentTexture.i0() * widthScale)
                usedSourceRect.clampBottom(usedSourceRect.bottom - currentTexture.g0() * heightScale)

                // Maps the editor image rect onto the fitted source rect. Mapping the requested
                // region through this matrix gives the bounds drawn from currentTexture, and each
                // pooled object is recycled after its last read.
                mappedInputWrapper.setRectToRect(editorShowState.obtainImageRect(), usedSourceRect, Matrix.ScaleToFit.CENTER)
                usedSourceRect.recycle()

                mappedInputWrapper.mapRect(mappedInputBounds)
                mappedInputWrapper.recycle()
                resultTexture.T(
                        currentTexture,
                        mappedInputBounds,
                        backgroundColor = Color.BLACK
                )
                mappedInputBounds.recycle()
            } else {
                val texture = resultTexture
                // An exception from l0 is only printed, and n0 runs in every case.
                try {
                    texture.l0(true, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    texture.n0()
                }
            }

            flagAsDirty()
            // Returns null while either side is at most 1; for example, a 1 by 1 request gives
            // null.
            return resultTexture.takeIf {
                it.t() > 1 && it.o() > 1
            }
        }
    }

    override fun glSetup(): Boolean {
        val setupWithDraw = super.glSetup()

        // Restores the saved position and derives the frame counter from it, so advanceFrame
        // continues from there instead of frame 0.
        frameDurationNanos = videoState.Y()
        frameCounter = VideoSource.durationInNanoToFrame(frameDurationNanos, frameRate)
        videoState.j0(true)

        updateAudioState(async = true)
        return setupWithDraw
    }

    val playbackPosition: Long
        get() = if (hasSaveStateChanges()) frameDurationNanos + trimSettings.q0() else videoState.X()

    val trimStart: Long
        get() = if (videoState.Z() == null) trimSettings.q0() else 0

    val frameRate: Double
        get() {
            val saveSettings = saveSettings
            // If C0() is -1, the source's frame rate is used, or 60.0 without format info; 30
            // gives 30.0; 1.0 is used when saveSettings is not VideoEditorSaveSettings.
            return (saveSettings as? VideoEditorSaveSettings)?.C0()?.let {
                if (it == -1) {
                    loadState.getVideoSource()?.fetchFormatInfo()?.frameRate ?: 60.0
                } else {
                    it.toDouble()
                }
            } ?: 1.0
        }

    fun notifyCurrentSettings() {
        // getSettings is null when the texture's source no longer matches, and then nothing is
        // reported.
        val settings = currentTexture.getSettings() ?: return

        if (currentTexture.p0()) {
            videoState.d0(settings)
        }
    }

    fun refreshAudio() {
        updateAudioState(false)
    }

    fun updateAudioState(async: Boolean = false) {
        val isVideoEditorActive = editorShowState.t0()
        val empty = compositionList.isEmpty()
        // A player is created only on async calls, and destroyed when the video editor is active
        // or the list is empty; otherwise any existing player is kept.
        if (async && !isHeadlessRendered() && !hasSaveStateChanges() && !isVideoEditorActive && !empty) {
            audioSourcePlayerRef.create()
        } else if (isVideoEditorActive || empty) {
            audioSourcePlayerRef.forceDestroy()
        }

        audioSourcePlayerRef.readLock.withLock {
            // With no player this returns while still inside withLock, which releases the read
            // lock.
            val player = audioSourcePlayerRef.ifExists ?: return

            if (videoState.c0() && !videoState.U() && !hasSaveStateChanges()) {
                // Checking isPlaying avoids restarting a player that is already running.
                if (!player.isPlaying()) {
                    player.play()
                }
            } else if (videoState.U()) {
                player.pause()
            } else {
                player.stop()
            }
        }
    }

    override val estimatedMemoryConsumptionFactor: Float = 1f

    fun updateTextureSettings(settings: VideoComposition) {
        // When nextTexture already holds these settings, flipping the index makes the preloaded
        // texture current, so nothing has to be reloaded.
        if (currentTexture.getSettings() != settings && nextTexture.getSettings() == settings) {
            setTextureIndex(textureIndex + 1)
        }
        if (currentTexture.getSettings() != settings) {
            currentTexture.setSettings(settings)
        }
    }

    override fun onOperatorReleased() {
        // While needSetup is true this returns before touching the audio player or textures.
        if (needSetup) {
            return
        }
        audioSourcePlayerRef.forceDestroy()
        currentTexture.f0()
        nextTexture.f0()
    }

    override fun onRelease() {
        super.onRelease()
        audioSourcePlayerRef.forceDestroy()
        currentTexture.releaseGlContext()
        nextTexture.releaseGlContext()
        // Makes the next non-preview pass reapply settings to the recreated textures.
        needsRefresh = true
    }

    val videoTextureBuffer by a.b {
        // Exactly two slots, addressed through textureIndex.
        Array(2) {
            VideoPartTexture()
        }
    }

    val currentTexture: VideoPartTexture
        get() = videoTextureBuffer[textureIndex]

    /**
     * With textureIndex 0, current is slot 0 and next is slot 1; with 1, current is slot 1 and
     * next is (1 + 1) and 1 = 0.
     */
    val nextTexture: VideoPartTexture
        get() = videoTextureBuffer[(textureIndex + 1) and 1]

    val resultTexture by a.b {
        // 9729 is GL_LINEAR filtering
        GlFrameBufferTexture(1, 1).also { it.E(9729) }
    }

    fun setTextureIndex(index: Int) {
        // The and 1 keeps the index at 0 or 1, so 2 becomes 0.
        textureIndex = if (compositionList.isEmpty()) -1 else index and 1
    }

    @AnyThread
    fun clearTextures() = lock.withLock {
        currentTexture.e0()
        nextTexture.e0()
        initialized = false
    }

    var initialized = false
    /**
     * true makes the lock fair, so the longest-waiting thread acquires it next.
     */
    var lock = ReentrantLock(true)

    private var requestedTimeMillis = 0L
    /**
     * Pairs a GlVideoTexture with the composition it was configured for.
     */
    inner class VideoPartTexture : GlVideoTexture() {
        init {
            E(9729)
        }

        private var settings: VideoComposition? = null

        fun setSettings(settings: VideoComposition?) {
            // Passing null clears the stored settings but leaves the texture's source as it was.
            this.settings = settings
            settings?.let {
                u0(it.getVideoSource())
            }
        }

        override fun e0() {
            // Stored settings are dropped after super.e0(), so getSettings returns null until new
            // settings arrive.
            super.e0()
            setSettings(null)
        }

        /**
         * Returns settings only while their video source equals o0(), so stale settings read as
         * null.
         */
        fun getSettings() = settings.takeIf { it != null && it.getVideoSource() == o0() }
    }
}
