package ly.img.android.pesdk.backend.encoder

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import com.renratro.android.obfuscated.ThreadLoop
import com.renratro.android.obfuscated.TimeUnits
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt
import ly.img.android.pesdk.kotlin_extension.minFloat
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.TerminableThread

/**
 * Audio-track mixer that mixes multiple audio tracks into a single audio track for
 * audio output.
 */
internal class MultiAudio(private val sampleRate: Int = 48000) {
  /**
   * Size is in bytes; for 16-bit stereo PCM each frame takes 4 bytes.
   */
  private val minBufferSize: Int = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)
  internal val audioTrack = AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM)

  /**
   * Fair ordering lets a waiting writer get the lock, since the mixer loop takes the read lock
   * again on every pass.
   */
  private val lock = ReentrantReadWriteLock(true)
  private val tracks = HashSet<Track>()

  private val mixerLoop = fun(terminableThread: ThreadLoop) {
    // The thread exits once no tracks are left, and is not restarted by this loop.
    while (terminableThread.isRunning && tracks.size > 0) {
      if (audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING) {
        // Converts bytes to 16-bit shorts, e.g. 3840 bytes gives 1920 interleaved stereo samples.
        val bufferSize = minBufferSize / 2
        // A fresh zeroed buffer each pass, so mixing starts from silence.
        val sourceBuffer = ShortArray(bufferSize)
        val feedBuffer = ShortArray(bufferSize)
        val readLock = lock.readLock()
        readLock.lock()
        try {
          tracks.forEach { source ->
            val bufferFilled = source.fillBuffer(feedBuffer, sampleRate)
            if (bufferFilled) {
              mixInto(sourceBuffer, feedBuffer)
            }
          }
        } finally {
          readLock.unlock()
        }

        // Written outside the lock; in MODE_STREAM this blocks until queued, which paces the loop
        // to playback speed.
        audioTrack.write(sourceBuffer, 0, bufferSize)
      }
    }
  }

  private val mixerThread = SingletonReference<TerminableThread> {
    TerminableThread("audio mixer", mixerLoop).also {
      // Playback starts before the thread, so the PLAYSTATE_PLAYING check in the loop passes.
      audioTrack.play()
      it.start()
    }
  }

  /**
   * Block of audio samples with its presentation time.
   */
  data class SampleInfo(
      private val samples: ShortArray,
      val presentationTimeUs: Long) {

    /**
     * Returns the audio sample at the specified position.
     */
    fun getSample(index: Int): Short {
      return samples[index]
    }

    /**
     * Returns the number of samples.
     */
    val sampleCount: Int
      get() = samples.size
  }

  /**
   * Play state of an audio source; [value] matches the play state constants of [AudioTrack].
   */
  enum class State(val value: Int) {
    PAUSED(2),
    PLAYING(3),
    STOPPED(1);

    companion object
  }

  /**
   * Audio track of the mixer. Its samples are interpolated from its [sampleRate] to the
   * sample rate of the mixer.
   */
  inner class Track(sampleRate: Int) {

    /**
     * The audio sample rate of this source.
     */
    private var sampleRate: Int = sampleRate

    /**
     * The minimum buffer size for the [sampleRate] of this track.
     */
    private val minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)

    /**
     * Duration of the audio buffer in nanoseconds, computed from [minBufferSize] and [sampleRate].
     */
    private val bufferDurationNs = minBufferSize * TimeUnits.convert(1L, TimeUnit.SECONDS, TimeUnit.NANOSECONDS) / this.sampleRate

    /**
     * Queue of the incoming sample blocks.
     */
    private val queuedSampleInfo = LinkedBlockingQueue<SampleInfo>(5)

    /**
     * Empty buffer use when there is no better data available
     */
    private var emptySampleInfo = SampleInfo(shortArrayOf(0), -1)

    /**
     * Double buffer that stores the samples that should be used to fill the source buffer.
     */
    private val sampleInfo: Array<SampleInfo> = arrayOf<SampleInfo>(emptySampleInfo, emptySampleInfo)

    /**
     * When set, filled buffers contain silence.
     */
    private var muteBuffer: Boolean = false

    /**
     * [System.nanoTime] at the switch to the current sample block, -1 if it has no presentation time.
     */
    private var setNextSampleOffsetNs: Long = 0
    private var readOffset: Int = 0

    /**
     * Fills [buffer] with the samples of this track, interpolated to [sampleRate], using the
     * double buffer.
     *
     * If the track is muted the buffer is filled with zeros.
     *
     * Always returns true.
     */
    fun fillBuffer(buffer: ShortArray, sampleRate: Int): Boolean {
      // E.g. a 44100 Hz track into a 48000 Hz mixer gives a ratio of 0.91875, so output index 10
      // reads source position 9.1875 and blends samples 9 and 10 with weights 0.8125 and 0.1875.
      val ratio = this.sampleRate.toFloat() / sampleRate
      for (i in buffer.indices) {
        var interpolation: Short;
        if (ratio == 1f) {
          interpolation = getSampleAt(i)
        } else {
          val i1 = ratio * i + readCarry
          val wManual = i1 - floor(i1)
          // For a whole-number position ceil equals floor and the weight is 0.
          val i2 = ceil(i1).toInt()
          val v1 = getSampleAt(i1.toInt())
          val v2 = getSampleAt(i2)
          interpolation = (v1 * (1 - wManual) + v2 * wManual).toInt().toShort();
        }

        buffer[i] = interpolation
        // Samples are still read while muted, so the track keeps advancing through its blocks.
        if (muteBuffer) {
          buffer[i] = 0
        }
      }

      // The next fill starts right after the source samples this one used; the fraction carries over.
      val advance = ratio * buffer.size + readCarry
      readOffset += advance.toInt()
      readCarry = advance - advance.toInt()
      return true
    }

    /**
     * Fraction of a source sample the last fill used beyond [readOffset].
     */
    private var readCarry = 0f

    /**
     * Gets the sample at a specific index from the [sampleInfo] double buffer.
     * A negative offset reads from the previous buffer; an offset past the end switches to the
     * next buffer and adjusts the [readOffset].
     */
    private fun getSampleAt(indexPosition: Int): Short {
      var sampleOffset = readOffset + indexPosition
      if (sampleOffset < 0) {
        // The other slot still holds the previous block; the offset counts from its end, e.g. -3
        // in a 1024-sample block reads index 1021.
        val curSampleInfo = sampleInfo[(bufferIndex + 1) % 2]
        return curSampleInfo.getSample(curSampleInfo.sampleCount + sampleOffset)
      }

      var curSampleInfo = sampleInfo[bufferIndex]
      if (sampleOffset >= curSampleInfo.sampleCount) {
        // Keeps readOffset relative to the new block.
        readOffset -= curSampleInfo.sampleCount
        bufferIndex = (bufferIndex + 1) % 2
        // The 1 ns timeout keeps the mixer from waiting on producers; an empty queue yields the
        // one-sample silent block.
        val polledSampleInfo = queuedSampleInfo.poll(1, TimeUnit.NANOSECONDS)
        sampleInfo[bufferIndex] = polledSampleInfo ?: emptySampleInfo
        curSampleInfo = sampleInfo[bufferIndex]
        if (curSampleInfo.presentationTimeUs >= 0) {
          // Microseconds to nanoseconds, paired with the System.nanoTime of the switch.
          _currentDurationNs = curSampleInfo.presentationTimeUs * 1000
          setNextSampleOffsetNs = System.nanoTime()
        } else {
          setNextSampleOffsetNs = -1L
        }
        sampleOffset = readOffset + indexPosition
      }
      return curSampleInfo.getSample(sampleOffset)
    }

    /**
     * Presentation time of the last sample block that had one, in nanoseconds; -1 before that.
     */
    private var _currentDurationNs = -1L

    /**
     * Buffer index of the [sampleInfo] double buffer.
     */
    private var bufferIndex = 0
  }

  companion object {

    /**
     * Default instance of the audio mixer.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    @JvmField
    val defaultInstance: MultiAudio = MultiAudio()

    /**
     * Adds 2 samples weighted by [firstInRelationToSecond] and returns the result clamped to the 16 bit sample range.
     */
    fun Short.mixSample(second: Short, firstInRelationToSecond: Float = 0f) =
        (this * minFloat(1f - firstInRelationToSecond, 1f) + second * minFloat(firstInRelationToSecond + 1f, 1f)).roundToInt().coerceIn(-32768, 32767)

    /**
     * [mixSample] called as a plain function (PCMChannelConverter's calls).
     */
    @JvmName("mixSamples")
    fun mixSample(first: Short, second: Short, firstInRelationToSecond: Float = 0f) =
        first.mixSample(second, firstInRelationToSecond)

    /**
     * Mixes [samplesToAdd] into [result].
     */
    fun mixInto(result: ShortArray, samplesToAdd: ShortArray, firstInRelationToSecond: Float = 0f): Unit {
      // Both arrays must match in length, or the call throws.
      if (result.size != samplesToAdd.size) throw IllegalArgumentException("array size must be equal")
      for (i in result.indices) {
        // With the default weight both samples count fully, so this is a clamped sum, e.g. 30000 +
        // 10000 gives 32767.
        result[i] = result[i].mixSample(samplesToAdd[i], firstInRelationToSecond).toShort()
      }
    }
  }
}
