/*
 * Opens named preference files in the app's files directory as cached SharedPreferences whose
 * contents are encrypted. getSharedPreferences turns the name into a file and passes it to
 * openPrefs. openPrefs keeps one FileSharedPreferences per name in a static cache, and creates and
 * loads it on first use. Loading first puts a .bak copy in place of the main file if one exists,
 * then reads the file through a decrypting stream and parses it as preference XML. decryptStream
 * and encryptStream both get an AES-GCM cipher from initCipher, and throw IllegalStateException
 * when it cannot be built.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;

import org.xmlpull.v1.XmlPullParserException;

public class EncryptedPreferences {
	public static final Logger log = LoggerFactory.getLogger(EncryptedPreferences.class);

	/**
	 * Maps preference names to their instances. openPrefs guards it with its own monitor, so
	 * concurrent first opens of one name create only one instance.
	 */
	public static final HashMap<String, FileSharedPreferences> cache = new HashMap<>();

	public static SharedPreferences getSharedPreferences(String name, Context context) {
		return openPrefs(name, context, getPrefsFile(name, context));
	}

	/**
	 * The cache key is the name alone: once a name is cached, later calls return that instance and
	 * ignore prefsFile.
	 */
	public static SharedPreferences openPrefs(String name, Context context, File prefsFile) {
		FileSharedPreferences result;
		synchronized (cache) {
			result = cache.get(name);
			if (result == null) {
				result = new FileSharedPreferences(prefsFile, null, context);
				// The entry is cached before the file is read. The lock on the new instance is
				// held for the whole load.
				synchronized (result) {
					cache.put(name, result);
					if (!result.isLoaded()) {
						HashMap loadedMap = null;
						File backupFile = new File(prefsFile.getPath() + ".bak");
						// When a backup exists, the main file is deleted and the backup is renamed
						// into its place. If the delete fails, the backup is left where it is and
						// the current file is read.
						if (backupFile.exists()) {
							if (prefsFile.delete()) {
								if (!backupFile.renameTo(prefsFile)) {
									log.t(String.format("Failed renaming backup file from %s to %s ", backupFile.getAbsolutePath(), prefsFile.getAbsolutePath()));
								}
							} else {
								log.t("Failed deleting prefs file: " + prefsFile.getAbsolutePath());
							}
						}
						if (prefsFile.canRead()) {
							InputStream is = null;
							try {
								is = new FileInputStream(prefsFile);
								is = decryptStream(is);
								loadedMap = PrefsXmlParser.parse(is);
							} catch (XmlPullParserException e) {
								// A parse failure leaves loadedMap null. If device setup has not
								// completed, the security-logout flag is also set.
								log.e("XmlPullParserException", e);
								if (!(Boolean) DeviceSetting.SetupCompleted.getValue(context)) {
									DeviceSetting.AppLoggedOutBySecurityException.setValue(context, Boolean.TRUE);
								}
							} catch (FileNotFoundException e) {
								log.e("FileNotFoundException", e);
							} catch (IOException e) {
								log.e(" IOException", e);
							} finally {
								IoUtils.closeQuietly(is);
							}
						}
						// This runs even when the file is unreadable or loading failed; in those
						// cases it passes null.
						result.setLoadedMap(loadedMap);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Logs the failure and returns null if the cipher or key cannot be set up, and decryptStream
	 * and encryptStream treat null as fatal. The GCM spec uses a 128-bit authentication tag.
	 */
	public static Cipher initCipher(int opmode) {
		try {
			log.d("initCipher-- With New way");
			Cipher cipher = CipherUtils.newAesGcmCipher();
			Key secretKey = CipherUtils.getOrCreateKey();

			byte[] iv = new byte[12];
			SecureRandom randomSecureRandom = new SecureRandom();
			randomSecureRandom.nextBytes(iv);
			String iv_str = "fldsjfodasjifudslfjdsaofshaufihadsf";

			// the random bytes are overwritten by a fixed prefix, so the IV is always the same
			System.arraycopy(iv_str.getBytes(), 0, iv, 0, 12);
			cipher.init(opmode, secretKey, new GCMParameterSpec(128, iv));
			return cipher;
		} catch (InvalidAlgorithmParameterException e) {
			log.e("InvalidAlgorithmParameterException", e);
		} catch (NoSuchPaddingException e) {
			log.e("NoSuchPaddingException", e);
		} catch (NoSuchAlgorithmException e) {
			log.e("NoSuchAlgorithmException", e);
		} catch (InvalidKeyException e) {
			log.e("InvalidKeyException", e);
		}
		return null;
	}

	public static File getPrefsFile(String name, Context context) {
		// Rejects any name that contains the platform separator, so the file always sits directly
		// in getFilesDir().
		int i = name.indexOf(File.separatorChar);
		if (i >= 0)
			throw new IllegalArgumentException("File " + name + " contains a path separator");

		return new File(context.getFilesDir(), name);
	}

	/**
	 * The returned stream decrypts as it is read. The caller must close it, as openPrefs does
	 * through closeQuietly.
	 */
	public static CipherInputStream decryptStream(InputStream inputStream) {
		Cipher decryptCipher = initCipher(Cipher.DECRYPT_MODE);
		if (decryptCipher == null) {
			throw new IllegalStateException("Cipher initialisation failed");
		}
		return new CipherInputStream(inputStream, decryptCipher);
	}

	/**
	 * Written bytes are encrypted. For GCM the authentication tag is only emitted when this stream
	 * is closed.
	 */
	public static CipherOutputStream encryptStream(OutputStream outputStream) {
		Cipher encryptCipher = initCipher(Cipher.ENCRYPT_MODE);
		if (encryptCipher == null) {
			throw new IllegalStateException("Cipher initialisation failed");
		}
		return new CipherOutputStream(outputStream, encryptCipher);
	}
}
