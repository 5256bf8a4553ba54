package com.tencent.qtcf.grabzone;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.tencent.mvc.R;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qtcf.notification.NotificaionId;
import com.tencent.qtcf.step.CFContext;

/**
 * 战术盒消息处理器: tells the user that a chest of theirs was opened, with a notification that
 * leads to the chest list.
 */
public class ChestMessageHandler {

    private static ChestMessageHandler sInstance = new ChestMessageHandler();

    private ChestMessageHandler() {
    }

    public static ChestMessageHandler getInstance() {
        return sInstance;
    }

    /**
     * The back stack is MainActivity (tab 2), then GrabZoneActivity, then the chest list. The
     * fixed notification id makes a new notice replace the last one.
     */
    public void handleChestOpen(Context context) {
        // The user's assets screen (MyCfProfileActivity) shows its red point once for this flag.
        context.getSharedPreferences("chest_message", Context.MODE_PRIVATE).edit().putBoolean("has_new_opened_chest", true).apply();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("你的战术盒已被打开")
                .setContentText("点击查看我的战术盒")
                .setAutoCancel(true);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        Intent mainActivity = new Intent(context, MainActivity.class);
        mainActivity.putExtra("prefer_tab", 2);
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        stackBuilder.addNextIntent(mainActivity);

        stackBuilder.addNextIntent(new Intent(context, GrabZoneActivity.class));
        stackBuilder.addNextIntent(new Intent(context, ChestListActivity.class));

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        CFContext.getNotificationEraser().notify(NotificaionId.GRABZONE_CHEST, builder.build());
    }
}
