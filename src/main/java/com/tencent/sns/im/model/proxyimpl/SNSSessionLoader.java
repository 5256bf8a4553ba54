/*
 * Reuses SNSProfileLoader's chunking and countdown to load chat session information instead of
 * user profiles. sendQuery is replaced with a session-info request whose group list goes into the
 * shared onResult. filterNeedQuery can skip the local store when caching is off. Both options are
 * set through chained setters before loadProfiles is called.
 */
package com.tencent.sns.im.model.proxyimpl;

import android.text.TextUtils;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.sns.im.model.proto.SNSQuerySessionInfoProtocol;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class SNSSessionLoader extends SNSProfileLoader {
    /**
     * Sent as the request's contactSession field.
     */
    private boolean includeDetail;

    public SNSSessionLoader setIncludeDetail(boolean detail) {
        this.includeDetail = detail;
        return this;
    }

    /**
     * On by default, so the parent's local-store check applies unless turned off.
     */
    private boolean useCache = true;

    /**
     * With false, every id is asked of the server even when the local store holds it. Returns
     * this so it can be chained before loadProfiles.
     */
    public SNSSessionLoader setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    @Override
    protected List<String> filterNeedQuery(List<String> originIds, ProfileCallback callback) {
        if (useCache) {
            return super.filterNeedQuery(originIds, callback);
        }
        List<String> needQuery = new ArrayList<String>();
        for (String id : originIds) {
            if (!TextUtils.isEmpty(id)) {
                needQuery.add(id);
            }
        }
        return needQuery;
    }

    /**
     * 发送协议
     *
     * @param needQuery 需要查询的id列表
     * @return 是否能顺利查询
     */
    @Override
    protected boolean sendQuery(List<String> needQuery) {
        SNSQuerySessionInfoProtocol.Param param = new SNSQuerySessionInfoProtocol.Param();
        List<ByteString> list = new ArrayList<>();
        for (int i = 0; i < needQuery.size(); ++i) {
            if (!TextUtils.isEmpty(needQuery.get(i))) {
                list.add(ByteStringUtils.encodeUtf8(needQuery.get(i)));
            }
        }
        param.chatSessionIdList = list;
        param.userId = AuthorizeSession.getInstance().getSessionId();
        param.contactSession = includeDetail;

        SNSQuerySessionInfoProtocol querySessionInfoProtocol = new SNSQuerySessionInfoProtocol();

        return querySessionInfoProtocol.request(param, new ProtocolCallback<SNSQuerySessionInfoProtocol.Result>() {
            @Override
            public void onSuccess(SNSQuerySessionInfoProtocol.Result data) {
                SNSSessionLoader.this.onResult(true, 0, data.groupList);
            }

            @Override
            public void onFailure(int errCode, String error) {
                SNSSessionLoader.this.onResult(false, errCode, null);
            }
        });
    }

}
