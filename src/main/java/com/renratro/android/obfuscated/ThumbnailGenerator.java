/*
 * Produces, caches, uploads and downloads PNG thumbnails for media files. The shared state is one
 * file in app-private storage per MediaFile, named by its thumbnail filename and located by
 * getThumbnailFile. getThumbnail reads that file if it decodes. Otherwise it builds a new
 * thumbnail from a downsampled photo or a video frame, turns it to match the EXIF orientation, and
 * falls back to a MediaStore thumbnail or a bundled drawable before caching the result.
 * uploadThumbnail sends that bitmap through ThumbnailUploader. fetchThumbnailFile and
 * downloadThumbnail fill the same file from a server URL, retrying once after refreshing the file
 * details.
 */
package com.renratro.android.obfuscated;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Size;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.exifinterface.media.ExifInterface;

import com.renratro.android.home.sync.exception.AmazonException;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.fullstory.FS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class ThumbnailGenerator extends BaseMediaTask {
    public static Logger logger = LoggerFactory.getLogger(ThumbnailGenerator.class);
    /**
     * Application context, used for private file storage, resources and the content resolver.
     */
    public final Context appContext;

    /**
     * Target edge length in pixels, read from a resource integer and used as both width and height
     * for generated thumbnails.
     */
    public final int thumbnailSize;
    /**
     * Passed to HttpExecutor.execute for every thumbnail download; initialised from a boolean
     * resource flag.
     */
    public boolean useCache;

    public ThumbnailGenerator(final Context context) {
        this.appContext = context.getApplicationContext();
        this.thumbnailSize = this.appContext.getResources().getInteger(com.renratro.android.mediabackup.vault.att.R.integer.thumbnail_size);
        this.useCache = ResourceUtils.getBooleanResource(context, FeatureFlag.use_cache);
    }

    /**
     * Returns the largest power of two that keeps both decoded dimensions at or above the request.
     * For example, a 4000x3000 image with a request of 256x256 gives half-sizes 2000 and 1500.
     * These divide to 1000/750 at 2, 500/375 at 4 and 250/187 at 8, which fails the test, so the
     * result is 8 and the image decodes to about 500x375. A bounds decode that failed leaves out
     * sizes of -1, so the result is 1.
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = height / 2;
            // The loop body is empty; all the work is the doubling in the update clause, which
            // stops as soon as either halved dimension would drop to the request or below.
            for (int widthRatio = width / 2; heightRatio / inSampleSize > reqHeight && widthRatio / inSampleSize > reqWidth; inSampleSize *= 2) { }
        }
        return inSampleSize;
    }

    /**
     * Two-pass decode that reads only the image header first, so the full-resolution pixels are
     * never loaded. Returns null if the file cannot be decoded, and logs any exception instead of
     * throwing it.
     */
    public static Bitmap decodePhotoThumbnail(final String filePath, final int reqWidth) {
        Bitmap result = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // In bounds-only mode decodeFile fills outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            // The same value is passed as width and height because thumbnails are square.
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqWidth);
            options.inJustDecodeBounds = false;

            result = BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            logger.error("Failed to create Photo Thumbnail", e);
        }
        return result;
    }

    /**
     * Returns a square video thumbnail, or null on failure, which is logged.
     */
    public static Bitmap createVideoThumbnail(final String filePath, final int reqWidth) {
        Bitmap result = null;
        try {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                final File file = new File(filePath);
                // The File and Size overload throws IOException when no frame can be extracted,
                // and the catch below turns that into null.
                result = ThumbnailUtils.createVideoThumbnail(file, new Size(reqWidth, reqWidth), null);
            } else {
                // Before Q the MINI_KIND frame is stretched to exactly reqWidth by reqWidth, so
                // the frame's aspect ratio is not kept.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                if (bitmap != null) {
                    result = Bitmap.createScaledBitmap(bitmap, reqWidth, reqWidth, true);
                } else {
                    logger.warn("Failed to create Video Thumbnail for " + filePath);
                }
            }
        } catch (Exception e) {
            logger.error("Failed to create Video Thumbnail", e);
        }
        return result;
    }

    @NonNull
    public static File getThumbnailFile(@NonNull final Context context,
                                        @NonNull final MediaFile mediaFile) {
        // Only builds the path in the app's files directory where openFileOutput and deleteFile
        // work; the file may not exist.
        return context.getFileStreamPath(mediaFile.getThumbnailFilename());
    }

    /**
     * Returns a copy turned to match the EXIF orientation tag. A normal or unrecognised tag, or
     * any failure while reading EXIF or rotating, returns the source unchanged. When a rotated
     * copy is made, the source is passed to FS.bitmap_recycle, so callers must use only the
     * returned bitmap.
     */
    public static Bitmap rotateBitmapByExif(final String filePath, final Bitmap source) {
        try {
            final ExifInterface ei = new ExifInterface(filePath);
            final int orientation = ei.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_NORMAL) {
                return source;
            }

            final Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    // A counter-clockwise quarter turn equals the 270-degree clockwise
                    // orientation.
                    matrix.setRotate(-90);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    // Vertical flip is built as a half turn followed by a horizontal mirror;
                    // postScale applies after the rotation.
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    // Transpose and transverse are quarter turns followed by a horizontal mirror.
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                default:
                    return source;
            }

            try {
                Bitmap bmRotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                                                       source.getHeight(), matrix, true);
                FS.bitmap_recycle(source);
                return bmRotated;
            } catch (Exception e) {
                logger.error("Exception while rotating bitmap", e);
            }
            return source;
        } catch (Exception e) {
            logger.error("Exception while rotating bitmap", e);
            return source;
        }
    }

    /**
     * Removes thumbnail of a MediaFile.
     */
    public void deleteThumbnail(MediaFile mediaFile) {
        // Deleting a file that does not exist has no effect, and the boolean result is ignored.
        appContext.deleteFile(mediaFile.getThumbnailFilename());
    }

    /**
     * Loads/generates a thumbnail for a file using the path and name
     */
    @Nullable
    public Bitmap getThumbnail(@NonNull MediaFile mediaFile) {
        final String filePath = mediaFile.path;
        Bitmap thumbnailBitmap = null;
        File destinationFile = getThumbnailFile(appContext, mediaFile);
        // A cached file that no longer decodes is deleted and the thumbnail is generated again
        // below.
        if (destinationFile.exists()) {
            thumbnailBitmap = BitmapFactory.decodeFile(destinationFile.getAbsolutePath());
            if (thumbnailBitmap != null) {
                return thumbnailBitmap;
            } else {
                deleteThumbnail(mediaFile);
                logger.warn("Failed to generate thumbnail from app data: " +  mediaFile.getThumbnailFilename());
            }
        }

        // A file that is neither photo nor video leaves the bitmap null and goes straight to the
        // fallback.
        if (mediaFile.isPhoto()) {
            thumbnailBitmap = decodePhotoThumbnail(filePath, thumbnailSize);
        } else if(mediaFile.isVideo()) {
            thumbnailBitmap = createVideoThumbnail(filePath, thumbnailSize);
        }

        if(thumbnailBitmap != null) {
            thumbnailBitmap = rotateBitmapByExif(mediaFile.path, thumbnailBitmap);
        }

        if(thumbnailBitmap == null) {
            thumbnailBitmap = loadFallbackThumbnail(mediaFile.path);
        }

        // Whatever was produced, the fallback image included, is cached, so later calls return it
        // from the file without regenerating.
        writeThumbnail(thumbnailBitmap, mediaFile);

        return thumbnailBitmap;
    }

    /**
     * Encodes the bitmap as PNG (the quality value has no effect for this lossless format) and
     * overwrites the private cache file. The result reports whether the cache file exists
     * afterwards, so a file left by an earlier call also yields true.
     */
    public final boolean writeThumbnail(Bitmap bmp, MediaFile mediaFile) {
        if (bmp == null) {
            return false;
        }
        FileOutputStream outputStream = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bytes = bos.toByteArray();
            outputStream = appContext.openFileOutput(mediaFile.getThumbnailFilename(),
                                                         Context.MODE_PRIVATE);
            outputStream.write(bytes);
            outputStream.flush();
        } catch (Exception e) {
            logger.error("Unable to save Thumbnail", e);
        } finally {
            CursorUtils.closeQuietly(outputStream);
        }
        return getThumbnailFile(appContext, mediaFile).exists();
    }

    /**
     * From Q onward, asks the content resolver for a system thumbnail of the file's MediaStore
     * entry. Before Q, or when that gives nothing, it decodes the bundled fallback drawable. A
     * missing file on Q or later returns null at once without trying the drawable. Only
     * IOException is caught here.
     */
    public final Bitmap loadFallbackThumbnail(String path) {
        Bitmap thumbnail = null;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                File file = new File(path);
                if(!file.exists()) {
                    logger.warn("File does not exist.");
                    return null;
                }
                Uri contentUri = findMediaStoreUri(path);
                if (contentUri != null) {
                    thumbnail = appContext.getContentResolver().loadThumbnail(contentUri, new Size(thumbnailSize, thumbnailSize), null);
                }
            }
        } catch (IOException e) {
            logger.error("Failed to create fallback Thumbnail", e);
        }
        if(thumbnail == null) {
            Resources res = appContext.getResources();
            thumbnail = BitmapFactory.decodeResource(res, com.renratro.android.mediabackup.vault.att.R.drawable.fallback_thumbnail);
        }
        return thumbnail;
    }

    @Nullable
    private Uri findMediaStoreUri(String path) {
        // Images are searched before videos; the first row found in either collection wins.
        final Uri[] collections = {MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                   MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
        for (Uri collection : collections) {
            Cursor cursor = appContext.getContentResolver().query(collection,
                new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
            if (cursor == null) {
                continue;
            }
            try {
                if (cursor.moveToFirst()) {
                    // The finally block still closes the cursor when this return leaves the loop.
                    return ContentUris.withAppendedId(collection, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns false without uploading when there are no upload headers.
     */
    public boolean uploadThumbnail(@NonNull final MediaFile mediaFile) {
        if (mediaFile.thumbUploadHeaders == null || mediaFile.thumbUploadHeaders.isEmpty()) {
            return false;
        }

        long startTime = System.currentTimeMillis();
        InputStream uploadIs = null;

        try {
            // The bitmap may be the cached file, a freshly built thumbnail or the fallback image.
            Bitmap bitmap = getThumbnail(mediaFile);

            if (bitmap == null) {
                logger.warn("Unable to generate thumbnail for " + mediaFile.path + ". File is either" +
                     " not a photo/video or it doesn't exist in this device.");
                return false;
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            uploadIs = new ByteArrayInputStream(bitmapdata);

            ThumbnailUploader uploader = new ThumbnailUploader(this.appContext, uploadIs,
                                                                   bitmapdata.length,
                                                                   mediaFile.thumbUploadHeaders);
            // Reset just before the upload so the timing reported on failure covers only the
            // upload call.
            startTime = System.currentTimeMillis();
            uploader.upload(mediaFile.thumbUrl);
            return true;
        } catch (Exception e) {
            // Only AmazonException failures are reported with timing, status and error code; every
            // failure returns false.
            if (e instanceof AmazonException) {
                final AmazonException exception = (AmazonException) e;
                final long timeDelta = System.currentTimeMillis() - startTime;
                AnalyticsTracker2.trackRequestTiming(this.appContext, true, timeDelta, exception.getHttpStatusCode(), exception.getErrorCode());
            }
            return false;
        } finally {
            CursorUtils.closeQuietly(uploadIs);
        }
    }

    /**
     * Does database and network work, so it must not run on the main thread. Always returns the
     * cache path, which may still not exist after a failure, so callers must check exists().
     */
    @WorkerThread
    @NonNull
    public static File fetchThumbnailFile(@NonNull final Context context,
                                          @NonNull final MediaFile mediaFile) {
        File destinationFile = getThumbnailFile(context, mediaFile);
        final MediaFileSyncClient mediaFileSyncClient = new MediaFileSyncClient(context);
        // check if data is already there
        if (!destinationFile.exists()) {
            final MediaFile cachedMediaFile = FileSyncDatabase.getInstance(context).getFileById(mediaFile.id);
            // don't fetch thumbnail for trashed file
            if (cachedMediaFile != null && cachedMediaFile.isTrashed()) {
                return destinationFile;
            }
            final ThumbnailGenerator generatorSync = new ThumbnailGenerator(context);
            MediaFile returnMediaFile = mediaFile;
            try {
                boolean result;
                // A thumbUrl that is not a valid URL is refreshed from the server and persisted
                // before the first attempt, provided a fileId is known.
                if (!URLUtil.isValidUrl(returnMediaFile.thumbUrl) && returnMediaFile.fileId != null) {
                    returnMediaFile = mediaFileSyncClient.getFileDetails(returnMediaFile);
                    FileSyncDatabase.getInstance(context).insertOrUpdateFile(returnMediaFile);
                }
                result = generatorSync.downloadThumbnail(returnMediaFile);
                if (result) {
                    // Recomputed from the refreshed MediaFile because the cache name comes from
                    // that object.
                    destinationFile = getThumbnailFile(context, returnMediaFile);
                } else {
                    // A failed download is retried once after refreshing the file details again,
                    // since the URL may have expired.
                    try {
                        logger.warn("[" + returnMediaFile.fileId + "]Refreshing url and getting it again");
                        if (returnMediaFile.fileId != null) {
                            returnMediaFile = mediaFileSyncClient.getFileDetails(returnMediaFile);
                            FileSyncDatabase.getInstance(context).insertOrUpdateFile(returnMediaFile);
                        }
                        result = generatorSync.downloadThumbnail(returnMediaFile);
                        if (result) {
                            destinationFile = getThumbnailFile(context, returnMediaFile);
                        }
                    } catch (InterruptedIOException e) {
                        // An interrupted retry returns at once without logging.
                        return destinationFile;
                    } catch (IOException e) {
                        logger.error("[" + returnMediaFile.fileId + "]Failed getting thumbnail for the second time.", e);
                    }
                }
            } catch (Exception e) {
                logger.error("[" + returnMediaFile.fileId + "]Failed getting thumbnail.", e);
            }
        }
        return destinationFile;
    }

    /**
     * Fetches the Thumbnail using the GET Response's inputStream
     *
     * @return True if thumbnail was generated successfully
     */
    @WorkerThread
    public final boolean downloadThumbnail(@NonNull final MediaFile mediaFile) {
        long startTime = System.currentTimeMillis();
        if (mediaFile.thumbUrl == null) {
            return false;
        }

        try {
            final HttpRequest request = new HttpGetRequest(mediaFile.thumbUrl);
            // Sent with every thumbnail request, before any per-file headers.
            request.addHeader("Expect", "100-continue");

            if (mediaFile.thumbHeaders != null && !mediaFile.thumbHeaders.isEmpty()) {
                for (HttpHeader keyHeader : mediaFile.thumbHeaders) {
                    request.addHeader(keyHeader.getName(), keyHeader.getValue());
                }
            }

            final EmptyResponse<Boolean> responseHandler = new EmptyResponse<Boolean> () {
                @Override
                public Boolean readResource(int status, HttpHeader[] headers, InputStream entityStream) {
                    // Decodes the response body directly. An undecodable body removes any cached
                    // file and reports failure.
                    Bitmap bitmap = BitmapFactory.decodeStream(entityStream);
                    if (bitmap == null) {
                        deleteThumbnail(mediaFile);
                        logger.warn("Failed to download thumbnail: Bitmap generation is null");
                        return false;
                    } else {
                        String contentLength = null;
                        // The header name is matched exactly and case-sensitively; if it is absent
                        // the length stays null.
                        for (HttpHeader httpHeader : headers) {
                            if ("Content-Length".equals(httpHeader.getName())) {
                                contentLength = httpHeader.getValue();
                                break;
                            }
                        }

                        // The cached file is the bitmap re-encoded as PNG, not the downloaded
                        // bytes.
                        boolean result = writeThumbnail(bitmap, mediaFile);
                        if (result) {
                            long contentLengthLong = contentLength == null ? 0 : Long.parseLong(
                                contentLength);
                            File thumbnail = getThumbnailFile(appContext, mediaFile);
                            // Treats the download as truncated when the server's length exceeds
                            // the written file by more than THRESHOLD bytes. For example, a
                            // Content-Length of 60000 and a 35000-byte PNG differ by 25000, more
                            // than 20000, so the file is deleted. A missing header counts as 0 and
                            // never trips this. A non-numeric header makes parseLong throw
                            // NumberFormatException.
                            if ((contentLengthLong - thumbnail.length()) > THRESHOLD) {
                                deleteThumbnail(mediaFile);
                                logger.warn("Thumbnail is corrupted.");
                                return false;
                            }
                        }
                        return result;
                    }
                }

                @Override
                public Boolean handleError(int status, HttpHeader[] headers, InputStream entityStream) throws IOException {
                    // Error statuses go to the enclosing generator's handleErrorResponse, and the
                    // download counts as failed.
                    ThumbnailGenerator.this.handleErrorResponse(entityStream, status);
                    return false;
                }
            };

            // Reset so the timing reported for an AmazonException covers only request execution.
            startTime = System.currentTimeMillis();
            return (new HttpExecutor()).execute(request, responseHandler, useCache);

        } catch (InterruptedIOException e) {
            // A possibly partial cache file is removed after interruption so the next call does
            // not find it.
            deleteThumbnail(mediaFile);
            logger.error("Failed to download thumbnail", e);
        } catch (IOException e) {
            if (e instanceof AmazonException) {
                final AmazonException exception = (AmazonException) e;
                final long endTime = System.currentTimeMillis();
                final long timeDelta = endTime - startTime;
                AnalyticsTracker2.trackRequestTiming(this.appContext, false, timeDelta, exception.getHttpStatusCode(), exception.getErrorCode());
            }
            deleteThumbnail(mediaFile);
            logger.error("Failed to download thumbnail", e);
        }
        return false;
    }

    /**
     * Byte tolerance between the server's Content-Length and the written thumbnail size before a
     * download counts as corrupted.
     */
    private static final int THRESHOLD = 20000;
}
