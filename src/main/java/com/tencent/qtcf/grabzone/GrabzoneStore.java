/*
 * Fetches the store's goods list page by page and sends purchase requests, using two protobuf
 * messagers that build requests and parse replies. loadGoodsList marks a pending first page and
 * starts GoodsListResolver. Its parser turns each reply into GrabZoneGoodsInfo items and stores
 * the server total as the status. goodsCallback then either replaces or extends the shared
 * goodsList and hands it to the OnGoodsListener. Purchases go through PurchaseGoodsResolver, which
 * reports a Boolean status and a PurchaseGoodsResult. setGoodsListener must be called before any
 * goods reply arrives, because both callback paths call the listener directly.
 */
package com.tencent.qtcf.grabzone;

import java.io.IOException;

import com.squareup.wire.Wire;
import com.tencent.qt.base.protocol.cf.grablandstore.ExchangeUserGoodsReq;
import com.tencent.qt.base.protocol.cf.grablandstore.ExchangeUserGoodsRsp;
import com.tencent.qt.base.protocol.cf.grablandstore.GetStoreGoodsListReq;
import com.tencent.qt.base.protocol.cf.grablandstore.GetStoreGoodsListRsp;
import com.tencent.qt.base.protocol.cf.grablandstore.GoodsInfo;
import com.tencent.qt.base.protocol.cf.grablandstore.GrablandStoreProto;
import com.tencent.qt.base.protocol.cf.grablandstore.UserKey;
import com.tencent.qt.base.protocol.cf.grablandstore.grabland_store_cmd_type;
import com.tencent.qt.base.protocol.cf.grablandstore.grabland_store_subcmd_type;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.common2.ALog;
import com.tencent.qtcf.protomessager.OnProtoMessagerListener;
import com.tencent.qtcf.protomessager.ProtoError;
import com.tencent.qtcf.protomessager.ProtoMessager;
import com.tencent.qtcf.protomessager.ProtoPagedMessager;

import java.util.ArrayList;
import java.util.List;

public class GrabzoneStore {
    private static final ALog.ALogger log = new ALog.ALogger("GrabzoneStore");

    private OnGoodsListener goodsListener;
    private List<GrabZoneGoodsInfo> goodsList = new ArrayList<GrabZoneGoodsInfo>();
    /**
     * Set when the first page is requested, so that page replaces the held list.
     */
    private boolean firstPagePending = false;

    /**
     * Receives a page of goods. The local list is cleared first when the page is the first page,
     * or when it already holds at least the total number reported by the server.
     */
    private OnProtoMessagerListener<List<GrabZoneGoodsInfo>, Integer> goodsCallback = new OnProtoMessagerListener<List<GrabZoneGoodsInfo>, Integer>() {

        @Override
        public void onResult(Integer status, List<GrabZoneGoodsInfo> datas) {
            // On a failed reply parseGoodsListResponse sets status to -1 and returns null, so
            // either check catches it; -2 separates a bad reply from the -5 used for transport
            // errors.
            if (status < 0 || datas == null) {
                log.error("request goods list error: status=" + status);
                goodsListener.onGoodsError(-2, null);
                return;
            }

            // Example: with a total of 30 and 30 items already held, an incoming page replaces the
            // list. With 20 held, a later page is appended.
            if (firstPagePending || goodsList.size() >= status) {
                goodsList.clear();
            }
            // Cleared after the first page is handled, so the pages that follow are appended
            // instead of replacing it.
            firstPagePending = false;
            goodsList.addAll(datas);
            // The listener receives the same list object that getGoodsList returns, so later pages
            // change what it already holds.
            goodsListener.onGoodsLoaded(goodsList);
        }

        @Override
        public void onError(ProtoError error) {
            log.error("request goods list error: error=" + error);
            goodsListener.onGoodsError(-5, error);
        }
    };

    private GoodsListResolver goodsListResolver = new GoodsListResolver();

    // Requests the goods list starting from the first page.
    public void loadGoodsList() {
        // Set before the request so that the reply to this call replaces any list left from an
        // earlier load.
        firstPagePending = true;
        // Index 0 becomes the area id and index 1 the game id of the user key built in
        // buildGoodsListRequest.
        goodsListResolver.requestFirstPage(goodsCallback, new Integer[]{0, 2104833});
    }

