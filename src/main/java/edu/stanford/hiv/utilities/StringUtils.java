package edu.stanford.hiv.utilities;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String helpers shared by the reports.
 */
public class StringUtils {

	/**
	 * Returns the MD5 checksum of the text as 32 lower-case hex digits.
	 *
	 * @param text the text to digest, read as UTF-8
	 * @return the hex checksum
	 */
	public static String getMD5sum(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(32);
			for (byte b : digest) {
				// "%02x" keeps the leading zero, so a byte of 0x0a gives "0a" and the sum always
				// has 32 digits.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 is not available", e);
		}
	}
}
