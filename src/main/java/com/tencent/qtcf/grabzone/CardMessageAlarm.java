/*
 * Checks for nearby cards when a broadcast arrives, and posts a system notification if any can be
 * claimed. AlarmReceiver is created in the constructor and starts a location request on each
 * broadcast. The location callback queries cards within a fixed radius of the point, and a
 * successful, non-empty result raises a notification. Tapping the notification opens the card list
 * on top of the back stack built in addBackStack. The same ZoneListProfile and constructor context
 * are reused for every check.
 */
package com.tencent.qtcf.grabzone;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.tencent.common.log.TLog;
import com.tencent.mvc.R;
import com.tencent.qt.location.LocationHelper;
import com.tencent.qt.location.PointD;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qtcf.grabzone.datastructure.CfCardInfo;
import com.tencent.qtcf.grabzone.zonecontent.ZoneListProfile;
import com.tencent.qtcf.notification.NotificaionId;
import com.tencent.qtcf.protomessager.OnProtoMessagerListener;
import com.tencent.qtcf.protomessager.ProtoError;
import com.tencent.qtcf.step.CFContext;

import java.util.List;

/*
 * 定时去请求附近的卡牌列表，当发现有卡牌可领时，推送提醒
 */
public class CardMessageAlarm {

    /**
     * Used for the location helper and the notification. The context passed to onReceive is only
     * forwarded along the chain.
     */
    private Context context;

    private ZoneListProfile profile;

    private AlarmReceiver alarmReceiver;

    public CardMessageAlarm(Context context) {
        this.context = context;

        profile = new ZoneListProfile();

        alarmReceiver = new AlarmReceiver();
    }

    /*
     * 启动定位来获取地理位置
     */
    private void requestLocation(final Context context) {
        final LocationHelper helper = LocationHelper.getInstance();
        // The helper's context is replaced only when no location request is in progress.
        if (! helper.isLocating()) {
            helper.setContext(CardMessageAlarm.this.context);
        }

        helper.requestLocation(new LocationHelper.OnLocationListener() {
            @Override
            public void onLocationUpdate(LocationHelper.LocationInfo info) {
                TLog.i("CardMessageAlarm", "onLocationUpdate: location=" + info);
                // A null location ends this check without a card query.
                if (null == info) {
                    TLog.e("CardMessageAlarm", "onLocationUpdate, result is null");
                    return;
                }

                // 获取到地理位置后请求卡牌列表
                queryCards(context, new PointD(info.latitude, info.longitude));
            }
        });
    }

    /*
     * 请求特定位置附近的卡牌列表
     */
    private void queryCards(final Context context, final PointD point) {
        // The search radius is fixed at 1000.0F, and the error log repeats the same value.
        profile.requestCards(point, 1000.0F, new OnProtoMessagerListener<List<CfCardInfo>, Boolean>() {
            @Override
            public void onResult(Boolean status, List<CfCardInfo> result) {
                TLog.i("CardMessageAlarm", "card list repsonse: status=" + status + ", result=" + (result == null ? -1 : result.size()));
                // Only a successful, non-empty list raises a notification; for example, 3 cards
                // produce the text "3个卡牌可领".
                if (status && result != null && result.size() > 0) {
                    showNotification("有卡牌可领", result.size() + "个卡牌可领");
                }
            }

            @Override
            public void onError(ProtoError error) {
                TLog.e("CardMessageAlarm", "request card list error: " + error.name() + " point=" + String.valueOf(point) + ", radius=" + 1000.0F);
            }
        });
    }

    /*
     * 弹出系统通知
     */
    private void showNotification(String title, String content) {
        // setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title).setContentText(content).setAutoCancel(true);

        // Create an artificial back stack for the started activity.
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        // The back stack must be filled before the pending intent is taken from taskStackBuilder,
        // because that intent covers the intents added so far.
        addBackStack(context, taskStackBuilder);

        // The pending intent
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each notification reuse and refresh one
        // pending intent. The fixed GRABZONE_CARD id makes each new notification replace the
        // previous one.
        builder.setContentIntent(pendingIntent);

        // Raising the notification
        CFContext.getNotificationEraser().notify(NotificaionId.GRABZONE_CARD, builder.build());
    }

    /*
     * 通过Intent链返回到卡牌可领的界面
     */
    private void addBackStack(Context context, TaskStackBuilder taskStackBuilder) {
        // The back stack is MainActivity (prefer_tab 2), then GrabZoneActivity, with
        // CardListActivity on top. Back from the card screen passes through the grab zone
        // screen to the main screen.
        Intent homeIntent = new Intent(context, MainActivity.class);
        homeIntent.putExtra("prefer_tab", 2);
        // SINGLE_TOP reuses MainActivity instead of starting another instance when it is already
        // on top of the task.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        taskStackBuilder.addNextIntent(homeIntent);

        Intent grabzoneIntent = new Intent(context, GrabZoneActivity.class);
        taskStackBuilder.addNextIntent(grabzoneIntent);

        Intent cardIntent = new Intent(context, CardListActivity.class);
        taskStackBuilder.addNextIntent(cardIntent);
    }

    /*
     * 接收定时广播，收到后重新定位
     */
    private class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            TLog.i("CardMessageAlarm", "received alarm broad cast");
            // Each broadcast starts a fresh location request and, through it, a new card query.
            requestLocation(context);
        }
    }
}
