/*
 * Encodes mixed audio-composition PCM with a MediaCodec audio encoder and writes the encoded
 * samples to a muxer, using two worker threads. The decode thread keeps calling feedInputBuffer.
 * Each call reads PCM from pcmData into a codec input buffer and advances pcmPosition and
 * lastEncodedTime until endTime is reached. The encode thread drains codec output: it adds the
 * muxer track when the output format changes and writes samples until the end-of-stream flag
 * appears. Callers run start2 first, may call seekTo to wake the decode loop, call
 * signalEndOfInputStream to end input, and call stop to end the threads and release the codec and
 * PCM source.
 */
package ly.img.android.pesdk.backend.encoder.video

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaFormat
import com.renratro.android.obfuscated.Marker
import com.renratro.android.obfuscated.MediaCodecWrapper
import com.renratro.android.obfuscated.MediaFormatUtils
import com.renratro.android.obfuscated.MediaMuxerWrapper
import com.renratro.android.obfuscated.ShortArrayPool
import com.renratro.android.obfuscated.ThreadLoop
import com.renratro.android.obfuscated.TimeUnits
import com.fullstory.FS
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat
import ly.img.android.pesdk.backend.decoder.media.OutputBufferCompat
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ConditionalCache
import ly.img.android.pesdk.utils.PCMAudioData
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.TerminableThread

