/*
 * Shows the betting rounds of one competition under a header for the match and reloads them once a
 * minute while the screen is in front. setupContent reads the competition id from the arguments
 * and builds an empty adapter and a GuessLoader. onResume registers the tick receiver and posts a
 * delayed message that runs loadInitialData. Each accepted load result is stored in guessInfo,
 * which bindView reads for deadlines, and it fills the header and list and arms the repeating
 * alarm. Each alarm broadcast calls refreshData. A tap on an option opens GuessBetDialog, and the
 * timer is held off until that dialog is dismissed.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFFragment;
import com.tencent.qt.alg.util.AndroidNewApi;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.activity.info.comment.views.GuessBetDialog;
import com.tencent.qt.sns.activity.info.competitions.topic.Competition;
import com.tencent.qt.sns.activity.info.data.NewsUtils;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.info.video.MediaPlayerActivity;
import com.tencent.qt.sns.chatroom.ChatRoomActivity;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.taskRecord.TaskDoneManager;
import com.tencent.qt.sns.ui.ProgressBgGradientDrawable;
import com.tencent.qt.sns.ui.ProgressFgGradientDrawable;
import com.tencent.qt.sns.ui.common.listview.QTListView;
import com.tencent.qt.sns.ui.common.listview.QTListViewHeader;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.TimeUtils;
import com.tencent.qtcf.step.CFContext;
import com.tencent.sns.player.PlayerManager;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Properties;

/**
 * The list, header, loader, alarm and bet dialog are all owned by this fragment and are reached
 * only through its lifecycle callbacks, the loader callback and the alarm broadcasts.
 */
public class CompetitionGuessFragment extends CFFragment {

    private static final String TAG = "CompetitionGuessFragment";

    GuessListAdapter adapter;
    QTListViewHeader refreshHeader;

    private GuessLoader loader;
    protected QTListView listView;

    private String competitionId;
    private CompetitionHeaderView headerView;
    /**
     * Null until the first FROM_LOCAL or SUCCESS result arrives. Until then bindView skips the
     * deadline check entirely.
     */
    private GuessInfo guessInfo;
    private GuessBetDialog betDialog;
    /**
     * Both alarm fields are set in initAlarm, so initAlarm must run before startUpdateTimer or
     * stopUpdateTimer touch them.
     */
    private AlarmManager alarmManager;
    private PendingIntent timerIntent;
    /**
     * Mirrors whether the repeating alarm is armed, so repeated start or stop calls do nothing.
     */
    private boolean timerRunning = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_layout;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        this.listView = ((QTListView) contentView.findViewById(R.id.xListView));
        this.refreshHeader = listView.getRefreshHeader();
        this.listView.setDivider(null);
        this.listView.setDividerHeight(0);

