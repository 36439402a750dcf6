package com.renratro.android.obfuscated;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Helper to crop the image to centeral portion of the frame
 */
public class CropUtils
{
    /**
     * Returns the center aligned cropping rect of an image with @width and @height to be drawn/displayed on a frame
     * with @frameWidth and @frameHt
     */
    public static Rect computeCropRect(Rect out, int width, int height, float frameWidth, float frameHt)
    {
        // A non-null out is overwritten and returned, so callers can reuse one Rect.
        if (out == null)
        {
            out = new Rect();
        }

        // height and frameHt must be non-zero, or the ratios become infinite or NaN.
        float frameAR = frameWidth / frameHt;
        float imageAR = width / (float) height;

        // prevent precision issues when the AR is already the same
        if (Math.abs(frameAR - imageAR) < 0.01)
        {
            // Ratios within 0.01 are treated as equal, and the whole image is used.
            out.left = 0;
            out.top = 0;
            out.right = width;
            out.bottom = height;
        }
        else if (imageAR > frameAR)
        {
            float resize = frameHt / (float) height;
            // Example: image 400x200 in a 100x100 frame gives resize 0.5 and left 100, keeping
            // columns 100 to 300.
            out.left = (int) (((width * resize) - frameWidth) / resize / 2);
            out.top = 0;
            out.right = width - out.left;
            out.bottom = height;
        }
        else
        {
            float resize = frameWidth / (float) width;
            out.left = 0;
            out.top = (int) (((height * resize) - frameHt) / resize / 2);
            out.right = width;
            out.bottom = height - out.top;
        }
        return out;
    }

    /**
     * Unlike computeCropRect, this fits the whole input inside the output and returns output
     * coordinates.
     */
    public static RectF computeCropRectF(RectF inputRect, int inputWidth, int inputHeight, int outputWidth, int outputHeight)
    {
        if (inputRect == null)
        {
            inputRect = new RectF();
        }

        final float oAspectRatio = (float) outputWidth / (float) outputHeight;
        final float iAspectRatio = (float) inputWidth / (float) inputHeight;

        // prevent precision issues when the AR is already the same
        if (Math.abs(oAspectRatio - iAspectRatio) < 0.01)
        {
            inputRect.left = 0;
            inputRect.top = 0;
            inputRect.right = outputWidth;
            inputRect.bottom = outputHeight;
        }
        else if (iAspectRatio > oAspectRatio)
        {
            inputRect.left = 0;
            inputRect.right = outputWidth;
            // Example: input 400x200 into 100x100 gives requiredHeight 50, so top 25 and bottom
            // 75.
            final int requiredHeight = (int) ((float) outputWidth / iAspectRatio);
            // Integer halving drops a pixel for odd sizes: requiredHeight 51 spans only 50.
            inputRect.top = (outputHeight / 2) - (requiredHeight / 2);
            inputRect.bottom = (outputHeight / 2) + (requiredHeight / 2);

        }
        else
        {
            inputRect.top = 0;
            inputRect.bottom = outputHeight;
            final int requiredWidth = (int) ((float) outputHeight * iAspectRatio);
            inputRect.left = (outputWidth / 2) - (requiredWidth / 2);
            inputRect.right = (outputWidth / 2) + (requiredWidth / 2);
        }
        return inputRect;
    }
}
