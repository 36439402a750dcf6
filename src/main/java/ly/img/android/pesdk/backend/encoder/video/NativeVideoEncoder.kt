/*
 * Turns rendered GL textures into an encoded video file, with an optional audio track, or copies
 * the source's decoded samples through unchanged when passThrough is set. The constructor builds
 * everything up front: an optional audio source, an optional pass-through video decoder seeked to
 * the start time, the muxer, a codec from the factory, its input surface and one
 * NativeCodecEncoder per track, all sharing the same muxer and time range. For each frame, enable
 * makes the surface current and clears it, encodeFrame draws and stamps the frame, and disable
 * releases the surface and viewport. drain pulls encoded output up to the end time, and finish
 * closes the video encoder and releases every resource.
 */
package ly.img.android.pesdk.backend.encoder.video

import android.media.MediaMuxer
import android.net.Uri
import android.opengl.GLES20
import com.renratro.android.obfuscated.FrameEncoder
import com.renratro.android.obfuscated.InputSurface
import com.renratro.android.obfuscated.MediaCodecWrapper
import com.renratro.android.obfuscated.MediaMuxerWrapper
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.NumberConversions
import com.renratro.android.obfuscated.ShapeDrawProgram
import com.renratro.android.obfuscated.VideoCodecFactory
import java.io.IOException
import ly.img.android.opengl.canvas.GlViewport
import ly.img.android.opengl.canvas.g
import ly.img.android.opengl.textures.d
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.audio.NativeAudioDecoder
import ly.img.android.pesdk.backend.decoder.video.NativeVideoDecoder
import ly.img.android.pesdk.kotlin_extension.h

