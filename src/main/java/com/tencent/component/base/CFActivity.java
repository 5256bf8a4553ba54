package com.tencent.component.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import com.tencent.common.base.QTActivity;
import com.tencent.common.log.TLog;

public class CFActivity extends QTActivity {

	private boolean resumed;

	/**
	 * A ready view from getContentView() wins over the layout id from getLayoutResId().
	 * setupContent() runs either way. initData, initListeners and initOthers run only once some
	 * content was set, a screen's own getLayoutId() (set by the base class) included.
	 */
	@Override
	protected void initContentView() {
		super.initContentView();

		View contentView = getContentView();
		int layoutResId = getLayoutResId();
		boolean initSucceed = true;

		if (contentView != null) {
			setContentView(contentView);
		} else if (layoutResId != 0) {
			setContentView(layoutResId);
		} else if (getLayoutId() == super.getLayoutId()) {
			TLog.d("CFActivity", "null content view");
			initSucceed = false;
		}

		setupContent();

		if (initSucceed) {
			initData();
			initListeners();
			initOthers();
		}
	}

	/* 返回布局资源id，getContentView()为空时使用 */
	protected int getLayoutResId() {
		return 0;
	}

	/* 初始化数据，在setContentView之后、initListeners和initOthers之前调用 */
	protected void initData() {}

	/* 初始化监听器 */
	protected void initListeners() {}

	/* 其他初始化 */
	protected void initOthers() {}

	/* 在setContentView之后调用 */
	protected void setupContent() {}

	@Override
	public void onPause() {
		this.resumed = false;
		super.onPause();
	}

	/**
	 * Font scale is forced back to 1 on every resume, so the system font size setting never
	 * enlarges text here.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// 在这设置字体不变大
		Resources res = getResources();
		Configuration config = res.getConfiguration();
		config.fontScale = 1;// 设置正常字体大小的倍数
		res.updateConfiguration(config, res.getDisplayMetrics());// 设置正常字体的大小

		this.resumed = true;
	}

	@Override
	public void onDestroy() {
		onBeforeFinish();
		super.onDestroy();
	}
}
