/*
 * Encrypts and decrypts strings with a key string. Each encryption draws a fresh 16-byte IV, so
 * the same text gives different output each time, and decryption reads the IV back from the first
 * 16 decoded bytes. Both directions share createCipher, so the same key string always gives the
 * same AES key.
 */
package com.ixterio.animalsscratchgame;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with a random IV put before the cipher text, as Base64 text. The AES key is
 * taken from the SHA-256 of the given key.
 */
public class Security {
	private static final int IV_LENGTH = 16;

	private static Cipher createCipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Only the first 16 of the 32 digest bytes are used, giving a 128-bit AES key.
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	static String AESEncrypt(String plain, String key) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			byte[] encrypted = createCipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));

			// copyOf both copies the IV and extends the array with zeros to the full length,
			// leaving room for the cipher text after it.
			byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(result, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Checked crypto failures become an unchecked exception, so callers never get null or
			// an empty string back.
			throw new IllegalStateException(e);
		}
	}

	static String AESDecrypt(String cipherText, String key) {
		try {
			byte[] data = Base64.decode(cipherText, Base64.NO_WRAP);
			Cipher cipher = createCipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, IV_LENGTH));
			// A wrong key or altered data usually fails the padding check and surfaces as
			// IllegalStateException.
			return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
