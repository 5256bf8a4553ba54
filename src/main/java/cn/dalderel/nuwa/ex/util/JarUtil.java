/*
 * Reads the SHA1-Digest attribute of one entry's section in a jar or apk manifest.
 */
package cn.dalderel.nuwa.ex.util;

import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Jar check
 */
public class JarUtil {

    /**
     * Returns "" when the manifest or the entry section is absent or when opening the file fails,
     * and null when the section exists without a SHA1-Digest attribute.
     */
    public static String getManifestDigest(String path, String key) {
        String retValue = "";
        Manifest manifest;
        Attributes attributes;
        try (JarFile file = new JarFile(path)) {
            manifest = file.getManifest();
            if (manifest == null) {
                return "";
            }
            // key is an entry name as it appears in the manifest's per-entry sections, such as
            // "classes.dex".
            attributes = manifest.getAttributes(key);
            if (attributes == null) {
                return "";
            }
            retValue = attributes.getValue(("SHA1-Digest"));

        } catch (IOException e) {
            e.printStackTrace();
        }

        return retValue;
    }

}
