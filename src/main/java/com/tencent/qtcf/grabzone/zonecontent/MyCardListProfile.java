/*
 * Fetches a user's card list page by page and converts each entry to a CfCardInfo. queryCards
 * hands the user, wrapped in a CfUserInfo[], to MyCardListResolver.requestFirstPage. The
 * ProtoPagedMessager base then calls encodePage with the page start and size, and decodeResult
 * with each reply. Parsing sets the increment, the total and a boolean status on the base, and
 * returns null on failure.
 */
package com.tencent.qtcf.grabzone.zonecontent;

import java.io.IOException;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.protocol.cf.cfdataproxy.CardSettings;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserCardsListReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryUserCardsListRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.UserKey;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.grabzone.datastructure.CfCardInfo;
import com.tencent.qtcf.grabzone.datastructure.CfUserInfo;
import com.tencent.qtcf.protomessager.OnProtoMessagerListener;
import com.tencent.qtcf.protomessager.ProtoPagedMessager;

import java.util.ArrayList;
import java.util.List;

public class MyCardListProfile {
    private MyCardListResolver resolver;

    public MyCardListProfile() {
        resolver = new MyCardListResolver();
    }

    /**
     * 请求用户的卡片列表
     * @param cfUserInfo 用户信息
     * @param listener 用户监听器
     */
    public void queryCards(CfUserInfo cfUserInfo, OnProtoMessagerListener<List<CfCardInfo>, Boolean> listener) {
        // The array type must be CfUserInfo[] because encodePage and parseCardList cast the params
        // back to it.
        resolver.requestFirstPage(listener, new CfUserInfo[]{cfUserInfo});
    }

    public static class MyCardListResolver extends ProtoPagedMessager {


        @Override
        public byte[] encodePage(int index, int length, Object[] params) {
            byte[] payload = buildListRequest(index, length, (CfUserInfo[]) params);
            return payload;
        }

        @Override
        public Object decodeResult(byte[] payload) throws IOException {
            List<CfCardInfo> cardInfoList = parseCardList(payload);
            return cardInfoList;
        }

        @Override
        protected int getCommand() {
            return cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
        }

        @Override
        protected int getSubCommand() {
            return cf_data_proxy_subcmd.SUBCMD_QUERY_USER_CARDS_LIST.getValue();
        }

        public byte[] buildListRequest(int index, int pageSize, CfUserInfo... params) {
            // Only params[0] is used, so the request identity comes entirely from that one user.
            UserKey userKey = buildUserKey(params[0]);

            QueryUserCardsListReq.Builder builder = new QueryUserCardsListReq.Builder();
            builder.user_key(userKey)
                    .start(index)
                    .req_num(pageSize);

            return builder.build().toByteArray();
        }

        public List<CfCardInfo> parseCardList(byte[] payload) throws IOException {
            List<CfCardInfo> cardList = null;
            QueryUserCardsListRes res = QTWire.getWire().parseFrom(payload, QueryUserCardsListRes.class);
            int result = Wire.get(res.result, -1);
            if (result != 0) {
                // A missing result reads as -1 and so counts as a failure; on this path the
                // increment is set to -1 rather than 0.
                CfUserInfo cfUserInfo = ((CfUserInfo[])getParams())[0];
                TLog.e("MyCardListProfile", "parse my card list error, code=" + result + ", uuid=" + cfUserInfo.userName);
                setStatus(false);
                setIncrement(-1);
            } else {
                List<QueryUserCardsListRes.CardInfo> cardInfos = Wire.get(res.user_cards_list, QueryUserCardsListRes.DEFAULT_USER_CARDS_LIST);
                cardList = new ArrayList<CfCardInfo>();

                for (QueryUserCardsListRes.CardInfo item : cardInfos) {
                    CardSettings settings = item.card_setting;
                    // Entries without a card_setting are skipped with a debug log instead of
                    // failing the whole page.
                    if (null == settings) {
                        CfUserInfo cfUserInfo = ((CfUserInfo[])getParams())[0];
                        TLog.d("MyCardListProfile",
                                "parse my card list: there is a null card, uuid=" + cfUserInfo.userName);
                        continue;
                    }

                    cardList.add(toCardInfo(settings));
                }

                // The increment counts only the cards kept, so 10 entries with 2 lacking settings
                // give increment 8, while the total is the server's total_num.
                setIncrement(cardList.size());
                setTotal(Wire.get(res.total_num, QueryUserCardsListRes.DEFAULT_TOTAL_NUM));
                setStatus(true);
            }

            return cardList;
        }

        private UserKey buildUserKey(CfUserInfo cfUserInfo) {
            UserKey.Builder builder = new UserKey.Builder();
            // The area id comes from userId and the uuid from userName, and the game id is fixed;
            // unlike ChestProfile, no session uuid is used.
            builder.area_id((int) cfUserInfo.userId)
                    .game_id(2104833)
                    .uuid(cfUserInfo.userName);

            return builder.build();
        }

        private CfCardInfo toCardInfo(CardSettings settings) {
            CfCardInfo cardInfo = new CfCardInfo();
            // Same mapping as CardDetailProfile: missing fields take the CardSettings defaults,
            // and byte-string fields are converted with fromByteString.
            cardInfo.cardId = Wire.get(settings.card_id, CardSettings.DEFAULT_CARD_ID);
            cardInfo.cardName = fromByteString(Wire.get(settings.card_name, CardSettings.DEFAULT_CARD_NAME));
            cardInfo.description = fromByteString(Wire.get(settings.card_pic_url, CardSettings.DEFAULT_CARD_PIC_URL));

            return cardInfo;
        }
    }
}
