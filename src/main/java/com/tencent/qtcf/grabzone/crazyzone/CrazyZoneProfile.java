/*
 * Issues four protobuf queries for the crazy-zone map: paged city user counts with map points,
 * star-gamer clubs, one city's rank, and whether a user is logging in to the app for the first
 * time. Each public query method hands its listener and arguments to one resolver held in a field,
 * so repeated calls reuse the same resolver object. Every resolver supplies a command and
 * subcommand pair, encodes its arguments into a request message and decodes the reply into the
 * listener's result type. While decoding it calls setStatus with a value of the listener's second
 * type parameter. Every decoder returns null when the reply's result code is nonzero.
 */
package com.tencent.qtcf.grabzone.crazyzone;

import java.io.IOException;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.protocol.cf.cfdataproxy.DivLocationInfo;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryMapCityRankReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryMapCityRankRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryMapCityUserNumReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryMapCityUserNumRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryStarGamerInfoReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryStarGamerInfoRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.base.protocol.cf.personplay.CheckIfFirstLoginAPPReq;
import com.tencent.qt.base.protocol.cf.personplay.CheckIfFirstLoginAPPRsp;
import com.tencent.qt.base.protocol.cf.personplay.ChestKey;
import com.tencent.qt.base.protocol.cf.personplay.CollectClipProto;
import com.tencent.qt.base.protocol.cf.personplay.UserKey;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_cmd_type;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_subcmd_type;
import com.tencent.qt.location.PointD;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.grabzone.datastructure.CfUserInfo;
import com.tencent.qtcf.protomessager.OnProtoMessagerListener;
import com.tencent.qtcf.protomessager.ProtoMessager;
import com.tencent.qtcf.protomessager.ProtoPagedMessager;

import java.util.ArrayList;
import java.util.List;

public class CrazyZoneProfile {

    /**
     * Fetches city points in pages of 50; this single instance serves every queryCityPoints call.
     */
    private CityPointResolver cityPointResolver = new CityPointResolver();
    private ClubResolver clubResolver = new ClubResolver();
    private CityRankResolver cityRankResolver = new CityRankResolver();
    private FirstAttendActivityResolver firstAttendActivityResolver = new FirstAttendActivityResolver();

    /**
     * Per-page outcome of a city point query: FAILED for a nonzero result code, FINISHED once this
     * page reaches the server's total city count, SUCCESS otherwise.
     */
    public static enum CityPointStatus {
        FAILED,
        SUCCESS,
        FINISHED
    }

    public void queryCityPoints(OnProtoMessagerListener<CityPointPackge, CityPointStatus> listener) {
        // Paging starts from the first page; the resolver takes no request arguments, hence the
        // empty array.
        cityPointResolver.requestFirstPage(listener, new Void[0]);
    }

    public void queryClubs(OnProtoMessagerListener<List<ClubInfo>, Boolean> listener) {
        clubResolver.send(listener, new Void[0]);
    }

    public void queryCityRank(String cityName, OnProtoMessagerListener<Integer[], Boolean> listener) {
        // The city name becomes the resolver's parameter and is later compared with the name
        // echoed in the reply.
        cityRankResolver.send(listener, cityName);
    }

    public void queryFirstAttendActivity(CfUserInfo cfUserInfo, OnProtoMessagerListener<String[], Boolean> listener) {
        firstAttendActivityResolver.send(listener, cfUserInfo);
    }

    /**
     * Asks whether the user is logging in for the first time and which chest keys apply; the
     * listener receives a three-element array or null.
     */
    public static class FirstAttendActivityResolver extends ProtoMessager<CfUserInfo, String[], Boolean> {
        @Override
        protected int getCommand() {
            return grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue();
        }

        @Override
        protected int getSubCommand() {
            return grabland_personplay_subcmd_type.SUBCMD_IF_FIRST_LOGIN_APP.getValue();
        }

        @Override
        public byte[] encodeParams(CfUserInfo... cfUserInfos) {
            CheckIfFirstLoginAPPReq.Builder req = new CheckIfFirstLoginAPPReq.Builder();
            // Only the first user info is used; an empty argument array throws
            // ArrayIndexOutOfBoundsException.
            req.user_key(buildUserKey(cfUserInfos[0]));

            // The request travels inside the CollectClipProto envelope, and the reply is unwrapped
            // from the same envelope.
            CollectClipProto.Builder builder = new CollectClipProto.Builder();
            builder.check_if_first_login_app_req(req.build());
            return builder.build().toByteArray();
        }

