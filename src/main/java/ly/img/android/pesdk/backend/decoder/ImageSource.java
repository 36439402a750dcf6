package ly.img.android.pesdk.backend.decoder;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.view.ContextThemeWrapper;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.fullstory.FS;
import com.renratro.android.obfuscated.ImageSize;
import com.renratro.android.obfuscated.PesdkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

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
    /**
     * Key/value data that came with the image (a sticker picked through a metadata dialog), null
     * for none.
     */
    @Nullable
    private final Map<String, String> metadata;

    protected ImageSource(@DrawableRes int resourceId, @Nullable Uri uri) {
        this(resourceId, uri, null);
    }

    protected ImageSource(@DrawableRes int resourceId, @Nullable Uri uri, @Nullable Map<String, String> metadata) {
        this.resourceId = resourceId;
        this.uri = uri;
        this.metadata = metadata;
    }

    protected ImageSource(Parcel in) {
        this.resourceId = in.readInt();
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        int count = in.readInt();
        if (count < 0) {
            this.metadata = null;
        } else {
            this.metadata = new HashMap<>();
            for (int i = 0; i < count; i++) {
                this.metadata.put(in.readString(), in.readString());
            }
        }
    }

    public static ImageSource create(@DrawableRes int resourceId) {
        return new ImageSource(resourceId, null);
    }

    public static ImageSource create(Uri uri) {
        return new ImageSource(0, uri);
    }

    /**
     * The same image as the given source, carrying the given metadata.
     */
    public static ImageSource create(@NonNull ImageSource source, @Nullable Map<String, String> metadata) {
        return new ImageSource(source.resourceId, source.uri, metadata != null ? new HashMap<>(metadata) : null);
    }

    /**
     * An image given as base64 text (the encoded file bytes): the bytes are written to a file in
     * the cache directory, which the source then reads. When the file cannot be written, the
     * source decodes to nothing.
     */
    public static ImageSource createFromBase64String(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        Context context = PesdkUtils.getContext();
        File file = new File(context.getCacheDir(), "imgly_base64_" + Integer.toHexString(base64.hashCode()));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            FS.log_e("IMGLY", "Can't store base64 image: " + e);
            return new ImageSource(0, null);
        }
        return create(Uri.fromFile(file));
    }

    /**
     * The cover picture of an audio file: its bytes are written to a file in the cache directory,
     * which the source then reads. Without a cover, or when the file cannot be written, the
     * source decodes to nothing.
     */
    public static ImageSource create(@NonNull AudioSource audioSource) {
        byte[] bytes = audioSource.fetchMetadata().getCover();
        if (bytes == null) {
            return new ImageSource(0, null);
        }
        File file = new File(PesdkUtils.getContext().getCacheDir(), "imgly_cover_" + Integer.toHexString(audioSource.hashCode()));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            FS.log_e("IMGLY", "Can't store cover image: " + e);
            return new ImageSource(0, null);
        }
        return create(Uri.fromFile(file));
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

    @Nullable
    public Map<String, String> getMetadata() {
        return metadata;
    }

    /**
     * An image source holds a single image, so it has one variant.
     */
    public int getVariantCount() {
        return 1;
    }

    /**
     * Asks for the image to be turned upright by its EXIF orientation. Every decode of this class
     * already does so ({@link #getBitmap(int, int, boolean)}), so nothing is left to change.
     */
    public ImageSource fixExifRotation() {
        return this;
    }

    /**
     * The file format of the image, read from its header; UNSUPPORTED for an image that is not
     * an encoded file (a vector or shape drawable) or cannot be read.
     */
    @NonNull
    public ImageFileFormat getImageFormat() {
        Context context = getContext();
        if (context == null) {
            return ImageFileFormat.UNSUPPORTED;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        if (uri != null) {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            } catch (IOException | SecurityException e) {
                return ImageFileFormat.UNSUPPORTED;
            }
        } else if (resourceId != 0) {
            try (InputStream in = context.getResources().openRawResource(resourceId)) {
                BitmapFactory.decodeStream(in, null, bounds);
            } catch (IOException | RuntimeException e) {
                return ImageFileFormat.UNSUPPORTED;
            }
        }
        return ImageFileFormat.fromMimeType(bounds.outMimeType);
    }

    /**
     * Whether the image is an encoded file of a format the editor reads (the camera screen checks a
     * picked photo with it).
     */
    public boolean isSupportedImage() {
        return getImageFormat() != ImageFileFormat.UNSUPPORTED;
    }

    /**
     * The size of the image (upright pixels; a drawable's intrinsic size), read once until invalidate.
     */
    @Nullable
    private volatile ImageSize size = null;

    @NonNull
    public ImageSize getSize() {
        ImageSize known = size;
        if (known == null) {
            Bitmap bitmap = isVector() ? null : getBitmap();
            Drawable drawable = bitmap == null ? getDrawable() : null;
            known = bitmap != null ? new ImageSize(bitmap.getWidth(), bitmap.getHeight())
                    : drawable != null ? new ImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight())
                    : ImageSize.ZERO;
            size = known;
        }
        return known;
    }

    /**
     * Forgets the size read before, so the next getSize reads the source again.
     */
    public void invalidate() {
        size = null;
    }

    /**
     * True for a drawable resource that is not a bitmap (a vector or shape): it has no pixel size of its own.
     */
    public boolean isVector() {
        Context context = getContext();
        if (uri != null || resourceId == 0 || context == null) {
            return false;
        }
        return !(ContextCompat.getDrawable(context, resourceId) instanceof BitmapDrawable);
    }

    /**
     * The source always reads through the editor's context (setContextThemeWrapper); the given one is not kept.
     */
    public void setContext(@Nullable Context context) {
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
     * The part of the image that lies under destination when the whole image is stretched over
     * region (both in the same coordinates, e.g. of a canvas), as a bitmap of destination's size
     * (at least 1x1); the part of destination outside region stays transparent. Null when the
     * source cannot be decoded.
     */
    @Nullable
    @WorkerThread
    public Bitmap getBitmap(@NonNull Rect region, @NonNull RectF destination) {
        Bitmap image = getBitmap(region.width(), region.height(), false);
        if (image == null) {
            return null;
        }
        int width = Math.max(1, Math.round(destination.width()));
        int height = Math.max(1, Math.round(destination.height()));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(width / destination.width(), height / destination.height());
        canvas.translate(-destination.left, -destination.top);
        canvas.drawBitmap(image, null, new RectF(region), new Paint(Paint.FILTER_BITMAP_FLAG));
        image.recycle();
        return result;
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
        if (metadata == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(metadata.size());
            for (Map.Entry<String, String> entry : metadata.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
    }
}
