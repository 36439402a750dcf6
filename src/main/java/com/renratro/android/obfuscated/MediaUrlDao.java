/*
 * Stores per-file URL and header data for MediaFile objects in the MediaUrl table of a SQLCipher
 * database. upsert writes a row keyed by Id, choosing which URL and header columns to fill from
 * the file's GET, PUT or POST kind, and loadUrls reads rows back onto a list of files in batches
 * through readUrlsInto. Header lists are stored as JSON text: serializeHeaders writes them with
 * Gson and parseHeaders reads them back. createTable and onUpgrade set up and extend the schema,
 * logging SQL errors instead of throwing.
 */
package com.renratro.android.obfuscated;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.common.http.BasicHeader;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaUrlDao {
    public final Logger logger = LoggerFactory.getLogger(MediaUrlDao.class);

    /**
     * Returns null for null or empty text rather than an empty list; on any parse error it logs
     * and returns the headers read so far.
     */
    public final List<HttpHeader> parseHeaders(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        List<HttpHeader> headers = new ArrayList<HttpHeader>(10);
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject header = jsonArray.getJSONObject(i);
                // Objects without name and value are read as mName and mValue; if those are
                // missing too, getString throws and parsing stops at that element.
                if (header.has("name") && header.has("value")) {
                    headers.add(new BasicHeader(header.getString("name"),
                            header.getString("value")));
                } else {
                    headers.add(new BasicHeader(header.getString("mName"),
                            header.getString("mValue")));
                }
            }
        } catch (Exception e) {
            logger.t("Exception while parsing header json from db :: " + e.getMessage());
        }
        return headers;
    }

    /**
     * Null or empty lists give null, so the column is stored as NULL; each header is copied into a
     * BasicHeader so Gson writes that class's fields.
     */
    public final String serializeHeaders(List<HttpHeader> hList) {
        if (hList == null || hList.isEmpty()) {
            return null;
        }
        List<BasicHeader> basicHeaders = new ArrayList<>(hList.size());
        for (HttpHeader header : hList) {
            basicHeaders.add(new BasicHeader(header.getName(), header.getValue()));
        }
        Gson gson = new Gson();
        return gson.toJson(basicHeaders);
    }

    public void createTable(@NonNull SQLiteDatabase db) {
        try {
            // Id is NOT NULL but not declared unique; the index below only speeds lookups by Id.
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + "MediaUrl" + " ("
                            + "Id" + " INTEGER" + " NOT NULL"
                            + ", " + "UrlType" + " INTEGER"
                            + ", " + "UrlHeaders" + " TEXT"
                            + ", " + "DownloadUrlHeaders" + " TEXT"
                            + ", " + "Url" + " TEXT"
                            + ", " + "CompletionUrlHeaders" + " TEXT"
                            + ", " + "ThumbnailUrlUploadHeaders" + " TEXT"
                            + ", " + "ThumbnailUrlHeaders" + " TEXT"
                            + ", " + "ThumbnailUrl" + " TEXT"
                            + ", " + "OriginalMediaUploaded" + " INTEGER" + " INTEGER DEFAULT 0"
                            + ", " + "ThumbnailUploaded" + " INTEGER" + " INTEGER DEFAULT 0"
                            + ");");

            db.execSQL("CREATE INDEX IF NOT EXISTS "
                    + "MEDIA_URL_TBL_IDX"
                    + " ON " + "MediaUrl"
                    + " (" + "Id" + " ASC" + ");");

        } catch (SQLException e) {
            // Schema errors are logged and swallowed, so callers continue even if the table was
            // not created.
            logger.e("SQLException on creating MediaUrl table", e);
        }
    }

    public void deleteAll(SQLiteDatabase db) {
        // The where clause "1" matches every row.
        db.delete("MediaUrl", "1", null);
    }

    /**
     * Thumbnail columns are always written; the URL columns depend on the file's kind, and a file
     * matching none of the three kinds leaves UrlType and Url unset in the values.
     */
    public void upsert(@NonNull MediaFile mediaFile, @NonNull SQLiteDatabase db) {
        final ContentValues cv = new ContentValues();
        logger.d("ThumbHeaders ThumbnailUrl : " + mediaFile.thumbUrl + " mediaFile.thumbUploadHeaders : " +mediaFile.thumbUploadHeaders);
        cv.put("Id", mediaFile.id);
        cv.put("ThumbnailUrl", mediaFile.thumbUrl);
        cv.put("OriginalMediaUploaded", mediaFile.originalMediaFileUploaded ? 1 : 0);
        cv.put("ThumbnailUploaded", mediaFile.thumbnailUploaded ? 1 : 0);
        // An empty header list serializes to null, which clears the stored value on update.
        cv.put("ThumbnailUrlUploadHeaders", serializeHeaders(mediaFile.thumbUploadHeaders));
        cv.put("ThumbnailUrlHeaders", serializeHeaders(mediaFile.thumbHeaders));

        if (mediaFile.isUrlForGet()) {
            // UrlType is 0 for GET, 1 for PUT and 2 for POST; readUrlsInto maps the same numbers
            // back.
            cv.put("UrlType", 0);
            cv.put("Url", mediaFile.locatorUrl);
            cv.put("UrlHeaders", serializeHeaders(mediaFile.headers));
            cv.put("DownloadUrlHeaders", serializeHeaders(mediaFile.downloadHeaders));
        } else if (mediaFile.isUrlForPut()) {
            cv.put("UrlType", 1);
            cv.put("Url", mediaFile.locatorUrl);
            cv.put("UrlHeaders", serializeHeaders(mediaFile.headers));
        } else if (mediaFile.isUrlForPost()) {
            cv.put("UrlType", 2);
            // POST rows keep the completion URL in the shared Url column, and readUrlsInto
            // restores it to completionUrl.
            cv.put("Url", mediaFile.completionUrl);
            cv.put("UrlHeaders", serializeHeaders(mediaFile.headers));
            cv.put("CompletionUrlHeaders", serializeHeaders(mediaFile.completionHeaders));
        }
        // Update first; only when no row has this Id is a row inserted, so repeated calls
        // overwrite rather than add.
        if (db.update("MediaUrl", cv,
                "Id" + " = ?",
                new String[]{Long.toString(mediaFile.id)}) == 0) {
            db.insert("MediaUrl", null, cv);
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an old version of 1 is handled, by adding two columns; newVersion is not consulted
        // and any other oldVersion changes nothing.
        if (oldVersion == 1) {
            try {
                final String alterSql = "ALTER TABLE " + "MediaUrl" + " ADD COLUMN ";
                db.execSQL(alterSql + "ThumbnailUrlUploadHeaders" + " TEXT");
                db.execSQL(alterSql + "OriginalMediaUploaded" + " INTEGER" + " INTEGER DEFAULT 0");
            } catch (SQLException e) {
                logger.e("SQLException while upgrading MediaUrl table", e);
            }
        }
    }

    /**
     * Looks ids up in batches of at most 50 placeholders; for example 120 files run queries of 50,
     * 50 and 20 ids, and an empty list runs none.
     */
    public void loadUrls(@NonNull List<MediaFile> mediaFileList, @NonNull SQLiteDatabase db) {

        String where;
        final int maxLimit = 50;
        // Maps each id to its file for the current batch only; with duplicate ids the last file
        // listed wins and only it is filled.
        final Map<Long, MediaFile> tmpMapOfMedia = new HashMap<>(50);
        final List<String> args = new ArrayList<>(maxLimit);
        StringBuilder sb = new StringBuilder();
        for (MediaFile mediaFile : mediaFileList) {
            sb.append("?,");
            tmpMapOfMedia.put(mediaFile.id, mediaFile);
            args.add(String.valueOf(mediaFile.id));

            // The counters are reset after each flush, so this fires exactly when the batch
            // reaches 50; the substring drops the trailing comma, turning "?,?,?," into "?,?,?".
            if (args.size() % maxLimit == 0) {
                where = String.format("%s IN (%s)",
                        "Id", sb.substring(0, sb.length() - 1));

                readUrlsInto(tmpMapOfMedia, db, where, args);

                // A fresh builder, args list and map start the next batch.
                sb = new StringBuilder();
                args.clear();
                tmpMapOfMedia.clear();
            }

        }

        // Flushes the remaining partial batch, if any.
        if (args.size() > 0) {
            where = String.format("%s IN (%s)",
                    "Id", sb.substring(0, sb.length() - 1));
            readUrlsInto(tmpMapOfMedia, db, where, args);
        }

    }

    /**
     * Fills fields of the mapped files from each matching row; rows whose Id is not in the map are
     * skipped, and files with no row are left untouched.
     */
    public final void readUrlsInto(Map<Long, MediaFile> mediaFileMap, SQLiteDatabase db, String where, List<String> args) {
        Cursor c = null;
        try {
            c = db.query("MediaUrl",
                    new String[]{"*"},
                    where, args.toArray(new String[]{}), null, null, null);
            // Returning here still runs the finally block, so the cursor is closed.
            if (c == null) {
                return;
            } else if (!c.moveToFirst()) {
                return;
            }

            do {
                final int type = c.getInt(c.getColumnIndexOrThrow("UrlType"));
                final long fileId = c.getLong(c.getColumnIndexOrThrow("Id"));

                MediaFile mediaFile = mediaFileMap.get(fileId);
                if (mediaFile == null) {
                    // In a do-while, continue jumps to the moveToNext condition, so the loop goes
                    // on with the next row.
                    continue;
                }

                // A UrlType other than 0, 1 or 2 leaves the URL fields as they were and only sets
                // thumbnail data.
                if (type == 0) {

                    mediaFile.urlType = "GET";

                    mediaFile.locatorUrl = c.getString(c.getColumnIndexOrThrow("Url"));
                    mediaFile.headers = parseHeaders(c.getString(c.getColumnIndexOrThrow("UrlHeaders")));
                    mediaFile.downloadHeaders = parseHeaders(c.getString(c.getColumnIndexOrThrow("DownloadUrlHeaders")));
                } else if (type == 1) {

                    mediaFile.urlType = "PUT";

                    mediaFile.locatorUrl = c.getString(c.getColumnIndexOrThrow("Url"));
                    mediaFile.headers = parseHeaders(c.getString(c.getColumnIndexOrThrow("UrlHeaders")));

                } else if (type == 2) {
                    mediaFile.urlType = "POST";

                    mediaFile.completionUrl = c.getString(c.getColumnIndexOrThrow("Url"));
                    mediaFile.headers = parseHeaders(c.getString(c.getColumnIndexOrThrow("UrlHeaders")));
                    mediaFile.completionHeaders = parseHeaders(c.getString(c.getColumnIndexOrThrow("CompletionUrlHeaders")));
                }

                mediaFile.thumbUrl = c.getString(c.getColumnIndexOrThrow("ThumbnailUrl"));
                // Flags are stored as 0 or 1; only an exact 1 reads as true.
                mediaFile.originalMediaFileUploaded = c.getInt(c.getColumnIndexOrThrow("OriginalMediaUploaded")) == 1;
                // Thumbnail header lists are replaced only when the column holds text, so a NULL
                // or empty column keeps the file's current value.
                if (c.getString(c.getColumnIndexOrThrow("ThumbnailUrlHeaders")) != null
                        && !c.getString(c.getColumnIndexOrThrow("ThumbnailUrlHeaders")).isEmpty()){
                        mediaFile.thumbHeaders = parseHeaders(c.getString(c.getColumnIndexOrThrow("ThumbnailUrlHeaders")));
                }
                mediaFile.thumbnailUploaded = c.getInt(c.getColumnIndexOrThrow("ThumbnailUploaded")) == 1;
                if (c.getString(c.getColumnIndexOrThrow("ThumbnailUrlUploadHeaders")) != null
                        && !c.getString(c.getColumnIndexOrThrow("ThumbnailUrlUploadHeaders")).isEmpty()){
                    mediaFile.thumbUploadHeaders = parseHeaders(c.getString(c.getColumnIndexOrThrow("ThumbnailUrlUploadHeaders")));
                }

            } while (c.moveToNext());
        } catch (OutOfMemoryError ex) {
            // Running out of memory stops filling but keeps the files already filled.
            logger.t("Out of memory error occurs while populating urls");
        } finally {
            CursorUtils.close(c);
        }
    }
}
