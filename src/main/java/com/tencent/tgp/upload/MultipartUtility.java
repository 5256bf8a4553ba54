package com.tencent.tgp.upload;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * This utility class provides an abstraction layer for sending multipart HTTP
 * POST requests to a web server.
 * 
 */
public class MultipartUtility {

	public static class Resp {
		public Map<String, String> fields = new HashMap<>();
	}

	private final String boundary;
	private HttpURLConnection connection;
	private OutputStream outputStream;
	private String charset;
	private PrintWriter writer;

	/**
	 * This constructor initializes a new HTTP POST request with content type is
	 * set to multipart/form-data
	 *
	 * @param requestURL
	 * @param charset
	 * @throws IOException
	 */
	public MultipartUtility(String requestURL, String charset)
			throws IOException {
		this.charset = charset;

		// creates a unique boundary based on time stamp
		boundary = "---" + Long.toHexString(System.currentTimeMillis());
		connection = (HttpURLConnection) new URL(requestURL).openConnection();
		connection.setUseCaches(false);
		connection.setDoOutput(true); // indicates POST method
		// Must be set before getOutputStream, which opens the connection and fixes the headers.
		connection.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + boundary);

		outputStream = connection.getOutputStream();
		// Autoflush is on, so each println is pushed to the stream at once.
		writer = new PrintWriter(new OutputStreamWriter(outputStream, charset),
				true);
	}

	public interface ProgressListener {
	}
}
