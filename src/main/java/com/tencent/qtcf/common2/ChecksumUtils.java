/*
 * Computes a message digest over a file's whole contents, reading it in 8 KB chunks; fileMd5 is
 * the MD5 case. Any I/O error or unknown algorithm name is printed and turned into a null result.
 */
package com.tencent.qtcf.common2;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ChecksumUtils {

    public static byte[] fileMd5(String path) {
        return fileDigest(path, "MD5");
    }

    public static byte[] fileDigest(String path, String algorithm) {
        byte[] returnValue = null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);

            MessageDigest md = MessageDigest.getInstance(algorithm);

            byte[] bytes = new byte[8192];
            int byteCount;
            // read returns -1 at end of file, which ends the loop; only the byteCount bytes
            // actually read are fed to the digest.
            while ((byteCount = fis.read(bytes)) > 0)
            {
                md.update(bytes, 0, byteCount);
            }
            returnValue = md.digest();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } catch (NoSuchAlgorithmException algorithmException) {
            algorithmException.printStackTrace();
        } finally {
            // Closes the stream on every path, including after a failed read or a failed algorithm
            // lookup.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        return returnValue;
    }

}
