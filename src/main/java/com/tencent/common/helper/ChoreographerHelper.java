/*
 * Measures app frame rate with a Choreographer frame callback that re-posts itself on every frame.
 * Each counted frame's rate comes from the gap to the previous counted frame, is capped at 60 and
 * is stored in a 15-slot ring. Roughly every 10 seconds the ring's average is sent to MtaHelper
 * together with the top activity name.
 */
package com.tencent.common.helper;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Choreographer;

import com.tencent.common.base.BaseApp;
import com.tencent.common.mta.MtaHelper;

import java.util.List;
import java.util.Properties;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ChoreographerHelper
{

    public static class Util
    {

    }

    private DoFrameCallBack frameCallBack = new DoFrameCallBack();
    /**
     * Ten seconds expressed in nanoseconds.
     */
    private final long reportIntervalNanos = 10000000000L;

    private ChoreographerHelper()
    {
    }

    public class DoFrameCallBack implements Choreographer.FrameCallback
    {

        private long lastFrameTime = 0;
        private long lastReportTime = 0;
        /**
         * Ring of the 15 most recent rates; slots start at zero, so averages taken before 15
         * frames are counted come out low.
         */
        private int[] frameRates = new int[15];
        private int frameRateIndex = 0;

        public DoFrameCallBack()
        {
            lastFrameTime = System.nanoTime();
        }

        @Override
        public void doFrame(long totalNanos)
        {

            long costsNanos = totalNanos - lastFrameTime;
            // lastFrameTime is not advanced on skipped frames, so the next counted gap spans them.
            if (costsNanos <= 0 || (totalNanos & 0x01) == 0x00)
            {
                // 只统计时间递增且时间戳为奇数的帧
                Choreographer.getInstance().postFrameCallback(frameCallBack);
                return;
            }
            float costsMillis = costsNanos / 1000000.0f;
            if (costsMillis > 0)
            {
                // For example, a 16.7 ms gap gives 1000 / 16.7 = 59, and an 8 ms gap gives 125,
                // which is then capped to 60.
                int currentFrameRate = (int) (1000 / costsMillis);
                lastFrameTime = totalNanos;

                // 添加例外情况修正
                currentFrameRate = currentFrameRate <= 60 ? currentFrameRate : 60;

                // 修正完成之后记录FPS
                recordFps(currentFrameRate);

                // 定时更新
                if (lastFrameTime > lastReportTime + reportIntervalNanos)
                {
                    int fps = averageFps();
                    String activityName = ChoreographerHelper.getTopActivityName(BaseApp.getInstance());
                    // lastReportTime moves only when a name is found, so without one the report is
                    // retried on the next counted frame.
                    if (!TextUtils.isEmpty(activityName))
                    {
                        lastReportTime = lastFrameTime;
                        Properties properties = new Properties();
                        properties.setProperty("FPS", "" + fps);
                        properties.setProperty("Activity", activityName);
                        MtaHelper.traceEvent("CHOREOGRAPHER_FPS", properties);
                    }
                }
            }
            // Re-posting is needed because a Choreographer callback runs only once per post.
            Choreographer.getInstance().postFrameCallback(frameCallBack);
        }

        private int averageFps()
        {
            int sum = 0;
            for (int frameRate : frameRates)
            {
                sum += frameRate;
            }
            // Integer division, so a sum of 870 gives 58.
            return sum / frameRates.length;
        }

        private void recordFps(int fps)
        {
            frameRates[frameRateIndex++] = fps;
            // After writing slot 14 the index wraps back to 0.
            frameRateIndex %= frameRates.length;
        }
    }

    // 读取TopActivity
    public static String getTopActivityName(Context context)
    {
        try
        {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is requested; an empty list makes get(0) throw, which is caught
            // and leads to null.
            List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
            if (runningTasks != null)
            {
                ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
                return runningTaskInfo.topActivity.getClassName();
            }
        } catch (Exception e)
        {
            Log.d("ChoreographerHelper", e.getLocalizedMessage());
        }
        return null;
    }

}
