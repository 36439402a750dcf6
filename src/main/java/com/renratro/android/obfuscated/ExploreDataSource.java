/*
 * Builds the explore screens (people, places, photos and popular tags) by running SQL against an
 * SQLCipher database and folding the rows into ExploreItem trees. A lazily created singleton
 * attaches the explore and album database files under the aliases ExploreDb and AlbumDb when it is
 * built, so later queries can join their tables with the file, face and persona tables. Each
 * public query method is synchronized and builds its SQL text with helpers: qualifyColumn for
 * dotted names, joinQuoted for IN lists of ids, buildSplitCtes for recursive CTEs that turn a
 * delimited id string into one row per id, and buildFileUnionQuery to union album, tag and face
 * rows. Positional arguments are kept in arrays whose order has to follow the order in which the
 * '?' placeholders appear in the built text, and every cursor is closed in a finally block.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.database.tables.PersonaOperation;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.mediabackup.vault.model.SearchTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class ExploreDataSource {

    /**
     * Shared instance, set by the first getInstance call and returned by every later one.
     */
    public static ExploreDataSource instance = null;
    /**
     * Schema-qualified table names; the ExploreDb and AlbumDb prefixes are the aliases that
     * attachDatabases gives the attached files, so queries naming these tables work only after
     * that attach has run.
     */
    public final String fileTable;
    public final String exploreTable;
    public final String albumTable;
    public final DatabaseHelper databaseHelper;
    /**
     * Used by attachDatabases to find the explore database file and to read the key setting.
     */
    public Context appContext;

    /**
     * appContext and databaseHelper are assigned before attachDatabases runs because it reads
     * both; the table-name fields are not used by the attach and are set afterwards.
     */
    public ExploreDataSource() {
        appContext = (Context) ServiceLocator.getInstance().get("AppContext");
        databaseHelper = PersonaDatabaseManager.getInstance().getDatabaseHelper();
        attachDatabases();

        fileTable = "FileDb.File";
        exploreTable = "ExploreDb.ExploreTable";
        albumTable = "AlbumDb.AlbumTable";
    }

    /**
     * Synchronized on the class, so two threads asking at once still build one instance, and the
     * ATTACH statements in the constructor run once for it.
     */
    public static synchronized ExploreDataSource getInstance() {
        if (instance == null) {
            instance = new ExploreDataSource();
        }
        return instance;
    }

    /**
     * Returns a "People" item whose groups are Persona objects, one per PersonaId, each holding
     * every matching face. A row counts only when the persona is neither Trashed nor Hidden, the
     * face is not Trashed, the face's file id is in userIds and the file state is COMPLETE,
     * INCOMPLETE or PENDING. When no row matches, groups is left unset.
     */
    public synchronized ExploreItem getPeople(Context context, List<String> excludedTags, @NonNull List<String> userIds) {
        Cursor cursor = null;
        SQLiteDatabase db = databaseHelper.getDatabase(false);
        try {
            String displayNameColumn = qualifyColumn("PersonaTable", "DisplayName");
            String fileIdColumn = qualifyColumn("FaceTable", "FileId");
            // Despite its name this is the FileState column of the file table, tested against
            // three states in the WHERE clause.
            String fileColumn = qualifyColumn(fileTable, "FileState");

            // An empty userIds list makes joinQuoted return null, which the StringBuilder appends
            // as the text null, so the filter becomes IN (null), no row matches and the item comes
            // back with no groups. The ORDER BY puts rows with a DisplayName first, since a false
            // IS NULL test sorts as 0 before 1, then sorts names ignoring case.
            StringBuilder query = new StringBuilder()
                    .append("Select * from ").append("FaceTable")
                    .append(" INNER JOIN ")
                    .append("PersonaTable")
                    .append(" ON ")
                    .append(qualifyColumn("FaceTable", "PersonaId"))
                    .append("=").append(qualifyColumn("PersonaTable", "PersonaId"))
                    .append(" INNER JOIN ")
                    .append(fileTable)
                    .append(" ON ")
                    .append("FileId")
                    .append("=")
                    .append(qualifyColumn(fileTable, "MediaFile"))
                    .append(" WHERE ")
                    .append(qualifyColumn("PersonaTable", "Operation")).append(" != ?")
                    .append(" AND ")
                    .append(qualifyColumn("PersonaTable", "Operation")).append(" != ?")
                    .append(" AND ")
                    .append(qualifyColumn("FaceTable", "Operation")).append(" != ?")
                    .append(" AND ")
                    .append(fileIdColumn)
                    .append(" IN (")
                    .append(joinQuoted(userIds))
                    .append(")")
                    .append(" AND  (").append(fileColumn).append(" = ?")
                    .append(" OR ").append(fileColumn).append(" = ?")
                    .append(" OR ").append(fileColumn).append(" = ? )")
                    .append(" ORDER BY ").append(displayNameColumn).append(" IS NULL ASC, ").append(displayNameColumn).append(" COLLATE NOCASE ASC");
            // Six values in placeholder order: the two persona operation tests, then the face
            // operation test, which also uses the PersonaOperation Trashed code, then the three
            // accepted file states.
            String[] selectionArgs = {String.valueOf(PersonaOperation.Trashed.getOperationCode()),
                    String.valueOf(PersonaOperation.Hidden.getOperationCode()),
                    String.valueOf(PersonaOperation.Trashed.getOperationCode()),
                    String.valueOf(FileState.COMPLETE.getOperationCode()),
                    String.valueOf(FileState.INCOMPLETE.getOperationCode()),
                    String.valueOf(FileState.PENDING.getOperationCode())
            };

            cursor = db.rawQuery(query.toString(), selectionArgs);
            ExploreItem explorePeople = new ExploreItem();
            explorePeople.displayName = "People";
            explorePeople.tagName = "People";
            if (cursor != null && cursor.moveToFirst()) {
                // Collects rows by PersonaId; a persona with three faces arrives as three joined
                // rows and ends up as one Persona with three faces.
                Map<String, Persona> groupPeopleHashMap = new HashMap<>();
                do {
                    String personaId = cursor.getString(cursor.getColumnIndex("PersonaId"));
                    Persona persona;
                    if (groupPeopleHashMap.containsKey(personaId)) {
                        persona = groupPeopleHashMap.get(personaId);
                    } else {
                        // Only the first row of a persona builds the object; its face list is then
                        // reset to empty so each row, this one included, adds exactly one face
                        // below.
                        persona = PersonaStore.fromCursor(context, cursor);
                        persona.setFaces(new ArrayList<>());
                        groupPeopleHashMap.put(personaId, persona);
                    }
                    persona.addFace(FaceDao.readFace(cursor));
                } while (cursor.moveToNext());

                // HashMap iteration order is unspecified, which drops the SQL ordering, so the
                // list is sorted again with comparePersonas; every group here is a Persona, which
                // that cast needs.
                explorePeople.groups = new ArrayList<>(groupPeopleHashMap.values());
                Collections.sort(explorePeople.groups, (left, right) -> comparePersonas(left, right));
            }
            return explorePeople;

        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Returns a "Places" item with one child per location tag, each listing its files in SQL
     * order. The single argument binds the TagGroup like ? test that buildSplitCtes adds because
     * the search value "Location" is not empty, so only explore rows whose TagGroup matches that
     * pattern are split. The split ids in t4 are joined to files by MediaFile and limited to
     * userIds; an empty or null list gives IN (null) and no rows.
     */
    public synchronized ExploreItem getPlaces(Context context, List<String> excludedTags, @NonNull List<String> userIds) {
        Cursor cursor = null;
        SQLiteDatabase db = databaseHelper.getDatabase(false);
        try {
            String params[] = {"Location"};
            String query = buildSplitCtes(0, "DisplayName,TagGroup,TagName", "FileIds", "Location", "TagGroup", exploreTable) +
                    "Select * from t4 " +
                    " inner join " + fileTable +
                    " ON " + qualifyColumn(fileTable, "MediaFile") + "=" + "FileIds" +
                    " WHERE " + "FileIds" + " IN (" + joinQuoted(userIds) + ")" +
                    " ORDER BY " + "DisplayName" + " COLLATE NOCASE ASC";

            cursor = db.rawQuery(query, params);
            ExploreItem exploreItem = new ExploreItem();

            exploreItem.displayName = "Places";
            exploreItem.tagName = "Location";
            if (cursor != null && cursor.moveToFirst()) {
                // LinkedHashMap keeps first-seen order, so children come out in the DisplayName
                // order of the query.
                Map<String, ExploreItem> map = new LinkedHashMap<>();
                do {
                    String tagName = cursor.getString(cursor.getColumnIndexOrThrow("TagName"));
                    if (excludedTags.contains(tagName)) {
                        // Inside a do-while, continue jumps to the moveToNext condition, so an
                        // excluded tag skips the row and the loop still advances.
                        continue;
                    }
                    ExploreItem place;
                    if (map.containsKey(tagName)) {
                        place = map.get(tagName);
                    } else {
                        // Name and group are read from the first row of each tag; later rows for
                        // that tag only add files.
                        place = new ExploreItem();
                        place.tagName = tagName;
                        place.displayName = cursor.getString(cursor.getColumnIndexOrThrow("DisplayName"));
                        place.groupTagName = cursor.getString(cursor.getColumnIndexOrThrow("TagGroup"));
                        place.fileIds = new ArrayList<>();
                        map.put(tagName, place);
                    }

                    // Each row is one file of this tag; its remote file id is both appended to
                    // fileIds and used as the key for setMediaFile.
                    MediaFile mediaFile = MediaFileDao.fromCursor(cursor);
                    place.fileIds.add(mediaFile.fileId);
                    place.setMediaFile(mediaFile.fileId, mediaFile);
                } while (cursor.moveToNext());
                exploreItem.groups = new ArrayList<>(map.values());
                return exploreItem;
            }

            return exploreItem;

        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Returns a "Photos" item listing every file that is in an album, under an explore tag, or
     * shows a persona's face, or null when no row matches. Rows carry the name columns plus every
     * column of the file table, so MediaFileDao can read a full MediaFile from each. With a null
     * userIds list there is no outer WHERE clause at all; otherwise a file counts when either its
     * MediaFile or its local Id is in the list. Grouping by name and MediaFile leaves one row per
     * name and file pair.
     */
    public synchronized ExploreItem getPhotos(Context context, int page, int limit, String searchFilter, List<String> userIds) {
        net.sqlcipher.Cursor cursor = null;
        SQLiteDatabase db = databaseHelper.getDatabase(false);
        try {
            String fileStateColumn = qualifyColumn(fileTable, "FileState");
            String userIdQuery = joinQuoted(userIds);
            String tagGroup = "taggroup";
            String fileTableAlias = "file";
            String displayName = "displayname";
            // The arguments set the album names to DisplayName and TagName, give the tag branch
            // its taggroup and displayname columns, label the people branch 'FamilyAndFriends',
            // and select file.* in each branch so all three branches return the same columns.
            String query = "Select * from (" + buildFileUnionQuery(
                    "AlbumName, AlbumId, Operation"
                    , "AlbumName as DisplayName, AlbumId as TagName"
                    , tagGroup + ", " + displayName
                    , fileTableAlias + ".*"
                    , "'FamilyAndFriends' as " + tagGroup + ", " + displayName
                    , fileStateColumn, searchFilter
                    , displayName, fileTableAlias) +
                    ") " +
                    (userIdQuery == null ? "" : "where " + "MediaFile" + " in (" + userIdQuery + " ) OR " + "Id" + " in (" + userIdQuery + " ) ") +
                    " group by " + displayName + " COLLATE NOCASE, " + "MediaFile";

            // Placeholder order: the t1 and t5 search tests that buildSplitCtes adds, the album
            // branch states, the tag branch states, then the people branch search test, the two
            // persona operation tests, the face operation test and its file states, fifteen values
            // in all. The search value is bound as given, without wildcards.
            String[] params = {
                    /* albums, tags */searchFilter, searchFilter, String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode()) , String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode()),
                    /* people */searchFilter, String.valueOf(PersonaOperation.Trashed.getOperationCode()), String.valueOf(PersonaOperation.Hidden.getOperationCode()), String.valueOf(PersonaOperation.Trashed.getOperationCode()), String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode())
            };
            cursor = db.rawQuery(query, params);
            // Unlike the other queries, no row yields null rather than an empty item.
            if (cursor.moveToFirst()) {
                ExploreItem exploreItem = new ExploreItem();
                exploreItem.displayName = "Photos";
                exploreItem.tagName = "Photos";
                exploreItem.fileIds = new ArrayList<>();
                do {
                    MediaFile mediaFile = MediaFileDao.fromCursor(cursor);
                    String fileId;
                    // Album files are joined by local Id rather than by MediaFile, so a file
                    // without a remote id is keyed by its local id written as text.
                    if (!TextUtils.isEmpty(mediaFile.fileId)){
                        fileId = mediaFile.fileId;
                    } else {
                        fileId = String.valueOf(mediaFile.id);
                    }
                    exploreItem.fileIds.add(fileId);
                    exploreItem.setMediaFile(fileId, mediaFile);
                } while (cursor.moveToNext());
                return exploreItem;
            }
            return null;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Counts files per name across albums, explore tags and people and returns them as SearchTag
     * groups, most files first. The inner query keeps one row per name and file pair, so the outer
     * count(*) is the number of distinct files under each name, names compared ignoring case. page
     * is used as the row offset of the LIMIT clause, not as a page number: page 20 with limit 10
     * returns ranked names 21 to 30, and limit 0 returns every name.
     */
    public synchronized ExploreItem getPopularTagsPage(Context context, List<String> excludedTags, int page, int limit, String searchFilter, int searchFilterType) {
        Cursor cursor = null;
        SQLiteDatabase db = databaseHelper.getDatabase(false);
        try {
            String fileStateColumn = qualifyColumn(fileTable, "FileState");
            String fileTableAlias = "file";
            // Album rows are labelled 'CloudAlbums' and people rows 'FamilyAndFriends', while tag
            // rows bring their own TagGroup, so every branch yields TagGroup, DisplayName and
            // TagName followed by the file's MediaFile and DateModified.
            String displayNameIdAlbum = "'CloudAlbums' as TagGroup, AlbumName as DisplayName, AlbumId as TagName";
            String displayNameIdPeople = "'FamilyAndFriends' as TagGroup, DisplayName, "
                    + qualifyColumn("FaceTable", "PersonaId") + " as TagName";
            String query = "Select * from (" +
                    buildFileUnionQuery(
                            "AlbumName, AlbumId, Operation"
                            , displayNameIdAlbum, "TagGroup, DisplayName, TagName"
                            , qualifyColumn(fileTableAlias, "MediaFile") + ", " + qualifyColumn(fileTableAlias, "DateModified")
                            , displayNameIdPeople
                            , fileStateColumn, searchFilter
                            , "displayname", fileTableAlias) +
                    ") group by displayname COLLATE NOCASE, MediaFile";
            query = "Select *, count(*) as total from (" + query +
                    ") group by displayname COLLATE NOCASE order by total desc" +
                    (limit != 0 ? " LIMIT " + page + ", " + limit : "");

            String[] params;
            // With no search text buildSplitCtes and buildFileUnionQuery add no LIKE tests, so
            // there are only the twelve state and operation values; with search text the three
            // search values come first in each block, fifteen in all.
            if (TextUtils.isEmpty(searchFilter)) {
                params = new String[]{/* albums, tags */String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode()), String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode()),
                        /* people */String.valueOf(PersonaOperation.Trashed.getOperationCode()), String.valueOf(PersonaOperation.Hidden.getOperationCode()), String.valueOf(PersonaOperation.Trashed.getOperationCode()), String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode())
                };
            } else {
                String searchQuery;
                // 0: match anywhere in the name
                if (searchFilterType == 0) {
                    // Mode 0 wraps the text in % signs, so "ann" becomes "%ann%" and matches
                    // "Joanna"; any other mode binds the text as given, which LIKE compares
                    // against the whole name, ignoring ASCII case.
                    searchQuery = "%" + searchFilter + "%";
                } else {
                    searchQuery = searchFilter;
                }
                params = new String[]{/* albums, tags */searchQuery, searchQuery, String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode()), String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode()),
                        /* people */searchQuery, String.valueOf(PersonaOperation.Trashed.getOperationCode()), String.valueOf(PersonaOperation.Hidden.getOperationCode()), String.valueOf(PersonaOperation.Trashed.getOperationCode()), String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode())
                };
            }

            cursor = db.rawQuery(query, params);
            ExploreItem exploreItem = new ExploreItem();
            exploreItem.displayName = "Popular tags";
            if (cursor != null && cursor.moveToFirst()) {
                // getCount only sizes the list; excluded names are skipped below, so a page can
                // hold fewer than limit tags.
                exploreItem.groups = new ArrayList<>(cursor.getCount());
                do {
                    SearchTag searchTag = new SearchTag();
                    searchTag.displayName = cursor.getString(cursor.getColumnIndex("DisplayName"));
                    // Excluded names are dropped after the LIMIT, and continue still reaches
                    // moveToNext in the while condition.
                    if (excludedTags.contains(searchTag.displayName)) {
                        continue;
                    }
                    searchTag.groupTagName = cursor.getString(cursor.getColumnIndex("TagGroup"));
                    searchTag.tagName = cursor.getString(cursor.getColumnIndex("TagName"));
                    searchTag.total = cursor.getLong(cursor.getColumnIndex("total"));
                    exploreItem.groups.add(searchTag);
                } while (cursor.moveToNext());

                return exploreItem;
            }
            return exploreItem;

        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Same ranking as getPopularTagsPage, but each branch is also limited to the files in userIds:
     * album files match on MediaFile or local Id, tag and face files on MediaFile only. A null or
     * empty list leaves the filters out, so every file counts. The union is written out here
     * rather than built by buildFileUnionQuery because the id filters sit between the conditions
     * of each branch. When no row matches, groups is set to an empty list instead of being left
     * unset.
     */
    public synchronized ExploreItem getPopularTags(Context context, String searchFilter, int page, int limit, List<String> excludedTags, List<String> userIds, int searchFilterType) {
        Cursor cursor = null;
        SQLiteDatabase db = databaseHelper.getDatabase(false);
        try {
            String fileStateColumn = qualifyColumn(fileTable, "FileState");
            String fileTableAlias = "file";
            String fileColumns = qualifyColumn(fileTableAlias, "MediaFile") + ", " + qualifyColumn(fileTableAlias, "DateModified");
            String displayNameIdPeople = "'FamilyAndFriends' as TagGroup, DisplayName, "
                    + qualifyColumn("FaceTable", "PersonaId") + " as TagName";
            String exploreColumns = "TagGroup, DisplayName, TagName," + fileColumns;
            String peopleColumns = displayNameIdPeople + "," + fileColumns;
            String displayNameIdAlbum = "'CloudAlbums' as TagGroup, AlbumName as DisplayName, AlbumId as TagName," + fileColumns;
            String userIdQuery = joinQuoted(userIds);
            // The two buildSplitCtes calls share one WITH clause: the first opens it with t1 to t4
            // over the explore table, and the second continues it with t5 to t8 over the album
            // table. Their search tests are the first two placeholders, so the argument order
            // matches the one in getPopularTagsPage.
            String query =
                    "Select * from (" +
                            buildSplitCtes(0, "TagGroup, DisplayName, TagName", "FileIds", searchFilter, "displayname", exploreTable) +
                            buildSplitCtes(4, "AlbumName, AlbumId, Operation", "FileLocalIds", searchFilter, "AlbumName", albumTable) +
                            " SELECT " + displayNameIdAlbum + " FROM t8 inner join " + fileTable + " " + fileTableAlias +
                            " ON " + qualifyColumn(fileTable, "Id") + "=t8.FileLocalIds where FileLocalIds!='' AND " +
                            (userIdQuery == null ? "" : "(MediaFile in (" + userIdQuery + " ) OR Id in (" + userIdQuery + " )) AND ") +
                            " (" + fileStateColumn + " = ? OR " + fileStateColumn + " = ? OR " + fileStateColumn + " = ? )  AND t8." +
                            "Operation" + " != " + Album.Operation.Delete.ordinal() +
                            " UNION  SELECT " + exploreColumns + " FROM t4 inner join " + fileTable + " " + fileTableAlias +
                            " ON " + qualifyColumn(fileTable, "MediaFile") + "=t4.fileids where fileids!='' AND " +
                            (userIdQuery == null ? "" : qualifyColumn(fileTableAlias, "MediaFile") + " in (" + userIdQuery + " ) AND ") +
                            " (" + fileStateColumn + " = ? OR " + fileStateColumn + " = ? OR " + fileStateColumn + " = ? )  UNION  Select " +
                            peopleColumns + " from " + "PersonaTable" + " inner join " + "FaceTable" +
                            " ON " + qualifyColumn("FaceTable", "PersonaId") + "=" + qualifyColumn("PersonaTable", "PersonaId") +
                            " inner join " + fileTable + " " + fileTableAlias +
                            " ON " + qualifyColumn(fileTable, "MediaFile") + "=" + qualifyColumn("FaceTable", "FileId") +
                            " where " +
                            (TextUtils.isEmpty(searchFilter) ? "" : qualifyColumn("PersonaTable", "DisplayName") + " like ? AND ") +
                            qualifyColumn("PersonaTable", "Operation") + " != ? AND " + qualifyColumn("PersonaTable", "Operation") +
                            " != ? AND " + qualifyColumn("FaceTable", "Operation") + " != ? AND " +
                            (userIdQuery == null ? "" : qualifyColumn(fileTableAlias, "MediaFile") + " in (" + userIdQuery + " ) AND ") +
                            " (" + fileStateColumn + " = ? OR " + fileStateColumn + " = ? OR " + fileStateColumn + " = ? ) " +
                            ") group by displayname COLLATE NOCASE, MediaFile";
            // The outer query counts the name and file pairs per name; for example a name attached
            // to the same file through both an album and a face is counted once, because the inner
            // GROUP BY keeps one row per pair.
            query = "Select *, count(*) as total from (" + query +
                    ") group by displayname COLLATE NOCASE order by total desc" +
                    (limit != 0 ? " LIMIT " + page + ", " + limit : "");

            String[] params;
            if (TextUtils.isEmpty(searchFilter)) {
                params = new String[]{/* albums, tags */String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode()), String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode()),
                        /* people */String.valueOf(PersonaOperation.Trashed.getOperationCode()), String.valueOf(PersonaOperation.Hidden.getOperationCode()), String.valueOf(PersonaOperation.Trashed.getOperationCode()), String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode())
                };
            } else {
                String searchQuery;
                // 0: match anywhere in the name
                if (searchFilterType == 0) {
                    searchQuery = "%" + searchFilter + "%";
                } else {
                    searchQuery = searchFilter;
                }
                params = new String[]{/* albums, tags */searchQuery, searchQuery, String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode()), String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode()),
                        /* people */searchQuery, String.valueOf(PersonaOperation.Trashed.getOperationCode()), String.valueOf(PersonaOperation.Hidden.getOperationCode()), String.valueOf(PersonaOperation.Trashed.getOperationCode()), String.valueOf(FileState.COMPLETE.getOperationCode()), String.valueOf(FileState.INCOMPLETE.getOperationCode()), String.valueOf(FileState.PENDING.getOperationCode())
                };
            }

            cursor = db.rawQuery(query, params);
            ExploreItem exploreItem = new ExploreItem();
            exploreItem.displayName = "Popular tags";

            if (cursor != null && cursor.moveToFirst()) {
                exploreItem.groups = new ArrayList<>(cursor.getCount());
                do {
                    SearchTag searchTag = new SearchTag();
                    searchTag.displayName = cursor.getString(cursor.getColumnIndex("DisplayName"));
                    if (excludedTags.contains(searchTag.displayName)) {
                        continue;
                    }
                    searchTag.groupTagName = cursor.getString(cursor.getColumnIndex("TagGroup"));
                    searchTag.tagName = cursor.getString(cursor.getColumnIndex("TagName"));
                    searchTag.total = cursor.getLong(cursor.getColumnIndex("total"));
                    exploreItem.groups.add(searchTag);
                } while (cursor.moveToNext());

                return exploreItem;
            } else {
                exploreItem.groups = new ArrayList<>();
            }
            return exploreItem;

        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    // Named personas first, then by number of faces, most first
    public static int comparePersonas(ExploreItem item1, ExploreItem item2) {
        // Both casts need every compared group to be a Persona. The names themselves are never
        // compared: a named persona with 2 faces sorts before an unnamed one with 10, and between
        // two named ones the one with 5 faces comes before the one with 3. Because
        // Collections.sort is stable, ties keep the order the list already had.
        Persona persona1 = (Persona) item1;
        Persona persona2 = (Persona) item2;
        boolean persona1DisplayNameIsEmpty = TextUtils.isEmpty(persona1.displayName);
        boolean persona2DisplayNameIsEmpty = TextUtils.isEmpty(persona2.displayName);

        if (persona1DisplayNameIsEmpty && persona2DisplayNameIsEmpty) {
            // Arguments are swapped so the larger face count sorts first.
            return Integer.compare(persona2.getTotalFaces(), persona1.getTotalFaces());
        } else if (persona1DisplayNameIsEmpty) {
            return 1;
        } else if (persona2DisplayNameIsEmpty) {
            return -1;
        } else {
            return Integer.compare(persona2.getTotalFaces(), persona1.getTotalFaces());
        }
    }

    /**
     * Runs ATTACH on the handle from getDatabase(true) for the explore database file and the album
     * store file, naming them ExploreDb and AlbumDb and opening both with the DB_Phrase device
     * setting as the SQLCipher KEY. The path and the key are placed inside single-quoted SQL
     * literals. Every query that names exploreTable or albumTable needs these aliases to exist on
     * the connection it runs on.
     */
    public final synchronized void attachDatabases() {
        SQLiteDatabase db = databaseHelper.getDatabase(true);
        String dbPassword = (String) DeviceSetting.DB_Phrase.getValue(appContext);
        String attach = "ATTACH DATABASE '" + ExploreDatabase.getInstance(appContext).getDatabaseFile().getAbsolutePath() + "' AS "
                + "ExploreDb" + " KEY '" + dbPassword + "';";
        db.execSQL(attach);
        attach = "ATTACH DATABASE '" + AlbumStore.getInstance().getDatabaseFile().getAbsolutePath() + "' AS "
                + "AlbumDb" + " KEY '" + dbPassword + "';";
        db.execSQL(attach);
    }

    /**
     * Joins a table and a column with a dot, for example FaceTable and FileId give
     * FaceTable.FileId; with fileTable the result has three parts, such as FileDb.File.FileState.
     */
    public final String qualifyColumn(String tableName, String column) {
        return tableName + "." + column;
    }

    /**
     * Returns a WITH clause followed by a three-branch UNION over albums, tags and faces, to be
     * wrapped as a subquery by the caller. The branches must have the same number of columns, so
     * albumDisplayColumns, fileColumns and peopleDisplayColumns must be equally wide, with
     * fileColumns2 added to each. Placeholders appear in this order: the t1 and t5 search tests
     * when searchFilter is not empty, three album states, three tag states, the people search
     * test, the two persona operations, the face operation and three file states. UNION, unlike
     * UNION ALL, drops rows that are the same in every column.
     */
    public final String buildFileUnionQuery(String albumColumns, String albumDisplayColumns, String fileColumns,
                                            String fileColumns2, String peopleDisplayColumns, String fileStateColumn,
                                            String searchFilter, String searchColumn, String tableAlias) {
        // Split the file id lists of tags (t1..t4) and of albums (t5..t8)
        String query = buildSplitCtes(0, fileColumns, "FileIds",
                searchFilter, searchColumn, exploreTable);
        // Album names are always searched in the AlbumName column, whatever searchColumn says.
        query += buildSplitCtes(4, albumColumns, "FileLocalIds",
                searchFilter, "AlbumName", albumTable);
        String result = query;
        // The people branch gets its own search test on searchColumn, placed ahead of the
        // operation tests so its argument comes first in that block.
        String enableSearchComparison = TextUtils.isEmpty(searchFilter) ? "" : searchColumn + " like ? AND ";
        // The album branch names come first, then the file columns; they are joined to the file
        // table by local Id through FileLocalIds.
        String aliasFileColumn = albumDisplayColumns + "," + fileColumns2;

        // Files of albums that are not deleted
        result = result + " SELECT " + aliasFileColumn +
                " FROM t8" +
                " inner join " + fileTable + " " + tableAlias +
                " ON " + qualifyColumn(fileTable, "Id") + "=t8." + "FileLocalIds" +
                " where " + "FileLocalIds" + "!='' AND "
                + " (" + fileStateColumn + " = ? OR " + fileStateColumn + " = ? OR " + fileStateColumn + " = ? )"
                + " AND " + "t8." + "Operation" + " != " + Album.Operation.Delete.ordinal();
        // Files of tags
        query = fileColumns + "," + fileColumns2;
        // The tag branch reuses the explore columns as its names and joins split ids to files by
        // MediaFile. Empty ids, which every split step leaves behind, are filtered out by the !=
        // '' test.
        result += " UNION  SELECT " + query + " FROM t4" +
                " inner join " + fileTable + " " + tableAlias +
                " ON " + qualifyColumn(fileTable, "MediaFile") + "=t4." + "fileids" +
                " where " + "fileids" + "!='' AND "
                + " (" + fileStateColumn + " = ? OR " + fileStateColumn + " = ? OR " + fileStateColumn + " = ? )";
        // Files with faces of people
        result += " UNION  Select " + peopleDisplayColumns + "," + fileColumns2 +
                " from " + "PersonaTable" +
                " inner join " + "FaceTable" +
                " ON " + qualifyColumn("FaceTable", "PersonaId") + "=" + qualifyColumn("PersonaTable", "PersonaId") +
                " inner join " + fileTable + " " + tableAlias +
                " ON " + qualifyColumn(fileTable, "MediaFile") + "=" + qualifyColumn("FaceTable", "FileId") +
                " where " + enableSearchComparison + qualifyColumn("PersonaTable", "Operation")
                + " != ?" + " AND " + qualifyColumn("PersonaTable", "Operation") + " != ?"
                + " AND " + qualifyColumn("FaceTable", "Operation") + " != ?"
                + " AND ";

        // Closes the people branch, whose WHERE clause ends with a trailing AND just above.
        result += " (" + fileStateColumn + " = ? OR " + fileStateColumn + " = ? OR " + fileStateColumn + " = ? )";
        return result;
    }

    /**
     * Emits four chained recursive CTEs, named t(i+1) to t(i+4), that split column at double
     * quote, comma, open bracket and close bracket in turn, leaving each piece as its own row.
     * Each step appends the delimiter, keeps the text before the first one and carries the rest in
     * str until it is empty, and substr with start 0 returns the chars before the delimiter. For a
     * comma stage with 'x,y' the rows are '', 'x' and 'y': every stage also passes on an empty
     * seed row, which callers filter out. i of 0 opens a WITH clause and 4 continues one; the last
     * CTE has no trailing comma.
     */
    public final String buildSplitCtes(int i, String allColumns, String column, String searchFilter, String searchColumn, String tableName) {
        // Create a recursive cte splitting the column at '"'
        String query = (i == 0 ? "WITH " : ", ") + "t" + (i + 1) + "(" + allColumns + ", " + column + ", str) AS (" +
                "SELECT " + allColumns + ", '', " + column + "||'\"'" +
                "  FROM " + tableName + " UNION ALL SELECT " + allColumns + ", " +
                "substr(str, 0, instr(str, '\"')), " +
                "substr(str, instr(str, '\"')+1) " +
                "FROM t" + (i + 1) +
                " WHERE str!=''" + (TextUtils.isEmpty(searchFilter) ? "" : " and  " + searchColumn + " like ?") + "), ";

        // Split the result at ','
        query += "t" + (i + 2) + "(" + allColumns + ", " + column + ", str) AS " +
                " (SELECT " + allColumns + ", '', " + column + "||','" +
                "  FROM t" + (i + 1) +
                " UNION ALL " +
                "SELECT " + allColumns + ", " +
                "substr(str, 0, instr(str, ',')), " +
                "substr(str, instr(str, ',')+1) " +
                "FROM t" + (i + 2) +
                " WHERE str!=''), ";

        // Split the result at '['
        query += "t" + (i + 3) + "(" + allColumns + ", " + column + ", str) AS " +
                " (SELECT " + allColumns + ", '', " + column + "||'['" +
                "  FROM t" + (i + 2) +
                " UNION ALL " +
                "SELECT " + allColumns + ", " +
                "substr(str, 0, instr(str, '[')), " +
                "substr(str, instr(str, '[')+1) " +
                "FROM t" + (i + 3) +
                " WHERE str!=''), ";

        // Split the result at ']'
        query += "t" + (i + 4) + "(" + allColumns + ", " + column + ", str) AS " +
                " (SELECT " + allColumns + ", '', " + column + "||']'" +
                "  FROM t" + (i + 3) +
                " UNION ALL " +
                "SELECT " + allColumns + ", " +
                "substr(str, 0, instr(str, ']')), " +
                "substr(str, instr(str, ']')+1) " +
                "FROM t" + (i + 4) +
                " WHERE str!='')";
        // Ends after the last CTE, so the caller appends either a SELECT or another block that
        // starts with a comma.
        return query;
    }

    /**
     * Returns a comma-separated list of quoted literals for an IN clause, or null for a null or
     * empty list, which callers use to leave the filter out. A null element becomes the literal
     * 'null' through String.valueOf, and an id such as o'k is written as 'o''k'.
     */
    public final String joinQuoted(List<String> ids) {
        String userIdQuery = null;
        if (null != ids && !ids.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String userId : ids) {
                // Double single quotes so an id cannot end the SQL literal
                builder.append("'").append(String.valueOf(userId).replace("'", "''")).append("'").append(",");
            }
            // Cuts the trailing comma, so a and b give 'a','b'.
            userIdQuery = builder.substring(0, builder.length() - 1);
        }
        return userIdQuery;
    }
}
