/*
 * A white header panel that reports how many friends the player outscored today, with the count
 * highlighted in orange by an HTML font tag. Tapping the title area opens the friends match
 * ranking screen. The text shows zero when the view is built and is replaced each time setData is
 * called.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mobile.battle.activity.MobileBattleFriendsMacthRankActivity;

/**
 * 今日比赛超过好友
 */
public class MobileTodayMatchExceedFriendsView extends LinearLayout {

    @InjectView(R.id.title_view)
    private View titleView;

    @InjectView(R.id.tv_title)
    private TextView titleText;

    /**
     * This constructor accepts only an Activity, but the value is handed to LinearLayout as a
     * plain Context.
     */
    public MobileTodayMatchExceedFriendsView(Activity context) {
        super(context);
        initView();
    }

    public MobileTodayMatchExceedFriendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The background is set before inflation, and injection runs after it so that titleView and
     * titleText resolve among the inflated children.
     */
    private void initView() {
        setBackgroundColor(this.getResources().getColor(R.color.white));
        inflate(getContext(), R.layout.mobile_today_match_exceed_friends_view, this);
        InjectUtil.inject(this, this);

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's own context is passed to the ranking screen's start method.
                MobileBattleFriendsMacthRankActivity.start(getContext());
            }
        });

        titleText.setText(Html.fromHtml(String.format("今日表现: 超越<font color=\"#ea643a\"> %d </font>个好友", 0)));

    }

    /**
     * The whole styled string is rebuilt each time. For example, 3 renders the same sentence with
     * an orange 3.
     */
    public void setData(int friendsCount) {
        titleText.setText(Html.fromHtml(String.format("今日表现: 超越<font color=\"#ea643a\"> %d </font>个好友", friendsCount)));
    }

}
