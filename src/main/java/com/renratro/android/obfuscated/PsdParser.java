/*
 * Reads a PSD header and records its fields in a new directory, which is added to the sink before
 * any check, so errors land in a directory the caller already holds. Each failing header stage
 * adds one error and stops. After the header it skips the color mode data and passes the image
 * resources to PsdImageResourceReader.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public class PsdParser
{
    public void parse(EndianAwareReader reader, MetadataSink sink)
    {
        MetadataDirectory directory = new PsdHeaderDirectory();
        sink.addDirectory(directory);
        try {
            // The first four bytes, read as an int, must equal the signature constant.
            if (reader.readInt() != 0x38425053) {
                directory.addError("Invalid PSD file signature");
                return;
            }
        } catch (IOException e) {
            directory.addError("Unable to read PSD header");
            return;
        }
        try {
            int version = reader.readUnsignedShort();
            if (version != 1 && version != 2) {
                directory.addError("Invalid PSD file version (must be 1 or 2)");
                return;
            }
        } catch (IOException e) {
            directory.addError("Unable to read PSD header");
            return;
        }
        try {
            // Six bytes are skipped, then five header values are stored under tags 1 to 5 in the
            // order they are read.
            reader.skip(6L);
            directory.setInt(1, reader.readUnsignedShort());
            directory.setInt(2, reader.readInt());
            directory.setInt(3, reader.readInt());
            directory.setInt(4, reader.readUnsignedShort());
            directory.setInt(5, reader.readUnsignedShort());
        } catch (IOException e) {
            directory.addError("Unable to read PSD header");
            return;
        }
        try {
            // Skip the color mode data section.
            reader.skip(reader.readUnsignedInt());
            // Read errors from this point on are dropped without an error entry, and the header
            // values already stored remain.
            long resourceLength = reader.readUnsignedInt();
            new PsdImageResourceReader().readResources(reader, (int)resourceLength, sink);
        } catch (IOException ex) {}
    }
}
