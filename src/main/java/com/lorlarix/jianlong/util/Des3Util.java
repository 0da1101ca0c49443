package com.lorlarix.jianlong.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple DES for HttpEngine's encrypted posts: DESede/ECB/PKCS5Padding under the first 24 bytes
 * of the key, the result in Base64.
 */
public class Des3Util {

	public static String encrypt(String text, String key) throws UnsupportedEncodingException {
		try {
			DESedeKeySpec spec = new DESedeKeySpec(key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(spec));
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("3DES needs a key of 24 bytes or more", e);
		}
	}
}
