/*
 * Loads PC game contact profiles for one app id, using contacts already held by the contact
 * manager where it can. filterNeedQuery separates ids already known locally from ids that must be
 * fetched. sendQuery fetches the rest with the nickname protocol and hands the outcome to the base
 * class's onResult. Call setAppId, which returns this for chaining, before loading, because both
 * the local key and the request area id use it.
 */
package com.tencent.sns.im.model.proxyimpl;

import android.text.TextUtils;

import com.tencent.latte.im.LatteContactManager;
import com.tencent.sns.im.model.proto.CFGamerNickProtocol;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 拉取个人资料和游戏相关信息,带缓存
 */
public class PCGameProfileLoader extends SNSProfileLoader {
    private int appId;

    public PCGameProfileLoader setAppId(int appId) {
        this.appId = appId;
        return this;
    }

    @Override
    protected List<String> filterNeedQuery(List<String> ids, ProfileCallback callback) {
        List<String> needQueryIds = new ArrayList<>();
        List<CFMContact> existContacts = new ArrayList<>();
        for (String id : ids) {
            // Empty or null ids are skipped: they are neither queried nor returned.
            if (!TextUtils.isEmpty(id)) {
                String uuid = CFMContact.transID(id, appId);
                CFMContact contact = LatteContactManager.getInstance().getContactById(CFMContact.class, uuid);
                if (contact == null) {
                    needQueryIds.add(id);
                } else {
                    existContacts.add(contact);
                }
            }
        }
        // If every id is found locally, success is reported at once with complete=true. Otherwise
        // the local contacts gathered here are not passed to the callback. For example, [a, "", b]
        // with only a known locally returns [b].
        if (needQueryIds.size() == 0) {
            //call success in time
            callback.onSuccess(existContacts, true);
        }
        return needQueryIds;
    }

    @Override
    protected boolean sendQuery(List<String> ids) {
        CFGamerNickProtocol.Param param = new CFGamerNickProtocol.Param();
        param.uuidList = ids;
        param.areaId = appId;
        return new CFGamerNickProtocol().request(param, new ProtocolCallback<CFGamerNickProtocol.Result>() {
            @Override
            public void onSuccess(CFGamerNickProtocol.Result result) {
                // Success forwards the server's contact list with code 0. Failure forwards the
                // error code with a null list.
                onResult(true, 0, result.contactList);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                onResult(false, errCode, null);
            }
        }, false);
    }
}
