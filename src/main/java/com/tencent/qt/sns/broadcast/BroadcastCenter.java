/*
 * Routes server push packets to in-app listeners keyed by small integer types. The constructor
 * creates one empty listener list for each type from 4 to 19. It also registers a handler with the
 * shared NetworkEngine that accepts only the service-proxy push command and subcommand. Each
 * accepted message is decoded as a PushNotify, and each of its body entries is decoded as an
 * ExpressMsg. The ExpressMsg business type picks a listener type, and its content bytes go to
 * every listener of that type. Listeners are added and removed through addListener and
 * removeListener, and all access to the shared map is synchronized on that map.
 */
package com.tencent.qt.sns.broadcast;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.qt.base.net.BroadcastHandler;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.protocol.chat.BusinessType;
import com.tencent.qt.base.protocol.chat.ExpressMsg;
import com.tencent.qt.base.protocol.serviceproxy.PushNotify;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_cmd_types;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_subcmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.ByteString;

public class BroadcastCenter {
	/**
	 * Created when the class is first used, so the network handler is registered the first time
	 * anything calls getInstance.
	 */
	private static BroadcastCenter instance = new BroadcastCenter();
	/**
	 * Keys are decimal strings of the listener type, built as ""+type. Only the keys put in the
	 * constructor ever exist, so the map never gains keys after construction.
	 */
	private Map<String, List<BroadcastListener>> listenersByCommand = new HashMap<String, List<BroadcastListener>>();
	
	public static BroadcastCenter getInstance()
	{
		return instance;
	}
	
