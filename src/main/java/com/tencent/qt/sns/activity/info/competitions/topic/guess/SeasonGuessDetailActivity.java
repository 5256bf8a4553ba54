/*
 * Lets the user pick options in one season quiz and place a bet. initData picks TeamQuizView,
 * MemberQuizView or CommonQuizView from the "type" extra, then asks GuessLoader for the season
 * detail. That result fills the title, participant count and selection hint, and hands the
 * SeasonOption to the view. Once the view reports a complete selection, the chosen ids are joined
 * with commas, a GuessBetDialog opens, and an odds query updates it. A successful bet publishes a
 * GuessBetEvent, which makes SeasonGuessActivity reload, and then finishes this screen; any
 * dismissal of the dialog resets the selection.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.comment.views.GuessBetDialog;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.taskRecord.TaskDoneManager;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.UIUtil;

import java.util.List;
import java.util.Properties;

/**
 * 赛季竞猜详情
 *
 */
public class SeasonGuessDetailActivity extends TitleBarActivity {

    @InjectView(viewId = R.id.tv_title)
    private TextView titleText;

    @InjectView(viewId = R.id.tv_join_num)
    private TextView joinNumText;

    @InjectView(viewId = R.id.tv_choice_hint)
    private TextView choiceHintText;

    @InjectView(viewId = com.tencent.qt.sns.R.id.quiz_rooter)
    private LinearLayout quizRooter;

    /**
     * Created in initData according to quizType; every selection callback on this screen
     * originates from it.
     */
    private QuizView quizView;

    private GuessLoader loader;
    /**
     * Assigned only after a successful detail load; the choice callback, the bet and resetQuiz
     * read option.id, option.description and option.state from it.
     */
    private SeasonOption option;

    /**
     * Set in initData before any hint is built, then spliced into every hint string.
     */
    private String choiceLabel;

