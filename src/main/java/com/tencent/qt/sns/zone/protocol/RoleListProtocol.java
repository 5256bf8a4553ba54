/*
 * Fetches game profiles for a batch of account names in one request, with separate flags for the
 * cf, mobile cf and web cf profiles, and caches replies under a key. Unlike AccountGroupProtocol
 * and PCGameInfoProtocol, its cache key is built from every request input. unpackResponse starts
 * from a service-error result and, on success, copies the server's profile list.
 */
package com.tencent.qt.sns.zone.protocol;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.account.AccountNameInfo;
import com.tencent.qt.base.protocol.account.BatGetGameProfileReq;
import com.tencent.qt.base.protocol.account.BatGetGameProfileRes;
import com.tencent.qt.base.protocol.account.UserAllGameProfile;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_cmd;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_subcmd;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.List;

public class RoleListProtocol extends CacheProtocol {


    public static class Param {

        public String uuid;
        /**
         * Sent as-is as account_name_list and also joined, one string per entry, into both
         * toString and the cache key.
         */
        public List<AccountNameInfo> accountNames;
        /**
         * cfFlag, mcfFlag and wcfFlag go out as the cf, mobile cf and web cf profile flags.
         */
        public int cfFlag;
        public int mcfFlag;
        public int wcfFlag;

        public Param(String uuid, int cfFlag, int mcfFlag, int wcfFlag, List<AccountNameInfo> accountNames) {
            this.uuid = uuid;
            this.cfFlag = cfFlag;
            this.mcfFlag = mcfFlag;
            this.wcfFlag = wcfFlag;
            this.accountNames = accountNames;
        }

        @Override
        public String toString() {
            // Account names are printed one per line with indentation, so long batches stay
            // readable in the log.
            return "Param{" +
                    "uuid='" + uuid + '\'' +
                    ", cfFlag=" + cfFlag +
                    ", mcfFlag=" + mcfFlag +
                    ", wcfFlag=" + wcfFlag +

                    "\n, accountName=" + FPUtils.join(accountNames, "\n\t\t, ", new FPUtils.MapOp<AccountNameInfo, String>() {
                @Override
                public String map(AccountNameInfo input) {
                    return AccountGroupProfile.accountNameInfoToString(input);
                }
            }) +

                    '}';
        }
    }

    @Override
    protected ProtocolResult parseResponse(Object o, Message message) {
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

    /**
     * The key carries uuid, all three flags and every account name, so changing any one of them
     * yields a separate cache entry.
     */
    protected String buildCacheKey(Param param) {
        // Example: uuid "u1", cfFlag 1, mcfFlag 0 and wcfFlag 0 end in "_u1_1_0_0_" followed by
        // the account names.
        return String.format("%04x_%02x_%s_%s_%s_%s_%s", getCommand(), getSubCommand(), param.uuid, param.cfFlag, param.mcfFlag, param.wcfFlag,
                FPUtils.join(param.accountNames, ",", new FPUtils.MapOp<AccountNameInfo, String>() {
                    @Override
                    public String map(AccountNameInfo input) {
                        return AccountGroupProfile.accountNameInfoToString(input);
                    }
                }));
    }

    @Override
    public int getCommand() {
        return cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cf_accountname_svr_subcmd.SUBCMD_BATCH_GET_GAME_PROFILE.getValue();
    }

    protected byte[] packRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));

        BatGetGameProfileReq.Builder builder = new BatGetGameProfileReq.Builder();
        builder.account_name_list(param.accountNames);

        builder.cf_game_profile_flag(param.cfFlag);
        builder.mobile_cf_game_profile_flag(param.mcfFlag);
        builder.web_cf_game_profile_flag(param.wcfFlag);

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

            BatGetGameProfileRes res = WireHelper.getWire().parseFrom(message.payload, BatGetGameProfileRes.class);

            if (res != null && res.result != null) {
                if (res.result != 0) {
                    // A non-zero server code and its message, possibly null, are passed through
                    // unchanged.
                    result.resultCode = res.result;
                    result.errorMessage = res.error_msg;
                } else {
                    result.resultCode = 0;
                    result.errorMessage = "";
                    if (res.userallgameprofile_list != null) {
                        // Copied into a new list, so the result holds its own list object while
                        // sharing the profile elements.
                        result.profiles = new ArrayList<>(res.userallgameprofile_list);
                        for (int i = 0; i < result.profiles.size(); i++) {
                            logInfo(String.format("[unpack] result.profiles[%s/%s]=%s", i, result.profiles.size(), AccountGroupProfile.allGameProfileToString(result.profiles.get(i))));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The exception is swallowed and the result is still logged and returned.
            TLog.printStackTrace(e);
        }
        logInfo(String.format("[unpack] result=%s", result));
        return result;
    }

    public static class Result extends ProtocolResult {
        /**
         * Null unless the server reports success and includes a profile list.
         */
        public List<UserAllGameProfile> profiles;

        @Override
        public String toString() {
            // Prints only the number of profiles, or null if there is no list.
            return "Result{" +
                    "result=" + resultCode +
                    ", errMsg='" + errorMessage + '\'' +
                    ", #profiles=" + (profiles != null ? profiles.size() : null) +
                    '}';
        }
    }
}
