/*
 * Describes a throwback collection of media, either supplied by the server or built on the device.
 * Its identity string joins a code or date with a range value and unit. getId and getCampaignGroup
 * both build that string through generateId, and equals and hashCode rest on getId, so items with
 * the same id are equal even when their files differ. getTitle returns the stored title or a
 * localized "N units ago" string. removeMediaFile keeps fileIds and mediaFiles in step under the
 * object's lock.
 */
package com.renratro.android.mediabackup.vault.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.obfuscated.StringUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * This includes data about a throwback item.
 */
public class ThrowbackItem {
    public String photoCollectionId;
    public String photoCollectionCode;
    public long startDate;
    public long endDate;
    public long insertDate;
    public long expirationDate;
    public boolean isNew;

    /**
     * Used as the id part when the item is not server based.
     */
    public String date;

    /**
     * Used to check whether we should use the title or generate one based on range value and unit.
     */
    public boolean useTitle;
    public String title;

    /**
     * Used together with the range unit to generate the title.
     */
    public int rangeValue;
    public OfferRangeUnit rangeUnit;

    /**
     * This is used to indicate whether it is a local or server based campaign.
     */
    public Origin origin;

    public List<String> fileIds;

    public List<MediaFile> mediaFiles;

    public static String generateId(int rangeValue, String codeOrDate, OfferRangeUnit rangeUnit) {
        // Locale.ENGLISH keeps the number in ASCII digits on any device locale; for example
        // generateId(3, "abc", unit) yields "abc_3_" followed by the unit's string form, or "null"
        // when the unit is null.
        return String.format(Locale.ENGLISH, "%s_%s_%s", codeOrDate, rangeValue, rangeUnit);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ThrowbackItem) {
            return getId().equals(((ThrowbackItem) obj).getId());
        }

        // For any other type this is Object's identity comparison.
        return super.equals(obj);
    }

    public String getCampaignGroup() {
        // Server items with a code group by that code; device items, or server items without one,
        // fall back to date.
        String codeOrDate = origin == Origin.Server && photoCollectionCode != null ? photoCollectionCode : date;
        return generateId(rangeValue, codeOrDate, rangeUnit);
    }

    public String getId() {
        // Uses photoCollectionId where getCampaignGroup uses photoCollectionCode, so a server
        // item's id and group differ when both fields are set.
        String codeOrDate = origin == Origin.Server && photoCollectionId != null ? photoCollectionId : date;
        return generateId(rangeValue, codeOrDate, rangeUnit);
    }

    public String getTitle(@NonNull Context context) {
        if (useTitle && !StringUtils.isEmpty(title)) {
            return title;
        }

        int singularResId, pluralResId;
        // Reached only when the stored title is not used; a null rangeUnit throws
        // NullPointerException here, and every unit other than W and M gets the year strings.
        switch (rangeUnit) {
            case W:
                singularResId = R.string.throwback_a_week_ago;
                pluralResId = R.string.throwback_n_weeks_ago;
                break;

            case M:
                singularResId = R.string.throwback_a_month_ago;
                pluralResId = R.string.throwback_n_months_ago;
                break;

            default:
                singularResId = R.string.throwback_a_year_ago;
                pluralResId = R.string.throwback_n_years_ago;
        }

        // rangeValue 1 with M picks throwback_a_month_ago, and 3 with W picks
        // throwback_n_weeks_ago; rangeValue is passed as the format argument in both cases.
        return context.getString(rangeValue == 1 ? singularResId : pluralResId, rangeValue);
    }

    @Override
    public int hashCode() {
        // Matches equals, since both derive from getId.
        return getId().hashCode();
    }

    /**
     * fileIds may list a file by its fileId or by its numeric id as text, so both forms are
     * removed; both lists must be non-null.
     */
    public synchronized boolean removeMediaFile(MediaFile mediaFile) {
        boolean removed = false;
        if (mediaFile.fileId != null) {
            removed = fileIds.remove(mediaFile.fileId);
        }

        removed |= fileIds.remove(String.valueOf(mediaFile.id));

        //fallback slow approach to remove the media file by its file id
        if (!this.mediaFiles.remove(mediaFile) && mediaFile.fileId != null) {
            Iterator<MediaFile> iterator = mediaFiles.iterator();
            while (iterator.hasNext()) {
                if (Objects.equals(iterator.next().fileId, mediaFile.fileId)) {
                    iterator.remove();
                    return true;
                }
            }
        }

        return removed;
    }

    @NonNull
    @Override
    public String toString() {
        // Lists fileIds but not mediaFiles or title.
        return String.format("date: %s rangeValue: %s rangeUnit: %s origin: %s " +
                        "photoCollectionId: %s photoCollectionCode: %s startDate: %s endDate:  %s " +
                        "insertDate : %s expirationDate : %s isNew:  %s " +
                        "fileIds: %s",
                date, rangeValue, rangeUnit, origin, photoCollectionId, photoCollectionCode, startDate, endDate,
                insertDate, expirationDate, isNew, fileIds);
    }

    public enum Origin {
        Server, Device
    }
}
