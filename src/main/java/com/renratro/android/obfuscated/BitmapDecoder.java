/*
 * Decodes an ImageDecoder source into a Bitmap and wraps it in a BitmapResource tied to this
 * decoder's own pool. The width and height arguments are the requested size; they are used only in
 * a verbose log line that compares them with the decoded size.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.fullstory.FS;

import java.io.IOException;

/**
 * Decodes an image into a {@link Bitmap} using {@link ImageDecoder}.
 */
@RequiresApi(28)
public final class BitmapDecoder extends ImageDecoderBase<Bitmap> {
    public final BitmapPool bitmapPool = new BitmapPoolImpl();

    @Override
    public Resource<Bitmap> decode(ImageDecoder.Source source, int width, int height, ImageDecoder.OnHeaderDecodedListener listener) throws IOException {
        Bitmap bitmap = ImageDecoder.decodeBitmap(source, listener);
        if (Log.isLoggable("BitmapImageDecoder", Log.VERBOSE)) {
            FS.log_v("BitmapImageDecoder", "Decoded [" + bitmap.getWidth() + "x" + bitmap.getHeight() + "] for [" + width + "x" + height + "]");
        }
        return new BitmapResource(bitmap, bitmapPool);
    }
}
