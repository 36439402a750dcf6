/*
 * Notification payload, carried as a Parcel or, in the command worker, as Gson JSON. writeToParcel
 * and the Parcel constructor must write and read the same fields in the same order. In that
 * format, displaySource is a presence byte followed by its name, and each boolean is a single
 * byte. campaignId derives a short identifier from the campaign name, and toString gives a
 * one-line summary of most fields. DisplaySource.getValue maps names without regard to case, and
 * ChannelSource carries string forms for the delivery channel.
 */
package com.renratro.android.mediabackup.vault.fullstory;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class AppNotification implements Parcelable {
    public String channel;
    public boolean displayAppHeader;
    public String popupImageUrl;
    public DisplaySource displaySource;
    public String trayImageUrl;
    public String message;
    public String title;
    public String campaignName;
    public String category;
    public String actionUrl;
    public String popupButtonText;
    public String popupButtonValue;
    public boolean displayNotification;
    public boolean checkLoginCompleted;
    /** Marks a notification made on the device for QA; not sent in the Parcel. */
    public boolean isLocalPush;
    public boolean isDebug;

    public AppNotification() {
    }

    public String campaignId() {
        // Hashes the name with String.hashCode and replaces the minus sign with N. A negative hash
        // such as -12345 becomes N12345, and a positive hash stays plain digits. A null name gives
        // a null id, and two names whose hashes collide share an id.
        return campaignName == null ? null : Integer.toString(campaignName.hashCode()).replace('-', 'N');
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public String toString() {
        // Locale.US keeps the output independent of the device locale; actionUrl, isLocalPush and
        // isDebug are left out.
        return String.format(Locale.US,
                "campaignName=%s title=%s message=%s category=%s popupButtonText=%s popupButtonValue=%s displaySource=%s " +
                        "trayImageUrl=%s popupImageUrl=%s displayAppHeader=%b channel=%s displayNotification=%b checkLoginCompleted=%b",
                campaignName, title, message, category, popupButtonText, popupButtonValue,
                displaySource, trayImageUrl, popupImageUrl, displayAppHeader, channel, displayNotification,
                checkLoginCompleted);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.actionUrl);
        dest.writeString(this.category);
        dest.writeString(this.campaignName);
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeString(this.trayImageUrl);
        // A 0 byte marks a null displaySource; otherwise a 1 is followed by the constant's name,
        // which valueOf turns back into the enum on read.
        if (this.displaySource == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(this.displaySource.name());
        }
        dest.writeString(this.popupImageUrl);
        dest.writeString(this.popupButtonText);
        dest.writeString(this.popupButtonValue);
        // Each boolean is stored as one byte: 1 for true, 0 for false.
        dest.writeByte(this.displayAppHeader ? (byte) 1 : (byte) 0);
        dest.writeString(this.channel);
        dest.writeByte(this.displayNotification ? (byte) 1 : (byte) 0);
        dest.writeByte(this.checkLoginCompleted ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; isLocalPush and isDebug keep
     * their default false.
     */
    public AppNotification(Parcel in) {
        this.actionUrl = in.readString();
        this.category = in.readString();
        this.campaignName = in.readString();
        this.title = in.readString();
        this.message = in.readString();
        this.trayImageUrl = in.readString();
        byte tmpDisplaySource = in.readByte();
        // Only a flag of 1 is followed by a name; valueOf throws if the name matches no constant,
        // so the writer and the reader need the same enum constants.
        if (tmpDisplaySource == 1) {
            this.displaySource = DisplaySource.valueOf(in.readString());
        }
        this.popupImageUrl = in.readString();
        this.popupButtonText = in.readString();
        this.popupButtonValue = in.readString();
        // Any nonzero byte reads as true.
        this.displayAppHeader = in.readByte() != 0;
        this.channel = in.readString();
        this.displayNotification = in.readByte() != 0;
        this.checkLoginCompleted = in.readByte() != 0;
    }

    /**
     * Creator required by the Parcelable contract so that Intents and Bundles can rebuild
     * instances, as the deleted-notification receiver does through getParcelableExtra.
     */
    public static final Parcelable.Creator<AppNotification> CREATOR =
            new Parcelable.Creator<AppNotification>() {
                @Override
                public AppNotification createFromParcel(Parcel source) {
                    return new AppNotification(source);
                }

                @Override
                public AppNotification[] newArray(int size) {
                    return new AppNotification[size];
                }
            };

    public enum DisplaySource {
        WebView, App, Popup, Card, OpenScreen;

        /**
         * Matches without regard to case, unlike valueOf: popup maps to Popup, and a null or
         * unmatched name returns null instead of throwing.
         */
        public static DisplaySource getValue(String displaySourceName) {
            if (displaySourceName == null) {
                return null;
            }
            for (DisplaySource source : DisplaySource.values()) {
                if (source.name().equalsIgnoreCase(displaySourceName)) {
                    return source;
                }
            }
            return null;
        }
    }

    public enum ChannelSource {
        PushNotification("PushNotification"),
        InApp("InApp");

        private final String mName;

        /**
         * The stored name is what toString returns, and here it equals each constant's own name.
         */
        ChannelSource(final String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }
}
