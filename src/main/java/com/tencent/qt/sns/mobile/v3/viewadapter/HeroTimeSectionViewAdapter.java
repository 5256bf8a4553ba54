/*
 * Grid section of downloaded videos with a fixed title, hint and see-all text, and with no extras
 * or retry listener. Its empty state is replaced by one with an action button that opens a
 * recording guide web page. Each bind hides the line above the body.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.CFPageHelper;
import com.tencent.qt.sns.activity.base.EmptyStateView;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.mobile.v3.item.HeroSectionItem;

public class HeroTimeSectionViewAdapter extends GridSectionViewAdapter {

    public HeroTimeSectionViewAdapter(Context context, View.OnClickListener footerClickListener) {
        super(context, "火线时刻", R.layout.layout_hero_time_item, HeroSectionItem.class, null,
                "暂无已下载视频，快去录制视频吧！", null, "查看全部视频", footerClickListener);
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean has_bound) {
        super.bindHolder(holder, has_bound);
        holder.setVisibility(getAboveLineId(), View.GONE);
    }

    @NonNull
    @Override
    protected CFPageHelper createPageHelper(View listView) {
        return new CFPageHelper(listView) {
            @Override
            protected EmptyStateView.Data buildEmptyData(int errorCode, String message) {
                return new EmptyStateView.Data.Builder()
                        .setActionText("录制我的火线时刻")
                        .setHint(message)
                        .setActionListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openRecordGuide();
                            }
                        }).build();
            }
        };
    }

    private void openRecordGuide() {
        // Any exception from opening the page is printed and not rethrown, so a failed open leaves
        // the section as it was.
        try {
            WebUtils.openWebPageUrl(context, "http://cf-app.example/act/a20150522jxsp/index.htm");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
