/*
 * Handles boxes of type vmhd for BoxParser and writes their fields into the inherited directory
 * under numeric tags. writeBody reads a graphics mode and three colour values. readBody walks a
 * longer layout, maps the handler type through a lookup table, stores a trimmed group name and
 * converts two 16.16 fixed-point values. readDuration sums a table of 32-bit entries and stores a
 * value scaled by the record's ownerId and userId.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public class VmhdBoxParser extends BoxParser<VmhdBox> {

    public VmhdBoxParser(MetadataCollector clipContentBuilder, MediaRecord record) {
        super(clipContentBuilder, record);
    }

    @Override
    public String getType() {
        return "vmhd";
    }

    @Override
    public VmhdBox createBox() {
        return new VmhdBox();
    }

    @Override
    public void writeBody(DataReader dataReader) throws IOException {
        dataReader.seek(4);
        // Four unsigned 16-bit values follow: the graphics mode, then red, green and blue, stored
        // as one array under tag 212.
        int graphicsMode = dataReader.readUnsignedShort();
        int red = dataReader.readUnsignedShort();
        int green = dataReader.readUnsignedShort();
        int blue = dataReader.readUnsignedShort();
        int[] rgb = {red, green, blue};
        directory.setIntArray(212, rgb);
        directory.setInt(211, graphicsMode);
    }

    @Override
    public void readBody(DataReader dataReader) throws IOException {
        dataReader.seek(4);
        long softwareId = dataReader.readUnsignedInt();
        long version = dataReader.readUnsignedInt();
        String handlerType = dataReader.readDefaultString(4);

        dataReader.seek(6);
        int preDefined1 = dataReader.readUnsignedShort();
        short xPoint = dataReader.readShort();
        short yPoint = dataReader.readShort();
        String zoomMultiplier = dataReader.readDefaultString(4);
        int preDefined2 = dataReader.readInt();
        int preDefined3 = dataReader.readInt();
        int tagSoftware = dataReader.readUnsignedShort();
        int animCount = dataReader.readUnsignedShort();
        long eventId = dataReader.readUnsignedInt();
        long eventInfo = dataReader.readUnsignedInt();

        dataReader.seek(4);
        int flags = dataReader.readUnsignedShort();
        String groupType = dataReader.readDefaultString(32);
        int flags2 = dataReader.readUnsignedShort();
        dataReader.seek(2);

        LookupTables.setLookup(210, handlerType, directory);
        directory.setInt(204, tagSoftware);
        directory.setInt(205, animCount);
        // The group name is trimmed and stored only if something remains, so an all-space field
        // sets no tag 208.
        String cleanType = groupType.trim();
        if (!cleanType.isEmpty()) {
            directory.setString(208, cleanType);
        }
        directory.setInt(209, flags2);
        // upper 16 bits are the integer part, lower 16 bits the fraction
        double fractionalXPoint = (eventId & 0xFFFF);
        // The mask keeps bits 16 to 31; e.g. eventId 0x00018000 gives the fraction 0x8000/65536 =
        // 0.5 and the integer part 1, so 1.5 is stored under tag 206.
        long integerXPoint = (eventId & 0xFFFF0000);
        fractionalXPoint /= Math.pow(2.0, 16.0);
        fractionalXPoint += integerXPoint >> 16;
        directory.setDouble(206, fractionalXPoint);
        // Same 16.16 conversion for the second value, stored under tag 207.
        double fractionalYPoint = (eventInfo & 0xFFFF);
        long integerYPoint = (eventInfo & 0xFFFF0000);
        fractionalYPoint /= Math.pow(2.0, 16.0);
        fractionalYPoint += integerYPoint >> 16;
        directory.setDouble(207, fractionalYPoint);
    }

    @Override
    public void readDuration(DataReader dataReader, MediaRecord clipRecord) throws IOException {
        dataReader.seek(4);
        // Each entry is one unsigned 32-bit value added to the sum, followed by a 4-byte skip.
        long elementCount = dataReader.readUnsignedInt();
        float accumulator = 0;
        for (int i = 0; i < elementCount; i++){
            long element = dataReader.readUnsignedInt();
            accumulator += element;
            dataReader.seek(4);
        }
        // If either id is missing, tag 214 is left unset.
        if(clipRecord.ownerId == null || clipRecord.userId == null){
            return;
        }
        // Equals ownerId times the sum divided by userId; e.g. ownerId 600, userId 30 and a sum of
        // 90 give 600 / (30/90) = 1800. With no entries, a nonzero userId divided by 0 is
        // infinite, so 0 is stored.
        float CTS = clipRecord.ownerId / (clipRecord.userId / accumulator);
        directory.setFloat(214, CTS);
    }
}
