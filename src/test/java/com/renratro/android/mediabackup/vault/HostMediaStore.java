package com.renratro.android.mediabackup.vault;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.shadows.ShadowContentResolver;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's media store, the "media" authority (HostApplication registers it): one table of the photos
 * and videos on the device's external storage, as the phone's MediaProvider keeps it. It answers queries on
 * the images, video and file collections and their items, opens an item's file, deletes rows with their
 * files, inserts an item (a new file under its relative_path), lists what the media scanner scans
 * ({@link #scan}) and answers a delete request as the system's prompt does. Columns are the ones the app
 * reads or writes. {@link #putPhoto} puts a photo on the device, as the camera and the media scanner would.
 */
public class HostMediaStore extends ContentProvider {

    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 3;

    private SQLiteDatabase db;

    /**
     * Writes a JPEG of one colour, width x height, to DCIM/Camera/name, taken (and last modified) at
     * dateTakenMillis, and lists it in the media store. Returns the file.
     */
    public static File putPhoto(String name, long dateTakenMillis, int width, int height) throws IOException {
        return putPhoto(name, dateTakenMillis, width, height, 0, 0);
    }

    /** The same, taken at a place: the media store lists its latitude and longitude (0, 0: none). */
    public static File putPhoto(String name, long dateTakenMillis, int width, int height, double latitude,
            double longitude) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File file = new File(dir, name);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, width, height);
        g.dispose();
        if (!ImageIO.write(image, "jpg", file)) throw new IOException("no JPEG writer");
        file.setLastModified(dateTakenMillis);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DATE_TAKEN, dateTakenMillis);
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, dateTakenMillis / 1000);
        row.put(MediaStore.MediaColumns.WIDTH, width);
        row.put(MediaStore.MediaColumns.HEIGHT, height);
        row.put(MediaStore.Images.ImageColumns.LATITUDE, latitude);
        row.put(MediaStore.Images.ImageColumns.LONGITUDE, longitude);
        HostMediaStore store = (HostMediaStore) ShadowContentResolver.getProvider(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /**
     * The media scanner: lists the photo or video at path (or each one under a folder), as a phone's scanner
     * does, and gives its item; a file already listed keeps its row. Other files are not media: null.
     */
    static Uri scan(File path) {
        HostMediaStore store = (HostMediaStore) ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        File[] children = path.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            scan(children[i]);
        }
        String mime = URLConnection.guessContentTypeFromName(path.getName());
        Uri collection = !path.isFile() || mime == null ? null
                : mime.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : mime.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : null;
        if (collection == null) return null;
        try (Cursor c = store.query(collection, new String[] {MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + " = ?", new String[] {path.getAbsolutePath()}, null)) {
            if (c.moveToFirst()) return ContentUris.withAppendedId(collection, c.getLong(0));
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, path.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, path.getName());
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        row.put(MediaStore.MediaColumns.SIZE, path.length());
        row.put(MediaStore.MediaColumns.DATE_TAKEN, path.lastModified());
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, path.lastModified() / 1000);
        try {
            BufferedImage image = mime.startsWith("image/") ? ImageIO.read(path) : null;
            if (image != null) {
                row.put(MediaStore.MediaColumns.WIDTH, image.getWidth());
                row.put(MediaStore.MediaColumns.HEIGHT, image.getHeight());
            }
        } catch (IOException e) {
            // listed without its size, as a phone lists a photo it can't decode
        }
        return store.add(collection, row);
    }

    /**
     * MediaStore.createDeleteRequest: the system's prompt to delete the items (clip_data), as a PendingIntent.
     * Sent (startIntentSenderForResult), it reaches {@link #answerDeletePrompt} as the user's answer.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"create_delete_request".equals(method)) return super.call(method, arg, extras);
        ClipData clip = extras.getParcelable("clip_data", ClipData.class);
        ArrayList<Uri> items = new ArrayList<>();
        for (int i = 0; i < clip.getItemCount(); i++) {
            items.add(clip.getItemAt(i).getUri());
        }
        Intent prompt = new Intent(DELETE_PROMPT).setPackage(getContext().getPackageName())
                .putParcelableArrayListExtra(DELETE_PROMPT, items);
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getBroadcast(getContext(), ++prompts, prompt,
                PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    static final String DELETE_PROMPT = "host.media.DELETE_PROMPT";
    private int prompts;

    /**
     * The user allows the delete prompt: the items' rows and files go, and the activity on screen, which
     * sent the prompt, gets RESULT_OK for its request.
     */
    void answerDeletePrompt(Intent prompt) {
        for (Uri item : prompt.getParcelableArrayListExtra(DELETE_PROMPT, Uri.class)) {
            delete(item, null, null);
        }
        Activity asking = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .iterator().next();
        shadowOf(asking).internalCallDispatchActivityResult(null,
                shadowOf(asking).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " mime_type TEXT, _size INTEGER, datetaken INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " width INTEGER, height INTEGER, duration INTEGER, latitude REAL, longitude REAL,"
                + " media_type INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        return builder.query(db, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        if (!isItem(uri)) return null;
        try (Cursor c = query(uri, new String[] {MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** A new item: its file is relative_path/_display_name on the shared storage, written through openFile. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File dir = Environment.getExternalStoragePublicDirectory(
                values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        dir.mkdirs();
        ContentValues row = new ContentValues(values);
        row.remove(MediaStore.MediaColumns.RELATIVE_PATH);
        row.put(MediaStore.MediaColumns.DATA,
                new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getAbsolutePath());
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        return add(uri, row);
    }

    /** Deletes the matching rows and their files, as the phone's media store does. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor c = query(uri, new String[] {MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            while (c.moveToNext()) new File(c.getString(0)).delete();
        }
        int count = db.delete("files", where(uri, selection), args(uri, selectionArgs));
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app updates no media store row");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!isItem(uri)) throw new FileNotFoundException(uri.toString());
        try (Cursor c = query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    private Uri add(Uri collection, ContentValues row) {
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType(collection));
        Uri item = ContentUris.withAppendedId(collection, db.insertWithOnConflict("files", null, row,
                SQLiteDatabase.CONFLICT_REPLACE));
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    /** images or video (content://media/VOLUME/images/media[/ID]), else null: any file. */
    private static Integer mediaType(Uri uri) {
        String kind = uri.getPathSegments().get(1);
        return "images".equals(kind) ? Integer.valueOf(MEDIA_TYPE_IMAGE)
                : "video".equals(kind) ? Integer.valueOf(MEDIA_TYPE_VIDEO) : null;
    }

    private static String where(Uri uri, String selection) {
        String where = mediaType(uri) == null ? null : "media_type = ?";
        if (isItem(uri)) where = DatabaseUtils.concatenateWhere(where, "_id = ?");
        return DatabaseUtils.concatenateWhere(where, selection);
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        String[] args = mediaType(uri) == null ? new String[0] : new String[] {String.valueOf(mediaType(uri))};
        if (isItem(uri)) args = DatabaseUtils.appendSelectionArgs(args, new String[] {uri.getLastPathSegment()});
        return selectionArgs == null ? args : DatabaseUtils.appendSelectionArgs(args, selectionArgs);
    }

    private static boolean isItem(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 2 && segments.get(segments.size() - 1).matches("\\d+");
    }
}
