/*
 * Stores preference keys and values in an ordinary SharedPreferences file only as Base64 GCM
 * ciphertext, and turns them back into plaintext on read. Keys are encrypted with null
 * associatedData, and each value uses its plaintext key as associatedData. A read therefore first
 * encrypts the key to find the entry, then decrypts the value with the plaintext key. Two LRU
 * caches and a key map spare the ciphers repeated work, and each cipher is locked while in use.
 * Typed values are stored and read as strings, and string sets are not kept.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.LruCache;

import androidx.annotation.Nullable;

import java.security.Key;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Wrapper for another {@link SharedPreferences} which encrypts keys and
 * values before persisting them to disk.
 */
public class EncryptedSharedPreferences implements SharedPreferences {
    /**
     * Holds Base64 ciphertext for keys and values; getAll decrypts every entry, so an entry
     * written here by other means makes it throw.
     */
    public final SharedPreferences prefs;
    public final Key key;
    /**
     * Separate ciphers, each locked on its own, let an encrypt and a decrypt run at the same time.
     */
    public final Cipher encryptCipher;
    public final Cipher decryptCipher;

    /**
     * Maps plaintext key to encrypted key, has no size limit and is guarded by lock; decryptKey
     * searches it by value.
     */
    public final Map<String, String> keyCache = new HashMap<>();
    public final Object lock = new Object();

    /**
     * Each cache holds 50 entries, keyed by a length-prefixed associatedData followed by the
     * input. A null associatedData is written as "N".
     */
    public LruCache<String, String> encryptCache = new LruCache<>(50);
    public LruCache<String, String> decryptCache = new LruCache<>(50);

    /**
     * The length prefix keeps pairs apart: ("a:b", "c") gives "3:a:b:c" while ("a", "b:c") gives
     * "1:a:b:c". A null associatedData gives "N:" plus the input, which cannot clash because
     * non-null forms start with a digit.
     */
    private static String cacheKey(String associatedData, String input) {
        return (associatedData == null ? "N" : associatedData.length() + ":" + associatedData) + ":" + input;
    }

