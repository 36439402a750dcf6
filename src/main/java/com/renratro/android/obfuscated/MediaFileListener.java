/*
 * Callback interface that receives one MediaFile per call to onMediaFile.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.home.sync.file.model.MediaFile;

public interface MediaFileListener {

	void onMediaFile(MediaFile mediaFile);
}
