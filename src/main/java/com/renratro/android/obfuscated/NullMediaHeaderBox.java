package com.renratro.android.obfuscated;

import java.io.IOException;

public class NullMediaHeaderBox extends BoxParser<NullMediaHeaderData> {
    public NullMediaHeaderBox(ParsedDocument parsedDocument, MediaRecord mediaRecord) {
        super(parsedDocument, mediaRecord);
    }

    @Override
    public NullMediaHeaderData createBody() {
        return new NullMediaHeaderData();
    }

    @Override
    public String getBoxType() {
        // Four-character box type that this parser handles.
        return "nmhd";
    }

    /**
     * All three read steps are empty, so the body stays a fresh NullMediaHeaderData with its
     * default fields.
     */
    @Override
    public void readHeader(DataReader dataReader) throws IOException {
    }

    @Override
    public void readPayload(DataReader dataReader) throws IOException {
    }

    @Override
    public void readTrackData(DataReader dataReader, MediaRecord mediaRecord) throws IOException {
    }
}
