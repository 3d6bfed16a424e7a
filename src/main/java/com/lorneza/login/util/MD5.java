package com.lorneza.login.util;

import java.security.MessageDigest;

/**
 * Password digests: the lower-case hex MD5 of the string's UTF-8 bytes. null stays null.
 */
public class MD5 {
	public static String md5(String s) {
		if (s == null) {
			return null;
		}
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
