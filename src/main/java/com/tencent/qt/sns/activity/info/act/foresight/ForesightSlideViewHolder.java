/*
 * Adapts generic info items to the foresight section. createView builds a
 * ForesightSectionViewAdapter and returns its view. bindItems converts each BaseInfoItem's
 * parameter map into a ForesightItemData and hands the list to that adapter. createView must run
 * before bindItems, because the adapter is created there.
 */
package com.tencent.qt.sns.activity.info.act.foresight;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.dsutils.misc.FPUtils;
import com.tencent.qt.sns.activity.info.ex.framework.BaseInfoItem;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.activity.info.ex.framework.SlideViewHolder;

import java.util.List;
import java.util.Map;

public class ForesightSlideViewHolder extends SlideViewHolder {

    private ForesightSectionViewAdapter sectionAdapter;

    /**
     * Titles supplied by the framework are ignored; the section builds its own title from the
     * items.
     */
    @Override
    public void setTitles(List<String> titles) {
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        sectionAdapter = new ForesightSectionViewAdapter(context);
        return sectionAdapter.createView(parent, true);
    }

    @Override
    public void bindItems(List<BaseInfoItem> items) {
        // A null list is passed on as null, which makes the section clear itself.
        List<ForesightItemData> dataList = null;
        if (items != null) {
            dataList = FPUtils.map(items, new FPUtils.MapOp<BaseInfoItem, ForesightItemData>() {
                @Override
                public ForesightItemData apply(BaseInfoItem param) {
                    Map<String, Object> extras = param.getParams();

                    // Missing keys default to empty strings. This keeps the non-null fields
                    // non-null, and an absent act_begin_date gives an empty date label.
                    ForesightItemData data = new ForesightItemData();
                    data.subscript = JsonUtil.getString(extras, "subscript", "");
                    data.title = JsonUtil.getString(extras, "title", "");
                    data.summary = JsonUtil.getString(extras, "summary", "");
                    data.image_url = JsonUtil.getString(extras, "image_url", "");
                    data.act_begin_date = JsonUtil.getString(extras, "act_begin_date", "");
                    data.url = JsonUtil.getString(extras, "url", "");

                    return data;
                }
            });
        }
        sectionAdapter.setData(dataList);
    }
}
