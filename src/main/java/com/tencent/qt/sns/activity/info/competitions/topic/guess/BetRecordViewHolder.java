/*
 * Holds the text views of one bet record row, each tied by its annotation to a view id in the row
 * layout named on the class.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;

@ContentView(layoutId=R.layout.bet_record_item)
public class BetRecordViewHolder extends BaseViewHolder
{

  @InjectView(viewId=R.id.tv_bet_competition_name)
  TextView competitionName;

  @InjectView(viewId=R.id.tv_bet_content)
  TextView content;

  @InjectView(viewId=R.id.tv_bet_score)
  TextView score;

  @InjectView(viewId=R.id.tv_tag)
  TextView tagView;

  @InjectView(viewId=R.id.tv_time)
  TextView time;

  @InjectView(viewId=R.id.tv_bet_title)
  TextView title;

  /**
   * Hidden on every bind; BetRecordAdapter shows it only for pending records that can be followed.
   */
  @InjectView(viewId=R.id.tv_follow)
  TextView followView;
}
