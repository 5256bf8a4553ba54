package com.tencent.common.network;

import java.net.HttpURLConnection;

/**
 * Reads the answer of an HTTP request from its connection (headers and status) and returns the
 * request's result code (0 for success).
 */
public interface ResponseHeaderHandler {
    int handleResponse(HttpURLConnection connection);
}