    /**
     * Opens the named file in private mode and loads the key and both ciphers; any failure becomes
     * IllegalStateException, so the constructor either finishes or throws.
     */
    public EncryptedSharedPreferences(Context aContext, String aPrefFileName) {
        prefs = aContext.getSharedPreferences(aPrefFileName, Context.MODE_PRIVATE);

        try {
            key = CipherUtils.getOrCreateKey();
            encryptCipher = CipherUtils.newAesGcmCipher();
            decryptCipher = CipherUtils.newAesGcmCipher();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns NO_WRAP Base64 of GCM ciphertext with a 128-bit tag. The IV is derived from
     * associatedData alone, and key lookups in the file rely on equal inputs giving equal output.
     */
    public final String encrypt(String aInput, String associatedData) {
        // Runs before taking the lock; Android's LruCache synchronizes its own get and put, so
        // cache hits never wait on the cipher.
        String cached = encryptCache.get(cacheKey(associatedData, aInput));
        if (cached != null) {
            return cached;
        }

        // init and doFinal must run as one unit on the shared Cipher, hence the lock around both.
        synchronized (encryptCipher) {
            try {
                byte[] cleartext = aInput.getBytes("UTF-8");
                byte[] iv = CipherUtils.deriveIv(associatedData);
                GCMParameterSpec gcmIv = new GCMParameterSpec(128, iv);
                encryptCipher.init(Cipher.ENCRYPT_MODE, key, gcmIv);
                String retVal = Base64.encodeToString(encryptCipher.doFinal(cleartext), Base64.NO_WRAP);

                encryptCache.put(cacheKey(associatedData, aInput), retVal);
                // Seeding decryptCache too means reading back this value right away returns the
                // cached plaintext.
                decryptCache.put(cacheKey(associatedData, retVal), aInput);
                return retVal;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Needs the same associatedData used when encrypting; altered ciphertext fails the GCM tag
     * check in doFinal and is rethrown as IllegalStateException.
     */
    public final String decrypt(String aEncrypted, String associatedData) {
        String cached = decryptCache.get(cacheKey(associatedData, aEncrypted));
        if (cached != null) {
            return cached;
        }

        synchronized (decryptCipher) {
            try {
                byte[] encrypted = Base64.decode(aEncrypted.getBytes("UTF-8"), Base64.NO_WRAP);
                byte[] iv = CipherUtils.deriveIv(associatedData);
                GCMParameterSpec gcmIv = new GCMParameterSpec(128, iv);
                decryptCipher.init(Cipher.DECRYPT_MODE, key, gcmIv);
                String retVal = new String(decryptCipher.doFinal(encrypted), "UTF-8");

                encryptCache.put(cacheKey(associatedData, retVal), aEncrypted);
                decryptCache.put(cacheKey(associatedData, aEncrypted), retVal);
                return retVal;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The lock is released while encrypting, so other lookups are not blocked on the cipher; when
     * two threads miss together, both encrypt and the later put wins.
     */
    public final String encryptKey(String aKey) {
        synchronized (lock) {
            String encryptedKey = keyCache.get(aKey);

            if (encryptedKey != null) {
                return encryptedKey;
            }
        }

        String encryptedKey = encrypt(aKey, null);

        synchronized (lock) {
            keyCache.put(aKey, encryptedKey);
            return encryptedKey;
        }
    }

    /**
     * Scans keyCache values one by one, so the cost grows with each distinct key seen. On a miss
     * it decrypts with null associatedData, as encryptKey encrypts, and records the pair for later
     * lookups.
     */
    public final String decryptKey(String aEncryptedKey) {
        synchronized (lock) {
            for (Map.Entry<String, String> entry : keyCache.entrySet()) {
                if (entry.getValue().equals(aEncryptedKey)) {
                    return entry.getKey();
                }
            }
        }

        String key = decrypt(aEncryptedKey, null);

        synchronized (lock) {
            keyCache.put(key, aEncryptedKey);
        }

        return key;
    }

    @Override
    public Map<String, String> getAll() {
        Map<String, ?> all = prefs.getAll();
        Map<String, String> result = new HashMap<>(all.size());

        // Each key is decrypted first because the plaintext key is the associatedData for its
        // value; one entry that fails to decrypt makes the whole call throw, and an empty file
        // yields an empty map.
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue().toString();
            key = decryptKey(key);
            value = decrypt(value, key);
            result.put(key, value);
        }

        return result;
    }

    @Nullable
    @Override
    public String getString(String k, String defValue) {
        // Only the key is encrypted for the lookup; a missing entry returns defValue as given,
        // even null, without decrypting.
        String key = encryptKey(k);
        String value = prefs.getString(key, null);

        if (value == null) {
            return defValue;
        }

        value = decrypt(value, k);
        return value;
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String k, Set<String> defValues) {
        // putStringSet stores nothing, so defValues is always returned.
        return defValues;
    }

    @Override
    public int getInt(String k, int defValue) {
        // Example: getInt("n", 5) with no entry gets "5" and returns 5; a stored "42" returns 42,
        // and stored text that is not a number throws NumberFormatException.
        String value = getString(k, Integer.toString(defValue));
        // null value indicates key not in prefs. null will be transformed to default
        return Integer.parseInt(value);
    }

    @Override
    public long getLong(String k, long defValue) {
        String value = getString(k, Long.toString(defValue));
        // null value indicates key not in prefs. null will be transformed to default
        return Long.parseLong(value);
    }

    @Override
    public float getFloat(String k, float defValue) {
        String value = getString(k, Float.toString(defValue));
        // null value indicates key not in prefs. null will be transformed to default
        return Float.parseFloat(value);
    }

    @Override
    public boolean getBoolean(String k, boolean defValue) {
        // Any stored text other than "true", ignoring case, reads as false.
        String value = getString(k, Boolean.toString(defValue));
        // null value indicates key not in prefs. null will be transformed to default
        return Boolean.parseBoolean(value);
    }

    @Override
    public boolean contains(String k) {
        String key = encryptKey(k);
        return prefs.contains(key);
    }

    @Override
    public Editor edit() {
        // Each call wraps a fresh delegate editor, so staged changes stay in that editor until
        // apply or commit.
        return new EncryptingEditor(this, prefs);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // Listeners get the backing file's keys, which are the encrypted forms.
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Encrypts on the way in and forwards to a delegate editor; numbers and booleans are written
     * as encrypted strings, which the get methods parse back.
     */
    public static final class EncryptingEditor implements Editor {
        public final Editor delegate;
        public final EncryptedSharedPreferences owner;

        public EncryptingEditor(EncryptedSharedPreferences encrypter, SharedPreferences prefs) {
            this.owner = encrypter;
            this.delegate = prefs.edit();
        }

        @Override
        public Editor putString(String k, String v) {
            // The key uses null associatedData and the value uses the plaintext key, so decrypting
            // later needs that same key.
            String key = encryptKeyVia(owner, k);
            String value = encryptValueVia(owner,v,k);
            delegate.putString(key, value);
            return this;
        }

        @Override
        public void apply() {
            delegate.apply();
        }

        @Override
        public Editor clear() {
            // Clears every entry in the backing file, not only those written through this wrapper.
            delegate.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return delegate.commit();
        }

        @Override
        public Editor putInt(String k, int v) {
            return putString(k, Integer.toString(v));
        }

        @Override
        public Editor putLong(String k, long v) {
            return putString(k, Long.toString(v));
        }

        @Override
        public Editor putFloat(String k, float v) {
            return putString(k, Float.toString(v));
        }

        @Override
        public Editor putBoolean(String k, boolean v) {
            return putString(k, Boolean.toString(v));
        }

        @Override
        public Editor remove(String k) {
            // Removes by the encrypted key, matching how putString stored it.
            String key = encryptKeyVia(owner, k);
            delegate.remove(key);
            return this;
        }

        @Override
        public Editor putStringSet(String k, Set<String> s) {
            // string sets are not supported
            return this;
        }
    }

    /**
     * Static forwarders through which EncryptingEditor reaches its owner's encryption.
     */
    public static String encryptKeyVia(EncryptedSharedPreferences receiver, String aKey) {
        return receiver.encryptKey(aKey);
    }

    public static String encryptValueVia(EncryptedSharedPreferences receiver, String aValue, String aPreferenceKey) {
        return receiver.encrypt(aValue, aPreferenceKey);
    }
}
