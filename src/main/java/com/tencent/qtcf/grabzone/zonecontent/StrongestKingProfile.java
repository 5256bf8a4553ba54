/*
 * Queries a ranked list of the strongest kings for a land through the data proxy command and
 * converts each entry into a CfStrongestKing. QueryKingMessager encodes the land id, start offset
 * and count from its Integer arguments and adds the current session id as uuid. It decodes the
 * reply into a list, with the result code setting a Boolean status.
 */
package com.tencent.qtcf.grabzone.zonecontent;

import java.io.IOException;

import com.squareup.wire.Wire;
import com.tencent.qt.base.protocol.cf.cfdataproxy.KingInfoItem;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryMostPowerfulKingReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryMostPowerfulKingRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.protomessager.ProtoMessager;

import java.util.ArrayList;
import java.util.List;

public class StrongestKingProfile {

    private QueryKingMessager queryMessager;

    public StrongestKingProfile() {
        queryMessager = new QueryKingMessager();
    }

    /**
     * One ranked entry; rank falls back to -1 and message to an empty string when the reply omits
     * them.
     */
    public static class CfStrongestKing {
        public String uuid;
        public int rank;
        public String message;
    }

    private static class QueryKingMessager extends ProtoMessager {
        @Override
        protected int getCommand() {
            return cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
        }

        @Override
        protected int getSubCommand() {
            return cf_data_proxy_subcmd.SUBCMD_QUERY_MOST_POWERFUL_KING.getValue();
        }

        @Override
        protected byte[] encodeParams(Object... params) {
            // The cast needs the runtime array type to be Integer[]; a plain Object[] would throw
            // ClassCastException.
            return buildRequest((Integer[]) params);
        }

        @Override
        public Object decode(byte[] response) throws IOException {
            return parseResponse(response);
        }

        public byte[] buildRequest(Integer... params) {
            // Argument order is land id, start, count. landId widens to long and then narrows back
            // to int, so its value is unchanged. All three are unboxed, so a null element throws.
            long landId = params[0];
            int start = params[1];
            int num = params[2];
            QueryMostPowerfulKingReq.Builder builder = new QueryMostPowerfulKingReq.Builder();
            builder.land_id = (int) landId;
            // uuid is the current session id from AuthorizeSession, not a caller argument.
            builder.uuid = toByteString(AuthorizeSession.getInstance().getSessionId());
            builder.start = start;
            builder.num = num;

            return builder.build().toByteArray();
        }

        public List<CfStrongestKing> parseResponse(byte[] response) throws IOException {
            // kingList stays null on a non-zero result. On success it is a fresh list in reply
            // order, and it is empty when king_list is absent or empty.
            List<CfStrongestKing> kingList = null;
            QueryMostPowerfulKingRes res = QTWire.getWire().parseFrom(response, QueryMostPowerfulKingRes.class);
            int resultCode = Wire.get(res.result, QueryMostPowerfulKingRes.DEFAULT_RESULT);
            if (resultCode != 0) {
                setStatus(false);
            } else {
                List<KingInfoItem> itemList = Wire.get(res.king_list, QueryMostPowerfulKingRes.DEFAULT_KING_LIST);
                kingList = new ArrayList<>();
                for (KingInfoItem item : itemList) {
                    CfStrongestKing king = new CfStrongestKing();
                    king.uuid = fromByteString(Wire.get(item.uuid, KingInfoItem.DEFAULT_UUID));
                    king.rank = Wire.get(item.rank, -1);
                    king.message = Wire.get(item.message, "");
                    kingList.add(king);
                }
                setStatus(true);
            }

            return kingList;
        }
    }
}
