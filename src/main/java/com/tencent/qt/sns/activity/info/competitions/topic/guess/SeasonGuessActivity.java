/*
 * Shows a season's guessing overview for the season id passed in the intent, loading the data
 * through GuessLoader. The screen renders the user's name, avatar and available score, followed by
 * up to three SeasonGuessGroup sections for the open, closed and result quiz lists. initData
 * starts the load behind a progress dialog. The loader's callback switches to the UI thread,
 * dismisses the dialog and either fills guessLayout or shows an empty-state message. A
 * GuessBetEvent only sets betSubmitted, so the next onResume reloads the data once.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.downloader.Downloader;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.competitions.topic.SeasonQuiz;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

/**
 * 赛季竞猜
 *
 */
public class SeasonGuessActivity extends TitleBarActivity {

    @InjectView(viewId = R.id.rl_notification)
    private RelativeLayout notificationLayout;

    @InjectView(viewId = R.id.tv_tips)
    private TextView tipsText;

    @InjectView(viewId = R.id.btn_close)
    private ImageView closeButton;

    @InjectView(viewId = R.id.ll_guess)
    private LinearLayout guessLayout;

    /**
     * These header views come from a separately inflated layout rather than injection.
     */
    private ImageView headIcon;
    private TextView userNameText;
    private TextView profitScoreText;
    private View userInfoView;

    private GuessLoader loader;
    private String seasonId;

    /**
     * Set by betEventSubscriber and cleared in onResume, so a bet placed on another screen
     * triggers exactly one reload when this screen returns.
     */
    private boolean betSubmitted = false;

    /**
     * Only records that a bet happened; the reload itself is deferred to onResume.
     */
    private Subscriber<GuessBetEvent> betEventSubscriber = new Subscriber<GuessBetEvent>() {
        @Override
        public void onEvent(GuessBetEvent event) {
            betSubmitted = true;
        }
    };

    /**
     * The season id travels under the "id" extra, which initData reads back.
     */
    public static void start(Context context, String seasonId) {
        Intent i = new Intent(context, SeasonGuessActivity.class);
        i.putExtra("id", seasonId);
        context.startActivity(i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the subscribe call in initContentView so later bet events no longer reach
        // this finished activity.
        NotificationCenter.getInstance().unsubscribe(GuessBetEvent.class, betEventSubscriber);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("赛季竞猜");

        seasonId = getIntent().getStringExtra("id");
        loader = new GuessLoader(seasonId, true);
        // The callback must be registered before loadGuess runs at the end of initData.
        loader.setSeasonLoadCallback(loadCallback);

        userInfoView = LayoutInflater.from(this).inflate(R.layout.guess_user_base_info_view, null);
        userNameText = (TextView) userInfoView.findViewById(R.id.tv_user_name);
        headIcon = (ImageView) userInfoView.findViewById(R.id.head_icon);
        profitScoreText = (TextView) userInfoView.findViewById(R.id.tv_profit_score);

        // Reads the current session's user from local storage only; when none is found the header
        // keeps its layout defaults.
        User user = DataCenter.getInstance().getUser(
                AuthorizeSession.getInstance().getSessionId(), null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
        if (user != null) {
            userNameText.setText(user.getShowName());
            if (user.getHeadUrl(0) != null) {
                ImageLoader.getInstance().displayImage(user.getHeadUrl(0), headIcon);
            }
        }
        // The header is added before any data arrives so it shows during loading; showQuiz later
        // clears the layout and re-adds it at the top.
        guessLayout.addView(userInfoView);

        showProgressDialog();
        loadGuess(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_season_guess;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one submitted bet causes one reload.
        if (betSubmitted) {
            showProgressDialog();
            betSubmitted = false;
            loadGuess(false);
        }
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        NotificationCenter.getInstance().subscribe(GuessBetEvent.class, betEventSubscriber);
    }

    /**
     * Hiding just sets GONE; showing also wires the close button so the banner can hide itself.
     */
    private void setNotificationVisible(boolean visible) {
        if (!visible) {
            notificationLayout.setVisibility(View.GONE);
        } else {
            notificationLayout.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNotificationVisible(false);
                }
            });
        }
    }

