/*
 * Encodes location searches as protobuf messages, sends them through ProtoMessager subclasses and
 * parses the replies into app data objects. Each public request method logs, packs its arguments
 * into the array that the matching messager's send takes, and passes the caller's listener along.
 * Three messagers wrap a SearchLBSReq inside a CollectClipProto under the grab-land command. The
 * card messager sends a bare SearchPoiReq under the LBS cloud proxy command. Each decode checks
 * the reply's status codes and returns a list, or null on a failure it detects, marking the
 * outcome through setStatus. getParams supplies the sent arguments for log lines.
 */
package com.tencent.qtcf.grabzone.zonecontent;

import java.io.IOException;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.protocol.cf.lbscloudproxy.PoiData;
import com.tencent.qt.base.protocol.cf.lbscloudproxy.SearchPoiReq;
import com.tencent.qt.base.protocol.cf.lbscloudproxy.SearchPoiRsp;
import com.tencent.qt.base.protocol.cf.lbscloudproxy.XNode;
import com.tencent.qt.base.protocol.cf.lbscloudproxy.lbscloudproxy_cmd_types;
import com.tencent.qt.base.protocol.cf.lbscloudproxy.lbscloudproxy_subcmd_types;
import com.tencent.qt.base.protocol.cf.personplay.CollectClipProto;
import com.tencent.qt.base.protocol.cf.personplay.Location;
import com.tencent.qt.base.protocol.cf.personplay.SearchLBSReq;
import com.tencent.qt.base.protocol.cf.personplay.SearchMapScaleLandInfoRsp;
import com.tencent.qt.base.protocol.cf.personplay.SearchNearChatGroupsRsp;
import com.tencent.qt.base.protocol.cf.personplay.SearchNearLandInfoRsp;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_cmd_type;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_subcmd_type;
import com.tencent.qt.location.PointD;
import com.tencent.qt.location.RectD;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.grabzone.chatgroup.LandChatRoom;
import com.tencent.qtcf.grabzone.datastructure.CfCardInfo;
import com.tencent.qtcf.grabzone.datastructure.HotZoneInfo;
import com.tencent.qtcf.grabzone.datastructure.ZoneSumaryInfo;
import com.tencent.qtcf.grabzone.models.GrabZoneUtils;
import com.tencent.qtcf.protomessager.OnProtoMessagerListener;
import com.tencent.qtcf.protomessager.ProtoMessager;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class ZoneListProfile {

	/**
	 * One messager instance per request kind, reused for every call of that kind.
	 */
	private ZoneListRequest zoneListRequest = new ZoneListRequest();
	
	private CardRequest cardRequest = new CardRequest();
	
	private MapScaleRequest mapScaleRequest = new MapScaleRequest();
	private ChatRoomRequest chatRoomRequest=new ChatRoomRequest();
	
	
	public void requestZoneList(RectD rect, OnProtoMessagerListener<List<ZoneSumaryInfo>, Boolean> listener) {
		TLog.debug("ZoneListProfile", "request detail list: rect=" + rect);
		zoneListRequest.send(listener, new RectD[]{rect});
	}
	
	public void requestHotZones(RectD rect, OnProtoMessagerListener<List<HotZoneInfo>, Boolean> listener) {
		TLog.debug("ZoneListProfile", "request hot list: rect=" + rect);
		mapScaleRequest.send(listener, new RectD[]{rect});
	}
	
	public void requestCards(PointD point,float radius, OnProtoMessagerListener<List<CfCardInfo>, Boolean> listener) {
		TLog.debug("ZoneListProfile", "request card list: rect=" + point+", radius="+radius);
		// The radius is cut to int, so 50.0 becomes 50 and any fraction is dropped. It is
		// autoboxed here, which is why encodeParams can cast objects[1] back with (Integer).
		cardRequest.send(listener, new Object[]{point,(int)radius});
	}
	
	public void requestChatRooms(PointD point,float radius, OnProtoMessagerListener<List<LandChatRoom>, Boolean> listener) {
		TLog.debug("ZoneListProfile", "request chat room list: rect=" + point+", radius="+radius);
		chatRoomRequest.send(listener, new Object[]{point,(int)radius});
	}
	
	/**
	 * Static because it builds its own SearchLBSReq and needs nothing from the outer profile.
	 */
	private static class ChatRoomRequest extends ProtoMessager {

		@Override
		protected int getCommand() {
			 return grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue();
		}
		@Override
		protected int getSubCommand() {
			return grabland_personplay_subcmd_type.SUBCMD_GET_NEAR_CHAT_GROUPS.getValue();
		}

		@Override
		public byte[] encodeParams(Object...objects) {
			// Expects exactly the array that requestChatRooms builds, a PointD and then an Integer
			// radius. Any other shape fails with ClassCastException or
			// ArrayIndexOutOfBoundsException.
			final PointD point=(PointD) objects[0];
			final int range=(Integer)objects[1];
			SearchLBSReq innerReq = null;
			final int appid=GrabZoneUtils.getLbsAppId();
			
			SearchLBSReq.Builder innerReqBuilder=new SearchLBSReq.Builder();
			innerReqBuilder.appid(appid);
			// A NEARBY search around one point with a radius, unlike the rectangle searches from
			// buildSearchReq; no page size or index is set here.
			innerReqBuilder.boundarytype=SearchLBSReq.boundary_types.NEARBY;
			innerReqBuilder.radius=range;
			// x goes first and y second, the same order in which ZoneListManager.updateCenter
			// stores latitude and longitude in the point.
			Location location=new Location(point.x,point.y);
			innerReqBuilder.location1=location;
			innerReqBuilder.poi_table(ByteString.encodeUtf8("tb_cf_land"));
			innerReq = innerReqBuilder.build();
			
			
			CollectClipProto.Builder builder = new CollectClipProto.Builder();
			builder.search_near_chatgroup_req(innerReq);

			CollectClipProto req = builder.build();
			
			return req.toByteArray();
			
		}
		
		
		@Override
		public Object decode(byte[] buf) throws IOException {
			return parseChatRooms(buf);
		}

		public List<LandChatRoom> parseChatRooms(byte[] buf) throws IOException {
			final List<LandChatRoom> result=new ArrayList<LandChatRoom>();
			final CollectClipProto rsp = QTWire.getWire()
					.parseFrom(buf, CollectClipProto.class);
			// Wire.get substitutes the declared default when a field is absent, so a missing
			// result reads as that default rather than null.
			final int _result = Wire.get(rsp.result, CollectClipProto.DEFAULT_RESULT);
			String echo = fromByteString(Wire.get(rsp.echo_buf, CollectClipProto.DEFAULT_ECHO_BUF));
			// Any nonzero result is a failure: the status becomes false and null is returned
			// instead of a list.
			if (_result!=0) {
				TLog.e("ZoneListProfile", "parse search hot: result=" + _result + ", message=" + echo + ", rect="
						+ getParams()[0]);
				setStatus(false);
				return null;
			}
			
			SearchNearChatGroupsRsp search_near_chatgroup_rsp = rsp.search_near_chatgroup_rsp;
			
			// A zero result with no chat group body still counts as success, with an empty list.
			if (search_near_chatgroup_rsp != null) {
				final List<SearchNearChatGroupsRsp.LandChatInfo> chat_infos=Wire.get(search_near_chatgroup_rsp.chat_infos, 
						SearchNearChatGroupsRsp.DEFAULT_CHAT_INFOS);
				if(chat_infos!=null&&chat_infos.size()>0){
					for(SearchNearChatGroupsRsp.LandChatInfo info: chat_infos){
						LandChatRoom room=new LandChatRoom();
						// Entries without a session id are skipped; entries with one copy the id,
						// land id, name and coordinates into a new room.
						if(info.chat_session_id!=null){
							room.chat_session_id=info.chat_session_id.utf8();
							room.land_id=info.land_id;
							room.land_name=info.land_name.utf8();
							room.latitude=info.latitude;
							room.longitude=info.longitude;
							result.add(room);
						}
					}
				}
			}
			setStatus(true);
			return result;
			
		}
		
		
	}
	/**
	 * Not static, because it calls buildSearchReq on the outer instance.
	 */
	private class MapScaleRequest extends ProtoMessager {

		@Override
		protected int getCommand() {
			return grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue();
		}

		@Override
		protected int getSubCommand() {
			return grabland_personplay_subcmd_type.SUBCMD_GET_MAP_SCALE_LAND_INFO.getValue();
		}

		@Override
		public byte[] encodeParams(Object[] params) {
			// Casts the whole params array, so send must receive a real RectD[] as requestHotZones
			// builds, not a plain Object[].
			return buildMapScaleRequest((RectD[]) params);
		}
		
		public byte[] buildMapScaleRequest(RectD... rects) {
			final RectD rect = rects[0];

			// Only the first rectangle is used.
			final SearchLBSReq innerReq = buildSearchReq(rect, toByteString(""));

			CollectClipProto.Builder builder = new CollectClipProto.Builder();
			builder.search_mapscale_landinfo_req(innerReq);

			CollectClipProto req = builder.build();

			return req.toByteArray();
		}

		@Override
		public Object decode(byte[] buf) throws IOException {
			return parseHotZones(buf);
		}

		public List<HotZoneInfo> parseHotZones(byte[] buf) throws IOException {
			final CollectClipProto rsp = QTWire.getWire()
					.parseFrom(buf, CollectClipProto.class);
			final int largetStatus = Wire.get(rsp.result, CollectClipProto.DEFAULT_RESULT);
			final String echo = fromByteString(Wire.get(rsp.echo_buf, CollectClipProto.DEFAULT_ECHO_BUF));

			// The reply carries two status levels: the wrapper's result and the inner body's
			// status. Both must be zero.
			final SearchMapScaleLandInfoRsp rsp2 = rsp.search_mapscale_landinfo_rsp;

			// A nonzero top-level result counts as failure.
			if (largetStatus != 0) {
				TLog.e("ZoneListProfile",
						"parse search hot: largetStatus=" + largetStatus + ", echo=" + echo + ", rect="
								+ getParams()[0]);
				setStatus(false);
				return null;
			}

			// A missing inner body yields null.
			if (rsp2 == null) {
				return null;
			}

			final int status = Wire.get(rsp2.status, SearchNearLandInfoRsp.DEFAULT_STATUS);
			final String msg = fromByteString(Wire.get(rsp2.message,
					SearchNearLandInfoRsp.DEFAULT_MESSAGE));

			if (status != 0) {
				TLog.e("ZoneListProfile", "parse search hot: status=" + status + ", message=" + msg + ", rect="
						+ getParams()[0]);
				setStatus(false);
				return null;
			}

			// The default list stands in when no data field arrives, so the size log and the loop
			// below still run.
			final List<SearchMapScaleLandInfoRsp.PoiDataOfMapScale> data = Wire.get(rsp2.data, SearchMapScaleLandInfoRsp.DEFAULT_DATA);
			final List<HotZoneInfo> result = new ArrayList<HotZoneInfo>();

			TLog.info("ZoneListProfile", "parse search scale: data size=" + data.size() + ", rect=" + getParams()[0]);

			for (SearchMapScaleLandInfoRsp.PoiDataOfMapScale item : data) {
				// Items lacking a position or a land count are skipped. The count becomes the
				// marker's heat, and a missing lat or lng becomes 0.
				if (item.poi_data == null || item.land_count == null)
					continue;

				HotZoneInfo hotZone = new HotZoneInfo();
				final Location location = item.poi_data;
				hotZone.position = new PointD(Wire.get(location.lat, 0.).doubleValue(),
						Wire.get(location.lng, 0.).doubleValue());
				hotZone.heat = item.land_count;

				result.add(hotZone);

			}

			setStatus(true);
			return result;
		}

	}
	/**
	 * Static; sends a flat SearchPoiReq to the LBS cloud proxy rather than wrapping it in
	 * CollectClipProto, and its reply is a bare SearchPoiRsp.
	 */
	private static class CardRequest extends ProtoMessager {

		@Override
		protected int getCommand() {
			return lbscloudproxy_cmd_types.CMD_LBS_CLOUD_PROXY.getValue();
		}

		@Override
		protected int getSubCommand() {
			return lbscloudproxy_subcmd_types.SUBMCD_SEARCH_POI.getValue();
		}

		@Override
		public byte[] encodeParams(Object...objects) {
			final PointD point=(PointD) objects[0];
			final int range=(Integer)objects[1];
			final int appid=GrabZoneUtils.getLbsAppId();
			SearchPoiReq.Builder bui=new
					SearchPoiReq.Builder();
			// NEARBY search of the card table around the point, asking for the first page of up to
			// 200 results.
			bui.boundarytype(SearchPoiReq.boundary_types.NEARBY)
				.location1(new com.tencent.qt.base.protocol.cf.lbscloudproxy.Location(point.x,point.y))
				.radius(range)
				.page_size(200)
				.page_index(1)
				.appid(appid)
				.poi_table(toByteString("tb_cf_card"));
						
			SearchPoiReq req=bui.build();
			return req.toByteArray();
			
		}

		@Override
		public Object decode(byte[] buf) throws IOException {
			return parseCards(buf);
		}

		public List<CfCardInfo> parseCards(byte[] buf) throws IOException {
			final SearchPoiRsp rsp = QTWire.getWire()
					.parseFrom(buf, SearchPoiRsp.class);

			// Only one status level here, since this reply is not wrapped.
			final int status = Wire.get(rsp.status, SearchPoiRsp.DEFAULT_STATUS);
			final String msg = fromByteString(Wire.get(rsp.message,
					SearchNearLandInfoRsp.DEFAULT_MESSAGE));

			if (status != 0) {
				TLog.e("ZoneListProfile", "parser card response: status=" + status + ", message=" + msg + ", point="
						+ getParams()[0]);
				setStatus(false);
				return null;
			}

			final List<PoiData> data = Wire.get(rsp.data, SearchPoiRsp.DEFAULT_DATA);
			final List<CfCardInfo> result = new ArrayList<CfCardInfo>();

			TLog.info("ZoneListProfile", "parse card response: data size=" + data.size() + ", point=" + getParams()[0]);

			for (PoiData item : data) {
				CfCardInfo card = new CfCardInfo();
				card.ownerId = Wire.get(item.ud_id, PoiData.DEFAULT_UD_ID);
				card.cardName = fromByteString(item.title);
				com.tencent.qt.base.protocol.cf.lbscloudproxy.Location location = item.location;
				// Extra fields arrive as key/value nodes. Nodes without a key, or with a key other
				// than the two below, are ignored, and any field no node fills keeps its default.
				for (XNode node : Wire.get(item.x, PoiData.DEFAULT_X)) {
					if (node.xkey != null) {
						final String key = fromByteString(node.xkey);
						if ("land_id".equals(key))
							card.createTime = readIntNode(node);
						else if ("card_id".equals(key))
							card.cardId = readIntNode(node);
					}
				}
				card.position = new PointD(Wire.get(location.lat,
						com.tencent.qt.base.protocol.cf.personplay.PoiData.Location.DEFAULT_LAT).doubleValue(),
						Wire.get(location.lng,
						com.tencent.qt.base.protocol.cf.personplay.PoiData.Location.DEFAULT_LNG).doubleValue());
				
				result.add(card);

			}

			setStatus(true);
			return result;
		}
		
		/**
		 * Returns the parsed value only when xvaluetype is 1, otherwise -1. Text that is not a
		 * decimal int makes Integer.parseInt throw NumberFormatException out of decode.
		 */
		private int readIntNode(XNode node) {
			if (Wire.get(node.xvaluetype, XNode.DEFAULT_XVALUETYPE) == 1) {
				return Integer.parseInt(fromByteString((Wire.get(node.xvalue, XNode.DEFAULT_XVALUE))));
			}
			return -1;
		}

	}
	
	/**
	 * Not static, because it calls buildSearchReq on the outer instance.
	 */
	private class ZoneListRequest extends ProtoMessager {

		@Override
		protected int getCommand() {
			return grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue();
		}

		@Override
		protected int getSubCommand() {
			return grabland_personplay_subcmd_type.SUBCMD_GET_NEAR_LAND_INFO.getValue();
		}

		@Override
		public byte[] encodeParams(Object[] params) {
			return buildZoneListRequest((RectD[]) params);
		}

		public byte[] buildZoneListRequest(RectD... rects) {
			final RectD rect = rects[0];

			// Same rectangle search as the hot-zone request, but against the land table and
			// filling the near-land-info field of the wrapper.
			final SearchLBSReq innerReq = buildSearchReq(rect, toByteString("tb_cf_land"));

			CollectClipProto.Builder builder = new CollectClipProto.Builder();
			builder.search_near_landinfo_req(innerReq);

			CollectClipProto req = builder.build();
			
			return req.toByteArray();
		}

		@Override
		public Object decode(byte[] buf) throws IOException {
			return parseZoneList(buf);
		}

		public List<ZoneSumaryInfo> parseZoneList(byte[] buf) throws IOException {
			final CollectClipProto rsp = QTWire.getWire()
					.parseFrom(buf, CollectClipProto.class);
			final int largetStatus = Wire.get(rsp.result, CollectClipProto.DEFAULT_RESULT);
			final String echo = fromByteString(Wire.get(rsp.echo_buf, CollectClipProto.DEFAULT_ECHO_BUF));

			// Three failure checks in order: top-level result, missing inner body, then inner
			// status. Each one sets status false and returns null.
			if (largetStatus != 0) {
				TLog.e("ZoneListProfile", "parse Search zone list rsp: largeStatus=" + largetStatus + ", echo=" + echo
						+ ", rect=" + getParams()[0]);
				setStatus(false);
				return null;
			}

			SearchNearLandInfoRsp searchNearLandInfoRsp = rsp.search_near_landinfo_rsp;
			if (searchNearLandInfoRsp == null) {
				setStatus(false);
				return null;
			}
			final int status = Wire.get(searchNearLandInfoRsp.status, SearchNearLandInfoRsp.DEFAULT_STATUS);
			final String msg = fromByteString(Wire.get(searchNearLandInfoRsp.message, SearchNearLandInfoRsp.DEFAULT_MESSAGE));

			if (status != 0) {
				TLog.e("ZoneListProfile", "parse Search zone list rsp: status=" + status + ", echo=" + msg + ", rect="
						+ getParams()[0]);
				setStatus(false);
				return null;
			}

			final List<SearchNearLandInfoRsp.PoiDataOfLand> data = Wire.get(searchNearLandInfoRsp.data, SearchNearLandInfoRsp.DEFAULT_DATA);
			final List<ZoneSumaryInfo> result = new ArrayList<ZoneSumaryInfo>();

			TLog.info("ZoneListProfile", "parse detail zone list: data size=" + data.size() + ", rect=" + getParams()[0]);

			for (SearchNearLandInfoRsp.PoiDataOfLand item : data) {
				// Entries without poi_data are dropped from the result.
				if (item.poi_data == null)
					continue;

				final com.tencent.qt.base.protocol.cf.personplay.PoiData poiData = item.poi_data;

				result.add(toZoneSummary(poiData));
			}

			setStatus(true);
			return result;
		}
		
		/**
		 * Fields absent from poiData fall back to the protocol defaults through Wire.get.
		 */
		private ZoneSumaryInfo toZoneSummary(com.tencent.qt.base.protocol.cf.personplay.PoiData poiData) {
			ZoneSumaryInfo zone = new ZoneSumaryInfo();
			zone.zoneId = Wire.get(poiData.ud_id, com.tencent.qt.base.protocol.cf.personplay.PoiData.DEFAULT_UD_ID);
			zone.name = fromByteString(Wire.get(poiData.title, com.tencent.qt.base.protocol.cf.personplay.PoiData.DEFAULT_TITLE));
			com.tencent.qt.base.protocol.cf.personplay.PoiData.Location location = poiData.location;
			zone.center = new PointD(Wire.get(location.lat,
					com.tencent.qt.base.protocol.cf.personplay.PoiData.Location.DEFAULT_LAT).doubleValue(),
					Wire.get(location.lng,
					com.tencent.qt.base.protocol.cf.personplay.PoiData.Location.DEFAULT_LNG).doubleValue());

			return zone;
		}

	}

	/**
	 * Builds the RECTANGLE search shared by the zone-list and hot-zone requests. Corner one is
	 * (bottom, left) and corner two is (top, right), in the same first-then-second order as point
	 * searches. Only page 1 of at most 200 results is requested. Example: bottom 22.5, left 113.9,
	 * top 22.6, right 114.0 give corners (22.5, 113.9) and (22.6, 114.0).
	 */
	private SearchLBSReq buildSearchReq(RectD rect, ByteString tableName) {
		SearchLBSReq innerReq = null;
		final int appid=GrabZoneUtils.getLbsAppId();
		
		SearchLBSReq.Builder innerReqBuilder=new SearchLBSReq.Builder();
		innerReqBuilder.boundarytype=SearchLBSReq.boundary_types.RECTANGLE;
		final Location location1=new Location(rect.bottom,rect.left);
		innerReqBuilder.location1(location1);
		final Location location2=new Location(rect.top,rect.right);
		innerReqBuilder.location2(location2);
		
		
		int page_size =200;
		int page_index =1;
		innerReqBuilder.page_size(page_size)
						.page_index(page_index)
				.appid(appid)
				.poi_table(tableName);
						
		innerReq = innerReqBuilder.build();
		return innerReq;
	}
}
