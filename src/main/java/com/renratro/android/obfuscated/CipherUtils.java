/*
 * Encrypts and decrypts with AES in GCM mode, using 12-byte IVs and 128-bit tags. The stream
 * helpers get their cipher from initCipher, which pairs the key from getOrCreateKey in the Android
 * keystore with an IV built the same way for both modes. As a result, data written through
 * openEncryptingStream can be read back through openDecryptingStream without storing an IV beside
 * it. decryptToken does not use the keystore and takes its IV, ciphertext and key from a
 * colon-separated token. deriveIv builds an IV from text and is not called by the other methods
 * here.
 */
package com.renratro.android.obfuscated;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {
    public static final Logger LOG = LoggerFactory.getLogger(CipherUtils.class);

    public static Cipher newAesGcmCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance("AES/GCM/NoPadding");
    }

    public static byte[] deriveIv(String sourceText) {
        byte[] iv = new byte[12]; // 12-byte IV for GCM

        // Null and empty text both take this branch, since TextUtils.isEmpty is true for either.
        if(TextUtils.isEmpty(sourceText)) {
            Random random = new SecureRandom();
            random.nextBytes(iv);

            // The fixed bytes below overwrite all of the random ones.
            byte[] alt = "fldsjfodasjifudslfjdsaofshaufihadsf".getBytes();

            System.arraycopy(alt, 0, iv, 0, iv.length);
        } else {
            // Folds the UTF-8 bytes of the text into the IV with XOR.
            byte[] source = sourceText.getBytes(StandardCharsets.UTF_8);
            // Bytes past the twelfth wrap around: with 14 bytes of text, bytes 12 and 13 are XORed
            // into iv[0] and iv[1]. Text shorter than 12 bytes leaves the remaining entries at
            // zero.
            for (int i = 0; i < source.length; i++) {
                iv[i % iv.length] ^= source[i];
            }
        }
        return iv;
    }

    // Token format: iv:cipherText:key, each part Base64-encoded.
    public static String decryptToken(String token) throws Exception {
        // A token with fewer than three parts makes the indexing below throw
        // ArrayIndexOutOfBoundsException, and parts after the third are ignored.
        final String[] strings = token.split(":");
        byte[] iv = Base64Decoder.decodeBase64String(strings[0], 0);
        byte[] alt = "fldsjfodasjifudslfjdsaofshaufihadsf".getBytes();
        // A decoded IV shorter than 12 bytes makes this copy throw IndexOutOfBoundsException. A
        // longer one keeps its bytes past the twelfth, and GCMParameterSpec uses the whole array
        // as the IV.
        System.arraycopy(alt, 0, iv, 0, 12);

        byte[] cipherText = Base64Decoder.decodeBase64String(strings[1], 0);
        byte[] key = Base64Decoder.decodeBase64String(strings[2], 0);

        // The key must be 16, 24 or 32 bytes long for AES, or cipher.init throws
        // InvalidKeyException.
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, iv);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, gcmParameterSpec);

        // The ciphertext must end with the 16-byte tag set by the 128-bit tag length. If the tag
        // does not match, doFinal throws AEADBadTagException instead of returning data.
        byte[] plainBytes = cipher.doFinal(cipherText);
        // Decodes with the platform default charset.
        return new String(plainBytes);
    }

    public static Cipher initCipher(int cipherMode) throws IOException {
        try {
            LOG.d("initCipher-- With New way");
            final Cipher cipher = newAesGcmCipher();
            // An IllegalStateException from getOrCreateKey is not among the caught types, so it
            // passes straight through to the caller.
            Key key = getOrCreateKey();
            byte[] iv = new byte[12];

            Random random = new SecureRandom();
            random.nextBytes(iv);

            // The fixed bytes below overwrite all of the random ones.
            byte[] alt = "fldsjfodasjifudslfjdsaofshaufihadsf".getBytes();

            System.arraycopy(alt, 0, iv, 0, iv.length);

            cipher.init(cipherMode, key, new GCMParameterSpec(128, iv));
            return cipher;
        } catch (final InvalidAlgorithmParameterException e) {
            LOG.e("InvalidAlgorithmParameterException", e);
        } catch (NoSuchPaddingException e) {
            LOG.e("NoSuchPaddingException", e);
        } catch (NoSuchAlgorithmException e) {
            LOG.e("NoSuchAlgorithmException", e);
        } catch (InvalidKeyException e) {
            LOG.e("InvalidKeyException", e);
        }
        // Every caught failure is logged and then ends here, so callers only see an IOException.
        throw new IOException("Cipher initialisation failed");
    }

    public static CipherInputStream openDecryptingStream(InputStream stream) throws IOException {
        Cipher cipher = initCipher(Cipher.DECRYPT_MODE);
        return new CipherInputStream(stream, cipher);
    }

    public static CipherOutputStream openEncryptingStream(OutputStream stream) throws IOException {
        Cipher cipher = initCipher(Cipher.ENCRYPT_MODE);
        return new CipherOutputStream(stream, cipher);
    }

    public static Key getOrCreateKey() {
        try {
            final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The keystore must be loaded before it can be queried; otherwise its methods throw
            // KeyStoreException.
            keyStore.load(null);

            final KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES);

            // The first call generates the key and stores it under this alias, and later calls
            // fetch it. Removing the entry would therefore leave data encrypted with the old key
            // undecryptable.
            if (!keyStore.containsAlias("AndroidKeyStore")) {
                // Randomized encryption is switched off so that initCipher may supply its own IV
                // in encrypt mode. The key is limited to GCM with no padding, matching
                // newAesGcmCipher.
                final KeyGenParameterSpec build = new KeyGenParameterSpec.Builder("AndroidKeyStore",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .setRandomizedEncryptionRequired(false).build();
                keyGenerator.init(build);
                return keyGenerator.generateKey();
            }
            return keyStore.getKey("AndroidKeyStore", null);
        } catch (InvalidAlgorithmParameterException e) {
            LOG.e("InvalidAlgorithmParameterException", e);
        } catch (NoSuchAlgorithmException e) {
            LOG.e("NoSuchAlgorithmException", e);
        } catch (UnrecoverableEntryException | CertificateException | KeyStoreException | IOException e) {
            LOG.e("UnsupportedEncodingException", e);
        }
        throw new IllegalStateException("Keystore key unavailable");
    }
}
