/*
 * A process-wide singleton. init receives a context and the list of eligible city names, then
 * needs the current city: it uses the one already stored or asks LocationHelper for a location
 * fix. Once the city is known and on the list, it queries that city's rank and user count and, on
 * success, posts a notification. Tapping it opens MainActivity, GrabZoneActivity and finally
 * CFCityRangeActivity with that rank data. currentCity persists across init calls, so a later init
 * can skip the location request.
 */
package com.tencent.qtcf.grabzone.crazyzone;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.tencent.common.log.TLog;
import com.tencent.mvc.R;
import com.tencent.qt.location.LocationHelper;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qtcf.grabzone.GrabZoneActivity;
import com.tencent.qtcf.notification.NotificaionId;
import com.tencent.qtcf.protomessager.OnProtoMessagerListener;
import com.tencent.qtcf.protomessager.ProtoError;
import com.tencent.qtcf.step.CFContext;

/**
 * 疯狂大地消息处理器
 *
 */
public class CrazyZoneMessageHandler {
    /**
     * Created eagerly when the class loads.
     */
    private static CrazyZoneMessageHandler sInstance = new CrazyZoneMessageHandler();

    /**
     * Stored by init and used later inside the rank callback to build the notification.
     */
    private Context context;
    private String[] cityList;
    private String currentCity;

    private CrazyZoneMessageHandler() {
    }

    /**
     * 获取单例
     */
    public static CrazyZoneMessageHandler getInstance() {
        return sInstance;
    }

    /**
     * init must run before any rank callback fires, because showRankNotification uses the stored
     * context.
     */
    public void init(Context context, String[] cityList) {
        this.context = context;
        this.cityList = cityList;

        // 检查定位城市和城市列表是否准备好
        if (isReady()) {
            // 如果可以就直接发起请求
            requestCityRank(currentCity);
        } else {
            // 请求定位后再发起排名请求
            requestLocation(context);
        }
    }

    private boolean containsCity(String city, String[] cityList) {
        boolean contains = false;
        // A linear scan with exact, case-sensitive string matching.
        for (int i = 0; i < cityList.length; ++i) {
            if (cityList[i].equals(city)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    private void showRankNotification(Context context, String city, int rank, int userCount) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("您所在的城市已经被其他城市超越，简直不能忍")
                .setContentText("点击夺回我的荣誉！")
                .setAutoCancel(true);

        // Builds the back stack with MainActivity at the bottom (tab 2, single top), then
        // GrabZoneActivity, with the range screen on top, so Back walks down through them.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adds the Intent that starts the Activity to the top of the stack
        Intent mainActivity = new Intent(context, MainActivity.class);
        mainActivity.putExtra("prefer_tab", 2);
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        stackBuilder.addNextIntent(mainActivity);

        Intent grabZoneActivity = new Intent(context, GrabZoneActivity.class);
        stackBuilder.addNextIntent(grabZoneActivity);

        // Adds the Intent that starts the Activity to the top of the stack
        Intent cityMapActivity = new Intent(context, CFCityRangeActivity.class);
		// Uses the same extra keys that CFCityRangeActivity.start writes.
		cityMapActivity.putExtra("city_name", city);
		cityMapActivity.putExtra("city_range", rank);
		cityMapActivity.putExtra("city_count", userCount);
        stackBuilder.addNextIntent(cityMapActivity);

        // Request code 0 with FLAG_UPDATE_CURRENT means a later notification reuses this
        // PendingIntent and replaces its extras with the newest city data.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);

        // A fixed notification id, so each new notification replaces the previous one.
        CFContext.getNotificationEraser().notify(NotificaionId.GRABZONE_CHEST, builder.build());
    }

    private void requestLocation(Context context) {
        LocationHelper.getInstance().requestLocation(new LocationHelper.OnLocationListener() {
            @Override
            public void onLocationUpdate(LocationHelper.LocationInfo locationInfo) {
                TLog.info("CrazyZoneMessageHandler", "onLocationUpdate: locationInfo=" + locationInfo);
                if (locationInfo != null) {
                    // A null city name is stored as an empty string, which keeps currentCity
                    // non-null for isReady.
                    currentCity = locationInfo.cityName != null ? locationInfo.cityName : "";
                    // If the located city is not on the list, nothing is requested and nothing is
                    // retried.
                    if (isReady()) {
                        requestCityRank(currentCity);
                    }
                }
            }
        });
    }

    private boolean isReady() {
        // Needs a located city, a city list, and the city's presence in that list.
        return currentCity != null && cityList != null && containsCity(currentCity, cityList);
    }

    private void requestCityRank(final String city) {
        // Each request uses a new profile object.
        CrazyZoneProfile crazyZoneProfile = new CrazyZoneProfile();
        crazyZoneProfile.queryCityRank(city, new OnProtoMessagerListener<Integer[], Boolean>() {
            @Override
            public void onResult(Boolean success, Integer[] result) {
                TLog.info("CrazyZoneMessageHandler", "city rank response: status=" + success);
                if (success) {
                    // result[0] holds the rank and result[1] the user count; both are unboxed
                    // here.
                    int rank = result[0];
                    int userCount = result[1];
                    showRankNotification(context, city, rank, userCount);
                }
            }

            @Override
            public void onError(ProtoError error) {
                // Errors are only logged, and no notification is shown.
                TLog.e("CrazyZoneMessageHandler", "request city rank error: code=" + error.name());
            }
        });
    }
}
