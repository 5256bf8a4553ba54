/*
 * Singleton that posts or cancels one system notification under the fixed ID CHAT_MESSEAGE, so
 * each post replaces the last. notifyNewMessage counts pushes only while the proxy connection is
 * down. onEvent handles MessageNewEvent counts, comparing each with the previous event to decide
 * between showing and cancelling. Tapping the notification opens MainActivity on tab 1.
 */
package com.tencent.qt.sns.activity.chat;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.base.push.MessageNewEvent;
import com.tencent.qt.sns.login.loginservice.ConnectorService;
import com.tencent.qtcf.notification.NotificaionId;
import com.tencent.qtcf.step.CFContext;

/**
 * 聊天消息通知
 */
public class ChatNotification {

	/**
	 * Counts pushes received while the proxy is down; reset to 0 once the proxy is up.
	 */
	private int unreadCount = 0;

	/**
	 * volatile makes the double-checked lock in getInstance publish a fully built instance.
	 */
	private volatile static ChatNotification instance;

	public static ChatNotification getInstance() {
		if (instance == null) {
			synchronized (ChatNotification.class) {
				if (instance == null) {
					instance = new ChatNotification();
				}
			}
		}

		return instance;
	}

	public void notifyNewMessage(Context context) {
		// Example: two pushes while disconnected show "您收到2条新消息". A push while connected only
		// resets the count.
		if(!ConnectorService.getDefault().isProxySuccess()){
			unreadCount++;
			showNotification(context, "您收到" + unreadCount + "条新消息", null, false);
		}else{
			this.unreadCount = 0;
		}
	}

	/**
	 * Previous event; onEvent compares counts against it.
	 */
	private MessageNewEvent lastEvent;

	public void onEvent(MessageNewEvent event) {

		Context context = CFContext.getContext();
		TLog.log("ChatNotification", "Subscriber MessageNewEvent = " + event.msgCount);
		if (lastEvent != null) {
			// Shows only when the count changed and is non-zero, so 3 then 3 posts nothing new,
			// while 3 then 0 cancels.
			if (lastEvent.msgCount != event.msgCount && event.msgCount != 0) {// 接收到新的消息
				// Type 1 with content shows who sent it and passes the title; other events get the
				// generic count text.
				if (event.msgType == 1 && event.content != null) {
					showNotification(context, event.content + "发来" + event.msgCount + "条消息",
							event.title, true);
				} else {
					showNotification(context, "你收到" + event.msgCount + "条消息", null, true);

				}
			}

			if (event.msgCount == 0) {
				cancelNotification(context);
			}
		} else {
			if (event.msgCount != 0) {
				if (event.msgType == 1 && event.content != null) {
					showNotification(context, event.content + "发来" + event.msgCount + "条消息",
							event.title, true);
				} else {
					showNotification(context, "你收到" + event.msgCount + "条来消息", null, true);
				}
			}else{
				cancelNotification(context);
			}
		}
		// Stored even when nothing was shown, so the next event compares with this one.
		lastEvent = event;
	}

	private void cancelNotification(Context context) {

		CFContext.getNotificationEraser().cancel(NotificaionId.CHAT_MESSEAGE);
	}

	private void showNotification(Context context, String content, String title,
			boolean isIntent) {

		final String ticker = context.getString(R.string.app_name);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(
				R.drawable.ic_launcher).setContentTitle(ticker).setContentText(content);
		builder.setAutoCancel(true);
		boolean hasTitle = title != null;
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		addMainActivityIntent(context, stackBuilder, hasTitle);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);
		CFContext.getNotificationEraser().notify(NotificaionId.CHAT_MESSEAGE, builder.build());
	}

	private void addMainActivityIntent(Context context, TaskStackBuilder stackBuilder, boolean info) {
		Intent intent = new Intent(context, MainActivity.class);
		// MainActivity reads prefer_tab; SINGLE_TOP reuses the top instance instead of stacking a
		// new one.
		intent.putExtra("prefer_tab", 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		stackBuilder.addNextIntent(intent);
	}

	/**
	 * Same cancel as cancelNotification, but exposed for callers.
	 */
	public void clearNotification() {
		CFContext.getNotificationEraser().cancel(NotificaionId.CHAT_MESSEAGE);
	}

}
