/*
 * Holds one marketing notification's text fields, an optional DisplaySource and three flags, and
 * moves them between forms. It is written to and read from a Parcel in a fixed field order,
 * formatted by toString for logs, and turned into a campaign id by getCampaignHash.
 * toAppNotification copies it into an AppNotification. ChannelSource gives fixed channel names,
 * and DisplaySource parses a display mode name without regard to case.
 */
package com.renratro.android.mediabackup.vault.mixpanel;

import android.os.Parcel;
import android.os.Parcelable;

import com.renratro.android.mediabackup.vault.fullstory.AppNotification;

import java.util.Locale;

public class MixpanelNotification implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor, which reads fields in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<MixpanelNotification> CREATOR = new Parcelable.Creator<MixpanelNotification>() {
        @Override
        public MixpanelNotification createFromParcel(Parcel source) {
            return new MixpanelNotification(source);
        }

        @Override
        public MixpanelNotification[] newArray(int size) {
            return new MixpanelNotification[size];
        }
    };
    public String campaignName;
    public String title;
    public String message;
    public String url;
    public String trayImageUrl;
    public String category;
    public String popupImageUrl;
    public String popupButtonText;
    public String popupButtonValue;
    public String channel;
    public DisplaySource displaySource;
    public boolean displayAppHeader;
    public boolean displayNotification;
    public boolean checkLoginCompleted;

    public enum ChannelSource {
        PushNotification("PushNotification"), InApp("InApp");
        private final String mName;

        private ChannelSource(String p_Name) {
            mName = p_Name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    public enum DisplaySource {
        WebView, App, Popup, Card, OpenScreen;
        /**
         * Example: "popup" gives Popup, while "banner" or null gives null, so callers must accept
         * a null result.
         */
        public static DisplaySource getValue(String p_Source) {
            if (p_Source == null) {
                return null;
            }
            for (DisplaySource source : values()) {
                if (source.name().equalsIgnoreCase(p_Source)) {
                    return source;
                }
            }
            return null;
        }
    }

    @Override
    public String toString() {
        // The url is not part of this text, so log lines built from it do not show the target
        // address.
        return String.format(Locale.US,
            "campaignName=%s title=%s message=%s category=%s popupButtonText=%s " +
                "popupButtonValue=%s displaySource=%s trayImageUrl=%s popupImageUrl=%s displayAppHeader=%b channel=%s displayNotification=%b checkLoginCompleted=%b",
            campaignName, title, message, category, popupButtonText, popupButtonValue,
            displaySource, trayImageUrl, popupImageUrl, displayAppHeader, channel, displayNotification, checkLoginCompleted);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly; adding or moving a field in
        // only one of the two breaks every field read after it.
        dest.writeString(url);
        dest.writeString(category);
        dest.writeString(campaignName);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(trayImageUrl);
        // A 0 or 1 marker byte comes first so that a null displaySource survives the round trip.
        if (displaySource == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(displaySource.name());
        }
        dest.writeString(popupImageUrl);
        dest.writeString(popupButtonText);
        dest.writeString(popupButtonValue);
        // Each boolean is written as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (displayAppHeader ? 1 : 0));
        dest.writeString(channel);
        dest.writeByte((byte) (displayNotification ? 1 : 0));
        dest.writeByte((byte) (checkLoginCompleted ? 1 : 0));
    }

    public MixpanelNotification(Parcel dest) {
        url = dest.readString();
        category = dest.readString();
        campaignName = dest.readString();
        title = dest.readString();
        message = dest.readString();
        trayImageUrl = dest.readString();
        // Only a marker byte of 1 is followed by a name, and that name goes through valueOf, so it
        // must be a DisplaySource constant.
        if (dest.readByte() == 1) {
            displaySource = DisplaySource.valueOf(dest.readString());
        }
        popupImageUrl = dest.readString();
        popupButtonText = dest.readString();
        popupButtonValue = dest.readString();
        displayAppHeader = (dest.readByte() != 0);
        channel = dest.readString();
        displayNotification = (dest.readByte() != 0);
        checkLoginCompleted = (dest.readByte() != 0);
    }

    public MixpanelNotification() {
    }

    /**
     * The id never contains a minus sign: a campaignName whose hashCode is -12345 gives "N12345",
     * a positive hash stays as its digits, and a null name gives null.
     */
    public String getCampaignHash() {
        return campaignName == null ? null : Integer.toString(campaignName.hashCode()).replace('-','N');
    }

    /**
     * The same notification as the AppNotification taken by the shared NotificationCache, the
     * launch intents of FullStoryHelper and UiEventTracker; url becomes actionUrl. Its campaignId()
     * equals getCampaignHash().
     */
    public AppNotification toAppNotification() {
        AppNotification notification = new AppNotification();
        notification.campaignName = campaignName;
        notification.title = title;
        notification.message = message;
        notification.actionUrl = url;
        notification.trayImageUrl = trayImageUrl;
        notification.category = category;
        notification.popupImageUrl = popupImageUrl;
        notification.popupButtonText = popupButtonText;
        notification.popupButtonValue = popupButtonValue;
        notification.channel = channel;
        // Maps the constant by name, so AppNotification.DisplaySource needs a constant for every
        // DisplaySource name or valueOf throws IllegalArgumentException.
        notification.displaySource = displaySource == null ? null : AppNotification.DisplaySource.valueOf(displaySource.name());
        notification.displayAppHeader = displayAppHeader;
        notification.displayNotification = displayNotification;
        notification.checkLoginCompleted = checkLoginCompleted;
        return notification;
    }
}
