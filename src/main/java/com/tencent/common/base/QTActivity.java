/*
 * Base activity that fixes the setup order for its subclasses. The final onCreate starts the
 * timer, calls the onPrepare hook, then takes one of two paths: it redirects to
 * defaultActivityClass, or it logs a page-open event, optionally registers with EventBus and
 * builds the layout. The layout's R.id.qt_content view becomes contentContainer, which subclasses
 * fill. Each lifecycle callback calls the matching App dispatch method after the platform call.
 * onResume and onPause report page begin and end through MtaHelper. Outside debug mode, exceptions
 * from several platform callbacks are logged instead of thrown.
 */
package com.tencent.common.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.common.R;
import com.tencent.common.config.AppConfig;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.stat.common.StatCommonHelper;
import com.tencent.wegame.common.activity.StatusBarHelper;
import com.tencent.wegame.common.permission.PermissionUtils;

import java.util.Properties;

import org.greenrobot.eventbus.EventBus;

/**
 * 实现mta的埋点上报
 */
public class QTActivity extends FragmentActivity {

	/**
	 * Static and shared by every instance: once set through setSkipLaunchRedirect, each activity
	 * created afterwards skips the redirect branch in onCreate.
	 */
	private static volatile boolean skipLaunchRedirect;

	/**
	 * When non-null, onCreate starts this class and finishes instead of building its own content,
	 * unless a bypass applies.
	 */
	private static Class<? extends QTActivity> defaultActivityClass;

	private boolean visible;
	private boolean eventBusRegistered;
	/**
	 * Set first in onDestroy, so isFinishingOrDestroyed already reports true while the platform
	 * tears down fragments and views.
	 */
	private volatile boolean destroyed;

	/**
	 * Uses the runtime subclass name, so log lines written by this base class carry the concrete
	 * screen's name.
	 */
	protected String logTag = getClass().getSimpleName();

	private PerformanceTool performanceTool = new PerformanceTool();

	protected Activity activity = this;

	protected LayoutInflater layoutInflater;

	protected ViewGroup contentContainer;

	protected View contentView;

	// called right after super.onCreate
	protected void onPrepare(Bundle savedInstanceState) {
	}

	protected void onBeforeFinish() {
	}

	protected boolean needsEventBus() {
		return false;
	}

	protected boolean supportsStatusBar() {
		return true;
	}

	protected boolean fitsSystemWindows() {
		return true;
	}

	protected int getLayoutId() {
		return fitsSystemWindows() ? R.layout.qt_activity_linearlayout_with_fitsystem
				: R.layout.qt_activity_linearlayout;
	}

	/**
	 * A null page name falls back to the value StatCommonHelper.h gives for this activity;
	 * reportPagePause makes the same choice, so begin and end events carry the same name.
	 */
	protected void reportPageResume() {
		String pageName = getPageName();
		if (pageName == null) {
			MtaHelper.trackBeginPage(this, StatCommonHelper.h(this));
		} else {
			MtaHelper.trackBeginPage(this, pageName);
		}
	}

	protected void reportPagePause() {
		String pageName = getPageName();
		if (pageName == null) {
			MtaHelper.trackEndPage(this, StatCommonHelper.h(this));
		} else {
			MtaHelper.trackEndPage(this, pageName);
		}
	}

	public boolean isFinishingOrDestroyed() {
		return destroyed || isFinishing();
	}

	public boolean isVisible() {
		return visible;
	}

	public View getContentView() {
		return contentView;
	}

	public String getPageName() {
		return null;
	}

	public static void setSkipLaunchRedirect(boolean skipFlag){
		skipLaunchRedirect = skipFlag;
	}

