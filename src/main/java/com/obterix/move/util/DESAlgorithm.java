/*
 * Encrypts text with DES in ECB mode with PKCS5 padding and returns Base64. encode builds a new
 * Cipher on each call and initialises it with a key that createKey makes from the caller's string.
 * The UTF-8 plaintext is encrypted, and the Base64 bytes are returned as a string. The lazily
 * created singleton holds no state.
 */
package com.obterix.move.util;

import org.apache.commons.codec.binary.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密（DES/ECB/PKCS5Padding），密钥由调用方给出（取其UTF-8字节的前8字节），密文为Base64字符串
 */
public class DESAlgorithm {

	private static final String ALGORITHM = "DES";
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
	private static final String CHARSET = "UTF-8";

	private static DESAlgorithm instance;

	public static synchronized DESAlgorithm getInstance() {
		if (instance == null) {
			instance = new DESAlgorithm();
		}
		return instance;
	}

	private DESAlgorithm() {
	}

	public String encode(String key, String plain) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, createKey(key));
		// PKCS5 padding rounds up to the next 8-byte block: a 5-byte plaintext gives 8 bytes of
		// ciphertext, and an 8-byte one gives 16.
		byte[] bytes = cipher.doFinal(plain.getBytes(CHARSET));
		return new String(Base64.encodeBase64(bytes), CHARSET);
	}

	private SecretKey createKey(String key) throws Exception {
		// DESKeySpec只取前8字节，不足8字节时抛出InvalidKeyException
		DESKeySpec spec = new DESKeySpec(key.getBytes(CHARSET));
		return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec);
	}
}
