/*
 * Handles the "vmhd" box type for SerializerBase. Each hook builds a short-lived helper from the
 * reader and box header and lets it act on the inherited box field, an AtomWriter; createBox
 * returns a new one. parseBody fills it through SampleMatrixBox, writeBody hands it to
 * BoxBodyWriter.write, and writeBodyWithOffset passes the extra AtomContext to
 * TimeToSampleBox.applyFrameRate.
 */
package com.renratro.android.obfuscated;

import java.io.IOException;

public class VideoMediaHeaderBox extends SerializerBase<AtomWriter>
{
    public VideoMediaHeaderBox(MetadataSink metadataSink, AtomContext atomWriter) {
        super(metadataSink, atomWriter);
    }

    @Override
    public String getBoxType() {
        return "vmhd";
    }

    @Override
    public void parseBody(EndianAwareReader endianAwareReader, BoxHeader boxHeader) throws IOException {
        final SampleMatrixBox sampleMatrixBox = new SampleMatrixBox(endianAwareReader, boxHeader);
        sampleMatrixBox.applyTo(this.box);
    }

    @Override
    public void writeBody(EndianAwareReader endianAwareReader, BoxHeader boxHeader) throws IOException {
        final BoxBodyWriter boxBodyWriter = new BoxBodyWriter(endianAwareReader, boxHeader);
        boxBodyWriter.write(this.box);
    }

    @Override
    public void writeBodyWithOffset(EndianAwareReader endianAwareReader, BoxHeader boxHeader, AtomContext atomWriter) throws IOException {
        final TimeToSampleBox timeToSampleBox = new TimeToSampleBox(endianAwareReader, boxHeader);
        timeToSampleBox.applyFrameRate(this.box, atomWriter);
    }

    @Override
    public AtomWriter createBox() {
        return new AtomWriter();
    }
}
