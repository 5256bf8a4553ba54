// Stand-in for the QQ sign-in SDK's util (oicq.wlogin_sdk.tools), which cannot be had: its log
// switches and the hex form of a byte buffer.
package oicq.wlogin_sdk.tools;

public class util {

	public static int LOG_LEVEL = 0;
	public static boolean LOGCAT_OUT = false;

	public static String buf_to_string(byte[] buf) {
		if (buf == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(buf.length * 2);
		for (byte b : buf) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString().toUpperCase();
	}
}