class NativeVideoEncoder(
    source: VideoSource? = null,
    var outputFileUri: Uri,
    var rotation: Int = 0,
    var width: Int = 1280,
    var height: Int = 720,
    var frameRate: Int = 30,
    var bitRate: Int,
    var mimeType: String = "video/avc",
    var outputFormat: Int = MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4,
    start: Long,
    end: Long,
    var iFrameInterval: Int = 2,
    val passThrough: Boolean = false,
    withoutAudio: Boolean = false,
    var keepAspect: Boolean = false
) : FrameEncoder {

    /**
     * The Current time of the frame we render.
     */
    var currentFrameTime = 0L
    /**
     * Frames submitted so far; used to synthesize timestamps when the caller passes a negative
     * time.
     */
    var frameCount = 0

    /**
     * Both encoders are bounded by this range, and drain uses the end value as its video target.
     */
    var startTimeUs: Long = start
    var endTimeUs: Long = end

    lateinit var muxer: MediaMuxerWrapper
    lateinit var inputSurface: InputSurface
    lateinit var videoEncoder: NativeCodecEncoder
    var audioEncoder: NativeCodecEncoder? = null
    /**
     * Created on first access, which for the draw program is the first non-pass-through
     * encodeFrame call.
     */
    private val glProgramShapeDraw by lazy {
        ShapeDrawProgram()
    }
    private val viewport: GlViewport by lazy {
        GlViewport()
    }
    private val glShape: g by lazy {
        g()
    }

    init {
        // Audio is skipped when disabled or there is no source; a creation failure is printed and
        // swallowed, so encoding continues without audio.
        val audioSource = if (withoutAudio || source == null) {
            null
        } else {
            try {
                AudioSource.create(source)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        var videoSource: NativeVideoDecoder? = null
        // If the decoder fails, videoSource stays null and the video encoder receives no source.
        if (passThrough && source != null) {
            try {
                val decoder = NativeVideoDecoder(source)
                decoder.seekTo(startTimeUs / 1000, 0)
                videoSource = decoder
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        try {
            // IOException is rethrown unchecked, so construction fails if the output cannot be
            // opened.
            muxer = MediaMuxerWrapper(outputFileUri, outputFormat)
        } catch (e: IOException) {
            throw RuntimeException("MediaMuxer creation failed", e)
        }

        val codecEncoder = VideoCodecFactory.Setup.create(
            width,
            height,
            bitRate,
            frameRate,
            iFrameInterval,
            mimeType,
            keepAspect
        )

        // Create a MediaCodec encoder, and configure it with the format we want to encode to.
        val videoCodec = codecEncoder.codec()

        // The factory may settle on dimensions other than those requested, so the fields and
        // viewport take the codec's actual values.
        width = codecEncoder.width()
        height = codecEncoder.height()
        viewport.h(0, 0, codecEncoder.width(), codecEncoder.height())

        // Request a Surface from our video codec,
        // this Surface is taken as the input to the encoder.

        inputSurface = InputSurface(
            videoCodec.createInputSurface()
        )

        videoEncoder = NativeCodecEncoder(
            muxer,
            videoCodec,
            startTimeUs,
            endTimeUs,
            videoSource,
        )

        // Prepare Audio Encoder
        if (audioSource?.hasAudio() == true) {
            // An audio encoder is made only when the source reports audio; otherwise audioEncoder
            // stays null and every audio call below is skipped.
            val mediaCodecWrapper = MediaCodecWrapper(audioSource)
            audioEncoder = NativeCodecEncoder(
                muxer,
                mediaCodecWrapper.createCodec(),
                startTimeUs,
                endTimeUs,
                NativeAudioDecoder(audioSource)
            )
        }

        // Pass-through keeps the caller's rotation, while encoding adopts the factory's rotation,
        // which encodeFrame then undoes by drawing at its negative.
        if (passThrough) {
            muxer.setRotation(rotation)
            videoEncoder.q()
            audioEncoder?.q()
        } else {
            rotation = codecEncoder.rotation()
            muxer.setRotation(rotation)
            videoEncoder.p()
            audioEncoder?.p()
        }

    }

    override fun isPassThrough(): Boolean {
        return passThrough
    }

    override fun disable() {
        inputSurface.releaseCurrent()
        viewport.c()
    }

    override fun encodeFrame(texture: d, nsTime: Long) {

        // We do nothing, if we passThrough
        if (isPassThrough()) {
            return
        }

        // A negative time means none was supplied, so it is derived from the frame count, e.g.
        // frameRate 30 and frameCount 3 give about 100,000,000 ns.
        currentFrameTime = if (nsTime < 0) {
            NumberConversions.toLong(1000000000f / frameRate * frameCount)
        } else {
            nsTime
        }

        // Audio first
        audioEncoder?.j(currentFrameTime)

        // Video then
        if (rotation == 0) {
            // Unrotated output draws the texture directly; otherwise a unit rect is set up rotated
            // by -rotation degrees before drawing.
            val drawShader = glProgramShapeDraw
            drawShader.useProgram()
            drawShader.setTexture(texture)
            drawShader.draw()
        } else {
            glShape.t(MultiRect.obtain(0, 0, 1, 1), null, 1, 1, 0, -rotation.toFloat())
            glShape.f(glProgramShapeDraw)
            glProgramShapeDraw.setTexture(texture)
            glShape.k()
            glShape.e()
        }

        // The timestamp must be set before swapBuffers submits the frame; frameCount rises
        // afterwards, so the first synthesized time is 0.
        inputSurface.setPresentationTime(currentFrameTime)
        frameCount++
        inputSurface.swapBuffers()
    }

    override fun enable() {
        inputSurface.makeCurrent()
        GLES20.glClearColor(.0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        viewport.d()
    }


    override fun drain(): Long {
        try {
            val drainedVideoTime = videoEncoder.h(endTimeUs)
            // Audio is drained a little past the video end time
            val drainedAudioTime = audioEncoder?.h(endTimeUs + 100000) ?: -1L

            // Without audio the audio time is -1, so the maximum reduces to the video time.
            return Math.max(drainedVideoTime, drainedAudioTime).h(-1L)

        } catch (ex: IllegalStateException) {
            throw IllegalStateException()
        }
    }


    /**
     * The video encoder is closed before release tears down the encoders, muxer and surface.
     */
    override fun finish() {
        videoEncoder.o()
        release()
    }

    private fun release() {
        // Assume muxer & mediaCodec is always valid
        videoEncoder.r()
        audioEncoder?.r()
        // The muxer is released only after both encoders that write into it.
        muxer.release()
        inputSurface.release()
    }

    companion object
}
