/*
 * Wraps two native byte transforms from the "encrypt" library with Base64. encrypt transforms the
 * string's bytes and then Base64-encodes them; decrypt reverses both steps. The static block loads
 * the library before the class is first used, and getInstance lazily creates one shared instance.
 */
package com.obterix.move.jni;

import android.text.TextUtils;

import com.obterix.move.util.Utils;

import org.apache.commons.codec.binary.Base64;

public class LxEncrypt {
	private static LxEncrypt instance = null;

	static {
		Utils.loadLib("encrypt");
	}

	public static LxEncrypt getInstance() {
		if (instance == null) {
			instance = new LxEncrypt();
		}
		return instance;
	}

	public String encrypt(String str) {
		// Null or empty input is returned unchanged without calling native code.
		if (!TextUtils.isEmpty(str)) {
			// The size passed is the byte count, not the character count: two Chinese characters
			// give 6 UTF-8 bytes.
			byte[] bytes = encrypt(str.getBytes(), str.getBytes().length);
			bytes = Base64.encodeBase64(bytes);
			str = new String(bytes);
		}
		return str;
	}

	public String decrypt(String str) {
		if (!TextUtils.isEmpty(str)) {
			byte[] bytes = Base64.decodeBase64(str.getBytes());
			bytes = decrypt(bytes, bytes.length);
			str = new String(bytes);
		}
		return str;
	}

	private native byte[] encrypt(byte[] data, int size);

	private native byte[] decrypt(byte[] data, int size);

	public native int verifyHashMode(int isVerify);
}
