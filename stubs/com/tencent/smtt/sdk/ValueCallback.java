// Stand-in for the X5 web view SDK's ValueCallback (com.tencent.smtt.sdk), which cannot be had:
// hands one value back, as android.webkit.ValueCallback does.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {

	void onReceiveValue(T value);
}
