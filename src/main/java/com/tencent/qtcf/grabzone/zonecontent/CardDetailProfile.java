/*
 * Queries the settings of one card by id and turns the first returned entry into a CfCardInfo.
 * CardDetailResolver plugs into ProtoMessager: encodeParams builds a QueryCardSettingReq from the
 * first Integer parameter. decode parses the reply, checks it against that same parameter through
 * getParams(), and records success or failure with setStatus before returning the card or null.
 */
package com.tencent.qtcf.grabzone.zonecontent;

import java.io.IOException;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.protocol.cf.cfdataproxy.CardSettings;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCardSettingReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCardSettingRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.grabzone.datastructure.CfCardInfo;
import com.tencent.qtcf.protomessager.ProtoMessager;

import java.util.ArrayList;

/**
 * 通过卡片ID，查询卡片详情
 */
public class CardDetailProfile {
    private CardDetailResolver resolver;

    public CardDetailProfile() {
        resolver = new CardDetailResolver();
    }

    public static class CardDetailResolver extends ProtoMessager {


        @Override
        public byte[] encodeParams(Object[] params) {
            // The cast needs the params array itself to be an Integer[]; an Object[] that merely
            // holds Integers throws ClassCastException.
            return encodeRequest((Integer[]) params);
        }

        @Override
        public Object decode(byte[] payload) throws IOException {
            CfCardInfo cardInfo = parseCardInfo(payload);
            return cardInfo;
        }

        @Override
        protected int getCommand() {
            return cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
        }

        @Override
        protected int getSubCommand() {
            return cf_data_proxy_subcmd.SUBCMD_QUERY_CARD_SETTING.getValue();
        }

        /**
         * 序列化为protobuf byte数组
         * @param cardId 卡片id
         * @return protobuf byte数组
         */
        public byte[] encodeRequest(Integer... cardId) {
            // Only the first id is sent even if more are passed; an empty call throws
            // ArrayIndexOutOfBoundsException, and a null element throws NullPointerException on
            // unboxing.
            int reqCardId = cardId[0];

            QueryCardSettingReq.Builder builder = new QueryCardSettingReq.Builder();
            builder.card_id_list = new ArrayList<Integer>();
            builder.card_id_list.add(reqCardId);

            return builder.build().toByteArray();
        }

        /**
         * 从服务器返回的数据转换为卡片详情
         * @param payload 服务器返回的数据
         * @return 解析后的卡片详情
         */
        public CfCardInfo parseCardInfo(byte[] payload) throws IOException {
            // Stays null on every failure path. setStatus(false) is called for each failure, and
            // setStatus(true) only once a card is built.
            CfCardInfo cardInfo = null;
            QueryCardSettingRes res = QTWire.getWire().parseFrom(payload, QueryCardSettingRes.class);
            // A missing result field falls back to DEFAULT_RESULT, and any non-zero value is a
            // failure.
            int result = Wire.get(res.result, QueryCardSettingRes.DEFAULT_RESULT);
            String echo = Wire.get(res.error_msg, "");
            if (result != 0) {
                TLog.e("CardDetailProfile", "parse card detail error, code=" + result
                        + ", echo=" + echo
                        + ", cardId=" + ((Integer[]) getParams())[0]);
                setStatus(false);
            } else {
                if (null == res.card_setting_list || res.card_setting_list.isEmpty()) {
                    TLog.e("CardDetailProfile", "parse card detail error, no data, cardId="
                        + ((Integer[]) getParams())[0]);
                    setStatus(false);
                } else {
                    // Only the first entry is examined, and any further entries are ignored.
                    CardSettings cardSettings = res.card_setting_list.get(0);
                    // Integer.equals compares values, and a null card_id in the reply never equals
                    // the requested id, so it takes the mismatch path.
                    if (!((Integer[]) getParams())[0].equals(cardSettings.card_id)) {
                        TLog.e("CardDetailProfile" ,"parse card detail error, the responsed card not the request one: "
                                + "request cardId=" + ((Integer[]) getParams())[0]
                                + ", response cardId=" + cardSettings.card_id);
                        setStatus(false);
                    } else {
                        cardInfo = toCardInfo(cardSettings);
                        setStatus(true);
                    }
                }
            }

            return cardInfo;
        }

        private CfCardInfo toCardInfo(CardSettings settings) {
            CfCardInfo cardInfo = new CfCardInfo();

            // Missing fields take the CardSettings defaults, and the byte-string name and picture
            // URL are converted with fromByteString; the picture URL is what is stored in
            // description.
            cardInfo.cardId = Wire.get(settings.card_id, CardSettings.DEFAULT_CARD_ID);
            cardInfo.cardName = fromByteString(Wire.get(settings.card_name, CardSettings.DEFAULT_CARD_NAME));
            cardInfo.description = fromByteString(Wire.get(settings.card_pic_url, CardSettings.DEFAULT_CARD_PIC_URL));

            return cardInfo;
        }
    }
}
