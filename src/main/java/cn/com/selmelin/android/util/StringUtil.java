/*
 * Converts a string to and from comma-separated char code numbers, and measures a display length
 * in which non-ASCII characters count as 2.
 */
package cn.com.selmelin.android.util;

public class StringUtil {

	/**
	 * 每个字符转为其编码值，以逗号分隔，如"12"转为"49,50"
	 */
	public static String stringToAscii(String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			// Each Java char is one UTF-16 unit, so a character outside the BMP gives two numbers.
			sb.append((int) value.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * stringToAscii的逆转换，如"49,50"转为"12"
	 */
	public static String asciiToString(String value) {
		StringBuilder sb = new StringBuilder();
		// A null or empty input gives "".
		if (value != null && value.length() > 0) {
			for (String code : value.split(",")) {
				// trim allows spaces after commas, as in "49, 50". A part that is not a number
				// throws NumberFormatException.
				sb.append((char) Integer.parseInt(code.trim()));
			}
		}
		return sb.toString();
	}

	/**
	 * 长度，汉字等非ASCII字符按2计
	 */
	public static int getEnLen(String value) {
		int len = 0;
		for (int i = 0; i < value.length(); i++) {
			// For example, "a中" counts 1 + 2 = 3.
			len += value.charAt(i) < 128 ? 1 : 2;
		}
		return len;
	}
}
