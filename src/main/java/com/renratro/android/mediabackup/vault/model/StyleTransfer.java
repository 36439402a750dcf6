/*
 * Serializable model of a style-transfer photo collection, holding its validity window, display
 * texts and a list of Style entries. Each Style names a style image, the user's stylized photo,
 * the style and its artist. isValid treats the collection as usable until validUntil passes,
 * provided it has at least one style. Style is also Parcelable and writes and reads its four
 * strings in one fixed order.
 */
package com.renratro.android.mediabackup.vault.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.android.gms.common.util.CollectionUtils;

import java.io.Serializable;
import java.util.List;

public class StyleTransfer implements Serializable {
    private static final long serialVersionUID = 341701397849313984L;
    public String photoCollectionId;
    public String photoCollectionCode;
    public long validFrom;
    public long validUntil;
    public boolean isNew;
    public String title;
    public String fileId;
    public String feedbackId;
    public String descriptionText;
    public List<Style> styles;

    public boolean isValid() {
        // Compares epoch milliseconds with validUntil inclusively; validFrom is not consulted, and
        // CollectionUtils.isEmpty treats a null list as empty.
        return System.currentTimeMillis() <= validUntil && !CollectionUtils.isEmpty(styles);
    }

    @NonNull
    @Override
    public String toString() {
        // Calls isValid, so the printed result depends on the current time.
        return String.format("photoCollectionId: %s photoCollectionCode: %s validFrom: %s validUntil: %s isNew: %s " +
                        "title: %s fileId: %s feedbackId: %s descriptionText: %s isValid: %s styles: %s",
                photoCollectionId, photoCollectionCode, validFrom, validUntil, isNew, title, fileId, feedbackId,
                descriptionText, isValid(), styles);
    }

    public static class Style implements Serializable, Parcelable {
        /**
         * Parcelable requires this static CREATOR so Android can rebuild Style instances and
         * arrays from a Parcel.
         */
        public static final Creator<Style> CREATOR = new Creator<Style>() {
            @Override
            public Style createFromParcel(Parcel in) {
                return new Style(in);
            }

            @Override
            public Style[] newArray(int size) {
                return new Style[size];
            }
        };
        private static final long serialVersionUID = 784563185423890L;
        public String stylePhotoUrl;
        public String userStylizedPhotoUrl;
        public String styleName;
        public String artistName;

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one order without
         * the other swaps field values.
         */
        public Style(Parcel in) {
            stylePhotoUrl = in.readString();
            userStylizedPhotoUrl = in.readString();
            styleName = in.readString();
            artistName = in.readString();
        }

        @Override
        public int describeContents() {
            // Zero means the parceled content holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(stylePhotoUrl);
            dest.writeString(userStylizedPhotoUrl);
            dest.writeString(styleName);
            dest.writeString(artistName);
        }

        @NonNull
        @Override
        public String toString() {
            return String.format("styleName: %s artistName: %s stylePhotoUrl: %s userStylizedPhotoUrl: %s",
                    styleName, artistName, stylePhotoUrl, userStylizedPhotoUrl);
        }
    }
}
