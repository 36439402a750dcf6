/*
 * Carries three pairs of access and refresh tokens as a Parcelable, so they can cross a process
 * boundary.
 */
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tokens one app of the family hands to a sibling app over SingleSignOnService.
 */
public class AuthData implements Parcelable {

    /**
     * Any of these fields may be null, because writeString and readString pass null through
     * unchanged.
     */
    public String hubAccessToken;
    public String hubRefreshToken;
    public String accessToken;
    public String refreshToken;
    public String photosAccessToken;
    public String photosRefreshToken;

    public AuthData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so adding or reordering a
     * field means changing both methods together.
     */
    public AuthData(Parcel in) {
        hubAccessToken = in.readString();
        hubRefreshToken = in.readString();
        accessToken = in.readString();
        refreshToken = in.readString();
        photosAccessToken = in.readString();
        photosRefreshToken = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hubAccessToken);
        dest.writeString(hubRefreshToken);
        dest.writeString(accessToken);
        dest.writeString(refreshToken);
        dest.writeString(photosAccessToken);
        dest.writeString(photosRefreshToken);
    }

    @Override
    public int describeContents() {
        // Returns zero because the object holds only strings and carries no file descriptors.
        return 0;
    }

    public static final Creator<AuthData> CREATOR = new Creator<AuthData>() {
        @Override
        public AuthData createFromParcel(Parcel in) {
            return new AuthData(in);
        }

        @Override
        public AuthData[] newArray(int size) {
            return new AuthData[size];
        }
    };
}
