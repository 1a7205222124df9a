/*
 * Encrypts a string for the server through a lazily created singleton that holds no per-instance
 * state. Callers take getInstance and call encrypt.
 */
package com.pelrovio.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 提交给服务器的 encode_info 的加密：AES/ECB/PKCS5Padding，密钥为 "PelrovioCampaign" 的 16 个 ASCII 字节，
 * 明文按 UTF-8，结果为不换行的 Base64 文本。服务器用同一密钥解密。
 */
public class AESCrypt {
	private static AESCrypt AESCrypt_instant = null;
	private AESCrypt(){};
	public static AESCrypt getInstance(){
		synchronized (AESCrypt.class) {
			if(AESCrypt_instant==null)
				AESCrypt_instant = new AESCrypt();
		}
		return AESCrypt_instant;
	}

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final byte[] KEY = "PelrovioCampaign".getBytes(Charset.forName("US-ASCII"));

	/**
	 * Builds a new Cipher on each call, so callers sharing the singleton never share cipher state.
	 * A null plain throws from getBytes, and any crypto failure propagates as the declared
	 * Exception.
	 */
	public String encrypt(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
