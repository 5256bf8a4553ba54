/*
 * Fragment that shows one team's details. Once its layout is inflated, annotated fields are filled
 * from the view tree. setupContent then reads the current team detail from the TeamInfoManager
 * singleton and copies its fields into those views. bindData relies on injection having run first,
 * because every view it writes is an injected field.
 */
package com.tencent.qt.sns.activity.cfteam;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.component.base.CFFragment;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.view.BattleStripBartView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

import java.text.DecimalFormat;

public class TeamDetailFragment extends CFFragment{

    /**
     * Each annotated field is filled by InjectUtil.injectViews from its view id and stays null
     * until onContentViewCreated has run.
     */
    @InjectView(viewId = R.id.tv_date)
    private TextView dateView;
    @InjectView(viewId = R.id.tv_location)
    private TextView locationView;
    @InjectView(viewId = R.id.tv_condition)
    private TextView conditionView;
    @InjectView(viewId = R.id.tv_active)
    private TextView activeView;
    @InjectView(viewId = R.id.tv_level)
    private TextView levelView;

    @InjectView(viewId = R.id.tv_win)
    private TextView winView;
    @InjectView(viewId = R.id.tv_point)
    private TextView pointView;

    @InjectView(viewId = R.id.match_stats)
    private BattleStripBartView statsView;

    @InjectView(viewId = R.id.tv_intro)
    private TextView introView;

    private CFTeamDetail teamDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_team_detail;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        InjectUtil.injectViews(this, contentView);
    }

    @Override
    protected void setupContent() {
        super.setupContent();
        teamDetail = TeamInfoManager.getInstance().getTeamDetail();
        bindData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void bindData() {
        // A null detail leaves every view showing its layout defaults.
        if (null != teamDetail) {
            locationView.setText(teamDetail.domain);
            activeView.setText(""+teamDetail.activePoint);
            levelView.setText(teamDetail.clanLevel);

            winView.setText(formatPercent(teamDetail.winPercent));
            pointView.setText(""+teamDetail.activePoint);

            // Keeps the first eight characters of createDate; a shorter string makes substring
            // throw StringIndexOutOfBoundsException.
            String date = teamDetail.createDate.substring(0, 8);

            dateView.setText(date);
            conditionView.setText(teamDetail.joinMinGrade + "及以上");

            // Win, draw and loss counts are passed to the bar chart in that order, each under its
            // own label.
            statsView.setData("胜利", teamDetail.winCount);
            statsView.setData("平局", teamDetail.drawCount);
            statsView.setData("失败", teamDetail.loseCount);

            introView.setText(teamDetail.intro);
        }
    }

    /**
     * The input is treated as a fraction and always gets exactly one decimal: 0.6234 becomes
     * "62.3%", 0.5 becomes "50.0%", and NaN gives "0.0%". The no-argument DecimalFormat follows
     * the default locale's separators.
     */
    private String formatPercent(double perDoub) {
        DecimalFormat nf = new DecimalFormat();
        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(1);
        return (Double.isNaN(perDoub) ? "0.0%" : nf.format(perDoub * 100) + "%");
    }
}
