/*
 * Adapts a Glide Downsampler into a decoder from ParcelFileDescriptor to Bitmap resources, passing
 * each call straight through. It is marked as requiring Android API level 21 or later.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.resource.bitmap.Downsampler;

import java.io.IOException;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public final class FileDescriptorBitmapDecoder implements ResourceDecoder<ParcelFileDescriptor, Bitmap> {
    public final Downsampler downsampler;

    public FileDescriptorBitmapDecoder(Downsampler downsampler) {
        this.downsampler = downsampler;
    }

    @Override
    public boolean handles(@NonNull ParcelFileDescriptor parcelFileDescriptor, @NonNull EncodeOptions options) {
        // The options argument is not consulted here. The Downsampler alone decides whether the
        // descriptor can be decoded.
        return this.downsampler.handles(parcelFileDescriptor);
    }

    @Nullable
    @Override
    public Resource<Bitmap> decode(@NonNull ParcelFileDescriptor parcelFileDescriptor, int width, int height, @NonNull EncodeOptions options) throws IOException {
        // Width and height are the requested target size handed to the Downsampler. The result may
        // be null.
        return this.downsampler.decode(parcelFileDescriptor, width, height, options);
    }
}
