/*
 * Image view that measures itself square by copying one measured side onto the other after the
 * normal measurement pass.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageVIew extends AppCompatImageView {
    public boolean matchHeight;
    public boolean forceWidth;

    public SquareImageVIew(Context context) {
        super(context);
    }

    public SquareImageVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageVIew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMatchHeight(boolean matchHeight) {
        this.matchHeight = matchHeight;
    }

    /**
     * Picks the side: forceWidth always uses the width and beats matchHeight; otherwise the height
     * is used when matchHeight is set or the view is taller than wide. Example: 300 wide by 200
     * tall gives 300x300, or 200x200 with matchHeight; 200 by 300 gives 300x300.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (forceWidth) {
            setMeasuredDimension(width, width);
            return;
        }
        if (matchHeight || width < height) {
            setMeasuredDimension(height, height);
        } else {
            setMeasuredDimension(width, width);
        }
    }
}
