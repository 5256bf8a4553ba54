// Stand-in for the QQ sign-in SDK's cryptor (oicq.wlogin_sdk.tools), which cannot be had: b()
// decrypts data[offset .. offset+length) with a key, here AES-128/ECB/PKCS5 with the key's MD5
// as the AES key; null when the data does not decrypt with that key.
package oicq.wlogin_sdk.tools;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.security.MessageDigest;

public class cryptor {

	public static byte[] b(byte[] data, int offset, int length, byte[] key) {
		if (data == null || key == null) {
			return null;
		}
		try {
			byte[] aesKey = MessageDigest.getInstance("MD5").digest(key);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
			return cipher.doFinal(data, offset, length);
		} catch (Exception e) {
			return null;
		}
	}
}
