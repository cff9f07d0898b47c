package elmero.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Digests and the AES encryption of header values. */
public final class CypherUtil {
    private CypherUtil() {
    }

    /** The digest (algorithm "MD5", "SHA-1" ...) of the UTF-8 text in lower-case hex; null on failure. */
    public static String encrypt(String algorithm, String text) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            AspLog.w("CypherUtil", "encrypt " + algorithm + " fail, reason=" + e);
            return null;
        }
    }

    /**
     * AES/ECB/PKCS5Padding of the UTF-8 text, in Base64. The key is the UTF-8 bytes of key, cut or
     * zero-padded to 16 bytes. Null text gives null.
     */
    public static String encryptWithAES(String text, String key) throws Exception {
        if (text == null) {
            return null;
        }
        byte[] k = new byte[16];
        byte[] kb = key.getBytes("UTF-8");
        System.arraycopy(kb, 0, k, 0, Math.min(16, kb.length));
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
        return new String(Base64Coder.encode(c.doFinal(text.getBytes("UTF-8"))));
    }
}
