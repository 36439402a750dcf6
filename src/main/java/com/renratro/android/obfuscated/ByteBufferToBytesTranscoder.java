/*
 * Takes the buffer from the wrapped image, converts it with ByteBufferUtils.toBytes and returns
 * the bytes in a new ByteArrayResource; the options argument is never consulted, and no path
 * returns null.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/**
 * Convert {@link EncodedImage} to a byte array resource
 */

public class ByteBufferToBytesTranscoder implements ResourceTranscoder<EncodedImage, byte[]> {
  @Nullable
  @Override
  public Resource<byte[]> transcode(@NonNull final Resource<EncodedImage> toTranscode, @NonNull final EncodeOptions options) {
    final ByteBuffer buffer = toTranscode.get().getBuffer();
    final byte[] data = ByteBufferUtils.toBytes(buffer);
    return new ByteArrayResource(data);
  }
}
