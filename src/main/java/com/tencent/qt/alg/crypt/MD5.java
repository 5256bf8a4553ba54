package com.tencent.qt.alg.crypt;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * MD5 digests. Strings are digested as UTF-8. hexDigest gives upper-case hex; md5Hex,
 * getHexDigest and toMD5String give lower-case hex; md5 gives the raw 16 bytes.
 */
public class MD5 {

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] utf8(String text) {
        try {
            return (text == null ? "" : text).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The digest of the text's UTF-8 bytes. */
    public static byte[] md5(String text) {
        return digest().digest(utf8(text));
    }

    /** The digest of everything left in the stream. */
    public static byte[] md5(InputStream in) throws IOException {
        MessageDigest md = digest();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            md.update(buffer, 0, n);
        }
        return md.digest();
    }

    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }

    public static String hexDigest(String text) {
        return toHex(md5(text)).toUpperCase(Locale.US);
    }

    public static String md5Hex(String text) {
        return toHex(md5(text));
    }

    public static String getHexDigest(String text) {
        return toHex(md5(text));
    }

    public static String toMD5String(String text) {
        return toHex(md5(text));
    }
}
