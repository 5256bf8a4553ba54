package com.tencent.qt.alg.util;

import android.graphics.Bitmap;

import com.tencent.qt.alg.crypt.MD5;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//文件操作工具类
public class FileUtils {

	/**
	 * copy file_src to file_out
	 * @param file_src source file
	 * @param file_out target file
	 * @return whether the copy succeeded
	 */
	public static boolean copyFile(File file_src, File file_out) {
		if(file_src.exists()) {
			try {
				return copyStream(new FileInputStream(file_src), new FileOutputStream(file_out));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public static boolean copyStream(InputStream is, OutputStream os) {
		try {
			byte[] buf = new byte[2048];
			for(;;) {
				int len = is.read(buf);
				if(len == -1) { break; }
				if(len >0 ) { os.write(buf, 0, len); }
			}				
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ResCloser.close(is);
			ResCloser.close(os);
		}
		return false;
	}
	
	/**
	 * Reads bytes from a file.
	 *
	 * @param file the file to read.
	 * @return the read bytes.
	 * @throws IOException if an exception occurs during reading.
	 */
	public static byte[] readBytes(File file) throws IOException {
		final int bufferSize = (int) file.length();
		if(bufferSize == 0) {
			return new byte[0];
		}

		BufferedInputStream responseInput = null;
		try {
			FileInputStream mFileInput = new FileInputStream(file);
			responseInput = new BufferedInputStream(mFileInput);

			byte[] buffer = new byte[bufferSize];
			responseInput.read(buffer);
			return buffer;
		}finally {
			ResCloser.close(responseInput);
		}
	}

	/**
	 * Compute MD5 of a file.
	 * 
	 * @param file the file to process.
	 * @return the MD5 result.
	 * @throws IOException if an I/O error occurs during reading this file.
	 */
	public static byte[] computeMd5(File file) throws IOException {
		BufferedInputStream inputStream = null;
		try {
			inputStream = new BufferedInputStream(new FileInputStream(file));
			return MD5.md5(inputStream);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}
	
    /**
     * save bitmap to file
     *  
     * @param bitmap the bitmap to save
     * @param filePath the target file
     * @return result
     */
    public static boolean saveBitmap(Bitmap bitmap, File filePath, Bitmap.CompressFormat compressFormat, int compressQuality) {  
        if (bitmap == null || filePath == null) {  
            return false;  
        }  
  
        FileOutputStream out = null;  
        try {  
        	File parentFile = filePath.getParentFile();
            if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {  
                return false;  
            }  
            
            out = new FileOutputStream(filePath.getAbsolutePath());
            compressFormat = compressFormat == null ? Bitmap.CompressFormat.JPEG : compressFormat; 
            compressQuality = compressQuality < 0 || compressQuality > 100 ? 100 : compressQuality;
            bitmap.compress(compressFormat, compressQuality, out);  
            return true;  
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally {  
            ResCloser.close(out);  
        }  
          
        return false;  
    }
}
