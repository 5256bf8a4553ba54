// Stand-in for the QQ connect SDK's IRequestListener (com.tencent.tauth), which cannot be had: the
// outcome of an open API request.
package com.tencent.tauth;

import com.tencent.open.utils.HttpUtils;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

public interface IRequestListener {

	void onComplete(JSONObject response);

	void onIOException(IOException e);

	void onMalformedURLException(MalformedURLException e);

	void onJSONException(JSONException e);

	void onConnectTimeoutException(ConnectTimeoutException e);

	void onSocketTimeoutException(SocketTimeoutException e);

	void onUnknowException(Exception e);

	void onHttpStatusException(HttpUtils.HttpStatusException e);

	void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException e);
}
