/*
 * Reads a version pair from a zip archive: readVersionFromZip finds the entry named version.txt,
 * takes its first line and passes it to parseVersionLine, which splits it on ':' and converts both
 * halves with NumUtil.toInt. A missing or empty entry, an unreadable archive, or a line that
 * doesn't split into exactly two parts gives the pair (Integer.MIN_VALUE, Integer.MIN_VALUE).
 */
package cn.dalderel.nuwa.ex.util;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VersionUtil {
    public static Pair<Integer, Integer> readVersionFromZip(String zipPath) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Only an entry named exactly version.txt at the archive root matches; one inside
                // a folder does not.
                if ("version.txt".equals(entry.getName())) {
                    InputStream is = zipFile.getInputStream(entry);
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.defaultCharset()));
                        String line = reader.readLine();
                        if (line == null) {
                            // An empty entry is skipped and the search continues with later
                            // entries; the finally block still closes its stream.
                            continue;
                        }
                        Log.i("VersionUtil", "line:" + line);

                        // Returning from inside the inner try still closes the entry stream, and
                        // then the outer finally closes the archive.
                        return parseVersionLine(line);
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                    }
                }
            }
        } catch (Throwable tr) {
            // Every Throwable, I/O errors included, is logged here and then falls through to the
            // fallback pair.
            Log.e("VersionUtil", "", tr);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        return new Pair<>(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    // Parses a "first:second" version line into a pair of numbers
    public static Pair<Integer, Integer> parseVersionLine(String versionLine) {
        if (TextUtils.isEmpty(versionLine)) {
            return new Pair<>(Integer.MIN_VALUE, Integer.MIN_VALUE);
        }

        // split drops trailing empty strings, so "3:" yields one part and gets the fallback,
        // "3:4:5" yields three and gets it too, while "3:4" gives (NumUtil.toInt("3"),
        // NumUtil.toInt("4")).
        String[] values = versionLine.split(":");
        if (values != null && values.length == 2) {
            return new Pair<>(
                    NumUtil.toInt(values[0]),
                    NumUtil.toInt(values[1])
            );
        } else {
            return new Pair<>(Integer.MIN_VALUE, Integer.MIN_VALUE);
        }
    }
}
