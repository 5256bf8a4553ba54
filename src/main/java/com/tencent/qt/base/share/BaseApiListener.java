/*
 * Implements the Tencent request-listener callbacks by turning each outcome into an Android
 * Message and posting it to a handler owned by the instance. Every callback builds a Bundle with
 * two string entries: "title" names the callback that fired, and "response" carries either the
 * JSON text of a successful reply or the exception's message. The handler is created along with
 * the instance, so messages go to the looper of the thread that constructed the listener. Its
 * handleMessage only calls the base implementation.
 */
package com.tencent.qt.base.share;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IRequestListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseApiListener implements IRequestListener {
	private String scope = "all";
	private Boolean enabled = false;
	private Activity activity;
	/**
	 * The no-argument Handler constructor binds to the calling thread's Looper, so constructing
	 * this listener on a thread without a prepared Looper throws.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};

	/**
	 * Replaces the default scope "all" with the given value, which may be null; the primitive flag
	 * is autoboxed into the Boolean field.
	 */
	public BaseApiListener(String _scope, boolean _enabled, Activity activity) {
		scope = _scope;
		enabled = _enabled;
		this.activity = activity;
	}

	@Override
	public void onComplete(JSONObject response) {
		// A null response throws NullPointerException at toString before any message is posted.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("response", response.toString());
		bundle.putString("title", "onComplete");
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	@Override
	public void onIOException(final IOException e) {
		// Every error callback below repeats this pattern; getMessage may return null, and the
		// Bundle then stores a null string under "response".
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("response", e.getMessage());
		bundle.putString("title", "onIOException");
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	@Override
	public void onMalformedURLException(final MalformedURLException e) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("response", e.getMessage());
		bundle.putString("title", "onMalformedURLException");
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	@Override
	public void onJSONException(final JSONException e) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("response", e.getMessage());
		bundle.putString("title", "onJSONException");
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void onConnectTimeoutException(
			final ConnectTimeoutException e) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("response", e.getMessage());
		bundle.putString("title", "onConnectTimeoutException");
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	@Override
	public void onSocketTimeoutException(final SocketTimeoutException e) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("response", e.getMessage());
		bundle.putString("title", "onSocketTimeoutException");
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	@Override
	public void onUnknowException(final Exception e) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("response", e.getMessage());
		bundle.putString("title", "onUnknowException");
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	@Override
	public void onHttpStatusException(final HttpUtils.HttpStatusException e) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("response", e.getMessage());
		bundle.putString("title", "onHttpStatusException");
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	@Override
	public void onNetworkUnavailableException(final HttpUtils.NetworkUnavailableException e) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("response", e.getMessage());
		bundle.putString("title", "onNetworkUnavailableException");
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

}
