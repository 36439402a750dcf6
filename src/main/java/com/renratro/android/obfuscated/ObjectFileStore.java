/*
 * Persists objects as files in the app's private persistence directory, under a subdirectory named
 * by sortKey.name, each file named path_suffix. save prunes the oldest files to the rank limit,
 * writes the object, discards results longer than sortKey.timestamp bytes and returns the suffix.
 * load reverses the stream chain and deletes any file it cannot read. findFiles and deleteAll pick
 * either the single file named by mimeType or every file with the path prefix.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.text.TextUtils;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ObjectFileStore<T> {

    public final Logger logger = LoggerFactory.getLogger(ObjectFileStore.class);

    public void deleteAll(final SortKey sortKey) {
        if (sortKey == null) {
            throw new IllegalStateException("Config must not be null");
        }
        // Deletes whatever findFiles selects, so a set mimeType limits this to one file; failed
        // deletes are ignored.
        for (File file : findFiles(sortKey)) {
            file.delete();
        }
    }

    public final File[] listMatchingFiles(final SortKey sortKey, File file) {
        final String str = sortKey.path;
        return file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // A null path matches every entry, subdirectories included.
                if (str == null) {
                    return true;
                }
                Locale locale = Locale.US;
                // Matching ignores case in a fixed locale, and the trailing underscore keeps path
                // "a" from matching a file named "ab_x".
                return file.getName().toLowerCase(locale).startsWith(str.toLowerCase(locale) + "_");
            }
        });
    }

    // Files are stored as serialized objects, gzip-compressed and then encrypted.
    public T load(File file) {
        InputStream inputStream = null;
        try {
            // Each wrapper is assigned to inputStream as soon as it is built, so finally closes
            // the outermost stream opened so far, even if a later constructor throws.
            inputStream = new FileInputStream(file);
            inputStream = CipherUtils.openDecryptingStream(inputStream);
            inputStream = new GZIPInputStream(inputStream);
            ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
            inputStream = objectInputStream;
            return (T) objectInputStream.readObject();
        } catch (Exception e) {
            this.logger.e("Failed to load object from file: %s", e, file);
            // save never writes null, so null here means the file failed to load and has now been
            // deleted.
            file.delete();
            return null;
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    public List<File> findFiles(SortKey sortKey) {
        if (sortKey == null) {
            throw new IllegalStateException("Config must not be null");
        }
        File dir = ((Context) ServiceLocator.getInstance().getService("AppContext")).getDir("persistence", Context.MODE_PRIVATE);
        File file = new File(dir, sortKey.name);
        if (!file.exists()) {
            return Collections.emptyList();
        }
        // A set mimeType fixes the whole file name, so at most one file comes back and no listing
        // or sorting happens.
        if (!TextUtils.isEmpty(sortKey.mimeType)) {
            File file2 = new File(file, String.format("%s_%s", sortKey.path, sortKey.mimeType));
            if (!file2.exists()) {
                return Collections.emptyList();
            }
            return Lists.newArrayList(file2);
        }
        File[] listMatchingFiles = listMatchingFiles(sortKey, file);
        // Oldest first by modification time, the same order in which pruneOldFiles deletes.
        Arrays.sort(listMatchingFiles, Comparator.comparingLong(File::lastModified));
        return Lists.newArrayList(listMatchingFiles);
    }

    public String save(SortKey sortKey, T t) {
        if (sortKey == null) {
            throw new IllegalStateException("Config must not be null");
        } else if (t == null) {
            throw new IllegalStateException("Payload must not be null");
        } else {
            File dir = ((Context) ServiceLocator.getInstance().getService("AppContext")).getDir("persistence", Context.MODE_PRIVATE);
            File file = new File(dir, sortKey.name);
            if (!file.exists()) {
                file.mkdirs();
            }
            try {
                // Pruning runs before the write, and a failure is only logged, so the save goes
                // ahead even if old files remain.
                pruneOldFiles(sortKey, file, t, sortKey.rank);
            } catch (Exception e) {
                this.logger.e("Unable to prune object files.", e);
            }
            String str = sortKey.mimeType;
            // Without a mimeType every save gets a fresh random name and files pile up until
            // pruned; with one, the same file is overwritten each time.
            if (TextUtils.isEmpty(str)) {
                str = UUID.randomUUID().toString();
            }
            File file2 = new File(file, String.format("%s_%s", sortKey.path, str));
            try {
                writeToFile(t, file2);
            } catch (Exception e2) {
                this.logger.e("Failed to persist object to file: %s", e2, file2);
                // A partly written file is removed, so the checks below find no file and save
                // returns null.
                file2.delete();
            }
            // A file longer than sortKey.timestamp bytes is discarded, and the suffix is returned
            // only if the file survives both the write and this check.
            if (file2.exists() && file2.length() > sortKey.timestamp) {
                file2.delete();
            }
            if (file2.exists()) {
                return str;
            }
            return null;
        }
    }

    public final void writeToFile(T t, File file) throws Exception {
        OutputStream outputStream = null;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            outputStream = fileOutputStream;
            // outputStream always points to the outermost wrapper, so finally closes the whole
            // chain; closing the gzip and object streams is what pushes their final bytes down the
            // chain.
            outputStream = CipherUtils.openEncryptingStream(fileOutputStream);
            outputStream = new GZIPOutputStream(outputStream);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
            outputStream = objectOutputStream;
            objectOutputStream.writeObject(t);
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
    }

    // Deletes the oldest matching files so that one more file fits within the given limit.
    public final void pruneOldFiles(SortKey sortKey, File file, T type, int i) {
        // A limit of zero or less turns pruning off.
        if (i > 0) {
            File[] listMatchingFiles = listMatchingFiles(sortKey, file);
            // This counts the file about to be written: with a limit of 5 and 7 matching files, 7
            // + 1 - 5 = 3 of the oldest are deleted, leaving 4 before the save adds one.
            int length = (listMatchingFiles.length + 1) - i;
            if (length > 0) {
                Arrays.sort(listMatchingFiles, Comparator.comparingLong(File::lastModified));
                for (int i2 = 0; i2 < length; i2++) {
                    File file2 = listMatchingFiles[i2];
                    // Each deletion is guarded on its own, so one failure is logged and the
                    // remaining deletions are still tried.
                    try {
                        if (file2.exists()) {
                            file2.delete();
                        }
                    } catch (Exception e) {
                        this.logger.s("Unable to delete file or directory.", e);
                    }
                }
            }
        }
    }
}
