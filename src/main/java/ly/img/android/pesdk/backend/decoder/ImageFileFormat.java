package ly.img.android.pesdk.backend.decoder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * File format of an image source (ImageSource.getImageFormat()), known from the MIME type its
 * header decodes to. A sticker layer treats GIF sources apart, as they may be animated.
 */
public enum ImageFileFormat {
  JPEG,
  PNG,
  GIF,
  WEBP,
  /**
   * Not an encoded image file (a vector or shape drawable), or not readable.
   */
  UNSUPPORTED;

  /**
   * The format of a MIME type as BitmapFactory reports it ("image/png"...); UNSUPPORTED for null
   * or any other type.
   */
  @NonNull
  public static ImageFileFormat fromMimeType(@Nullable String mimeType) {
    if (mimeType == null) {
      return UNSUPPORTED;
    }
    switch (mimeType) {
      case "image/jpeg":
        return JPEG;
      case "image/png":
        return PNG;
      case "image/gif":
        return GIF;
      case "image/webp":
        return WEBP;
      default:
        return UNSUPPORTED;
    }
  }
}
