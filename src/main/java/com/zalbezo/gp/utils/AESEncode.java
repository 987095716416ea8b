package com.zalbezo.gp.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES/ECB/PKCS5Padding keyed by the MD5 of the secret the game shares with its server, in Base64. */
public class AESEncode {
	public String encrypt(String data) throws Exception {
		byte[] key = MessageDigest.getInstance("MD5").digest(ZalbeZoUtil.CLIENT_SECRET.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
