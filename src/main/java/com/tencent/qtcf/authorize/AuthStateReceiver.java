/*
 * Listens for the kicked-off login broadcast and ignores any empty or other action. When the popup
 * manager grants a slot for the KICKED_OFF popup, it stops in-app tips, clears web cookies and
 * opens QTKickOffActivity with a message built from the app name. The screen opens from the popup
 * callback, so its timing follows the popup manager's priority and cover rules.
 */
package com.tencent.qtcf.authorize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.component.base.Tips.TipsManager;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.views.QTKickOffActivity;
import com.tencent.qtcf.popup.PopupManager;
import com.tencent.qtcf.step.CFContext;
import com.tencent.qtcf.system.CFPopup;

import lc.com.wup.R;

/**
 * 接收鉴权状态改变的通知.
 */
public class AuthStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("com.tencent.qtcf.login.kicked_off")) {
            onKickedoff(context);
        }
    }

    private void onKickedoff(final Context context) {
        CFPopup popupType = CFPopup.KICKED_OFF;
        // The popup id handed to onShow is forwarded to the opened activity as the popup_id extra.
        CFContext.getPopupManager().requestShowCurrently(popupType.needCoverOther(), popupType.getPriority(), new PopupManager.OnPopupOccasionListener() {
            @Override
            public void onShow(final int popupId) {
                // 停止提示并清理cookie
                try {
                    TipsManager.getInstance().stop();
                    TipsManager.getInstance().pauseActivityTips();
                    WebUtils.clearCookiesLegacy();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                //跳到踢下线的toast页面
                Intent intent = new Intent(context, QTKickOffActivity.class);
                // A receiver's context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("popup_id", popupId);
                intent.putExtra("tips","你的QQ在其他设备登录了" + context.getResources().getString(R.string.app_name) + ",请重新登录。");
                context.startActivity(intent);
            }

            @Override
            public void onHide(int popupId) {

            }
        });
    }
}
