/*
 * Builds SQL selection strings with ? placeholders and matching argument arrays, then runs them
 * against the FileSyncDatabase instance fetched from the stored context on each call. MIME
 * filtering uses one "MimeType LIKE ?" per media type, OR-ed together by buildMimeClause. Each
 * build...Args method puts state codes first and main-type prefixes ending in % after them, so the
 * selection and its arguments must come from the same list in the same order. The two stats
 * methods count and sum file sizes for photos and videos into string-keyed maps.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MediaFileQuery {

    public Context context;

    public MediaFileQuery(Context context) {
        this.context = context;
    }

    /**
     * Writes one "MimeType LIKE ?" per entry, joined by " OR ". For example, two types give
     * "MimeType LIKE ? OR MimeType LIKE ?", and an empty list gives an empty string.
     */
    public final String buildMimeClause(List<MediaType> mediaTypes) {
        StringBuilder builder = new StringBuilder();
        for (int index = 0, count = mediaTypes.size(); index < count; index++) {
            if (index != 0) {
                builder.append(" OR ");
            }

            builder.append("MimeType LIKE ?");
        }

        return builder.toString();
    }

    /**
     * Query media items with following criteria:
     * FileState is {@code FileState.SYNC_CANCELLED}
     */
    @NonNull
    public List<MediaFile> queryCancelledFiles() {
        String[] selectionArgs = buildCancelledArgs();

        return FileSyncDatabase.getInstance(context).queryFileStates("FileState = ? ", selectionArgs, null, false);
    }

    /**
     * Returns a single-element array holding the cancelled state's code as text, matching the one
     * placeholder in queryCancelledFiles.
     */
    public final String[] buildCancelledArgs() {
        return new String[]{
                String.valueOf(FileState.SYNC_CANCELLED.getOperationCode())
        };
    }


    /**
     * Query media items with following criteria:
     * 1) Live or deleted files has MediaFile field not null
     * 2) FileState is {@code FileState.COMPLETE}
     */
    @NonNull
    @WorkerThread
    public List<MediaFile> queryCompleteFilesByType(List<MediaType> mediaTypes) {
        // The state placeholder comes before the LIKE group, which matches buildCompleteArgs: the
        // state code sits at index 0 and the prefixes follow.
        String selection = "MediaFile IS NOT NULL AND FileState = ? AND (" + buildMimeClause(mediaTypes) + ")";
        String[] selectionArgs = buildCompleteArgs(mediaTypes);

        return FileSyncDatabase.getInstance(context).queryFiles(selection, selectionArgs, null, false);
    }

    /**
     * Query media items with following criteria:
     * 1) Live or deleted files has MediaFile field not null
     * 2) FileState is {@code FileState.COMPLETE}
     */
    @NonNull
    @WorkerThread
    public List<MediaFile> queryCompleteFilesPage(List<MediaType> mediaTypes, int offset, int pageSize) {
        String selection = "MediaFile IS NOT NULL AND FileState = ? AND (" + buildMimeClause(mediaTypes) + ")";
        String[] selectionArgs = buildCompleteArgs(mediaTypes);

        // Sorts newest first by DateModified. The last argument is the text "offset, pageSize", so
        // offset 40 and pageSize 20 give "40, 20".
        return FileSyncDatabase.getInstance(context)
                .queryFilesInternal(selection, selectionArgs, "DateModified DESC", false, true, offset + ", " + pageSize);
    }

    /**
     * Sizes the array as one plus the type count. For [Photo, Video] it holds three entries: the
     * complete code, then each main type with a trailing %.
     */
    public final String[] buildCompleteArgs(List<MediaType> mediaTypes) {
        String[] args = new String[mediaTypes.size() + 1];
        args[0] = String.valueOf(FileState.COMPLETE.getOperationCode());
        for (int index = 0; index < mediaTypes.size(); index++) {
            args[index + 1] = mediaTypes.get(index).getMainType() + "%";
        }
        return args;
    }

    public HashMap<String, Long> getFreeUpStats() {
        List<MediaType> mediaTypes = new ArrayList<>(2);
        mediaTypes.add(MediaType.Photo);
        mediaTypes.add(MediaType.Video);

        HashMap<String, Long> map = new HashMap<>(4);
        String selection = "MediaFile IS NOT NULL AND FileState = ? AND MimeType LIKE ?";
        for (MediaType mediaType : mediaTypes) {
            String[] selectionArgs = new String[]{String.valueOf(FileState.COMPLETE.getOperationCode()), mediaType.getMainType() + "%"};
            long count = 0;
            long size = 0;
            // Uses queryFilesWithOptions with the flags true, false. getCloudStats runs the same
            // selection through queryFiles instead.
            List<MediaFile> list = FileSyncDatabase.getInstance(context).queryFilesWithOptions(selection, selectionArgs, null, true, false);

            for (MediaFile mediaFile : list) {
                count++;
                // Sums sizes into a long, so totals above the int range are kept.
                size += mediaFile.fileSize;
            }

            // Only the two types added above reach these branches, and each writes two keys,
            // giving four entries in all.
            if (mediaType == MediaType.Photo) {
                map.put("PictureFreeUpCount", count);
                map.put("PictureFreeUpSize", size);
            } else if (mediaType == MediaType.Video) {
                map.put("VideoFreeUpCount", count);
                map.put("VideoFreeUpSize", size);
            }
        }
        return map;
    }

    /**
     * Query media items with following criteria:
     * 1) Live or deleted files has MediaFile field not null
     * 2) FileState is {@code FileState.COMPLETE, FileState.INCOMPLETE or FileState.PENDING}
     */
    @NonNull
    @WorkerThread
    public List<MediaFile> queryAvailableFilesByType(List<MediaType> mediaTypes) {
        // The grouping applies the MediaFile check only to the complete state, so incomplete and
        // pending rows match even when MediaFile is null.
        String selection = "((MediaFile IS NOT NULL AND FileState = ?) OR " +
                "FileState = ? OR FileState = ?) AND MimeType LIKE ?";

        List<MediaFile> list = new ArrayList<>();
        // Runs one query per type and appends the results, so the output follows the list's order,
        // and a type listed twice returns its rows twice.
        for (MediaType mediaType : mediaTypes) {
            String[] selectionArgs = new String[]{
                    String.valueOf(FileState.COMPLETE.getOperationCode()),
                    String.valueOf(FileState.INCOMPLETE.getOperationCode()),
                    String.valueOf(FileState.PENDING.getOperationCode()),
                    mediaType.getMainType() + "%"
            };

            list.addAll(FileSyncDatabase.getInstance(context).queryFiles(selection, selectionArgs, null, false));
        }

        return list;
    }

    /**
     * Query media items with following criteria:
     * 1) Live or deleted files has MediaFile field not null
     * 2) FileState is {@code FileState.COMPLETE, FileState.INCOMPLETE or FileState.PENDING}
     */
    @NonNull
    @WorkerThread
    public List<MediaFile> queryAvailableFilesPage(List<MediaType> mediaTypes, int offset, int pageSize) {
        // Uses the same state rules as queryAvailableFilesByType, but in one query with an OR-ed
        // MIME group, newest first and paged.
        String selection = "((MediaFile IS NOT NULL AND FileState = ?) OR " +
                "FileState = ? OR FileState = ?) AND (" + buildMimeClause(mediaTypes) + ")";
        String[] selectionArgs = buildAvailableArgs(mediaTypes);

        return FileSyncDatabase.getInstance(context).queryFilesInternal(selection, selectionArgs, "DateModified DESC", false, true, offset + ", " + pageSize);
    }

    /**
     * Fills indexes 0 to 2 with the state codes in placeholder order, and the prefixes start at
     * index 3. For example, two types give a five-element array.
     */
    public final String[] buildAvailableArgs(List<MediaType> mediaTypes) {
        String[] args = new String[mediaTypes.size() + 3];
        args[0] = String.valueOf(FileState.COMPLETE.getOperationCode());
        args[1] = String.valueOf(FileState.INCOMPLETE.getOperationCode());
        args[2] = String.valueOf(FileState.PENDING.getOperationCode());
        for (int index = 0, count = mediaTypes.size(); index < count; index++) {
            args[index + 3] = mediaTypes.get(index).getMainType() + "%";
        }
        return args;
    }

    @NonNull
    public List<MediaFile> queryFilesByIds(List<String> idSet) {
        // The builder always writes one "?" before its loop, so returning early on an empty list
        // keeps the placeholder count equal to the id count.
        if (idSet.isEmpty()) return Collections.emptyList();
        else {
            StringBuilder builder = new StringBuilder();
            builder.append("MediaFile IS NOT NULL AND ");
            builder.append("Id IN (");

            int count = idSet.size();
            builder.append("?");
            // Adds ", ?" for each id after the first, so three ids give "?, ?, ?".
            for (int i = 1; i < count; i++) {
                builder.append(", ?");
            }
            builder.append(")");

            return FileSyncDatabase.getInstance(context).queryFiles(
                    builder.toString(),
                    idSet.toArray(new String[]{}),
                    null,
                    false
            );
        }
    }

    @NonNull
    public List<MediaFile> queryFilesByPaths(List<String> pathSet) {
        // Query in chunks of at most 900 paths
        if (pathSet.size() > 900) {
            List<MediaFile> list = new ArrayList<MediaFile>(pathSet.size());

            // Steps by 900 and clamps the end to the list size. For 2000 paths the chunks are
            // 0-900, 900-1800 and 1800-2000. Each chunk holds at most 900 paths, so the recursive
            // call takes the direct branch.
            for (int i = 0; i < pathSet.size(); i = i + 900) {
                int endIndex = i + 900;
                if (pathSet.size() < endIndex) {
                    endIndex = pathSet.size();
                }
                // subList returns a view backed by pathSet, so pathSet must not be structurally
                // changed while the chunks are queried.
                List<String> path_900 = pathSet.subList(i, endIndex);
                list.addAll(queryFilesByPaths(path_900));

            }
            return list;
        }

        if (pathSet.isEmpty()) return Collections.emptyList();
        else {
            StringBuilder builder = new StringBuilder();
            // Unlike queryFilesByIds, this matches the MediaFile column itself against the given
            // paths and has no null check.
            builder.append("MediaFile IN (");

            int count = pathSet.size();
            builder.append("?");
            for (int i = 1; i < count; i++) {
                builder.append(", ?");
            }
            builder.append(")");

            return FileSyncDatabase.getInstance(context).queryFiles(
                    builder.toString(),
                    pathSet.toArray(new String[]{}),
                    null,
                    false
            );
        }
    }

    /**
     * Does the same counting as getFreeUpStats, but through queryFiles, and writes keys with the
     * Cloud prefix.
     */
    public HashMap<String, Long> getCloudStats() {
        List<MediaType> mediaTypes = new ArrayList<>(2);
        mediaTypes.add(MediaType.Photo);
        mediaTypes.add(MediaType.Video);

        HashMap<String, Long> map = new HashMap<>(4);
        String selection = "MediaFile IS NOT NULL AND FileState = ? AND MimeType LIKE ?";
        for (MediaType mediaType : mediaTypes) {
            String[] selectionArgs = new String[]{String.valueOf(FileState.COMPLETE.getOperationCode()), mediaType.getMainType() + "%"};
            long count = 0;
            long size = 0;
            List<MediaFile> list = FileSyncDatabase.getInstance(context).queryFiles(selection, selectionArgs, null, false);

            for (MediaFile mediaFile : list) {
                count++;
                size += mediaFile.fileSize;
            }

            if (mediaType == MediaType.Photo) {
                map.put("CloudPictureCount", count);
                map.put("CloudPictureSize", size);
            } else if (mediaType == MediaType.Video) {
                map.put("CloudVideoCount", count);
                map.put("CloudVideoSize", size);
            }
        }
        return map;
    }

    /**
     * Synchronized on this instance, so concurrent calls on the same object run one at a time. It
     * matches the absolute path exactly and returns the first row, or null when there are no rows.
     */
    @Nullable
    public synchronized MediaFile findByFile(File file) {
        String selection = "FilePath = ?";
        String[] selectionArgs = new String[]{
                file.getAbsolutePath()
        };

        List<MediaFile> files = FileSyncDatabase.getInstance(context).queryFiles(selection, selectionArgs, null, false);
        if (!files.isEmpty()) {
            return files.get(0);
        }

        return null;
    }

    /**
     * Query pending media items with following criteria:
     * 1) FileState is {@code FileState.PENDING}
     */
    @NonNull
    public List<MediaFile> queryPendingFilesByType(List<MediaType> mediaTypes) {
        String selection = "FileState = ? AND (" + buildMimeClause(mediaTypes) + ")";
        String[] selectionArgs = buildPendingArgs(mediaTypes);

        return FileSyncDatabase.getInstance(context).queryFiles(selection, selectionArgs, null, false);
    }

    public final String[] buildPendingArgs(List<MediaType> mediaTypes) {
        String[] args = new String[mediaTypes.size() + 1];
        args[0] = String.valueOf(FileState.PENDING.getOperationCode());
        for (int index = 0; index < mediaTypes.size(); index++) {
            args[index + 1] = mediaTypes.get(index).getMainType() + "%";
        }
        return args;
    }

    /**
     * Query media items with the MediaFile field present and a Move or Favorite file operation.
     */
    public synchronized List<MediaFile> queryMoveOrFavoriteFiles() {
        // Puts both operation codes in one IN list with two placeholders, in the same order as the
        // array below.
        String selection = "MediaFile IS NOT NULL AND FileOperation IN ( ?, ? )";
        String[] selectionArgs = new String[]
                {
                        String.valueOf(FileOperation.Move.getOperationCode()),
                        String.valueOf(FileOperation.Favorite.getOperationCode())
                };

        return FileSyncDatabase.getInstance(context).queryFiles(selection, selectionArgs, null, false);
    }
}
