/*
 * Shows a user's bet records in a list and lets the user follow (copy) a pending bet. bindView
 * fills each BetRecordViewHolder from a BetRecordInfo and picks a status tag from profitScore. For
 * pending records it may show a follow button, whose click listener gets the record back from the
 * view tag. followBet opens a GuessBetDialog; the dialog's callback places the bet through
 * GuessLoader and then moves back to the main thread to update the UI. followedIds links the two
 * paths: a topic added there after a successful follow gets no follow button on later binds.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.comment.views.GuessBetDialog;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.QTProgressDialog;

import java.util.HashSet;

public class BetRecordAdapter extends ListAdapter<BetRecordViewHolder, BetRecordInfo> {
    private GuessBetDialog betDialog;
    /**
     * When this is true the follow button is never shown; bindView offers it only when this flag
     * is false.
     */
    private boolean followEnabled = true;
    /**
     * Holds the topic ids followed while this adapter lives. Ids are only ever added, in the
     * success branch of followBet, and never removed.
     */
    HashSet<String> followedIds = new HashSet<>();
    private Context context;
    private View.OnClickListener followClickListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if ((view.getTag() != null) && ((view.getTag() instanceof BetRecordInfo)))
        {
          BetRecordInfo record = (BetRecordInfo)view.getTag();
          BetRecordAdapter.this.followBet(record);
        }
      }
    };
    private GuessLoader loader;
    private QTProgressDialog progressDialog = null;

    public BetRecordAdapter(Context context, boolean followEnabled)
    {
      this.context = context;
      this.followEnabled = followEnabled;
      this.loader = new GuessLoader();
    }

    @Override
    public void bindView(BetRecordViewHolder holder, BetRecordInfo record, int position)
    {
      if ((holder != null) && (record != null))
      {
        holder.competitionName.setText(record.competitionName);
        holder.title.setText(record.title);
        holder.content.setText(Html.fromHtml(String.format("投给：<font color=\"#ea5d31\">%s</font>", record.betContent)));
        holder.score.setText(Html.fromHtml(String.format("投注：<font color=\"#ea5d31\">%s</font>积分", record.betScore)));
        holder.time.setText(record.betTime);
        // Reset to GONE on every bind because holders are reused; without it, a recycled row could
        // keep a follow button from an earlier record.
        holder.followView.setVisibility(View.GONE);
        // An empty profitScore leaves tagView as it was. Otherwise the sign picks the tag: "0" is
        // pending, "15" shows a win of 15, and "-10" shows a loss using betScore rather than the
        // profit value.
        if (!TextUtils.isEmpty(record.profitScore))
        {
          int i = Integer.valueOf(record.profitScore);
          holder.tagView.setVisibility(View.VISIBLE);
          if (i == 0)
          {
            holder.tagView.setText("等待开奖");
            // The follow button appears only for pending records with betFlag set, when
            // followEnabled is false, and when the topic has not already been followed here.
            if ((!this.followEnabled) && (record.betFlag) && (!this.followedIds.contains(record.topicId)))
            {
              holder.followView.setVisibility(View.VISIBLE);
              // The record travels as the view tag so that followClickListener can recover it on
              // click.
              holder.followView.setTag(record);
              holder.followView.setOnClickListener(this.followClickListener);
            }
            holder.tagView.setBackgroundResource(R.drawable.bet_waiting_tag_bg);
          }
          else if (i > 0)
          {
            holder.tagView.setText(String.format("  赢%s  ", record.profitScore));
            holder.tagView.setBackgroundResource(R.drawable.bet_win_tag_bg);
          }
          else
          {
            holder.tagView.setText(String.format("  赔%s  ", record.betScore));
            holder.tagView.setBackgroundResource(R.drawable.bet_loss_tag_bg);
          }
        }
      }
    }

    private void followBet(final BetRecordInfo record)
    {
      if (this.betDialog != null)
        this.betDialog.applyWindowAttributes();
      this.betDialog = new GuessBetDialog(this.context, record.odds, null, record.betContent, record.title, new GuessBetDialog.BetCallBack()
      {
        @Override
        public void onBet(long score)
        {
          BetRecordAdapter.this.showProgress();
          if (BetRecordAdapter.this.betDialog != null)
            BetRecordAdapter.this.betDialog.applyWindowAttributes();
          // The user name is read from local data only; it stays an empty string when no local
          // user is found.
          User user = DataCenter.getInstance().getUser(AuthorizeSession.getInstance().getSessionId(), null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
          String userName = "";
          if (user != null)
            userName = user.name;
          // Joins selectIds with commas and no trailing comma, so ["3","7"] gives "3,7"; a null
          // list gives an empty string.
          StringBuffer joinedSelectIds = new StringBuffer();
          if (record.selectIds != null)
          {
            int i = 0;
            while (i < record.selectIds.size())
            {
              joinedSelectIds.append(record.selectIds.get(i));
              if (i != -1 + record.selectIds.size())
                joinedSelectIds.append(",");
              i++;
            }
          }
          String selectIdsText = joinedSelectIds.toString();
          BetRecordAdapter.this.loader.placeBet(new GuessLoader.GuessBetListListener()
          {
            @Override
            public void onBetResult(final boolean success, final String message)
            {
              // The result is posted to the main looper so that the toast, the dialog calls and
              // notifyDataSetChanged run on the UI thread.
              new Handler(Looper.getMainLooper()).post(new Runnable()
              {
                @Override
                public void run()
                {
                  // All UI work is skipped when the context has been cleared.
                  if (BetRecordAdapter.this.context == null)
                    return;
                  BetRecordAdapter.this.hideProgress();
                  // Progress is hidden on both outcomes; a failure with an empty message gives no
                  // other feedback.
                  if (success)
                  {
                    UIUtil.showToastWithIcon(R.drawable.icon_success, BetRecordAdapter.this.context, "跟单成功", false);
                    // Recording the topic id and refreshing hides the follow button on every row
                    // of that topic.
                    if ((!TextUtils.isEmpty(record.topicId)) && (!BetRecordAdapter.this.followedIds.contains(record.topicId)))
                    {
                      BetRecordAdapter.this.followedIds.add(record.topicId);
                      BetRecordAdapter.this.notifyDataSetChanged();
                    }
                    // Broadcasts the followed record to NotificationCenter listeners.
                    NotificationCenter.getInstance().post(record);
                    MtaHelper.traceEvent("竞猜大厅-跟单次数");
                  }
                  else if (!TextUtils.isEmpty(message))
                  {
                    UIUtil.showToast(BetRecordAdapter.this.context, message, false);
                    BetRecordAdapter.this.betDialog.applyWindowAttributes();
                  }
                }
              });
            }
          },
            score,
            record.topicId,
            userName,
            selectIdsText,
            record.eventId,
            record.type);
        }
      },
        false);
      this.betDialog.showDialog();
    }

    /**
     * Calls both dismiss and cancel, then clears the field so the next showProgress builds a new
     * dialog.
     */
    protected void hideProgress()
    {
      if (this.progressDialog != null)
      {
        this.progressDialog.dismiss();
        this.progressDialog.cancel();
        this.progressDialog = null;
      }
    }

    protected void showProgress()
    {
      if (this.progressDialog == null)
      {
        // The dialog is created once and reused until hideProgress clears it; 20.0F is passed as
        // its timeout.
        this.progressDialog = QTProgressDialog.showWithTimeout(this.context, this.context.getString(R.string.loading_from_net), 20.0F);
      }
      if (this.progressDialog != null)
        this.progressDialog.showWithAnimation();
    }
  }
