package com.renratro.android.mediabackup.vault;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The phone's video player behind a VideoView (robolectric.properties registers this shadow): a clip set on the
 * view is prepared on the main thread's next turn, as a device does once it has opened it, and its prepared
 * listener is called; the clip then plays until it is stopped. Robolectric's own only records the listener.
 */
@Implements(VideoView.class)
public class HostVideoView extends ShadowVideoView {

    @Implementation
    @Override
    protected void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        new Handler(Looper.getMainLooper()).post(() -> {
            MediaPlayer.OnPreparedListener listener = getOnPreparedListener();
            if (listener != null) listener.onPrepared(new MediaPlayer());
        });
    }
}
