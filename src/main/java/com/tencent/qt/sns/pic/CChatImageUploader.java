/*
 * Chat-picture uploader for the hex Comm protocol, using command 2, marker byte 0x06 and a URL
 * from the chat_upload_host property with a fallback. buildCommField serializes the marker, uin,
 * two zero numbers, the login signature, the file md5 written twice, dimensions, format, file name
 * and path into a hex string. parseResponse reads a reply with the same marker and fills an
 * UploaderResult with URL, md5 and extra byte strings.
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

public class CChatImageUploader extends CAbsImageUploader {

	@Override
	public String getUploadUrl() {
		String url = AppConfig.properties.getProperty("chat_upload_host");
		if (TextUtils.isEmpty(url)) {
			url = "http://chat-upload.example/cgi-bin/chat_picupload";
		}
		return url;
	}

	@Override
	public int getCommand() {
		return 2;
	}

	public int getMarker() {
		return 0x06;
	}

	@Override
	public int uploadImage(String file, int width, int height, byte format) {
		UploadImageItem item = new UploadImageItem();
		item.filePath = file;
		item.width = width;
		item.height = height;
		item.format = format;
		return uploadItem(item);
	}

	@Override
	protected String buildCommField(UploadImageItem item) {
		AuthorizeSession authorizeSession = AuthorizeSession.getInstance();
		String commField = "";
		// With no session the Comm field is empty, and the base class still posts it.
		if (AuthorizeSession.getInstance() == null) {
			return commField;
		} else {
			byte[] st = AuthorizeSession.getInstance().getSig();
			byte[] token = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// The marker leads both request and reply; parseResponse ignores any reply whose first
			// byte differs.
			baos.write(getMarker());
			// Stays null if any write throws, so the post then carries a null Comm.
			commField = null;
			try {
				IOUtils.writeNumber(baos, authorizeSession.getUin(), true);
				IOUtils.writeNumber(baos, 0L);
				IOUtils.writeNumber(baos, 0L);
				if (st != null) {
					token = st;
					if (token != null) {
						// The signature gets a one-byte length prefix. write(int) keeps only the
						// low 8 bits, so a length of 300 would be written as 44.
						baos.write(token.length);
						baos.write(token);
					}
				}

				File file = new File(item.filePath);
				token = FileUtils.computeMd5(file);
				baos.write(token);

				baos.write(token);

				IOUtils.writeNumber(baos, item.width, true);
				IOUtils.writeNumber(baos, item.height, true);
				baos.write(item.format);
				IOUtils.writeStringCharsetOrdered(baos, file.getName(), "utf-8", true);

				IOUtils.writeString(baos, item.filePath);
				commField = StringUtils.bytesToHex(baos.toByteArray());
			} catch (IOException e) {
			}
		}
		return commField;
	}

	@Override
	protected int parseResponse(byte[] data) throws IOException {
		int ret = -1;
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		// Each variable field in the reply is a length byte followed by that many bytes. A length
		// of 0, or -1 at end of stream, leaves the field null.
		int temp = bais.read();
		if (temp == getMarker()) {
			long p = IOUtils.readNumber(bais);
			// Status 0 and any status other than 1 or 9 give 0. Statuses 1 and 9 give -1 and store
			// a message as callback data.
			ret = 0;
			if (p == 0) {
				CCustomUserHeadUploader.UploaderResult result = new CCustomUserHeadUploader.UploaderResult();
				temp = bais.read();
				if (temp > 0) {
					result.urlBytes = new byte[temp];
					bais.read(result.urlBytes);
				}
				temp = bais.read();
				if (temp > 0) {
					result.md5Bytes = new byte[temp];
					bais.read(result.md5Bytes);
				}
				temp = bais.read();
				if (temp > 0) {
					result.extraBytes = new byte[temp];
					bais.read(result.extraBytes);
				}
				setCallbackData(result);
			} else if (p == 1) {
				setCallbackData("上传失败");
				ret = -1;
			} else if (p == 9) {
				setCallbackData("非房间所有者，权限不够");
				ret = -1;
			}
		}
		return ret;
	}

}
