package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Explore tags live in one table keyed by TagName, and FileIds holds a JSON array of file ids.
 * Public methods synchronize on the single shared instance.
 */
public class ExploreDatabase implements DatabaseCallback {

    /**
     * getInstance stores only the application context here.
     */
    @SuppressLint("StaticFieldLeak")
    public static ExploreDatabase instance;

    public final Logger logger = LoggerFactory.getLogger(ExploreDatabase.class);

    public final Context context;
    public final DatabaseHelper databaseHelper;
    public final String favoritesTag;
    public final String deviceTag;

    public ExploreDatabase(Context context) {
        this.context = context;
        // Opened as version 1, with this class receiving the create and upgrade callbacks.
        databaseHelper = new DatabaseHelper(context, "ExploreDatabase", 1, this);
        // Resolved once, at construction. Later locale changes do not update these tag names.
        favoritesTag = context.getString(R.string.explore_tag_favorites);
        deviceTag = context.getString(R.string.explore_tag_device_tag);
    }

    /**
     * Created on first call. The first caller's application context is kept for the life of the
     * process.
     */
    public static synchronized ExploreDatabase getInstance(@NonNull Context context) {
        if (instance == null)
            instance = new ExploreDatabase(context.getApplicationContext());
        return instance;
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion, Context ctx) {
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase database, Context ctx) {
        try {
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + "ExploreTable" + " ("
                            + "TagName" + " TEXT" + " PRIMARY KEY" + ", "
                            + "DisplayName" + " TEXT" + " DEFAULT NULL" + ", "
                            + "TagGroup" + " TEXT" + " DEFAULT NULL" + ", "
                            + "FileIds" + " TEXT" + " DEFAULT NULL"
                            + ");");
        } catch (SQLException e) {
            logger.e("SQLException on creating explore table", e);
        }
    }

    public synchronized void clearExplore() {
        SQLiteDatabase db = databaseHelper.getDatabase(true);
        // The where clause "1" matches every row, so this empties the table and keeps its schema.
        db.delete("ExploreTable", "1", null);
    }

    /**
     * Get the names of the tags in the device tag group that contain the given file.
     *
     * @param fileId to search against
     */
    @NonNull
    public synchronized Set<String> getTagNamesInDeviceGroup(@NonNull String fileId) {

        // Returns an empty set when no device-group row lists the file.
        List<ExploreItem> exploreItemsForFile = getDeviceGroupItems(fileId);
        Set<String> tagNames = new HashSet<>();

        for(ExploreItem item : exploreItemsForFile) {
            if(item.groupTagName.equals(deviceTag))
                tagNames.add(item.tagName);
        }

        return tagNames;
    }

    /**
     * Builds a two-level tree. Rows with no TagGroup become roots, and rows whose TagGroup names a
     * root go into that root's groups. Rows whose parent row is absent are left out. Result order
     * follows HashMap and is unspecified.
     */
    @NonNull
    public synchronized List<ExploreItem> getAllItemsGrouped() {
        List<ExploreItem> allItems = queryItems(null, null);

        Map<String, ExploreItem> tagToItemMap = new HashMap<>(allItems.size());
        Map<String, List<ExploreItem>> groupingTagToNestedItemMap = new HashMap<>(allItems.size());

        // will categorize the tags and nested tags
        for (ExploreItem item : allItems) {
            // categorize parent explore items
            if (item.groupTagName == null) {
                // Reset here so the attach loop below can append without a null check.
                item.groups = new ArrayList<>();
                tagToItemMap.put(item.tagName, item);
            } else {
                // categorize nested items
                if (groupingTagToNestedItemMap.containsKey(item.groupTagName)) {
                    groupingTagToNestedItemMap.get(item.groupTagName).add(item);
                } else {
                    List<ExploreItem> items = new ArrayList<>();
                    items.add(item);
                    groupingTagToNestedItemMap.put(item.groupTagName, items);
                }
            }
        }
        // iterate over the nested groupings for each explore item and append groupings to the explore item
        for (Map.Entry<String, List<ExploreItem>> entry: groupingTagToNestedItemMap.entrySet()) {
            if (tagToItemMap.containsKey(entry.getKey())) {
                tagToItemMap.get(entry.getKey()).groups.addAll(entry.getValue());
            }
        }

        return new ArrayList<>(tagToItemMap.values());
    }


    /**
     * Each match is narrowed to this one file id. A grouped row is returned inside a fresh copy of
     * its parent that holds only that row, so the same parent tag can appear several times. A row
     * whose parent tag has no row is left out.
     */
    public synchronized List<ExploreItem> getItemsForFile(@NonNull String fileId) {
        List<ExploreItem> result = new ArrayList<>();
        List<ExploreItem> items = queryItems("FileIds" + " LIKE ?", new String[]{"%\"" + fileId + "\"%"});
        for (ExploreItem item : items) {
            if (item.groupTagName != null){
                List<ExploreItem> list = queryItems("TagName" + " = ?", new String[]{item.groupTagName});
                if (!list.isEmpty()) {
                    ExploreItem parent = list.get(0);
                    parent.groups = new ArrayList<>(1);
                    item.fileIds = new ArrayList<>(1);
                    item.fileIds.add(fileId);
                    parent.groups.add(item);
                    result.add(parent);
                }

            } else {
                item.fileIds = new ArrayList<>(1);
                item.fileIds.add(fileId);
                result.add(item);
            }
        }


        return result;
    }

    /**
     * Queries explore rows and attaches their available media files.
     * Items whose file ids match no media file are skipped.
     */
    public synchronized List<ExploreItem> queryItems(String selection, String[] selectionArgs) {
        // Opened with false for every read here.
        SQLiteDatabase db = databaseHelper.getDatabase(false);
        Cursor cursor = null;

        try {
            // A null column list selects every column.
            cursor = db.query("ExploreTable", null, selection, selectionArgs, null, null, null);

            if (cursor == null || !cursor.moveToFirst()) {
                return Collections.emptyList();
            }

            List<ExploreItem> items = new ArrayList<>(cursor.getCount());
            do {
                ExploreItem item = new ExploreItem();
                item.tagName = cursor.getString(cursor.getColumnIndexOrThrow("TagName"));
                item.displayName = cursor.getString(cursor.getColumnIndexOrThrow("DisplayName"));
                // A NULL FileIds column parses to a null fileIds list.
                item.fileIds = new Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow("FileIds")),
                        new TypeToken<ArrayList<String>>(){}.getType());
                item.groupTagName = cursor.getString(cursor.getColumnIndexOrThrow("TagGroup"));

                // Rows without file ids are kept as they are.
                if (item.hasFileIds()) {
                    List<MediaFile> dbMedia = getMediaFiles(item);

                    if (dbMedia.isEmpty()) {
                        // In a do-while, continue jumps to the moveToNext condition, so the cursor
                        // still advances. A row whose ids match no media file is dropped.
                        continue;
                    }

                    for (MediaFile mediaFile : dbMedia) {
                        if (AppUtils.isFileAvailable(mediaFile)) {
                            item.setMediaFile(mediaFile.fileId, mediaFile);
                        } else {
                            // Unavailable files are removed from the in-memory list only. Ids that
                            // matched no media file at all stay in the list.
                            item.fileIds.remove(mediaFile.fileId);
                        }
                    }

                }
                items.add(item);
            } while (cursor.moveToNext());

            return items;
        } finally {
            CursorUtils.closeCursor(cursor);
        }
    }

    /**
     * Rows are found by a match of the quoted id in the FileIds JSON. Each result holds only the
     * given id, not the row's full list.
     */
    public final List<ExploreItem> getDeviceGroupItems(@NonNull String fileId) {
        List<ExploreItem> exploreItems = queryItems("FileIds" + " LIKE ?", new String[]{"%\"" + fileId + "\"%"});

        List<ExploreItem> result = new ArrayList<>();
        for(ExploreItem item : exploreItems) {
            // items in the device tag group
            if(item.groupTagName != null &&
                    item.groupTagName.equals(deviceTag)) {

                item.fileIds = new ArrayList<>(1);
                item.fileIds.add(fileId);
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Returns a list of file ids stored under the favorites tag
     */
    public synchronized List<String> getFavoriteFileIds() {
        // Returns the row's own list when present, already narrowed by queryItems. Returns an
        // empty new list when the tag row is missing or has no ids.
        List<String> fileIds = new ArrayList<>();
        List<ExploreItem> favoritesList = queryItems("TagName" + " = ?", new String[]{favoritesTag});

        if (favoritesList.size() == 0) {
            return fileIds;
        }

        ExploreItem exploreItem = favoritesList.get(0);
        List<String> exploreFileIds = exploreItem.fileIds;

        if (exploreFileIds == null) {
            return fileIds;
        }

        return exploreFileIds;
    }

    public synchronized File getDatabaseFile() {
        // The return value is discarded. The call opens the database before its path is returned.
        databaseHelper.getDatabase(false);
        return context.getDatabasePath("ExploreDatabase");
    }

    /**
     * Looks up the media files for the item's file ids
     */
    public synchronized List<MediaFile> getMediaFiles(ExploreItem item) {
        if (!item.hasFileIds())
            return Collections.emptyList();

        // Ids are bound in batches of 50 placeholders. For example, 120 ids run as queries of 50,
        // 50 and then 20. Results are appended in batch order.
        List<MediaFile> fileList = new ArrayList<>(item.fileIds.size());
        // Query the ids in chunks of 50
        List<String> chunk = new ArrayList<>(50);

        StringBuilder placeholderStringBuilder = new StringBuilder();
        for (String fileId : item.fileIds) {
            placeholderStringBuilder.append("?,");
            chunk.add(fileId);
            if(chunk.size() % 50 == 0) {
                // Drops the trailing comma, so "?,?,?," becomes "?,?,?".
                String placeholderString = placeholderStringBuilder.substring(0, placeholderStringBuilder.length() - 1);
                String selection = String.format("%s IN (%s)", "MediaFile", placeholderString);
                String[] selectionArgs = chunk.toArray(new String[chunk.size()]);
                List<MediaFile> queriedFiles = FileSyncDatabase.getInstance(context)
                        .queryFilesWithOptions(selection, selectionArgs, null, false, true);
                fileList.addAll(queriedFiles);
                placeholderStringBuilder = new StringBuilder();
                chunk.clear();
            }
        }
        // handle trailing group of files if there is any
        if (chunk.size() > 0) {
            // With exactly 100 ids the chunk is empty at this point, so no extra query runs.
            String placeholderString = placeholderStringBuilder.substring(0, placeholderStringBuilder.length() - 1);
            String selection = String.format("%s IN (%s)", "MediaFile", placeholderString);
            String[] selectionArgs = chunk.toArray(new String[chunk.size()]);
            List<MediaFile> queriedFiles = FileSyncDatabase.getInstance(context)
                    .queryFilesWithOptions(selection, selectionArgs, null, false, true);
            fileList.addAll(queriedFiles);
        }

        return fileList;
    }

    /**
     * Save the given explore items in to the Explore Table
     */
    public synchronized void saveItems(@NonNull List<ExploreItem> exploreItemListResults) {
        // One transaction covers the whole list. An exception skips setTransactionSuccessful, so
        // endTransaction rolls back every row.
        SQLiteDatabase db = databaseHelper.getDatabase(true);

        try {
            db.beginTransaction();

            for (ExploreItem item : exploreItemListResults) {
                // The parent row is written first with a null TagGroup, then each sub group under
                // the parent's name. getAllItemsGrouped rebuilds the tree from that link. Only one
                // level of nesting is saved.
                upsertItem(db, item, null); // first create the reference for the top level
                if (item.hasSubItems()) {

                    for(ExploreItem subGroup: item.groups){ // add the nested groups
                        upsertItem(db, subGroup, item.tagName);
                    }
                }
            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds a fileID to a tag in the device tag group.
     */
    public synchronized void addFileToTag(@NonNull String tagName, @NonNull String fileId){

        List<String> fileIds = new ArrayList<>(1);
        fileIds.add(fileId);

        saveTag(tagName, fileIds);
    }

    /**
     * Adds fileIds to a tag in the device tag group.
     * Note: if it does not exist a new tag will be created
     */
    public synchronized void saveTag(@NonNull String tagName, @NonNull List<String> fileIds){
        // Always writes under the device tag group, with displayName set to the tag name. Ids
        // already stored are merged in, not replaced.
        SQLiteDatabase db = databaseHelper.getDatabase(true);

        try {
            db.beginTransaction();

            ExploreItem exploreItem = new ExploreItem();
            exploreItem.tagName = tagName;
            exploreItem.displayName = tagName;
            exploreItem.fileIds = fileIds;

            upsertItem(db, exploreItem, deviceTag); // add tag from device
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Internal: Update the explore item if it exists or inserts it.
     * This method will merge the existing fileIds with the new fileIds.
     */
    public final void upsertItem(SQLiteDatabase db, ExploreItem item, String tagGroup) {
        // Merged order is the new ids first, then existing ids not already present. Duplicates
        // within the new list are kept.
        ContentValues cv = new ContentValues();
        cv.put("TagName", item.tagName);
        cv.put("DisplayName", item.displayName);
        cv.put("TagGroup", tagGroup);

        List<String> mergedFileIds;
        if (item.fileIds == null) {
            mergedFileIds = new ArrayList<>();
        } else {
            mergedFileIds = new ArrayList<>(item.fileIds);
        }

        // merge the local fileIds with the new ones
        List<String> existingFileIds = queryStoredFileIds(db, item.tagName);
        // Existing ids are read as stored, so ids of unavailable files are carried into the merge.
        if (existingFileIds != null) {
            for (String fileId : existingFileIds) {
                if (!mergedFileIds.contains(fileId)) {
                    mergedFileIds.add(fileId);
                }
            }
        }

        String jsonFileIds = new Gson().toJson(mergedFileIds);
        cv.put("FileIds", jsonFileIds);

        // Update first, and insert only when no row matched. The TagName primary key keeps one row
        // per tag. TagGroup is overwritten, so a tag saved under another group moves there.
        int numRowsAffected = db.update("ExploreTable", cv,
                "TagName" + " = ?", new String[]{item.tagName});

        if (numRowsAffected == 0) {
            db.insert("ExploreTable", null, cv);
            logger.d(String.format("Inserted %s", cv));
        } else {
            logger.d(String.format("Updated %s", cv));
        }
    }

    private List<String> queryStoredFileIds(SQLiteDatabase db, String tagName) {
        Cursor cursor = null;
        try {
            cursor = db.query("ExploreTable", new String[]{"FileIds"}, "TagName" + " = ?",
                    new String[]{tagName}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return new Gson().fromJson(cursor.getString(0),
                    new TypeToken<ArrayList<String>>(){}.getType());
        } finally {
            CursorUtils.closeCursor(cursor);
        }
    }

    public synchronized void removeFileFromTag(@NonNull String tagName, @NonNull String fileId){
        List<String> fileIdList = new ArrayList<>(1);
        fileIdList.add(fileId);

        removeFilesFromTag(tagName, fileIdList);
    }

    public synchronized void removeFilesFromTag(@NonNull String tagName, @NonNull List<String> fileIdList) {
        SQLiteDatabase db = databaseHelper.getDatabase(true);

        try {
            db.beginTransaction();
            removeFileIds(db, tagName, fileIdList); // delete the fileIds from this tag
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Internal: Deletes the given list of fileIds from the existing explore table row.
     * Does not delete the primary key.
     */
    public final void removeFileIds(SQLiteDatabase db, String fk, List<String> fileIds) {
        // A tag with no row, or with no stored ids, is left untouched.
        ContentValues cv = new ContentValues();
        List<String> fileIdsResult = queryStoredFileIds(db, fk);

        if(fileIdsResult == null)
            return;

        // The base list is the stored list, so ids of unavailable files are kept when the row is
        // rewritten.
        fileIdsResult.removeAll(fileIds);
        String jsonFids = new Gson().toJson(fileIdsResult);
        cv.put("FileIds", jsonFids);

        // Only FileIds changes. An emptied list is stored as "[]", and the row itself stays.
        int numRowsAffected = db.update("ExploreTable", cv, "TagName" + " = ?", new String[]{fk});

        if (numRowsAffected == 0) {
            logger.d(String.format("%s not existed", cv));
        } else {
            logger.d(String.format("Updated %s", cv));
        }
    }
}
