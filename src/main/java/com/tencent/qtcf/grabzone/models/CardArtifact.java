/*
 * Holds the card info for one card item placed in a scene; CfZone keys these by the info's cardId.
 */
package com.tencent.qtcf.grabzone.models;

import com.tencent.qtcf.grabzone.datastructure.CfCardInfo;

/**
 * 场景中出现的卡片道具.
 */
public class CardArtifact {
    private CfCardInfo cardInfo;

    public CfCardInfo getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(CfCardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }
}
