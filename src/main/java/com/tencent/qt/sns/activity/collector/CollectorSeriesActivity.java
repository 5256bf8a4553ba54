/*
 * Opens the detail screen for one collector series. start builds an ACTION_VIEW intent whose data
 * URI carries the series id as a query parameter. initContentView parses that URI and finishes the
 * activity when the id is missing. Otherwise it injects views and replaces the fragment container
 * with a CollectorSeriesFragment. That fragment's arguments combine the current zone context, the
 * series list URL and the series id.
 */
package com.tencent.qt.sns.activity.collector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.base.BaseApp;
import com.tencent.common.log.TLog;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.dslist.BaseItemListFragment;
import com.tencent.dslist.SimpleItemBuilder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.item.SeriesWeaponItem;
import com.tencent.qt.sns.activity.collector.model.CollectorGetSeriesDetailProxy;
import com.tencent.qt.sns.base.TitleBarActivity;

public class CollectorSeriesActivity
		extends TitleBarActivity
{
	private final String moduleLogTag = String.format("%s|%s", "collector", getClass().getSimpleName());
	private UserMobileZoneContext zoneContext;
	private String seriesId;

	public static void start(Context context, String seriesId)
	{
		try
		{
			Intent it = new Intent();
			it.setAction(Intent.ACTION_VIEW);
			it.setData(Uri.parse(buildSeriesUri(seriesId)));

			// startActivity from a non-Activity context, such as the application, requires
			// FLAG_ACTIVITY_NEW_TASK.
			if (!(context instanceof Activity))
			{
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(it);
		}
		catch (Exception ex)
		{
			// Failures, such as no activity resolving the URI, are only printed, so start never
			// throws to the caller.
			ex.printStackTrace();
		}
	}

	private static String buildSeriesUri(String seriesId)
	{
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(BaseApp.getInstance().getString(R.string.schema_page))
				.authority(BaseApp.getInstance().getString(R.string.collector_serise))
				.appendQueryParameter("seriesId", seriesId);
		return builder.build().toString();
	}

	// Reads the series id from the intent's data uri
	private boolean parseIntent()
	{
		// Always built from the current session's selected game profile through the no-argument
		// constructor, even when parsing then fails.
		zoneContext = new UserMobileZoneContext();
		try
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				Uri uri = intent.getData();
				if (uri != null)
				{
					seriesId = uri.getQueryParameter("seriesId");
					// A missing or empty seriesId makes parseIntent return false, which finishes
					// the activity.
					if (!TextUtils.isEmpty(seriesId))
					{
						TLog.i(moduleLogTag, "[parseIntent] userMobileZoneContext=%s, seriesId=%s", zoneContext, seriesId);
						return true;
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	protected void initTitleViewHeight()
	{
		super.initTitleViewHeight();
		setupBackButton();
		setTitle("系列详情");
	}

	@Override
	protected void initContentView()
	{
		super.initContentView();

		// Parsing runs here, so an unusable intent finishes the activity before any fragment
		// transaction is made.
		boolean parsed = parseIntent();
		TLog.i(moduleLogTag, String.format("[onCreate] parseIntent=%s", parsed));
		if (!parsed)
		{
			finish();
		}
		else
		{
			initViews(getWindow().getDecorView());
		}
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_fragment_container;
	}

	private void initViews(View decorView)
	{
		InjectUtil.inject(this, decorView);
		showFragment();
	}

	private void showFragment()
	{
		try
		{
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			t.replace(R.id._fragment_container_, createFragment());
			// commitAllowingStateLoss lets the replace run even after the activity state was
			// saved; the transaction may then be lost on restore.
			t.commitAllowingStateLoss();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private Fragment createFragment()
	{
		// The extras carry the zone context, the series list URL and, through putSeriesId, the
		// series id. The fragment's parseArgs reads these back.
		Bundle extras = new Bundle();
		CollectorCommon.putZoneContext(extras, zoneContext);
		CollectorCommon.putUrl(extras, CollectorCommon.seriesListUrlBySeries(zoneContext, seriesId));
		Fragment fragment = new CollectorSeriesFragment();
		Bundle args = BaseItemListFragment.buildArgs(
				R.layout.fragment_collector_series,
				SimpleItemBuilder.createDefault(R.layout.layout_collector_home_series_list_item, SeriesWeaponItem.class),
				CollectorGetSeriesDetailProxy.class,
				CollectorSeriesFragment.putSeriesId(extras, seriesId));
		fragment.setArguments(args);
		return fragment;
	}
}
