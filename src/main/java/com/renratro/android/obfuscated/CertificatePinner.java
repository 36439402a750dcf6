/*
 * Compares the public key of an HTTPS server against keys read from Base64 files in the assets
 * folder pk. A static initializer fetches the app context from ServiceLocator, reads the enable
 * flag from a boolean resource and loads every asset key into pinnedKeys, so this happens once,
 * when the class is first used. verifyServerKey then extracts the server key and throws
 * SSLException unless it equals one of the loaded keys byte for byte.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

/**
 * Pins the server public key against the keys bundled in the assets
 */
public class CertificatePinner {
    public static final Logger LOG = LoggerFactory.getLogger(CertificatePinner.class);

    /**
     * Filled only by loadPinnedKeys; with pinning enabled and this list empty, verifyServerKey
     * rejects every HTTPS connection.
     */
    public static List<byte[]> pinnedKeys = new ArrayList<>(2);
    public static boolean enabled;

    static {
        // Without a context, enabled keeps its default of false and no keys load, so
        // verifyServerKey does nothing.
        Context context = (Context) ServiceLocator.getInstance().get("AppContext");
        if (context != null) {
            enabled = context.getResources().getBoolean(BoolResources.enableCertificatePinning);
            loadPinnedKeys(context);
        }
    }

    /**
     * Returns the server public key from certificate
     */
    public static byte[] getServerPublicKey(HttpsURLConnection connection) throws SSLException {
        byte[] key;
        try {
            // Takes the first certificate of the chain, the server's own. Any exception here, such
            // as calling this before the connection is established, an empty chain or the null-key
            // check, is logged and rethrown as an SSLException.
            key = connection.getServerCertificates()[0].getPublicKey().getEncoded();
            if (key == null) {
                throw new SSLException("Failed to get server public key");
            }
        } catch (Exception e) {
            LOG.t("Failed to get server public key " + e.getMessage());
            throw new SSLException("Failed to get server public key", e);
        }
        return key;
    }

    /**
     * Load pinned public key(s) from assets
     */
    public static void loadPinnedKeys(Context context) {
        AssetManager assetManager = context.getAssets();

        try {
            // Any failure listing or reading an asset is rethrown unchecked, which inside the
            // static initializer surfaces as ExceptionInInitializerError.
            String[] certs = assetManager.list("pk");

            for (String c : certs) {
                byte[] bytes = readAssetKey(assetManager, "pk/" + c);
                pinnedKeys.add(bytes);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Utility to read the asset file and return a public key byte array
     */
    public static byte[] readAssetKey(AssetManager assetManager, String file) throws IOException {
        InputStream in = null;
        try {
            in = assetManager.open(file);
            final String encodedKey = IoUtils.readString(in);
            // Retrieving the key from the encoded file
            final byte[] keyBytes = Base64.decode(encodedKey, Base64.DEFAULT);
            if (keyBytes == null) {
                throw new RuntimeException("base 64 decoding returned null");
            }
            return keyBytes;

        } finally {
            // Closes the stream whether decoding succeeded or threw.
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Validate the connection certificate
     */
    public static void verifyServerKey(HttpURLConnection connection) throws SSLException {
        // A disabled flag or a non-HTTPS connection skips the check entirely.
        if (enabled && connection instanceof HttpsURLConnection) {
            byte[] serverPublicKey = getServerPublicKey((HttpsURLConnection) connection);
            boolean match = false;
            for (byte[] key : pinnedKeys) {
                if (Arrays.equals(serverPublicKey, key)) {
                    LOG.d("CertificateUtil Public Key is valid");
                    match = true;
                    break;
                }
            }
            if (!match) {
                throw new SSLException("Invalid server public key");
            }
        }
    }
}