	/**
	 * Private, so the single instance above is the only one and the network handler is added once.
	 */
	private BroadcastCenter()
	{
		// 监听类型 4~19，与下面分发时使用的类型对应
		listenersByCommand.put("4", new ArrayList<BroadcastListener>());
		
		listenersByCommand.put("5", new ArrayList<BroadcastListener>());
		listenersByCommand.put("6", new ArrayList<BroadcastListener>());
		
		listenersByCommand.put("7", new ArrayList<BroadcastListener>());
		listenersByCommand.put("8", new ArrayList<BroadcastListener>());
		listenersByCommand.put("9", new ArrayList<BroadcastListener>());
		listenersByCommand.put("10", new ArrayList<BroadcastListener>());
		listenersByCommand.put("11", new ArrayList<BroadcastListener>());
		listenersByCommand.put("12", new ArrayList<BroadcastListener>());
		listenersByCommand.put("13", new ArrayList<BroadcastListener>());
		listenersByCommand.put("14", new ArrayList<BroadcastListener>());
		
		listenersByCommand.put("15", new ArrayList<BroadcastListener>());
		listenersByCommand.put("16", new ArrayList<BroadcastListener>());
		listenersByCommand.put("17", new ArrayList<BroadcastListener>());
		listenersByCommand.put("18", new ArrayList<BroadcastListener>());
		listenersByCommand.put("19", new ArrayList<BroadcastListener>());
		listenersByCommand.put("19", new ArrayList<BroadcastListener>());


		// match decides which incoming broadcasts reach onBroadcast; anything other than the
		// service-proxy push pair is not dispatched here.
		NetworkEngine.shareEngine().addBroadcastHandler(new BroadcastHandler() {
			@Override
			public boolean match(int cmd, int subCmd, int errno) {
				TLog.log("BroadcastCenter", "match command:"+cmd+";subcmd:"+subCmd+";seq:"+errno);
				// Both command and subcommand must match; the third argument is only logged.
				return (cmd == serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue()) && subCmd == serviceproxy_subcmd.SUBCMD_SERVICEPROXY_PUSH.getValue();
			}
			
			@Override
			public void onBroadcast(Message message) {
				dispatchPushNotify(message);
			}
		});
	}
	/**
	 * 分发推送
	 */
	private void dispatchPushNotify(Message message) {
			// A decode failure, or an exception thrown by any listener, lands in the catch below,
			// so the remaining entries of the same push are not dispatched.
			try{
				PushNotify serviceProxy = WireHelper.getWire().parseFrom(message.payload, PushNotify.class);
				TLog.log("BroadcastCenter", "PushNotify size = "+serviceProxy.body.size());
				for(ByteString entry : serviceProxy.body){
					// Each body entry is a separately encoded ExpressMsg. One push can carry
					// several, and they are dispatched in body order.
					ExpressMsg msg = WireHelper.getWire().parseFrom(entry.toByteArray(), ExpressMsg.class);
					TLog.log("BroadcastCenter", "express type = "+msg.business_type);
					// Business types map one-to-one onto listener types 4 to 18. Praise and
					// subscribe-reminder notices both go to type 19, and a business type not
					// listed here is dropped without any log beyond the type line above.
					if(msg.business_type.intValue() == BusinessType.BUSINESS_TYPE_CF_APP_CHAT_ROOM_MSG_NOTIFY.getValue()){ 
						dispatchToListeners(4, msg.content.toByteArray());
					}else if(msg.business_type.intValue() == BusinessType.BUSINESS_TYPE_CF_APP_CHAT_GAME_1v1_NOTIFY.getValue()){
						dispatchToListeners(5, msg.content.toByteArray());
					}else if(msg.business_type.intValue() == BusinessType.BUSINESS_TYPE_CF_APP_CHAT_GAME_GROUP_NOTIFY.getValue()){
						dispatchToListeners(6, msg.content.toByteArray());
					}else if(msg.business_type.intValue() == BusinessType.BUSINESS_TYPE_1V1CHAT_NOTIFY.getValue()){
						dispatchToListeners(7, msg.content.toByteArray());
					}else if(msg.business_type.intValue() == BusinessType.BUSINESS_TYPE_MULTICHAT_NOTIFY.getValue()){
						dispatchToListeners(8, msg.content.toByteArray());
					}else if(msg.business_type.intValue() == BusinessType.BUSINESS_TYPE_MODIFY_CHAT_MEMBER_MOTIFY.getValue()){
						dispatchToListeners(9, msg.content.toByteArray());
					}else if(msg.business_type.intValue() == BusinessType.BUSINESS_TYPE_SNS_MSGBOX_NOTIFY.getValue()){
						dispatchToListeners(10, msg.content.toByteArray());
					}else if(msg.business_type.intValue() == BusinessType.BUSINESS_TYPE_SNS_CHANGED.getValue()){
						dispatchToListeners(11, msg.content.toByteArray());
					}else if(msg.business_type.intValue() == BusinessType.BUSINESS_TYPE_KICK_OUT_SESSION_NOTIFY.getValue()){
						dispatchToListeners(12, msg.content.toByteArray());
					}else if(msg.business_type.intValue() == BusinessType.BUSINESS_TYPE_MODIFY_CHAT_NAME_NOTIFY.getValue()) {
						dispatchToListeners(13, msg.content.toByteArray());
					}else if(msg.business_type.intValue() == BusinessType.BUSINESS_TYPE_UPDATE_READED_MSG_SEQ_NOTIFY.getValue()) {
						dispatchToListeners(14, msg.content.toByteArray());
					}else if(msg.business_type.intValue() == BusinessType.BUSINESS_TYPE_CF_RARE_ITEM_REWARD_NOTIFY.getValue()) {
						dispatchToListeners(15, msg.content.toByteArray());
					}else if(msg.business_type.intValue() == BusinessType.BUSINESS_TYPE_CF_APP_LEVEL_UPGRADE_MSG_NOTIFY.getValue()) {   // 升级消息
						dispatchToListeners(16, msg.content.toByteArray());
					}else if(msg.business_type.intValue() == BusinessType.BUSINESS_TYPE_KICK_OFF_USER_NOTIFY.getValue()) {   // SNS踢下线
						dispatchToListeners(17, msg.content.toByteArray());
					} else if(msg.business_type.intValue() == BusinessType.BUSINESS_TYPE_CF_APP_GAME_LOGOUT_BATTLE_NOTIFY.getValue()) {   // 游戏战绩推送
						dispatchToListeners(18, msg.content.toByteArray());
						// Type 18 also records a tracking event through MtaHelper, after its
						// listeners have run.
						MtaHelper.traceEvent("手游战绩_今日战单_推送_收到");
					} else if(msg.business_type.intValue() == BusinessType.BUSINESS_TYPE_CF_APP_COMMENT_PRAISE_NOTIFY_EVENT.getValue()){ //点赞通知
						dispatchToListeners(19, msg.content.toByteArray());
					} else if(msg.business_type.intValue() == BusinessType.BUSINESS_TYPE_CF_APP_SUBSCRIBE_REMIND.getValue()){ //预约提醒通知
						dispatchToListeners(19, msg.content.toByteArray());
					}
				}
			} catch (Exception e) {
				TLog.logException(e);
			}
	}
	
	private void dispatchToListeners(int type, byte[] content) {
		// Listeners run on the calling thread while the map lock is held, so a listener that
		// blocks also blocks addListener and removeListener on other threads. The list is iterated
		// directly, so a listener must not add or remove listeners of the same type inside
		// onReceive.
		synchronized (listenersByCommand) {
			// Only called with types 4 to 19, which always have a list, so get does not return
			// null here.
			for (BroadcastListener listener : listenersByCommand.get(""+type)) {
				listener.onReceive(type, content);
			}
		}
	}
	
	/**
	 * Types outside 4 to 19 have no list and are ignored. Registering the same listener twice for
	 * one type keeps a single entry, so it is called once per message.
	 */
	public void addListener(int type, BroadcastListener listener)
	{
		synchronized (listenersByCommand) {
			List<BroadcastListener> listeners = listenersByCommand.get(""+type);
			if (listeners != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}
	
	/**
	 * Removing a listener that is not registered, or using an unknown type, does nothing.
	 */
	public void removeListener(int type, BroadcastListener listener)
	{
		synchronized (listenersByCommand) {
			List<BroadcastListener> listeners = listenersByCommand.get(""+type);
			if (listeners != null) {
				listeners.remove(listener);
			}
		}
	}
	
	/**
	 * packet is the still-encoded content bytes of the ExpressMsg. type tells the receiver which
	 * listener type fired, since one listener may be registered for several types.
	 */
	public interface BroadcastListener
	{
		void onReceive(int type, byte[] packet);
	}
}
