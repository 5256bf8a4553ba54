// Stand-in for the QQ connect SDK's HttpUtils (com.tencent.open.utils), which cannot be had: the two
// failures its requests report.
package com.tencent.open.utils;

public class HttpUtils {

	public static class HttpStatusException extends Exception {
		public HttpStatusException(String message) {
			super(message);
		}
	}

	public static class NetworkUnavailableException extends Exception {
		public NetworkUnavailableException(String message) {
			super(message);
		}
	}
}
