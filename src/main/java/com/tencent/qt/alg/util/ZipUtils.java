/*
 * Packs a file or a directory tree into a zip archive beside it, and inflates zlib-compressed byte
 * ranges. zip chains a file stream, an Adler32 checksum, a buffer and a ZipOutputStream.
 * addEntries then walks the tree depth-first and writes one entry per regular file, named by its
 * path below the source. inflate checks bounds and gathers the output of inflateTo into an array;
 * inflateTo streams decompressed bytes to any OutputStream and returns their count.
 */
package com.tencent.qt.alg.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public static interface FileNameConvertor{
    }

    public static File zip(File file) throws IOException {
        FileOutputStream fileOut = null;
        CheckedOutputStream csum = null;
        ZipOutputStream zipOut = null;
        File zipFile= null;
        try {
            // For /a/b/data the archive is /a/b/data.zip. When the source is a directory, the
            // archive lands in its parent, so the walk never meets the archive itself.
            String filePath = file.getParent()+File.separator+file.getName()+".zip";
            zipFile = new File(filePath);
            fileOut = new FileOutputStream(zipFile);
            csum = new CheckedOutputStream(fileOut, new Adler32());
            zipOut = new ZipOutputStream(new BufferedOutputStream(csum));
            // Using the source's own absolute path as root makes entry names relative to it. For a
            // single file the name comes out empty and falls back to the file name below.
            addEntries(file, zipOut, file.getAbsolutePath());
            zipOut.flush();

        } finally{
            ResCloser.close(zipOut);
            ResCloser.close(csum);
            ResCloser.close(fileOut);
        }

        return zipFile;
    }

    /**
     * Adds the file, or every file below the directory, to the zip stream,
     * naming entries relative to rootPath.
     */
    private static void addEntries(File sourceDir, ZipOutputStream zipOut,String rootPath) throws IOException {
        if (sourceDir.isDirectory()) {
            File[] files = sourceDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    addEntries(file, zipOut,rootPath);
                }
            }
        } else {
            InputStream fileIn = null;
            try {
                fileIn = new FileInputStream(sourceDir);
                // With rootPath /d/src, the file /d/src/x/y.txt yields "/x/y.txt" here, and
                // "x/y.txt" once the separator is stripped.
                String entryName = sourceDir.getAbsolutePath().replace(rootPath, "");

                // A leading backslash or slash is dropped, so the stored name does not start with a
                // separator.
                if (entryName.startsWith("\\") || entryName.startsWith("/"))
                    entryName = entryName.substring(1);
                if (entryName.length() == 0)
                    entryName = sourceDir.getName();

                ZipEntry entry = new ZipEntry(entryName);
                // The declared size must match the bytes written. For a deflated entry, closeEntry
                // throws a ZipException if the file changes length during the copy.
                entry.setSize(sourceDir.length());
                entry.setTime(sourceDir.lastModified());

                zipOut.putNextEntry(entry);
                byte[] buf = new byte[1024];
                int count;
                while ((count = fileIn.read(buf, 0, buf.length)) != -1) {
                    zipOut.write(buf, 0, count);
                }
                zipOut.closeEntry();
            } finally {
                ResCloser.close(fileIn);
            }
        }
    }

    public static byte[] inflate(byte[] src, int offset, int length) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Empty input, or a range past the end, skips inflating and returns an empty array. For
        // example, a 10-byte src with offset 4 and length 8 needs 12 bytes.
        if (src.length > 0 && src.length >= offset + length){
            inflateTo(src, offset, length, byteArrayOutputStream);
        }

        return byteArrayOutputStream.toByteArray();
    }

    public static int inflateTo(byte[] src, int offset, int length, OutputStream output) {
        InflaterInputStream inflaterInputStream = new InflaterInputStream(new ByteArrayInputStream(src, offset, length));

        final int BUF_SIZE = 2048;
        byte[] buffer = new byte[BUF_SIZE];
        int uncompressedLen = 0;
        try {
            int count;
            while ((count = inflaterInputStream.read(buffer)) >= 0) {
                output.write(buffer, 0, count);
                uncompressedLen += count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ResCloser.close(inflaterInputStream);
        }

        return uncompressedLen;
    }

}
