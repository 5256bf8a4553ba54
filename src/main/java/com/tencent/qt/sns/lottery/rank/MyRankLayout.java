/*
 * Shows the current user's own rank summary: name, rank text, avatar, and a line with weekly draw
 * count and remaining tickets. Each constructor inflates the row layout into this view and fills
 * the @InjectView fields, so setData and setTips can write to them straight away. setData fills
 * the text from a RankItem, falling back to a session-based placeholder, and loads the avatar from
 * the DataCenter cache. If the user is not cached yet, the avatar arrives through a listener.
 */
package com.tencent.qt.sns.lottery.rank;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.activity.user.UserInfoActivity;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

public class MyRankLayout extends LinearLayout {

    @InjectView(viewId = R.id.tv_user_name)
    public TextView userNameView;

    @InjectView(viewId = R.id.tv_user_rank)
    public TextView userRankView;

    @InjectView(viewId = R.id.tv_lottory_desc)
    public TextView lotteryDescView;

    @InjectView(viewId = R.id.tv_bottom_rank_desc)
    public TextView bottomRankView;

    @InjectView(viewId = R.id.head_icon)
    private ImageView headIcon;

    /**
     * Holds exactly what setData was given, so it stays null when setData receives null.
     */
    private RankItem rankItem;

    private Context context;

    /**
     * This constructor and the two-argument one assign the context field, which the avatar click
     * handler passes on.
     */
    public MyRankLayout(Context context) {
        super(context);
        this.context = context;

        inflateLayout(context, null);
    }

    public MyRankLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout(context, attrs);
    }

    public MyRankLayout(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        inflateLayout(context, attrs);
    }

    /**
     * Inflates into this view as the parent, then injects; injection must follow inflation because
     * the fields point at the inflated children.
     */
    private void inflateLayout(final Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.layout_lottery_my_rank, this);
        injectViews();
        afterInflate();
    }

    public void setTips(String tips) {
        bottomRankView.setText(tips);
    }

    /**
     * The parameter may be swapped for a placeholder below, but the field keeps the original
     * argument, and the rank test reads the field.
     */
    public void setData(RankItem rankItem) {
        this.rankItem = rankItem;
        this.userNameView.requestLayout();
        // A null argument yields a zeroed item carrying the session id as uuid, so the avatar
        // lookup below still targets the current user.
        if (this.rankItem == null) {
            rankItem = new RankItem();
            rankItem.rank = 0;
            rankItem.nickName = null;
            rankItem.lotteryNum = 0;
            rankItem.ticketNum = 0;
            rankItem.uuid = AuthorizeSession.getInstance().getSessionId();
        }

        // A numeric rank appears only for a non-null item with rank and draw count both at least
        // 1; for example rank 3 with 0 draws still shows the no-rank text.
        if (this.rankItem != null && rankItem.rank >= 1 && rankItem.lotteryNum >= 1) {
            userRankView.setText(String.format("（排名:%d）", rankItem.rank));
        } else {
            userRankView.setText("（排名：您还没有排名）");
        }

        // An empty nickname falls back to the user name saved for the session, or an empty string.
        if (StringUtil.isEmpty(rankItem.nickName)) {
            userNameView.setText(CFUserUtil.getSavedUserName(AuthorizeSession.getInstance().getSessionId(), ""));
        } else {
            userNameView.setText(rankItem.nickName);
        }
        // Clears the old avatar background before the new image is requested.
        headIcon.setBackgroundDrawable(null);
        // The listener fills the avatar once user data arrives later; it sets only the image, with
        // no click handler.
        User user = DataCenter.getInstance().getUser(rankItem.uuid, new DataCenter.DataListener() {
            @Override
            public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
                if (data instanceof User) {
                    User user = (User) data;
                    if (user.getHeadUrl(0) != null
                            && !user.getHeadUrl(0).equals("")) {
                        TGPImageLoader.displayImage(user.getHeadUrl(0), headIcon, R.drawable.image_default_icon);
                    }
                }
            }

            @Override
            public void onError(int i) {

            }
        }, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);

        // On an immediate cache hit with a head URL, the avatar is shown and made tappable.
        if (user != null && user.getHeadUrl(0) != null
                && !user.getHeadUrl(0).equals("")) {
            TGPImageLoader.displayImage(user.getHeadUrl(0), headIcon, R.drawable.image_default_icon);
            final String sessionId = AuthorizeSession.getInstance().getSessionId();
            headIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the profile for the session id captured above, not for the item's
                    // uuid.
                    UserInfoActivity.startUserInfoByUuidAndSource(context, sessionId, "宝箱抽奖排行");
                }
            });
        }
        // Both counts come from the possibly placeholder item, so a null argument shows 0 and 0.
        lotteryDescView.setText(Html.fromHtml(String.format("本周抽奖：<font color=\"#D95A32\">%d</font>次  剩余兑换券：<font color=\"#D95A32\">%d</font>张",
                rankItem.lotteryNum, rankItem.ticketNum)));
    }

    private void injectViews() {
        InjectUtil.injectViews(this, this);
    }

    void afterInflate() {

    }
}