    /**
     * A false return from loadCurrent is treated as a network failure and shows the error at once;
     * a null loader does nothing.
     */
    private void loadGuess(boolean onlyCache) {
        if (loader != null && !loader.loadCurrent(onlyCache)) {
            showError("您的网络不太给力，换个地方试试吧");
        }
    }

    /**
     * Hides the quiz list and swaps in the base class's empty view carrying the given message.
     */
    private void showError(String errorMsg) {
        guessLayout.setVisibility(View.GONE);
        showEmptyHintUnchecked(errorMsg);
        showEmptyView();
    }

    private void showQuiz(SeasonQuiz quiz) {
        // %d needs an integral startTime (the available score); a score of 120 renders as "可用积分：120" in orange.
        String profitScore = String.format("可用积分：<font color=\"#e96639\">%d</font>", quiz.startTime);
        profitScoreText.setText(Html.fromHtml(profitScore));

        // The banner is shown only for a non-empty title; otherwise its visibility is left as it
        // was.
        if (!TextUtils.isEmpty(quiz.title)) {
            tipsText.setText(quiz.title);
            setNotificationVisible(true);
        }

        // Rebuilding from scratch keeps repeated loads, such as the reload after a bet, from
        // stacking duplicate groups.
        guessLayout.removeAllViews();
        guessLayout.addView(userInfoView);

        // Each non-empty list gets its own group typed 1, 2 or 3 in this order, all sharing
        // quiz.endTime; null or empty lists add no group.
        if (quiz.openQuizzes != null && quiz.openQuizzes.size() != 0) {
            SeasonGuessGroup seasonGuessGroup = new SeasonGuessGroup(this);
            seasonGuessGroup.setData(1, quiz.openQuizzes, quiz.endTime);
            guessLayout.addView(seasonGuessGroup);
        }
        if (quiz.closedQuizzes != null && quiz.closedQuizzes.size() != 0) {
            SeasonGuessGroup seasonGuessGroup = new SeasonGuessGroup(this);
            seasonGuessGroup.setData(2, quiz.closedQuizzes, quiz.endTime);
            guessLayout.addView(seasonGuessGroup);
        }
        if (quiz.resultQuizzes != null && quiz.resultQuizzes.size() != 0) {
            SeasonGuessGroup seasonGuessGroup = new SeasonGuessGroup(this);
            seasonGuessGroup.setData(3, quiz.resultQuizzes, quiz.endTime);
            guessLayout.addView(seasonGuessGroup);
        }
        // A 10dp spacer closes the list at the bottom.
        View paddingView = new View(this);
        guessLayout
                .addView(paddingView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceManager.dpToPx(this, 10.0F)));
    }

    /**
     * UI work is posted with runOnUiThread so views are only touched on the UI thread.
     */
    GuessLoader.SeasonLoadCallback loadCallback = new GuessLoader.SeasonLoadCallback() {
        @Override
        public void onSeasonLoaded(final Downloader.ResultCode resultCode, final SeasonQuiz quiz) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    // Both FROM_LOCAL and SUCCESS count as usable data; a null quiz in either case
                    // shows the no-data message, and any other code shows the load-failure
                    // message.
                    if (Downloader.ResultCode.FROM_LOCAL == resultCode || Downloader.ResultCode.SUCCESS == resultCode) {
                        if (quiz != null) {
                            guessLayout.setVisibility(View.VISIBLE);
                            hideEmptyView();
                            showQuiz(quiz);
                        } else {
                            showError("暂无相关竞猜数据");
                        }
                    } else {
                        showError("数据加载失败，请稍后再试");
                    }
                }

            });
        }
    };

}
