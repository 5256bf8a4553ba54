/*
 * When run, starts both requests of the battle detail screen, unless the screen is already
 * finishing by then.
 */
package com.tencent.qt.sns.mobile.battle.activity;

/**
 * Starts both requests of the battle detail screen.
 */
class LoadDataRunnable implements Runnable
{
    private final MobileBattleDetailActivity activity;

    LoadDataRunnable(MobileBattleDetailActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if (this.activity.isFinishing())
            return;
        this.activity.requestHistoryMatch();
        this.activity.requestLadderMatch();
    }
}
