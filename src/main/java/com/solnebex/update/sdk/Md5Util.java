/*
 * Computes a file's MD5 as lowercase hex by memory-mapping the file and feeding it to one shared
 * MessageDigest. DownloadTask and UpdateHandler compare the result with UpdateInfo.md5, ignoring
 * case.
 */
package com.solnebex.update.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	protected static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
			'9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Shared by all calls; digest() resets it, so each call starts from an empty state.
	 */
	protected static MessageDigest messageDigest = null;

	static {
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			System.err
					.println(new StringBuilder()
							.append(Md5Util.class.getName())
							.append("初始化失败，MessageDigest不支持MD5Util。")
							.toString());
			e.printStackTrace();
		}
	}

	public static String getFileMd5(File file) throws IOException {
		try (FileInputStream in = new FileInputStream(file)) {
			FileChannel ch = in.getChannel();
			// Maps the whole file read-only; file.length() sets the size of the region.
			MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0,
					file.length());
			messageDigest.update(byteBuffer);
			byte[] bytes = messageDigest.digest();
			return Md5Util.toHexString(bytes, bytes.length);
		}
	}

	private static String toHexString(byte[] b, int len) {
		// Two hex characters per byte. Masking strips the sign extension of negative bytes, e.g.
		// (byte)0xA7 gives 'a' then '7'.
		StringBuffer sb = new StringBuffer(len * 2);
		for (int i = 0; i < len; i++) {
			char c0 = HEX_DIGITS[((b[i] & 0xF0) >> 4)];
			char c1 = HEX_DIGITS[(b[i] & 0xF)];
			sb.append(c0);
			sb.append(c1);
		}
		return sb.toString();
	}

}