        public String[] parseFirstAttendActivity(byte[] data) throws IOException {
            CollectClipProto proto = QTWire.getWire().parseFrom(data , CollectClipProto.class);
            CheckIfFirstLoginAPPRsp rsp = proto.check_if_first_login_app_rsp;
            // A missing result code defaults to -1 so that it counts as failure.
            int result = Wire.get(proto.result , -1);
            String echo = fromByteString(Wire.get(proto.echo_buf, CollectClipProto.DEFAULT_ECHO_BUF));
            String[] resultStrings = null;
            if(result == 0 && rsp != null){
                // Only status 1 means first login; a missing status defaults to 0, which reads as
                // not first.
                boolean isFirst = (Wire.get(rsp.status , 0) == 1);
                ChestKey recrultChestKey = rsp.recrult_chest_key;
                ChestKey normalChestKey = rsp.normal_chest_key;

                // Slot 0 holds "true" or "false", slot 1 the recruit chest key and slot 2 the
                // normal chest key; slots 1 and 2 stay null when the reply omits that key.
                resultStrings = new String[3];
                resultStrings[0] = isFirst ? "true" : "false";
                if(recrultChestKey != null)
                    resultStrings[1] = chestKeyToString(recrultChestKey);
                if(normalChestKey != null)
                    resultStrings[2] = chestKeyToString(normalChestKey);
                setStatus(true);
            }else {
                TLog.e("CrazyZoneProfile", "parse first attend activity error: status=" + result + ", echo=" + echo + ", uuid=" + getParams()[0].userName);
                setStatus(false);
            }

            return resultStrings;
        }

        /**
         * The key takes area_id from userId narrowed to int, uuid from userName, and a fixed
         * game_id.
         */
        private UserKey buildUserKey(CfUserInfo info){
            UserKey.Builder builder = new UserKey.Builder();
            builder.area_id((int) info.userId);
            builder.game_id(2104833);
            builder.uuid(info.userName);
            return builder.build();
        }

        private String chestKeyToString(ChestKey chestKey){
            // Joins the list key and sub key with "&"; a missing part becomes empty, so list key
            // "k1" with no sub key gives "k1&".
            String key = Wire.get(chestKey.chest_list_key, "") +"&"+Wire.get(chestKey.chest_sub_key, "");
            return  key;
        }

        @Override
        public String[] decode(byte[] bytes) throws IOException {
            return parseFirstAttendActivity(bytes);
        }
    }

    /**
     * Looks up one city's rank; the listener receives {rank, city count} or null.
     */
    public static class CityRankResolver extends ProtoMessager<String, Integer[], Boolean> {
        @Override
        protected int getCommand() {
            return cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
        }
    
        @Override
        protected int getSubCommand() {
            return cf_data_proxy_subcmd.SUBCMD_QUERY_MAP_CITY_RANK.getValue();
        }

        @Override
        public byte[] encodeParams(String... strings) {
            QueryMapCityRankReq.Builder req = new QueryMapCityRankReq.Builder();
            req.city_name(strings[0]);
            return req.build().toByteArray();
        }

        public Integer[] parseCityRank(byte[] data) throws IOException {
            QueryMapCityRankRes res = QTWire.getWire().parseFrom(data, QueryMapCityRankRes.class);
            int status = Wire.get(res.result, -1);
            Integer[] cityRank = null;
            if (status != 0) {
                TLog.e("CrazyZoneProfile", "parse city rank error, status=" + status + ", city=" + getParams()[0]);
                setStatus(false);
            } else {
                String cityName = Wire.get(res.city_name, "");
                // Rejects a reply for a city other than the one this resolver was given; a missing
                // name becomes "" and never matches a non-empty request.
                if (!cityName.equals(getParams()[0])) {
                    TLog.e("CrazyZoneProfile", "parse city rank error:  current city is " + cityName +
                            ", while origal city is " + getParams()[0]);
                    setStatus(false);
                } else {
                    int rank = Wire.get(res.rank, 0);
                    int city_count = Wire.get(res.count, 0);
                    // Rank counts from 1; a missing rank defaults to 0 and fails here. Example:
                    // rank 3 among 120 cities yields {3, 120}.
                    if (rank <= 0) {
                        TLog.e("CrazyZoneProfile", "parse city rank error, illegal rank value[" + rank + "], city=" + getParams()[0]);
                        setStatus(false);
                    } else {
                        setStatus(true);
                        cityRank = new Integer[]{rank, city_count};
                    }
                }
            }
            return cityRank;
        }

