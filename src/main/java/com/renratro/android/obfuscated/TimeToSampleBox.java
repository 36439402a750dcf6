package com.renratro.android.obfuscated;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Time to Sample Box contains information about the timing of a media’s samples,
 * and is functionally an enumeration of samples in decoding order.
 *
 */
public class TimeToSampleBox extends FullBox {
	public final ArrayList<Entry> entries;

	public TimeToSampleBox(DataReader reader, BoxHeader2 boxHeader) throws IOException {
		super(reader, boxHeader);

		long entryCount = reader.readUnsignedInt();
		// A count at or above Integer.MAX_VALUE cannot size an ArrayList, so no entries are read
		// and the list stays empty.
		if (entryCount < Integer.MAX_VALUE) {
			entries = new ArrayList<>();
			for (int i = 0; i < entryCount; i++) {
				entries.add(new Entry(reader));
			}
		}
		else {
			entries = new ArrayList<>();
		}
	}

	@Override
	public void applyFrameRate(AtomWriter m, AtomContext context) {
		if (context.timeScale != null && entries.size() > 0) {
			// Frame rate is the time scale over the first delta; for example, 30000 / 1001 gives
			// about 29.97. A zero delta gives infinity.
			m.putFloat(14, ((float) context.timeScale) / entries.get(0).sampleDelta);
		}
	}

	public static class Entry {
		public long sampleCount;
		public long sampleDelta;

		public Entry(DataReader reader) throws IOException {
			// Both fields are unsigned 32-bit values kept in long, so they are never negative.
			sampleCount = reader.readUnsignedInt();
			sampleDelta = reader.readUnsignedInt();
		}
	}
}