        contentView.setBackgroundColor(getResources().getColor(R.color.normal_bg_color));
        addHeaderView();
    }

    private void addHeaderView() {
        headerView = new CompetitionHeaderView(getActivity());
        listView.addHeaderView(headerView);
        headerView.setVisibility(View.GONE);
    }

    /**
     * The broadcast is limited to this app's package, and it uses request code 0 with
     * FLAG_UPDATE_CURRENT. Every call therefore yields an equal PendingIntent, which is what lets
     * cancel find the alarm set by setRepeating.
     */
    private void initAlarm() {
        alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(TIMER_UPDATE_ACTION);
        intent.setPackage(getActivity().getPackageName());
        timerIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The first tick fires 60 s after now and then every 60 s on the elapsed-realtime clock. With
     * the WAKEUP type the alarm also fires while the device sleeps. Calling this again while the
     * alarm is armed does not re-arm it or shift its start.
     */
    private void startUpdateTimer() {
        if(!timerRunning){
            TLog.log(TAG, "startUpdateTimer:" + TimeUtils.formatTimestamp(System.currentTimeMillis() / 1000));
            timerRunning = true;
            long firstTime = SystemClock.elapsedRealtime();
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime + 60000, 60000, timerIntent);//每分钟一次
        }
    }

    /**
     * Cancels with the same PendingIntent and clears the flag, so a later startUpdateTimer arms a
     * fresh alarm.
     */
    private void stopUpdateTimer() {
        if(timerRunning){
            TLog.log(TAG, "stopUpdateTimer:" + TimeUtils.formatTimestamp(System.currentTimeMillis() / 1000));
            alarmManager.cancel(timerIntent);
            timerRunning = false;
        }
    }

    /**
     * Each field is bound by view id from the row layout. The A and B fields mirror each other,
     * one set per option column.
     */
    @ContentView(layoutId = R.layout.competiton_guess_item)
    public static class NewsItemViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.tv_loss_num_a) TextView lossNumA;
        @InjectView(viewId = R.id.tv_loss_percent_a) TextView lossPercentA;
        @InjectView(viewId = R.id.tv_loss_num_b) TextView lossNumB;
        @InjectView(viewId = R.id.tv_loss_percent_b) TextView lossPercentB;
        @InjectView(viewId = R.id.pb_loss_a) ProgressBar progressA;
        @InjectView(viewId = R.id.pb_loss_b) ProgressBar progressB;
        @InjectView(viewId = R.id.iv_win_tag_a) ImageView winTagA;
        @InjectView(viewId = R.id.iv_win_tag_b) ImageView winTagB;
        @InjectView(viewId = R.id.tv_date) TextView dateView;
        @InjectView(viewId = R.id.tv_title) TextView titleView;
        @InjectView(viewId = R.id.btn_a) TextView buttonA;
        @InjectView(viewId = R.id.btn_b) TextView buttonB;

        @InjectView(viewId = R.id.tv_guess_coin_num_a) TextView coinNumA;
        @InjectView(viewId = R.id.tv_guess_coin_num_b) TextView coinNumB;
        @InjectView(viewId = R.id.iv_bet_tag_a) ImageView betTagA;
        @InjectView(viewId = R.id.iv_bet_tag_b) ImageView betTagB;
        @InjectView(viewId = R.id.tv_state) TextView stateView;
    }

    /**
     * Rows are recycled, so bindView first resets every badge, colour and visibility. It then
     * applies the settled state, the already-bet state or the past-deadline state on top of that.
     */
    class GuessListAdapter extends ListAdapter<NewsItemViewHolder, GuessInfo.GuessItem> {

        GuessListAdapter(List<GuessInfo.GuessItem> topics) {
            setData(topics );
        }

        @Override
        public void bindView(NewsItemViewHolder holder, final GuessInfo.GuessItem item, int position) {
            // Stays false unless the round is unsettled. Even then it is cleared again by an
            // existing bet or a passed deadline.
            boolean clickAble = false;
            holder.buttonA.setOnClickListener(clickListener);
            holder.buttonB.setOnClickListener(clickListener);
            holder.buttonA.setTag(item);
            holder.buttonB.setTag(item);

            holder.titleView.setText(item.title);
            holder.lossNumA.setText(NewsUtils.formatCount(item.optionAScore));

            // Odds strings above 10 are capped in the label. For example, "12.5" shows as "赔>10"
            // and "3.2" shows as "赔3.2". Empty odds print only "赔".
            String wrate = item.optionAOdds;
            if (!TextUtils.isEmpty(wrate) && Float.valueOf(wrate) > 10) {
                wrate = ">10";
            }

            holder.lossPercentA.setText(String.format("赔%s",wrate));
            holder.lossNumB.setText(NewsUtils.formatCount(item.optionBScore));
            wrate = item.optionBOdds;
            if(!TextUtils.isEmpty(wrate) && Float.valueOf(wrate) > 10){
                wrate = ">10";
            }
            holder.lossPercentB.setText(String.format("赔%s",wrate));
            holder.buttonA.setText(item.optionA);
            holder.buttonB.setText(item.optionB);
            // These reset the result, bet and state decorations to hidden. The branches below
            // reveal only the ones that apply to this item.
            holder.coinNumA.setVisibility(View.GONE);
            holder.coinNumA.setVisibility(View.GONE);
            holder.winTagA.setVisibility(View.GONE);
            holder.winTagB.setVisibility(View.GONE);
            holder.buttonA.setBackgroundResource(R.drawable.cf_dark_orange_btn);
            holder.buttonB.setBackgroundResource(R.drawable.cf_dark_orange_btn);
            holder.buttonA.setTextColor(getResources().getColor(R.color.white));
            holder.buttonB.setTextColor(getResources().getColor(R.color.white));
            holder.dateView.setVisibility(View.VISIBLE);

            holder.betTagA.setVisibility(View.GONE);
            holder.betTagB.setVisibility(View.GONE);
            holder.stateView.setVisibility(View.GONE);
            holder.coinNumB.setVisibility(View.GONE);
            // Any non-empty result string marks the round as settled.
            boolean finished = !TextUtils.isEmpty(item.result);

            // Fresh gradient drawables are made on every bind: orange for A and blue for B.
            ProgressBgGradientDrawable bgDrawable = new ProgressBgGradientDrawable(holder.progressA,
                    0, 0, new int[]{0xFFFD7518, 0xFFFDA25C});
            ProgressFgGradientDrawable fgDrawable = new ProgressFgGradientDrawable(holder.progressB,
                    0, 0, new int[]{0xFF1CAEFC, 0xFF74CFFC});

            int total = item.optionAScore + item.optionBScore;

            // The old drawables' bounds are saved before replacement and put back afterwards. The
            // new drawables then draw in the same area instead of relying on a later layout pass.
            Rect bounds = holder.progressA.getProgressDrawable().getBounds();
            Rect bounds2 = holder.progressB.getProgressDrawable().getBounds();
            holder.progressA.setProgressDrawable(bgDrawable);
            holder.progressB.setProgressDrawable(fgDrawable);

            // A total of zero would divide by zero, so both bars are left empty. Otherwise
            // percentages are truncated: scores 30 and 90 give 25 and 75, while 1 and 2 give 33
            // and 66.
            if (total == 0) {
                holder.progressA.setProgress(0);
                holder.progressB.setProgress(0);
            } else {
                // ProgressBar ignores setProgress when the value is unchanged. Going through 0
                // first makes the real value count as a change, so the newly set drawable gets its
                // level even when a recycled row had the same percentage.
                holder.progressA.setProgress(0);
                holder.progressA.setProgress((int) ((float) item.optionAScore * 100 / total));
                holder.progressB.setProgress(0);
                holder.progressB.setProgress((int) ((float) item.optionBScore * 100 / total));
            }
            holder.progressA.getProgressDrawable().setBounds(bounds);
            holder.progressB.getProgressDrawable().setBounds(bounds2);

            if (finished) {
                // Only "a" marks A as the winner. Any other result value is shown as a win for B.
                if (item.result.equals("a")) {
                    holder.winTagA.setVisibility(View.VISIBLE);
                } else {
                    holder.winTagB.setVisibility(View.VISIBLE);
                }
                holder.buttonA.setBackgroundResource(R.drawable.border_disable_bg);
                holder.buttonB.setBackgroundResource(R.drawable.border_disable_bg);
                holder.buttonA.setTextColor(getResources().getColor(R.color.text_normal_gray));
                holder.buttonB.setTextColor(getResources().getColor(R.color.text_normal_gray));
                holder.dateView.setVisibility(View.GONE);
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setText("已结束");
            } else {
                // Buttons are enabled only for an open round the user has not bet on and whose
                // deadline, measured against the loaded serverTime, has not passed. If guessInfo
                // is still null, the deadline check is skipped.
                clickAble = true;
                if (!TextUtils.isEmpty(item.betOption)) { //参与了竞猜
                    clickAble = false;
                    // Any betOption other than "a" is treated as a bet on B. The stake appears
                    // under that column, and the other button is greyed.
                    if (item.betOption.equals("a")) {
                        holder.coinNumA.setText(String.format("投注：%s", item.betScore));
                        holder.coinNumA.setVisibility(View.VISIBLE);
                        holder.betTagA.setVisibility(View.VISIBLE);
                        holder.buttonA.setBackgroundResource(R.drawable.border_bet_sel_bg);
                        holder.buttonB.setBackgroundResource(R.drawable.border_disable_bg);
                        holder.buttonA.setTextColor(getResources().getColor(R.color.text_normal_coin));
                        holder.buttonB.setTextColor(getResources().getColor(R.color.text_normal_gray));

                    } else {
                        holder.coinNumB.setText(String.format("投注：%s", item.betScore));
                        holder.coinNumB.setVisibility(View.VISIBLE);
                        holder.betTagB.setVisibility(View.VISIBLE);
                        holder.buttonA.setBackgroundResource(R.drawable.border_disable_bg);
                        holder.buttonB.setBackgroundResource(R.drawable.border_bet_sel_bg);
                        holder.buttonA.setTextColor(getResources().getColor(R.color.text_normal_gray));
                        holder.buttonB.setTextColor(getResources().getColor(R.color.text_normal_coin));

                    }
                }

                if (guessInfo != null) {
                    // The deadline is compared with serverTime from the loaded GuessInfo, not the
                    // device clock, so the countdown only moves when refreshData reloads it.
                    if (item.deadline > guessInfo.serverTime) { //未过下注截止时间
                        // The difference is passed as seconds. For example, 5400 left becomes
                        // "余01小时30分".
                        holder.dateView.setText(formatCountdown(item.deadline - guessInfo.serverTime));
                    } else {
                        // Past the deadline but not yet settled: both buttons are greyed and the
                        // row shows the waiting-for-draw state instead of a countdown.
                        clickAble = false;
                        holder.buttonA.setBackgroundResource(R.drawable.disable_border_bg);
                        holder.buttonB.setBackgroundResource(R.drawable.disable_border_bg);
                        holder.stateView.setVisibility(View.VISIBLE);
                        holder.stateView.setText("等待开奖");
                        holder.dateView.setVisibility(View.GONE);
                        holder.buttonA.setTextColor(getResources().getColor(R.color.text_normal_gray));
                        holder.buttonB.setTextColor(getResources().getColor(R.color.text_normal_gray));
                    }
                }

            }

            // Both buttons share one enabled state. When it is false, neither option can open the
            // bet dialog.
            holder.buttonA.setEnabled(clickAble);
            holder.buttonB.setEnabled(clickAble);
            holder.buttonA.setTag(item);

        }

        /**
         * One listener serves every row. The item comes from the button's tag at click time, so
         * the listener holds no row state.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBetClick(v);
            }
        };

        /**
         * Hours are time / 3600 and minutes are the remainder / 60. Less than a minute left is
         * rounded up to 1, so no row ever shows zero minutes. Examples: 3725 gives "余01小时02分", 600
         * gives "余10分", and 45 gives "余01分".
         */
        public String formatCountdown(long time) {
            int h = (int)(time / 3600);
            int m = (int) ((time % 3600) / 60);
            if(h == 0 && m < 1){
                m = 1;
            }
            if(h > 0){
                return String.format("余%02d小时%02d分", h, m);
            }
            return String.format("余%02d分", m);
        }
    }

    /**
     * initAlarm runs first because onPause can call stopUpdateTimer later. Without arguments
     * competitionId stays null, and the loader is built with that value.
     */
    @Override
    protected void setupContent() {
        initAlarm();
        this.refreshHeader = listView.getRefreshHeader();
        this.refreshHeader.setHint("释放刷新","向下拉刷新", "加载中...");
        this.refreshHeader.reset();
        this.refreshHeader.setTimeVisible(false);
        this.listView.setPullLoadEnable(false);
        this.listView.setPullRefreshEnable(true);
        this.listView.setXListViewListener(refreshListener);
        Bundle bundle = getArguments();
        if (bundle != null) {
            competitionId = bundle.getString("id");
        }
        // The adapter starts with no data. loadInitialData checks getCount() == 0 to decide
        // whether a network load is needed.
        adapter = new GuessListAdapter(null);
        this.listView.setAdapter(adapter);

        loader = new GuessLoader(competitionId);
        loader.setLoadCallback(new GuessLoadResultHandler());
    }

    /**
     * Registered in onResume and removed in onPause. Ticks are therefore acted on only while the
     * fragment is resumed.
     */
    private void registerTimeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(TIMER_UPDATE_ACTION);
        getActivity().registerReceiver(timeUpdateReceiver, filter);
    }

    private void unregisterTimeReceiver() {
        getActivity().unregisterReceiver(timeUpdateReceiver);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (competitionId != null) {
            // Saved under the same "id" key that setupContent reads from the arguments.
            outState.putString("id", competitionId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Removing any pending message before posting collapses quick repeated resumes into a single
     * loadInitialData call 300 ms later.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerTimeReceiver();
        handler.removeMessages(MSG_WHAT_CONTENT_RECEIVED);
        handler.sendEmptyMessageDelayed(MSG_WHAT_CONTENT_RECEIVED, 300);
    }

    /**
     * stopUpdateTimer is wrapped so that a failure there still lets the receiver be unregistered,
     * keeping it paired with the registration in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        try{
            stopUpdateTimer();
        }catch (Exception e){
            e.printStackTrace();
        }
        unregisterTimeReceiver();
    }

    /**
     * Stops the pull-to-refresh indicator. The empty view replaces the list only when the adapter
     * holds no items, so rows already loaded stay on screen.
     */
    private void onLoadComplete() {
        listView.stopRefresh();
        if (adapter != null && adapter.getCount() == 0) {
            listView.setVisibility(View.GONE);
            showEmptyView();
        }
    }

    /**
     * Runs on pull-to-refresh. The network-failure hint is set in advance for the case where the
     * load yields nothing. If loadCurrent returns false, the indicator is stopped at once instead
     * of waiting for a callback.
     */
    protected void requestRefresh() {
        if (listView != null) {
            try {
                if (loader != null) {
                    setEmptyHint("您的网络不太给力，换个地方试试吧");
                    dismissProgressDialog();
                    if (!loader.loadCurrent(false)) {
                        onLoadComplete();
                    }
                }
            } catch (Exception e) {
                TLog.logException(e);
            }
        }
    }

    /**
     * Used for alarm ticks and after a successful bet. It reloads without touching the empty view,
     * and the result returns through GuessLoadResultHandler.
     */
    protected void refreshData() {
        TLog.log(TAG, "refreshData:" + TimeUtils.formatTimestamp(System.currentTimeMillis() / 1000));
        if (listView != null) {
            loader.loadCurrent(false);
        }
    }

    /**
     * With items already loaded, for example when resuming, it only redraws and re-arms the timer.
     * Otherwise it shows the list, starts a load with loadCurrent(true), and shows the refresh
     * indicator only if that load started.
     */
    private void loadInitialData() {
        if (adapter != null && adapter.getCount() > 0) {
            adapter.notifyDataSetChanged();
            startUpdateTimer();
        } else {
            listView.setVisibility(View.VISIBLE);
            hideEmptyView();
            setEmptyHint("您的网络不太给力，换个地方试试吧");
            try {
                if (loader.loadCurrent(true)) {
                    listView.startRefresh(false);
                } else {
                    onLoadComplete();
                }
            } catch (Exception e) {
                TLog.logException(e);
            }
        }
    }


    /**
     * Message codes for the handler below. CONTENT_RECEIVED triggers loadInitialData, and
     * LOAD_COMPLETE triggers onLoadComplete.
     */
    public static final int MSG_WHAT_CONTENT_RECEIVED = 2;
    public static final int MSG_WHAT_LOAD_COMPLETE = 3;
    private final Handler handler = new WeakMessageHandler(this);

    /**
     * Holds the fragment through a weak reference, so delayed messages do not keep it alive.
     * Messages that arrive after it is collected are dropped.
     */
    static class WeakMessageHandler extends Handler {

        private WeakReference<CompetitionGuessFragment> fragmentRef;

        WeakMessageHandler(CompetitionGuessFragment fragment) {
            this.fragmentRef = new WeakReference<CompetitionGuessFragment>(fragment);
        }

        public void handleMessage(Message msg) {
            CompetitionGuessFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_WHAT_CONTENT_RECEIVED:
                        fragment.loadInitialData();
                        break;
                    case MSG_WHAT_LOAD_COMPLETE:
                        fragment.onLoadComplete();
                        break;
                }
            }
        }
    }

    /**
     * Load-more is turned off in setupContent, so only onRefresh does anything.
     */
    private QTListView.IXListViewListener refreshListener = new QTListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            requestRefresh();
        }

        @Override
        public void onLoadMore() {

        }
    };


    /**
     * Reuses the competition list row layout as the list header. initViews hides the title,
     * divider and join count, removes the row background, sets both action buttons to 100 dp wide,
     * and gives the action row a negative 15 dp top margin.
     */
    class CompetitionHeaderView extends RelativeLayout {

        Button expertButton;
        Button liveButton;
        RoundedImageView iconA;
        RoundedImageView iconB;
        TextView competitionName;

        public CompetitionHeaderView(Context context) {
            super(context);
            inflate(context, R.layout.guess_competitons_item, this);
            initViews();

        }

        private void initViews() {
            View titleView = findViewById(R.id.rl_title);
            titleView.setVisibility(GONE);
            View divideView = findViewById(R.id.divide_view);
            divideView.setVisibility(GONE);
            View joinNum = findViewById(R.id.tv_join_num);
            joinNum.setVisibility(GONE);
            AndroidNewApi.setBackgroundCompat(findViewById(R.id.competition_item_view), null);
            iconA = (RoundedImageView) findViewById(R.id.icon_a);
            iconB = (RoundedImageView) findViewById(R.id.icon_b);

            TextView textView = (TextView) findViewById(R.id.tv_score);
            textView.setTextColor(getResources().getColor(R.color.text_normal_black));
            competitionName = (TextView) findViewById(R.id.tv_competition_name);
            expertButton = (Button) findViewById(R.id.btn_action);
            liveButton = (Button) findViewById(R.id.btn_action_b);
            expertButton.setText("专家解析");
            liveButton.setText("直播");

            ViewGroup.LayoutParams lpA = expertButton.getLayoutParams();
            ViewGroup.LayoutParams lpB = liveButton.getLayoutParams();
            lpA.width = DeviceManager.dpToPx(CFContext.getContext(), 100);
            lpB.width = lpA.width;
            LinearLayout l = (LinearLayout) findViewById(R.id.rl_action);

            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) l.getLayoutParams();
            llp.topMargin = DeviceManager.dpToPx(CFContext.getContext(), 15) * (-1);
        }

        /**
         * A null competition leaves the header unchanged. Score, logos and names are filled only
         * when both teams are present, and each action button is shown only when its own field is
         * non-empty.
         */
        private void bindCompetition(final Competition competition) {
            if (competition != null) {
                TextView nameA = (TextView) findViewById(R.id.tv_name_a);
                TextView nameB = (TextView) findViewById(R.id.tv_name_b);
                TextView score = (TextView) findViewById(R.id.tv_score);

                if (competition.teamA != null && competition.teamB != null) {
                    score.setText(String.format("%s : %s",competition.teamA.score, competition.teamB.score));
                    TGPImageLoader.displayImage(competition.teamA.logoUrl, iconA, R.drawable.image_default_icon);
                    TGPImageLoader.displayImage(competition.teamB.logoUrl, iconB, R.drawable.image_default_icon);
                    nameA.setText(competition.teamA.name);
                    nameB.setText(competition.teamB.name);
                }

                competitionName.setText(competition.title);

                if (!TextUtils.isEmpty(competition.webUrl)) {
                    expertButton.setVisibility(VISIBLE);
                    expertButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(competition.webUrl)) {
                                WebUtils.openWebPageUrl(getActivity(), competition.webUrl);
                            }
                        }
                    });
                } else {
                    expertButton.setVisibility(GONE);
                }

                if (!TextUtils.isEmpty(competition.liveVid)) {
                    liveButton.setVisibility(VISIBLE);
                    liveButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The live button is shown because liveVid is non-empty, but for the
                            // chat-room entry type it opens the chat room by roomId instead of the
                            // player.
                            if (competition.entryType == Competition.ENTRY_TYPE_CHAT_ROOM) {
                                ChatRoomActivity.start(getActivity(), competition.roomId, "竞猜");
                            } else {
                                if (!TextUtils.isEmpty(competition.liveVid)) {
                                    PlayerManager.VideoType vt = PlayerManager.VideoType.VIDEO_TYPE_LIVE;
                                    MediaPlayerActivity.startVideoWithInfo(getContext(), competition.liveVid, vt, competition.title, competition.coverUrl, "");
                                    Properties p = new Properties();
                                    p.put("from", "赛事竞猜");
                                    p.put("type", "视频");
                                    p.setProperty("vid", competition.liveVid);
                                    if(!TextUtils.isEmpty(competition.title)){
                                        p.setProperty("title", competition.title);
                                    }
                                    MtaHelper.traceEvent("视频模块_调用播放器次数", p);
                                }
                            }
                        }
                    });
                } else {
                    liveButton.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Any open bet dialog is dismissed first, so at most one is showing. The chosen answer is the
     * tapped button's text, which is the option label bound in bindView.
     */
    private void onBetClick(View target) {
        if (betDialog != null) {
            betDialog.dismiss();
        }
        try {
            if (target.getTag() == null || !(target.getTag() instanceof GuessInfo.GuessItem)) {
                return;
            }

            MtaHelper.traceEvent("下注按钮点击次数", (Properties)null);

            final String answer = ((TextView) target).getText().toString();

            final GuessInfo.GuessItem item = (GuessInfo.GuessItem) target.getTag();
            if (item != null) {
                betDialog = new GuessBetDialog(getActivity(), item, answer, new GuessBetDialog.BetCallBack() {
                    @Override
                    public void onBet(final long coin) {
                        // Re-checks at confirm time, since the screen may have closed while the
                        // dialog was open. The user's name comes from local data only and is empty
                        // when no user is found.
                        if (item == null || isActivityGone()) {
                            return;
                        }
                        User user = DataCenter.getInstance().getUser(AuthorizeSession.getInstance().getSessionId(), null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
                        String name = "";
                        if (user != null) {
                            name = user.name;
                        }

                        // "2" when the chosen answer is option B
                        String reporter = "1";
                        if (!TextUtils.isEmpty(item.optionB) && item.optionB.equals(answer)) {
                            reporter = "2";
                        }
                        showProgressDialog();
                        if (loader != null) {
                            // The result is posted to the main looper before any UI work. The
                            // screen is checked both before and after that hop, because it can go
                            // away between the two.
                            loader.placeBet(new GuessLoader.GuessBetListListener() {
                                @Override
                                public void onBetResult(final boolean isSuccess, final String msg) {

                                    if (isActivityGone()) {
                                        return;
                                    }

                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isActivityGone()) {
                                                return;
                                            }
                                            dismissProgressDialog();
                                            // On success the list is reloaded, so the row shows
                                            // the new stake and disabled buttons.
                                            if (isSuccess) {
                                                MtaHelper.traceEvent("下注成功用户数", (Properties)null);
                                                UIUtil.showToastWithIcon(R.drawable.icon_success, getActivity(), "下注成功", false);
                                                TaskDoneManager.sendTaskDone(2);
                                                refreshData();
                                            } else {
                                                if (!TextUtils.isEmpty(msg)) {
                                                    UIUtil.showToast(getActivity(), msg, false);
                                                }
                                            }
                                            // Called on both success and failure, after the
                                            // progress dialog is dismissed.
                                            betDialog.applyWindowAttributes();
                                        }
                                    });


                                }

                            }, coin, item.id, name, reporter, competitionId, 2);
                        }

                    }

                }, false);

                // No timer refresh runs while the dialog is open. The dismiss listener re-arms it,
                // and startUpdateTimer's flag keeps that from arming twice.
                stopUpdateTimer();

                betDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        startUpdateTimer();
                    }
                });
                betDialog.showDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The alarm's intent and the receiver's filter both use this one string, so a tick is received
     * only while they match.
     */
    private static final String TIMER_UPDATE_ACTION = "action_updata_time";
    /**
     * Every tick reloads the data. A new serverTime then moves the countdowns and may switch rows
     * to the waiting or settled state.
     */
    private BroadcastReceiver timeUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(TIMER_UPDATE_ACTION)) {
                refreshData();
            }
        }

    };

    /**
     * Cached and network results are accepted alike. Any other result code only ends the refresh
     * through MSG_WHAT_LOAD_COMPLETE.
     */
    private class GuessLoadResultHandler implements GuessLoader.LoadCallback {
        @Override
        public void onLoaded(Downloader.ResultCode has_more, final GuessInfo info) {
            if (Downloader.ResultCode.FROM_LOCAL == has_more || Downloader.ResultCode.SUCCESS == has_more) {
                // Stored at once, but the views are updated 300 ms later on the handler. A row
                // rebound in between already sees the new serverTime.
                guessInfo = info;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideEmptyView();
                        listView.setVisibility(View.VISIBLE);

                        listView.stopRefresh();
                        // The header is bound only when there are items. An empty result shows the
                        // no-data hint, but onLoadComplete keeps any earlier items visible.
                        if (info != null && info.items != null && info.items.size() > 0) {
                            if (info.competition != null && headerView != null) {
                                headerView.bindCompetition(info.competition);
                                headerView.setVisibility(View.VISIBLE);
                            }
                            adapter.setData(info.items);
                            adapter.notifyDataSetChanged();
                            startUpdateTimer();
                        } else {
                            setEmptyHint("暂无相关数据！");
                            onLoadComplete();
                        }
                    }
                }, 300);

            } else {
                handler.sendEmptyMessage(MSG_WHAT_LOAD_COMPLETE);
            }
        }
    }

}
