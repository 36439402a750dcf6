package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.Nullable;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.model.StyleTransfer;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

/**
 * Files of a style transfer offer. Each style has two images, kept in the app's files until the
 * offer ends: the style's sample picture and the user's photo painted in that style. A painted
 * photo can be copied to the app's folder under Pictures.
 */
public final class StyleTransferFiles {
    public static final Logger logger = LoggerFactory.getLogger(StyleTransferFiles.class);

    private StyleTransferFiles() {
    }

    public static File getCacheDir(Context context, StyleTransfer styleTransfer) {
        return new File(new File(context.getFilesDir(), "StyleTransfer"), String.valueOf(styleTransfer.photoCollectionId));
    }

    /**
     * stylized: the user's photo painted in the style; otherwise the style's sample picture.
     */
    public static File getStyleFile(Context context, StyleTransfer styleTransfer, StyleTransfer.Style style, boolean stylized) {
        String url = stylized ? style.userStylizedPhotoUrl : style.stylePhotoUrl;
        String name = (stylized ? "stylized_" : "style_") + Integer.toHexString(String.valueOf(url).hashCode()) + ".jpg";
        return new File(getCacheDir(context, styleTransfer), name);
    }

    /** Where saveStyleToGallery puts the painted photo of this style. */
    public static File getGalleryFile(Context context, StyleTransfer.Style style, StyleTransfer styleTransfer) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.syncAppFolderName));
        String name = (styleTransfer.photoCollectionId + "_" + style.styleName).replaceAll("[^A-Za-z0-9_-]", "_") + ".jpg";
        return new File(folder, name);
    }

    /** Copies the painted photo to the gallery; null when that fails. */
    @Nullable
    public static File saveStyleToGallery(Context context, StyleTransfer.Style style, StyleTransfer styleTransfer) {
        File galleryFile = getGalleryFile(context, style, styleTransfer);
        try {
            FileUtils.copyFile(getStyleFile(context, styleTransfer, style, true), galleryFile);
            return galleryFile;
        } catch (IOException ex) {
            logger.e("Unable to save style to gallery", ex);
            return null;
        }
    }

    /** Downloads the images of every style that are not stored yet. */
    public static void downloadStyleTransferFiles(Context context, StyleTransfer styleTransfer) throws IOException {
        for (StyleTransfer.Style style : styleTransfer.styles) {
            download(style.stylePhotoUrl, getStyleFile(context, styleTransfer, style, false));
            download(style.userStylizedPhotoUrl, getStyleFile(context, styleTransfer, style, true));
        }
    }

    public static void download(String url, File file) throws IOException {
        if (url == null || file.exists()) {
            return;
        }
        File partFile = new File(file.getPath() + ".part");
        FileUtils.copyURLToFile(new URL(url), partFile, 30000, 30000);
        if (!partFile.renameTo(file)) {
            throw new IOException("Unable to store " + file);
        }
    }

    public static void deleteCachedStyles(Context context, StyleTransfer styleTransfer) {
        FileUtils.deleteQuietly(getCacheDir(context, styleTransfer));
    }

    /** Event properties naming the offer and, when given, the style. */
    public static HashMap<String, String> createAnalyticsParams(StyleTransfer styleTransfer, @Nullable StyleTransfer.Style style) {
        HashMap<String, String> params = new HashMap<>();
        params.put("title", styleTransfer.title);
        params.put("photoCollectionId", styleTransfer.photoCollectionId);
        if (style != null) {
            params.put("styleName", style.styleName);
            params.put("artistName", style.artistName);
        }
        return params;
    }
}
