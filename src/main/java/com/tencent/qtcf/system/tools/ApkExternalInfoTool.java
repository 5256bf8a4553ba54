/*
 * Reads key-value properties stored in the ZIP archive comment of an APK. getExternalProperty
 * opens the file read-only. readZipComment then scans backwards from the end for the
 * end-of-central-directory record and returns the comment bytes. ExternalInfo parses those bytes
 * into a Properties table, and the requested name is looked up there. ZipLong and ZipShort provide
 * the little-endian decoding of the signature and of the 2-byte fields.
 */
package com.tencent.qtcf.system.tools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ProtocolException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipException;

/**
 * 用于解析APK(ZIP)注释中外部信息的工具类
 * 
 * 格式如下：
 *   <codes><comment>0x96FA(2字节)</comment><comment_len>N(2字节)</comment_len><comment>rawData(M字节)</comment></codes>
 */
public final class ApkExternalInfoTool {
	protected static final ZipLong endOfCentralDirSignature = new ZipLong(0x06054b50);
	
	/**
	 * Protocol Header
	 */
	private static ZipShort protocolHeader = new ZipShort(0x96FA); 
	
	/**
	 * Returns null when the archive has no comment or the key is absent. A comment without the
	 * expected header raises ProtocolException, and the file is closed in finally either way.
	 */
	public static String getExternalProperty(File apk, String name) throws IOException
	{
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(apk, "r");
			byte[] comment = readZipComment(raf);
			if(comment == null) return null;
			ExternalInfo info = new ExternalInfo();
			info.parse(comment);
			return info.properties.getProperty(name);
		} finally {
			if(raf != null) {
				raf.close();
			}
		}
	}
	
	/**
	 * Read the comment field of the ZIP file.
	 * Zip files can contain a comment at the very end (in the zip file
	 * footer)
	 */
	private static byte[] readZipComment(RandomAccessFile raf)
		throws IOException
	{
		byte[] comment = null;
		//Read end of central directory record
		// the record is 22 bytes long without a comment; search backwards from there
		long pos = raf.length() - 22;
		// Files shorter than 22 bytes are rejected before anything is read.
		if (pos < 0) {
			throw new ZipException("archive is not a ZIP archive");
		}
		raf.seek(pos);
		boolean found = false;
		byte[] sig = endOfCentralDirSignature.toBytes();//PK - 0x50 4b 05 06
		int c = raf.read();
		while (c != -1) {
			// Reads up to four bytes starting at pos; on any mismatch the scan steps back one byte
			// and retries, and after passing the file start it ends with ZipException.
			if (c == sig[0] && raf.read() == sig[1] && raf.read() == sig[2] && raf.read() == sig[3]) {
				found = true;
				break;
			}
			pos--;
			if (pos < 0) {
				break;
			}
			raf.seek(pos);
			c = raf.read();
		}

		if (!found) {
			throw new ZipException("archive is not a ZIP archive");
		}

		// In the end-of-central-directory record, the 2-byte comment length sits 20 bytes after
		// the start of the signature, and the comment follows it directly. A length of 0 yields
		// null.
		long off = pos + 4 + 16; //comment length's offset 
		raf.seek(off);
		byte[] lenntry = new byte[2];
		raf.readFully(lenntry);
		int tmpEntry = new ZipShort(lenntry).getValue();
		if(tmpEntry == 0) {
			return null;
		}
		comment = new byte[tmpEntry];
		raf.read(comment);
		return comment;
	}
	
	/**
	 * Comment layout after the 2-byte header: a 2-byte little-endian length L, then L bytes in
	 * Properties file format, then any remaining bytes, which are kept in otherData.
	 */
	private static class ExternalInfo {
		Properties properties = new Properties();
		byte[] otherData;
		
		void parse(byte[] comment) throws IOException { 
			if(comment != null) {
				ByteBuffer bbuf = ByteBuffer.wrap(comment);
				//有效性
				byte[] protoHead = new byte[protocolHeader.toBytes().length];
				bbuf.get(protoHead);
				if( !protocolHeader.equals( new ZipShort(protoHead) ) ) 
					throw new ProtocolException("unknow protocl ["+Arrays.toString(comment)+"]");
				
				//初始化属性表
				if(comment.length - protoHead.length > 2) {
					byte[] lengthByts = new byte[2];
					bbuf.get(lengthByts);
					int length = new ZipShort(lengthByts).getValue();
					if ((comment.length-protoHead.length-2) >= length) {
						byte[] propertiesData = new byte[length];
						bbuf.get(propertiesData);
						properties.load(new ByteArrayInputStream(propertiesData));
						
						//剩余其它字节
						int remaining = comment.length-protoHead.length-length-2;
						if(remaining > 0) {
							otherData = new byte[remaining];
							bbuf.get(otherData);
						}
					}
				}
			}
		}

		@Override
		public String toString() {
			return "ApkExternalInfo [p=" + properties + ", otherData="
					+ Arrays.toString(otherData) + "]";
		}
	}
}
