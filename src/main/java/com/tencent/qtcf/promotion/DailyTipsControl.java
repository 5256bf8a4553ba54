/*
 * Static entry point for the daily popup, built around one lazily created DailyTipsWorker.
 * requestDailyTips loads the config and reports whether the popup is due. showDailyPopup queues
 * the popup with the DAILY_WORK delay and priority, and onShow records the show time and starts
 * DailyTipsActivity with the request id. onShow uses the static worker, so requestDailyTips or
 * getWorker must have run first.
 */
package com.tencent.qtcf.promotion;

import android.content.Context;
import android.content.Intent;

import com.tencent.qtcf.common2.GeneralListener;
import com.tencent.qtcf.popup.PopupManager;
import com.tencent.qtcf.step.CFContext;
import com.tencent.qtcf.system.CFPopup;

/**
 * 每日实况管理类
 */
public class DailyTipsControl {

    private static DailyTipsWorker worker;

    public static void showDailyPopup(final Context context) {
        CFPopup popupMgr = CFPopup.DAILY_WORK;
        CFContext.getPopupManager().enqueuePopup(popupMgr.getDelay(), popupMgr.getPriority(), new PopupManager.OnPopupOccasionListener(){

            @Override
            public void onShow(int requestId) {
                // 显示每日提示页面，并记录显示时间
                worker.saveUpdateTime();
                Intent intent = new Intent(context, DailyTipsActivity.class);
                intent.putExtra("popup_id", requestId);
                context.startActivity(intent);
            }

            @Override
            public void onHide(int requestId){
            }
        });
    }

    public static void requestDailyTips(Context context, GeneralListener<Boolean> callback) {
        ensureWorker(context);
        worker.load(callback);
    }

    public static DailyTipsWorker getWorker(Context context) {
        ensureWorker(context);
        return worker;
    }

    /**
     * start() runs on every call. It does nothing once the config is ready, and otherwise begins a
     * download unless one is already running.
     */
    private static void ensureWorker(Context context) {
        if (worker == null) {
            worker = new DailyTipsWorker(context);
        }
        worker.start();
    }
}
