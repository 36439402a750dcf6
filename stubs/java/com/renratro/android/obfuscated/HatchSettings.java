// GL renderer stand-in: no GL under Robolectric; calls do nothing / return neutral values.
// It stands for the hatch filter: a filter mode drawn only by the hatch shader (HatchProgram),
// so it holds nothing beyond its id.
package com.renratro.android.obfuscated;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class HatchSettings extends FilterMode {
    public static final Parcelable.Creator<HatchSettings> CREATOR = new Parcelable.Creator<HatchSettings>() {
        @Override
        public HatchSettings createFromParcel(Parcel source) {
            return new HatchSettings(source);
        }

        @Override
        public HatchSettings[] newArray(int size) {
            return new HatchSettings[size];
        }
    };

    public HatchSettings(@NonNull String id) {
        super(id);
    }

    protected HatchSettings(Parcel in) {
        super(in);
    }
}
