/*
 * Shows an update prompt when the shared UpdateManager knows of an update, and reports download
 * and package errors. register checks for a known update immediately unless updateFailed is set,
 * then listens for events; unregister stops listening and cancels the queued popup. Prompts are
 * not shown directly: showUpdateNotice queues a popup with the PopupManager. When its turn comes,
 * onShow opens either the download dialog or the tip dialog. Both dialogs notify the PopupManager
 * on dismiss so later popups can appear.
 */
package com.tencent.qt.sns.activity.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.common2.ALog;
import com.tencent.qtcf.popup.PopupManager;
import com.tencent.qtcf.step.CFContext;
import com.tencent.qtcf.system.CFPopup;
import com.tencent.qtcf.update.UpdateHelper;
import com.tencent.qtcf.update.UpdateManager;

public class UpdateWorker {

    private UpdateManager.UpdateEventHandler updateHandler = new UpdateManager.UpdateEventHandler() {
        @Override
        protected void onUpdateEvent(UpdateManager.UpdateEvent event) {
            switch(event) {
                case UPDATE_INFO:
                    checkAndShowNotice();
                    break;

                case DOWNLOAD_ERROR:
                    UIUtil.showToast(context, "下载失败，请到官网更新！", false);
                    break;

                case PACKAGE_ERROR:
                    // Setting the flag keeps the next register call from showing an update prompt
                    // alongside this error dialog.
                    updateFailed = true;
                    if(updateManager.getLastError() == UpdateHelper.UpdateError.DOWNLOAD_CHECKSUM_WRONG) {
                        showInstallError("文件校验失败");
                    } else {
                        showInstallError("文件已损坏");
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private Context context;
    private UpdateManager updateManager;
    /**
     * Id of the last queued popup; it is cancelled before a new one is queued and in unregister,
     * so this worker keeps at most one update notice in the queue.
     */
    private int popupId;
    /**
     * Set once a prompt is shown or a package error arrives, and not cleared in this class, so
     * after that register only resubscribes.
     */
    private boolean updateFailed;
    private Dialog dialog;

    public UpdateWorker(Context context) {
        this.context = context;
        this.updateManager = CFContext.getUpdateManager();
    }

    public void register() {
        //如果有安装失败事件没处理，就不弹出更新提示框
        //安装失败的处理与该更新提示框相同
        if(!updateFailed) {
            checkAndShowNotice();
        }
        updateManager.register(updateHandler);
    }

    public void unregister() {
        updateManager.unregister(updateHandler);
        CFContext.getPopupManager().cancelPopup(popupId);
    }

    private void showInstallError(String errorDesc) {
        UIUtil.showNoticeDialog(context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if(whichButton == DialogInterface.BUTTON1)
                    dialog.cancel();
            }
        }, errorDesc, "安装包错误，请去应用市场手动更新！", null, "确定");
    }

    private void checkAndShowNotice() {
        // Prompts only when an update is known and the device API level is above 10; isForceUpdate
        // decides which dialog opens.
        if(updateManager.hasUpdate() && Build.VERSION.SDK_INT > 10) {
            showUpdateNotice(updateManager.isForceUpdate(), updateManager.getReleaseNote());
        }
    }

    /**
     * available receives isForceUpdate, so true opens the non-cancelable download dialog and false
     * opens the closable tip dialog.
     */
    private void showUpdateNotice(final boolean available, final String message) {
        // Returns early while the previous dialog is still up, so repeated UPDATE_INFO events do
        // not stack dialogs.
        if(isDialogShowing()) {
            ALog.info("UpdateWorker", "update notice is already showing");
            return;
        }

        CFContext.getPopupManager().cancelPopup(popupId);
        CFPopup popup = CFPopup.UPDATE_NOTICE;
        popupId = CFContext.getPopupManager().enqueuePopup(popup.getDelay(), popup.getPriority(),
                new PopupManager.OnPopupOccasionListener() {
            @Override
            public void onShow(int popupId) {
                // Marking at show time keeps later register calls from queueing the same prompt
                // again.
                updateFailed = true;
                if(available) {
                    showDownloadDialog(message);
                } else {
                    showTipDialog(message);
                }
            }

            @Override
            public void onHide(int popupId) {

            }
        });
    }

    private boolean isDialogShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    /**
     * Full-screen dimmed dialog: the close button keeps the old version and the OK button starts
     * the download; touching outside does not dismiss it.
     */
    private void showTipDialog(String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_tip, null, false);
        TextView messageText = (TextView) view.findViewById(R.id.tv_tip_content);
        messageText.setText(message);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "继续体验旧版本", Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });

        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateManager.downloadPackage();
                dialog.cancel();
            }
        });

        dialog = new Dialog(context, R.style.Transparent_dim);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //这里如果不取消当前弹出提示，会造成升级界面弹出后，无法再弹出其它提示
                CFContext.getPopupManager().notifyPopupHidden(popupId);
            }
        });
    }

    /**
     * The dialog from UIUtil has a single download button; it is made non-cancelable so back
     * cannot dismiss it, and its button and message views are restyled after it is built.
     */
    private void showDownloadDialog(String message) {
        dialog = UIUtil.showNoticeDialog(context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if(whichButton == DialogInterface.BUTTON1) {
                    updateManager.downloadPackage();
                    dialog.cancel();
                }
            }
        }, "您的版本过低，马上下载最新版本", message, null, "下载");
        // A null result skips the styling and the dismiss listener, so the popup is not reported
        // hidden from here.
        if(null != dialog) {
            dialog.setCancelable(false);
            dialog.findViewById(R.id.bt_comfirm).setBackgroundResource(R.drawable.cf_green_btn);
            TextView messageText = (TextView) dialog.findViewById(R.id.tv_tip_content);
            messageText.setTextSize(14);
            messageText.setGravity(Gravity.LEFT);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //这里如果不取消当前弹出提示，会造成升级界面弹出后，无法再弹出其它提示
                    CFContext.getPopupManager().notifyPopupHidden(popupId);
                }
            });
        }
    }

}
