/*
 * Copies asset files out of the APK into a directory, reads a small asset as text, and copies one
 * file to another path. copyAssetToDir and copyFile report failure as null or false, while
 * copyAssetIfNeeded lets IOException propagate. Every copy goes through copyStream, and
 * closeQuietly keeps close errors from hiding the outcome.
 */
package cn.dalderel.nuwa.ex.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Utils for copy file in the asset and read
 */
public class AssetUtils {

    /**
     * Returns the absolute destination path, or null when the copy throws IOException; an existing
     * file is never replaced because overwrite is false.
     */
    public static String copyAssetToDir(Context context, String assetName, File dstDir) {
        String result = null;
        try {
            result = copyAssetIfNeeded(context, assetName, dstDir, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String copyAssetIfNeeded(Context context, String assetName, File dstDir, boolean overwrite) throws IOException {
        // The asset name is resolved relative to dstDir, so "a/b.dex" maps to dstDir/a/b.dex; only
        // dstDir itself is created below.
        File dstFile = new File(dstDir, assetName);
        // If the file exists and overwrite is false, nothing is copied and the existing path is
        // returned.
        if (overwrite || !dstFile.exists()) {
            InputStream is = null;
            OutputStream os = null;
            try {
                if (!dstDir.exists() && !dstDir.mkdirs()) {
                    throw new IOException("Dir make fail !");
                }

                is = context.getAssets().open(assetName);
                os = new FileOutputStream(dstFile);
                copyStream(is, os);
            } catch (IOException e) {
                // Removes a partly written destination so a later call without overwrite does not
                // see a truncated file as present; the exception is then rethrown.
                if (os != null) {
                    closeQuietly(os);
                    dstFile.delete();
                }
                throw e;
            } finally {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            }
        }
        return dstFile.getAbsolutePath();
    }

    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        // Copies in 1 KB chunks until read returns -1; neither stream is closed here, so callers
        // own both.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = is.read(buffer)) != -1) {
            os.write(buffer, 0, bytesRead);
        }
    }

    /**
     * 读取assets目录下的文件：小文件
     *
     * @param fileName the file name
     * @param context  context
     * @return return the content of the file in assets
     */
    public static String readAssetAsString(String fileName, Context context) {
        final String UTF_ENCODE = "UTF-8";
        StringBuilder result = new StringBuilder();
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open(fileName, AssetManager.ACCESS_RANDOM);
            inputReader = new InputStreamReader(inputStream, UTF_ENCODE);
            bufReader = new BufferedReader(inputReader);
            String line = "";
            // readLine drops line terminators, so an asset holding "a\nb" comes back as "ab".
            while ((line = bufReader.readLine()) != null) {
                result.append(line);
            }

        } catch (Exception e) {
            // On any failure the text read so far is returned, which may be empty or partial, with
            // no error reaching the caller.
            e.getMessage();
        } finally {
            try {
                if (inputReader != null) {
                    inputReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (Exception e2) {
                //NO need to care
                e2.getMessage();
            }
        }
        return result.toString();
    }


    /**
     * 拷贝文件
     */
    public static boolean copyFile(String from, String to) {
        // Returns true only after the whole stream is copied; any exception is logged and yields
        // false, and both streams are closed either way.
        FileInputStream fin = null;
        FileOutputStream fout = null;
        try {
            fin = new FileInputStream(from);
            // FileOutputStream creates the target or truncates an existing one.
            fout = new FileOutputStream(to);
            copyStream(fin, fout);
            return true;
        } catch (Exception e) {
            Log.e("AssetUtils", "", e);
        } finally {
            closeQuietly(fin);
            closeQuietly(fout);
        }
        return false;
    }

    /**
     * Accepts null and swallows any Throwable thrown by close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable t) {
                // Too bad
            }
        }
    }

}
