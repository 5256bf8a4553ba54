/*
 * Pairs a zone summary with the card items placed in it, kept in a map keyed by each card's
 * cardId, plus an active flag.
 */
package com.tencent.qtcf.grabzone.models;

import com.tencent.qtcf.grabzone.datastructure.ZoneSumaryInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 场景可能包含的实体信息.
 */
public class CfZone {
    private ZoneSumaryInfo summary;
    private Map<Long, CardArtifact> artifacts = new HashMap<Long, CardArtifact>();
    private boolean active;

    public void setActive(boolean value) {
        this.active = value;
    }

    public ZoneSumaryInfo getSummary() {
        return summary;
    }

    public void setSummary(ZoneSumaryInfo summary) {
        this.summary = summary;
    }

    public void addArtifact(CardArtifact card) {
        // The card's info must already be set; a card whose cardId is already present replaces the
        // earlier entry.
        artifacts.put(card.getCardInfo().cardId, card);
    }

    public Map<Long, CardArtifact> getArtifacts() {
        // Returns the live map itself, so changes made by a caller show up in this zone.
        return artifacts;
    }

    public void clearArtifacts() {
        this.artifacts.clear();
    }
}
