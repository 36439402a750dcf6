/*
 * Callbacks for playback finishing, range, index and playing-state changes.
 */
package com.renratro.android.obfuscated;

public interface PlaybackListener
{
    void onFinished();

    void onRangeChanged(int start, int length);

    void onIndexChanged(int index);

    void onStateChanged(boolean playing);
}
