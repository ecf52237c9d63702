package cn.lorvaria.thunderfighterassist.util;

import java.security.MessageDigest;

/**
 * MD5 helper and the values the portal's signed calls use.
 */
public class Md5Tool {
	/**
	 * The portal's key; the real value is not part of this source.
	 */
	public static final String keyvalue = "YOUR_PORTAL_KEY";
	/**
	 * Unix time in seconds, taken when the class loads.
	 */
	public static final String time = System.currentTimeMillis() / 1000 + "";

	/**
	 * MD5 of the UTF-8 bytes, as lowercase hex.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps the byte unsigned and %02x keeps a leading zero, so 0x0a
				// gives "0a" and the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including a null text, comes back unchecked.
			throw new RuntimeException(e);
		}
	}
}