@Suppress("PrivatePropertyName")
class CompositionAudioEncoder(
    private val stateHandler: StateHandler,
    private val muxer: MediaMuxerWrapper,
    private val codec: MediaCodecWrapper,
    private val startTime: Long = 0L,
    private val endTime: Long = Long.MAX_VALUE
) : Marker {
    /**
     * Set by the drain loop once the codec emits an end-of-stream buffer. After that,
     * feedInputBuffer returns false at once and the drain loop exits.
     */
    private var outputEndOfStream = false
    /**
     * Set when queued input reaches endTime, when a feed throws, or when end of input is
     * signalled. Once true, no further PCM is queued.
     */
    private var inputEndOfStream = false
    private var stopRequested = false

    /**
     * Written under the lock by the caller's thread and read by the decode thread, which marks
     * decoding finished only after seeing it.
     */
    @Volatile
    private var inputEndSignaled = false

    @Volatile
    private var decodeFinished = false
    /**
     * Passed to every feedInputBuffer call as its presentation time, in microseconds; changed only
     * through seekTo.
     */
    private var seekTimeUs: Long = 0L
    private val format: MediaFormat = codec.format
    private var trackIndex = -1
    private val bufferInfo = MediaCodec.BufferInfo()

    /**
     * Taken from the codec's format, with the companion defaults as the fallback argument. The
     * sample rate drives every conversion between milliseconds and PCM position.
     */
    private val sampleRate: Int = MediaFormatUtils
        .getIntOrDefault(format, MediaFormat.KEY_SAMPLE_RATE, DEFAULT_SAMPLE_RATE)
    private val channelCount: Int = MediaFormatUtils
        .getIntOrDefault(format, MediaFormat.KEY_CHANNEL_COUNT, DEFAULT_CHANNEL_COUNT)
    private val channelMask: Int = MediaFormatUtils
        .getIntOrDefault(format, MediaFormat.KEY_CHANNEL_MASK, DEFAULT_CHANNEL_MASK)

    private val pcmBufferCache = ConditionalCache<ShortArray>()

    private val outputBuffers: OutputBufferCompat = OutputBufferCompat(codec)
    /**
     * Lazy, so it is first built by the decode thread, which start2 starts only after codec.start.
     */
    private val inputBuffers: InputBufferCompat by lazy { InputBufferCompat(codec) }
    private var lastPresentationTimeNs = -1L

    /**
     * Read position in the composition PCM, starting at startTime. Each readData call returns the
     * position after the chunk it filled.
     */
    private var pcmPosition: Long = PCMAudioData.ms2pos(startTime, sampleRate)

    private val lock = ReentrantLock()

    /**
     * Feeds without the lock first and, on failure, retries under the lock. The retry and the
     * check of inputEndSignaled therefore cannot interleave with seekTo or signalEndOfInputStream.
     * If input has been signalled as ended, the loop finishes; otherwise it waits until woken.
     */
    private val decodeThread = SingletonReference {
        TerminableThread("Decoder ${System.nanoTime()}") { loop ->
            while (loop.running && !decodeFinished) {
                if (!feedInputBuffer(seekTimeUs, false)) {
                    lock.withLock {
                        if (!feedInputBuffer(seekTimeUs, false)) {
                            if (inputEndSignaled) {
                                decodeFinished = true
                            } else {
                                loop.waitForWork()
                            }
                        }
                    }
                }
            }
        }
    }

    private val pcmData = AudioCompositionPCMData(stateHandler, false)

    /**
     * Runs drainEncoderOutput until the end of the stream or until stop ends the loop.
     */
    private val encodeThread = SingletonReference { TerminableThread("Encoder ${System.nanoTime()}") { loop -> loop.drainEncoderOutput() } }

    /**
     * End time in milliseconds of the last queued chunk, which is also the start timestamp of the
     * next chunk.
     */
    private var lastEncodedTime = startTime

    init {
        muxer.register(this)
    }

    /**
     * Queues at most one input buffer per call. It returns true when input is finished or when
     * lastEncodedTime is still behind presentationTime, and false when nothing more can be fed.
     */
    private fun feedInputBuffer(presentationTime: Long, endOfInput: Boolean): Boolean {
        if (outputEndOfStream || inputEndOfStream) return false
        val doneDecoding = try {
            // Waits up to 500000 µs (half a second) for a free input buffer; a negative index
            // skips queuing for this call.
            val inputBufferIndex = codec.dequeueInputBuffer(500000L)
            if (inputBufferIndex >= 0) {
                // The byte order is set before taking the short view, so each 16-bit sample is
                // written in PCM_BYTE_ORDER. The view's capacity in shorts is half the buffer's
                // byte capacity.
                inputBuffers[inputBufferIndex]?.order(AudioSource.PCM_BYTE_ORDER)?.asShortBuffer()?.let { inputShortBuffer ->
                    inputShortBuffer.clear()
                    val shorts = inputShortBuffer.capacity()

                    // Reuse the cached array when it has the needed size, otherwise replace it
                    val cacheValidator = pcmBufferCache.validator
                    val cached = pcmBufferCache.value
                    // The cached array is reused only when its size equals this buffer's short
                    // capacity; otherwise a new array replaces it.
                    cacheValidator.isValid = cached != null && cached.size == shorts
                    if (cacheValidator.isValid) {
                        cacheValidator.cache.value?.let { ShortArrayPool.clear(it) }
                    }
                    var data = cacheValidator.cache.value
                    if (data == null || !cacheValidator.isValid) {
                        if (data != null) {
                            cacheValidator.cache.onRelease(data)
                        }
                        data = ShortArray(shorts)
                        cacheValidator.cache.value = data
                    }

                    pcmPosition = pcmData.readData(data, pcmPosition, sampleRate, channelCount)

                    inputShortBuffer.put(data).position(0)
                    val encodedTime = PCMAudioData.pos2ms(pcmPosition, sampleRate)
                    val reachEndOfInput = encodedTime >= endTime

                    val flags = if (reachEndOfInput) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0
                    // The byte size is data.size * 2 because each short is two bytes. The
                    // timestamp is the chunk's start relative to startTime: with startTime 1000
                    // and lastEncodedTime 1500 it is 500 ms, or 500000 µs.
                    codec.queueInputBuffer(
                        inputBufferIndex,
                        0,
                        data.size * 2,
                        TimeUnits.convert(lastEncodedTime - startTime, TimeUnit.MILLISECONDS, TimeUnit.MICROSECONDS),
                        flags
                    )

                    lastEncodedTime = encodedTime
                    if (reachEndOfInput) inputEndOfStream = true
                }
            }
            inputEndOfStream
        } catch (exc: Exception) {
            // Any failure ends input and reports done, so the decode loop stops retrying.
            exc.printStackTrace()
            inputEndOfStream = true
            true
        }


        // presentationTime is in microseconds and lastEncodedTime in milliseconds. A true return
        // here makes the decode loop feed again without locking or waiting.
        if (lastEncodedTime < TimeUnit.MICROSECONDS.toMillis(presentationTime)) {
            return true
        }

        if (endOfInput && !doneDecoding) {
            inputEndOfStream = true
            codec.signalEndOfInputStream()
        }
        return doneDecoding
    }

    /**
     * Stored under the lock so the decode loop cannot miss the change between its failed retry and
     * its wait.
     */
    fun seekTo(seekTimeUs: Long) {
        lock.withLock {
            this.seekTimeUs = seekTimeUs
            decodeThread.ifExists?.wakeLoop()
        }
    }

    private fun ThreadLoop.drainEncoderOutput() {
        while (running && !outputEndOfStream) {
            // Once a track exists but the muxer has not started, the loop polls every millisecond
            // instead of dequeuing output.
            if (!muxer.isStarted && trackIndex != -1) {
                Thread.sleep(1)
                continue
            }

            // A timeout of 0 makes this a non-blocking poll.
            val result = codec.dequeueOutputBuffer(bufferInfo, 0)
            when {
                result >= 0 -> {
                    val encodedBuffer = outputBuffers[result]
                        ?: throw RuntimeException("EncoderOutputBuffer $result was null.")

                    // I aim for ceiling the timestamp of the last frame
                    lastPresentationTimeNs = bufferInfo.presentationTimeUs * 1000 + 999

                    // Codec-config buffers and empty buffers are not written. Position and limit
                    // narrow the buffer to the valid range before writing.
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && bufferInfo.size != 0) {
                        encodedBuffer.position(bufferInfo.offset)
                        encodedBuffer.limit(bufferInfo.offset + bufferInfo.size)
                        muxer.writeSampleData(trackIndex, encodedBuffer, bufferInfo)
                    }
                    codec.releaseOutputBuffer(result, false)

                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        outputEndOfStream = true
                    }
                }
                result == MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    // The loop ends on an empty poll only after stop has set stopRequested.
                    if (stopRequested) running = false
                }
                result == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                }
                result == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    // The track uses the codec's actual output format, so trackIndex stays -1
                    // until this result arrives.
                    trackIndex = muxer.addTrack(codec.native.outputFormat)
                }
                else -> {
                    FS.log_w("Encoder", "unexpected result from audioEncoder.dequeueOutputBuffer: $result")
                }
            }
        }
    }

    private fun releaseResources() {
        codec.stop()
        codec.release()
        pcmData.release()
    }

    /**
     * The flag is set under the lock, and the decode thread is then terminated synchronously. End
     * of input is signalled to the codec only if neither stream has already ended; an exception is
     * printed, not thrown.
     */
    fun signalEndOfInputStream() {
        lock.withLock {
            inputEndSignaled = true
        }

        decodeThread.destroy { it.terminateSync(false) }

        if (!outputEndOfStream && !inputEndOfStream) {
            try {
                codec.signalEndOfInputStream()
            } catch (exc: Exception) {
                exc.printStackTrace()
            }

        }
    }

    /**
     * The codec is started before either thread, because both threads dequeue its buffers.
     */
    fun start2() {
        codec.start()
        decodeThread.value.start()
        encodeThread.value.start()
    }

    /**
     * Does nothing unless the encode thread exists. The encode thread is ended first, then the
     * decode thread, and resources are released last, all inside the destroy block.
     */
    fun stop() {
        if (encodeThread.exists()) {
            stopRequested = true
            encodeThread.destroy {
                it.terminateSync(false)
                decodeThread.destroy { thread -> thread.terminateSync() }
                releaseResources()
            }
        }
    }

    companion object {
        /**
         * Mutable static fallbacks, read each time an encoder is constructed and its format lacks
         * the matching key.
         */
        @JvmField
        @Suppress("MemberVisibilityCanBePrivate")
        var DEFAULT_SAMPLE_RATE = 44100

        @JvmField
        @Suppress("MemberVisibilityCanBePrivate")
        var DEFAULT_CHANNEL_COUNT = 2

        @JvmField
        @Suppress("MemberVisibilityCanBePrivate")
        var DEFAULT_CHANNEL_MASK = AudioFormat.CHANNEL_IN_STEREO
    }

}
