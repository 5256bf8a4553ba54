/*
 * Keeps one shared GeneralPromotionWorker, created and prepared on demand, and queues the
 * promotion popup with the app's popup manager.
 */
package com.tencent.qtcf.promotion;

import android.content.Context;
import android.content.Intent;

import com.tencent.qtcf.common2.GeneralListener;
import com.tencent.qtcf.popup.PopupManager;
import com.tencent.qtcf.step.CFContext;
import com.tencent.qtcf.system.CFPopup;

public class PromotionPopControl
{
    private static GeneralPromotionWorker worker;

    public static boolean isPromotionReady()
    {
        ensureWorker();
        return worker.isPostReady();
    }

    /**
     * Uses the worker field directly, so an earlier call such as getWorker or isPromotionReady
     * must have created it.
     */
    public static void openPromotionDetail(Context context) {
        context.startActivity(worker.createDetailIntent());
    }

    public static void queryNeedShow(GeneralListener<Void> listener)
    {
        getWorker().queryNeedShow(listener);
    }

    /**
     * prepare runs on every call but only initialises the worker the first time.
     */
    private static void ensureWorker()
    {
        if (worker == null) {
            worker = new GeneralPromotionWorker();
        }
        worker.prepare();
    }

    public static GeneralPromotionWorker getWorker() {
        ensureWorker();
        return worker;
    }

    public static void showPopup(final Context context)
    {
        CFPopup promotion = CFPopup.PROMOTION;
        CFContext.getPopupManager().enqueuePopup(promotion.getDelay(), promotion.getPriority(), new PopupManager.OnPopupOccasionListener() {
            @Override
            public void onShow(int popupId)
            {
                // Marks the promotion as new before launching the tips page, and passes the popup
                // id so the page can report itself hidden. This also needs the worker to exist.
                worker.setHasNewPromotion(true);

                Intent intent = new Intent(context, PromotionPopTipsActivity.class);
                intent.putExtra("popup_id", popupId);
                context.startActivity(intent);
            }

            @Override
            public void onHide(int popupId)
            {

            }
        });

    }
}
