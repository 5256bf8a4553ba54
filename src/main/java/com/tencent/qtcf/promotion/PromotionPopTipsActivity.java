/*
 * Shows the downloaded poster as a popup with a close button, sizing both from the screen
 * dimensions. Clicking the poster opens the detail page. Either click clears the new-promotion
 * flag, records an analytics event and finishes. Each show, click and close is traced with the sub
 * id and url, and the popup id from the launching intent is handed back to the popup manager when
 * the page ends.
 */
package com.tencent.qtcf.promotion;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFActivity;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qtcf.step.CFContext;

import java.util.Properties;

public class PromotionPopTipsActivity extends CFActivity {
    private static final String TAG = PromotionPopTipsActivity.class.getSimpleName();

    private int popupId;

    private GeneralPromotionWorker worker;

    @Override
    protected void initOthers() {
        super.initOthers();

        final ImageView imageView = (ImageView) findViewById(R.id.imageView1);
        worker = PromotionPopControl.getWorker();

        Bitmap bitmap = worker.readBitmap();

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        float width = DeviceManager.getScreenWidth(activity);
        // The poster is 78% of screen width with a 500:670 aspect. On a 1080-pixel-wide screen the
        // width is (int)842.4 = 842 and the height is (int)(842 * 670 / 500) = 1128.
        layoutParams.width = (int)(width * 0.78f);
        layoutParams.height = (int)(layoutParams.width * 670.0f / 500.0f);

        ImageView close = (ImageView) findViewById(R.id.close);
        FrameLayout.LayoutParams topparam = (FrameLayout.LayoutParams) close.getLayoutParams();
        float totalHeight = DeviceManager.getScreenHeight(activity);
        // The close button's top margin is the poster height plus half the leftover screen height
        // plus 20dp. On a 1920-pixel-high screen with a 1128 poster, that is 1128 + 396 + 20dp in
        // pixels.
        topparam.topMargin = layoutParams.height + (int)((totalHeight - layoutParams.height) / 2.0f) + DeviceManager.dpToPx(activity, 20.0f);

        // Without a bitmap only the close button gets a click handler. The show count is
        // still reported.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    TLog.info(TAG, "user entry promotion interface");
                    // Clearing the flag first means a later queryNeedShow reads has_new_promotion
                    // as false.
                    worker.setHasNewPromotion(false);
                    openDetailPage();
                    reportClickCount();

                    finish();
                }
            });
        } else {
            TLog.e(TAG, "read bitmpa is null");
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                TLog.info(TAG, "user clicked next time");
                reportCloseCount();
                worker.setHasNewPromotion(false);

                finish();
            }
        });

        reportShowCount();
    }

    private void reportShowCount()
    {
        // Properties rejects a null value with NullPointerException, which happens when no sub id
        // or url has been stored yet. The catch keeps that from ending the page; the other two
        // reports work the same way.
        try {
            Properties properties = new Properties();
            properties.setProperty("id", worker.getSubId());
            properties.setProperty("url", worker.getPostUrl());
            MtaHelper.traceEvent("强弹页_显示次数", properties);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void reportClickCount()
    {
        try {
            Properties properties = new Properties();
            properties.setProperty("id", worker.getSubId());
            properties.setProperty("url", worker.getPostUrl());
            MtaHelper.traceEvent("强弹页_点击次数", properties);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void reportCloseCount()
    {
        try {
            Properties properties = new Properties();
            properties.setProperty("id", worker.getSubId());
            properties.setProperty("url", worker.getPostUrl());
            MtaHelper.traceEvent("强弹页_关闭点击次数", properties);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_promotion_poptips;
    }

    @Override
    protected void setupContent() {
        super.setupContent();

        Intent intent = getIntent();
        // Defaults to 0 when launched without a popup_id extra.
        popupId = intent.getIntExtra("popup_id", 0);
    }

    @Override
    public void onDestroy() {
        // Notifies here as well as in finish, so the manager hears of the end even when the page
        // is destroyed without finish being called.
        CFContext.getPopupManager().notifyPopupHidden(popupId);
        super.onDestroy();
    }

    @Override
    public void finish() {
        CFContext.getPopupManager().notifyPopupHidden(popupId);
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of closing the page, so the
            // popup stays up and no hidden notice is sent.
            moveTaskToBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void openDetailPage() {
        activity.startActivity(worker.createDetailIntent());
    }
}
