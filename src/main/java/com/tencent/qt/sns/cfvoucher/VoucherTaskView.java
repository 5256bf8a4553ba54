/*
 * A linear layout with a titled list of tasks and an empty-state view. setData copies the tasks,
 * puts their count in the title, hands them to TaskAdapter and sets the list's height to fit every
 * row. A tap on a completed task's button disables it and reports the taskId to the listener set
 * through setGetRewardListener.
 */
package com.tencent.qt.sns.cfvoucher;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.inject.ContentView;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qtcf.step.CFContext;
import com.tencent.uicomponent.BaseViewHolder;
import com.tencent.uicomponent.ListAdapterEx;

import java.util.ArrayList;
import java.util.List;

public class VoucherTaskView extends LinearLayout {
    @InjectView(value = R.id.tv_view_all)
    private TextView viewAllButton;
    @InjectView(value = R.id.xListView)
    private ListView taskList;
    @InjectView(value = R.id.tv_event)
    private TextView titleText;
    @InjectView(value = R.id.empty_hint)
    private EmptyView emptyView;

    private List<VoucherTask> tasks;

    private TaskAdapter taskAdapter;
    private Context context;

    public VoucherTaskView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Copies the given tasks into its own list, so later changes to the caller's list do not reach
     * the adapter. It also clears any empty state.
     */
    public void setData(List<VoucherTask> tasks) {
        if(this.tasks == null) {
            this.tasks = new ArrayList<>();
        }
        this.tasks.clear();
        this.tasks.addAll(tasks);

        titleText.setText("火线币任务(" + tasks.size() +")");
        if(taskAdapter != null) {
            taskAdapter.setItems(this.tasks);
            adjustListHeight();
        }

        setEmptyState(false, "");
    }

    public void refresh() {
        if(taskAdapter != null) taskAdapter.notifyDataSetChanged();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_voucher_view, this);
        // Injection must follow inflation, since the annotated views come from the inflated
        // layout.
        InjectUtil.inject(this, this);

        titleText.setText("火线币任务");
        viewAllButton.setVisibility(View.GONE);

        // The list stays hidden until setData sizes and shows it.
        taskList.setVisibility(View.GONE);
        taskAdapter = new TaskAdapter();
        taskList.setAdapter(taskAdapter);
    }

    /**
     * Allows 65dp per non-null task, converts that to pixels, and adds one pixel per gap between
     * rows. For example, 3 tasks at 3x density gives 195dp, 585px plus 2, so 587. With no tasks
     * the height is 0.
     */
    private void adjustListHeight() {
        int h = 0;
        if(taskAdapter.getCount() > 0) {
            for(int i = 0; i < taskAdapter.getCount(); i++) {
                VoucherTask task = taskAdapter.getItem(i);
                if(task != null) {
                    h += 65;
                }
            }
            h = DeviceManager.dpToPx(CFContext.getContext(), (float)h);
            h += taskAdapter.getCount() - 1;
        }

        ViewGroup.LayoutParams params = taskList.getLayoutParams();
        params.height = h;
        taskList.setLayoutParams(params);
        taskList.setVisibility(View.VISIBLE);
    }

    public void setEmptyState(boolean show, String msg) {
        if(show) {
            taskList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setHint(msg);
        } else {
            taskList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter reads the listener at tap time, so it may be set before or after setData.
     */
    public void setGetRewardListener(GetRewardListener listener) {
        if(taskAdapter != null)
            taskAdapter.rewardListener = listener;
    }

    public interface GetRewardListener {
        void onRewardClick(String taskId);
    }

    @ContentView(value = R.layout.listitem_voucher_task)
    public static class VoucherTaskViewHolder extends BaseViewHolder {
        @InjectView(value = R.id.tv_task)
        TextView titleText;
        @InjectView(value = R.id.tv_prise)
        TextView prizeText;
        @InjectView(value = R.id.tv_get)
        TextView getButton;
        @InjectView(value = R.id.tv_state)
        TextView stateText;
    }

    /**
     * Binds one task per row; completed alone decides the button text, whether it is enabled, and
     * the 1/1 or 0/1 progress.
     */
    static class TaskAdapter extends ListAdapterEx<VoucherTaskViewHolder, VoucherTask> {
        public GetRewardListener rewardListener;

        @Override
        public void bindViewHolder(VoucherTaskViewHolder holder, final VoucherTask task, int position) {
            if(task != null) {
                holder.titleText.setText(task.title);
                holder.prizeText.setText(Html.fromHtml("奖励：<font color=\"#e96639\">" + task.prize + "火线币" + "</font>"));

                holder.getButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    protected void onClicked(View v) {
                        // The button is disabled before the listener runs, blocking repeat taps;
                        // the next bind re-enables it if the task is still completed.
                        v.setEnabled(false);

                        if(rewardListener != null) {
                            rewardListener.onRewardClick(task.taskId);
                        }

                        MtaHelper.traceEvent("火线币_任务领取点击");
                    }
                });

                if(task.completed) {
                    holder.getButton.setText("领取");
                    holder.getButton.setEnabled(true);
                    holder.stateText.setText(Html.fromHtml("完成<font color=\"#e96639\">1/1</font>"));
                } else {
                    holder.getButton.setText("未完成");
                    holder.getButton.setEnabled(false);
                    holder.stateText.setText(Html.fromHtml("完成<font color=\"#e96639\">0/1</font>"));
                }
            }
        }
    }
}
