/*
 * Downloads a media file, or the QuickTime video linked to it, over HTTP into a caller's
 * OutputStream, resuming after partialFileLength bytes already stored. Each download method checks
 * that offset against the expected size, builds a GET request with createRequest, and hands it to
 * HttpExecutor with a ResourceWriter. The executor passes a successful body to readResource, which
 * copies it into the stream, and failures to handleError. The same offset sets the Range start and
 * seeds the writer's byte counter.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.LinkedMediaFile;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

public class ByteRangeDownloader extends BaseMediaTask {

    public final Logger logger = LoggerFactory.getLogger(ByteRangeDownloader.class);

    /**
     * Makes no request when the local length already equals media.fileSize, and throws when it is
     * larger, so only a strictly shorter partial file reaches the network.
     */
    public void downloadFile(@NonNull final Context context, MediaFile media, OutputStream os, long partialFileLength) throws IOException {
        long start = partialFileLength;
        long end = media.fileSize;

        if (partialFileLength == media.fileSize) {
            // ignore download as the file is already saved locally.
            logger.d("File already downloaded. Nothing to do here.");
            return;
        } else if (partialFileLength > media.fileSize) {
            throw new IllegalArgumentException(String.format(Locale.US,
                    "partial file length(%d) is > than expected download size (%d)!", partialFileLength, media.fileSize));
        }

        final HttpGetRequest request = createRequest(end, media.downloadHeaders, start, media.locatorUrl);
        ResourceWriter resourceWriter = new ResourceWriter(context, media, os, partialFileLength);
        new HttpExecutor().execute(request, resourceWriter, ResourceUtils.getBooleanResource(context, FeatureFlag.DOWNLOAD));
    }

    public void downloadVideoFile(@NonNull final Context context, MediaFile media, OutputStream os, long partialFileLength) throws IOException {

        // Returns silently when there are no linked files or none has a fileType of exactly
        // video/quicktime; only the first match is used.
        if(media.linkedMediaFiles == null) return;

        LinkedMediaFile linkedMediaFile = null;

        for(LinkedMediaFile linkedFile : media.linkedMediaFiles) {
            if("video/quicktime".equals(linkedFile.fileType)) {
                linkedMediaFile = linkedFile;
                break;
            }
        }

        if(linkedMediaFile == null) return;

        long start = partialFileLength;
        long end = linkedMediaFile.fileSize;

        if (partialFileLength == linkedMediaFile.fileSize) {
            // ignore download as the file is already saved locally.
            logger.d("File already downloaded. Nothing to do here.");
            return;
        } else if (partialFileLength > linkedMediaFile.fileSize) {
            throw new IllegalArgumentException(String.format(Locale.US,
                    "partial file length(%d) is > than expected download size (%d)!", partialFileLength, linkedMediaFile.fileSize));
        }

        final HttpGetRequest request = createRequest(end, linkedMediaFile.downloadHeaders, start, linkedMediaFile.downloadUrl);
        ResourceWriter resourceWriter = new ResourceWriter(context, media, os, partialFileLength);
        new HttpExecutor().execute(request, resourceWriter, ResourceUtils.getBooleanResource(context, FeatureFlag.DOWNLOAD));
    }


    public final HttpGetRequest createRequest(long end, List<HttpHeader> headers, long start, String downloadUrl) {
        final HttpGetRequest request = new HttpGetRequest(downloadUrl);
        request.addHeader("Expect", "100-continue");

        // Null or empty media headers are tolerated: the request still goes out with Expect, and
        // Range if resuming, and a trace line is logged.
        if (headers !=null && !headers.isEmpty()) {
            for (HttpHeader header : headers) {
                request.addHeader(header.getName(), header.getValue());
            }
        } else {
            logger.t("[S3Err] ByteRangeDownloader, empty S3 encryption headers");
        }

        // At start 0 no Range header is sent and the whole body is requested; otherwise, with
        // start 1000 and end 5000, the header is "bytes=1000-5000".
        if (start > 0) {
            request.addHeader("Range", "bytes=" + start + "-" + end);

        }
        return request;
    }

    /**
     * Non-static inner class, bound to the outer task instance; the caller owns the stream, which
     * is flushed here but never closed.
     */
    public class ResourceWriter implements ResponseDecoder<Void> {

        public Context      context;
        public MediaFile media;
        public OutputStream stream;
        /**
         * Starts at the resumed offset and grows by each chunk written, so it ends at the total
         * number of bytes now in the stream.
         */
        public long         partialFileLength;

        public ResourceWriter(Context context, MediaFile media, OutputStream os, long partialFileLength) {
            this.context = context;
            this.media = media;
            stream = os;
            this.partialFileLength = partialFileLength;
        }

        @Override
        public Void readResource(int statusCode, HttpHeader[] headers, InputStream content) throws IOException {
            // A null body writes nothing and skips the flush.
            if (content == null) {
                return null;
            }

            byte[] buffer = new byte[32 * 1024];
            int n;

            String fileBytesDownloadedPath = media.fileName;
            long lastUpdatedFileSizeToPersistTimeStamp = System.currentTimeMillis();
            // Copies in 32 KiB chunks; a read of 0 bytes is skipped, since only -1 ends the loop.
            while ((n = content.read(buffer)) != -1) {
                if (n == 0) continue;
                stream.write(buffer, 0, n);
                partialFileLength += n;

                long elapsed = System.currentTimeMillis() - lastUpdatedFileSizeToPersistTimeStamp;
                // Logs progress at most once every five minutes (300000 ms), or at once if the
                // clock moved backwards and elapsed is negative; the timer then restarts.
                boolean update = elapsed >= 5 * 60 * 1000 || elapsed < 0;
                if (update) {
                    logger.d("Downloaded mPartialFileLength : " + partialFileLength);
                    lastUpdatedFileSizeToPersistTimeStamp = System.currentTimeMillis();
                }

            }
            // One flush after the loop pushes everything written to the caller's stream before
            // returning.
            stream.flush();
            return null;
        }

        @Override
        public Void handleError(int statusCode, HttpHeader[] headers, InputStream response) throws IOException {
            // Error responses go to handleErrorResponse; nothing is written to the stream.
            handleErrorResponse(response, statusCode);
            return null;
        }
    }

}
