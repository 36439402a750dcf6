package com.renratro.android.obfuscated;

/** Told by the media grid adapter when its zoom level changes. */
public interface MultiSelectExitListener {

    void onZoomChanged(int zoomIndex);
}
