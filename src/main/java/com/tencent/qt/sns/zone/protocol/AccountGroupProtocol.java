/*
 * Asks the account-name server for every account name linked to one account and turns the reply
 * into a list of AccountRole.PlatProfile entries, with replies cached under a key. The three
 * Object-typed overrides cast their argument to Param and hand off to packRequest, buildCacheKey
 * and unpackResponse. packRequest picks which credential to send from accountType. unpackResponse
 * starts from a service-error result and overwrites it only when a reply parses and carries a
 * result code.
 */
package com.tencent.qt.sns.zone.protocol;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.alg.util.StringUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.account.AccountNameInfo;
import com.tencent.qt.base.protocol.account.GetUserAccountnameListReq;
import com.tencent.qt.base.protocol.account.GetUserAccountnameListRes;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_cmd;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_subcmd;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class AccountGroupProtocol extends CacheProtocol {


    /**
     * 账号组param
     */
    public static class Param {
        /**
         * Compared against AccountType values in packRequest to choose between sending the QQ
         * ticket and uin, the WeChat openId, or neither.
         */
        public int accountType;         // 账号类型
        public String account;          // 用户账号
        /**
         * Sent with uin only when accountType is QQ and this array is non-empty; with an empty
         * ticket a QQ request carries neither field.
         */
        public byte[] userSt;           // QQ ST
        public long uin;

        /**
         * Sent only when accountType is WeChat.
         */
        public String wxOpenId;         // 微信 openId

        public Param(int type, String account) {
            this.accountType = type;
            this.account = account;
        }

        @Override
        public String toString() {
            // Outside debug mode the ticket and openId print as "***", so this string can go to
            // the log; account and uin always print in full.
            return "Param{" +
                    "accountType=" + accountType +
                    ", account='" + account + '\'' +
                    ", st=" + (AppConfig.isDebugMode() ? StringUtils.bytesToHex(userSt) : "***") +
                    ", uin=" + uin +
                    ", wxOpenId='" + (AppConfig.isDebugMode() ? wxOpenId : "***") + '\'' +
                    '}';
        }
    }

    @Override
    protected ProtocolResult parseResponse(Object o, Message message) {
        // Passing anything other than a Param throws ClassCastException here, and the same holds
        // for the other two Object-typed overrides.
        return unpackResponse((Param) o, message);
    }

    @Override
    protected byte[] buildRequest(Object o) {
        return packRequest((Param) o);
    }

    @Override
    protected String getCacheKey(Object o) {
        return buildCacheKey((Param) o);
    }

    protected String buildCacheKey(Param param) {
        // The key is the command as at least four hex digits, the subcommand as at least two, then
        // the account; for example command 0x1a, subcommand 5 and account "abc" give
        // "001a_05_abc". Requests that differ only in accountType, userSt, uin or wxOpenId share
        // one key.
        return String.format("%04x_%02x_%s", getCommand(), getSubCommand(), param.account);
    }

    @Override
    public int getCommand() {
        return cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cf_accountname_svr_subcmd.SUBCMD_GET_USER_ACCOUNTNAME_LIST.getValue();
    }

    protected byte[] packRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));

        GetUserAccountnameListReq.Builder builder = new GetUserAccountnameListReq.Builder();
        AccountNameInfo account_name = AccountGroupProfile.buildAccountNameInfo(param.accountType, param.account);
        builder.account_name(account_name);
        // The same fixed client type is sent by BindAccountProtocol and ReportZoneEventProtocol.
        builder.client_type(15);

        if (param.accountType == AccountType.AccountType_QQ.getValue() && !CollectionUtils.isBytesEmpty(param.userSt)) {
            // Wraps the whole ticket array, from offset 0 through its full length.
            builder.user_qq_st(ByteString.of(param.userSt, 0, param.userSt.length));
            builder.uin(param.uin);
        } else if (param.accountType == AccountType.AccountType_WeChat.getValue()) {
            builder.wx_openid(ByteStringUtils.encodeUtf8(param.wxOpenId));
        }

        byte[] bytes = builder.build().toByteArray();
        return bytes;
    }


    protected Result unpackResponse(Param param, Message message) {
        Result result = new Result();
        // These defaults survive when parsing throws, when the reply is null or when it has no
        // result code.
        result.resultCode = -4;
        result.errorMessage = "服务异常";
        try {

            GetUserAccountnameListRes res = WireHelper.getWire().parseFrom(message.payload, GetUserAccountnameListRes.class);

            if (res != null && res.result != null) {
                if (res.result != 0) {
                    // A non-zero server code is passed through unchanged along with the server's
                    // own message, which may be null.
                    result.resultCode = res.result;
                    result.errorMessage = res.error_msg;
                } else {
                    result.resultCode = 0;
                    result.errorMessage = "";
                    // With no list in the reply, accountInfos stays null even though resultCode is
                    // 0.
                    if (res.accountnameinfo_list != null) {
                        List<AccountRole.PlatProfile> infos = new ArrayList<>();
                        for (AccountNameInfo serv : res.accountnameinfo_list) {
                            int at = NumberUtils.getIntValue(serv.account_type);
                            String an = ByteStringUtils.utf8OrEmpty(serv.account_name);
                            String nk = ByteStringUtils.utf8OrEmpty(serv.nickname);
                            String hu = ByteStringUtils.utf8OrEmpty(serv.headimgurl);
                            String oid = ByteStringUtils.utf8OrEmpty(serv.openid);
                            String coid = ByteStringUtils.utf8OrEmpty(serv.cfw_openid);
                            long uin = NumberUtils.getLongValue(serv.uin_64);
                            // The 64-bit uin wins; only when it reads as 0 is the 32-bit uin used,
                            // masked so it counts as unsigned, e.g. an int of -1 becomes
                            // 4294967295 rather than -1.
                            if(uin == 0) {
                                uin = NumberUtils.getIntValue(serv.uin) & 0xFFFFFFFFL;
                            }
                            AccountRole.PlatProfile info = new AccountRole.PlatProfile(at, an, nk, hu, oid, coid, uin);
                            infos.add(info);
                        }
                        result.accountInfos = infos;
                        // Logs each entry as index/size, e.g. "[0/2]" then "[1/2]".
                        for (int i = 0; i < result.accountInfos.size(); i++) {
                            logInfo(String.format("[unpack] result.accountInfo[%s/%s]=%s", i, result.accountInfos.size(), result.accountInfos.get(i)));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The exception is swallowed and the result is still returned, holding whatever code
            // was set before the throw.
            TLog.printStackTrace(e);
        }
        logInfo(String.format("[unpack] result=%s", result));
        return result;
    }

    public static class Result extends ProtocolResult {
        /**
         * Null when the server reports an error, when parsing fails or when the reply has no list.
         */
        public List<AccountRole.PlatProfile> accountInfos;

        @Override
        public String toString() {
            // Prints only how many entries there are, or null if there is no list, rather than the
            // entries themselves.
            return "Result{" +
                    "result=" + resultCode +
                    ", errMsg='" + errorMessage + '\'' +
                    ", #accountInfo=" + (accountInfos != null ? accountInfos.size() : null) +
                    '}';
        }
    }
}
