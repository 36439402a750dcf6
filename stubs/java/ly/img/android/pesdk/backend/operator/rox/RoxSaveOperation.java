// Stand-in for the editor's render-side export operation (RoxSaveOperation, part of the GL render
// pipeline that does not exist here: no GL under Robolectric). It does the export for real, on the
// CPU: decodes the source (sampled down to EditorLoadSettings.sizeLimit megapixels, turned upright
// by its EXIF orientation), cuts it to the crop of TransformSettings, turned by its rotation and
// mirrored when flipped, applies to each pixel the colour matrix of the adjustments as
// RoxAdjustOperation builds it (exposure, saturation, contrast, brightness; the other adjustments,
// the filters, the focus and the overlay need the GL shaders and are not applied), draws the brush strokes and the frame
// through the editor's own Canvas code in the order of the layer list, and writes the result to
// the output Uri in the format and quality of SaveSettings; a JPEG gets the source's EXIF through
// ExifMetadata.writeExif, with the orientation normal, as its pixels are upright. pauseAll/resumeAll
// hold an export between its steps while the editor activity is paused, as the GL export waits for
// its render thread.
package ly.img.android.pesdk.backend.operator.rox;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.exifinterface.media.ExifInterface;

import com.renratro.android.obfuscated.ColorMatrixFactory;
import com.renratro.android.obfuscated.ExifParcelable;
import com.renratro.android.obfuscated.FrameDrawer;
import com.renratro.android.obfuscated.PesdkUtils;
import com.renratro.android.obfuscated.RelativeContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.exif.Exify;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.EditorLoadSettings;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.SaveSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class RoxSaveOperation {

    private static final Object pauseLock = new Object();
    private static boolean paused = false;

    private static final int STEPS = 3;

    public static void pauseAll() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public static void resumeAll() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    private static void awaitResumed() throws InterruptedIOException {
        synchronized (pauseLock) {
            while (paused) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("Export interrupted");
                }
            }
        }
    }

    /**
     * Writes the edited photo to output, reporting the steps to ProgressState.
     *
     * @return output
     * @throws IOException when the source can't be read or the output can't be written
     */
    @WorkerThread
    public static Uri exportImage(StateHandler stateHandler, @Nullable Uri source, @Nullable Uri output) throws IOException {
        if (source == null || output == null) {
            throw new IOException("Export needs a source and an output, got " + source + " and " + output);
        }
        Context context = PesdkUtils.getContext();
        ProgressState progressState = stateHandler.getStateModel(ProgressState.class);

        awaitResumed();
        Bitmap decoded = decode(context.getContentResolver(), source, EditorLoadSettings.sizeLimit * 1_000_000L);
        progressState.updateExportProgress(1, STEPS, 0);

        awaitResumed();
        Bitmap edited = render(stateHandler, decoded);
        decoded.recycle();
        progressState.updateExportProgress(2, STEPS, 0);

        awaitResumed();
        SaveSettings saveSettings = stateHandler.getStateModel(SaveSettings.class);
        if ("file".equals(output.getScheme()) && output.getPath() != null) {
            File parent = new File(output.getPath()).getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Can't create folder " + parent);
            }
        }
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        try {
            if (!edited.compress(saveSettings.getExportFormat(), saveSettings.getJpegQuality(), encoded)) {
                throw new IOException("Can't encode " + output);
            }
        } finally {
            edited.recycle();
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(output, "wt")) {
            if (out == null) {
                throw new IOException("Can't write " + output);
            }
            if (saveSettings.getExportFormat() == Bitmap.CompressFormat.JPEG) {
                // The source's EXIF goes along; its pixels were turned upright, so it is upright.
                ExifParcelable exif = new ExifParcelable();
                exif.setTag(Exify.TAG.ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                try (InputStream in = context.getContentResolver().openInputStream(source)) {
                    exif.writeExif(in, new ByteArrayInputStream(encoded.toByteArray()), out, true);
                }
            } else {
                encoded.writeTo(out);
            }
        }
        progressState.updateExportProgress(3, STEPS, 0);
        return output;
    }

    /**
     * Decodes the source upright, subsampled by powers of two until it has at most maxPixels.
     */
    private static Bitmap decode(ContentResolver resolver, Uri source, long maxPixels) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image: " + source);
        }
        int sampleSize = 1;
        while ((long) (bounds.outWidth / sampleSize) * (bounds.outHeight / sampleSize) > maxPixels) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap;
        try (InputStream in = resolver.openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Can't decode " + source);
        }
        int orientation;
        try (InputStream in = resolver.openInputStream(source)) {
            orientation = in == null ? ExifInterface.ORIENTATION_NORMAL
                    : new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        return ImageSource.applyOrientation(bitmap, orientation);
    }

    /**
     * Cuts the upright photo to the crop, turns and mirrors it, draws it through the adjustments'
     * colour matrix, then draws the brush and frame layers on top.
     */
    private static Bitmap render(StateHandler stateHandler, Bitmap upright) {
        // The crop is in full-size source pixels; the decoded photo may be subsampled.
        int sourceWidth = stateHandler.getStateModel(LoadState.class).getSourceWidth();
        float scale = sourceWidth > 0 ? upright.getWidth() / (float) sourceWidth : 1f;
        Rect crop = new Rect(stateHandler.getStateModel(TransformSettings.class).getCropRect());
        if (crop.isEmpty()) {
            crop.set(0, 0, upright.getWidth(), upright.getHeight());
        } else {
            crop.set(Math.round(crop.left * scale), Math.round(crop.top * scale),
                    Math.round(crop.right * scale), Math.round(crop.bottom * scale));
            if (!crop.intersect(0, 0, upright.getWidth(), upright.getHeight())) {
                crop.set(0, 0, upright.getWidth(), upright.getHeight());
            }
        }

        // Upright photo -> output: the crop moved to the origin, turned clockwise, mirrored.
        TransformSettings transform = stateHandler.getStateModel(TransformSettings.class);
        Matrix toOutput = new Matrix();
        toOutput.setTranslate(-crop.left, -crop.top);
        toOutput.postRotate(transform.getRotation());
        RectF outputRect = new RectF(0, 0, crop.width(), crop.height());
        toOutput.mapRect(outputRect);
        toOutput.postTranslate(-outputRect.left, -outputRect.top);
        int outputWidth = Math.round(outputRect.width());
        int outputHeight = Math.round(outputRect.height());
        if (transform.d1()) {
            toOutput.postScale(-1f, 1f, outputWidth / 2f, 0f);
        }

        ColorAdjustmentSettings adjustments = stateHandler.getStateModel(ColorAdjustmentSettings.class);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.postConcat(ColorMatrixFactory.createExposureMatrix(adjustments.getExposure()));
        colorMatrix.postConcat(ColorMatrixFactory.createSaturationMatrix(adjustments.getSaturation()));
        colorMatrix.postConcat(ColorMatrixFactory.createContrastMatrix(adjustments.getContrast()));
        colorMatrix.postConcat(ColorMatrixFactory.createBrightnessMatrix(adjustments.getBrightness()));

        // Each output pixel is taken from the crop, turned and mirrored as toOutput does, and put
        // through the colour matrix as ColorMatrixColorFilter does (on unpremultiplied 0..255
        // channels), a row at a time.
        int cropWidth = crop.width(), cropHeight = crop.height(), rotation = transform.getRotation();
        int[] cropPixels = new int[cropWidth * cropHeight];
        upright.getPixels(cropPixels, 0, cropWidth, crop.left, crop.top, cropWidth, cropHeight);
        float[] m = colorMatrix.getArray();
        int[] row = new int[outputWidth];
        Bitmap result = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < outputHeight; y++) {
            for (int x = 0; x < outputWidth; x++) {
                int turnedX = transform.d1() ? outputWidth - 1 - x : x;
                int u = rotation == 90 ? y : rotation == 180 ? cropWidth - 1 - turnedX : rotation == 270 ? cropWidth - 1 - y : turnedX;
                int v = rotation == 90 ? cropHeight - 1 - turnedX : rotation == 180 ? cropHeight - 1 - y : rotation == 270 ? turnedX : y;
                int c = cropPixels[v * cropWidth + u];
                float a = c >>> 24, r = c >> 16 & 0xff, g = c >> 8 & 0xff, b = c & 0xff;
                row[x] = channel(m, 15, r, g, b, a) << 24 | channel(m, 0, r, g, b, a) << 16
                        | channel(m, 5, r, g, b, a) << 8 | channel(m, 10, r, g, b, a);
            }
            result.setPixels(row, 0, outputWidth, 0, y, outputWidth, 1);
        }
        Canvas canvas = new Canvas(result);

        // The layers, bottom to top. Brush strokes are relative to the upright photo and are
        // turned with it; the frame lies around the output.
        LayerListSettings layerList = stateHandler.getStateModel(LayerListSettings.class);
        layerList.lockRead();
        try {
            for (AbsLayerSettings layer : layerList.getLayerList()) {
                if (layer instanceof BrushSettings) {
                    canvas.save();
                    canvas.concat(toOutput);
                    ((BrushSettings) layer).getPainting().drawTo(canvas,
                            new RelativeContext(upright.getWidth(), upright.getHeight()));
                    canvas.restore();
                } else if (layer instanceof FrameSettings && layer.hasChanges()) {
                    FrameSettings frame = (FrameSettings) layer;
                    FrameDrawer.drawFrame(frame.getFrameConfig(), canvas, new Rect(0, 0, outputWidth, outputHeight),
                            new RectF(0, 0, outputWidth, outputHeight), frame.getFrameOpacity(), null);
                }
            }
        } finally {
            layerList.unlockRead();
        }
        return result;
    }

    /**
     * One output channel: the matrix row starting at index i applied to r, g, b, a, kept in 0..255.
     */
    private static int channel(float[] m, int i, float r, float g, float b, float a) {
        return Math.max(0, Math.min(255, Math.round(m[i] * r + m[i + 1] * g + m[i + 2] * b + m[i + 3] * a + m[i + 4])));
    }
}
