/*
 * Shows a progress dialog on the given Context while the merged loading state is active and
 * dismisses it when loading ends. It shows a toast on timeout and ignores network errors.
 */
package com.tencent.qt.sns.datacenter.ex;

import android.content.Context;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.QTProgressDialog;

public class BasicDataListener extends ShareDataListner 
{
	private QTProgressDialog progressDialog = null;
	
	private Context context;
	public BasicDataListener(Context context) {
		this.context = context;
	}
	
	@Override
	public void onNetworkError() {
	}
	
	@Override
	public void onLoadingState(boolean loading) {
		if(loading) {
			// Holds at most one dialog: a repeated true keeps the existing dialog.
			if(progressDialog == null) {
				progressDialog = QTProgressDialog.showWithTimeout(context, context.getResources().getString(R.string.loading_from_net), 20.0F);
				// showWithTimeout may return null. The field then stays null, so the next true
				// tries again.
				if(progressDialog != null)
					progressDialog.showWithAnimation();
			}
		} else {
			if(progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
	
	@Override
	public void onTimeout() {
        UIUtil.showToast(context, "网络连接超时", false);
	}
}
