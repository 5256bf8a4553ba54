/*
 * Turns the card into a titled section. The card inflates layout_section_container as its body;
 * this class then fills the title, the see-all text and the footer click, and inflates an optional
 * title-extra layout and a body layout into their own ViewStubs. A null title or see-all text
 * becomes an empty string. Divider handling is overridden so the top bar and the line above the
 * body follow showDivider. That handling runs twice per bind, because the card's bind calls it
 * before the section layout exists.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewStub;

import com.tencent.dslist.ViewHolder;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;

public class BaseSectionViewAdapter extends BaseCardViewAdapter {

    @NonNull
    private final String title;
    private final int titleExtraLayoutRes;
    private final int bodyLayoutRes;
    @NonNull
    private final String seeAllText;
    private final View.OnClickListener footerClickListener;

    public BaseSectionViewAdapter(Context context,
                                  String title,
                                  int titleExtraLayoutRes,
                                  int bodyLayoutRes,
                                  String seeAllText,
                                  View.OnClickListener footerClickListener) {
        super(context, R.layout.layout_section_container);
        // title and seeAllText are never null, so setText always receives a string.
        this.title = StringUtil.nullToEmpty(title);
        this.titleExtraLayoutRes = titleExtraLayoutRes;
        this.bodyLayoutRes = bodyLayoutRes;
        this.seeAllText = StringUtil.nullToEmpty(seeAllText);
        this.footerClickListener = footerClickListener;
    }

    public BaseSectionViewAdapter(Context context,
                                  String title,
                                  int bodyLayoutRes,
                                  String seeAllText,
                                  View.OnClickListener footerClickListener) {
        // A titleExtraLayoutRes of 0 means no title-extra layout is ever inflated.
        this(context, title, 0, bodyLayoutRes, seeAllText, footerClickListener);
    }

    protected static int getTitleExtraContainerId() {
        return R.id.section_title_extra_container_view;
    }

    protected static int getBodyContainerId() {
        return R.id.section_body_container_view;
    }

    protected static int getFooterContainerId() {
        return R.id.section_footer_container_view;
    }

    protected static int getAboveLineId() {
        return R.id.body_above_line_view;
    }

    @Override
    protected void bindHolder(ViewHolder holder, boolean has_bound) {
        // On the first pass the card's bind inflates layout_section_container, so the title,
        // footer and stub views used below exist only after this call.
        super.bindHolder(holder, has_bound);
        bindDividers(holder, has_bound);
        holder.setText(R.id.section_title_view, title);
        holder.setText(R.id.see_all_text_view, seeAllText);
        // A null footerClickListener clears any click handler on the footer, since the listener is
        // set again on every bind.
        holder.findView(getFooterContainerId()).setOnClickListener(footerClickListener);
        findOrInflate(holder, getTitleExtraContainerId(), titleExtraLayoutRes);
        findOrInflate(holder, getBodyContainerId(), bodyLayoutRes);
    }

    @Override
    protected void bindDividers(ViewHolder holder, boolean has_bound) {
        holder.findView(R.id.top_divider_bar_view).setVisibility(showDivider ? View.VISIBLE : View.GONE);
        // The card binds dividers once before the section body is inflated; the line is set on the
        // call after it.
        View aboveLine = holder.findView(getAboveLineId());
        if (aboveLine != null) aboveLine.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }

    // inflates the given layout into the container if it is still a ViewStub
    private static View findOrInflate(ViewHolder holder, int containerId, int layoutRes) {
        // Works like the card's helper: 0 means no layout, and a ViewStub is inflated once and
        // then replaced in the holder under the same id.
        if (layoutRes == 0) return null;
        View container = holder.findView(containerId);
        if (container instanceof ViewStub) {
            ((ViewStub) container).setLayoutResource(layoutRes);
            container = ((ViewStub) container).inflate();
            container.setId(containerId);
            holder.setView(containerId, container);
        }
        return container;
    }
}
