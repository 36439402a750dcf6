/*
 * Decides whether a media file counts as a live photo, and finds where the embedded video starts
 * inside a photo file; both are gated by boolean resource flags. The offset comes from XMP
 * metadata read with metadata-extractor: first a MicroVideoOffset property, otherwise a
 * motion-photo container item length, and otherwise MotionPhotoParser run on the raw file.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.google.common.collect.Iterables;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.xmp.XmpDirectory;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

/**
 * Hold the convenience static methods for live photos.
 */
public class LivePhotoUtils {
    public static final Logger logger = LoggerFactory.getLogger(LivePhotoUtils.class);

    /**
     * Returns {@code true} if the given {@link MediaFile} should be treated as a live photo.
     */
    public static boolean isLivePhotoSupported(Context context, @NonNull MediaFile mediaFile) {
        // Both the feature flag and the file's own isLivePhoto must be true.
        return ResourceUtils.getBooleanResource(context, FeatureFlags.livePhotoEnabled) && mediaFile.isLivePhoto();
    }

    /**
     * @return microvideo offset for live photo. If not found or the flag is not enabled, then 0.
     */
    public static long getMicroVideoOffset(Context context, @NonNull String path) {
        // When the flag is off, the file is never opened and the result is 0.
        if (!ResourceUtils.getBooleanResource(context, FeatureFlags.microVideoEnabled)) {
            return 0L;
        }
        long videoStartIndex = 0L;
        // Any failure, such as an unreadable file or a value that is not a number, yields 0
        // instead of an exception.
        try {
            final String xmpMicroVideoOffset = readXmpOffset(path);
            if (xmpMicroVideoOffset != null) {
                videoStartIndex = Long.parseLong(xmpMicroVideoOffset);
            }
        } catch (Exception e) {
            // ignore
        }
        return videoStartIndex;
    }

    public static String readXmpOffset(@NonNull String path) throws Exception {
        // A null path gives null, which getMicroVideoOffset turns into 0.
        if (path == null) {
            return null;
        }
        // The first XMP directory that holds a matching property, or has any tags at all, decides
        // the result. A directory with no tags is passed over.
        for (final XmpDirectory tag : ImageMetadataReader.readMetadata(new File(path)).getDirectoriesOfType(XmpDirectory.class)) {
            final Map<String, String> props = tag.getXmpProperties();
            if (props.containsKey("GCamera:MicroVideoOffset")) {
                logger.d("PhotoUtil :  G_CAMERA_MICRO_VIDEO_OFFSET "
                        + props.get("GCamera:MicroVideoOffset"));
                return props.get("GCamera:MicroVideoOffset");
            } else if (props.containsKey("GCamera:MotionPhoto")
                    && props.containsKey("Container:Directory[2]/Container:Item/Item:Length")) {
                logger.d("PhotoUtil :  XMP_G_CAMERA_MOTION_PHOTO "
                        + props.get("Container:Directory[2]/Container:Item/Item:Length"));
                return props.get("Container:Directory[2]/Container:Item/Item:Length");
            }
            if (Iterables.size(tag.getTags()) > 0) {
                // This fallback is reached when the directory has tags but neither property, and
                // it parses the file's bytes from the start.
                return MotionPhotoParser.parse(new FileInputStream(path));
            }
        }
        return null;
    }
}
