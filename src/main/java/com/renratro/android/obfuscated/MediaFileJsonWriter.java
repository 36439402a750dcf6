/*
 * Streams a list of MediaFile objects to an output stream as a UTF-8 JSON array, writing only
 * fields that carry Gson's Expose annotation. Each file is copied through a Gson round trip. The
 * copy gets either the anchor, asset and customer ids or the device id and is then written, so the
 * caller's objects keep their values. When cancelable is set, a cancellation check runs before
 * each file.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

public class MediaFileJsonWriter implements ContentWriter<List<MediaFile>> {

	public String anchorId;
	public String assetId;
	public String customerId;
	public final String deviceId;
	public final boolean cancelable;
	
	public MediaFileJsonWriter(String deviceId, boolean cancelable) {
		this.deviceId = deviceId;
		this.cancelable = cancelable;
	}
	
	@Override
	public void writeTo(List<MediaFile> mediaFiles, OutputStream out) throws IOException {
		JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
		jsonWriter.beginArray();

		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		for (MediaFile mediaFile : mediaFiles) {

			// check whether the request has been cancelled
			if (cancelable) {
				// Runs once per file, before that file is serialized.
				SyncState.getInstance().checkCancelled("Cancel while writing request to server");
			}

			// fill in the identifying fields before serializing
			MediaFile tempMediaFile = gson.fromJson(gson.toJson(mediaFile, MediaFile.class), MediaFile.class);
			// A non-null anchorId selects the anchor path, which also writes assetId and
			// customerId even when they are null; otherwise the constructor's deviceId is used.
			if (anchorId != null) {
				tempMediaFile.anchorId = anchorId;
				tempMediaFile.assetId = assetId;
				tempMediaFile.customerId = customerId;
			} else {
				tempMediaFile.deviceId = deviceId;
			}			
			gson.toJson(tempMediaFile, MediaFile.class, jsonWriter);
		}

		jsonWriter.endArray();
		// The writer is flushed but not closed, so closing the stream is left to the caller.
		jsonWriter.flush();
	}

	@Override
	public String getContentType() {
		return "application/json";
	}

}
