package ly.img.android.pesdk.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An area of a tool panel that folds down to a grip and opens to its full height (the font
 * previews, the stickers of a category). The panel opens it (expand) and closes it (collapse); the user opens
 * or closes it by dragging the grip at its top, and a tap on the grip toggles it. While folded
 * only the top of its content shows under the grip.
 */
public class DraggableExpandView extends FrameLayout {
    private static final long ANIMATION_DURATION = 200;

    private final int collapsedHeight;
    private final int touchSlop;
    private final Paint gripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF gripRect = new RectF();
    /**
     * 0 folded .. 1 open.
     */
    private float fraction = 0f;
    private int fullHeight = 0;
    @Nullable
    private ValueAnimator animator;
    private boolean dragging = false;
    private boolean touchOnGrip = false;
    private float downY;
    private float downFraction;

    public DraggableExpandView(@NonNull Context context) {
        this(context, null, 0);
    }

    public DraggableExpandView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableExpandView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        collapsedHeight = Math.round(24 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gripPaint.setColor(0x99FFFFFF);
        setWillNotDraw(false);
    }

    /**
     * Folds the area down to its grip.
     */
    public void collapse() {
        animateTo(0f);
    }

    /**
     * Opens the area to its full height.
     */
    public void expand() {
        animateTo(1f);
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        ValueAnimator newAnimator = ValueAnimator.ofFloat(fraction, target);
        newAnimator.setDuration(ANIMATION_DURATION);
        newAnimator.addUpdateListener(a -> setFraction((float) a.getAnimatedValue()));
        animator = newAnimator;
        newAnimator.start();
    }

    private void setFraction(float value) {
        float clamped = Math.max(0f, Math.min(1f, value));
        if (clamped != fraction) {
            fraction = clamped;
            requestLayout();
        }
    }

    /**
     * The children are measured in the room below the grip; the area itself is as tall as the
     * open part (the grip alone when folded).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int childHeightSpec = mode == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - collapsedHeight), mode);
        super.onMeasure(widthMeasureSpec, childHeightSpec);
        fullHeight = getMeasuredHeight() + collapsedHeight;
        int height = Math.round(collapsedHeight + (fullHeight - collapsedHeight) * fraction);
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    /**
     * The children keep their full height below the grip, so folding hides their lower part.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int childTop = getPaddingTop() + collapsedHeight;
                child.layout(getPaddingLeft(), childTop, getPaddingLeft() + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float halfWidth = 16 * density;
        float centerY = collapsedHeight / 2f;
        gripRect.set(getWidth() / 2f - halfWidth, centerY - 2 * density, getWidth() / 2f + halfWidth, centerY + 2 * density);
        canvas.drawRoundRect(gripRect, 2 * density, 2 * density, gripPaint);
    }

    /**
     * A vertical drag that starts on the grip is taken from the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchOnGrip = event.getY() <= collapsedHeight;
                dragging = false;
                downY = event.getY();
                downFraction = fraction;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (touchOnGrip && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Dragging moves the open part with the finger; letting go opens or folds the area, whichever
     * is nearer. A tap on the grip toggles it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchOnGrip = event.getY() <= collapsedHeight;
                dragging = false;
                downY = event.getY();
                downFraction = fraction;
                return touchOnGrip;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    int range = Math.max(1, fullHeight - collapsedHeight);
                    setFraction(downFraction - (event.getY() - downY) / range);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    animateTo(fraction >= 0.5f ? 1f : 0f);
                } else if (touchOnGrip) {
                    animateTo(fraction >= 0.5f ? 0f : 1f);
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    animateTo(fraction >= 0.5f ? 1f : 0f);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