    private QuizView.OnChoiceChangeCallback choiceChangeCallback = new QuizView.OnChoiceChangeCallback() {

        @Override
        public void onCountChanged(int count, int maxCount) {
            // The label is concatenated into the pattern before formatting: with label 队伍, count 2
            // and maxCount 3, the hint reads "请选择队伍下注 (已选2/3)" with the counter in orange.
            String hintText = String.format("请选择" + choiceLabel + "下注 <font color=\"#e96639\">(已选%d/%d)</font>", count, maxCount);
            choiceHintText.setText(Html.fromHtml(hintText));
        }

        @Override
        public void onSelectionComplete(String title, List<SeasonOption.Option> options) {
            // Joins ids in selection order with commas and no trailing comma, so ids 5, 7, 9 give
            // "5,7,9"; an empty list gives "".
            StringBuffer selectedIds =new StringBuffer();
            for(int i=0;i<options.size();i++){
                SeasonOption.Option op=options.get(i);
                selectedIds.append(op.id);
                if(i!=options.size()-1){
                    selectedIds.append(",");
                }
            }
            // The dialog opens before the odds query so the user sees it immediately; the odds
            // arrive later through updateOdds.
            showBetDialog(title, selectedIds.toString(), "0", "1");
            loader.queryBetOdds(new GuessLoader.BetOddsListener() {
                @Override
                public void onOddsResult(boolean success, final String odds, final String profit_desc) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The success flag is ignored; only a non-empty odds string updates
                            // the dialog, and anything else leaves it unchanged.
                            if (betDialog != null && !TextUtils.isEmpty(odds)) {
                                betDialog.updateOdds(profit_desc, odds);
                            }
                        }
                    });
                }
            },option.description,option.id,selectedIds.toString(),1);
        }
    };

    private GuessLoader.SeasonGuessDetailListener detailListener = new GuessLoader.SeasonGuessDetailListener() {
        @Override
        public void onSeasonDetailResult(final boolean success, final SeasonOption option) {
            runOnUiThread(new Runnable() {
                public void run() {
                    dismissProgressDialog();
                    // Success needs both the flag and a non-null option; otherwise the quiz area
                    // is hidden and the empty view is shown.
                    if (success && option != null) {
                        quizRooter.setVisibility(View.VISIBLE);
                        hideEmptyView();

                        // Kept in the field so later bet, odds and reset calls can reach
                        // option.id, option.description and option.state.
                        SeasonGuessDetailActivity.this.option = option;
                        titleText.setText(option.title);
                        joinNumText.setText(option.endTime + "人参与");
                        // option.endTime is shown as the participant number, and option.state as
                        // the maximum count in the hint, the same value resetQuiz uses.
                        choiceHintText.setText(Html.fromHtml(String.format("请选择" + choiceLabel + "下注 <font color=\"#e96639\">(已选0/%d)</font>", option.state)));
                        quizView.setData(option);
                    } else {
                        quizRooter.setVisibility(View.GONE);
                        showEmptyHintUnchecked("暂无相关数据，请稍后再试");
                        showEmptyView();
                    }
                }
            });
        }
    };

    /**
     * quizType selects the view in initData: 1 for TeamQuizView, 2 for MemberQuizView, 3 for
     * CommonQuizView.
     */
    public static void start(Context context, String seasonId, int quizType) {
        Intent i = new Intent(context, SeasonGuessDetailActivity.class);
        i.putExtra("id", seasonId);
        i.putExtra("type", quizType);

        context.startActivity(i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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

        // A missing "type" extra falls back to 1.
        int quizType = getIntent().getIntExtra("type", 1);

        if (quizType == 1) {
            quizView = new TeamQuizView(this);
            quizRooter.addView(quizView);
            choiceLabel = "队伍";
        } else if (quizType == 2) {
            quizView = new MemberQuizView(this);
            quizRooter.addView(quizView);
            choiceLabel = "成员";
        } else if (quizType == 3) {
            quizView = new CommonQuizView(this);
            quizRooter.addView(quizView);
            choiceLabel = "答案";
        }
        quizView.setOnChoiceChangeCallback(choiceChangeCallback);

        String seasonId = getIntent().getStringExtra("id");

        loader = new GuessLoader();
        showProgressDialog();
        // A false return is handled here, mirroring the failure branch of detailListener: the
        // dialog is dismissed and the empty view shown with a network message.
        boolean result = loader.querySeasonDetail(detailListener, seasonId);
        if (!result) {
            dismissProgressDialog();
            quizRooter.setVisibility(View.GONE);
            showEmptyHintUnchecked("您的网络不太给力，换个地方试试吧");
            showEmptyView();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_season_guess_detail;
    }

    GuessBetDialog betDialog;

    /**
     * Each call builds a new dialog and replaces the betDialog field, which the odds and bet
     * callbacks then use.
     */
    private void showBetDialog(String nickName, String optionsIds, String betId, String guessId) {
        if (betDialog != null) {
            betDialog.applyWindowAttributes();
        }
        betDialog = new GuessBetDialog(this, guessId, betId, nickName, null, new GuessBetDialog.BetCallBack() {
            // The score comes from the dialog; the nickname sent is the locally stored user's
            // name, or "" when no local user exists.
            public void onBet(long score) {
                showProgressDialog();
                User user = DataCenter.getInstance().getUser(AuthorizeSession.getInstance().getSessionId(),
                        null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
                String nickName = (user != null ? user.name : "");
                loader.placeBet(new GuessLoader.GuessBetListListener() {
                                    @Override
                                    public void onBetResult(final boolean ret, final String desc) {
                                        // The result is handled on the main looper after a 300 ms
                                        // delay. On failure with a non-empty desc, the message is
                                        // toasted and the dialog's window attributes are
                                        // reapplied; a failure with an empty desc only dismisses
                                        // the progress dialog.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                dismissProgressDialog();
                                                                                                if (ret) {
                                                                                                    MtaHelper.traceEvent("下注成功用户数", (Properties) null);
                                                                                                    UIUtil.showToastWithIcon(R.drawable.icon_success, SeasonGuessDetailActivity.this, "下注成功", false);
                                                                                                    // SeasonGuessActivity's subscriber picks this event
                                                                                                    // up and reloads its data on resume.
                                                                                                    NotificationCenter.getInstance().publish(new GuessBetEvent());
                                                                                                    TaskDoneManager.sendTaskDone(2);
                                                                                                    finish();
                                                                                                } else if (!TextUtils.isEmpty(desc)) {
                                                                                                    UIUtil.showToast(SeasonGuessDetailActivity.this, desc, false);
                                                                                                    betDialog.applyWindowAttributes();
                                                                                                }
                                                                                            }

                                                                                        }
                                                , 300L);
                                    }
                                }, score, option.id, nickName, optionsIds,
                        option.description, 1);
            }
        }, true);
        // Every dismissal, including the one after a successful bet, clears the selection and
        // resets the hint to zero.
        betDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                resetQuiz();
            }
        });
        betDialog.showDialog();
    }

    /**
     * Null checks guard the view and hint, but the hint line still dereferences option for
     * option.state.
     */
    private void resetQuiz() {
        if(quizView!=null){
            quizView.reset();
        }
        if(choiceHintText!=null){
            choiceHintText.setText(Html.fromHtml(String.format("请选择"+choiceLabel+"下注 <font color=\"#e96639\">(已选0/%d)</font>", option.state)));
        }
    }
}
