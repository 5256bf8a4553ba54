package com.tencent.qt.sns.activity.user.weapon;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.profile.ProfileLoader;

/**
 * Takes the FP points; the reply may come on the network thread, so the text is set on the UI
 * thread.
 */
class ProfileDataListener implements ProfileLoader.OnProfileListener
{
    private final StorehouseActivity activity;

    ProfileDataListener(StorehouseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onProfileLoaded(final int fpPoint)
    {
        this.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ProfileDataListener.this.activity.fpPoint = fpPoint;
                ProfileDataListener.this.activity.updatePointsText();
            }
        });
    }

    @Override
    public void onError(int result)
    {
        TLog.e("StorehouseActivity", "load fp point failed: result=" + result);
    }
}
