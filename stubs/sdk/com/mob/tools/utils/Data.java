// Stand-in for MobTools' Data (outside SDK that no registry serves).
package com.mob.tools.utils;

import java.security.MessageDigest;

public class Data {

	/** UTF-8字节的MD5，小写十六进制 */
	public static String MD5(String data) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
