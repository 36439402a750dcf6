/*
 * Draws a video timeline as a strip of thumbnail frames with a trim range, two range handles, a
 * playhead and an optional duration label, and turns touch drags into new start, end and playback
 * times. Times flow through six replaceable lambdas (get and set for start, end and current time),
 * which default to the selected VideoPart or to TrimSettings and VideoState. timeToPosition and
 * convertPosToTime map those nanosecond times to pixels through timeViewZoom and timeViewOffset. A
 * touch down picks a DraggedThump and starts startHandleUpdateLoop, which reposts itself each UI
 * pass to apply edge acceleration, limit checks and tooltip text until the pointer goes up.
 * Thumbnails are requested from a VideoThumbnailGenerator acquired on attach and arrive through a
 * callback into per-source FrameCache maps guarded by frameCacheLock; requests still pending under
 * requestLock are closed once draw stops showing their frame or b tears the view down.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.annotation.AttrRes
import com.renratro.android.obfuscated.BitmapPlaceholder
import com.renratro.android.obfuscated.FrameCache
import com.renratro.android.obfuscated.MultiRect
import com.renratro.android.obfuscated.Strings
import com.renratro.android.obfuscated.Styleable
import com.renratro.android.obfuscated.ThemeColors
import com.renratro.android.obfuscated.ThemeReader
import com.renratro.android.obfuscated.TimeConversion
import com.renratro.android.obfuscated.TransformedMotionEvent
import com.renratro.android.obfuscated.UiAttrs
import com.renratro.android.obfuscated.ValueAnimators
import com.renratro.android.obfuscated.VideoPart
import com.fullstory.FS
import com.fullstory.instrumentation.FSDraw
import java.io.Closeable
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.concurrent.write
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.video.VideoThumbnailGenerator
import ly.img.android.pesdk.backend.model.chunk.RectRecycler
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.chunk.setRecycler
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUIView
import ly.img.android.pesdk.kotlin_extension.b
import ly.img.android.pesdk.kotlin_extension.d
import ly.img.android.pesdk.kotlin_extension.e
import ly.img.android.pesdk.kotlin_extension.f
import ly.img.android.pesdk.kotlin_extension.g
import ly.img.android.pesdk.kotlin_extension.h
import ly.img.android.pesdk.kotlin_extension.j
import ly.img.android.pesdk.utils.TimeUtils

/**
 * The constructor arguments go to ImgLyUIView, and the same attribute set and style values are
 * handed to themeReader in the first init block.
 */
