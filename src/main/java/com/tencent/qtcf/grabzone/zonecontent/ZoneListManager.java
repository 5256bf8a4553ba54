/*
 * Turns map movement into delayed, coalesced lookups of nearby zones, hot-zone markers, cards and
 * chat rooms, and hands the results to one listener. Viewport changes come in through updateScale
 * or updateViewport. These share lastRect and choose a detailed zone list or a hot-zone request by
 * zoom level. The request is posted to an internal Handler with a one-second delay that restarts
 * on every new rectangle. Center changes go through updateCenterPoint, which posts card and chat
 * room requests at once. The Handler calls into ZoneListProfile, and its callbacks forward a
 * result to the listener only when the reported status is true.
 */
package com.tencent.qtcf.grabzone.zonecontent;

import android.os.Handler;
import android.os.Message;

import com.tencent.common.log.TLog;
import com.tencent.qt.location.PointD;
import com.tencent.qt.location.RectD;
import com.tencent.qtcf.grabzone.chatgroup.LandChatRoom;
import com.tencent.qtcf.grabzone.datastructure.CfCardInfo;
import com.tencent.qtcf.grabzone.datastructure.HotZoneInfo;
import com.tencent.qtcf.grabzone.datastructure.ZoneSumaryInfo;
import com.tencent.qtcf.grabzone.models.GeoUtils;
import com.tencent.qtcf.protomessager.OnProtoMessagerListener;
import com.tencent.qtcf.protomessager.ProtoError;

import java.util.List;

public class ZoneListManager {

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * creates the manager. Every request below starts on that thread, which must therefore have a
	 * Looper.
	 */
	private ZoneListHandler handler = new ZoneListHandler();

	/**
	 * Optional; each notify method checks it for null, so results that arrive while no listener is
	 * set are dropped.
	 */
	private OnZoneListUpdatedListener listener;
	
	private ZoneListProfile profile = new ZoneListProfile();
	
	/**
	 * Last accepted center, not the last one seen: it only moves when a new point lands more than
	 * 50 meters away from it.
	 */
	private PointD lastCenter;
	/**
	 * Shared by updateScale and updateViewport, so an equal rectangle from either method is
	 * skipped.
	 */
	private RectD lastRect;
	public void setListener(OnZoneListUpdatedListener listener) {
		this.listener = listener;
	}

	public void updateCenter(double latitude, double longitude) {
		// The coordinates are narrowed to float before the point is built, so inputs closer than
		// float precision become equal points and are ignored by the equals check below.
		updateCenterPoint(new PointD((float)latitude, (float)longitude));
	}
	
	public void updateCenterPoint(PointD point) {
		if (point != null && !point.equals(lastCenter)) {
			boolean needUpdate=false;
			if (lastCenter == null) {
				needUpdate=true;
			} else {
				// Distance is measured from the last accepted center, so slow drift adds up: three
				// 20 m steps give 20, 40 and then 60 m, and only the third passes the test. A move
				// of exactly 50 m does not.
				double d=GeoUtils.distanceMeters(point.x, point.y, lastCenter.x, lastCenter.y);
				needUpdate=d>50;
			}
			if (needUpdate) {
				lastCenter = point;
				onCenterChanged(point);
			}
		}
	}
	
	public void updateScale(RectD rect, final int zoomLevel, float radiusScale) {

		TLog.debug("ZoneListManager", "updateScale: rect=" + rect 
				+ " zoomLevel=" + zoomLevel + " scale" + radiusScale);
		// A null rectangle neither dispatches nor changes lastRect; lastRect is only updated after
		// a dispatch.
		if (rect == null || rect.equals(lastRect)) {
			return;
		}

		dispatchRectUpdate(rect, zoomLevel);
		lastRect = rect;
	}
	
	public void updateViewport(final RectD rect, final int zoomLevel, PointD center) {
		if (rect == null || rect.equals(lastRect)) {
			return;
		}
		dispatchRectUpdate(rect, zoomLevel);
		lastRect = rect;
	}


	private void dispatchRectUpdate(final RectD rect, final int zoomLevel) {
		// Zoom 14 and above asks for individual zones, and 13 and below asks for aggregated hot
		// zones; a rectangle at zoom 13 goes to scheduleHotZoneRequest.
		if (zoomLevel > 13) {
			//预加载地块列表
			scheduleZoneListRequest(rect);
		} else {
			//加载地图缩放点
			scheduleHotZoneRequest(rect);
		}
	}

	private void scheduleHotZoneRequest(RectD rect) {
		// The message is obtained before removeMessages, so only older pending hot requests are
		// cleared. The one-second delay then restarts, and only the last rectangle of a quick
		// burst is sent. Hot and detail requests use separate codes, so a zoom across level 13 can
		// leave one of each pending, and both will fire.
		Message msg = handler.obtainMessage(ZoneListHandler.MSG_HOT_REQUEST, rect);
		handler.removeMessages(ZoneListHandler.MSG_HOT_REQUEST);
		handler.sendMessageDelayed(msg, 1000L);
	}

	private void scheduleZoneListRequest(RectD rect) {

		// Same one-second coalescing as the hot-zone request, on its own message code.
		Message msg = handler.obtainMessage(ZoneListHandler.MSG_DETAIL_REQUEST, rect);
		handler.removeMessages(ZoneListHandler.MSG_DETAIL_REQUEST);
		handler.sendMessageDelayed(msg, 1000L);
	}

