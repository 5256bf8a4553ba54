/*
 * Opens the full battle record list for one user and zone through a page URI built from string
 * resources. launch encodes the uuid and default zone as query parameters; parseIntent reads them
 * back into a zone context, and the activity finishes if that fails. On success it places a
 * generic pull-to-refresh list fragment in the container, set up with the battle flow item layout,
 * proxy and adapter classes and the zone context.
 */
package com.tencent.qt.sns.mobile.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.tencent.common.base.BaseApp;
import com.tencent.common.log.TLog;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.dslist.BaseItemListFragment;
import com.tencent.dslist.SimpleItemBuilder;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.CFItemListFragment;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.v3.item.PCBattleFlowItem;
import com.tencent.qt.sns.mobile.v3.proxy.PCBattleFlowProxy;

public class PCBattleFlowActivity extends TitleBarActivity
{
	private UserMobileZoneContext zoneContext;
	private boolean isSelfMode;

	/**
	 * Failures to start, such as no activity matching the URI, are printed and ignored.
	 */
	public static void launch(Context context, String uuid, int defaultZoneId)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(buildPageUri(uuid, defaultZoneId)));
			if (!(context instanceof Activity))
			{
				// A context that is not an activity can only start one in a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static String buildPageUri(String uuid, int defaultZoneId)
	{
		// A null uuid is written as an empty string, so the parameter is always present.
		return new Uri.Builder()
				.scheme(BaseApp.getInstance().getString(R.string.schema_page))
				.authority(BaseApp.getInstance().getString(R.string.pc_battle_flow))
				.appendQueryParameter("uuid", StringUtil.nullToEmpty(uuid))
				.appendQueryParameter("area_id", String.valueOf(defaultZoneId))
				.build().toString();
	}

	private boolean parseIntent()
	{
		try
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				Uri uri = intent.getData();
				if (uri != null)
				{
					String uuid = uri.getQueryParameter("uuid");
					String area = uri.getQueryParameter("area_id");
					// A missing or non-numeric area_id becomes zone 0.
					zoneContext = new UserMobileZoneContext(uuid, NumberUtils.parseIntOr(area, 0));
					// Self mode means the uuid in the URI is the signed-in session's own.
					isSelfMode = AuthorizeSession.getInstance().getSessionId().equals(zoneContext.uuid);
					TLog.log("PCBattleFlowActivity", String.format("[parseIntent] userMobileZoneContext=%s, isSelfMode=%s", zoneContext, isSelfMode));
					return true;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Returns false when there is no intent, no data URI, or an exception while parsing.
		return false;
	}

	@Override
	protected void initTitleViewHeight()
	{
		super.initTitleViewHeight();
		setupBackButton();
	}

	@Override
	protected void initContentView()
	{
		super.initContentView();
		boolean parseIntent = parseIntent();
		TLog.log("PCBattleFlowActivity", String.format("[onCreate] parseIntent=%s", parseIntent));
		if (!parseIntent)
		{
			// Without a parsed zone context the list could not be configured, so the activity
			// closes.
			finish();
			return;
		}
		setTitle("全部战绩");
		initContentView(getWindow().getDecorView());
	}

	@Override
	protected int getContentLayoutId()
	{
		return R.layout.activity_fragment_container;
	}

	private void initContentView(View panelView)
	{
		InjectUtil.inject(this, panelView);
		showFragment();
	}

	private void showFragment()
	{
		try
		{
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction tx = fm.beginTransaction();
			tx.replace(R.id._fragment_container_, createFragment());
			tx.commitAllowingStateLoss();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private Fragment createFragment()
	{
		Bundle extrasBundle = new Bundle();
		BattleCommon.putUserMobileZoneContext(extrasBundle, zoneContext);
		Bundle args = new Bundle();
		// The list fragment is driven only by these arguments: list layout, item builder and
		// class, data proxy, extras carrying the zone context, and this package's adapter.
		BaseItemListFragment.fillArgs(args, R.layout.fragment_ds_pull_to_refresh_list,
				SimpleItemBuilder.createDefault(R.layout.layout_pc_battle_flow_item_v2, PCBattleFlowItem.class),
				PCBattleFlowProxy.class,
				extrasBundle,
				PCBattleFlowAdapter.class);
		Fragment rv = new CFItemListFragment();
		rv.setArguments(args);
		return rv;
	}
}