open class TrimSlider @JvmOverloads constructor(
    context: Context, set: AttributeSet? = null,
    defStyleAttr: Int = 0, defStyleRes: Int = 0,
) : ImgLyUIView(context, set, defStyleAttr, defStyleRes), FSDraw {

    /**
     * These defaults are shared by every instance. The property delegates below read them while a
     * slider is constructed, so changing one affects only sliders created afterwards.
     */
    companion object {
        @JvmField
        var DEFAULT_SHOW_TIME_IN_MIN_LABEL = false
        @JvmField
        var DEFAULT_SHOW_TIME_IN_MAX_LABEL = false
        @JvmField
        var DEFAULT_DISPLAY_FRAMES = false
        @JvmField
        var DEFAULT_TARGET_FRAME_IMAGE_ASPECT = 0.34090909f
        /**
         * Width-to-height ratio of one frame tile. Draw multiplies it by the span height to decide
         * how many tiles fit across.
         */
        @JvmField
        var DEFAULT_TIME_LINE_OUTSIDE_ALPHA = 0.30f
        /**
         * Fraction of opacity that frames outside the trim range keep. fadeOutsidePaint turns it
         * into its alpha byte.
         */
        @JvmField
        var DEFAULT_TIME_LINE_THUMP_PADDING = 4f
        @JvmField
        var DEFAULT_TIME_LINE_THUMB_WITH = 4f
        @JvmField
        var DEFAULT_TIME_LINE_RANGE_CORNER_RADIUS = 4f
        @JvmField
        var DEFAULT_TIME_LINE_RANGE_THUMB_WITH = 24f
        @JvmField
        var DEFAULT_TIME_LINE_RANGE_BORDER_THICKNESS = 4f
        @JvmField
        var DEFAULT_TIME_LINE_RANGE_THUMB_MARK_WIDTH = 8f
        @JvmField
        var DEFAULT_TIME_LINE_RANGE_THUMB_MARK_HEIGHT = 20f
        @JvmField
        var DEFAULT_TIME_LINE_RANGE_THUMB_MARK_THICKNESS = 2f
        /**
         * Pixels added by grow() around each handle and around the playhead when a touch down is
         * hit-tested.
         */
        @JvmField
        var DEFAULT_TIME_LINE_RANGE_THUMB_TOUCH_OFFSET = 46f
        /**
         * Distance outside the span edges, multiplied by b_3 when read, past which a move event
         * starts producing accelerationValue.
         */
        @JvmField
        var DEFAULT_TIME_LINE_ACCELERATION_OFFSET = 23f
        /**
         * Milliseconds over which the handle color fades back from the limit color after
         * limitReached was last set to true.
         */
        @JvmField
        var DEFAULT_LIMIT_REACHED_COLOR_ANIMATION_TIME = 500L
        /**
         * Each of these holds a theme attribute id, not a color. The properties below resolve it
         * through ThemeColors.resolveColor when the slider is built.
         */
        @AttrRes
        @JvmField
        var DEFAULT_TIME_LINE_THUMB_COLOR = UiAttrs.thumbColor
        @AttrRes
        @JvmField
        var DEFAULT_TIME_LINE_RANGE_THUMB_HAS_DEFAULT_COLOR = UiAttrs.rangeThumbDefaultColor
        @AttrRes
        @JvmField
        var DEFAULT_TIME_LINE_RANGE_THUMB_LIMIT_REACHED_COLOR = UiAttrs.rangeThumbLimitReachedColor
        @AttrRes
        @JvmField
        var DEFAULT_TIME_LINE_RANGE_THUMB_MARK_LIMIT_COLOR = UiAttrs.rangeThumbMarkLimitColor
        @AttrRes
        @JvmField
        var DEFAULT_TIME_LINE_RANGE_THUMB_COLOR = UiAttrs.rangeThumbColor
        @AttrRes
        @JvmField
        var DEFAULT_TIME_LINE_RANGE_THUMB_MARK_COLOR = UiAttrs.thumbColor
        @AttrRes
        @JvmField
        var DEFAULT_DURATION_TIME_BACKGROUND_COLOR = UiAttrs.durationBackgroundColor
        @AttrRes
        @JvmField
        var DEFAULT_DURATION_TIME_TEXT_COLOR = UiAttrs.durationTextColor
        @AttrRes
        @JvmField
        var DEFAULT_TIME_LINE_SELECTED_AREA_COLOR = UiAttrs.selectedAreaColor
    }

    /**
     * Names what a drag moves: SCROLL shifts the whole range while keeping its length, START and
     * END move one handle, and TIME moves the playhead. A null currentDraggingThump means no drag
     * is active.
     */
    enum class DraggedThump {
        SCROLL, START, TIME, END
    }

    /**
     * Collects the delegated properties below, each given a default and a TrimSlider styleable
     * index; readAttributes in the following init block receives the attribute set and style
     * values for them.
     */
    val themeReader = ThemeReader(Styleable.TrimSlider)
    var advancedInformationMode by themeReader.booleanProperty(false, Styleable.TrimSlider_advancedInformationMode)
    var showTimeInMinLabel by themeReader.booleanProperty(DEFAULT_SHOW_TIME_IN_MIN_LABEL, Styleable.TrimSlider_showTimeInMinLabel)
    var showTimeInMaxLabel by themeReader.booleanProperty(DEFAULT_SHOW_TIME_IN_MAX_LABEL, Styleable.TrimSlider_showTimeInMaxLabel)
    var targetFrameImageAspect by themeReader.floatProperty(DEFAULT_TARGET_FRAME_IMAGE_ASPECT, Styleable.TrimSlider_targetFrameImageAspect)
    var timeLineOutsideAlpha by themeReader.floatProperty(DEFAULT_TIME_LINE_OUTSIDE_ALPHA, Styleable.TrimSlider_timeLineOutsideAlpha)
    var timeLineThumpPadding by themeReader.dimenProperty(DEFAULT_TIME_LINE_THUMP_PADDING * b_3, Styleable.TrimSlider_timeLineThumpPadding)
    var timeLineThumbWidth by themeReader.dimenProperty(DEFAULT_TIME_LINE_THUMB_WITH * b_3, Styleable.TrimSlider_timeLineThumbWidth)
    var timeLineRangeCornerRadius by themeReader.dimenProperty(DEFAULT_TIME_LINE_RANGE_CORNER_RADIUS * b_3, Styleable.TrimSlider_timeLineRangeCornerRadius)
    var timeLineRangeThumbWidth by themeReader.dimenProperty(DEFAULT_TIME_LINE_RANGE_THUMB_WITH * b_3, Styleable.TrimSlider_timeLineRangeThumbWidth)
    var timeLineRangeBorderThickness by themeReader.dimenProperty(DEFAULT_TIME_LINE_RANGE_BORDER_THICKNESS * b_3, Styleable.TrimSlider_timeLineRangeBorderThickness)
    var timeLineRangeThumbMarkWidth by themeReader.dimenProperty(DEFAULT_TIME_LINE_RANGE_THUMB_MARK_WIDTH * b_3, Styleable.TrimSlider_timeLineRangeThumbMarkWidth)
    var timeLineRangeThumbMarkHeight by themeReader.dimenProperty(DEFAULT_TIME_LINE_RANGE_THUMB_MARK_HEIGHT * b_3, Styleable.TrimSlider_timeLineRangeThumbMarkHeight)
    var timeLineRangeThumbMarkThickness by themeReader.dimenProperty(DEFAULT_TIME_LINE_RANGE_THUMB_MARK_THICKNESS * b_3, Styleable.TrimSlider_timeLineRangeThumbMarkThickness)
    var timeLineRangeThumbTouchOffset by themeReader.dimenProperty(DEFAULT_TIME_LINE_RANGE_THUMB_TOUCH_OFFSET * b_3, Styleable.TrimSlider_timeLineRangeThumbTouchOffset)
    var accelerationOffset by themeReader.dimenProperty(DEFAULT_TIME_LINE_ACCELERATION_OFFSET * b_3, Styleable.TrimSlider_accelerationOffset)
    /**
     * In pixels, bounds how far timeViewOffset may follow a dragged handle in
     * startHandleUpdateLoop.
     */
    var rubberBandOffset by themeReader.dimenProperty(b_3 * 10f, Styleable.TrimSlider_rubberBandOffset)
    /**
     * When true, formatDuration shows the frame within the second instead of tenths of a second.
     */
    var displayFrameInsteadOfFractionOfSecond by themeReader.booleanProperty(DEFAULT_DISPLAY_FRAMES, Styleable.TrimSlider_displayFrameInsteadOfFractionOfSecond)
    var limitReachedColorAnimationTime by themeReader.intProperty(DEFAULT_LIMIT_REACHED_COLOR_ANIMATION_TIME.toInt(), Styleable.TrimSlider_limitReachedColorAnimationTime)
    var timeLineThumbColor by themeReader.intProperty(ThemeColors.resolveColor(context, DEFAULT_TIME_LINE_THUMB_COLOR, null), Styleable.TrimSlider_timeLineThumbColor)
    var timeLineRangeThumbHasDefaultColor by themeReader.intProperty(ThemeColors.resolveColor(context, DEFAULT_TIME_LINE_RANGE_THUMB_HAS_DEFAULT_COLOR, null), Styleable.TrimSlider_timeLineRangeThumbHasDefaultColor)
    var timeLineRangeThumbLimitReachedColor by themeReader.intProperty(ThemeColors.resolveColor(context, DEFAULT_TIME_LINE_RANGE_THUMB_LIMIT_REACHED_COLOR, null), Styleable.TrimSlider_timeLineRangeThumbLimitReachedColor)
    var timeLineRangeThumbMarkLimitColor by themeReader.intProperty(ThemeColors.resolveColor(context, DEFAULT_TIME_LINE_RANGE_THUMB_MARK_LIMIT_COLOR, null), Styleable.TrimSlider_timeLineRangeThumbMarkLimitColor)
    var timeLineRangeThumbColor by themeReader.intProperty(ThemeColors.resolveColor(context, DEFAULT_TIME_LINE_RANGE_THUMB_COLOR, null), Styleable.TrimSlider_timeLineRangeThumbColor)
    var timeLineRangeThumbMarkColor by themeReader.intProperty(ThemeColors.resolveColor(context, DEFAULT_TIME_LINE_RANGE_THUMB_MARK_COLOR, null), Styleable.TrimSlider_timeLineRangeThumbMarkColor)
    var durationTimeBackgroundColor by themeReader.intProperty(ThemeColors.resolveColor(context, DEFAULT_DURATION_TIME_BACKGROUND_COLOR, null), Styleable.TrimSlider_durationTimeBackgroundColor)
    var durationTimeTextColor by themeReader.intProperty(ThemeColors.resolveColor(context, DEFAULT_DURATION_TIME_TEXT_COLOR, null), Styleable.TrimSlider_durationTimeTextColor)
    var timeLineSelectedAreaColor by themeReader.intProperty(ThemeColors.resolveColor(context, DEFAULT_TIME_LINE_SELECTED_AREA_COLOR, null), Styleable.TrimSlider_timeLineSelectedAreaColor)
    /**
     * With auto zoom, a touch on the playhead drags TIME, a touch elsewhere drags SCROLL, and
     * updateFocus zooms the range to fill the span. Without it, every touch that misses a handle
     * drags TIME and updateFocus does nothing.
     */
    var autoZoomEnabled by themeReader.booleanProperty(true, Styleable.TrimSlider_autoZoomEnabled)
    /**
     * Sent to videoState.n0 on a touch down, combined with whether any element was hit.
     */
    var pauseWhenSeeking by themeReader.booleanProperty(true, Styleable.TrimSlider_pauseWhenSeeking)
    var drawInsideSelectedArea by themeReader.booleanProperty(false, Styleable.TrimSlider_drawInsideSelectedArea)
    var drawOutsideSelectedArea by themeReader.booleanProperty(true, Styleable.TrimSlider_drawOutsideSelectedArea)
    /**
     * When true, handle and mark colors blend continuously toward the limit colors. When false,
     * the handle switches only once limitAnimationFraction exceeds 0.9, and the marks keep their
     * normal color.
     */
    var interpolateIndicatorColor by themeReader.booleanProperty(true, Styleable.TrimSlider_interpolateIndicatorColor)

    /**
     * Kotlin runs property initializers and init blocks in declaration order. This call therefore
     * comes after every themed delegate above exists and before the paints below read their
     * values.
     */
    init {
        themeReader.readAttributes(context, set, defStyleAttr, defStyleRes)
    }

    var minVisibleTimeInNano = 0L
    var maxVisibleTimeInNano = Long.MAX_VALUE
        set(value) {
            // A value of zero or less is stored as Long.MAX_VALUE, which then serves as the upper
            // visible bound in maxVisibleDurationInNano and draw.
            field = if (value <= 0L) Long.MAX_VALUE else value
        }

    /**
     * Composition parts come from here when no selectedVideo is set; getPartAtNanoTime asks it.
     */
    private val videoComposition by stateHandlerResolve<VideoCompositionSettings>()
    private val trimSettings by stateHandlerResolve<TrimSettings>()
    private val videoState by stateHandlerResolve<VideoState>()
    private val loadState by stateHandlerResolve<LoadState>()

    private var tooltip: ImgLyTooltip? = null

    /**
     * Fair read-write lock over bitmapCaches: the thumbnail callback writes under it and
     * getFrameBitmap reads. Wherever both locks are held, frameCacheLock is taken first and
     * requestLock inside it.
     */
    private val frameCacheLock = ReentrantReadWriteLock(true)

    /**
     * One FrameCache per VideoSource, keyed by source time in nanoseconds. Each is created on
     * demand, with capacity argument 1000, when the first thumbnail for that source arrives.
     */
    private val bitmapCaches: HashMap<VideoSource, FrameCache<Long, Bitmap>> = HashMap()

    /**
     * Two reusable rects, one for the left edge and one for the right, rewritten in onLayout
     * instead of allocated on every layout.
     */
    private val systemGestureExclusionRects: MutableList<Rect> = mutableListOf(Rect(), Rect())

    /**
     * The running updateFocus animation. It is cancelled before a new one starts, so two
     * animations never drive zoom and offset at once.
     */
    private var zoomAnimator: Animator? = null

    /**
     * When false, draw skips the handle frame, the marks and the duration label, and a touch down
     * can neither grab a handle nor scroll.
     */
    var controlsEnabled = true
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Computed once on first read from the loaded source's frame rate, or 60.0 when none is
     * available. A source loaded later does not change it.
     */
    val singleFrameDuration: Long by lazy {
        VideoSource.framesDurationInNano(1, loadState.getVideoSource()?.fetchFormatInfo()?.frameRate ?: 60.0)
    }

    /**
     * Open thumbnail requests keyed by frame index. The Closeable returned by requestThumbnail is
     * closed when the frame leaves view or the view is torn down, and the callback removes the
     * entry when the frame arrives.
     */
    private val pendingThumbnailRequests: MutableMap<Int, Closeable> = LinkedHashMap()
    private val requestLock = ReentrantLock()
    /**
     * Stores a delivered frame and redraws through postInvalidate, which Android allows from any
     * thread.
     */
    private val thumbnailReceivedCallback: (VideoThumbnailGenerator.FrameRequest) -> Unit = {
        frameCacheLock.write {
            // The payload is the frameIndex that getFrameBitmap passed to requestThumbnail, so it
            // matches the pendingThumbnailRequests key.
            val key = it.payload as Int
            val cache = bitmapCaches.getOrPut(it.videoSource) {
                FrameCache(1000)
            }

            // Stored under source time, the same key getFrameBitmap reads with.
            cache.put(it.timeInNanoseconds, it.result)

            requestLock.withLock {
                pendingThumbnailRequests.remove(key)
            }
        }
        postInvalidate()
    }

    private var thumbnailGenerator: VideoThumbnailGenerator? = null

    /**
     * Time that, together with minVisibleTimeInNano, lands exactly at paddingLeft in
     * timeToPosition. Setting it redraws.
     */
    private var timeViewOffset: Long = 0L
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Scale of the timeline: at 1 the whole maxVisibleDurationInNano spans spanWidth, at 4 a
     * quarter of it does. It is public with a setter so ObjectAnimator in updateFocus can find it
     * by name.
     */
    var timeViewZoom: Float = 1f
        set(value) {
            field = value
            invalidate()
        }

    /**
     * When false, the trimSettings bound checks in startHandleUpdateLoop are off, so those checks
     * produce no bound tooltip and no limit color.
     */
    var checkLimits: Boolean = true

    /**
     * When set, the slider trims this single part. Times come from and go to it, bound checks and
     * the limit color animation are off, and thumbnails come from its source only.
     */
    var selectedVideo: VideoPart? = null
        set(value) {
            field = value
            invalidate()
        }

    init {
        // The range bar is always laid out left to right
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR)
    }

    // Stays true while the default start and end setters are installed
    private var timeCallbacksChanged = true

    private val fillPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    /**
     * DST_IN keeps existing frame pixels scaled by this paint's alpha. With timeLineOutsideAlpha
     * 0.30, the alpha byte is 76.5 rounded to 77, giving 0x4DFFFFFF, so about 30 % of each pixel
     * stays.
     */
    private val fadeOutsidePaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        color = (timeLineOutsideAlpha * 255).roundToInt() shl 24 or 0xFFFFFF
    }

    /**
     * DST_OVER paints only where the layer is still transparent. It therefore fills the hole that
     * clearPaint cut in the handle frame without covering the frame.
     */
    private var selectedAreaPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
        color = timeLineSelectedAreaColor
        style = Paint.Style.FILL
    }

    private var rangeThumbPaint = Paint().apply {
        isAntiAlias = true
        color = timeLineRangeThumbColor
        style = Paint.Style.FILL
    }

    private var rangeThumbMarkPaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = timeLineRangeThumbMarkThickness
        color = timeLineRangeThumbMarkColor
    }

    private var durationBackgroundPaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = timeLineRangeThumbMarkThickness
        color = durationTimeBackgroundColor
        style = Paint.Style.FILL
    }

    private var durationTextPaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = timeLineRangeThumbMarkThickness
        color = durationTimeTextColor
    }

    /**
     * DST_OUT with the default opaque color erases the destination, cutting the inside of the
     * range out of the filled handle rectangle.
     */
    private var clearPaint = Paint().apply {
        isAntiAlias = true
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }

    private val timeLineThumbPaint = Paint().apply {
        isAntiAlias = true
        color = timeLineThumbColor
    }

    /**
     * Default start: the selected part's start, else trimSettings.q0(). Replacing it changes what
     * startTimeInNanoseconds returns for every draw and touch path.
     */
    var getStartTimeInNanoseconds: () -> Long = {
        selectedVideo?.startTimeInNanoseconds ?: trimSettings.q0()
    }

    /**
     * Default start setter: coerces the value into 0..h(end − 500_000_000 ns, 0), using the
     * selected part's end or endTimeInNanoseconds.
     */
    var setStartTimeInNanoseconds: (startInNanoseconds: Long) -> Unit = { newValue ->
        val selectedVideo = selectedVideo
        if (selectedVideo != null) {
            selectedVideo.startTimeInNanoseconds =
                newValue.coerceIn(0L, h(selectedVideo.endTimeInNanoseconds - 500_000_000L, 0L))
        } else {
            trimSettings.z0(newValue.coerceIn(0L, h(endTimeInNanoseconds - 500_000_000L, 0L)))
        }
    }
        set(value) {
            // With any custom setter installed, setStartAndDuration assigns start and end one by
            // one instead of calling trimSettings.y0.
            timeCallbacksChanged = false
            field = value
        }

    /**
     * Reads the playhead from videoState.X(), mapped into the selected part's source time when a
     * part is set, and combines it with the start through h.
     */
    var getCurrentTimeInNanoseconds: () -> Long = {
        h(
            selectedVideo?.toSourceTime(videoState.X()) ?: videoState.X(),
            startTimeInNanoseconds
        )
    }

    /**
     * Coerces the request into start..end, converts it to composition time for a selected part,
     * and sends that plus singleFrameDuration − 1 to videoState.l0. It returns the coerced time
     * before conversion, which the currentTimeInNanoseconds setter keeps. Example: with a range of
     * 2–8 s, a request for 9 s keeps 8 s and sends 8 s + singleFrameDuration − 1 ns.
     */
    var setCurrentTimeInNanoseconds: (timeInNanoseconds: Long) -> Long = {
        val newCurrentTime = it.coerceIn(startTimeInNanoseconds, endTimeInNanoseconds)

        videoState.l0((selectedVideo?.toCompositionTime(newCurrentTime) ?: newCurrentTime) + singleFrameDuration - 1L)

        newCurrentTime
    }

    /**
     * A negative stored end, whether from the part or from trimSettings.j0(), is read as the full
     * videoDurationInNanoseconds.
     */
    var getEndTimeInNanoseconds: () -> Long = {
        val endTime = selectedVideo?.endTimeInNanoseconds ?: trimSettings.j0()
        if (endTime < 0L) videoDurationInNanoseconds else endTime
    }

    /**
     * Default end setter: the end is capped at the part's or the video's duration, and its lower
     * bound is built with d from start + 500_000_000 ns and the video duration.
     */
    var setEndTimeInNanoseconds: (endInNanoseconds: Long) -> Unit = { newValue ->
        val selectedVideo = selectedVideo
        if (selectedVideo != null) {
            selectedVideo.endTimeInNanoseconds = newValue.coerceIn(
                d(selectedVideo.startTimeInNanoseconds + 500_000_000L, videoDurationInNanoseconds),
                selectedVideo.videoDurationInNanoseconds
            )
        } else {
            trimSettings.v0(
                newValue.coerceIn(
                    d(startTimeInNanoseconds + 500_000_000L, videoDurationInNanoseconds),
                    videoDurationInNanoseconds
                )
            )
        }
    }
        set(value) {
            timeCallbacksChanged = false
            field = value
        }

    /**
     * Clears the flag so the framework calls draw for this view even if a parent class set it.
     */
    init {
        setWillNotDraw(false)
    }

    /**
     * Lazy, so it copies durationTextPaint through Paint.set only when the first duration label is
     * drawn. Later changes to durationTextPaint are not seen.
     */
    val drawableFont: DrawableFont by lazy {
        val font = DrawableFont(Typeface.DEFAULT)
        font.paint.set(durationTextPaint)
        font
    }

    /**
     * Called on pointer up, after videoState.p0(), with the element that was dragged.
     */
    var onSeekDone: (startShifted: DraggedThump) -> Unit = {
    }

    /**
     * With no selected part and the default setters, start and duration go to trimSettings.y0
     * together. Otherwise the start is combined through d with videoDuration − duration, and start
     * and end are assigned one after the other, each through its own coercing setter.
     */
    var setStartAndDuration: (newStart: Long, duration: Long) -> Unit = { newStart, duration ->
        if (selectedVideo == null && timeCallbacksChanged) {
            trimSettings.y0(newStart, duration, TimeUnit.NANOSECONDS)
        } else {
            val newOffset = d(newStart, videoDurationInNanoseconds - duration)

            startTimeInNanoseconds = newOffset
            endTimeInNanoseconds = newOffset + duration
        }
    }

    /**
     * Reused on each draw. It is filled with every pending request key, each drawn frame index is
     * then removed, and whatever remains goes to releaseFrames.
     */
    private val visibleFrameKeys = ArrayList<Int>(10000)

    /**
     * Playhead value shown while TIME is dragged; it holds what setCurrentTimeInNanoseconds
     * returned.
     */
    private var currentTimeInNanosecondsValue = 0L
    private var limitReachedTimeMillis = 0L
    /**
     * The setter stamps limitReachedTimeMillis on every true assignment, and startHandleUpdateLoop
     * assigns on every pass. The fade back to the normal color therefore starts only once the
     * limit stops being reached.
     */
    private var limitReached = false
        set(value) {
            field = value
            if (value) {
                limitReachedTimeMillis = System.currentTimeMillis()
            }
        }
    private var dragStartPosition = 0F
    /**
     * Snapshot taken on touch down. SCROLL moves from dragStartTimeInNanoseconds and keeps
     * dragDurationInNanoseconds, and the acceleration speed divides that duration by the span
     * width.
     */
    private var dragStartTimeInNanoseconds = 0L
    private var dragDurationInNanoseconds = 0L
    var currentDraggingThump: DraggedThump? = null
    /**
     * Signed value from the last move event: negative past the left edge, positive past the right,
     * zero inside. startHandleUpdateLoop applies it as nanoseconds per second.
     */
    private var accelerationValue = 0L

    open var startTimeInNanoseconds: Long
        get() = getStartTimeInNanoseconds()
        set(value) {
            setStartTimeInNanoseconds(value)
            invalidate()
        }

    open var endTimeInNanoseconds: Long
        get() = getEndTimeInNanoseconds()
        set(value) {
            setEndTimeInNanoseconds(value)
            invalidate()
        }

    /**
     * While TIME is dragged, the stored value is returned instead of reading videoState back, so
     * the playhead follows the pointer.
     */
    open var currentTimeInNanoseconds: Long
        get() = if (currentDraggingThump == DraggedThump.TIME) currentTimeInNanosecondsValue else getCurrentTimeInNanoseconds()
        set(value) {
            currentTimeInNanosecondsValue = setCurrentTimeInNanoseconds(value)
            invalidate()
        }

    /**
     * The selected part's duration, else videoState.R().
     */
    val videoDurationInNanoseconds: Long
        get() = selectedVideo?.videoDurationInNanoseconds ?: videoState.R()

    /**
     * Rounded to whole frames per second (29.97 becomes 30), with 60 when no format info exists.
     */
    private val frameRate: Int
        get() = (loadState.getVideoSource()?.fetchFormatInfo()?.frameRate ?: 60.0).roundToInt()

    /**
     * Content width between left and right padding; every time-to-pixel mapping scales by it.
     */
    private val spanWidth: Int
        get() = width - paddingRight - paddingLeft

    /**
     * Frames in the whole video at frameRate: 20 s at 30 fps gives 20_000_000_000 × 30, converted
     * from nanoseconds to seconds by TimeConversion, which is 600.
     */
    private val totalFrameCount: Int
        get() = TimeConversion.toCoarserUnit(
            videoDurationInNanoseconds * frameRate,
            TimeUnit.NANOSECONDS,
            TimeUnit.SECONDS
        ).toInt()

    private val trimDurationInNanoseconds: Long
        get() = endTimeInNanoseconds - startTimeInNanoseconds

    /**
     * True while the start is at or before 0 and the range covers at least
     * maxVisibleDurationInNano. It reads the raw getter lambdas, so overrides of the open
     * properties are bypassed. Draw then uses the default handle color and skips drawInside, and
     * limitReached stays false.
     */
    val hasDefaultValues: Boolean
        get() {
            val startTimeInNanosecondsValue = getStartTimeInNanoseconds()
            val endTimeInNanosecondsValue = getEndTimeInNanoseconds()

            return startTimeInNanosecondsValue <= 0L
                    && endTimeInNanosecondsValue - startTimeInNanosecondsValue >= maxVisibleDurationInNano
        }

    /**
     * Visible span in nanoseconds, from the video duration and maxVisibleTimeInNano −
     * minVisibleTimeInNano combined through d. timeToPosition and convertPosToTime scale by it.
     */
    val maxVisibleDurationInNano: Long
        get() = d(
            videoDurationInNanoseconds,
            maxVisibleTimeInNano - minVisibleTimeInNano
        )

    /**
     * Only whole-trim mode animates. The window lasts limitReachedColorAnimationTime ms after the
     * last true limitReached.
     */
    fun isLimitAnimating(): Boolean =
        selectedVideo == null
                && System.currentTimeMillis() - limitReachedTimeMillis < limitReachedColorAnimationTime

    /**
     * Falls from 1 to 0 over the animation. With a 500 ms animation, 125 ms elapsed and d yielding
     * 125, it is 1 − 125/500 = 0.75.
     */
    fun limitAnimationFraction(): Float = if (isLimitAnimating()) {
        1f - d(
            abs(System.currentTimeMillis() - limitReachedTimeMillis),
            limitReachedColorAnimationTime.toLong()
        ).toFloat() / limitReachedColorAnimationTime
    } else 0f

    /**
     * A duration of 1 ns or less counts as no video; onTouchEvent then handles nothing and draw
     * skips the frame strip.
     */
    fun hasDuration(): Boolean = videoDurationInNanoseconds > 1L

    /**
     * The generator is acquired only when none is held, and b releases it. Layout is requested on
     * the next loop pass rather than immediately.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (thumbnailGenerator == null) {
            thumbnailGenerator = VideoThumbnailGenerator.acquire()
        }
        post { requestLayout() }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Gesture exclusion exists from API 29. The two strips match the system gesture insets at
        // each side, so touches there reach this view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val systemGestureInsets = rootView.rootWindowInsets.systemGestureInsets
            systemGestureExclusionRects[0].set(0, 0, systemGestureInsets.left, height)
            systemGestureExclusionRects[1].set(width - systemGestureInsets.right, 0, width, height)
            setSystemGestureExclusionRects(systemGestureExclusionRects)
        }
    }

    /**
     * Refocuses without the 500 ms animation, so zoom and offset match the range at once.
     */
    override fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight)
        if (parent != null) {
            a_4 = true
        }
        updateFocus(false)
    }

    /**
     * Touch down picks what to drag, move applies it, and up ends it. Every rect and event copy is
     * tagged with setRecycler pool and released by pool.recycle() after super.onTouchEvent.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(rawEvent: MotionEvent): Boolean {
        val pool = RecyclerMark.d.obtain()
        val handled: Boolean = if (hasDuration()) {
            val event = TransformedMotionEvent.obtain(rawEvent) setRecycler pool
            if (event.isPointerDown()) {
                dragStartPosition = timeToPosition(startTimeInNanoseconds)
                dragStartTimeInNanoseconds = startTimeInNanoseconds
                dragDurationInNanoseconds = endTimeInNanoseconds - startTimeInNanoseconds

                // Handles are tested before the playhead, and the start handle before the end one.
                // Where the grown hit areas overlap on a short range, the start handle wins.
                val thumbHit = if (controlsEnabled && event.isInside(
                        (obtainStartThumbRect() setRecycler pool).apply { grow(timeLineRangeThumbTouchOffset) }
                    )
                ) {
                    currentDraggingThump = DraggedThump.START
                    true
                } else if (controlsEnabled && event.isInside(
                        (obtainEndThumbRect() setRecycler pool).apply { grow(timeLineRangeThumbTouchOffset) }
                    )
                ) {
                    currentDraggingThump = DraggedThump.END
                    true
                } else if (autoZoomEnabled) {
                    // The playhead's hit area is its rect grown by the same touch offset.
                    val timeThumbRect = (obtainContentRect() setRecycler pool).apply { grow(timeLineRangeThumbTouchOffset) }
                    if (event.isInside(timeThumbRect)) {
                        currentDraggingThump = DraggedThump.TIME
                        true
                    } else if (controlsEnabled) {
                        currentDraggingThump = DraggedThump.SCROLL
                        true
                    } else {
                        currentDraggingThump = null
                        false
                    }
                } else {
                    currentDraggingThump = DraggedThump.TIME
                    true
                }

                // Started on every down. It reposts itself only while currentDraggingThump is set,
                // so a miss runs it once.
                startHandleUpdateLoop()

                if (thumbHit) {
                    tooltip?.hide()
                    // New tooltip with empty text; the next posted pass of startHandleUpdateLoop
                    // sets its text and position.
                    tooltip = ImgLyTooltip.r.attachTo(this, "")
                    videoState.n0(
                        currentDraggingThump != null && pauseWhenSeeking,
                        currentDraggingThump != DraggedThump.TIME
                    )
                }
                thumbHit
            } else if (event.isPointerUp()) {
                tooltip?.hide()
                tooltip = null
                val thump = currentDraggingThump
                if (thump != null) {
                    videoState.p0()
                    onSeekDone.invoke(thump)
                    currentDraggingThump = null
                }
                updateFocus()
                false
            } else {
                val viewRect = obtainSpanRect() setRecycler pool
                val diff = event.obtainTransformDifference() setRecycler pool

                // Dragging beyond the span edges moves the range faster the further out the pointer is
                val speed = dragDurationInNanoseconds / viewRect.width
                val accelerationStart = viewRect.getLeft() - accelerationOffset
                val accelerationEnd = viewRect.getRight() + accelerationOffset
                val position = diff.currentX
                // Speed is nanoseconds of range per span pixel at touch down: a 5 s range on a
                // 1000 px span gives 5_000_000. Ten pixels past the outer edge make speed ×
                // distance × 20 = 1_000_000_000 before f is applied.
                accelerationValue = (
                        if (position < accelerationStart) -f(speed * (accelerationStart - position) * 20, 1f)
                        else if (position > accelerationEnd) f(speed * (position - accelerationEnd) * 20, 1f)
                        else 0f
                        ).roundToLong()

                // Pointer time from convertPosToTime, shared by START, END and TIME.
                val time = convertPosToTime(diff.currentX)
                val thump = currentDraggingThump
                if (thump != null) {
                    when (thump) {
                        DraggedThump.SCROLL -> {
                            // distanceX is applied to dragStartTimeInNanoseconds, the start at
                            // touch down, rather than to the current start. Without auto zoom, its
                            // sign flips.
                            val delta = diff.distanceX
                            // Example: 100 px on a 1000 px span at zoom 4 with a 20 s visible
                            // duration moves 100 × 20_000_000_000 / 4000 = 500_000_000 ns.
                            val timeDelta = ((if (!autoZoomEnabled) -delta else delta) * maxVisibleDurationInNano
                                    / (spanWidth * timeViewZoom)).roundToLong()
                            val newStart = h(dragStartTimeInNanoseconds - timeDelta, 0L)
                            setStartAndDuration.invoke(newStart, dragDurationInNanoseconds)
                            // The playhead is pinned to the range start while scrolling, and
                            // updateFocus(false) snaps the view onto the moved range.
                            currentTimeInNanoseconds = startTimeInNanoseconds
                            updateFocus(false)
                        }
                        DraggedThump.START -> {
                            // The playhead follows the dragged handle by reading back the coerced
                            // start, not the raw pointer time.
                            startTimeInNanoseconds = time
                            currentTimeInNanoseconds = startTimeInNanoseconds
                        }
                        DraggedThump.TIME -> currentTimeInNanoseconds = time
                        DraggedThump.END -> {
                            endTimeInNanoseconds = time
                            currentTimeInNanoseconds = endTimeInNanoseconds
                        }
                    }
                    true
                } else {
                    // Without a dragged element, the playhead still moves to just before the
                    // pointer time, and the event stays unhandled.
                    currentTimeInNanoseconds = time - 1L
                    false
                }
            }
        } else {
            false
        }

        postInvalidate()
        // super.onTouchEvent runs only for unhandled events, because || stops at a true handled.
        val result = handled || super.onTouchEvent(rawEvent)
        pool.recycle()
        return result
    }

    /**
     * Zoom is video duration over range length and offset is the range start. When
     * maxVisibleDurationInNano equals the video duration and minVisibleTimeInNano is 0, this puts
     * the range across the full span. Example: a 20 s video trimmed to 4–9 s gives zoom 4 and
     * offset 4 s, so 4 s maps to paddingLeft and 9 s to paddingLeft + spanWidth.
     */
    fun updateFocus(animate: Boolean = true) {
        if (autoZoomEnabled) {
            zoomAnimator?.cancel()

            val duration = h(
                endTimeInNanoseconds - startTimeInNanoseconds,
                1L
            )
            val zoom = videoDurationInNanoseconds.toFloat() / duration
            val offset = startTimeInNanoseconds

            if (animate) {
                // ObjectAnimator finds timeViewZoom by name through its public setter.
                // timeViewOffset is private, so it is set from the ValueAnimators callback. Both
                // run for 500 ms after a 100 ms delay, and every step redraws through the property
                // setters.
                zoomAnimator = AnimatorSet().apply {
                    playTogether(
                        ObjectAnimator.ofFloat(
                            this@TrimSlider,
                            "timeViewZoom",
                            timeViewZoom, zoom
                        ).apply {
                            interpolator = AccelerateDecelerateInterpolator()
                        },
                        ValueAnimators.of<Long>(
                            timeViewOffset,
                            offset
                        ) {
                            timeViewOffset = it
                        }.apply {
                            interpolator = DecelerateInterpolator()
                        }
                    )

                    this.duration = 500L
                    this.startDelay = 100L

                    start()
                }
            } else {
                timeViewZoom = zoom
                timeViewOffset = offset
            }
        }
    }

    /**
     * Keys are gathered first and removed after the loop, because removing from the LinkedHashMap
     * during forEach would throw ConcurrentModificationException.
     */
    fun releaseFrames(frameIndices: List<Int>) = requestLock.withLock {
        val list = arrayListOf<Int>()

        pendingThumbnailRequests.forEach { (key, closeable) ->
            if (frameIndices.contains(key)) {
                closeable.close()
                list += key
            }
        }

        list.forEach {
            pendingThumbnailRequests.remove(it)
        }
    }

    /**
     * Sets a_4 to false, releases the thumbnail generator and closes every pending request under
     * requestLock before calling super.b. The next onAttachedToWindow acquires a new generator,
     * since the field is null again.
     */
    override fun b(stateHandler: StateHandler) {
        a_4 = false
        thumbnailGenerator?.release()
        thumbnailGenerator = null

        requestLock.withLock {
            pendingThumbnailRequests.forEach { it.value.close() }
            pendingThumbnailRequests.clear()
        }

        super.b(stateHandler)
    }

    /**
     * Converts a pixel distance to nanoseconds at the current zoom, without the offset. Example:
     * 250 px on a 1000 px span at zoom 1 with a 10 s visible duration is 2.5 s.
     */
    fun convertDeltaToTime(positionDelta: Float) =
        (positionDelta * maxVisibleDurationInNano / (spanWidth * timeViewZoom)).roundToLong()

    /**
     * Inverse of timeToPosition: the pixel offset from paddingLeft is scaled to time and added to
     * the view's left time, and clamp limits only that scaled part to 0..videoDuration. Example:
     * with offset 4 s, zoom 4, 20 s visible and a 1000 px span, x = paddingLeft + 250 gives 4 s +
     * 250 × 20 s / 4000 = 5.25 s.
     */
    fun convertPosToTime(position: Float, clamp: Boolean = true): Long {
        val left = minVisibleTimeInNano + timeViewOffset
        val right =
            ((position - paddingLeft) * maxVisibleDurationInNano / (spanWidth * timeViewZoom)).roundToLong()
        return left + (if (clamp) right.coerceIn(0L, videoDurationInNanoseconds) else right)
    }

    /**
     * Draws in layers: the frame strip and outside fade in one saved layer, the handle frame with
     * its cut-out in a second, then marks, duration label and playhead directly on the canvas.
     */
    override fun draw(canvas: Canvas) {
        val pool = RecyclerMark.d.obtain()
        fsSuperDraw_2bc50711052d739598813ba049b3fc10(canvas)

        val hasDefaultValues = hasDefaultValues
        // The selected area fill is skipped while the range is untouched.
        val drawInside = drawInsideSelectedArea && !hasDefaultValues
        val timeLineRangeCornerRadius = timeLineRangeCornerRadius

        // timeLineRectInner is the whole view including padding, viewRect the padded span,
        // borderRect the range, trimSliderRect the range widened by handles and border, and
        // fillRect the playhead.
        val timeLineRectInner = obtainTimeLineRect() setRecycler pool
        val viewRect = obtainSpanRect() setRecycler pool
        val borderRect = obtainBorderRect() setRecycler pool
        val trimSliderRect = obtainTrimRect() setRecycler pool
        val fillRect = obtainContentRect() setRecycler pool

        // Each mark is centered horizontally in its handle, between the range edge and the outer
        // handle edge.
        val startThumbMarkRect = thumbMarkRect(
            (borderRect.getLeft() + trimSliderRect.getLeft()) / 2f,
            trimSliderRect.centerY()
        ) setRecycler pool
        val endThumbMarkRect = thumbMarkRect(
            (borderRect.getRight() + trimSliderRect.getRight()) / 2f,
            trimSliderRect.centerY()
        ) setRecycler pool

        val thumbFullHeight: Float = viewRect.height

        // Tiles that fit across the span at the target aspect: a 1000 px span 100 px high with
        // aspect 0.5 has 50 px tiles, so 20.
        val frameTargetWidth: Float =
            viewRect.width / (thumbFullHeight * targetFrameImageAspect)
        val frameCount = totalFrameCount
        // Example with 600 frames and 20 tiles: 600/20 rounds to 30. If j gives 30, g(30, 1) gives
        // 30 and j of the rounded zoom gives 1, then distance is 600/30 × 1 = 20 frame slots over
        // the whole video; the count grows with zoom.
        var distance = j((frameCount / frameTargetWidth).roundToInt())
        val zoom = j(timeViewZoom.roundToInt())
        distance = frameCount / g(distance, 1) * zoom

        // Pixel width of one tile on the zoomed timeline: 1000 × 1 / 20 = 50 px in the example,
        // matching the target tile width.
        val timelineFrameAspect = viewRect.width * timeViewZoom / distance

        val videoDurationInNanoseconds = videoDurationInNanoseconds
        // os and oe are the pixel limits for frames. os comes from time 0 or minVisibleTimeInNano,
        // oe from the video end or maxVisibleTimeInNano, and a max position of −1 or less becomes
        // Float.MAX_VALUE first.
        val os = f(timeToPosition(0L), timeToPosition(minVisibleTimeInNano))
        var oe = timeToPosition(videoDurationInNanoseconds)
        val os2 = timeToPosition(maxVisibleTimeInNano).let { if (it > -1f) it else Float.MAX_VALUE }
        oe = b(oe, os2)

        // First frame starts at the aligned position left of the visible area
        val firstFramePos = if (os < 0f) os % timelineFrameAspect else os

        // viewport is the source rectangle for drawBitmap. It starts empty, is tied to pool
        // through viewportMark, and is refitted whenever a bitmap's size differs from it.
        val viewport = RectRecycler.obtainCleared()
        val viewportMark = RecyclerMark.d.obtain()
        viewportMark.hold(viewport)
        viewportMark setRecycler pool

        // The first tile starts at firstFramePos. For a negative os, the Kotlin remainder keeps
        // the sign: os −130 with 50 px tiles gives −30, so tiles sit at −30, 20, 70… on the same
        // grid as the timeline start.
        val imageRect = MultiRect.obtain(
            firstFramePos, viewRect.getTop(),
            timelineFrameAspect + firstFramePos,
            viewRect.getBottom()
        ) setRecycler pool

        val hasSelectedVideo = selectedVideo != null

        if (distance > 0 && hasDuration()) {
            // A separate layer, so the DST_IN fade in the finally block dims only these frames.
            canvas.saveLayer(timeLineRectInner, null, Canvas.ALL_SAVE_FLAG)
            visibleFrameKeys.clear()

            // Every pending request starts out as a release candidate.
            requestLock.withLock {
                visibleFrameKeys.addAll(pendingThumbnailRequests.keys)
            }

            try {
                while (imageRect.getLeft() < timeLineRectInner.getRight()) {
                    // Unclamped, so tiles outside the video still get their own time.
                    val leftPos = convertPosToTime(imageRect.getLeft(), false)
                    // Snaps to one of distance evenly spaced frame indices. At 7.3 s of a 20 s
                    // video with distance 20 and 600 frames, 7.3 rounds to 7 and 7 × 600 / 20 =
                    // 210, so small scrolls ask for the same indices.
                    var retrieverFrameTime =
                        (leftPos.toDouble() * distance / videoDurationInNanoseconds)
                            .roundToInt() * frameCount / distance

                    // A time with no composition part leaves a gap one tile wide.
                    val domainPart = getPartAtNanoTime(h(leftPos, 1L))
                    if (domainPart == null) {
                        imageRect.offset(imageRect.width, 0f)
                        continue
                    }

                    // For the whole composition, tiles are also bounded at the current part's end
                    // position through b.
                    val openEndPos = if (hasSelectedVideo) {
                        oe
                    } else {
                        b(oe, timeToPosition(domainPart.compositionEndInNanoseconds))
                    }

                    // Frames that overlap the start limit or the part end are clipped
                    val crossCut = imageRect.getLeft() < os || imageRect.getRight() > openEndPos

                    if (!hasSelectedVideo) {
                        val frameCount2 = frameCount.toLong()
                        // Keeps the index inside this part's frames: a part from 5 s to 12 s of a
                        // 20 s, 600-frame video allows 151 to 360.
                        retrieverFrameTime = retrieverFrameTime.coerceIn(
                            (domainPart.compositionStartInNanoseconds * frameCount2 / videoDurationInNanoseconds).toInt() + 1,
                            (domainPart.compositionEndInNanoseconds * frameCount2 / videoDurationInNanoseconds).toInt()
                        )
                    }

                    // Drawn indices stop being release candidates.
                    visibleFrameKeys.remove(retrieverFrameTime)
                    // A missing frame shows BitmapPlaceholder.bitmap until the callback stores the
                    // real one.
                    val bitmap = getFrameBitmap(retrieverFrameTime) ?: BitmapPlaceholder.bitmap

                    // A recycled bitmap is skipped, leaving that tile empty for this pass.
                    if (FS.bitmap_isRecycled(bitmap)) {
                        imageRect.offset(imageRect.width, 0f)
                        continue
                    }

                    // If the bitmap's size cannot be read, the viewport size is used, which skips
                    // refitting.
                    val bitmapWidth = try {
                        bitmap.width
                    } catch (e: Exception) {
                        viewport.width()
                    }
                    val bitmapHeight = try {
                        bitmap.height
                    } catch (e: Exception) {
                        viewport.height()
                    }

                    if (bitmapWidth != viewport.width() || bitmapHeight != viewport.height()) {
                        MultiRect.fitInts(
                            MultiRect.obtainMarked(pool),
                            imageRect.width.roundToInt(),
                            imageRect.height.roundToInt(),
                            bitmapWidth,
                            bitmapHeight, true
                        ).round(viewport)
                    }

                    // A clipped tile draws inside a layer bounded by the tile with its sides set
                    // through f toward os and through b toward openEndPos.
                    if (crossCut) {
                        val tempImageRect = MultiRect.obtainMarkedCopy(pool, imageRect)
                        tempImageRect.setLeft(f(tempImageRect.getLeft(), os))
                        tempImageRect.setRight(b(tempImageRect.getRight(), openEndPos))
                        canvas.saveLayer(tempImageRect, null, Canvas.ALL_SAVE_FLAG)
                        try {
                            canvas.drawBitmap(bitmap, viewport, imageRect, fillPaint)
                        } catch (e: Exception) {
                        } finally {
                            canvas.restore()
                        }

                        // After a clipped tile, the next starts at the part end. If the tile
                        // already lay past that end, the next part is looked up with priority 1
                        // and drawing resumes 1 px after its start; when no such part follows,
                        // drawing stops.
                        if (imageRect.getLeft() < openEndPos) {
                            imageRect.offsetTo(openEndPos, imageRect.getTop())
                        } else {
                            val otherDomainPart = getPartAtNanoTime(h(leftPos, 1L), 1)

                            if (otherDomainPart != null && otherDomainPart.compositionStartInNanoseconds >= domainPart.compositionEndInNanoseconds) {
                                imageRect.offsetTo(
                                    timeToPosition(otherDomainPart.compositionStartInNanoseconds) + 1,
                                    imageRect.getTop()
                                )
                            } else {
                                break
                            }
                        }
                    } else {
                        try {
                            canvas.drawBitmap(bitmap, viewport, imageRect, fillPaint)
                        } catch (e: Exception) {
                        }
                        // An unclipped tile just steps one tile width right.
                        imageRect.offset(imageRect.width, 0f)
                    }
                }
            } finally {
                //Fade outside Range
                if (drawOutsideSelectedArea) {
                    // The strips left and right of the range are multiplied by fadeOutsidePaint's
                    // alpha. Running in finally keeps saveLayer and restore balanced if the loop
                    // ends early.
                    val start = MultiRect.obtainMarkedCopy(pool, timeLineRectInner)
                    start.setRight(borderRect.getLeft())
                    canvas.drawRect(start, fadeOutsidePaint)
                    val end = MultiRect.obtainMarkedCopy(pool, timeLineRectInner)
                    end.setLeft(borderRect.getRight())
                    canvas.drawRect(end, fadeOutsidePaint)
                }

                canvas.restore()
            }
        }

        // Closes requests for frames that this pass did not draw.
        releaseFrames(visibleFrameKeys)

        // Handle layer: the widened rect is filled, then the range is cut out with clearPaint, so
        // only a frame around the selection remains.
        canvas.saveLayer(trimSliderRect, null, Canvas.ALL_SAVE_FLAG)
        if (controlsEnabled) {
            // An untouched range uses the default color. Otherwise the color blends toward the
            // limit color, or, without blending, switches once the fraction exceeds 0.9.
            if (hasDefaultValues) {
                rangeThumbPaint.color = timeLineRangeThumbHasDefaultColor
            } else if (interpolateIndicatorColor) {
                val startColor = timeLineRangeThumbColor
                val endColor = timeLineRangeThumbLimitReachedColor
                val fraction = limitAnimationFraction()
                val startR = Color.red(startColor)
                val endR = Color.red(endColor)
                val startG = Color.green(startColor)
                val endG = Color.green(endColor)
                val startB = Color.blue(startColor)
                val endB = Color.blue(endColor)
                val startA = Color.alpha(startColor)
                val endA = Color.alpha(endColor)
                // Linear blend per channel: fraction 0.25 from red 0 to 255 gives 63.75, rounded
                // to 64.
                val clampedFraction = fraction.coerceIn(0f, 1f)
                rangeThumbPaint.color = Color.argb(
                    (startA + (endA - startA) * clampedFraction).roundToInt(),
                    (startR + (endR - startR) * clampedFraction).roundToInt(),
                    (startG + (endG - startG) * clampedFraction).roundToInt(),
                    (startB + (endB - startB) * clampedFraction).roundToInt()
                )
            } else if (limitAnimationFraction() > 0.9) {
                rangeThumbPaint.color = timeLineRangeThumbLimitReachedColor
            } else {
                rangeThumbPaint.color = timeLineRangeThumbColor
            }

            canvas.drawRoundRect(
                trimSliderRect,
                timeLineRangeCornerRadius,
                timeLineRangeCornerRadius,
                rangeThumbPaint
            )

            //Draw Empty Rect on Range Rect Bounds to clear position
            canvas.drawRect(borderRect, clearPaint)
        }

        if (drawInside) {
            // Fills the cut-out behind the frame, since selectedAreaPaint draws only under
            // transparent layer pixels.
            canvas.drawRect(borderRect, selectedAreaPaint)
        }

        canvas.restore()
        // Marks are drawn after the layer is restored, so the clear paint never reaches them.
        if (controlsEnabled) {
            drawRangeThumbMarks(canvas, startThumbMarkRect)
            drawRangeThumbMarks(canvas, endThumbMarkRect)
        }

        // The label text is measured at 12 × b_3 and padded by 8 × b_3. It is translated so its
        // right edge sits at b of the range's right and the view's right, and its top is level
        // with the range top.
        if (advancedInformationMode && controlsEnabled) {
            val duration = h(endTimeInNanoseconds - startTimeInNanoseconds, 0L)

            if (duration > 0L) {
                val durationString = formatDuration(duration)
                val textBounds = drawableFont.measureTextBounds(durationString, 12 * b_3) setRecycler pool
                val durationLabelRect = MultiRect.obtain(textBounds).apply {
                    expand(8 * b_3, 8 * b_3)
                } setRecycler pool
                canvas.save()
                try {
                    canvas.translate(
                        b(
                            borderRect.getRight(),
                            timeLineRectInner.getRight()
                        ) - durationLabelRect.width - durationLabelRect.getLeft(),
                        borderRect.getTop() - durationLabelRect.getTop()
                    )
                    canvas.drawRect(durationLabelRect, durationBackgroundPaint)
                    canvas.drawText(durationString, 0f, 0f, drawableFont.paint)
                } finally {
                    canvas.restore()
                }
            }
        }

        // The playhead is hidden while a handle or the whole range is dragged. A corner radius
        // equal to its width rounds its ends fully.
        if (currentDraggingThump == DraggedThump.TIME || currentDraggingThump == null) {
            canvas.drawRoundRect(
                fillRect, fillRect.width(), fillRect.width(),
                timeLineThumbPaint
            )
        }

        // Keep redrawing while the limit color animation runs
        if (limitAnimationFraction() > 0.0001f) {
            postInvalidate()
        }

        pool.recycle()
    }

    /**
     * Maps nanoseconds to x: paddingLeft plus spanWidth × zoom × (time − offset −
     * minVisibleTimeInNano), divided by e of the visible duration and 1.0. With offset 0, zoom 1,
     * a 1000 px span and a 10 s divisor, 2.5 s maps to paddingLeft + 250.
     */
    fun timeToPosition(time: Long): Float {
        return (paddingLeft + spanWidth * timeViewZoom *
                (time - timeViewOffset - minVisibleTimeInNano) /
                e(maxVisibleDurationInNano.toDouble(), 1.0)).toFloat()
    }

    /**
     * Splits the time into minutes, seconds and a third figure: tenths of a second, or the frame
     * within the second. 83.45 s gives 1, 23 and 4 tenths. With singleFrameDuration 33_333_333 ns,
     * 450_000_000 / 33_333_333 gives frame 13.
     */
    open fun formatDuration(time: Long): String {
        val unit = TimeUnit.NANOSECONDS
        val durationSeconds = TimeConversion.toCoarserUnit(time, unit, TimeUnit.SECONDS)
        val minutes = durationSeconds / 60L
        val seconds = durationSeconds - 60L * minutes
        val millis =
            (if (displayFrameInsteadOfFractionOfSecond) (time % 1_000_000_000L) / singleFrameDuration
            else TimeConversion.toCoarserUnit(time, unit, TimeUnit.MILLISECONDS) % 1000L / 100L).toInt()

        return resources.getString(
            Strings.trimTimeFormat, minutes,
            seconds, millis
        )
    }

    /**
     * Draws two vertical lines at the rect's left and right, each inset by half the stroke so the
     * stroke stays within the rect. The color blends toward the limit color the same way as the
     * handle's.
     */
    fun drawRangeThumbMarks(canvas: Canvas, rect: MultiRect) {
        val width = rangeThumbMarkPaint.strokeWidth / 2f

        if (interpolateIndicatorColor) {
            val startColor = timeLineRangeThumbMarkColor
            val endColor = timeLineRangeThumbMarkLimitColor
            val fraction = limitAnimationFraction()
            val startR = Color.red(startColor)
            val endR = Color.red(endColor)
            val startG = Color.green(startColor)
            val endG = Color.green(endColor)
            val startB = Color.blue(startColor)
            val endB = Color.blue(endColor)
            val startA = Color.alpha(startColor)
            val endA = Color.alpha(endColor)
            val clampedFraction = fraction.coerceIn(0f, 1f)
            rangeThumbMarkPaint.color = Color.argb(
                (startA + (endA - startA) * clampedFraction).roundToInt(),
                (startR + (endR - startR) * clampedFraction).roundToInt(),
                (startG + (endG - startG) * clampedFraction).roundToInt(),
                (startB + (endB - startB) * clampedFraction).roundToInt()
            )
        } else {
            rangeThumbMarkPaint.color = timeLineRangeThumbMarkColor
        }

        canvas.drawLine(
            rect.getLeft() + width, rect.getTop(),
            rect.getLeft() + width, rect.getBottom(),
            rangeThumbMarkPaint
        )
        canvas.drawLine(
            rect.getRight() - width, rect.getTop(),
            rect.getRight() - width, rect.getBottom(),
            rangeThumbMarkPaint
        )
    }

    /**
     * The start label carries trimSettings.o0() and the end label trimSettings.m0(), each only
     * when the matching showTimeIn flag is set.
     */
    @SuppressLint("StringFormatInvalid")
    fun getTrimLabel(startMarkerLabel: Boolean): String {
        return if (startMarkerLabel) {
            if (showTimeInMinLabel) {
                context.getString(
                    Strings.trimStartLabel,
                    TimeUtils.formatDurationNanos(trimSettings.o0())
                )
            } else {
                context.getString(Strings.trimStartLabel)
            }
        } else {
            if (showTimeInMaxLabel) {
                context.getString(
                    Strings.trimEndLabel,
                    TimeUtils.formatDurationNanos(trimSettings.m0())
                )
            } else {
                context.getString(Strings.trimEndLabel)
            }
        }
    }

    /**
     * A selected part answers for every time. Otherwise videoComposition.o0 is asked with
     * acceptBounds = true and the given priority, which draw sets to 1 when looking past a part
     * boundary.
     */
    fun getPartAtNanoTime(currentTimeInNanoseconds: Long, borderChoosePriority: Int = 0): VideoPart? =
        selectedVideo ?: videoComposition.o0(
            currentTimeInNanoseconds,
            borderChoosePriority,
            acceptBounds = true
        )

    /**
     * Handle-wide rect just left of the range. The returned MultiRect is newly obtained, and
     * callers here tag it with setRecycler.
     */
    fun obtainStartThumbRect(): MultiRect {
        val rect = obtainBorderRect()
        rect.setRight(rect.getLeft())
        rect.setLeft(rect.getLeft() - timeLineRangeThumbWidth)
        return rect
    }

    fun obtainEndThumbRect(): MultiRect {
        val rect = obtainBorderRect()
        rect.setLeft(rect.getRight())
        rect.setRight(rect.getRight() + timeLineRangeThumbWidth)
        return rect
    }

    fun thumbMarkRect(posX: Float, posY: Float): MultiRect {
        return MultiRect.obtain(
            posX - timeLineRangeThumbMarkWidth / 2.0f,
            posY - timeLineRangeThumbMarkHeight / 2.0f,
            posX + timeLineRangeThumbMarkWidth / 2.0f,
            posY + timeLineRangeThumbMarkHeight / 2.0f
        )
    }

    /**
     * Playhead rect: timeLineThumbWidth wide, centered on the current time, and inset vertically
     * by timeLineThumpPadding from the full view height, ignoring padding.
     */
    fun obtainContentRect(): MultiRect {
        val playerPosition = timeToPosition(currentTimeInNanoseconds)
        val timeLineThumpPadding = timeLineThumpPadding
        return MultiRect.obtain(
            playerPosition - timeLineThumbWidth / 2.0f,
            timeLineThumpPadding,
            playerPosition + timeLineThumbWidth / 2.0f,
            height - timeLineThumpPadding
        )
    }

    /**
     * Padded content area. onTouchEvent uses its edges for acceleration, and draw uses its height
     * for tiles.
     */
    fun obtainSpanRect(): MultiRect {
        val spanHeight = height - paddingTop - paddingBottom
        return MultiRect.obtain(
            paddingLeft,
            paddingTop,
            paddingLeft + spanWidth,
            paddingTop + spanHeight
        )
    }

    /**
     * Range rect grown through expand by the handle width horizontally and the border thickness
     * vertically.
     */
    fun obtainTrimRect(): MultiRect {
        val rect = obtainBorderRect()
        rect.expand(timeLineRangeThumbWidth, timeLineRangeBorderThickness)
        return rect
    }

    /**
     * Runs from the start position to the end position, the latter combined through f with the
     * start position. Vertically it covers the padded span.
     */
    fun obtainBorderRect(): MultiRect {
        val spanHeight = (height - paddingTop).toFloat() - paddingBottom
        val startPosition = timeToPosition(startTimeInNanoseconds)
        val endPosition = f(timeToPosition(h(endTimeInNanoseconds, 1L)), startPosition)
        return MultiRect.obtain(
            startPosition,
            paddingTop.toFloat(),
            endPosition,
            paddingTop + spanHeight
        )
    }

    /**
     * The full view: padding is added back on all sides, so it spans 0,0 to width,height.
     */
    fun obtainTimeLineRect(): MultiRect {
        val spanHeight = height - paddingTop - paddingBottom
        return MultiRect.obtain(
            0,
            0,
            paddingLeft + spanWidth + paddingRight,
            paddingTop + spanHeight + paddingBottom
        )
    }

    /**
     * Runs once per UI loop pass while something is dragged. The default argument makes the first
     * call's elapsed time 0, so movement starts on the next pass.
     */
    fun startHandleUpdateLoop(lastTimeMillis: Long = System.currentTimeMillis()) {
        val currentTimeMillis = System.currentTimeMillis()
        val thump = currentDraggingThump
        if (thump == DraggedThump.START || thump == DraggedThump.END) {
            val acceleration = accelerationValue
            val elapsed = currentTimeMillis - lastTimeMillis
            if (autoZoomEnabled && elapsed > 0L && acceleration != 0L) {
                // acceleration × elapsed / 1000: at 1_000_000_000 ns per second, 16 ms moves
                // 16_000_000 ns.
                val delta = (acceleration / (1000f / elapsed)).roundToLong()
                // The range thumb that is held moves by delta, in either direction.
                if (thump == DraggedThump.START) {
                    startTimeInNanoseconds += delta
                } else {
                    endTimeInNanoseconds += delta
                }
                // The view follows by the same delta but is bounded so the start's position stays
                // at most rubberBandOffset px right of paddingLeft, and the end's position at
                // least spanWidth − rubberBandOffset px right of it.
                timeViewOffset = (timeViewOffset + delta).coerceIn(
                    startTimeInNanoseconds - convertDeltaToTime(rubberBandOffset),
                    endTimeInNanoseconds - convertDeltaToTime(spanWidth - rubberBandOffset)
                )
            }
        }

        val tooltip = tooltip
        val tooltipTime = when (currentDraggingThump) {
            DraggedThump.SCROLL -> startTimeInNanoseconds
            DraggedThump.START -> startTimeInNanoseconds
            DraggedThump.TIME -> currentTimeInNanoseconds
            DraggedThump.END -> endTimeInNanoseconds
            null -> -1L
        }

        // Bound flags apply only in whole-trim mode with checkLimits. The at-flags allow 1 ns of
        // slack around o0 and m0.
        val trimDuration = trimDurationInNanoseconds
        val belowMinimum = checkLimits && selectedVideo == null && trimDuration < trimSettings.o0()
        val atMinimum = checkLimits && selectedVideo == null && trimDuration <= trimSettings.o0() + 1L
        val atMaximum = checkLimits && selectedVideo == null && trimDuration >= trimSettings.m0() - 1L
        val atStart = startTimeInNanoseconds <= 0L
        val atEnd = endTimeInNanoseconds >= videoDurationInNanoseconds

        // A handle drag reports a limit at its own video edge or at either bound. Other drags
        // report one only at a video edge.
        limitReached = if (!hasDefaultValues) {
            when (currentDraggingThump) {
                null -> false
                DraggedThump.START -> atStart || atMinimum || atMaximum
                DraggedThump.END -> atEnd || atMinimum || atMaximum
                else -> atStart || atEnd
            }
        } else {
            false
        }

        if (tooltip != null) {
            val draggedThump = currentDraggingThump
            // The bound label is shown unless the dragged handle sits at its video edge and at the
            // m0 bound together. getTrimLabel picks the o0 text when atMinimum is true, else the
            // m0 text.
            if ((atMinimum || atMaximum) &&
                (draggedThump == DraggedThump.START && (!atStart || !atMaximum)
                        || draggedThump == DraggedThump.END && (!atEnd || !atMaximum))
            ) {
                tooltip.setText(getTrimLabel(atMinimum))
                tooltip.moveTo(timeToPosition(tooltipTime), -5 * b_3)
            } else if (belowMinimum && currentDraggingThump != DraggedThump.TIME) {
                // The too-short text appears for any drag but TIME when the duration is below o0.
                tooltip.setText(context.getString(Strings.trimTooShortLabel))
                tooltip.moveTo(timeToPosition(tooltipTime), -5 * b_3)
            } else if (tooltipTime >= 0L) {
                // Otherwise the tooltip shows the dragged time. A null drag gives −1, which skips
                // this update.
                tooltip.setText(formatDuration(tooltipTime))
                tooltip.moveTo(timeToPosition(tooltipTime), -5 * b_3)
            }
        }

        // Reposting stops once pointer up clears currentDraggingThump.
        if (currentDraggingThump != null) {
            post { startHandleUpdateLoop(currentTimeMillis) }
        }
    }

    /**
     * Frame index to composition time: index 210 at 30 fps is 210 s in nanoseconds / 30 = 7 s.
     * Without a selected part, that time is then mapped to the part's source time.
     */
    fun getFrameBitmap(frameIndex: Int): Bitmap? {
        var retrieverFrameTime =
            TimeConversion.toFinerUnit(frameIndex.toLong(), TimeUnit.SECONDS, TimeUnit.NANOSECONDS) /
                    frameRate

        val selectedVideo = selectedVideo
        val videoSource: VideoSource

        if (selectedVideo != null) {
            videoSource = selectedVideo.videoSource
        } else {
            val domainPart = getPartAtNanoTime(retrieverFrameTime) ?: return null
            retrieverFrameTime = domainPart.toSourceTime(retrieverFrameTime)
            videoSource = domainPart.videoSource
        }

        // The cache is looked up once here. A cache created later by the callback is still picked
        // up by the final read below.
        val frameCache = frameCacheLock.read { bitmapCaches[videoSource] }

        frameCacheLock.read {
            frameCache?.get(retrieverFrameTime)
        }

        // Requests only when the frame is missing or recycled and no request for this index is
        // open. Requests are square, height by height pixels.
        val needsRequest = frameCacheLock.read {
            val cachedBitmap = frameCache?.get(retrieverFrameTime)
            (cachedBitmap == null || FS.bitmap_isRecycled(cachedBitmap)) &&
                    requestLock.withLock { !pendingThumbnailRequests.containsKey(frameIndex) }
        }

        if (needsRequest) {
            requestLock.withLock {
                thumbnailGenerator
                    ?.requestThumbnail(
                        videoSource,
                        retrieverFrameTime,
                        height,
                        height,
                        frameIndex,
                        thumbnailReceivedCallback
                    )
                    ?.let {
                        // Tracked by frame index so draw and releaseFrames can close it and the
                        // callback can clear it.
                        pendingThumbnailRequests[frameIndex] = it
                    }
            }
        }

        // Reads the cache again, so a frame that arrived meanwhile is returned; until the callback
        // stores it, the result is null.
        val entry = frameCacheLock.read {
            bitmapCaches[videoSource]?.getEntry(retrieverFrameTime)
        }

        return entry?.value
    }

    /**
     * super.draw runs only when FS.isRecordingDraw returns false for this canvas.
     */
    fun fsSuperDraw_2bc50711052d739598813ba049b3fc10(canvas: Canvas) {
        if (FS.isRecordingDraw(this, canvas)) {
            return
        }
        super.draw(canvas)
    }

}
