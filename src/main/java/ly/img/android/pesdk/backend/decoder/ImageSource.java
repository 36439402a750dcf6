package ly.img.android.pesdk.backend.decoder;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.fullstory.FS;
import com.renratro.android.obfuscated.PesdkUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image the editor can show or decode: either a drawable resource (tool icons, placeholders)
 * or a content/file Uri (the photo being edited). Nothing is loaded when the source is created;
 * drawables and bitmaps are decoded on request, themed through the wrapper the editor activity
 * sets.
 */
public class ImageSource implements Parcelable {

    public static final Parcelable.Creator<ImageSource> CREATOR = new Parcelable.Creator<ImageSource>() {
        @Override
        public ImageSource createFromParcel(Parcel source) {
            return new ImageSource(source);
        }

        @Override
        public ImageSource[] newArray(int size) {
            return new ImageSource[size];
        }
    };

    /**
     * Themed context of the running editor, so that theme attributes inside drawables resolve.
     * Replaced on every setTheme of the editor activity and when it is destroyed.
     */
    @Nullable
    private static volatile ContextThemeWrapper contextThemeWrapper = null;

    @DrawableRes
    private final int resourceId;
    @Nullable
    private final Uri uri;

    protected ImageSource(@DrawableRes int resourceId, @Nullable Uri uri) {
        this.resourceId = resourceId;
        this.uri = uri;
    }

    protected ImageSource(Parcel in) {
        this.resourceId = in.readInt();
        this.uri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static ImageSource create(@DrawableRes int resourceId) {
        return new ImageSource(resourceId, null);
    }

    public static ImageSource create(Uri uri) {
        return new ImageSource(0, uri);
    }

    public static void setContextThemeWrapper(@Nullable ContextThemeWrapper wrapper) {
        contextThemeWrapper = wrapper;
    }

    /**
     * The themed editor context when one is set, else the editor's application context.
     */
    @Nullable
    private static Context getContext() {
        ContextThemeWrapper wrapper = contextThemeWrapper;
        return wrapper != null ? wrapper : PesdkUtils.getContext();
    }

    /**
     * @return the drawable resource id, 0 for a Uri source
     */
    @DrawableRes
    public int getResourceId() {
        return resourceId;
    }

    /**
     * Loads the source as a drawable. A Uri source is decoded at full size, so this is meant for
     * resource sources such as list icons. Null when it cannot be loaded.
     */
    @Nullable
    public Drawable getDrawable() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        if (uri == null) {
            return resourceId != 0 ? ContextCompat.getDrawable(context, resourceId) : null;
        }
        Bitmap bitmap = getBitmap();
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }

    /**
     * Decodes the source at its own size. Null when it cannot be decoded.
     */
    @Nullable
    @WorkerThread
    public Bitmap getBitmap() {
        return getBitmap(0, 0, false);
    }

    /**
     * Decodes the source for a target of width x height pixels, rotated upright by its EXIF
     * orientation. A size of 0 means no target: the image keeps its own size.
     *
     * @param scaleToFit true scales the result to fit exactly inside the target, keeping the
     *                   aspect. False only subsamples by powers of two while the image stays at
     *                   least as big as the target, which is cheaper.
     * @return the bitmap, or null when the source cannot be decoded
     */
    @Nullable
    @WorkerThread
    public Bitmap getBitmap(int width, int height, boolean scaleToFit) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        Bitmap bitmap = uri != null ? decodeUri(context, width, height) : drawResource(context, width, height);
        if (bitmap != null && scaleToFit && width > 0 && height > 0) {
            float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
            int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
            if (scaledWidth != bitmap.getWidth() || scaledHeight != bitmap.getHeight()) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
        }
        return bitmap;
    }

    /**
     * Renders the resource drawable (bitmap or vector) into a bitmap of its intrinsic size, or of
     * the target size when the drawable has none.
     */
    @Nullable
    private Bitmap drawResource(Context context, int width, int height) {
        if (resourceId == 0) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, resourceId);
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // The drawable's bitmap is shared with the resource cache, so a copy is handed out.
            return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
        }
        int drawWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(width, 1);
        int drawHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(height, 1);
        Bitmap bitmap = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, drawWidth, drawHeight);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Nullable
    private Bitmap decodeUri(Context context, int width, int height) {
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }

            int orientation;
            try (InputStream in = resolver.openInputStream(uri)) {
                orientation = in == null ? ExifInterface.ORIENTATION_NORMAL
                        : new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
            boolean swapsSides = orientation >= ExifInterface.ORIENTATION_TRANSPOSE;

            // The target is given upright, so for a sideways stored image its sides are swapped.
            int targetWidth = swapsSides ? height : width;
            int targetHeight = swapsSides ? width : height;
            int sampleSize = 1;
            if (targetWidth > 0 && targetHeight > 0) {
                while (bounds.outWidth / (sampleSize * 2) >= targetWidth
                        && bounds.outHeight / (sampleSize * 2) >= targetHeight) {
                    sampleSize *= 2;
                }
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap;
            try (InputStream in = resolver.openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            return bitmap == null ? null : applyOrientation(bitmap, orientation);
        } catch (IOException | SecurityException e) {
            FS.log_e("IMGLY", "Can't decode image source " + uri + ": " + e);
            return null;
        }
    }

    /**
     * Returns the bitmap turned upright for the given EXIF orientation.
     */
    @NonNull
    public static Bitmap applyOrientation(@NonNull Bitmap bitmap, int exifOrientation) {
        Matrix matrix = new Matrix();
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resourceId);
        dest.writeParcelable(uri, flags);
    }
}