	/**
	 * Final, so subclasses hook in through onPrepare, needsEventBus and initContentView rather
	 * than overriding it.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		performanceTool.markStart();

		super.onCreate(savedInstanceState);

		visible = true;

		layoutInflater = LayoutInflater.from(this);

		onPrepare(savedInstanceState);

		// The normal path runs when the subclass bypasses, the static skip flag is set, or no
		// default class exists; the redirect branch leaves contentContainer and contentView null.
		if(isRedirectBypassed() || skipLaunchRedirect || defaultActivityClass == null){
			Properties prop = new Properties();
			prop.setProperty("name", getClass().getName());
			MtaHelper.traceEvent("open_page", prop);
			TLog.info(logTag, "IntentData:" + getIntent().getData());
			if (needsEventBus()) {
				registerEventBus();
			}
			initContentView();
			App.getInstance().dispatchActivityCreated(this, savedInstanceState);
		} else {
			startActivity(new Intent(this, defaultActivityClass));
			// finish also runs onBeforeFinish, so that hook fires even for a redirected instance.
			finish();
		}
	}

	protected void initContentView(){
		if (supportsStatusBar()) {
			if (StatusBarHelper.isSupportStatusBar()) {
				StatusBarHelper.setStatusBarTextColor(getWindow());
			}
		}
		// A layout id of 0 skips setContentView entirely, and a layout without R.id.qt_content
		// leaves contentContainer null, which subclasses must then handle.
		if (getLayoutId() != 0) {
			setContentView(getLayoutId());

			View v = findViewById(R.id.qt_content);
			if (v != null) {
				contentContainer = (ViewGroup) v;
			}
		}
	}

	protected boolean isRedirectBypassed() {
		return false;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Id 0 goes straight to the platform. Any other layout is inflated against a detached
		// FrameLayout so its root layout params are kept, then routed through setContentView(View)
		// so performanceTool and subclasses see every layout; the root's own params are put back
		// afterwards.
		if (layoutResID == 0) {
			super.setContentView(layoutResID);
		} else {
			View view = layoutInflater.inflate(layoutResID, new FrameLayout(this), false);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			setContentView(view);
			view.setLayoutParams(params);
		}
	}

	@Override
	public void setContentView(View view) {
		performanceTool.trackLayout(this, view);
		super.setContentView(view);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		TLog.info(logTag, "onNewIntent");
	}

	@Override
	public void onStart() {
		super.onStart();

		// visible is true from onStart until onStop, and the acquire here is balanced by the
		// release in onStop.
		visible = true;

		AppVisibleObservable.getInstance().acquire();
		App.getInstance().dispatchActivityStarted(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		reportPageResume();
		App.getInstance().dispatchActivityResumed(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		reportPagePause();
		App.getInstance().dispatchActivityPaused(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		visible = false;

		AppVisibleObservable.getInstance().release();
		App.getInstance().dispatchActivityStopped(this);
	}

	@Override
	public void onDestroy() {
		destroyed = true;

		// Outside debug mode a failure in the platform teardown is only logged, so the App
		// dispatch and the EventBus unregister below still run.
		try {
			super.onDestroy();
		} catch (Exception e) {
			if (AppConfig.isDebugMode()) {
				throw e;
			} else {
				TLog.logException(e);
			}
		}
		
		App.getInstance().dispatchActivityDestroyed(this);

		if (eventBusRegistered) {
			try {
				EventBus.getDefault().unregister(this);
			} catch (Exception e) {
				TLog.logException(e);
			}
		}
	}

	@Override
	public void finish() {
		onBeforeFinish();
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Any Throwable from the platform back handling is logged and swallowed, whatever the
		// build mode.
		try {
			super.onBackPressed();
		} catch (Throwable e) {
			TLog.logException(e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		TLog.info(logTag, "onActivityResult " + this.getClass().getSimpleName()
				+ " :" + requestCode + "," + resultCode + "," + data);

		visible = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		App.getInstance().dispatchActivitySaveInstanceState(this, outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		try {
			super.onRestoreInstanceState(state);
		} catch (Exception e) {
			if (AppConfig.isDebugMode()) {
				throw e;
			} else {
				TLog.logException(e);
			}
		}
	}

	private void registerEventBus() {
		if (!eventBusRegistered) {
			try {
				EventBus.getDefault().register(this);
			} catch (Exception e) {
				TLog.logException(e);
			}
			// The flag is set after the attempt whether or not register threw, so onDestroy calls
			// unregister in both cases and logs any failure there.
			eventBusRegistered = true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// PermissionUtils gets the result first; the platform handler runs only when it returns
		// false.
		if (!PermissionUtils.onRequestPermissionsResult(this, requestCode,
				permissions, grantResults)) {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}
}
