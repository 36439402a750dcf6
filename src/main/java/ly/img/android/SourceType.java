package ly.img.android;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.PesdkUtils;

/**
 * The kind of media a Uri points at (a picked file), known from its MIME type: the type the
 * content resolver reports, else the one of the file name's extension.
 */
public enum SourceType {
  IMAGE,
  VIDEO,
  AUDIO,
  UNKNOWN;

  /**
   * The kind of the Uri's media; UNKNOWN for null, an unknown type or a Uri that cannot be asked
   * (no permission, no provider), instead of an exception.
   */
  @NonNull
  public static SourceType detectTypeSafe(@Nullable Uri uri) {
    if (uri == null) {
      return UNKNOWN;
    }
    String mimeType = null;
    try {
      Context context = PesdkUtils.getContext();
      mimeType = context.getContentResolver().getType(uri);
    } catch (RuntimeException e) {
      // SecurityException or a provider that fails: the extension is tried below.
    }
    if (mimeType == null) {
      String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
      if (extension != null && !extension.isEmpty()) {
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
      }
    }
    if (mimeType == null) {
      return UNKNOWN;
    }
    if (mimeType.startsWith("image/")) {
      return IMAGE;
    } else if (mimeType.startsWith("video/")) {
      return VIDEO;
    } else if (mimeType.startsWith("audio/")) {
      return AUDIO;
    }
    return UNKNOWN;
  }
}
