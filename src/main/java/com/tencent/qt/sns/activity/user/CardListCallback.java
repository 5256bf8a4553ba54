package com.tencent.qt.sns.activity.user;

import com.tencent.qt.sns.datacenter.ex.loader.GameAreaLoadManager;
import com.tencent.qt.sns.db.card.GameAreaEx;

import java.util.List;

/**
 * Shows the loaded game cards and selects the default one; an empty result marks the page as
 * having no game data, a failure or timeout as a load error.
 */
class CardListCallback implements GameAreaLoadManager.LoaderCallback {
    private final UserInfoCommonFragment fragment;

    CardListCallback(UserInfoCommonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTimeout() {
        fragment.delayHandler.post(new Runnable() {
            @Override
            public void run() {
                fragment.loadError = true;
                fragment.updateContentState();
            }
        });
    }

    @Override
    public void onLoading(final boolean loading) {
        fragment.delayHandler.post(new Runnable() {
            @Override
            public void run() {
                // While nothing is shown yet the empty area tells that the cards are loading.
                if (loading && (fragment.cardList == null || fragment.cardList.isEmpty())) {
                    fragment.setLoadingState(true, "拼命的加载中");
                }
            }
        });
    }

    @Override
    public void onResult(final boolean success, final List<GameAreaEx> areas) {
        fragment.delayHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success && areas != null && !areas.isEmpty()) {
                    fragment.loadError = false;
                    fragment.noDataLoaded = false;
                    fragment.setCardList(areas);
                    fragment.setSelectedCard(UserInfoCommonFragment.pickDefaultCard(fragment, areas));
                } else if (success) {
                    fragment.noDataLoaded = true;
                    fragment.updateContentState();
                } else {
                    fragment.loadError = true;
                    fragment.updateContentState();
                }
            }
        });
    }
}
