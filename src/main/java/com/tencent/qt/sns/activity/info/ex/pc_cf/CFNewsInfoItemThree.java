/*
 * Represents one three-image news entry whose fields are all read on demand from the inherited
 * params map through JsonUtil, so the item caches nothing. bindView fills a list row with the
 * tagged title, a relative publish time, the three list images, a picture-count badge, a play
 * count and the selection icon. bindSecondaryView fills the slide layout from the top image and
 * the title. onClick lets openIntent handle the tap first and falls back to edit-mode toggling or
 * the base click only when it declines.
 */
package com.tencent.qt.sns.activity.info.ex.pc_cf;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.Common;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.activity.info.ex.framework.ViewHolder;
import com.tencent.qt.sns.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * cf三图新闻列表项目
 * <item>id</item>
 * <item>title 标题</item>
 * <item>summary 摘要</item>
 * <item>image_url 顶部图片</item>
 * <item>list_image_url 列表图片</item>
 * <item>click_num 阅读数量</item>
 * <item>url 地址</item>
 * <item>publication_date 发表时间</item>
 */
public class CFNewsInfoItemThree extends CFBaseInfoItem {
    /**
     * Parses publication_date text shaped like "2016-03-05 18:20:00"; if the stored text does not
     * match this pattern, bindView hides the time view.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final String tag = CFNewsInfoItemThree.class.getSimpleName();

    @Override
    public String getId() {
        return JsonUtil.getString(params, "id");
    }

    public String getSummary() {
        return JsonUtil.getString(params, "summary");
    }

    /**
     * 阅读数量
     */
    public int getClickNum() {
        // -1 is passed as the fallback for a missing click_num, so callers can tell an absent
        // count from a real zero.
        return JsonUtil.getInteger(params, "click_num", -1);
    }

    public String getPublicationDate() {
        return JsonUtil.getString(params, "publication_date");
    }

    private List<String> getListImageUrls() {
        return JsonUtil.getList(params, "list_image_url");
    }

    /**
     * Reads pic_count as a decimal string inside the nested backup3 map. A missing map or key, a
     * non-string value or unparsable text all leave the result at 0; for example "7" gives 7 and
     * "7a" gives 0.
     */
    public int getPicCount() {
        Map<String, Object> backup3 = JsonUtil.getMap(params, "backup3");
        int count = 0;

        if (backup3 != null && backup3.containsKey("pic_count")) {
            try {
                count = Integer.parseInt((String) backup3.get("pic_count"), 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }


    @Override
    public String getUrl() {
        return JsonUtil.getString(params, "url");
    }

    @Override
    public void onClick(Context context) {
        // openIntent gets the first chance. Only when it returns false does the edit-mode check
        // choose between toggling the row's check box through a notification and the base class's
        // click handling.
        if (!openIntent(context)) {
            if (isEditMode()) {
                dispatchNotify("EVENTID_TRIGER_CHECK_BOX", null);
            } else {
                super.onClick(context);
            }
        }
    }

    @Override
    public String toString() {
        // The click number is reported under the name count, and the raw publication_date text is
        // reported under timestamp.
        return String.format("%s{type=%s, id=%s, title=%s, summary=%s, count=%s, timestamp=%s,  url=%s, coverImageUrl=%s}", getClass().getSimpleName(), getType(),
                getId(), getTitleText(), getSummary(), getClickNum(), getPublicationDate(), getUrl(), getImageUrl());
    }

    @Override
    public void bindView(final ViewHolder holder, int position, int type, boolean isEditMode) {

        ImageView cover = (ImageView) holder.findView(R.id.news_icon);
        ImageView cover2 = (ImageView) holder.findView(R.id.news_icon2);
        ImageView cover3 = (ImageView) holder.findView(R.id.news_icon3);
        TextView title = (TextView) holder.findView(R.id.news_title_tv);
        TextView source_time = (TextView) holder.findView(R.id.news_pub_date_tv);
        TextView picCountView = (TextView) holder.findView(R.id.new_icon_count);

        title.setText(buildTaggedTitle(getNewTag(), getTitleText()));

        // A missing or unparsable publication_date throws, is logged and hides the time view.
        try {
            Date date = dateFormat.parse(getPublicationDate());
            if (date != null) {
                source_time.setVisibility(View.VISIBLE);
                source_time.setText(TimeUtils.formatRelativeDate(date));
            } else {
                source_time.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            source_time.setVisibility(View.GONE);
            TLog.e(tag, e.getMessage());
        }

        List<String> listImages = getListImageUrls();
        // The images are set only when exactly three URLs are present; with any other count, this
        // call does not touch the three image views.
        if (listImages != null && listImages.size() == 3) {
            Common.displayImageWithPlaceholder(listImages.get(0), cover, R.drawable.image_default_icon);
            Common.displayImageWithPlaceholder(listImages.get(1), cover2, R.drawable.image_default_icon);
            Common.displayImageWithPlaceholder(listImages.get(2), cover3, R.drawable.image_default_icon);
        }

        int picCount = getPicCount();
        // A positive count shows a badge such as "3张". Zero or a failed parse hides it with
        // INVISIBLE, which keeps its layout space.
        if(picCount>0) {
            picCountView.setText(picCount+"张");
            picCountView.setVisibility(View.VISIBLE);
        } else {
            picCountView.setVisibility(View.INVISIBLE);
        }

        TextView playCountView = (TextView) holder.findView(R.id.news_play_cnt_tv);
        // The play-count view is optional in the layout, so a null lookup just skips it. It starts
        // invisible and is shown only for text that is neither empty nor "0".
        if (playCountView != null) {
            playCountView.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(getPlayCountText()) && !getPlayCountText().equals("0")) {
                playCountView.setVisibility(View.VISIBLE);
                playCountView.setText(getPlayCountText());
            }
        }

        // The same position, type and edit flag are handed on, so the selection icon matches this
        // row's edit state.
        bindSelectIcon(holder, position, type, isEditMode);
    }

    @Override
    public String getLabel() {
        // The label comes from the comment field, not from summary.
        return JsonUtil.getString(params, "comment");
    }

    @Override
    public String getTitle() {
        return getTitleText();
    }

    @Override
    public void bindSecondaryView(ViewHolder holder, int position, int type, boolean isEditMode) {
        ImageView slideView = (ImageView) holder.findView(R.id.cover_view);
        if (slideView != null) {
            // The top image ("image_url"), not the three list images.
            Common.displayImageWithPlaceholder(getImageUrl(), slideView, R.drawable.image_default_icon);
        }
        // The title view is optional here as well, so a layout without it only gets the top image.
        TextView desView = (TextView) holder.findView(R.id.title_view);
        if (desView != null) {
            desView.setText(getTitleText());
        }

    }
}
