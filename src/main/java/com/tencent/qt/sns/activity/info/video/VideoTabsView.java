/*
 * Provides the row of video section tabs, each of which opens its own screen and logs one
 * analytics event with the tab's name. The constructor inflates the layout into this view, injects
 * the six tab views and then binds their clicks, so injection must come before bindClicks. Only
 * the follow tab first checks that an account is available.
 */
package com.tencent.qt.sns.activity.info.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

import java.util.Properties;

public class VideoTabsView extends LinearLayout {


    @InjectView(viewId = R.id.option_video_master)
    private ViewGroup masterTab;

    @InjectView(viewId = R.id.option_video_progrom)
    private ViewGroup programTab;

    @InjectView(viewId = R.id.option_video_categoy)
    private ViewGroup categoryTab;

    @InjectView(viewId = R.id.option_video_rank)
    private ViewGroup rankTab;

    @InjectView(viewId = R.id.option_video_live)
    private ViewGroup liveTab;

    @InjectView(viewId = R.id.option_video_ent)
    private ViewGroup entTab;

    /**
     * Kept from the constructor and used to start each target screen.
     */
    private Context context = null;

    public VideoTabsView(Context context) {
        super(context);

        this.context = context;

        // 初始化布局
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_hero_time_tabs, this);

        // The tab fields are null until this runs; bindClicks dereferences all six.
        InjectUtil.injectViews(this, this);

        // 给TAB绑定点击事件
        bindClicks();
    }


    private void bindClicks() {
        masterTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens and nothing is reported when CfUtil.checkAccountAvailable
                // returns false.
                if (CfUtil.checkAccountAvailable(context)) {
                    VideoSubscribeActivity.start(context);
                    reportTab("关注");
                    MtaHelper.traceEvent("视频作者_关注列表点击次数");
                }
            }
        });
        programTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoAlbumActivity.start(context);
                reportTab("栏目");
            }
        });
        liveTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoLiveActivity.start(context);
                reportTab("直播");
            }
        });
        categoryTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reportTab("分类");
                VideoCategoryActivity.start(context);
            }
        });
        rankTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reportTab("排行");
                VideoRankActivity.start(context);
            }
        });

        entTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shared video list screen with the arguments 4 and -1, not a screen of
                // its own.
                VideoListActivity.start(context, 4, -1);
                reportTab("娱乐");
            }
        });
    }


    /**
     * Analytics failures are swallowed so a tab tap still opens its screen.
     */
    private void reportTab(String type) {
        try {
            Properties properties = new Properties();
            properties.put("type", type);
            MtaHelper.traceEvent("视频模块_视频主页TAB按钮点击", properties);
        } catch (Exception e) {
        }
    }
}
