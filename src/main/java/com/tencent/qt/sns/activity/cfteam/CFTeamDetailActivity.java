/*
 * Shows the details of the team that TeamInfoManager currently holds in its cache. The screen
 * takes no intent extras. initLayout fills the @InjectView fields, and initData then reads the
 * cached detail and has bindDetail write it into those views. The activity and level values are
 * coloured with a span; the other values are set as plain text.
 */
package com.tencent.qt.sns.activity.cfteam;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

import java.text.DecimalFormat;

public class CFTeamDetailActivity extends TitleBarActivity {

    private CFTeamDetail detail;
    /**
     * This is the shared singleton, so the screen always shows the last detail the manager stored,
     * not data passed in by the caller.
     */
    private TeamInfoManager teamInfoManager = TeamInfoManager.getInstance();

    @InjectView(viewId = R.id.tv_leader)
    private TextView leaderView;
    @InjectView(viewId = R.id.tv_id)
    private TextView idView;
    @InjectView(viewId = R.id.tv_active)
    private TextView activeView;
    @InjectView(viewId = R.id.tv_level)
    private TextView levelView;
    @InjectView(viewId = R.id.tv_date)
    private TextView dateView;
    @InjectView(viewId = R.id.tv_condition)
    private TextView conditionView;
    @InjectView(viewId = R.id.tv_win_rate)
    private TextView winRateView;
    @InjectView(viewId = R.id.tv_point)
    private TextView pointView;
    @InjectView(viewId = R.id.tv_intro)
    private TextView introView;
    @InjectView(viewId = R.id.tv_win_num)
    private TextView winNumView;
    @InjectView(viewId = R.id.tv_tie_num)
    private TextView tieNumView;
    @InjectView(viewId = R.id.tv_lose_num)
    private TextView loseNumView;
    @InjectView(viewId = R.id.tv_member_num)
    private TextView memberNumView;

    /**
     * No extras are added, so the screen can only show what TeamInfoManager has cached at the
     * moment it opens.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CFTeamDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initContentView() {
        super.initContentView();
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // This fills the annotated TextView fields from the layout. bindDetail dereferences every
        // one of them, so they must be set before it runs.
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected void initData() {
        super.initData();
        // If no detail has been loaded yet, bindDetail is skipped and every field keeps its layout
        // default.
        detail = teamInfoManager.getTeamDetail();
        if (detail != null) {
            bindDetail();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_team_detail;
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("战队详情");
    }

    private void bindDetail() {
        if (detail != null) {
            leaderView.setText("队长：" + detail.masterName);
            idView.setText("ID:" + detail.clanKey);

            // The start index is recorded before the number is appended, so the span covers only
            // the value. For example, a label 4 characters long followed by activePoint 120 gives
            // the span [4, 7).
            SpannableStringBuilder tmpSb = new SpannableStringBuilder("活跃度：");
            int start = tmpSb.length();
            tmpSb.append("" + detail.activePoint);
            int end = tmpSb.length();
            tmpSb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_normal_coin)), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            activeView.setText(tmpSb);

            SpannableStringBuilder tmpSb2 = new SpannableStringBuilder("战队等级：");
            int start2 = tmpSb2.length();
            tmpSb2.append(detail.clanLevel);
            int end2 = tmpSb2.length();
            tmpSb2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_normal_coin)), start2, end2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            levelView.setText(tmpSb2);

            winRateView.setText(formatRate(detail.winPercent));
            // The same activePoint value is shown a second time here, without colour.
            pointView.setText("" + detail.activePoint);
            // This keeps the first 8 characters of createDate. A createDate shorter than 8
            // characters makes substring throw StringIndexOutOfBoundsException.
            String time = detail.createDate.substring(0, 8);
            dateView.setText(time);
            conditionView.setText(detail.joinMinGrade + "及以上");
            introView.setText(detail.intro);
            winNumView.setText("" + detail.winCount);
            tieNumView.setText("" + detail.drawCount);
            loseNumView.setText("" + detail.loseCount);
            // Shows the value as current/maximum, for example "25/50".
            memberNumView.setText(detail.memberCount + "/" + detail.maxMemberCount);
        }
    }

    /**
     * winPercent is treated as a fraction and scaled by 100, always to exactly one decimal digit,
     * so 0.5234 gives "52.3%". NaN is caught first and shown as "0.0%". DecimalFormat uses the
     * default locale, so grouping and decimal separators follow the device.
     */
    private String formatRate(double rate) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(1);
        df.setMinimumFractionDigits(1);
        return Double.isNaN(rate) ? "0.0%" : df.format(rate * 100) + "%";
    }

}
