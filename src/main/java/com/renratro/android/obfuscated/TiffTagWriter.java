/*
 * Receives TIFF directory contents through typed setters keyed by an int tag id, covering signed
 * and unsigned integers, floats, doubles, rationals, byte data and strings, alone or as arrays.
 * Besides setters it offers queries (isEmpty, hasTag, findLongValue) and calls that enter, process
 * and end directories.
 */
package com.renratro.android.obfuscated;

import com.drew.imaging.tiff.TiffProcessingException;
import com.drew.lang.Rational;

import java.io.IOException;
import java.util.Set;

public interface TiffTagWriter
{
    boolean isEmpty();

    void setAsciiTag(String str);

    void setRationalArrayTag(int tagId, Rational[] array);

    void visitSubdirectory(int i) throws TiffProcessingException;

    Long findLongValue(int rootTiffHeaderOffset, int tagId, long defaultValue);

    void setIntArrayTag(int i, int[] iArr);

    void endDirectory();

    void setShortTag(int i, short s);

    void setByteArrayTag(int i, byte[] bArr);

    /**
     * processSubdirectory is the only method declaring IOException and visitSubdirectory the only
     * one declaring TiffProcessingException, so implementations can surface failures only through
     * these two.
     */
    boolean processSubdirectory(int i, Set<Integer> treeBox, int i2, SegmentReader segmentReader, int i3, int i4) throws IOException;

    void setShortArrayTag(int i, short[] sArr);

    void setObjectTag(int i, ByteText bArr);

    void setUnsignedShortArrayTag(int i, short[] sArr);

    void setLongTag(int i, long j);

    void setStringTag(String result);

    void setIntTag(int i, int j);

    void setFloatArrayTag(int i, float[] fArr);

    void setUnsignedIntTag(int i, int j);

    void setDoubleArrayTag(int i, double[] dArr);

    void setUnsignedIntArrayTag(int i, int[] iArr);

    boolean hasTag(int tagId);

    void setUnsignedByteArrayTag(int i, byte[] bArr);

    void setByteTag(int i, byte b);

    void setSignedIntTag(int i, int j);

    void setLongArrayTag(int i, long[] jArr);

    void setRationalTag(int i, Rational rational);

    void setDouble(int i, double d);

    void setFloat(int i, float f);

}
