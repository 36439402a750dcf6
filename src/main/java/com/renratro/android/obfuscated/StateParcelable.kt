package com.renratro.android.obfuscated

import android.os.Parcelable

/**
 * A Parcelable of the editor state; it holds no file descriptors, so describeContents is 0.
 */
interface StateParcelable : Parcelable {
    override fun describeContents(): Int = 0
}
