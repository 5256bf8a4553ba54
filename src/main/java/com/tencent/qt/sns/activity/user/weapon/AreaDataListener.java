/*
 * Sets the storehouse screen's cfPoint from a loaded UserCash balance and refreshes the points
 * text.
 */
package com.tencent.qt.sns.activity.user.weapon;

import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.transaction.UserCash;

/**
 * Takes the CF points from the user's cash balance in the selected area.
 */
class AreaDataListener implements DataLoader.DataListner<Object>
{
    private final StorehouseActivity activity;

    AreaDataListener(StorehouseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResult(DataLoader.ResultType type, Object data)
    {
        // Every result type except LOAD_ERROR is used when the data is a UserCash, intermediate
        // ones included; other data is ignored.
        if (type == DataLoader.ResultType.LOAD_ERROR || !(data instanceof UserCash))
            return;
        this.activity.cfPoint = (int) ((UserCash) data).balance;
        this.activity.updatePointsText();
    }
}
