/*
 * A popup dialog activity with two items: check for an update and quit the app. onPrepareItems
 * builds the list, and onItemClick maps index 0 to the update check and index 1 to a confirm
 * dialog. Confirming shows a progress dialog with a timeout, asks the connector service to log
 * out, sets RESULT_OK and finishes. A login monitor registered in initOthers also sets RESULT_OK
 * and finishes on a logout event, so the activity closes however the logout completes.
 */
package com.tencent.qt.sns.activity.base;

import com.tencent.qt.sns.login.loginservice.ConnectorService;
import android.content.DialogInterface;

import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.UpdateDelegate;
import com.tencent.qt.sns.login.loginmanager.LoginMonitor;
import com.tencent.qt.sns.profile.OfflineProfile;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.qtcf.common2.ALog;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;

public class ExitComfirmActivity extends CPopupDialogActivity implements CPopupDialogActivity.OnPopDialogItemClickListener{

    private UpdateDelegate updateDelegate;

    private static final ALog.ALogger logger = new ALog.ALogger("ExitComfirmActivity");

    /**
     * When the logout completes, it notifies the network engine, then sets RESULT_OK and finishes.
     */
    OfflineProfile.OfflineListener offlineListener = new OfflineProfile.OfflineListener() {
        @Override
        public void onLoggedOut() {
            ExitComfirmActivity.logger.info("send logout finish, start kill process");
            NetworkEngine.shareEngine().onLogout();
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void initOthers() {
        super.initOthers();
        this.updateDelegate = new UpdateDelegate(this);
        this.setOnItemClickListener(this);

        // Only the logout event acts; SSO and proxy events are ignored.
        new LoginMonitor(this.activity, CFContext.getLoginManager()).register(new LoginMonitor.LoginAndConnectListener() {
            @Override
            public void onSSOEvent(String s) {

            }

            @Override
            public void onLogoutEvent() {
                ExitComfirmActivity.logger.info("send logout finish, start kill process");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onProxyEvent(String eventId, String cache1, String cache2) {

            }
        });
    }

    @Override
    protected void onPrepareItems() {
        super.onPrepareItems();
        // Replaces any list set by the superclass, and the order here matters because onItemClick
        // uses index 0 for update and 1 for quit.
        items = new ArrayList<>();
        CPopupDialogActivity.ListItemData item = new CPopupDialogActivity.ListItemData();
        item.text = R.string.update_version;
        items.add(item);


        item = new CPopupDialogActivity.ListItemData();
        item.text = R.string.quit_app;
        items.add(item);
    }

    @Override
    public boolean onItemClick(int position) {
        // Stays true for the update item and any other index; it is false only for quit, whose
        // dialog callback finishes the activity itself.
        boolean isFinish = true;
        if (position == 0){
            updateDelegate.checkUpdate();
        }else if (position == 1){
            isFinish = false;
            UIUtil.showNoticeDialog(ExitComfirmActivity.this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button logs out and sets RESULT_OK; any other
                            // button just finishes and leaves the result unset.
                            if (which == DialogInterface.BUTTON_POSITIVE){
                                ExitComfirmActivity.logger.info("exit app!");

                                QTProgressDialog.showWithTimeout(ExitComfirmActivity.this.activity, "退出中...", 2f);
                                ConnectorService.getDefault().logout();

                                setResult(RESULT_OK);
                                finish();
                            }else{
                                finish();
                            }
                        }
                    }, "退出", "你确定退出掌上CF?", "取消", "确定");
        }
        return isFinish;
    }

}
