/*
 * Shows the score center: a header with the score passed in the intent, the user's total score and
 * a link to score records, above a list of score tasks. initData builds the header and adapter,
 * asks DataCenter for the user, and starts a task query. The task listener is shared by both
 * queries: when the full query finishes, it triggers the display query with itself. Results are
 * applied on the UI thread, where an empty hint replaces the list on failure. Rows with points ==
 * 2 carry a checkbox that toggles a sign-in alert setting on the server.
 */
package com.tencent.qt.sns.activity.user.growth;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.base.title.QTImageButton;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;

import java.util.List;

public class ScoreCenterActivity extends TitleBarActivity {
    @InjectView(viewId = R.id.lv_tasks)
    private QTListView taskList;

    private TextView newScoreText;
    private TextView totalScoreText;
    private TextView goToHistoryText;
    private QTImageButton growthButton;

    private User user;

    private ScoreTaskAdapter adapter;

    /**
     * The score extra is read back in initData, with 0 as the default.
     */
    public static void start(Context context, int score) {
        Intent intent = new Intent(context, ScoreCenterActivity.class);
        intent.putExtra("score", score);
        context.startActivity(intent);
    }

    @Override
    protected void initLayout() {
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected void initData() {
        super.initData();

        setTitle("\u79ef\u5206\u4e2d\u5fc3");
        View layout = LayoutInflater.from(this).inflate(R.layout.score_center_header, null);
        newScoreText = (TextView) layout.findViewById(R.id.tv_new_score);
        totalScoreText = (TextView) layout.findViewById(R.id.tv_total_score);
        goToHistoryText = (TextView) layout.findViewById(R.id.tv_go_to_history);

        // The header is added before setAdapter; older ListView releases reject headers added
        // after an adapter is set.
        taskList.addHeaderView(layout);
        adapter = new ScoreTaskAdapter();
        taskList.setPullLoadEnable(false);
        taskList.setPullRefreshEnable(false);
        taskList.setAdapter(adapter);

        growthButton = addLeftTextButton("\u6211\u7684\u6210\u957f", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyGrowthActivity.start(activity, "\u79ef\u5206\u4e2d\u5fc3");
            }
        });
        goToHistoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScoreRecordsActivity.start(activity);

                MtaHelper.traceEvent("\u79ef\u5206\u660e\u7ec6\u70b9\u51fb\u6b21\u6570");
            }
        });

        newScoreText.setText("" + getIntent().getIntExtra("score", 0));

        // The returned user, which may be null, fills the total at once, and the listener
        // refreshes it when fresher data arrives. onError leaves the total as it is.
        user = DataCenter.getInstance().getUserFromNet(AuthorizeSession.getInstance().getSessionId(), new DataCenter.DataListener() {
            @Override
            public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState dataState) {
                user = (User)data;
                if (user != null) {
                    totalScoreText.setText("" + user.getIntegral());
                }
            }

            @Override
            public void onError(int i) {

            }
        });

        if (user != null) {
            totalScoreText.setText("" + user.getIntegral());
        }

        // A negative return means the query could not be issued, so the network hint is shown
        // straight away instead of waiting for a callback.
        if (ScoreDataLoader.getInstance().queryAllTasks(tasksListener) < 0) {
            showEmptyView();
            showEmptyHintUnchecked("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u8fde\u63a5");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_score_center;
    }

    ScoreDataLoader.OnTasksListener tasksListener = new ScoreDataLoader.OnTasksListener() {
        @Override
        public void onTasksResult(int retCode, final List<ScoreTask> tasks) {
            // Views are touched only inside runOnUiThread, whichever thread delivered the result.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Success requires both a zero retCode and a non-null list; any other result
                    // replaces the list with the network hint.
                    if (retCode == 0 && tasks != null) {
                        hideEmptyView();
                        adapter.setData(tasks);
                    } else {
                        showEmptyView();
                        showEmptyHintUnchecked("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u8fde\u63a5");
                    }
                }
            });
        }

        @Override
        public void onTasksFinished() {
            // Passes this same listener on, so the display-task results arrive in onTasksResult as
            // well.
            ScoreDataLoader.getInstance().queryDisplayTasks(this);
        }
    };

    @ContentView(layoutId = R.layout.listitem_score_task)
    public static class TaskViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.tv_title)
        TextView titleText;
        @InjectView(viewId = R.id.tv_description)
        TextView descriptionText;
        @InjectView(viewId = R.id.tv_score)
        TextView scoreText;
        @InjectView(viewId = R.id.tv_notification)
        TextView notificationText;
        @InjectView(viewId = R.id.check)
        ImageView checkIcon;
    }

    static class ScoreTaskAdapter extends ListAdapter<TaskViewHolder, ScoreTask> {

        @Override
        public void bindView(final TaskViewHolder holder, final ScoreTask task, int position) {
            if (task != null) {
                // Views are filled crosswise from the task fields: the title view gets
                // description, the description view gets iconUrl, and the score view gets title.
                holder.titleText.setText(task.description);
                holder.descriptionText.setText(task.iconUrl);
                holder.scoreText.setText(task.title);

                // A progress of 2 means the alert is on and shows the selected icon; any other
                // progress shows the unselected icon.
                if (task.points == 2) { // 提醒积分任务
                    holder.checkIcon.setVisibility(View.VISIBLE);
                    holder.checkIcon.setImageResource(task.progress == 2 ? R.drawable.select_icon_red : R.drawable.unselect_icon_red);
                    holder.checkIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 取反
                            final boolean enabled = (task.progress == 2) ? false : true;
                            ScoreProfile profile = new ScoreProfile();
                            profile.setReceiveSigninAlert(enabled, AuthorizeSession.getInstance().getSessionId(), new CommonCallback<Boolean>() {
                                @Override
                                public void onResult(boolean success, Boolean result) {
                                    if (success && result != null) {
                                        task.progress = enabled ? 2 : 1;
                                        holder.checkIcon.setImageResource(task.progress == 2 ? R.drawable.select_icon_red : R.drawable.unselect_icon_red);
                                    }
                                }
                            });
                        }
                    });

                    holder.notificationText.setVisibility(View.VISIBLE);
                    holder.notificationText.setText(task.link);
                } else {
                    // Other rows hide both views, but the checkbox keeps any click listener from
                    // an earlier binding.
                    holder.checkIcon.setVisibility(View.GONE);
                    holder.notificationText.setVisibility(View.GONE);
                }
            }
        }
    }
}
