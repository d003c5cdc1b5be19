/*
 * Hashes did, the timestamp in decimal and apiKey as UTF-8 text. Each byte becomes two hex digits,
 * so byte -1 gives "ff" and byte 10 gives "0a".
 */
package com.qualazo.mpn.commons;

import java.security.MessageDigest;

/**
 * init 消息的校验值: MD5(did + timestamp + apiKey) 的 32 位小写十六进制
 */
public class MD5Util {

	public static String MD5(String did, long timestamp, String apiKey) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((did + timestamp + apiKey).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
