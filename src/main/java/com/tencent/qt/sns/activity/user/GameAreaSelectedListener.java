package com.tencent.qt.sns.activity.user;

import com.tencent.qt.sns.activity.user.view.GameAreaLayout;
import com.tencent.qt.sns.db.card.GameAreaEx;

import java.util.List;

/**
 * A game area chosen in the area bar becomes the page's card: the card of the same area from the
 * page's list is selected, remembered as the user's last area and reported.
 */
class GameAreaSelectedListener implements GameAreaLayout.OnSelectedListener {
    private final UserInfoCommonFragment fragment;
    private final List<GameAreaEx> cards;

    GameAreaSelectedListener(UserInfoCommonFragment fragment, List<GameAreaEx> cards) {
        this.fragment = fragment;
        this.cards = cards;
    }

    @Override
    public void onAreaChanged(GameAreaEx currentArea, GameAreaEx previousArea) {
        if (currentArea == null) {
            return;
        }
        GameAreaEx card = currentArea;
        if (cards != null) {
            for (GameAreaEx item : cards) {
                if (item.areaId == currentArea.areaId) {
                    card = item;
                    break;
                }
            }
        }
        if (fragment.userId != null) {
            AccountHelper.saveLastAreaId(fragment.userId, card.areaId);
        }
        UserInfoCommonFragment.reportGameAreaEvent(fragment, card.areaName);
        fragment.setSelectedCard(card);
    }
}