        @Override
        public Integer[] decode(byte[] bytes) throws IOException {
            return parseCityRank(bytes);
        }
    }

    /**
     * Extends the raw ProtoMessager type, so arguments and results are plain Object and Object[],
     * and encodeParams must cast.
     */
    public static class ClubResolver extends ProtoMessager {

        @Override
        public byte[] encodeParams(Object[] params) {
            return buildClubRequest((Void[]) params);
        }

        @Override
        protected int getCommand() {
            return cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
        }

        @Override
        protected int getSubCommand() {
            return cf_data_proxy_subcmd.SUBCMD_QUERY_CF_STAR_GAMER_INFO.getValue();
        }

        public byte[] buildClubRequest(Void... params) {
            // The account id string is parsed as a long and then cast to int for user_uin; a
            // non-numeric id throws NumberFormatException.
            int uin = (int)Long.parseLong(getAccountId());
            QueryStarGamerInfoReq req = new QueryStarGamerInfoReq.Builder().user_uin(uin).build();
            return req.toByteArray();
        }

        public List<ClubInfo> parseClubList(byte[] data) throws IOException {
            QueryStarGamerInfoRes res = QTWire.getWire().parseFrom(data, QueryStarGamerInfoRes.class);
            List<ClubInfo> clubList = null;
            int status = Wire.get(res.result, -1);
            if (status != 0) {
                TLog.e("CrazyZoneProfile", "parse club error, status=" + status);
                setStatus(false);
            } else {
                // A missing list falls back to the generated default, and clubList is created
                // regardless, so a zero result code always gives a non-null list.
                List<QueryStarGamerInfoRes.StarGamerInfo> dataList = Wire.get(res.cf_star_gamer_info_list, QueryStarGamerInfoRes.DEFAULT_CF_STAR_GAMER_INFO_LIST);
                TLog.e("CrazyZoneProfile", "parse club list, data size=" + dataList.size());
                clubList = new ArrayList<ClubInfo>();
                for (QueryStarGamerInfoRes.StarGamerInfo starGamerInfo : dataList) {
                    ClubInfo club = new ClubInfo();
                    club.clubName = Wire.get(starGamerInfo.team_name, "");
                    club.clubDesc = Wire.get(starGamerInfo.team_info, "");
                    club.clubBadge = Wire.get(starGamerInfo.member_list, "");
                    club.clubIcon = Wire.get(starGamerInfo.city_name, "");
                    // A missing coordinate becomes 0.0; PointD takes latitude first, then
                    // longitude.
                    club.location = new PointD(Wire.get(starGamerInfo.lat, 0.0), Wire.get(starGamerInfo.lng, 0.0));
                    club.clubLeader = Wire.get(starGamerInfo.pic_url, "");

                    clubList.add(club);
                }

                setStatus(true);
            }
            return clubList;
        }

        @Override
        public Object decode(byte[] bytes) throws IOException {
            return parseClubList(bytes);
        }
    }

    /**
     * Pages through city user counts, turns each city's located points into CityPointInfo items,
     * and reports total, increment and status for every page.
     */
    public static class CityPointResolver extends ProtoPagedMessager {
    
        public CityPointResolver() {
            setPageSize(50);
        }

        @Override
        protected int getCommand() {
            return cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
        }

        @Override
        protected int getSubCommand() {
            return cf_data_proxy_subcmd.SUBCMD_QUERY_MAP_CITY_USER_NUM.getValue();
        }

        @Override
        public byte[] encodePage(int start, int num, Object[] params) {
            // start and num go straight into the request's start and req_num fields.
            return buildCityPointRequest(start, num, (Void[]) params);
        }

        @Override
        protected Object decodeResult(byte[] data) throws IOException {
            return parseCityPoints(data);
        }

        public byte[] buildCityPointRequest(int start, int req_num, Void... params) {
            QueryMapCityUserNumReq.Builder req = new QueryMapCityUserNumReq.Builder();
            req.start(start).req_num(req_num);
            return req.build().toByteArray();
        }

