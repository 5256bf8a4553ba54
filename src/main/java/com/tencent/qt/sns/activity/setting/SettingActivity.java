/*
 * Settings screen that opens a sub-screen for each row, reports every row click as a statistics
 * event, and saves two on/off switches through MobileCampaignCacheManager. initData fills the
 * logout label, the update badge, the user's name and avatar, and the cache size. A confirmed
 * logout dialog runs onLoggedOut, which logs out the connector, restarts the launch flow and
 * clears cookies and tips. refreshCacheSize measures two directories on a worker thread and stores
 * the sizes on the UI thread. The clear-cache row passes those stored sizes on, and
 * onActivityResult refreshes profile and cache after a child screen returns RESULT_OK.
 * initListeners and initData use views that initLayout looks up, so initLayout has to run before
 * both.
 */
package com.tencent.qt.sns.activity.setting;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.Tips.TipsManager;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.editinfo.EditMyInfoActivity;
import com.tencent.qt.sns.activity.feedback.FeedBackActivity;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.activity.info.ex.mobile_cf.MobileCampaignCacheManager;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.LaunchActivity;
import com.tencent.qt.sns.login.loginservice.ConnectorService;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.profile.OfflineProfile;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.CDirectoryUtil;
import com.tencent.qt.sns.views.SlideSwitch;
import com.tencent.qtcf.common2.IntentBuilder;
import com.tencent.qtcf.step.CFContext;
import com.tencent.sns.im.model.proxyimpl.SNSContact;

import java.io.File;
import java.util.Properties;

/**
 * 设置
 */
public class SettingActivity extends TitleBarActivity implements OfflineProfile.OfflineListener {
	private Button logoutButton;
	private ImageView headIcon;
	private TextView nameText;
	/**
	 * Badge next to the update entry, shown only while the update manager reports a pending
	 * update.
	 */
	private View newSymbol;
	private TextView cacheText;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		logoutButton = (Button) findViewById(R.id.btn_logout);

		findViewById(R.id.setting_item_feedback).setOnClickListener(settingClickListener);
		findViewById(R.id.setting_item_edit_mine).setOnClickListener(settingClickListener);
		findViewById(R.id.setting_item_private).setOnClickListener(settingClickListener);
		findViewById(R.id.setting_item_push).setOnClickListener(settingClickListener);
		findViewById(R.id.setting_item_aboutus).setOnClickListener(settingClickListener);
		findViewById(R.id.comment_container).setOnClickListener(settingClickListener);
		findViewById(R.id.clear_container).setOnClickListener(settingClickListener);
		findViewById(R.id.setting_item_account).setOnClickListener(settingClickListener);

