/*
 * Avatar uploader for the hex Comm protocol, using command 1, marker 0x09, sub-marker 0x32 and a
 * URL from header_upload_host with a fallback. buildCommField writes the marker, uin, raw
 * session-id bytes, a length-prefixed signature, the md5, dimensions, format, file name, the
 * sub-marker and a trailing zero. parseResponse expects the same marker followed by a status byte;
 * on status 0 it skips one number, then reads a server id and an optional md5 into an
 * UploaderResult. UploaderResult is also the success payload used by both chat uploaders.
 */
package com.tencent.qt.sns.pic;

import android.text.TextUtils;

import com.tencent.qt.alg.util.FileUtils;
import com.tencent.qt.alg.util.IOUtils;
import com.tencent.qt.alg.util.StringUtils;
import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qtcf.step.CFContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import oicq.wlogin_sdk.request.Ticket;

public class CCustomUserHeadUploader extends CAbsImageUploader {

	public int getSubMarker() {
		return 0x32;
	}

	@Override
	public String buildCommField(UploadImageItem item) {
		AuthorizeSession authorizeSession = AuthorizeSession.getInstance();
		String commField;
		if (AuthorizeSession.getInstance() == null) {
			commField = "";
		} else {
			byte[] st = AuthorizeSession.getInstance().getSig();
			byte[] token = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			baos.write(getMarker());
			commField = null;
			try {
				IOUtils.writeNumber(baos, authorizeSession.getUin(), true);
				// The session id bytes are written with no length prefix or terminator.
				baos.write(authorizeSession.getSessionId().getBytes("utf8"));
				if (st != null) {
					token = st;
					if (token != null) {
						baos.write(token.length);
						baos.write(token);
					}
				}

				File file = new File(item.filePath);
				token = FileUtils.computeMd5(file);
				baos.write(token);

				IOUtils.writeNumber(baos, item.width, true);
				IOUtils.writeNumber(baos, item.height, true);
				baos.write(item.format);
				IOUtils.writeStringCharsetOrdered(baos, file.getName(), "utf-8", true);
				IOUtils.writeNumber(baos, getSubMarker(), true);
				IOUtils.writeNumber(baos, 0);
				commField = StringUtils.bytesToHex(baos.toByteArray());
			} catch (IOException e) {

			}
		}

		return commField;
	}

	@Override
	public String getUploadUrl() {
		String url = AppConfig.properties.getProperty("header_upload_host");
		if (TextUtils.isEmpty(url)) {
			url = "http://avatar-upload.example/cgi-bin/picupload";
		}
		return url;
	}

	@Override
	public int getCommand() {
		return 1;
	}

	public int getMarker() {
		return 0x09;
	}

	@Override
	protected int parseResponse(byte[] data) throws IOException {
		int ret = -1;
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		int temp = bais.read();
		if (temp == getMarker()) {
			temp = bais.read();
			// Status 0 and any status other than 1 or 9 give 0; statuses 1 and 9 give -1 with a
			// message.
			ret = 0;
			if (temp == 0) {
				// The first number of a success reply is read and discarded before the server id.
				IOUtils.readNumber(bais, true);
				UploaderResult result = new UploaderResult();
				result.serverId = IOUtils.readNumber(bais, true);

				temp = bais.read();
				if (temp > 0) {
					result.md5Bytes = new byte[temp];
					bais.read(result.md5Bytes);
				}

				setCallbackData(result);
			} else if (temp == 1) {
				setCallbackData("上传失败");
				ret = -1;
			} else if (temp == 9) {
				setCallbackData("非房间所有者，权限不够");
				ret = -1;
			}
		}
		return ret;
	}

	/**
	 * Success payload handed to the callback; fields a given reply does not fill stay null or 0.
	 */
	public static class UploaderResult {
		public byte[] urlBytes;
		public byte[] md5Bytes;
		public byte[] extraBytes;
		public long serverId;
	}

}
