package com.renratro.android.obfuscated;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

/**
 * Lays out and draws the text of a text layer on the CPU (android.text.StaticLayout). All sizes
 * are reference units: the font size is {@link #REFERENCE_TEXT_SIZE}, and the text layer scales
 * the result to the size of its sprite. The main thread sets the text, paint and line width and
 * calls {@link #update()}, which hands a copy to the worker state; the bitmap cache and the export
 * draw that copy on their threads while the main thread goes on editing.
 */
public class TextRenderer {
    /**
     * The font size the text is laid out in.
     */
    public static final float REFERENCE_TEXT_SIZE = 1000f;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    @NonNull
    private String text = "";
    /**
     * The line width in reference units; 0 or less lays every paragraph out on one line.
     */
    private int width = 0;
    /**
     * Whether the text box shrinks to its widest line (else it keeps the width it was given).
     */
    private boolean autoFitWidth = true;
    private final WorkerState workerState = new WorkerState();

    public TextRenderer() {
        textPaint.setTextSize(REFERENCE_TEXT_SIZE);
    }

    /**
     * Takes the text and the paint's typeface and alignment (the size stays the reference size).
     */
    @MainThread
    public void initText(@NonNull String text, boolean autoFitWidth, @NonNull TextPaint paint) {
        if (paint != textPaint) {
            textPaint.set(paint);
        }
        textPaint.setTextSize(REFERENCE_TEXT_SIZE);
        this.text = text;
        this.autoFitWidth = autoFitWidth;
    }

    @MainThread
    public void updateText(@NonNull String text, boolean autoFitWidth) {
        this.text = text;
        this.autoFitWidth = autoFitWidth;
    }

    @MainThread
    public void setAutoFitWidth(boolean autoFitWidth) {
        this.autoFitWidth = autoFitWidth;
    }

    @MainThread
    public void setWidth(int width) {
        this.width = width;
    }

    @NonNull
    public String getCurrentText() {
        return text;
    }

    /**
     * The paint the text is laid out with; the text layer sets its typeface and alignment.
     */
    @NonNull
    public TextPaint getTextPaint() {
        return textPaint;
    }

    /**
     * The distance between two lines, in reference units.
     */
    public float getLineHeight() {
        return textPaint.getFontSpacing();
    }

    /**
     * The width the text takes when its lines may be at most maxWidth wide: the widest line.
     */
    @MainThread
    public float measureWidth(int maxWidth) {
        Layout layout = buildLayout(text, textPaint, Math.max(1, maxWidth));
        return Math.min(widestLine(layout), Math.max(1, maxWidth));
    }

    /**
     * Lays the text out as it is now and gives that to the worker state.
     */
    @MainThread
    public void update() {
        workerState.set(new WorkerSafe(text, textPaint, width, autoFitWidth));
    }

    /**
     * The bounds of the text as laid out by the last {@link #update()}: from 0,0 to its width and
     * height.
     */
    @MainThread
    @NonNull
    public MultiRect obtainBounds(@NonNull MultiRect rect) {
        return workerState.calculateBounds(rect);
    }

    @NonNull
    public WorkerState getWorkerState() {
        return workerState;
    }