    public List<GrabZoneGoodsInfo> getGoodsList() {
        return goodsList;
    }

    private PurchaseGoodsResolver purchaseResolver = new PurchaseGoodsResolver();

    public void purchaseGoods(long goodsId, long goodTypeId, OnProtoMessagerListener<PurchaseGoodsResult, Boolean> onPurchaseResultListener) {
        // The array layout is area, game, goods id, type id; the long ids are cast to int because
        // buildExchangeRequest reads them as Integer entries.
        purchaseResolver.send(onPurchaseResultListener, new Integer[]{0, 2104833, (int)goodsId, (int)goodTypeId});
    }

    public void setGoodsListener(OnGoodsListener goodsListener) {
        this.goodsListener = goodsListener;
    }

    /**
     * Shared by both resolvers, which pass their own getUuid() value and the first two params
     * entries.
     */
    private UserKey buildUserKey(String uuid, int area, int game) {
        UserKey.Builder builder = new UserKey.Builder();
        builder.area_id(area);
        builder.game_id(game);
        builder.uuid(uuid);
        return builder.build();
    }

    /**
     * Filled by parseGoodsListResponse: when the reply omits a field, the ids become 0, the price
     * becomes -1, and the text fields fall back to the proto defaults.
     */
    public static class GrabZoneGoodsInfo {
        public long goodsId;
        public String name;
        public String introduction; //描述
        public int price; // 金币
        public String picUrl;
        public long typeId;
    }

    /**
     * onGoodsError gets -2 for a failed or unparsable reply and -5, with the ProtoError, for a
     * transport error.
     */
    public interface OnGoodsListener {

        public void onGoodsError(int code, ProtoError error);

        public void onGoodsLoaded(List<GrabZoneGoodsInfo> items);
    }

    /**
     * This is an inner class, so it can use the store's log and buildUserKey.
     */
    public class GoodsListResolver extends ProtoPagedMessager {
        @Override
        protected byte[] encodePage(int start, int max, Object[] params) {
            // The cast needs the caller to pass an Integer[], which loadGoodsList does.
            return buildGoodsListRequest(start, max, (Integer[])params);
        }

        @Override
        protected Object decodeResult(byte[] returnedBuffer) throws IOException {
            return parseGoodsListResponse(returnedBuffer);
        }

        protected byte[] buildGoodsListRequest(int start, int max, Integer ... params) {
           GetStoreGoodsListReq.Builder requestBuilder = new GetStoreGoodsListReq.Builder();
           requestBuilder.user_key(buildUserKey(getUuid(), params[0], params[1]));
           requestBuilder.start(start);
           requestBuilder.req_num(max);
           return new GrablandStoreProto.Builder().get_store_goods_list_req(requestBuilder.build()).build().toByteArray();
        }

        protected List<GrabZoneGoodsInfo> parseGoodsListResponse(byte[] data) throws IOException {
            GrablandStoreProto response = QTWire.getWire().parseFrom(data, GrablandStoreProto.class);
            GetStoreGoodsListRsp rsp = response.get_store_goods_list_rsp;
            // A missing result field defaults to -1 and therefore counts as a failure.
            int status = Wire.get(response.result, -1);
            if (rsp == null || status != 0) {
                log.error("parse goods list error: status=" + status);
                // A status of -1 together with the null return is what goodsCallback treats as an
                // error.
                setStatus(Integer.valueOf(-1));
                disableAutoLoad();
                return null;
            }

            // A missing total_num defaults to -1 and is rejected like a failed result.
            int totalNumber = Wire.get(rsp.total_num, -1);
            if (totalNumber < 0) {
                log.error("parse goods list error: totalNumber=" + totalNumber);
                setStatus(Integer.valueOf(-1));
                disableAutoLoad();
                return null;
            }

            // An absent goods list falls back to the proto default, so a valid reply with no items
            // gives an empty page rather than null.
            List<GoodsInfo> list = Wire.get(rsp.goods_list, GetStoreGoodsListRsp.DEFAULT_GOODS_LIST);
            int dataSize = list.size();
            List<GrabZoneGoodsInfo> datas = new ArrayList<GrabZoneGoodsInfo>();
            log.info("parse goods list, dataSize=" + dataSize + ", totalNumber=" + totalNumber);
            for (GoodsInfo goodsInfo : list) {
                GrabZoneGoodsInfo goods = new GrabZoneGoodsInfo();
                goods.goodsId = Wire.get(goodsInfo.goods_id, 0);
                goods.name = fromByteString(Wire.get(goodsInfo.goods_name, GoodsInfo.DEFAULT_GOODS_NAME));
                goods.price = Wire.get(goodsInfo.goods_price, -1);
                goods.picUrl = fromByteString(Wire.get(goodsInfo.goods_pic_url, GoodsInfo.DEFAULT_GOODS_NAME));
                goods.typeId = Wire.get(goodsInfo.goods_type_id, 0);
                goods.introduction = fromByteString(Wire.get(goodsInfo.goods_introduction, GoodsInfo.DEFAULT_GOODS_INTRODUCTION));
                datas.add(goods);
            }

            // The total and this page's size go to the paged base class, and the total becomes the
            // status. Example: with a total of 30 and pages of 20 and 10, goodsCallback sees
            // status 30 for both pages, so the second page is appended.
            setTotal(totalNumber);
            setIncrement(dataSize);
            setStatus(Integer.valueOf(totalNumber));
            return datas;
        }

