package com.renratro.android.obfuscated;

import android.content.Context;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.fullstory.AppNotification;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Local store of campaign notifications, keyed by AppNotification.campaignId(): the notification
 * itself as JSON, its popup and tray images, and the pre-loaded web content of its action URL.
 * Everything lives under files/notifications.
 */
public class NotificationCache {
    public final Logger logger = LoggerFactory.getLogger(NotificationCache.class);
    public final File baseDir;

    public NotificationCache(Context context) {
        baseDir = new File(context.getFilesDir(), "notifications");
    }

    public void save(AppNotification notification) {
        String id = notification.campaignId();
        if (id != null) {
            write(new File(baseDir, id + ".json"), new Gson().toJson(notification).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Null when nothing is stored under the id or the stored JSON can't be read.
     */
    public AppNotification getNotification(String id) {
        byte[] json = read(new File(baseDir, id + ".json"));
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(new String(json, StandardCharsets.UTF_8), AppNotification.class);
        } catch (RuntimeException e) {
            logger.d("Stored notification " + id + " is unreadable", e);
            return null;
        }
    }

    public void deleteNotification(String id) {
        new File(baseDir, id + ".json").delete();
        new File(baseDir, id + ".popup").delete();
    }

    public void savePopupImage(String id, byte[] image) {
        write(new File(baseDir, id + ".popup"), image);
    }

    public byte[] getPopupImage(String id) {
        return read(new File(baseDir, id + ".popup"));
    }

    public void deleteTrayImage(String id) {
        new File(baseDir, id + ".tray").delete();
    }

    /**
     * Directory that holds the cached responses of the notification's web content.
     */
    public File getContentDir(String id) {
        return new File(baseDir, id);
    }

    public void deleteContent(String id) {
        File[] files = getContentDir(id).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        getContentDir(id).delete();
    }

    /**
     * Loads the action URL in an offscreen WebView and keeps every response it fetched, so the
     * page opens from the cache later. Blocks until the page finished; must not run on the main
     * thread.
     */
    public boolean cacheContentUrl(Context context, AppNotification notification) {
        String id = notification.campaignId();
        if (id == null) {
            return false;
        }
        File dir = getContentDir(id);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        return new WebResourceCache(context, notification, dir).waitForCache();
    }

    public final void write(File file, byte[] bytes) {
        baseDir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            logger.d("Failed to write " + file, e);
        }
    }

    public final byte[] read(File file) {
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            logger.d("Failed to read " + file, e);
            return null;
        }
    }
}