    /**
     * Whether the text holds glyphs that are drawn as colour images (emoji and other symbols),
     * which the paint colour doesn't reach.
     */
    public static boolean needsMask(@NonNull String text) {
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (Character.isSupplementaryCodePoint(codePoint) || Character.getType(codePoint) == Character.OTHER_SYMBOL) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    /**
     * Lays the text out: lines broken at the width (or each paragraph on one line for 0), aligned
     * as the paint's alignment says. The layout draws with the given paint, set to left alignment
     * as StaticLayout needs.
     */
    @NonNull
    static StaticLayout buildLayout(@NonNull String text, @NonNull TextPaint paint, int width) {
        Layout.Alignment alignment;
        switch (paint.getTextAlign()) {
            case LEFT:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case RIGHT:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            default:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
        }
        TextPaint layoutPaint = new TextPaint(paint);
        layoutPaint.setTextAlign(Paint.Align.LEFT);
        int layoutWidth = width > 0 ? width : (int) Math.ceil(unbrokenWidth(text, layoutPaint));
        return StaticLayout.Builder.obtain(text, 0, text.length(), layoutPaint, Math.max(1, layoutWidth))
                .setAlignment(alignment)
                .setIncludePad(false)
                .build();
    }

    /**
     * The width of the longest paragraph on one line.
     */
    private static float unbrokenWidth(@NonNull String text, @NonNull TextPaint paint) {
        float widest = 0f;
        for (String paragraph : text.split("\n", -1)) {
            widest = Math.max(widest, Layout.getDesiredWidth(paragraph, paint));
        }
        return widest;
    }

    private static float widestLine(@NonNull Layout layout) {
        float widest = 0f;
        for (int line = 0; line < layout.getLineCount(); line++) {
            widest = Math.max(widest, layout.getLineWidth(line));
        }
        return (float) Math.ceil(widest);
    }

    /**
     * The layout the worker threads draw: the last one {@link #update()} made.
     */
    public static class WorkerState {
        @NonNull
        private WorkerSafe workerSafe = new WorkerSafe("", new TextPaint(), 0, true);

        @AnyThread
        synchronized void set(@NonNull WorkerSafe workerSafe) {
            this.workerSafe = workerSafe;
        }

        @AnyThread
        @NonNull
        public synchronized WorkerSafe getWorkerSafe() {
            return workerSafe;
        }

        /**
         * The bounds of the text: from 0,0 to its width and height.
         */
        @AnyThread
        @NonNull
        public MultiRect calculateBounds(@NonNull MultiRect rect) {
            WorkerSafe safe = getWorkerSafe();
            rect.set(0f, 0f, safe.layoutWidth, safe.layout.getHeight());
            return rect;
        }
    }

    /**
     * A laid-out copy of the text with a paint of its own, so it can be drawn while the renderer
     * changes.
     */
    public static class WorkerSafe {
        @NonNull
        private final StaticLayout layout;
        @NonNull
        private final TextPaint paint;
        private final float layoutWidth;
        private final float padding;

        WorkerSafe(@NonNull String text, @NonNull TextPaint source, int width, boolean autoFitWidth) {
            StaticLayout laidOut = buildLayout(text, source, width);
            if (width > 0 && autoFitWidth) {
                // Lines are broken at the given width, then laid out again in the width of the
                // widest of them, so alignment happens within the fitted box.
                laidOut = buildLayout(text, source, (int) widestLine(laidOut));
            }
            // The layout draws with its own paint; getPaint hands out that one, so colour and
            // style set on it reach the drawing.
            this.layout = laidOut;
            this.paint = laidOut.getPaint();
            this.layoutWidth = laidOut.getWidth();
            this.padding = source.getFontSpacing() / 5;
        }

        /**
         * The paint the text is drawn with.
         */
        @NonNull
        public TextPaint getPaint() {
            return paint;
        }

        /**
         * The area drawn for the text: its bounds grown by a fifth of a line height on each side
         * (the padding of the text box). The caller recycles it.
         */
        @NonNull
        public MultiRect obtainRealRectWithBounds() {
            MultiRect rect = MultiRect.obtain();
            rect.set(-padding, -padding, layoutWidth + padding, layout.getHeight() + padding);
            return rect;
        }

        /**
         * Draws the text with its paint at 0,0. With fillLines each line's box is filled instead of
         * drawing the glyphs (the shape a mask is cut from).
         */
        @WorkerThread
        public void draw(@NonNull Canvas canvas, boolean fillLines) {
            if (fillLines) {
                for (int line = 0; line < layout.getLineCount(); line++) {
                    canvas.drawRect(layout.getLineLeft(line), layout.getLineTop(line),
                            layout.getLineRight(line), layout.getLineBottom(line), paint);
                }
            } else {
                layout.draw(canvas);
            }
        }
    }
}
