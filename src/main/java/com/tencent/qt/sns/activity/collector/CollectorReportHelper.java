/*
 * Sends collector analytics events through MtaHelper. Each public report method builds a
 * Properties with a "source" entry taken from a ClickSource. It then passes the event name and
 * properties to sendEvent, which logs them and traces the event. Exceptions inside a report call
 * are logged instead of reaching the caller.
 */
package com.tencent.qt.sns.activity.collector;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;

import java.util.Properties;

public class CollectorReportHelper
{

	private static final String TAG = String.format("%s|CollectorReportHelper", "collector");

	private static void sendEvent(String event, Properties props)
	{
		// Debug log of the event name and its properties, written before the event is traced.
		TLog.d(TAG, String.format("[MTA] %s = %s", event, props));
		MtaHelper.traceEvent(event, props);
	}

	// 收藏家的徽章列表按钮被点击
	public static void reportBadgeListClick(ClickSource from)
	{
		try
		{
			Properties props = new Properties();
			// A null ClickSource throws NullPointerException here; the catch below logs it and no
			// event is sent.
			props.setProperty("source", from.getText());

			sendEvent("收藏家_查看徽章列表按钮点击", props);
		}
		catch (Exception ex)
		{
			TLog.printStackTrace(ex);
		}
	}

	// 收藏家的设置徽章按钮被点击
	public static void reportSetBadgeClick(ClickSource from)
	{
		try
		{
			Properties props = new Properties();
			props.setProperty("source", from.getText());

			sendEvent("收藏家_设置徽章按钮点击", props);
		}
		catch (Exception ex)
		{
			TLog.printStackTrace(ex);
		}
	}

	public static void reportBadgeDetailClick(ClickSource from)
	{
		try
		{
			Properties props = new Properties();
			props.setProperty("source", from.getText());

			sendEvent("收藏家_查看徽章详情", props);
		}
		catch (Exception ex)
		{
			TLog.printStackTrace(ex);
		}
	}

	public static void reportShareBadgeClick(ClickSource from)
	{
		try
		{
			Properties props = new Properties();
			props.setProperty("source", from.getText());

			sendEvent("收藏家_分享徽章按钮点击", props);
		}
		catch (Exception ex)
		{
			TLog.printStackTrace(ex);
		}
	}

	/**
	 * Each constant's text is the exact value sent as the "source" property of an event.
	 */
	public static enum ClickSource
	{
		CS_HOME("收藏家详情"),
		CS_NEW_BADGE_DIALOG("新徽章提示"),
		CS_ROLE_TAB("角色"),
		CS_WARE_HOUSE("仓库"),
		CS_SERIES("系列详情"),
		CS_BADGE_GROUP_LIST("徽章列表"),
		CS_BADGE_GROUP_DIALOG("徽章详情");


		private final String text;

		private ClickSource(String text)
		{
			this.text = text;
		}

		public String getText()
		{
			return text;
		}
	}
}
