// Stand-in for the push SDK's XGIOperateCallback (com.tencent.android.tpush), which cannot be had:
// the result of a register or unregister call.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
