/*
 * Posts and cancels system notifications keyed by NotificaionId and remembers which ids are
 * posted, so all of them can be cancelled when a logout event arrives. init must run before notify
 * or cancel, since it fetches the NotificationManager and registers the logout listener.
 */
package com.tencent.qtcf.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.login.loginmanager.LoginMonitor;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.List;

public class NotificationEraser {
    private List<NotificaionId> notificationIds = new ArrayList<NotificaionId>();
    private NotificationManager manager;
    private Context context;

    public NotificationEraser(Context context) {
        this.context=context;
    }

    public void init() {
        manager = (NotificationManager) context
               .getSystemService(context.NOTIFICATION_SERVICE);
        registerLogoutListener();
    }

    public void addNotification(NotificaionId id) {
        // Removing first keeps at most one entry per id in the list, however often the same id is
        // posted.
        removeNotification(id);
        notificationIds.add(id);
    }

    public void removeNotification(NotificaionId id) {
        notificationIds.remove(id);
    }

    public void notify(NotificaionId id, Notification notification) {
        // Posting again with the same id replaces the earlier notification in the system tray.
        manager.notify(id.getId(), notification);
        addNotification(id);
    }

    public void cancel(NotificaionId id) {
        removeNotification(id);
        manager.cancel(id.getId());
    }

    /**
     * 注册登出通知
     **/
    private void registerLogoutListener() {
        final LoginMonitor monitor = CFContext.getLoginManager().createMonitor();
        monitor.register(new LoginMonitor.LoginAndConnectListener() {
            @Override
            public void onSSOEvent(String event) {

            }

            @Override
            public void onProxyEvent(String event, String state, String desc) {
                TLog.info("LoginMonitor", "receive Proxy event");
            }

            @Override
            public void onLogoutEvent() {
                // Only onLogoutEvent acts, while the SSO and proxy callbacks do nothing beyond
                // logging.
                cancelAll();
            }
        });
    }

    /** 登出后 取消所有的通知 **/
    private void cancelAll() {
        // Cancels every id recorded by notify or addNotification that has not yet been removed.
        for (NotificaionId id : notificationIds) {
            manager.cancel(id.getId());
        }
    }

}
