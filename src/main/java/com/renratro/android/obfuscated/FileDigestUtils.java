/*
 * Builds a content fingerprint by reading a limited sample of a file or stream and passing it to
 * DigestUtils.digest. readSamples reads inputs of up to 27648 bytes (3 × 9216) whole. For larger
 * ones it takes three 9216-byte samples, from the start, around the middle and at the end, moving
 * forward in one pass with readFully and skipFully. hashFile and hashStream wrap sampling plus
 * hashing and are synchronized on the class.
 */
package com.renratro.android.obfuscated;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDigestUtils {
    /**
     * Loops because a single read may return fewer bytes than requested. A return of 0 or -1
     * before numBytes have arrived ends with an IOException.
     */
    public static void readFully(final InputStream inputStream, final byte[] bytes, final int initialPos, final int numBytes)
            throws IOException {
        int offset = initialPos;
        int bytesToRead = numBytes;
        while (bytesToRead > 0) {
            if (inputStream != null) {
                try {
                    final int bytesRead = inputStream.read(bytes, offset, bytesToRead);
                    if (bytesRead <= 0) {
                        throw new IOException("Unexpectedly reached EOF.");
                    }
                    offset += bytesRead;
                    bytesToRead -= bytesRead;
                } catch (IOException ex) {
                    throw ex;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Hashes the start, middle and end samples of a file, or the whole file when it is small.
     */
    public static synchronized String hashFile(final File file) throws IOException {
        final byte[] fileBytes = readFileSamples(file);
        return hashBytes(fileBytes);
    }

    public static synchronized String hashStream(final InputStream is, final long size) throws IOException {
        final byte[] fileBytes = readSamples(is, size);
        return hashBytes(fileBytes);
    }

    /**
     * Wraps the sample bytes in a stream and hashes it with a 9216-byte working buffer.
     */
    public static String hashBytes(final byte[] fileBytes) throws IOException {
        final int buffSize = 1024 * 9;
        final byte[] buff = new byte[buffSize];
        final ByteArrayInputStream bis = new ByteArrayInputStream(fileBytes);
        return DigestUtils.digest(bis, buff);
    }

    public static byte[] readFileSamples(final File file)
            throws IOException {
        // The finally block closes the file even when sampling throws, for example on an early
        // EOF.
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(file);
            return readSamples(inStream, file.length());
        } finally {
            CursorUtils.closeQuietly(inStream);
        }
    }

    public static byte[] readSamples(final InputStream inStream, final long fileSize)
            throws IOException {
        final int sampleSize = 1024 * 9;
        final int stampSize = 3 * sampleSize;

        // Inputs of at most 27648 bytes are read whole, so the cast to int cannot overflow.
        if (fileSize <= stampSize) {
            final int totalSize = (int) fileSize;
            final byte[] wholeFlie = new byte[totalSize];
            readFully(inStream, wholeFlie, 0, totalSize);
            return wholeFlie;
        }

        // Example for a 100000-byte file: middle is 50000. After the first sample the position is
        // 9216, and 36176 bytes are skipped so the middle sample covers 45392–54608. Another 36176
        // are skipped so the last sample starts at 90784 and ends at the file end.
        final byte[] fullData = new byte[stampSize];
        readFully(inStream, fullData, 0 * sampleSize, sampleSize);
        final long middle = fileSize / 2;
        // The guard keeps the skip length positive. When no gap lies between the first and middle
        // samples, they are read back to back.
        if (middle - sampleSize / 2 > sampleSize) {
            skipFully(inStream, middle - sampleSize / 2 - sampleSize);
        }
        readFully(inStream, fullData, 1 * sampleSize, sampleSize);
        // The same guard applies for the gap before the final sample, which always ends exactly at
        // fileSize.
        if (fileSize - sampleSize > middle - sampleSize / 2 + sampleSize) {
            skipFully(inStream, fileSize - sampleSize - (middle - sampleSize / 2 + sampleSize));
        }
        readFully(inStream, fullData, 2 * sampleSize, sampleSize);
        return fullData;
    }

    /**
     * Loops because skip may skip fewer bytes than asked. A zero return, including a request of 0,
     * throws an IOException instead of leaving a short skip, so callers pass only positive
     * lengths.
     */
    public static void skipFully(final InputStream inputStream, final long toSkip) throws IOException {
        long amountToSkip = toSkip;
        while (true) {
            final long bytesSkipped = inputStream.skip(amountToSkip);
            if (bytesSkipped == 0L) {
                throw new IOException("Failed to skip " + amountToSkip + " bytes.");
            }
            amountToSkip -= bytesSkipped;
            if (amountToSkip <= 0L) {
                return;
            }
        }
    }
}
