/*
 * Assembles key material from KeyHandlerNative.getSecretByIndex. Indexes 21 to 23 are fetched as
 * separate parts, and indexes 24 through 28 are joined with '\r' and Base64-decoded into text. The
 * static block caches all four values in fields when the class loads. The public getters fetch
 * again on each call and never read those fields.
 */
package app.auth;

import com.cmcc.migusso.auth.http.KeyHandlerNative;

/**
 * 获取key的工具类
 */
public final class KeyProvider {
	private static String keyPart1 = null;
	private static String keyPart2 = null;
	private static String keyPart3 = null;
	private static String privatekey = null;

	// 静态块将key保存在内存中
	static {
		if (keyPart1 == null) {
			keyPart1 = KeyHandlerNative.getSecretByIndex(21);
		}

		if (keyPart2 == null) {
			keyPart2 = KeyHandlerNative.getSecretByIndex(22);
		}

		if (keyPart3 == null) {
			keyPart3 = KeyHandlerNative.getSecretByIndex(23);
		}

		if (privatekey == null) {
			privatekey = buildPrivateKeyText();
		}
	}

	public static String getKeyPart1() {
		return KeyHandlerNative.getSecretByIndex(21);
	}

	public static String getKeyPart2() {
		return KeyHandlerNative.getSecretByIndex(22);
	}

	public static String getKeyPart3() {
		return KeyHandlerNative.getSecretByIndex(23);
	}

	public static String buildPrivateKeyText() {
		StringBuffer pemCert = new StringBuffer();
		// The loop bound is inclusive, so five indexes (24 to 28) are read; '\r' is a separator
		// that Base64Util.decodeBytes skips as whitespace.
		for (int i = 24, len = 24 + 4; i <= len; i++) {
			pemCert.append(KeyHandlerNative.getSecretByIndex(i)).append("\r");
		}
		// new String uses the platform default charset.
		return new String(Base64Util.decodeBytes(pemCert.toString()));
	}
}