        @Override
        protected int getCommand() {
            return grabland_store_cmd_type.CMD_GRABLAND_STORE.getValue();
        }

        @Override
        protected int getSubCommand() {
            return grabland_store_subcmd_type.SUBCMD_GET_STORE_GOODS_LIST.getValue();
        }
    }

    /**
     * clipNum is copied from the exchange reply, and only when the purchase succeeds.
     */
    public static class PurchaseGoodsResult {

        public int clipNum;
    }

    public class PurchaseGoodsResolver extends ProtoMessager {
        @Override
        protected byte[] encodeParams(Object[] params) {
            return buildExchangeRequest((Integer[])params);
        }

        @Override
        public Object decode(byte[] bytes) throws IOException {
            return parseExchangeResponse(bytes);
        }

        @Override
        protected int getCommand() {
            return grabland_store_cmd_type.CMD_GRABLAND_STORE.getValue();
        }

        @Override
        protected int getSubCommand() {
            return grabland_store_subcmd_type.SUBCMD_EXCHANGE_USER_GOODS.getValue();
        }

        /**
         * Expects the four-entry layout from purchaseGoods; indexes 2 and 3 are the goods id and
         * the type id.
         */
        protected byte[] buildExchangeRequest(Integer ... params) {
            int goodsId = params[2];
            int goodsTypeId = params[3];

            ExchangeUserGoodsReq.Builder builder = new ExchangeUserGoodsReq.Builder();
            builder.user_key(buildUserKey(getUuid(), params[0], params[1]));
            builder.goods_id(goodsId);
            builder.goods_type_id(goodsTypeId);
            return new GrablandStoreProto.Builder().exchange_user_goods_req(builder.build()).build().toByteArray();
        }

        public PurchaseGoodsResult parseExchangeResponse(byte[] data) throws IOException {
            boolean success = false;
            PurchaseGoodsResult result = null;

            GrablandStoreProto response = QTWire.getWire().parseFrom(data, GrablandStoreProto.class);
            ExchangeUserGoodsRsp rsp = response.exchange_user_goods_rsp;
            // As in the goods list parser, a missing result defaults to -1 and fails.
            int status = Wire.get(response.result, -1);

            if (rsp == null || status != 0) {
                log.error("parse goods purchase error: status=" + status);
                // On failure the status is false and the listener's data is null.
                setStatus(false);
                return result;
            }
            // -1 stands for a missing field, so a reply whose real value is -1 is also rejected.
            int goodsId = Wire.get(rsp.goods_id, -1);
            int goodsTypeId = Wire.get(rsp.goods_type_id, -1);
            int clipNum = Wire.get(rsp.clip_num, -1);

            if (goodsId != -1 && goodsTypeId != -1 && clipNum != -1) {
                success = true;
                result = new PurchaseGoodsResult();
                result.clipNum = clipNum;
            } else {
                log.error("parse goods purchase error: contain negative value, goodsId=" + goodsId + ", goodsTypeId=" + goodsTypeId);
            }

            // The status matches whether a result object was built: true only when all three
            // fields were present.
            setStatus(success);

            return result;
        }
    }

}
