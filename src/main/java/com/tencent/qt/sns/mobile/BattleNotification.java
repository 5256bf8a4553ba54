/*
 * Turns battle pushes into a summary notification for today's battles. onReceiveXgMsg URL-decodes
 * and Base64-decodes the push text, parses an ExpressMsg and hands its inner bytes to
 * onReceiveCfmAppGameLogout. That method parses a GameLogoutBattlePush and calls
 * sendTodayBattleNotification only when the push uuid equals the logged-in uuid. The notification
 * opens MainActivity with report extras and, from API 16 on, adds an expanded view with four
 * stats. Posting and cancelling share one fixed notification id, so a newer summary replaces the
 * older one.
 */
package com.tencent.qt.sns.mobile;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.protocol.cfm_game_proxy_protos.GameLogoutBattlePush;
import com.tencent.qt.alg.crypt.Base64;
import com.tencent.qt.base.protocol.chat.ExpressMsg;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.activity.MobileTodayMacthInfoReportActivity;
import com.tencent.qtcf.notification.NotificaionId;
import com.tencent.qtcf.step.CFContext;

import java.io.IOException;
import java.net.URLDecoder;

public class BattleNotification {
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed
	 * instance to other threads.
	 */
	private static volatile BattleNotification instance = null;

	public static BattleNotification getInstance() {
		if (instance == null) {
			synchronized (BattleNotification.class) {
				if (instance == null) {
					instance = new BattleNotification();
				}
			}
		}

		return instance;
	}

	/**
	 * cs and kills are shown as integers, win is a fraction shown as a percentage, and kdValue is
	 * shown with two decimals.
	 */
	public void sendTodayBattleNotification(int cs, int kills, float win, float kdValue){
		TLog.debug("BattleNotification", "sendTodayBattleNotificaion");
		Context ctx = CFContext.getContext();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
                .setContentTitle("掌上CF今日战单")
                .setContentText("查看战单详情及好友排行")
                .setSmallIcon(R.drawable.ic_launcher)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true);

	    Intent intent = new Intent(ctx, MainActivity.class);
	    // The extras and the push_content report URI, tagged with source "notify", tell
	    // MainActivity what to show when the notification is tapped.
	    intent.putExtra("KEY_ENTER_ZONE", 2);
	    intent.putExtra("prefer_tab", 3);
	    intent.putExtra("push_content", MobileTodayMacthInfoReportActivity.buildUriWithFrom("notify"));
        // SINGLE_TOP reuses a MainActivity already on top. FLAG_UPDATE_CURRENT with request code 0
        // replaces the extras of any earlier pending intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // 设置通知内容
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent,
                                                                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        // The expanded view needs API 16, so older devices show only the title and text.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.bigContentView = new RemoteViews(ctx.getPackageName(),
                                                          R.layout.layout_notify_today_battle_info);
            notification.bigContentView.setTextViewText(R.id.tv_today_score, NumberUtils.integerToString(cs));
            notification.bigContentView.setTextViewText(R.id.tv_total_kill, NumberUtils.integerToString(kills));
            // Example: win 0.625 gives "62.5%", and kdValue 1.234 gives "1.23".
            notification.bigContentView.setTextViewText(R.id.tv_win_rate, String.format("%.1f%%", win * 100));
            notification.bigContentView.setTextViewText(R.id.tv_kd_value, String.format("%.2f", kdValue));
        }

        // 发送该通知
        CFContext.getNotificationEraser().notify(NotificaionId.TODAY_BATTLE_REPORT_MESSEAGE, notification);
        MtaHelper.traceEvent("手游战绩_今日战单_推送_展示");
	}

	/**
	 * Uses the same id as the posted notification, so it removes whichever summary is showing.
	 */
	public void cancelTodayBattleNotification(){
        CFContext.getNotificationEraser().cancel(NotificaionId.TODAY_BATTLE_REPORT_MESSEAGE);
	}
	
	public void onReceiveXgMsg(String content){
		TLog.debug("BattleNotification", "onReceiveXgMsg:" +content);
		// Null or empty content is ignored.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		
		try {
			// The content is URL-decoded, turned back into UTF-8 bytes and then Base64-decoded
			// before parsing. Any failure along the way is logged and the push is dropped.
			byte[] encodeData = URLDecoder.decode(content, "UTF-8").getBytes("UTF-8");  	
			byte[] bytes = Base64.decode(encodeData, Base64.DEFAULT);
			ExpressMsg expressMsg = WireHelper.getWire().parseFrom(bytes, ExpressMsg.class);
			// A missing content field throws here, and the catch above handles it.
			onReceiveCfmAppGameLogout(expressMsg.content.toByteArray());
		} catch (final Exception e) {
			TLog.error("BattleNotification", e.getMessage());
		}
	}
	
	 public void onReceiveCfmAppGameLogout(byte[] cfm_app_game_logout){
	 	try {
	 		TLog.info("BattleNotification", "onReceiveCfmAppGameLogout");
	 		if(cfm_app_game_logout != null){
	 			// Only an IOException from this parse is caught here. Other exceptions propagate,
	 			// and onReceiveXgMsg catches them.
	 			GameLogoutBattlePush push = WireHelper.getWire().parseFrom(cfm_app_game_logout, GameLogoutBattlePush.class);

	 			String uuid = Wire.get(push.uuid, "");
	 			TLog.info("BattleNotification", "onReceiveCfmAppGameLogout uuid："+uuid+"；loginUuid:"+AuthorizeSession.getInstance().getUuid());
	 			// An empty uuid, or a different logged-in user, shows nothing.
	 			if (!TextUtils.isEmpty(uuid) && AuthorizeSession.getInstance().getUuid().equals(uuid)){
	 				int compositeScore = Wire.get(push.composite_score, GameLogoutBattlePush.DEFAULT_COMPOSITE_SCORE);
	 				float todayKd = Wire.get(push.today_kd, GameLogoutBattlePush.DEFAULT_TODAY_KD);
	 				float todayRate = Wire.get(push.today_rate, GameLogoutBattlePush.DEFAULT_TODAY_RATE);
	 				// The kill count is read as a float and truncated toward zero, so 12.9 becomes
	 				// 12.
	 				int todayKill = (int) Wire.get(push.today_kill, GameLogoutBattlePush.DEFAULT_TODAY_KILL).floatValue();
	 				// Arguments follow the method's order: score, kills, rate, kd.
	 				sendTodayBattleNotification(compositeScore, todayKill, todayRate, todayKd);

	 				TLog.debug("BattleNotification", "push:" + push.toString());
	 				
	 			}
	 		}
	 	} catch (IOException e) {
	 		TLog.error("BattleNotification", e.getMessage());
	 	}
	 	
	 }
	 
}
