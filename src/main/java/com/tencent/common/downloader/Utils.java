/*
 * Static helpers that close streams without throwing, move whole files as text or bytes in
 * 8192-byte chunks, and read one response header. Read and copy failures become null or false
 * instead of exceptions, while writeText lets its IOException reach the caller.
 */
package com.tencent.common.downloader;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and HTTP helpers of the downloader.
 */
class Utils {

    /**
     * Null is allowed, and close errors are swallowed, so this can sit in finally blocks without
     * replacing an exception already thrown.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The whole file as text in the charset, or null when it can't be read. */
    static String readText(File file, String charset) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            // The whole file is decoded at once, so a multi-byte character split across two
            // buffers is decoded whole. An unknown charset name throws
            // UnsupportedEncodingException, which is an IOException and so also gives null.
            return bytes.toString(charset);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    static void writeText(File file, String text, String charset) throws IOException {
        // FileOutputStream creates the file or truncates an existing one before anything is
        // written.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes(charset));
        } finally {
            closeQuietly(out);
        }
    }

    /** Copies src to dst; an existing dst is replaced only when overwrite is true. */
    static boolean copyFile(File src, File dst, boolean overwrite) {
        // Nothing is touched in these cases: a missing source, or an existing destination without
        // overwrite, just gives false.
        if (src == null || !src.exists() || (dst.exists() && !overwrite)) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            File parent = dst.getParentFile();
            if (parent != null && !parent.exists()) {
                // The result of mkdirs is not checked; if it fails, opening dst throws and the
                // method returns false.
                parent.mkdirs();
            }
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // True only once every byte has been written; an error while closing afterwards is
            // ignored.
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** The value of the response's first header of this name, or null. */
    static String getHeaderValue(HttpResponse response, String name) {
        if (response == null) {
            return null;
        }
        Header header = response.getFirstHeader(name);
        return header == null ? null : header.getValue();
    }
}
