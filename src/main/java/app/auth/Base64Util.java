/*
 * Converts between bytes and Base64 text in two ways: the class's own encoder and decoder over the
 * standard 64-character alphabet, and string helpers that delegate to Android's Base64 with
 * NO_WRAP. The encoder inserts a space after every 15 groups (60 characters). The decoder skips
 * any character at or below the space before each group, so both that output and '\r'-separated
 * key text decode. A '=' ends decoding.
 */
package app.auth;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Base64Util {

	/**
	 * Index is the 6-bit value; decodeChar must invert this exact order.
	 */
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * Maps one Base64 character back to its 6-bit value; '=' counts as 0 so a padded group still
	 * combines, and any character outside the alphabet throws.
	 */
	private static int decodeChar(char c) {
		int value;
		if ((c >= 'A') && (c <= 'Z'))
			value = c - 'A';
		else if ((c >= 'a') && (c <= 'z'))
			value = 26 + (c - 'a');
		else if ((c >= '0') && (c <= '9'))
			value = 26 + 26 + (c - '0');
		else
			switch (c) {
			case '+':
				value = 62;
				break;
			case '/':
				value = 63;
				break;
			case '=':
				value = 0;
				break;
			default:
				throw new RuntimeException("unexpected code: " + c);
			}
		return value;
	}

	public static String encodeBytes(byte[] data) {
		int len = data.length;
		int groups = 0;
		// Capacity is only a starting size; the StringBuffer grows as needed.
		StringBuffer buffer = new StringBuffer(
				3 * data.length / 2);
		// Full 3-byte groups run while at least three bytes remain; e.g. len 5 handles only pos 0,
		// leaving two bytes for the tail.
		int limit = len - 3;
		int pos = 0;
		while (pos <= limit) {
			int b0 = 0xFF & data[pos];
			int b1 = 0xFF & data[(pos + 1)];
			int b2 = 0xFF & data[(pos + 2)];
			// Packs three bytes into 24 bits, then emits four 6-bit indexes, highest first.
			int bits = (b0 << 16 | b1 << 8 | b2);
			buffer.append(ALPHABET[(bits >> 18 & 0x3F)]);
			buffer.append(ALPHABET[(bits >> 12 & 0x3F)]);
			buffer.append(ALPHABET[(bits >> 6 & 0x3F)]);
			buffer.append(ALPHABET[(bits & 0x3F)]);
			pos += 3;
			groups++;
			// 每15组输出一个空格
			if (groups >= 15) {
				buffer.append(" ");
				groups = 0;
			}
		}
		// Two leftover bytes give 16 bits, so three characters plus one '='; one leftover byte
		// gives two characters plus "=="; for len 5, pos ends at 3, which equals len - 2.
		if (pos == len - 2) {
			int b0 = 0xFF & data[pos];
			int b1 = 0xFF & data[(pos + 1)];

			int bits = (b0 << 16 | b1 << 8);
			buffer.append(ALPHABET[(bits >> 18 & 0x3F)]);
			buffer.append(ALPHABET[(bits >> 12 & 0x3F)]);
			buffer.append(ALPHABET[(bits >> 6 & 0x3F)]);
			buffer.append("=");
		} else if (pos == len - 1) {
			int b0 = 0xFF & data[pos];

			int bits = b0 << 16;
			buffer.append(ALPHABET[(bits >> 18 & 0x3F)]);
			buffer.append(ALPHABET[(bits >> 12 & 0x3F)]);
			buffer.append("==");
		}
		return buffer.toString();
	}

	private static void decodeToStream(String encoded,
			OutputStream out) throws IOException {
		int pos = 0;

		int len = encoded.length();
		// Whitespace is skipped only between groups, so each group must be four consecutive
		// non-whitespace characters; a space inside a group reaches decodeChar and throws.
		while (true) {
			// 跳过空白字符
			if ((pos < len) && (encoded.charAt(pos) <= ' ')) {
				pos++;
				continue;
			}
			if (pos == len)
				break;
			int bits = (decodeChar(encoded.charAt(pos)) << 18)
					+ (decodeChar(encoded.charAt(pos + 1)) << 12)
					+ (decodeChar(encoded.charAt(pos + 2)) << 6)
					+ decodeChar(encoded.charAt(pos + 3));
			out.write(0xFF & bits >> 16);
			// A '=' in the third or fourth position marks the final group and stops after one or
			// two bytes.
			if (encoded.charAt(pos + 2) == '=')
				break;
			out.write(0xFF & bits >> 8);
			if (encoded.charAt(pos + 3) == '=')
				break;
			out.write(0xFF & bits);
			pos += 4;
		}
	}

	public static byte[] decodeBytes(String encoded) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			decodeToStream(encoded, out);
		} catch (IOException e) {
			// The checked exception comes from the OutputStream signature; writing to a
			// ByteArrayOutputStream does not throw it.
			throw new RuntimeException();
		}
		byte[] result = out.toByteArray();
		try {
			out.close();
		} catch (IOException e) {
			System.err.println("Error while decoding BASE64: "
					+ e.toString());
		}
		return result;
	}

	/**
	 * Uses the platform default charset for getBytes; null in gives null out.
	 */
	public static String encodeString(String str) {
		if (str != null)
			return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
		return null;
	}

	/**
	 * Decodes with Android's Base64 and builds the string in the default charset; null stays null.
	 */
	public static String decodeString(String str) {
		if (str != null)
			return new String(Base64.decode(str.getBytes(), Base64.NO_WRAP));
		return null;
	}
}
