/*
 * Computes MD5 digests of streams and files and turns them into lowercase hex text. getFileMd5
 * chains the steps: open the file, digest it in 8 KB reads, then hex-encode. A failed open or read
 * is printed and gives null instead of an exception.
 */
package cn.dalderel.nuwa.ex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtil {

    private static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // Turns a missing algorithm into an unchecked exception so callers need not declare
            // NoSuchAlgorithmException.
            throw new RuntimeException(e.getMessage());
        }
    }

    private static MessageDigest getMd5Digest() {
        return SignatureUtil.getDigest("MD5");
    }

    private static byte[] digestStream(MessageDigest md, InputStream dis) throws IOException {
        byte[] buf = new byte[8192];
        // Loops until read returns -1; a zero-length read adds nothing and the loop goes on.
        int n = dis.read(buf, 0, buf.length);
        while (n > -1) {
            md.update(buf, 0, n);
            n = dis.read(buf, 0, buf.length);
        }
        return md.digest();
    }

    public static byte[] computeMd5(InputStream dis) throws IOException {
        return digestStream(getMd5Digest(), dis);
    }

    public static byte[] computeMd5(File file) {
        byte[] md5 = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            md5 = SignatureUtil.computeMd5(fileInputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Stays null if opening or digesting failed; the stream is closed in either case.
        return md5;
    }

    public static String toHexString(byte[] bytes) {
        // Null or empty input gives null, not an empty string.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking keeps the value in 0..255 so negative bytes don't become sign-extended ints;
            // below 16 a leading zero is added, e.g. 0x0A becomes "0a", keeping two characters per
            // byte.
            int d = bytes[i] & 0XFF;
            if (d < 16) {
                stringBuffer.append("0");
            }
            stringBuffer.append(Integer.toHexString(d));
        }
        return stringBuffer.toString();
    }

    public static String getFileMd5(String path){
        return toHexString(computeMd5(new File(path)));
    }
}
