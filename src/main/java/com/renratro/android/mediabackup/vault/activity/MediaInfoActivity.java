/*
 * Shows a details screen for one media file passed in the launching intent: date, file properties,
 * location, camera settings, albums, tags, people and sync state. onCreate first finds a readable
 * local copy, either the on-device path or a valid downloaded temp file. If that copy carries an
 * Exif version tag, the Exif-based methods fill location, properties and camera; otherwise
 * container metadata from the metadata-extractor readers is used and the camera section is hidden.
 * Albums, tags, people, reverse geocoding and the static map image load on thread-pool AsyncTasks
 * whose handles are kept in fields so that onDestroy can cancel them. Each section's header, value
 * and divider views are shown or hidden together, depending on whether data was found.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Address;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.customfonts.CustomFontTextView;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.mediabackup.vault.ui.views.FlowLayout;
import com.renratro.android.obfuscated.AlbumStore;
import com.renratro.android.obfuscated.AppUtils;
import com.renratro.android.obfuscated.ByteUnits;
import com.renratro.android.obfuscated.DeviceUtils;
import com.renratro.android.obfuscated.ExplorePeopleAdapter;
import com.renratro.android.obfuscated.ExploreDatabase;
import com.renratro.android.obfuscated.GeocodeTask;
import com.renratro.android.obfuscated.MapImageTask;
import com.renratro.android.obfuscated.MediaDownloader;
import com.renratro.android.obfuscated.NetworkUtil;
import com.renratro.android.obfuscated.PersonaDatabaseManager;
import com.renratro.android.obfuscated.ResourceUtils;
import com.renratro.android.obfuscated.TaskUtils;
import com.renratro.android.obfuscated.WindowInsetsHelper;
import com.renratro.android.obfuscated.UiEventTracker;
import com.drew.imaging.ImageProcessingException;
import com.drew.imaging.gif.GifMetadataReader;
import com.drew.imaging.mp4.Mp4MetadataReader;
import com.drew.imaging.png.PngMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.gif.GifHeaderDirectory;
import com.drew.metadata.mp4.Mp4Directory;
import com.drew.metadata.png.PngDirectory;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MediaInfoActivity extends AppCompatActivity {

    /**
     * Shared by the outer activity's methods; each nested task class declares its own logger.
     */
    public final Logger logger = LoggerFactory.getLogger(MediaInfoActivity.class);

    /**
     * Handles to every background task this screen starts, so that onDestroy can cancel them; any
     * of them may still be null when the screen closes.
     */
    public GeocodeTask locationTask;
    public MapImageTask mapTask;
    public TagsLoadTask tagsTask;
    public AlbumsLoadTask albumsTask;
    public PeopleLoadTask peopleTask;

    /**
     * Final fields set to literals are compile-time constants, which lets the switch statements in
     * showImageProperties and showVideoLocation use them as case labels.
     */
    public final String mimePng = "image/png";
    public final String mimeGif = "image/gif";
    public final String mimeMp4 = "video/mp4";

    /**
     * Finds the albums that contain the file and lists their names as chips in a flow layout. It
     * holds the activity and layout only through weak references, so a task still running does not
     * keep a closed screen in memory.
     */
    public static class AlbumsLoadTask extends AsyncTask<MediaFile, Void, List<Album>> {
        public final Logger logger = LoggerFactory.getLogger(AlbumsLoadTask.class);

        public final WeakReference<Activity> activityRef;
        public final WeakReference<FlowLayout> layoutRef;

        public AlbumsLoadTask(Activity activity, FlowLayout layout) {
            activityRef = new WeakReference<>(activity);
            layoutRef = new WeakReference<>(layout);
        }

        /**
         * Runs on a pool thread and reads only the first parameter. Any database exception is
         * logged and turns into a null result, which onPostExecute treats the same as "no albums".
         */
        @Override
        public List<Album> doInBackground(MediaFile... params) {
            List<Album> albums = null;

            try {
                albums = AlbumStore.getInstance().findByFileId(params[0].fileId);
            } catch (Exception ex) {
                logger.t("Unable to retrieve Albums from database.");
            }

            return albums;
        }

        /**
         * Runs on the main thread. Null, an empty list, or an activity or layout that has already
         * been collected all leave the albums section in its layout state.
         */
        @Override
        public void onPostExecute(List<Album> albums) {
            if (albums == null || albums.isEmpty()) {
                logger.d("Media has no albums.");
            } else {
                Activity activity = activityRef.get();
                FlowLayout flowLayout = layoutRef.get();
                if (activity != null && flowLayout != null) {
                    for (Album album : albums) {
                        addChip(activity, flowLayout, album.name);
                    }
                    // Every chip ends in "; ", so the last one loses its final two characters:
                    // "Holiday; " becomes "Holiday". The header, container and divider appear only
                    // when at least one chip was added.
                    if (flowLayout.getChildCount() > 0) {
                        CustomFontTextView view = (CustomFontTextView) flowLayout.getChildAt(flowLayout.getChildCount() - 1);
                        view.setText(view.getText().subSequence(0, view.getText().length() - 2));

                        activity.findViewById(R.id.activity_media_info_albums_header).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.activity_media_info_albums_container).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.activity_media_info_albums_divider).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Loads the explore tags recorded for the file and lists them as chips, following the same
     * weak-reference pattern as AlbumsLoadTask.
     */
    public static class TagsLoadTask extends AsyncTask<MediaFile, Void, List<ExploreItem>> {
        public final Logger logger = LoggerFactory.getLogger(TagsLoadTask.class);

        public final WeakReference<Activity> activityRef;
        public final WeakReference<FlowLayout> layoutRef;

        public TagsLoadTask(Activity activity, FlowLayout layout) {
            activityRef = new WeakReference<>(activity);
            layoutRef = new WeakReference<>(layout);
        }

        /**
         * Needs a live activity as the database context; if the activity has already been
         * collected, no query runs and null is returned.
         */
        @Override
        public List<ExploreItem> doInBackground(MediaFile... params) {
            List<ExploreItem> tags = null;
            Activity activity = activityRef.get();

            if (activity != null) {
                try {
                    ExploreDatabase repository = ExploreDatabase.getInstance(activity);
                    tags = repository.getItemsForFile(params[0].fileId);
                } catch (Exception ex) {
                    logger.t("Unable to retrieve ExploreItems from database.");
                }
            }

            return tags;
        }

        /**
         * Flattens one level of grouping. An item with a non-null groups list contributes one chip
         * per sub-item and none for itself; an item without groups contributes its own display
         * name.
         */
        @Override
        public void onPostExecute(List<ExploreItem> tags) {
            if (tags == null || tags.isEmpty()) {
                logger.d("Media has no tags.");
            } else {
                Activity activity = activityRef.get();
                FlowLayout flowLayout = layoutRef.get();
                if (activity != null && flowLayout != null) {
                    for (ExploreItem item : tags) {
                        List<ExploreItem> subItems = item.groups;
                        if (subItems != null) {
                            for (ExploreItem subItem : subItems) {
                                addChip(activity, flowLayout, subItem.displayName);
                            }
                        } else {
                            addChip(activity, flowLayout, item.displayName);

                            logger.d(item.displayName + " group has no sub-tags.");
                        }
                    }

                    // Same trimming of the trailing "; " from the last chip as in AlbumsLoadTask,
                    // then the tags header, container and divider are revealed.
                    if (flowLayout.getChildCount() > 0) {
                        CustomFontTextView view = (CustomFontTextView) flowLayout.getChildAt(flowLayout.getChildCount() - 1);
                        view.setText(view.getText().subSequence(0, view.getText().length() - 2));

                        activity.findViewById(R.id.activity_media_info_tags_header).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.activity_media_info_tags_container).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.activity_media_info_tags_divider).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Loads the personas linked to the file and shows them in a horizontal RecyclerView instead of
     * as chips.
     */
    public static class PeopleLoadTask extends AsyncTask<MediaFile, Void, List<Persona>> {
        public final Logger logger = LoggerFactory.getLogger(PeopleLoadTask.class);

        public final WeakReference<Activity> activityRef;

        public PeopleLoadTask(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Exceptions from the persona lookup are logged and give a null result; the lookup is
         * keyed by the file's id.
         */
        @Override
        public List<Persona> doInBackground(MediaFile... params) {
            List<Persona> tags = null;

            try {
                tags = PersonaDatabaseManager.getInstance().findPersonasByName(params[0].fileId);
            } catch (Exception ex) {
                logger.t("Unable to retrieve Personas from database.");
            }

            return tags;
        }

        /**
         * Returns quietly once the activity is gone, before it touches resources or views.
         */
        @Override
        public void onPostExecute(List<Persona> personas) {
            if (personas == null || personas.isEmpty()) {
                logger.d("Media has no personas.");
            } else {
                Activity activity = activityRef.get();
                if (activity == null) {
                    return;
                }

                Resources resources = activity.getResources();
                // Item width splits the screen width into colCount columns with colCount + 1
                // paddings around and between them; for example 1080 px, 3 columns and 12 px
                // padding give (1080 - 48) / 3 = 344 px.
                int colCount = resources.getInteger(DeviceUtils.isTablet(activity) ? R.integer.explore_top_section_default_column_land : R.integer.explore_top_section_default_column_port);
                int padding = resources.getDimensionPixelSize(R.dimen.explore_grid_view_padding);
                int itemWidth = (resources.getDisplayMetrics().widthPixels - ((colCount + 1) * padding)) / colCount;

                ExplorePeopleAdapter adapter = new ExplorePeopleAdapter(activity, itemWidth, "MediaInfoActivity");
                RecyclerView recyclerView = activity.findViewById(R.id.activity_media_info_people_recycler);
                // Horizontal linear layout, so personas scroll sideways in a single row rather
                // than wrap into a grid.
                recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                recyclerView.setAdapter(adapter);

                // The adapter receives each persona one at a time and then the whole list through
                // setPersonas.
                for (Persona persona : personas) {
                    adapter.addPersona(persona);
                }

                adapter.setPersonas(personas);
                activity.findViewById(R.id.activity_media_info_people_header).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.activity_media_info_people_recycler).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.activity_media_info_people_divider).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Thin wrapper kept for the task classes; all chip creation happens in createChip.
     */
    public static void addChip(Context context, FlowLayout parent, String text) {
        createChip(context, parent, text);
    }

    /**
     * Builds one styled text view with "; " appended so that consecutive chips read as a list;
     * callers strip the separator from the last chip. The lint suppression covers that string
     * concatenation inside setText.
     */
    @SuppressLint("SetTextI18n")
    public static void createChip(Context context, FlowLayout parent, String text) {
        TextView textView = new CustomFontTextView(context);
        textView.setTextAppearance(R.style.ActivityMediaInfoDetailStyle);
        textView.setText(text + "; ");
        parent.addView(textView);
    }

    /**
     * Click handler for the static map image; it keeps the activity and the [latitude, longitude]
     * pair used to build the map request. The activity is held by a strong reference here.
     */
    public static class MapClickListener implements View.OnClickListener {
        public final MediaInfoActivity activity;
        public final float[] coordinates;

        public MapClickListener(MediaInfoActivity activity, float[] coordinates) {
            this.activity = activity;
            this.coordinates = coordinates;
        }

        /**
         * Reverse geocodes the clicked coordinates and then opens an external map view, using the
         * best address found or the raw coordinates.
         */
        public static class MapLaunchTask extends GeocodeTask {
            public final MapClickListener clickListener;
            public final View view;

            public MapLaunchTask(MapClickListener clickListener, Context context, View view) {
                super(context);

                this.clickListener = clickListener;
                this.view = view;
            }

            /**
             * Returns when the activity was destroyed while geocoding ran, so no activity is
             * started from a dead screen.
             */
            @Override
            public void onPostExecute(List<Address> addressList) {
                if (clickListener.activity.isDestroyed()) {
                    return;
                }

                super.onPostExecute(addressList);

                // Only the first address is used. Its lines are read from index 0 until
                // getAddressLine returns null and are joined with ", ", with the final separator
                // removed: lines "1 Main St" and "Springfield" become "1 Main St, Springfield".
                String addressString = null;
                if (addressList != null && !addressList.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    int count = 0;
                    while (true) {
                        String address = addressList.get(0).getAddressLine(count++);
                        if (address == null) {
                            break;
                        }
                        builder.append(address).append(", ");
                    }
                    if (builder.length() > 0) {
                        addressString = builder.substring(0, builder.length() - 2);
                    }
                }

                String uriString;
                // With no usable address, the query is built from the coordinates. Locale.ENGLISH
                // keeps a dot as the decimal separator, so the URI stays parseable on devices
                // whose locale uses a comma.
                if (addressString == null || addressString.length() <= 0) {
                    uriString = String.format(Locale.ENGLISH, clickListener.activity.getString(com.renratro.android.mediabackup.vault.R.string.media_info_value_location_map_query_lat_long), clickListener.coordinates[0], clickListener.coordinates[1]);
                } else {
                    uriString = String.format(Locale.ENGLISH, clickListener.activity.getString(com.renratro.android.mediabackup.vault.R.string.media_info_value_location_map_query), addressString);
                }

                Intent geoCoordIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                // First targets one specific maps activity by package and class name; the catch
                // blocks below handle devices where that activity is missing.
                geoCoordIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

                try {
                    clickListener.activity.startActivity(geoCoordIntent);
                } catch (ActivityNotFoundException ex) {
                    // Second attempt lets any app that handles ACTION_VIEW for the URI open it. If
                    // none exists, a long toast tells the user no map app is present.
                    try {
                        Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uriString));
                        clickListener.activity.startActivity(intent2);
                    } catch (ActivityNotFoundException ex1) {
                        Toast.makeText(view.getContext(), clickListener.activity.getString(com.renratro.android.mediabackup.vault.R.string.media_info_value_location_map_not_present), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        /**
         * Starts geocoding with latitude and longitude as the two parameters and records the task
         * in the activity's locationTask. Each click overwrites the previous handle.
         */
        @Override
        @SuppressLint("StaticFieldLeak")
        public void onClick(View v) {
            MediaInfoActivity.setLocationTask(activity, (GeocodeTask) new MapLaunchTask(this, v.getContext(), v).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, coordinates[0], coordinates[1]));
        }
    }

    /**
     * Static setter used by the nested listener to store the running task on the activity for
     * cancellation in onDestroy.
     */
    public static void setLocationTask(MediaInfoActivity activity, GeocodeTask task) {
        activity.locationTask = task;
    }

    /**
     * Fails fast with IllegalStateException when the intent lacks the MediaFile extra, because
     * every section depends on it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MediaFile file = getIntent().getParcelableExtra("com.renratro.android.mediabackup.vault.activity.extra.MediaFile");
        if (file == null) {
            throw new IllegalStateException("Intent has no media file extra!!!");
        }

        setContentView(R.layout.activity_media_info);
        WindowInsetsHelper.setupEdgeToEdge(this, R.id.activity_media_info);

        // The screen-shown analytics event carries the file's MIME type under the key
        // "fileFormat".
        HashMap<String, String> args = new HashMap<>(1);
        args.put("fileFormat", file.fileType);
        UiEventTracker.logScreenShown(this, UIEventScreen.MediaInfo, args);

        showDate(file);

        // localFilePath points at readable bytes only when the file is on the device or a valid
        // downloaded temp copy exists; otherwise it keeps its initial value and the metadata reads
        // below find nothing to parse.
        String localFilePath = "";
        if (file.isOnDevice()) {
            localFilePath = file.path;
        } else {
            boolean isValidTempFile = MediaDownloader.DownloadHelper.isTempFileValid(this, file);
            if (isValidTempFile) {
                File temFile = MediaDownloader.DownloadHelper.getTempFile(this, file);
                localFilePath = temFile.getPath();
            }
        }

        ExifInterface exif = null;
        try {
            // An IOException here leaves exif null, which sends control to the non-Exif branch
            // below.
            exif = new ExifInterface(localFilePath);
        } catch (IOException ex) {
            logger.t("Unable to create ExifInterface.");
        }

        // Exif attributes for media containing Exif metadata.
        if (exif != null && exif.getAttribute(ExifInterface.TAG_EXIF_VERSION) != null) {
            // Location, properties and camera are all taken from Exif here. The else branch parses
            // PNG, GIF or MP4 containers through metadata-extractor and always hides the camera
            // section.
            showExifLocation(exif);
            showExifProperties(file, exif);
            showCameraInfo(exif);
        } else {
            showVideoLocation(file, localFilePath);
            showImageProperties(file, localFilePath);
            hideCameraForVideo(file, localFilePath);
        }

        // These three start background tasks and return at once; their sections appear later, only
        // if data arrives.
        loadAlbums(file);
        loadTags(file);
        loadPeople(file);
        showSyncStatus(file);

        // Show offline warning.
        boolean isFileAccessible = (new File(localFilePath)).exists();
        // The warning appears only when there is no local copy and no network, since either one is
        // enough to view the media.
        if (!isFileAccessible && !NetworkUtil.isConnected(this)) {
            findViewById(R.id.activity_media_info_error_value).setVisibility(View.VISIBLE);
            CustomFontTextView view = findViewById(R.id.activity_media_info_error_recommendation);
            view.setText(com.renratro.android.mediabackup.vault.R.string.media_info_value_error_no_network);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels every tracked task before the activity is torn down, so their callbacks do not
     * update views of a destroyed screen.
     */
    @Override
    public void onDestroy() {
        TaskUtils.cancel(locationTask);
        TaskUtils.cancel(mapTask);
        TaskUtils.cancel(tagsTask);
        TaskUtils.cancel(albumsTask);
        TaskUtils.cancel(peopleTask);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home or up button closes this screen instead of navigating elsewhere.
        if (android.R.id.home == item.getItemId()) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void showDate(MediaFile file) {
        TextView dateView = findViewById(R.id.activity_media_info_date_value);
        dateView.setText(AppUtils.formatCreationDate(this, file));
    }

    /**
     * Assembles the properties text from the file record, the Exif pixel dimensions and the folder
     * path, one line per property.
     */
    public final void showExifProperties(MediaFile file, ExifInterface exif) {
        StringBuilder builder = new StringBuilder();

        appendFileProperties(file, builder);

        if (exif != null) {
            // Missing dimensions default to 0, and the resolution line is written only when both
            // sides are non-zero.
            int height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            int width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            if (height != 0 && width != 0) {
                appendResolution(builder, height, width);
            }
        }

        appendFilePath(file, builder);

        // Show properties.
        if (builder.length() > 0) {
            // Each appended line ends in '\n'; dropping the last character removes the trailing
            // newline before display.
            builder.setLength(builder.length() - 1);
            TextView view = findViewById(R.id.activity_media_info_properties_value);
            view.setText(builder.toString());
        } else {
            hidePropertiesSection();
        }
    }

    /**
     * Same layout of lines as showExifProperties, except that the resolution comes from PNG or GIF
     * headers parsed with metadata-extractor. Other MIME types get no resolution line.
     */
    public final void showImageProperties(MediaFile file, String localFilePath) {
        StringBuilder builder = new StringBuilder();

        appendFileProperties(file, builder);

        // Parse width and height from gif and png metadata.
        int height = 0, width = 0;
        // The switch compares fileType against the MIME constants declared at the top of the
        // class.
        String contentType = file.fileType;
        switch (contentType) {
            case mimePng:
                try {
                    Metadata parsedDocument = PngMetadataReader.readMetadata(new File(localFilePath));
                    PngDirectory pngDirectory = parsedDocument.getFirstDirectoryOfType(PngDirectory.class);

                    // getInt can still throw MetadataException when a tag exists but its value
                    // cannot be read as an int. Both values start at 0, so a failure leaves at
                    // least one of them 0 and no resolution line is written.
                    if (pngDirectory != null && pngDirectory.containsTag(PngDirectory.TAG_IMAGE_HEIGHT) && pngDirectory.containsTag(PngDirectory.TAG_IMAGE_WIDTH)) {
                        try {
                            height = pngDirectory.getInt(PngDirectory.TAG_IMAGE_HEIGHT);
                            width = pngDirectory.getInt(PngDirectory.TAG_IMAGE_WIDTH);
                        } catch (MetadataException ex) {
                            logger.d("Unable to extract Png resolution metadata: " + ex);
                        }
                        if (height != 0 && width != 0) {
                            appendResolution(builder, height, width);
                        }
                    }
                } catch (IOException | ImageProcessingException iopEx) {
                    // Read or parse failures are logged, and the remaining properties are still
                    // shown.
                    logger.t("Unable to create ImageMetadataReader.");
                }
                break;
            case mimeGif:
                try {
                    Metadata parsedDocument = GifMetadataReader.readMetadata(new File(localFilePath));
                    GifHeaderDirectory gifDirectory = parsedDocument.getFirstDirectoryOfType(GifHeaderDirectory.class);
                    // Same check and extraction as the PNG branch, using the GIF header
                    // directory's tags.
                    if (gifDirectory != null && gifDirectory.containsTag(GifHeaderDirectory.TAG_IMAGE_HEIGHT) && gifDirectory.containsTag(GifHeaderDirectory.TAG_IMAGE_WIDTH)) {
                        try {
                            height = gifDirectory.getInt(GifHeaderDirectory.TAG_IMAGE_HEIGHT);
                            width = gifDirectory.getInt(GifHeaderDirectory.TAG_IMAGE_WIDTH);
                        } catch (MetadataException ex) {
                            logger.d("Unable to extract Gif resolution metadata: " + ex);
                        }

                        if (height != 0 && width != 0) {
                            appendResolution(builder, height, width);
                        }
                    }
                } catch (IOException ex) {
                    logger.t("Unable to create GifMetadataReader.");
                }
                break;
            default:
                break;
        }

        appendFilePath(file, builder);

        // Show properties.
        if (builder.length() > 0) {
            // Strips the trailing newline before showing the text, as in showExifProperties.
            builder.setLength(builder.length() - 1);
            TextView view = findViewById(R.id.activity_media_info_properties_value);
            view.setText(builder.toString());
        } else {
            hidePropertiesSection();
        }
    }

    /**
     * getLatLong fills coordinates as [latitude, longitude] and returns false when the Exif data
     * has no GPS position.
     */
    public final void showExifLocation(ExifInterface exif) {
        float[] coordinates = new float[2];

        // Show location.
        if (!exif.getLatLong(coordinates)) {
            // Without a position, the location header and divider are hidden. With one, a resource
            // flag chooses between a static map image and a reverse-geocoded address.
            findViewById(R.id.activity_media_info_location_header).setVisibility(View.GONE);
            findViewById(R.id.activity_media_info_location_divider).setVisibility(View.GONE);
        } else if (ResourceUtils.getBooleanResource(this, R.bool.feature_media_info_location_map)) {
            showLocationMap(coordinates);
        } else {
            showLocationAddress(coordinates);
        }
    }

    /**
     * Reads a GPS position from MP4 metadata only; every other MIME type falls to the default
     * branch, leaving hasLocation false.
     */
    public final void showVideoLocation(MediaFile file, String localFilePath) {
        float[] coordinates = new float[2];

        boolean hasLocation = false;
        String contentType = file.fileType;
        switch (contentType) {
            case mimeMp4:
                Metadata parsedDocument;
                try {
                    // A failure to read the container breaks out of the switch, so the section is
                    // hidden below.
                    parsedDocument = Mp4MetadataReader.readMetadata(new File(localFilePath));
                } catch (Exception ex) {
                    logger.t("Unable to create Mp4MetadataReader.");
                    break;
                }
                Mp4Directory mp4Directory = parsedDocument.getFirstDirectoryOfType(Mp4Directory.class);

                // Tags 8193 and 8194 carry latitude and longitude.
                if (mp4Directory != null && mp4Directory.containsTag(8193) && mp4Directory.containsTag(8194)) {
                    // hasLocation is set only after both floats were read; if reading the second
                    // one throws, the first value is ignored.
                    try {
                        coordinates[0] = mp4Directory.getFloat(8193);
                        coordinates[1] = mp4Directory.getFloat(8194);

                        hasLocation = true;
                    } catch (MetadataException ex) {
                        logger.d("Unable to extract Mp4 metadata: " + ex);
                    }
                }
                break;
            default:
                break;
        }

        // Show location.
        if (hasLocation) {
            // Uses the same map-or-address choice as showExifLocation, so photos and videos
            // display location the same way.
            if (ResourceUtils.getBooleanResource(this, R.bool.feature_media_info_location_map)) {
                showLocationMap(coordinates);
            } else {
                showLocationAddress(coordinates);
            }
        } else {
            findViewById(R.id.activity_media_info_location_header).setVisibility(View.GONE);
            findViewById(R.id.activity_media_info_location_divider).setVisibility(View.GONE);
        }
    }

    /**
     * Reverse geocodes the coordinates in the background and fills the location text, storing the
     * task in locationTask so onDestroy can cancel it.
     */
    @SuppressLint("StaticFieldLeak")
    public final void showLocationAddress(final float[] coordinates) {
        final TextView locationView = findViewById(R.id.activity_media_info_location_value);
        locationTask = (GeocodeTask) new GeocodeTask(this) {
            @Override
            public void onPreExecute() {
                // Shows a "fetching" message at once, so the text view is visible while geocoding
                // runs.
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(com.renratro.android.mediabackup.vault.R.string.media_info_value_location_fetching);
            }

            @Override
            public void onPostExecute(List<Address> addressList) {
                // Returns when the activity was destroyed while the geocoder ran.
                if (MediaInfoActivity.this.isDestroyed()) {
                    return;
                }

                super.onPostExecute(addressList);

                // Format address for display.
                String addressString = null;
                // Only the first address is joined, line by line with ", ", as in MapLaunchTask.
                if (addressList != null && !addressList.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    int count = 0;
                    while (true) {
                        String address = addressList.get(0).getAddressLine(count++);
                        if (address == null) {
                            break;
                        }
                        builder.append(address).append(", ");
                    }

                    if (builder.length() > 0) {
                        addressString = builder.substring(0, builder.length() - 2);
                    }
                } else {
                    // A null or empty result falls back to formatted coordinates. This format call
                    // uses the device's default locale, so the decimal separator follows that
                    // locale.
                    addressString = String.format(MediaInfoActivity.this.getString(com.renratro.android.mediabackup.vault.R.string.media_info_value_location_lat_long), coordinates[0], coordinates[1]);
                }

                // addressString stays null only when an address was returned but its first line
                // was null; in that case the whole location section is hidden.
                if (addressString != null) {
                    locationView.setText(addressString);
                } else {
                    MediaInfoActivity.this.findViewById(R.id.activity_media_info_location_header).setVisibility(View.GONE);
                    locationView.setVisibility(View.GONE);
                    MediaInfoActivity.this.findViewById(R.id.activity_media_info_location_divider).setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, coordinates[0], coordinates[1]);
    }

    /**
     * Static entry point for the map task's failure path: it runs the reverse-geocoding display
     * for the same coordinates, which replaces the locationTask handle.
     */
    public static void reverseGeocodeFallback(MediaInfoActivity activity, float[] coordinates) {
        activity.showLocationAddress(coordinates);
    }

    /**
     * Shows a static map image for the coordinates and makes it clickable to open a full map. It
     * falls back to plain coordinates when the URL is invalid or there is no network, and to a
     * geocoded address when the image download fails.
     */
    @SuppressLint("StaticFieldLeak")
    public final void showLocationMap(final float[] coordinates) {
        final TextView locationText = findViewById(R.id.activity_media_info_location_value);
        final ImageView mapView = findViewById(R.id.activity_media_info_location_map);

        MapClickListener listener = new MapClickListener(this, coordinates);
        mapView.setOnClickListener(listener);

        // Calculate map image size.
        Resources resources = getResources();
        // The map is square: mapSize is used for both width and height in the request.
        int mapSize = resources.getDimensionPixelSize(R.dimen.media_info_map_height);
        int mapMargin = resources.getDimensionPixelSize(R.dimen.media_info_left_padding) + resources.getDimensionPixelSize(R.dimen.media_info_right_padding);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // Only when the configured size is wider than the screen is it reduced to the screen width
        // minus the horizontal margins; for example a size of 800 on a 720 px screen with 16 + 16
        // px padding becomes 688. Sizes at or below the screen width are kept as they are.
        if (mapSize > screenWidth) {
            mapSize = screenWidth - mapMargin;
        }

        // Format map URI string.
        StringBuilder uriBuilder = new StringBuilder(resources.getString(com.renratro.android.mediabackup.vault.R.string.media_info_value_location_map_uri));
        // The query is added to the base URI from resources: center, a marker, zoom and size.
        // "%7C" is the URL-encoded "|" that separates the marker's style, label and position.
        uriBuilder.append("center=").append(coordinates[0]).append(",").append(coordinates[1]);
        uriBuilder.append("&").append("markers=").append(resources.getString(com.renratro.android.mediabackup.vault.R.string.media_info_value_location_map_marker_color));
        uriBuilder.append("%7C").append("label:").append(resources.getString(com.renratro.android.mediabackup.vault.R.string.media_info_value_location_map_label));
        uriBuilder.append("%7C").append(coordinates[0]).append(",").append(coordinates[1]);
        uriBuilder.append("&").append("zoom=").append(resources.getInteger(R.integer.media_info_map_zoom));
        uriBuilder.append("&").append("size=").append(mapSize).append("x").append(mapSize);
        String uriString = uriBuilder.toString();

        URL mapUrl = null;
        try {
            // A malformed URL is logged and leaves mapUrl null, which selects the coordinate-text
            // fallback below.
            mapUrl = new URL(uriString);
        } catch (MalformedURLException ex) {
            logger.t(ex.getMessage());
        }

        // Show map or fallback to location lat/lng.
        if (mapUrl == null || !NetworkUtil.isConnected(getApplicationContext())) {
            // When offline or the URL is invalid, the coordinates are shown as text right away and
            // no download is started.
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(String.format(getString(com.renratro.android.mediabackup.vault.R.string.media_info_value_location_lat_long), coordinates[0], coordinates[1]));
        } else {
            // The download task is stored in mapTask so onDestroy can cancel it; it runs on the
            // thread pool with the built URL.
            mapTask = (MapImageTask) new MapImageTask() {
                @Override
                public void onPreExecute() {
                    locationText.setVisibility(View.VISIBLE);
                    locationText.setText(com.renratro.android.mediabackup.vault.R.string.media_info_value_location_map_fetching);
                }

                @Override
                public void onPostExecute(Bitmap mapImage) {
                    // Returns when the activity was destroyed during the download.
                    if (MediaInfoActivity.this.isDestroyed()) {
                        return;
                    }

                    super.onPostExecute(mapImage);
                    // A decoded bitmap replaces the status text with the map. A null bitmap
                    // restores the "fetching" text and starts reverse geocoding of the same
                    // coordinates.
                    if (mapImage != null) {
                        locationText.setVisibility(View.GONE);
                        mapView.setVisibility(View.VISIBLE);
                        mapView.setImageBitmap(mapImage);
                    } else {
                        locationText.setVisibility(View.VISIBLE);
                        locationText.setText(com.renratro.android.mediabackup.vault.R.string.media_info_value_location_fetching);
                        reverseGeocodeFallback(MediaInfoActivity.this, coordinates);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mapUrl);
        }
    }

    // Show camera attributes.
    public final void showCameraInfo(ExifInterface exif) {
        // Each camera attribute adds one line only when its tag exists; shutter speed, focal
        // length and white balance also need a non-zero value.
        StringBuilder builder = new StringBuilder();

        if (exif != null) {
            if (exif.getAttribute(ExifInterface.TAG_MAKE) != null) {
                builder.append(getString(com.renratro.android.mediabackup.vault.R.string.media_info_value_camera_make, exif.getAttribute(ExifInterface.TAG_MAKE)));
                builder.append('\n');
            }
            if (exif.getAttribute(ExifInterface.TAG_MODEL) != null) {
                builder.append(getString(com.renratro.android.mediabackup.vault.R.string.media_info_value_camera_model, exif.getAttribute(ExifInterface.TAG_MODEL)));
                builder.append('\n');
            }
            if (exif.getAttribute(ExifInterface.TAG_F_NUMBER) != null) {
                builder.append(getString(com.renratro.android.mediabackup.vault.R.string.media_info_value_camera_aperture, exif.getAttribute(ExifInterface.TAG_F_NUMBER)));
                builder.append('\n');
            }
            if (exif.getAttribute(ExifInterface.TAG_SHUTTER_SPEED_VALUE) != null) {
                // getAttributeDouble turns the Exif rational into a double. "#.##" with
                // RoundingMode.DOWN truncates rather than rounds, so 6.643856 shows as "6.64" and
                // 2.999 as "2.99".
                double shutterSpeed = exif.getAttributeDouble(ExifInterface.TAG_SHUTTER_SPEED_VALUE, 0.0);
                if (shutterSpeed != 0.0) {
                    DecimalFormat speedFormat = new DecimalFormat("#.##");
                    speedFormat.setRoundingMode(RoundingMode.DOWN);
                    builder.append(getString(com.renratro.android.mediabackup.vault.R.string.media_info_value_camera_shutter_speed, speedFormat.format(shutterSpeed)));
                    builder.append('\n');
                }
            }
            if (exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) != null) {
                double focalLength = exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0.0);
                if (focalLength != 0.0) {
                    DecimalFormat focalLengthFormat = new DecimalFormat("#.##");
                    focalLengthFormat.setRoundingMode(RoundingMode.DOWN);
                    builder.append(getString(com.renratro.android.mediabackup.vault.R.string.media_info_value_camera_focal_length, focalLengthFormat.format(focalLength)));
                    builder.append('\n');
                }
            }
            if (exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE) != null) {
                // A white balance of 0 is skipped, and any other value is shown as its raw
                // integer.
                int whiteBalance = exif.getAttributeInt(ExifInterface.TAG_WHITE_BALANCE, 0);
                if (whiteBalance != 0) {
                    builder.append(getString(com.renratro.android.mediabackup.vault.R.string.media_info_value_camera_white_balance, Integer.toString(whiteBalance)));
                    builder.append('\n');
                }
            }
        }

        // Show camera info.
        if (builder.length() > 0) {
            // Drops the final newline; with no lines at all, the whole camera section is hidden.
            builder.setLength(builder.length() - 1);
            ((TextView) findViewById(R.id.activity_media_info_camera_value)).setText(builder.toString());
        } else {
            hideCameraSection();
        }
    }

    /**
     * Its parameters are not used; it always hides the camera section.
     */
    public final void hideCameraForVideo(MediaFile file, String localFilePath) {
        hideCameraSection();
    }

    /**
     * Starts the albums task; the view is passed in so the task can fill it when the result
     * arrives.
     */
    public final void loadAlbums(MediaFile file) {
        FlowLayout view = findViewById(R.id.activity_media_info_albums_container);
        albumsTask = (AlbumsLoadTask) new AlbumsLoadTask(this, view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
    }

    // Load and show tags, if available.
    public final void loadTags(MediaFile file) {
        // Starts the tags task with the tags flow layout as the chip container.
        FlowLayout view = findViewById(R.id.activity_media_info_tags_container);
        tagsTask = (TagsLoadTask) new TagsLoadTask(this, view).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
    }

    public final void loadPeople(MediaFile file) {
        if (ResourceUtils.getBooleanResource(this, R.bool.feature_face_tagging)) {
            // Show only if face tagging is enabled.
            UISetting faceTaggingSetting = UISetting.FaceTaggingPrivacyState;
            // Two gates: the face-tagging feature flag and the stored privacy setting. The
            // comparison with -2 adds nothing, since a value of 1 already passes it, so in
            // practice the setting must equal 1. Otherwise no task starts and peopleTask stays
            // null.
            if ((int) faceTaggingSetting.getValue(this) != -2 && (int) faceTaggingSetting.getValue(this) == 1) {
                peopleTask = (PeopleLoadTask) new PeopleLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
                return;
            }
        }
        logger.d("Face tagging is not supported or is disabled.");
    }

    /**
     * The cloud state is checked before pending, so a file that reports both shows as complete. A
     * file that is neither gets its whole sync section hidden.
     */
    public final void showSyncStatus(MediaFile file) {
        TextView syncView = findViewById(R.id.activity_media_info_sync_value);
        TextView syncTextView = findViewById(R.id.activity_media_info_sync_description);

        if (file.isOnCloud()) {
            syncView.setText(com.renratro.android.mediabackup.vault.R.string.media_info_value_sync_complete);
            syncTextView.setText(com.renratro.android.mediabackup.vault.R.string.media_info_description_sync_complete);
        } else if (file.isPending()) {
            syncView.setText(com.renratro.android.mediabackup.vault.R.string.media_info_value_sync_pending);
            syncTextView.setText(com.renratro.android.mediabackup.vault.R.string.media_info_description_sync_pending);
        } else {
            findViewById(R.id.activity_media_info_sync_header).setVisibility(View.GONE);
            syncView.setVisibility(View.GONE);
            syncTextView.setVisibility(View.GONE);
            findViewById(R.id.activity_media_info_sync_divider).setVisibility(View.GONE);
        }
    }

    /**
     * The header, value and divider for camera info are hidden together so that no empty heading
     * or stray divider is left.
     */
    public final void hideCameraSection() {
        findViewById(R.id.activity_media_info_camera_header).setVisibility(View.GONE);
        findViewById(R.id.activity_media_info_camera_value).setVisibility(View.GONE);
        findViewById(R.id.activity_media_info_camera_divider).setVisibility(View.GONE);
    }

    /**
     * Hides the properties header, value and divider together, like hideCameraSection does for
     * camera info.
     */
    public final void hidePropertiesSection() {
        findViewById(R.id.activity_media_info_properties_header).setVisibility(View.GONE);
        findViewById(R.id.activity_media_info_properties_value).setVisibility(View.GONE);
        findViewById(R.id.activity_media_info_properties_divider).setVisibility(View.GONE);
    }

    /**
     * Megapixels use integer division and truncate: 4000 x 3000 gives 12, and 1920 x 1080 gives
     * 2,073,600 / 1,000,000 = 2. The values are passed to the format string as height, width, then
     * megapixels.
     */
    public final void appendResolution(StringBuilder builder, int height, int width) {
        int pixels = (height * width) / 1000000;
        builder.append(getString(com.renratro.android.mediabackup.vault.R.string.media_info_value_properties_resolution, height, width, pixels));
        builder.append('\n');
    }

    /**
     * Always writes at least the title, type and size lines, plus a duration line for videos, each
     * ending in '\n' so callers can append more lines and trim the last newline.
     */
    public final void appendFileProperties(MediaFile file, StringBuilder builder) {
        builder.append(getString(com.renratro.android.mediabackup.vault.R.string.media_info_value_properties_title, file.fileName));
        builder.append('\n');
        builder.append(getString(com.renratro.android.mediabackup.vault.R.string.media_info_value_properties_type, file.fileType));
        builder.append('\n');

        if (file.isVideo()) {
            builder.append(getString(com.renratro.android.mediabackup.vault.R.string.media_info_value_properties_video_duration, AppUtils.formatDuration(file)));
            builder.append('\n');
        }

        // ByteUnits.format receives the raw byte count, a space separator and the integer 10.
        builder.append(getString(com.renratro.android.mediabackup.vault.R.string.media_info_value_properties_size, ByteUnits.format(file.fileSize, " ", 10)));
        builder.append('\n');
    }

    /**
     * Only files on the device get a path line, and it shows the folder that contains the file
     * rather than the full path.
     */
    public final void appendFilePath(MediaFile file, StringBuilder builder) {
        if (file.isOnDevice()) {
            builder.append(getString(com.renratro.android.mediabackup.vault.R.string.media_info_value_properties_path, (new File(file.path)).getParent()));
            builder.append('\n');
        }
    }
}
