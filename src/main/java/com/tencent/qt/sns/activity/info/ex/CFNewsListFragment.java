/*
 * Uses the competition news list behaviour unchanged.
 */
package com.tencent.qt.sns.activity.info.ex;

public class CFNewsListFragment extends CFNewsInfoWithCompetitionListFragment {
    @Override
    protected void onSetupHeader() {
        super.onSetupHeader();
    }
}
