/*
 * Listener base whose three notification methods all have empty bodies, so a subclass overrides
 * only the ones it needs.
 */
package com.tencent.latte.im.contact;

import java.util.List;

public abstract class LMContactListener {

    public void onNotify(int sig, String logJson, Object... extra) {
    }

    public void onListChanged(int type, List<String> allIdList, String changedListJson, int clientConversationType) {
    }

    public void onChanged(String masterId, String changedJson, int convrstyion) {
    }
}
