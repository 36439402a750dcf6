package com.renratro.android.obfuscated;

import android.util.Base64InputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * A utility class that provides useful methods for decoding Base64 streams, strings and bytes.
 */
public class Base64Decoder {

    /**
     * Decodes a Base64 stream into a byte array.
     *
     * @param inputStream input stream to be read into byte array
     * @param encodingFlags the encoding flags
     * @return the byte array read from the stream
     */
    public static byte[] decodeBase64Stream(InputStream inputStream, final int encodingFlags) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        Base64InputStream base64InputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            base64InputStream = new Base64InputStream(inputStream, encodingFlags);

            // Reads until the Base64 stream ends. Any failure surfaces as IllegalStateException.
            IoUtils.copy(base64InputStream, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException("Unable to decode Base64 stream.", e);
        } finally {
            // Closing base64InputStream also closes the caller's inputStream.
            IoUtils.closeQuietly(base64InputStream);
            IoUtils.closeQuietly(byteArrayOutputStream);
        }
    }

    /**
     * Decodes a Base64 string into a byte array.
     *
     * @param stringToDecode a Base64 string to be decoded
     * @param encodingFlags the encoding flags
     * @return the byte array decoded from the string
     */
    public static byte[] decodeBase64String(String stringToDecode, final int encodingFlags) {

        try {
            byte[] byteArray;
            // A null string fails here and is rethrown as IllegalStateException. Failures from the
            // calls below get wrapped more than once.
            byteArray = stringToDecode.getBytes("UTF-8");
            return decodeBase64Bytes(byteArray, encodingFlags);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to decode Base64 string.", e);
        }
    }

    /**
     * Decodes a Base64 encoded byte array into a byte array.
     *
     * @param bytesToDecode a Base64 encoded byte array to be decoded
     * @param encodingFlags the encoding flags
     * @return the byte array decoded from the bytes
     */
    public static byte[] decodeBase64Bytes(byte[] bytesToDecode, final int encodingFlags) {
        ByteArrayInputStream inputStream = null;
        try {
            // Null bytes make this throw; that is wrapped like any other failure.
            inputStream = new ByteArrayInputStream(bytesToDecode);
            return decodeBase64Stream(inputStream, encodingFlags);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to decode Base64 bytes.", e);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }
}
