package com.renratro.android.obfuscated;

import android.graphics.RectF;

/**
 * Maps a face bounding box (left, top, width, height; fractions of the image, or pixels when any
 * value exceeds 1) to the region of the image to show: twice the face size around its centre,
 * with the aspect ratio of the output, kept inside the image.
 */
public final class FaceRegionMapper {
    private FaceRegionMapper() {
    }

    public static RectF mapFaceRegion(float[] bounds, int width, int height, int outWidth, int outHeight) {
        float left = bounds[0], top = bounds[1], faceWidth = bounds[2], faceHeight = bounds[3];
        if (left <= 1f && top <= 1f && faceWidth <= 1f && faceHeight <= 1f) {
            left *= width;
            top *= height;
            faceWidth *= width;
            faceHeight *= height;
        }
        float centerX = left + faceWidth / 2f;
        float centerY = top + faceHeight / 2f;
        float aspect = outWidth > 0 && outHeight > 0 ? (float) outWidth / outHeight : 1f;
        float regionHeight = Math.max(faceHeight, faceWidth / aspect) * 2f;
        float regionWidth = regionHeight * aspect;
        // Shrink to fit the image, keeping the aspect ratio.
        float scale = Math.min(1f, Math.min(width / regionWidth, height / regionHeight));
        regionWidth *= scale;
        regionHeight *= scale;
        float regionLeft = Math.max(0f, Math.min(width - regionWidth, centerX - regionWidth / 2f));
        float regionTop = Math.max(0f, Math.min(height - regionHeight, centerY - regionHeight / 2f));
        return new RectF(regionLeft, regionTop, regionLeft + regionWidth, regionTop + regionHeight);
    }
}