        SlideSwitch ss = ((SlideSwitch) findViewById(R.id.campaign_account_type_filter_switch_view));
        // The stored flag defaults to false when nothing is saved yet, and every slide writes the
        // new state back at once, so the switch and the stored flag stay in step.
        ss.setState(MobileCampaignCacheManager.getEnableFlag(false));
        ss.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void onStateChanged(SlideSwitch slideSwitch, boolean open) {
                MobileCampaignCacheManager.setEnableFlag(open);
            }
        });

		SlideSwitch shortVideoSwitch = ((SlideSwitch) findViewById(R.id.short_video_switch_view));
		// Auto-play defaults to true when nothing is stored, unlike the campaign filter above.
		shortVideoSwitch.setState(MobileCampaignCacheManager.isAutoPlayEnabled(true));
		shortVideoSwitch.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void onStateChanged(SlideSwitch slideSwitch, boolean open) {
				MobileCampaignCacheManager.setAutoPlayEnabled(open);
			}
		});

		headIcon = (ImageView) findViewById(R.id.head_icon);
		nameText = (TextView) findViewById(R.id.tv_myname);
		newSymbol = findViewById(R.id.new_symbol);
		cacheText = (TextView) findViewById(R.id.tv_cache);
	}

	@Override
	public void initContentView() {
		super.initContentView();
		// Records one page-view event each time the content view is built, with no extra
		// properties.
		MtaHelper.traceEvent("设置", (Properties)null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/*
	 * 内部事件监听
	 */
	@Override
	protected void initListeners() {
		super.initListeners();
		logoutButton.setOnClickListener(logoutClickListener);
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		super.initData();
		setTitle(getString(R.string.title_setting));
		// WeChat accounts get the plain label, and every other account type appends its uin, for
		// example uin 12345 gives "退出登录(12345)".
		String logoutText = AuthorizeSession.getInstance().getAccountType() == AccountType.AccountType_WeChat.getValue() ? "退出登录"
				: "退出登录(" + AuthorizeSession.getInstance().getUin() + ")";
		logoutButton.setText(logoutText);
		if (CFContext.getUpdateManager().hasUpdate()) {
			newSymbol.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space in the layout, so the row does
			// not shift when an update appears.
			newSymbol.setVisibility(View.INVISIBLE);
		}
		// false here means the cached avatar is not evicted on the first display; only a return
		// from a child screen forces a reload.
		refreshProfile(false);
		refreshCacheSize();
	}

	@Override
	public void onLoggedOut() {
		// Logs out and restarts before cleanup, so a failing cleanup step cannot block the logout
		// itself.
		ConnectorService.getDefault().logout();
		LaunchActivity.restartForLogout(this);
		// Exceptions from cookie and tips cleanup are printed and swallowed, so the logout event
		// below is still traced.
		try {
			WebUtils.clearCookiesLegacy();
			TipsManager.getInstance().stop();
			TipsManager.getInstance().pauseActivityTips();
		} catch (Exception e) {
			e.printStackTrace();
		}
		MtaHelper.traceEvent("退出登录", (Properties)null);
	}

	/**
	 * 重新启动应用
	 */
	private void restartApp() {
		onLoggedOut();
	}

	/**
	 * 弹出对话框（退出提示,确定，取消）
	 */
	private View.OnClickListener logoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Dialog dialog = UIUtil.showNoticeDialog(SettingActivity.this, new DialogInterface.OnClickListener() {
				// 处理对话框按钮监听
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button logs out; any other button does nothing in this
					// handler.
					if (which == DialogInterface.BUTTON_POSITIVE) {
						restartApp();
					}
				}

			}, "", " 退出登录 ", "取消", "确定");
			// showNoticeDialog can return null, in which case the padding step is skipped; 20 dp
			// is converted to pixels for the current screen density.
			if (dialog != null) {
				TextView tv = (TextView) dialog.findViewById(R.id.tv_tip_content);
				int padding = DeviceManager.dpToPx(activity, 20.0F);
				tv.setPadding(0, padding, 0, padding);
			}
		}
	};
	/**
	 * 设置界面点击监听
	 */
	private View.OnClickListener settingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every case fills the "点击项名称" property, and the single trace after the switch sends
			// it, so each click produces exactly one summary event plus any case-specific event.
			Properties properties = new Properties();
			switch (v.getId()) {
			case R.id.setting_item_feedback: {
				// 意见反馈
				openFeedback();
				properties.setProperty("点击项名称","意见反馈");
				break;
			}
			case R.id.setting_item_account:{
				properties.setProperty("点击项名称","账号管理");
                AccountSettingActivity.start(SettingActivity.this.activity);

				// A separate Properties object, so this event carries only its source and none of
				// the summary properties.
				Properties p = new Properties();
				p.setProperty("from", "设置");
				CFMTAHelper.reportEvent("账号管理_账号管理点击", p);
				break;
			}
			case R.id.setting_item_edit_mine: {
				openEditMyInfo();
				properties.setProperty("点击项名称","编辑我的资料");
				MtaHelper.traceEvent("个人资料点击次数");
				break;
			}
			case R.id.setting_item_private: {
				// 隐私设置
				openPrivacySettings();
				properties.setProperty("点击项名称","隐私设置");
				MtaHelper.traceEvent("隐私设置点击次数");
				break;
			}
			case R.id.setting_item_push:
				openMessagePushSettings();
				properties.setProperty("点击项名称","消息推送设置");
				MtaHelper.traceEvent("消息推送设置点击次数");
				break;
			case R.id.setting_item_aboutus: {
				// 关于我们
				openAboutUs();
				properties.setProperty("点击项名称","关于我们");
				MtaHelper.traceEvent("关于我们点击次数");
				break;
			}
			case R.id.comment_container:
				properties.setProperty("点击项名称","评分按钮");
				// The trace runs only if the market activity starts; a device with no app able to
				// handle the intent gets a toast instead of a crash.
				Intent intent = IntentBuilder.buildMarketIntent(getPackageName());
				try {
					startActivity(intent);
					MtaHelper.traceEvent("是男人就来评价点击");
				} catch (ActivityNotFoundException e) {
					UIUtil.showToast(activity, "未找到市场", false);
				}
				break;
			case R.id.clear_container:
				properties.setProperty("点击项名称","清理缓存");
                // Passes the last measured sizes, which stay 0 until the first background
                // measurement finishes; request code 2 is the value onActivityResult checks for.
                ClearCacheActivity.launch(activity,sdCacheSize,dataCacheSize,2);
				break;
			}
			MtaHelper.traceEvent("统计各项点击次数",properties);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child returning RESULT_OK, whether edit-info (request 1) or clear-cache (request 2),
		// refreshes both the profile and the cache size; only request 2 also counts a cache-clear
		// event.
		if (resultCode == RESULT_OK) {
			refreshProfile(true);
            refreshCacheSize();
            if(2 == requestCode) {
                MtaHelper.traceEvent("清理缓存点击次数");
            }
        }

	}

	/**
	 * Written only inside refreshCacheSize's UI-thread runnable, and read by the clear-cache
	 * click.
	 */
	private long sdCacheSize;
	private long dataCacheSize;

	private void refreshProfile(boolean isRefresh) {
		// Looks up the logged-in user's contact by converting the session uuid with transID; when
		// no contact is found, the name and avatar keep whatever the layout shows.
		SNSContact con = LatteContactManager.getInstance().getContactById(SNSContact.class, SNSContact.transID(AuthorizeSession.getInstance().getUuid()));
        if (con != null) {
            String name = con.userName;
            if (name != null) {
                nameText.setText(name);
            } else {
                nameText.setText("");
            }
            String headUrl = con.getHeadUrl(0);
            // On a refresh, the avatar URL is evicted from the image cache so that a new picture
            // stored under the same URL is fetched again.
            if (isRefresh && headUrl != null) {
                ImageLoader.getInstance().removeFromCache(headUrl);
            }
            if (con.getHeadUrl(0) != null) {
                ImageLoader.getInstance().displayImage(con.getHeadUrl(0), headIcon);
            }
        }
	}

	/**
	 * Walking the cache directories can be slow, so it runs on a new thread each call. The sizes
	 * are measured there; the fields and the label are only updated through runOnUiThread.
	 */
	public void refreshCacheSize() {
		(new Thread(new Runnable() {

			@Override
			public void run() {
				File sdDir = null;
				// The two directories are measured only while external storage is mounted;
				// unmounted storage yields sizes of 0 and a label showing formatSize(0).
				boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
				if (sdCardExist) {
					sdDir = new File(CDirectoryUtil.cacheDir);
				}
				final long sdSize;
				if (sdDir != null && sdDir.exists())
					sdSize = ClearCahceUtils.calculateDirSize(sdDir);
				else
					sdSize = 0;
				File dataDir = null;
				// The storage state is read again, so the two measurements can disagree if the
				// card changes state in between.
				sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
				if (sdCardExist) {
					dataDir = new File(CDirectoryUtil.imageDir);
				}
				final long dataSize;
				if (dataDir != null && dataDir.exists())
					dataSize = ClearCahceUtils.calculateDirSize(dataDir);
				else
					dataSize = 0;
				TLog.log("SettingActivity",""+dataSize+","+sdSize);
				// The fields and the TextView are touched only on the UI thread, so click handlers
				// never see a size half-written by the worker.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sdCacheSize = sdSize;
						dataCacheSize = dataSize;
						// Shows the sum of both directories, for example 3 MB of cache and 2 MB of
						// images are formatted as a single 5 MB total.
						cacheText.setText(ClearCahceUtils.formatSize(dataCacheSize + sdCacheSize));
					}
				});
			}
		})).start();
	}

	// 隐私设置
	private void openPrivacySettings() {
		Intent intent = new Intent(this, PrivacySettingsActivity.class);
		startActivity(intent);
	}

	// 意见反馈
	private void openFeedback() {
		Intent intent = new Intent(this, FeedBackActivity.class);
		startActivity(intent);
	}

	// 关于我们
	private void openAboutUs() {
		Intent intent = new Intent(this, AboutUsActivity.class);
		startActivity(intent);
	}

	// 消息推送设置
	private void openMessagePushSettings() {
		Intent intent = new Intent(this, MessagePushSettingsActivity.class);
		startActivity(intent);
	}

	// 编辑个人资料
	private void openEditMyInfo() {
		Intent intent = new Intent(this, EditMyInfoActivity.class);
		// Request code 1 lets onActivityResult reload the name and evict the avatar after the user
		// saves changes.
		startActivityForResult(intent, 1);
	}
}
