/*
 * Decompresses zlib data from one slice of a byte array, either into a new array or streamed to a
 * caller's OutputStream.
 */
package com.tencent.qtcf.update;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.InflaterInputStream;

public class ZlibUtil {
	public static byte[] inflate(byte[] b, int offset, int length) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		inflateTo(b, offset, length, bos);
		return bos.toByteArray();
	}
	public static int inflateTo(byte[] b, int offset, int length, OutputStream os) throws IOException
	{
		// Only b[offset, offset+length) is read, and the default Inflater expects a zlib header.
		InflaterInputStream iis = new InflaterInputStream(new ByteArrayInputStream(b, offset, length));
		byte[] buf = new byte[2048];
		int lentot = 0;
		try
		{
			while (true)
			{
				int len = iis.read(buf);
				if (len < 0) break;
				os.write(buf, 0, len);
				lentot += len;
			}
		}
		finally
		{
			// Only the inflater stream is closed, so os stays open for the caller.
			iis.close();
		}
		
		// Counts decompressed bytes, not the compressed length.
		return lentot;
	}
	
}
