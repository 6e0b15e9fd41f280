/*
 * Signs a string with SHA1withRSA using a Base64-encoded PKCS#8 RSA private key and returns the
 * signature as single-line Base64.
 */
package com.alnoro.plugins.alipay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/*
 * RSA签名：用Base64的PKCS#8私钥对订单信息做SHA1withRSA签名
 */
public class SignUtils {
	private static final String ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	public static String sign(String content, String privateKey) {
		try {
			// Base64.DEFAULT decoding tolerates line breaks, so a key encoded with line wrapping,
			// as PayTest builds it, still decodes.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey priKey = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(priKey);
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			// NO_WRAP keeps the signature on one line so it can sit inside a single quoted field
			// of the order string.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			// Bad Base64, an empty key or a key KeyFactory rejects all surface as
			// IllegalArgumentException with the cause kept; PayTest expects an empty key to end as
			// an ERROR result.
			throw new IllegalArgumentException("私钥无法读取：" + e.getMessage(), e);
		}
	}
}
