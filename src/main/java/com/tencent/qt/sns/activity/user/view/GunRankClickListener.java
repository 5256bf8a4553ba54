/*
 * Forwards a click on the gun rank block to the fragment's openGunKing, with no checks of its own.
 */
package com.tencent.qt.sns.activity.user.view;

import android.view.View;

class GunRankClickListener implements View.OnClickListener {
    private final TotalBattleFragment fragment;

    GunRankClickListener(TotalBattleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openGunKing();
    }
}
