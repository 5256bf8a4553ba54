/*
 * Sends an add-friend request and reports the outcome through the LMContactListener passed to
 * fetchContacts. The first extra context argument, read as a string, decides whether the request
 * is marked as needing verification. Every outcome reaches listener.onNotify with a code and the
 * new uuid, or null for the uuid. Listing contacts is not supported: loadContacts does nothing.
 */
package com.tencent.sns.im.model.proxyimpl;

import android.text.TextUtils;

import com.tencent.latte.im.contact.LMContactListValueCallback;
import com.tencent.latte.im.contact.LMContactListener;
import com.tencent.latte.im.contact.LMContactProfile;
import com.tencent.qt.base.protocol.member.AddVerifyFlag;
import com.tencent.qt.sns.mobile.battle.proxy.MobileCreateSNSByGameOpenIDProtocol;
import com.tencent.tgp.network.ProtocolCallback;

/**
 * 添加好友
 */

public class SNSAddContactProfile extends LMContactProfile<SNSContact> {

    //添加好友
    @Override
    public void fetchContacts(int type, String appName, final LMContactListener listener, Object... contexts) {
        // Null contexts, an empty array or a null first element all give "", which means adding
        // without verification.
        String verifyMessage = contexts != null && contexts.length > 0 && contexts[0] != null ? contexts[0].toString() : "";
        MobileCreateSNSByGameOpenIDProtocol.Param param = new MobileCreateSNSByGameOpenIDProtocol.Param();
        if(TextUtils.isEmpty(verifyMessage)){
            param.verifyFlag = AddVerifyFlag.AddWithoutVerify.getValue();
        }else{
            param.verifyFlag = AddVerifyFlag.AddWithVerify.getValue();
        }

        new MobileCreateSNSByGameOpenIDProtocol().request(param, new ProtocolCallback<MobileCreateSNSByGameOpenIDProtocol.Result>() {
            @Override
            public void onSuccess(MobileCreateSNSByGameOpenIDProtocol.Result result) {
                // A null result is reported as code -1 with no uuid. Both isEnd-style flags are
                // always false.
                if(result != null){
                    if(listener != null){
                        listener.onNotify(result.resultCode, result.snsUuid, false, false);
                    }
                }else{
                    if(listener != null){
                        listener.onNotify(-1, null, false, false);
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // A failed request forwards the network error code, and the message text is
                // dropped.
                if(listener != null){
                    listener.onNotify(errCode, null, false, false);
                }
            }
        });
    }

    /**
     * Does nothing, so the given callback is never called.
     */
    @Override
    public void loadContacts(int type, String key, LMContactListValueCallback<SNSContact> callback) {
    }
}
