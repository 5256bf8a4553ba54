// Stand-in for the crash-report SDK's UploadHandleListener (com.tencent.feedback.upload), which
// cannot be had: told when a report upload starts and ends.
package com.tencent.feedback.upload;

public interface UploadHandleListener {

	void onUploadStart(int type);

	void onUploadEnd(int type, int status, long bytesReceived, long bytesSent, boolean isSucceed, String info);
}
