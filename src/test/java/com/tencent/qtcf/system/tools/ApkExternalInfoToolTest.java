/*
 * Writes small zip files whose end-record comment is set byte by byte, then reads properties from
 * them through ApkExternalInfoTool. A well-formed comment has a two-byte header, a two-byte
 * little-endian length, the properties text and any trailing data. An empty comment gives null. A
 * comment without the header raises ProtocolException, and a file that is not a zip raises an
 * IOException.
 */
package com.tencent.qtcf.system.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The market channel the app reads at start from the properties block in its APK's zip comment. */
public class ApkExternalInfoToolTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void channelIsReadFromThePropertiesInTheApkComment() throws IOException {
        // ISO-8859-1 uses one byte per character, so the byte length equals the text length: 17
        // plus 8, making 25.
        byte[] properties = "cChannelId=10012\nother=x\n".getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream comment = new ByteArrayOutputStream();
        // The header bytes are followed by the length, low byte first with a zero high byte, which
        // only holds while the properties stay under 256 bytes.
        comment.write(new byte[]{(byte) 0xFA, (byte) 0x96, (byte) properties.length, 0});
        comment.write(properties);
        comment.write(new byte[]{1, 2, 3}); // other data after the properties
        File apk = apk(comment.toByteArray());

        // The value is taken from the cChannelId line and ends at its newline.
        assertEquals("10012", ApkExternalInfoTool.getExternalProperty(apk, "cChannelId"));
        // A key that is not among the properties gives null, not an exception.
        assertNull(ApkExternalInfoTool.getExternalProperty(apk, "missing"));
    }

    @Test
    public void apkWithoutCommentHasNoChannelAndForeignCommentsOrFilesAreRefused() throws IOException {
        // A zip with an empty comment has no properties, and this is not treated as an error.
        assertNull(ApkExternalInfoTool.getExternalProperty(apk(new byte[0]), "cChannelId"));
        try {
            ApkExternalInfoTool.getExternalProperty(apk("plain text".getBytes(StandardCharsets.US_ASCII)), "cChannelId");
            fail("a comment without the header was accepted");
        } catch (ProtocolException expected) {
        }
        // Sixty-four zero bytes contain no zip end record.
        File notZip = folder.newFile("not.apk");
        try (FileOutputStream out = new FileOutputStream(notZip)) {
            out.write(new byte[64]);
        }
        try {
            ApkExternalInfoTool.getExternalProperty(notZip, "cChannelId");
            fail("a file that is no zip was accepted");
        } catch (IOException expected) {
        }
    }

    /** A small zip whose end record carries the given raw comment bytes. */
    private File apk(byte[] comment) throws IOException {
        // The entry gives the archive a real central directory; its contents do not matter.
        File file = folder.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{0x64, 0x65, 0x78});
            zip.closeEntry();
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // ZipOutputStream writes no comment here, so the file ends with a zero comment length,
            // which is overwritten in place.
            raf.seek(raf.length() - 2); // comment length, last field of the end record
            // The zip format stores this length low byte first, which allows comments of up to
            // 65535 bytes.
            raf.write(comment.length & 0xFF);
            raf.write(comment.length >>> 8);
            // The comment bytes follow the length and extend the file, so the end record stays at
            // the file's tail.
            raf.write(comment);
        }
        return file;
    }
}
