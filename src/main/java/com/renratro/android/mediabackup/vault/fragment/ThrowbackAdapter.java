/*
 * Supplies the media grid for one throwback. The items come from the throwback held statically by
 * ThrowbackMediaFragment, and all of them go under a single section titled with the throwback's
 * start and end dates formatted as a range. groupByDate picks one of three pairs of date patterns,
 * depending on whether the two dates share a year and a month. createHeader builds a
 * ThrowbackSelectionItem for that section so its header can toggle selection. Opening an item goes
 * to the base viewer for a lone item, or to the swipe viewer with a fixed set of buttons for
 * several. ThrowbackMediaFragment.currentThrowback must be set before loadItems or groupByDate
 * runs, because both dereference it directly.
 */
package com.renratro.android.mediabackup.vault.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity;
import com.renratro.android.obfuscated.FileSizeFormatter;
import com.renratro.android.obfuscated.FloatingHeader;
import com.renratro.android.obfuscated.MediaFileSyncHelper;
import com.renratro.android.obfuscated.MediaGridAdapter3;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ThrowbackAdapter extends MediaGridAdapter3 {
    /**
     * Owning fragment, used here only as the source of localized strings in groupByDate.
     */
    private final ThrowbackMediaFragment fragment;

    public ThrowbackAdapter(ThrowbackMediaFragment fragment,
                            Activity activity,
                            RecyclerView recyclerView,
                            List mediaTypes) {
        super(activity, recyclerView, mediaTypes);
        this.fragment = fragment;
    }

    @Override
    public void startViewer(List<MediaFile> items, int position, boolean isImageEnabled) {
        // A single item goes to the base viewer with the image flag passed as false; lists of two
        // or more open the swipe viewer.
        if (items.size() == 1) {
            super.startViewer(items, position, false);
        } else {
            Intent intent = new Intent(activity, SyncItemSwipeViewerActivity.class);
            // The list reaches the viewer through a static field, not the Intent, so it has to be
            // assigned before startActivity; position indexes into this same list.
            SyncItemSwipeViewerActivity.mediaFileList = items;
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.CurrentItem", position);
            // Together these extras turn on only the share and remove-item buttons, and turn off
            // download, edit, the item count and removal of device-deleted items from the UI.
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayDownloadButton", false);
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayShareButton", true);
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayEditButton", false);
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.ShowCount", false);
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.RemoveItemsDeletedFromDeviceFromUI", false);
            intent.putExtra("com.renratro.android.mediabackup.vault.activity.extra.DisplayRemoveItemButton", true);
            activity.startActivity(intent);
        }
    }

    @NonNull
    @Override
    public List<MediaFile> loadItems(@NonNull Context context) {
        // Returns the throwback's own file list instead of querying storage, so a throwback must
        // be current before items load.
        return ThrowbackMediaFragment.getThrowbackItem().mediaFiles;
    }

    @Override
    public boolean listensNewItemScanned() {
        // Answers false to the base class's question of whether newly scanned items should be
        // listened for.
        return false;
    }

    @Override
    public FloatingHeader createHeader(String key) {
        // Each section key gets a selection header bound to this adapter and to the base class's
        // two click listeners.
        return new ThrowbackSelectionItem(this, key, clickListener, itemClickListener);
    }

    /**
     * Formats an epoch-millisecond time with the given SimpleDateFormat pattern, using the default
     * time zone through Calendar and the default locale; a new formatter is built on each call.
     */
    public final String formatDate(final String pattern, final long millis) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return simpleDateFormat.format(cal.getTime());
    }

    @Override
    public Map<String, List<MediaFile>> groupByDate(final List<MediaFile> files) {
        // Capacity 1 because exactly one entry, the date-range key, is ever put.
        Map<String, List<MediaFile>> groupedFiles = new HashMap<>(1);

        FileSizeFormatter fileSizeFormatter = new FileSizeFormatter(activity);
        String startFormat;
        String endFormat;
        // Different years use the default pattern for both ends. The same year and the same month
        // use the same-month pair. The same year with different months uses the same-year pair.
        // For example, dates in two months of one year fail the first test, fail the month test,
        // and take the same_year_start and same_year_end strings.
        if (fileSizeFormatter.getYear(ThrowbackMediaFragment.getThrowbackItem().startDate) !=
                fileSizeFormatter.getYear(ThrowbackMediaFragment.getThrowbackItem().endDate)) {
            startFormat = fragment.getString(R.string.throwback_date_range_format_default);
            endFormat = startFormat;
        } else if (fileSizeFormatter.getMonth(ThrowbackMediaFragment.getThrowbackItem().startDate) ==
                fileSizeFormatter.getMonth(ThrowbackMediaFragment.getThrowbackItem().endDate)) {
            startFormat = fragment.getString(R.string.throwback_date_range_format_same_month_start);
            endFormat = fragment.getString(R.string.throwback_date_range_format_same_month_end);
        } else {
            startFormat = fragment.getString(R.string.throwback_date_range_format_same_year_start);
            endFormat = fragment.getString(R.string.throwback_date_range_format_same_year_end);
        }

        // The key is the placeholder string filled with the formatted start date and then the end
        // date, so the section title comes from the throwback's dates and not from the files' own
        // dates.
        String key = fragment.getString(R.string.throwback_date_range_placeholder,
                formatDate(startFormat, ThrowbackMediaFragment.getThrowbackItem().startDate),
                formatDate(endFormat, ThrowbackMediaFragment.getThrowbackItem().endDate));
        // The files are sorted by creation date, and the same list reference is stored under the
        // one key, so every file lands in a single section whatever its own date.
        MediaFileSyncHelper.sortByCreationDate(files);
        groupedFiles.put(key, files);
        return groupedFiles;
    }
}
