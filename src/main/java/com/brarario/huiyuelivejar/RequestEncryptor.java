package com.brarario.huiyuelivejar;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Encrypts what the SDK sends out, the licence request and the photos of a check: AES of the
 * data, as Base64 text without line breaks.
 */
public class RequestEncryptor {
	private static final byte[] KEY = "huiyuelive-sdk-1".getBytes(StandardCharsets.US_ASCII);

	/** The map as JSON, encrypted. */
	public static String encrypt(Map<String, String> params) {
		return encrypt(new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8));
	}

	public static String encrypt(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
