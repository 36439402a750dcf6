package ly.img.android.pesdk.backend.text_design.type;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import androidx.annotation.NonNull;

import com.renratro.android.obfuscated.MultiRect;

/**
 * A typeface with the paint that draws it.
 */
public class DrawableFont {
    @NonNull
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawableFont(@NonNull Typeface typeface) {
        paint.setTypeface(typeface);
    }

    /**
     * The paint the text is drawn with.
     */
    @NonNull
    public Paint getPaint() {
        return paint;
    }

    /**
     * Sets the text size and returns the bounds of the text drawn at (0, 0) on its baseline.
     */
    @NonNull
    public MultiRect measureTextBounds(@NonNull String text, float textSize) {
        paint.setTextSize(textSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return MultiRect.obtain(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }
}
