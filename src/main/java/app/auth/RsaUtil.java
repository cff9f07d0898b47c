/*
 * Lazily creates one shared instance that holds three RSA keys: a server public key and a client
 * public key read from PEM asset files, and a private key assembled from KeyHandlerNative secrets
 * 1 to 13. Construction loads them in that order under one try, so an exception in one loader
 * leaves that key and every later key null, and is only logged. Encryption with the server key,
 * SHA256 signing and decryption with the private key return hex strings or text, or null after
 * logging a failure. A static method verifies SHA1 signatures against a Base64 public key passed
 * in.
 */
package app.auth;

import android.content.Context;

import com.cmcc.migusso.auth.http.KeyHandlerNative;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

	private static final String TAG = RsaUtil.class.getSimpleName();

	private PrivateKey privateKey;
	private PublicKey serverPublicKey;
	private PublicKey clientPublicKey;
	/**
	 * Set on the first getInstance call; the Context passed on later calls is ignored.
	 */
	private static RsaUtil mRSAUtil = null;

	/**
	 * 私有构造方法，调用单例实例要使用{@link #getInstance(Context)}
	 */
	private RsaUtil(Context context) {
		// The fields are reset first, so each null check below passes and the loaders run in
		// order: server, client, private.
		serverPublicKey = null;
		clientPublicKey = null;
		privateKey = null;
		try {
			if (serverPublicKey == null) {
				loadServerPublicKey(context);
			}
			if (clientPublicKey == null) {
				loadClientPublicKey(context);
			}
			if (privateKey == null) {
				initPrivateKey();
			}
		} catch (Exception e) {
			// A loader failure is only logged; keys not yet loaded stay null, and getInstance
			// still caches this instance.
			SdkLog.errorTaggedWithThrowable(TAG, e.getLocalizedMessage(), e);
		}
	}

	public static RsaUtil getInstance(Context context) {
		if (mRSAUtil == null) {
			mRSAUtil = new RsaUtil(context);
		}
		return mRSAUtil;
	}

	/** 初始化私钥 */
	private void initPrivateKey() throws Exception {
		try {
			StringBuilder pemCert = new StringBuilder();
			// Reads secrets 1 through 13 (upper bound exclusive), joined by '\r', which the
			// decoder skips as whitespace, to form Base64 of PKCS#8 key bytes.
			for (int i = 1; i < 14; i++) {
				pemCert.append(KeyHandlerNative.getSecretByIndex(i));
				pemCert.append('\r');
			}
			byte[] privatebts = Base64Util.decodeBytes(pemCert.toString());
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(privatebts);
			// Asks for the provider named "BC"; if no such provider is registered, getInstance
			// throws NoSuchProviderException, which reaches the constructor's catch.
			KeyFactory keyf = KeyFactory.getInstance("RSA", "BC");
			privateKey = keyf.generatePrivate(priPKCS8);
		} catch (NullPointerException e) {
			throw new Exception("公钥输入流为空");
		}
	}

	/**
	 * RSA终端公钥验签
	 * 
	 * @param content
	 *            待验签数据字符串
	 * @param sign
	 *            签名内容
	 * @param key
	 *            公钥
	 * @return 验签结果
	 */
	public static boolean verifySignature(String content, String sign, String key) {
		// Returns false on any exception, including bad Base64, a malformed key or an unsupported
		// charset; content is hashed as UTF-8 bytes.
		boolean bverify = false;

		try {
			// Uses the default provider, unlike the instance loaders, which ask for "BC".
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			byte[] encodedKey = Base64Util.decodeBytes(key);
			PublicKey pubKey = keyFactory
					.generatePublic(new X509EncodedKeySpec(encodedKey));

			java.security.Signature signature = java.security.Signature
					.getInstance("SHA1WithRSA"); //$NON-NLS-1$

			signature.initVerify(pubKey);
			signature.update(content.getBytes("utf-8"));

			SdkLog.infoTagged("Result", "content :   " + content);
			SdkLog.infoTagged("Result", "sign:   " + sign);

			// The signature arrives Base64-encoded and goes through Base64Util's decoder, which
			// throws on characters outside the alphabet; that exception lands in the catch and
			// yields false.
			bverify = signature.verify(Base64Util.decodeBytes(sign));

			SdkLog.infoTagged("Result", "bverify = " + bverify);
		} catch (Exception e) {
			SdkLog.errorTaggedWithThrowable(TAG, e.getLocalizedMessage(), e);
			bverify = false;
		}
		return bverify;

	}

	/**
	 * 装载公钥
	 */
	private void loadServerPublicKey(Context context) throws Exception {
		try {
			InputStream inPublic = context.getAssets().open(
					"server_public_key.pem");
			BufferedReader streamReader = new BufferedReader(
					new InputStreamReader(inPublic));
			StringBuilder responseStrBuilder = new StringBuilder();
			String inputStr;
			while ((inputStr = streamReader.readLine()) != null) {
				// Skips PEM header and footer lines that start with '-'; an empty line makes
				// charAt(0) throw StringIndexOutOfBoundsException, which neither catch below
				// handles, so it propagates to the constructor.
				if (inputStr.charAt(0) == '-') {
					continue;
				}
				responseStrBuilder.append(inputStr);
				// The decoder treats '\r' as whitespace only between 4-character groups, so each
				// body line must have a length that is a multiple of four.
				responseStrBuilder.append('\r');
			}
			streamReader.close();
			byte[] publickeybts = Base64Util.decodeBytes(responseStrBuilder
					.toString());
			KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(publickeybts);
			serverPublicKey = keyFactory.generatePublic(pubKeySpec);
		} catch (IOException e1) {
			throw new Exception("公钥数据流读取错误");
		} catch (NullPointerException e) {
			throw new Exception("公钥输入流为空");
		}
	}

	/**
	 * 装载公钥
	 */
	private void loadClientPublicKey(Context context) throws Exception {
		// Same parsing as loadServerPublicKey; only the asset name and the target field,
		// clientPublicKey, differ.
		try {
			InputStream inPublic = context.getAssets().open(
					"client_public_key.pem");
			BufferedReader streamReader = new BufferedReader(
					new InputStreamReader(inPublic));
			StringBuilder responseStrBuilder = new StringBuilder();
			String inputStr;
			while ((inputStr = streamReader.readLine()) != null) {
				if (inputStr.charAt(0) == '-') {
					continue;
				}
				responseStrBuilder.append(inputStr);
				responseStrBuilder.append('\r');
			}
			streamReader.close();
			byte[] publickeybts = Base64Util.decodeBytes(responseStrBuilder
					.toString());
			KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(publickeybts);
			clientPublicKey = keyFactory.generatePublic(pubKeySpec);
		} catch (IOException e1) {
			throw new Exception("公钥数据流读取错误");
		} catch (NullPointerException e) {
			throw new Exception("公钥输入流为空");
		}
	}

	/**
	 * RSA公钥加密
	 * 
	 * @param content
	 *            内容
	 * @return RSA加密后内容
	 */
	public final String encryptWithServerKey(String content) {
		// Returns null when the server key never loaded or encryption fails; PKCS#1 v1.5 padding
		// limits content to the key size in bytes minus 11, e.g. 245 UTF-8 bytes for a 2048-bit
		// key, and longer input throws into the catch.
		String result = null;
		if (serverPublicKey == null) {
			SdkLog.error("mServerPublicKey == null");
		} else {
			try {
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, serverPublicKey);
				byte[] output = cipher.doFinal(content.getBytes("UTF-8"));
				// Ciphertext is returned as hex via SsoUtils.bytesToHex, not as Base64.
				result = (SsoUtils.bytesToHex(output));
			} catch (Exception e) {
				SdkLog.errorTaggedWithThrowable(TAG, "RSAUtil-Exception", e);
			}
		}
		return result;
	}

	/**
	 * 终端私钥签名
	 * 
	 * @param content
	 *            待签名字符串
	 * 
	 * @return sign
	 */
	public final String signData(byte[] content) {
		// There is no null check on privateKey; if it never loaded, initSign throws, the catch
		// logs it, and the result stays null.
		String result = null;
		try {
			java.security.Signature signature = java.security.Signature
					.getInstance("SHA256withRSA");//$NON-NLS-1$
			signature.initSign(privateKey);
			signature.update(content);
			result = (SsoUtils.bytesToHex(signature.sign()));
		} catch (Exception e) {
			SdkLog.errorTaggedWithThrowable(TAG, "RSAUtil-Exception", e);
		}

		return result;
	}

	/**
	 * RSA终端私钥解密
	 * 
	 * @param content
	 *            需解密的内容
	 * @return RSA解密结果
	 */
	public final String decryptWithPrivateKey(String content) {
		String result = null;
		if (privateKey == null) {
			SdkLog.error("mServerPublicKey == null");
		} else {
			try {
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, privateKey);
				// Input is hex text, the format encryptWithServerKey produces, converted by
				// SsoUtils.hexStringToBytes; the plaintext is read as UTF-8.
				result = new String(cipher.doFinal(SsoUtils
						.hexStringToBytes(content)), "UTF-8");
			} catch (Exception e) {
				SdkLog.errorTaggedWithThrowable(TAG, "RSAUtil-Exception", e);
			}
		}
		return result;
	}
}
