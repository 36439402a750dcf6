package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.RelativeContext;

/**
 * The popup preview of the brush tip while its size or hardness slider moves: a disc of the
 * brush size in the middle of the view, solid up to the hardness and fading out beyond it. Sizes
 * are relative to the view (getRelativeContext()).
 */
public class BrushToolPreviewView extends View {

    private float size = 0f;
    private float hardness = 0.5f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushToolPreviewView(Context context) {
        super(context);
    }

    public BrushToolPreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BrushToolPreviewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Relative sizes of this view: a size of 1 is its shorter side.
     */
    @NonNull
    public RelativeContext getRelativeContext() {
        return new RelativeContext(getWidth(), getHeight());
    }

    /**
     * The brush size (a radius), relative to this view.
     */
    public void setSize(float size) {
        this.size = size;
    }

    public void setHardness(float hardness) {
        this.hardness = hardness;
    }

    /**
     * Shows the size and hardness last set.
     */
    public void updatePreview() {
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        float radius = (float) getRelativeContext().toAbsoluteSize(size);
        if (radius <= 0f) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        paint.setShader(new RadialGradient(centerX, centerY, radius,
                new int[]{Color.WHITE, Color.WHITE & 0xFFFFFF},
                new float[]{Math.max(0f, Math.min(hardness, 1f)), 1f},
                Shader.TileMode.CLAMP));
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