        protected CityPointPackge parseCityPoints(byte[] data) throws IOException {
            QueryMapCityUserNumRes res = QTWire.getWire().parseFrom(data, QueryMapCityUserNumRes.class);
            int status = Wire.get(res.result, -1);
            CityPointPackge dataPackage = null;
            if (status != 0) {
                TLog.e("CrazyZoneProfile", "parse city list error, status=" + status + ", start=" + getIndex());
                setStatus(CityPointStatus.FAILED);
                setIncrement(-1);
            } else {
                int cityCount = Wire.get(res.all_count, 0);
                int allUserCount = Wire.get(res.app_all_user_count, 0);
                List<QueryMapCityUserNumRes.CityUserNumInfo> dataList = Wire.get(res.city_info_list, QueryMapCityUserNumRes.DEFAULT_CITY_INFO_LIST);
                // dataCount is the number of cities in this page, not the number of points
                // produced from them, so paging advances correctly even when a city is skipped or
                // expands to several points.
                int dataCount = dataList.size();
                TLog.e("CrazyZoneProfile", "parse city list, data size=" + dataCount);

                List<CityPointInfo> clubList = new ArrayList<CityPointInfo>();
                for (QueryMapCityUserNumRes.CityUserNumInfo cityUserNumInfo : dataList) {
                    String cityName = Wire.get(cityUserNumInfo.city_name, "");
                    Integer userCount = Wire.get(cityUserNumInfo.user_count, 0);
                    // A city without a location list is logged and contributes no points.
                    if (cityUserNumInfo.location == null) {
                        TLog.e("CrazyZoneProfile", "parse city list: incomplete list item, city name=" + cityName);
                    } else {
                        // 有6级点时丢弃5级点；否则只保留最后一个5级点，其余级别的点全部保留
                        CityPointInfo cityPoint = null;
                        // Trace for levels 5,3,5,6,5: the first 5 is held, 3 is added, the second
                        // 5 replaces the held one, 6 clears it and is added, and the last 5 is
                        // ignored, giving 3,6. For levels 5,3,5 the result is 3 followed by the
                        // second 5, because a kept level-5 point is appended after the city's
                        // other points.
                        boolean hasSixLevelPoint = false;
						for (int i=0; i<cityUserNumInfo.location.size(); i++) {
							CityPointInfo item = toCityPointInfo(cityUserNumInfo.location.get(i), cityName, userCount);
							if(item != null){
								// The count field carries the point's level, not a number of
								// users.
								if(item.count == 6){
									hasSixLevelPoint = true;
									cityPoint = null;
								}else if(item.count == 5){
									if(!hasSixLevelPoint)
										cityPoint = item;
									continue;
								}
								clubList.add(item);
							}
						}
						if(cityPoint != null)
							clubList.add(cityPoint);
                    }
                }

                dataPackage = new CityPointPackge();
                dataPackage.cityPoints = clubList;
                dataPackage.appAllUserCount = allUserCount;
                // all_count is the total number of cities across all pages and defaults to 0.
                setTotal(cityCount);
                setIncrement(dataCount);
                setStatus(CityPointStatus.SUCCESS);
                // FINISHED overrides SUCCESS on the last page. Example: at index 50, with 30
                // cities returned and all_count 80, 50 + 30 >= 80 gives FINISHED; a missing
                // all_count of 0 ends paging on the first page.
                if (getIndex() + dataCount >= cityCount) {
                    setStatus(CityPointStatus.FINISHED);
                }
            }
            return dataPackage;
        }

        private CityPointInfo toCityPointInfo(DivLocationInfo innerPoint, String cityName, int userCount){
            CityPointInfo cityPoint = new CityPointInfo();
            // A missing level defaults to 1; the name is the city name, "_" and the level, so
            // level 6 of city "A" gives "A_6".
            cityPoint.count = Wire.get(innerPoint.level, 1);
            cityPoint.name = cityName+"_"+cityPoint.count;

            // A point without coordinates yields null, which the caller skips, so it neither
            // counts as a level-6 point nor replaces a held level-5 point.
            if (innerPoint.location == null) {
                TLog.e("CrazyZoneProfile", "parse city point: incomplete inner point list item, city name=" + cityName +
                        ", level=" + cityPoint.count);
                cityPoint = null;
            } else {
                cityPoint.location = new PointD(Wire.get(innerPoint.location.lat, 0.0), Wire.get(innerPoint.location.lng, 0.0));
            }

            return cityPoint;
        }
    }

    /**
     * One page of city points together with the app-wide user count reported in that page.
     */
    public static class CityPointPackge {
        public List<CityPointInfo> cityPoints;
        public int appAllUserCount;
    }
}
