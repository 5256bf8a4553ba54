package com.tencent.qt.sns.transaction;

/**
 * With a role in the chosen area the records and freeze query show; without one (or when the
 * query fails) the empty tip shows.
 */
class CfRoleQueryCallback implements RoleQuery.Callback {
    private final CfSearchHelperActivity activity;

    CfRoleQueryCallback(CfSearchHelperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRoleQueried(final int result, long cash) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    activity.showFreezeState(result != 0);
                }
            }
        });
    }
}
