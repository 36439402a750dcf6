package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Storage locations used by downloads and media scans, and the free space on them.
 */
public final class IdGenerator {

    /**
     * The shared pictures folder restored files and generated media are written under.
     */
    public static String generateId() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    /**
     * Root of the shared external storage, or null when it is not mounted.
     */
    public static String getSdCardPath(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getDataPath() {
        return Environment.getDataDirectory().getAbsolutePath();
    }

    /**
     * Bytes available on the volume holding path; a folder not created yet is measured by its
     * nearest existing parent.
     */
    public static long getAvailableBytes(String path) {
        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file == null) {
            return 0L;
        }
        return new StatFs(file.getAbsolutePath()).getAvailableBytes();
    }

    public static long getFreeSpace(String path) {
        return getAvailableBytes(path);
    }
}