	private void onCenterChanged(PointD point) {
		// The cards and chat rooms around the user are asked for at each accepted center.
		handler.obtainMessage(ZoneListHandler.MSG_CARD_REQUEST, point).sendToTarget();
		handler.obtainMessage(ZoneListHandler.MSG_CHATROOM_REQUEST, point).sendToTarget();
	}

	
	private void requestZoneList(final RectD rect) {
		profile.requestZoneList(rect, new OnProtoMessagerListener<List<ZoneSumaryInfo>, Boolean>() {
			
			@Override
			public void onResult(Boolean success, List<ZoneSumaryInfo> result) {
				// The rectangle handed back is the one captured when this request was made, so a
				// late reply still carries the viewport it answers.
				if (success) {
					notifyZoneList(rect, result);
				}
			}

			@Override
			public void onError(ProtoError error) {
				TLog.e("ZoneListManager", "request zone list error: " + error.name() + " rect=" + rect);
			}
		});
	}
	
	private void requestHotZones(final RectD rect) {
		profile.requestHotZones(rect, new OnProtoMessagerListener<List<HotZoneInfo>, Boolean>() {
			
			@Override
			public void onResult(Boolean success, List<HotZoneInfo> result) {
				if (success) {
					notifyHotZones(rect, result);
				}
			}

			@Override
			public void onError(ProtoError error) {
				TLog.e("ZoneListManager", "request summary zone error: " + error.name() + " rect=" + rect);
			}
		});
	}
	
	/**
	 * The range is kept in the callback so that the listener can tell apart the two card searches
	 * the handler starts for one point.
	 */
	private void requestCards(final PointD point, final float range) {
		profile.requestCards(point,range, new OnProtoMessagerListener<List<CfCardInfo>, Boolean>() {
			@Override
			public void onResult(Boolean success, List<CfCardInfo> result) {
				if (success) {
					notifyCards(point,range, result);
				}
			}
			@Override
			public void onError(ProtoError error) {
				TLog.e("ZoneListManager", "request card List error: " + error.name() + " point=" + point);
			}
		});
	}

	
	private void requestChatRooms(final PointD point, final float range) {
		profile.requestChatRooms(point,range, new OnProtoMessagerListener<List<LandChatRoom>, Boolean>() {

			@Override
			public void onResult(Boolean success, List<LandChatRoom> result) {
				// A null status counts as failure here.
				if (success!=null&&success) {
					notifyChatRooms(point,range, result);
				}
			}
			@Override
			public void onError(ProtoError error) {
				TLog.e("ZoneListManager", "request chat room List error: " + error.name() + " point=" + point);
			}
		});
	}
	private void notifyZoneList(final RectD rect, final List<ZoneSumaryInfo> result) {
		if (listener != null) {
			listener.onZoneListUpdated(rect, result);
		}
	}
	
	private void notifyHotZones(final RectD rect, final List<HotZoneInfo> result) {
		if (listener != null) {
			listener.onHotZonesUpdated(rect, result);
		}
	}
	
	private void notifyCards(final PointD point,final float range, final List<CfCardInfo> result) {
		if (listener != null) {
			listener.onCardsUpdated(point,range, result);
		}
	}
	private void notifyChatRooms(final PointD point,final float range, final List<LandChatRoom> result) {
		if (listener != null) {
			listener.onChatRoomsUpdated(point,range, result);
		}
	}
	
	/**
	 * Runs each request on the manager's Looper thread; msg.obj holds the RectD or PointD that the
	 * request needs.
	 */
	private class ZoneListHandler extends Handler {
		
		private static final int MSG_HOT_REQUEST = 2;
		private static final int MSG_DETAIL_REQUEST = 1;
		private static final int MSG_CARD_REQUEST = 3;
		private static final int MSG_CHATROOM_REQUEST = 4;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HOT_REQUEST:
				RectD rect1 = (RectD)msg.obj;
				requestHotZones(rect1);
				break;
			case MSG_DETAIL_REQUEST:
				RectD rect0 = (RectD)msg.obj;
				requestZoneList(rect0);
				break;
			case MSG_CARD_REQUEST:
				PointD point1 = (PointD)msg.obj;
				// Two card searches per accepted center, a 10000 sweep and a 50 one. Each reply
				// comes back with its own range, 10000.0 or 50.0.
				requestCards(point1,10000.0F);
				requestCards(point1,50.0F);
				break;
			case MSG_CHATROOM_REQUEST:
				PointD point2 = (PointD)msg.obj;
				requestChatRooms(point2,5000.0F);
				break;
			}
			
		}
	}
	
	/**
	 * Each method receives the query that produced its list: a rectangle for zone and hot-zone
	 * results, a point and range for cards and chat rooms.
	 */
	public interface OnZoneListUpdatedListener {

		void onZoneListUpdated(RectD rect, List<ZoneSumaryInfo> result);

		void onHotZonesUpdated(RectD rect, List<HotZoneInfo> result);
		
		void onCardsUpdated(PointD point,float range, List<CfCardInfo> result);

		void onChatRoomsUpdated(PointD point,float range, List<LandChatRoom> result);
		
	}

}
