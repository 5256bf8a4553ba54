// Stand-in for the QQ sign-in SDK's MD5 (oicq.wlogin_sdk.tools), which cannot be had: the MD5
// digest of a string's UTF-8 bytes.
package oicq.wlogin_sdk.tools;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	public static byte[] a(String s) {
		try {
			return MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
