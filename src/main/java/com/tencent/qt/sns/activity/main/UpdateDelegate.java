/*
 * Runs a user-started update check through the shared UpdateManager and reports each stage with a
 * toast. checkUpdate installs at once if a package is ready, downloads if an update is already
 * known, or otherwise starts a query. In the latter two cases it first registers updateHandler,
 * which follows the events and unregisters itself on each outcome that ends the flow. Download
 * errors, other errors and a prepared package are also traced as update results.
 */
package com.tencent.qt.sns.activity.main;

import android.content.Context;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.utils.QTToast;
import com.tencent.qtcf.step.CFContext;
import com.tencent.qtcf.update.UpdateHelper;
import com.tencent.qtcf.update.UpdateManager;

import java.util.Properties;

/**
 *
 * @desc 与更新相关的操作，例如检查更新等
 *
 */
public class UpdateDelegate {

	/**
	 * Events not handled in this switch fall to default and leave the handler registered.
	 */
	private UpdateManager.UpdateEventHandler updateHandler = new UpdateManager.UpdateEventHandler() {
		@Override
		protected void onUpdateEvent(UpdateManager.UpdateEvent event) {
			switch(event) {
			case QUERY_BEGIN:
				QTToast.show(context, "正在查询...");
				break;
				
			case QUERY_ERROR:
				updateManager.unregister(this);
				QTToast.show(context, "查询失败！");
				break;

			case UPDATE_INFO:
				// Only a found update starts a download. The handler stays registered so it hears
				// the download events; otherwise the check ends here.
				if(updateManager.hasUpdate()) {
					updateManager.downloadPackage();
				} else {
					updateManager.unregister(this);
					QTToast.show(context, "已是最新版本！");
				}
				break;

			case DOWNLOAD_ERROR:
				updateManager.unregister(this);
				reportUpdateFailure();
				QTToast.show(context, "下载失败，请到官网更新！");
				break;

			case DOWNLOAD_BEGIN:
				QTToast.show(context, "开始下载...");
				break;
				
			case PACKAGE_PREPARED:
				updateManager.unregister(this);
				reportUpdateSuccess();
				break;

			case PACKAGE_ERROR:
				updateManager.unregister(this);

				// The checksum error gets its own message; any other package error is reported as
				// a damaged file.
				if(updateManager.getLastError() == UpdateHelper.UpdateError.DOWNLOAD_CHECKSUM_WRONG) {
					QTToast.show(context, "文件校验失败，请去应用市场手动更新！");
				} else {
					QTToast.show(context, "文件已损坏，请去应用市场手动更新！");
				}
				break;
				
			case OTHER_ERROR:
				updateManager.unregister(this);
				reportUpdateFailure();
				QTToast.show(context, "未知错误！");
				break;

			default:
				break;
			}
		}
	};
	
	private Context context;
	private UpdateManager updateManager;
	
	// constructor
	public UpdateDelegate(Context context) {
		this.context = context;
		this.updateManager = CFContext.getUpdateManager();
	}
	
	private void reportUpdateSuccess() {
		Properties properties = new Properties();
		properties.put("更新结果", "成功");
		MtaHelper.traceEvent("统计版本更新操作次数及失败次数", properties);
	}
	
	private void reportUpdateFailure() {
		Properties properties = new Properties();
		properties.put("更新结果", "失败");
		MtaHelper.traceEvent("统计版本更新操作次数及失败次数", properties);
	}
	
	// 检查更新
	public void checkUpdate() {
		// Registration comes before starting the query or download, so the handler is in place for
		// their first events.
		if(!updateManager.isPackageReady()) {
			updateManager.register(updateHandler);
			if(!updateManager.hasUpdate()) {
				updateManager.checkForUpdate();
			} else {
				updateManager.downloadPackage();
			}
		} else {
			updateManager.installIfReady();
		}
	}
	
}
