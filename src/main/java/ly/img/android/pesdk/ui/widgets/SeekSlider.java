package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.renratro.android.obfuscated.R;

/**
 * A horizontal slider for a float value between min and max: a track, a filled part from the
 * neutral start point to the value (so a -1..1 slider fills from its middle), and a thumb. The
 * value moves in steps and snaps to the snap value when dragged close to it. Dragging tells the
 * listener every change (b) and the value where the finger was lifted (m); setting the value
 * from code tells it nothing.
 */
public class SeekSlider extends View {

    /**
     * Listener of the slider.
     */
    public interface OnSeekBarChangeListener {
        /**
         * The user is moving the slider; value is the new value.
         */
        void b(SeekSlider seekSlider, float value);

        /**
         * The user let go of the slider at value.
         */
        void m(SeekSlider seekSlider, float value);
    }

    /**
     * Share of the range around the snap value that pulls the value onto it.
     */
    private static final float SNAP_RANGE = 0.03f;

    private float min = 0f;
    private float max = 1f;
    private int steps = 0;
    private float value = 0f;
    private float neutralStartPoint = 0f;
    private float snapValue = Float.NaN;
    @Nullable
    private OnSeekBarChangeListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float minHeight;

    public SeekSlider(Context context) {
        this(context, null, 0);
    }

    public SeekSlider(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekSlider(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        minHeight = 48 * density;

        trackPaint.setColor(ContextCompat.getColor(context, R.color.imgly_slider_track));
        trackPaint.setStrokeWidth(2 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.imgly_slider_fill));
        fillPaint.setStrokeWidth(3 * density);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(ContextCompat.getColor(context, R.color.imgly_slider_thumb));
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
        setValue(value);
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
        setValue(value);
    }

    /**
     * Sets min and max together.
     */
    public void m(float min, float max) {
        this.min = min;
        this.max = max;
        setValue(value);
    }

    /**
     * Number of steps the range is split into; 0 lets the value move freely.
     */
    public void setSteps(int steps) {
        this.steps = Math.max(0, steps);
        setValue(value);
    }

    public int getSteps() {
        return steps;
    }

    public float getValue() {
        return value;
    }

    /**
     * Sets the value (kept inside min..max) without telling the listener.
     */
    public void setValue(float value) {
        this.value = clamp(value);
        invalidate();
    }

    public float getNeutralStartPoint() {
        return neutralStartPoint;
    }

    /**
     * The value the filled part of the track starts at.
     */
    public void setNeutralStartPoint(float neutralStartPoint) {
        this.neutralStartPoint = neutralStartPoint;
        invalidate();
    }

    public float getSnapValue() {
        return snapValue;
    }

    /**
     * The value a drag close to it snaps onto (NaN for none).
     */
    public void setSnapValue(float snapValue) {
        this.snapValue = snapValue;
    }

    /**
     * Same as setSnapValue(float); null means no snap value.
     */
    public void setSnapValue(@Nullable Float snapValue) {
        setSnapValue(snapValue != null ? snapValue : Float.NaN);
    }

    /**
     * Where the value sits in the range, 0 at min and 1 at max.
     */
    public float getPercentageProgress() {
        return max > min ? (value - min) / (max - min) : 0f;
    }

    /**
     * Sets the value to the given place in the range (0 at min, 1 at max), without telling the
     * listener.
     */
    public void setPercentageProgress(float percentage) {
        setValue(min + percentage * (max - min));
    }

    @Nullable
    public OnSeekBarChangeListener getOnSeekBarChangeListener() {
        return listener;
    }

    public void setOnSeekBarChangeListener(@Nullable OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float clamp(float v) {
        float low = Math.min(min, max);
        float high = Math.max(min, max);
        return Math.max(low, Math.min(high, v));
    }

    /**
     * The value under the x position of a touch, rounded to the steps and pulled onto the snap
     * value when close to it.
     */
    private float valueAt(float x) {
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - left;
        float fraction = width > 0 ? Math.max(0f, Math.min(1f, (x - left) / width)) : 0f;
        float v = min + fraction * (max - min);
        if (steps > 0) {
            float step = (max - min) / steps;
            v = min + Math.round((v - min) / step) * step;
        }
        if (!Float.isNaN(snapValue) && Math.abs(v - snapValue) <= Math.abs(max - min) * SNAP_RANGE) {
            v = snapValue;
        }
        return clamp(v);
    }

    private float positionOf(float v) {
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - left;
        float fraction = max > min ? (v - min) / (max - min) : 0f;
        return left + Math.max(0f, Math.min(1f, fraction)) * width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) minHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float start = positionOf(min);
        float end = positionOf(max);
        canvas.drawLine(start, centerY, end, centerY, trackPaint);
        float neutral = positionOf(clamp(neutralStartPoint));
        float thumb = positionOf(value);
        canvas.drawLine(neutral, centerY, thumb, centerY, fillPaint);
        canvas.drawCircle(thumb, centerY, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // The list around the slider must not take the drag over.
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                moveTo(event.getX());
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                moveTo(event.getX());
                setPressed(false);
                if (listener != null) {
                    listener.m(this, value);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (listener != null) {
                    listener.m(this, value);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Moves the value to the touch position; the listener hears of it only when it changed.
     */
    private void moveTo(float x) {
        float newValue = valueAt(x);
        if (newValue != value) {
            value = newValue;
            invalidate();
            if (listener != null) {
                listener.b(this, value);
            }
        }
    }
}
