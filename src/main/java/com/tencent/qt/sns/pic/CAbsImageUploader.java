/*
 * Uploads one image file as a multipart POST through a per-instance QTHttpClient and reports the
 * outcome through a Callback. uploadImage packs its arguments into an UploadImageItem, and
 * uploadItem posts version, command, uin, file name and a subclass-built hex "Comm" field along
 * with the file. IUResponseHandler checks the reply headers, hex-decodes Comm and gives the bytes
 * to the subclass parseResponse. The URL, command number, Comm encoding and response parsing all
 * come from subclasses. Outcomes are reported through notifyCompleted, which also logs failures to
 * MTA.
 */
package com.tencent.qt.sns.pic;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.network.Network;
import com.tencent.common.network.QTHttpClient;
import com.tencent.common.network.ResponseHeaderHandler;
import com.tencent.qt.alg.util.StringUtils;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.http.NameValuePair;

public abstract class CAbsImageUploader {
	/**
	 * Form field pair whose long and boolean values are stored as String.valueOf text, so 1L
	 * becomes "1".
	 */
	public static class FormNameValueItem implements NameValuePair {
		String name;
		String value;

		public FormNameValueItem(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public FormNameValueItem(String name, long value) {
			this.name = name;
			this.value = String.valueOf(value);
		}

		public FormNameValueItem(String name, boolean value) {
			this.name = name;
			this.value = String.valueOf(value);
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getValue() {
			return value;
		}
	}

	public static class UploadImageItem {
		String filePath;
		int width;
		int height;
		byte format;
	}

	public interface Callback {
		void onProgress(int progress);

		void onCompleted(int result, Object errorMessage);
	}

	private Callback callback;
	/**
	 * Set by subclasses while parsing a reply and passed as the second argument of onCompleted
	 * after a handled response, so it carries either a result object or a failure message.
	 */
	private Object callbackData;

	protected void setCallbackData(Object callbackData) {
		this.callbackData = callbackData;
	}

	protected QTHttpClient httpClient = new QTHttpClient(Network.getInstance());

	/**
	 * Converts bytes sent into a whole percentage; for example, 512 of 2048 gives (512/2048)*100 =
	 * 25.
	 */
	private QTHttpClient.OnPostProgressListener progressListener = new QTHttpClient.OnPostProgressListener() {
		@Override
		public void onPostProgress(QTHttpClient httpClient, int total, int sent) {
			if (callback != null) {
				callback.onProgress((int) (((float) sent / total) * 100));
			}
		}
	};

	/**
	 * Any client error ends the upload with the client's own error code and a network-check
	 * message.
	 */
	private QTHttpClient.OnErrorListener errorListener = new QTHttpClient.OnErrorListener() {
		@Override
		public void onError(QTHttpClient httpClient, int error, int errorType) {
			notifyCompleted(error, "上传图片失败，请检查网络是否正常");
		}
	};

	/**
	 * The listeners are registered once, so every upload made by this instance reuses the same
	 * client and listeners.
	 */
	public CAbsImageUploader() {
		httpClient.setOnErrorListener(errorListener);
		httpClient.setOnPostProgressListener(progressListener);
	}

	public int uploadImage(String file, int width, int height, byte format) {
		UploadImageItem item = new UploadImageItem();
		item.filePath = file;
		item.width = width;
		item.height = height;
		item.format = format;
		return uploadItem(item);
	}

	public abstract String getUploadUrl();

	public abstract int getCommand();

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Result 0 means success; every non-zero result is also sent as an MTA event with the code
	 * under "error".
	 */
	protected void notifyCompleted(int result, Object errorMessage) {
		TLog.info("ImageUploader", "onError(" + result + ") " + errorMessage);
		if (result != 0) {
			Properties eventInfo = new Properties();
			eventInfo.put("error", "" + result);
			MtaHelper.traceEvent("个人头像上传失败", eventInfo);
		}
		if (callback != null) {
			callback.onCompleted(result, errorMessage);
		}
	}

	protected abstract String buildCommField(UploadImageItem item);

	protected abstract int parseResponse(byte[] data) throws IOException;

	/**
	 * Returns -1 for a missing file, otherwise the client's post result. Codes -5, -2, -3 and -6
	 * are reported here as network failures, while other non-zero codes get no callback from this
	 * method.
	 */
	protected int uploadItem(UploadImageItem item) {
		int err = 0;
		String url = getUploadUrl();
		String comm = buildCommField(item);
		File file = new File(item.filePath);
		if (file == null || !file.exists()) {
			notifyCompleted(-1, "文件没找到");
			return -1;
		}
		String fileName = file.getName();
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		// 版本号
		postParams.add(new FormNameValueItem("Version", 1L));
		// 命令号
		postParams.add(new FormNameValueItem("Cmd", getCommand()));
		// 用户 UIN
		postParams.add(new FormNameValueItem("Uin", AuthorizeSession.getInstance().getUin()));
		// 文件名
		postParams.add(new FormNameValueItem("FileName", fileName));
		postParams.add(new FormNameValueItem("Comm", comm));
		// Completion for a received response is reported by IUResponseHandler, not by this method.
		err = httpClient.post(url, null, postParams, null, "MIME", file, new IUResponseHandler());

		if (err == -5 || err == -2 || err == -3 || err == -6) {
			notifyCompleted(err, "网络异常");
		}
		return err;
	}

	/**
	 * A reply is valid only if Version is 1 and Cmd equals getCommand. A mismatch, an empty Comm,
	 * or any exception gives -4. For example, a missing Version header makes Integer.valueOf
	 * throw, which also ends in -4.
	 */
	protected class IUResponseHandler implements ResponseHeaderHandler {

		@Override
		public int handleResponse(HttpURLConnection connection) {
			int err = -1;
			TLog.debug("ImageUploader", "handle");
			String version = connection.getHeaderField("Version");
			String command = connection.getHeaderField("Cmd");
			connection.getHeaderField("Uin");
			String comm = connection.getHeaderField("Comm");
			try {
				if (Integer.valueOf(version) != 1 || Integer.valueOf(command) != getCommand()) {
					err = -4;
					notifyCompleted(err, "协议格式不符");
					return err;
				}
				if (TextUtils.isEmpty(comm)) {
					err = -4;
					notifyCompleted(err, "协议格式不符");
					return err;
				}
				TLog.debug("ImageUploader", "comm: " + comm);
				// If hexToBytes returns null, err stays -1 and completion is reported with
				// whatever callbackData currently holds.
				byte[] data = StringUtils.hexToBytes(comm);
				if (data != null) {
					err = parseResponse(data);
				}
			} catch (Exception e) {
				TLog.info("ImageUploader", "handleResponse exception: " + e);
				err = -4;
				notifyCompleted(err, "协议格式不符");
				return err;
			}

			// callbackData is passed on failure too, so messages set by parseResponse reach the
			// callback.
			notifyCompleted(err, callbackData);
			return err;
		}

	}

}
