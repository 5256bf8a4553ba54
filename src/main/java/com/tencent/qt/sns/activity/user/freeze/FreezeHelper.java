package com.tencent.qt.sns.activity.user.freeze;

/**
 * Queries whether a QQ account is frozen in a game area and tells the callback the outcome.
 */
public class FreezeHelper {

    public interface Callback {
        /**
         * success is false when the query could not be answered (send failure, timeout, bad
         * reply, or no role in the area). frozen is true when the account has a freeze end
         * time.
         */
        void onFreezeState(boolean success, boolean frozen, FreezeInfo info);
    }

    private final Callback callback;
    private final QueryFreezeIDRecProfile recProfile;

    public FreezeHelper(Callback callback) {
        this.callback = callback;
        this.recProfile = new QueryFreezeIDRecProfile(new QueryFreezeIDRecProfile.OnDataListener() {
            @Override
            public void onDataReceived(int result, FreezeInfo data) {
                onQueryResult(result, data);
            }
        });
    }

    public void query(int areaId, long uin) {
        recProfile.query(areaId, uin);
    }

    private void onQueryResult(int result, FreezeInfo data) {
        if (callback == null) {
            return;
        }
        // 0 means the role was found; 1 means no role in the area; -1 a failed query.
        if (result != 0 || data == null) {
            callback.onFreezeState(false, false, data);
            return;
        }
        // An end time of 0 means the account is not frozen.
        callback.onFreezeState(true, data.endTime != 0, data);
    }
}
