/*
 * Reads a box made of a four-character tag, an unsigned 32-bit timestamp and a run of
 * four-character names, then hands them to a BoxVisitor under field ids 1 to 3.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;
import java.util.ArrayList;

public class ChunkRecord extends BoxHeader {
	public String tag;
	public long timestamp;
	/** contains chunk names between 16 and size of the chunk */
	public ArrayList<String> names;

	public ChunkRecord(DataReader dataReader, BoxHeader box) throws IOException {
		super(box);
		this.tag = dataReader.readDefaultString(4);
		this.timestamp = dataReader.readUnsignedInt();
		names = new ArrayList<>();
		// Names fill the bytes from offset 16 up to size; with size 28 the loop reads at 16, 20
		// and 24, giving three names.
		for(int num=16; num<size; num += 4) {
			String name = dataReader.readDefaultString(4);
			names.add(name);
		}
	}

	public void write(BoxVisitor v) {
		v.writeString(1, this.tag);
		// writeLong is used because the unsigned value can exceed the int range.
		v.writeLong(2, this.timestamp);
		v.writeStringArray(3, names.toArray(new String[names.size()]));
	}

    public ArrayList<String> getNames() {
        return names;
    }
}
