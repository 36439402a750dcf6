/*
 * Downloads an image from a URL with Glide and saves it as a JPEG in a collage folder under the
 * app's download directory, then tells the user the outcome. The file name is derived only from
 * the URL, so a URL whose file already exists is reported as saved without being downloaded again.
 * Otherwise a progress dialog is shown before the load starts, and every Glide callback dismisses
 * it. onResourceReady writes the bitmap, passes the path to MediaScanner2 and shows the result
 * message.
 */
package com.renratro.android.obfuscated;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;

public class CollageDownloader {
    public static final Logger LOGGER = LoggerFactory.getLogger(CollageDownloader.class);

    public static Logger getLogger() {
        return LOGGER;
    }

    public static void downloadCollage(final Activity activity, String url) {
        Uri.parse(url).getQueryParameter("fn");
        // Separators are stripped from the hash so the name can never point into a subdirectory of
        // the collage folder.
        final String fileName = HashUtils.hash(url.getBytes()).replaceAll(File.separator, "");
        final File directory = new File(new MediaDownloader(activity).getDownloadDirectory() + File.separator +
                activity.getString(R.string.collage_directory));
        // Adds ".jpg" unless the name already ends in ".jpg" or ".jpeg", so the existence check
        // and the save use the same file.
        final File imageFile = new File(directory, !fileName.endsWith(".jpg") && !fileName.endsWith(".jpeg") ? fileName + ".jpg" : fileName);
        // A file that is already there is reported with the success message, and no download or
        // dialog follows.
        if (imageFile.exists()) {
            LOGGER.d("Collage already exist: " + imageFile.getAbsolutePath());
            DeleteConfirmDialog.showMessage(activity, R.string.collage_save_success, null, null, 2500L);
            return;
        }

        LOGGER.d("Downloading collage: " + url);
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity, R.string.cloud_download_progress_message, true);
        progressDialog.show();
        Glide.with(activity).
                asBitmap().
                load(url).
                into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        dismissProgress();
                        DeleteConfirmDialog.showMessage(activity, R.string.collage_save_failed, null, null, 2500L);
                    }

                    // The isShowing guard makes repeat calls harmless, for example onResourceReady
                    // followed later by onLoadCleared.
                    public final void dismissProgress() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Starts as the failure message and becomes success only once compress has
                        // returned without throwing.
                        int errorMessageRes = R.string.collage_save_failed;
                        String errorMessage = null;
                        // mkdirs creates missing parent folders too; if the folder is neither
                        // present nor creatable, the failure message is kept.
                        if (directory.exists() || directory.mkdirs()) {
                            LOGGER.d("Saving collage: " + imageFile.getAbsolutePath());
                            FileOutputStream outputStream = null;
                            try {
                                outputStream = new FileOutputStream(imageFile);
                                // Quality 100 is the highest JPEG setting.
                                resource.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                errorMessageRes = R.string.collage_save_success;
                                LOGGER.d("Collage saved: size: " + imageFile.length() + " " + imageFile.getAbsolutePath());
                                new MediaScanner2().scanFile(activity, imageFile.getAbsolutePath(), null);
                            } catch (Exception e) {
                                LOGGER.e("Failed to save collage. Destination file: "
                                        + imageFile.getAbsolutePath() + " Source URL: " + url, e);
                            } finally {
                                // Runs after both success and failure; outputStream is still null
                                // if opening the file threw.
                                IoUtils.closeQuietly(outputStream);
                            }
                        } else {
                            LOGGER.d("Can't save collage: save directory doesn't exist");
                        }
                        dismissProgress();
                        // The no-network text is checked after the save and added as the second
                        // message whatever the save result was.
                        if (!NetworkUtil.isConnected(activity)) {
                            errorMessage = activity.getString(R.string.no_network_message);
                        }
                        DeleteConfirmDialog.showMessage(activity, errorMessageRes, errorMessage, null, 2500L);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        dismissProgress();
                    }
                });
    }
}
