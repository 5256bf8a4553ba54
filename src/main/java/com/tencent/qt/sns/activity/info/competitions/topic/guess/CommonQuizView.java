/*
 * Shows a quiz question's options as a grid of answer buttons, each with its name and percentage,
 * colored by whether it is selected. Selection state lives on the SeasonOption.Option objects
 * themselves. setItemSelected changes that flag and redraws, while getOption and isItemSelected
 * read it back by grid position. initView must run before setData or the selection methods, since
 * it creates the adapter they use.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;

public class CommonQuizView extends QuizView
{
  private CommonQuizView.AnswerAdapter answerAdapter;
  private GridView answerGrid;

  public CommonQuizView(Context context)
  {
    super(context);
  }

  @Override
  public SeasonOption.Option getOption(int position)
  {
    return this.answerAdapter.getItem(position);
  }

  @Override
  public void initView(Context context)
  {
    View.inflate(context, R.layout.quiz_common_view, this);
    this.answerGrid = ((GridView)findViewById(R.id.gv_answer));
    this.answerAdapter = new AnswerAdapter();
    this.answerGrid.setAdapter(this.answerAdapter);
    // The click listener is inherited from QuizView; this class only supplies the grid.
    this.answerGrid.setOnItemClickListener(this.itemClickListener);
  }

  @Override
  public boolean isItemSelected(int position)
  {
    boolean bool = false;
    SeasonOption.Option option = this.answerAdapter.getItem(position);
    // Reports false when the adapter returns no option for the position.
    if (option != null)
      bool = option.selected;
    return bool;
  }

  @Override
  public void onReset()
  {
    // Only redraws and resets nothing itself, so rows show whatever selected flags the options
    // hold now.
    if (this.answerAdapter != null)
      this.answerAdapter.notifyDataSetChanged();
  }

  @Override
  public void setData(SeasonOption seasonOption)
  {
    super.setData(seasonOption);
    // A null options list leaves the grid's previous data and height unchanged.
    if (seasonOption.options != null)
    {
      this.answerAdapter.setData(seasonOption.options);
      // The grid height is recomputed from the new option count.
      adjustGridHeight(this.answerGrid, 60, 0, 2, this.answerAdapter.getCount());
    }
  }

  @Override
  public void setItemSelected(int position, boolean selected)
  {
    SeasonOption.Option option = this.answerAdapter.getItem(position);
    if (option != null)
    {
      option.selected = selected;
      this.answerAdapter.notifyDataSetChanged();
    }
  }

  public static class AnswerAdapter extends ListAdapter<CommonQuizView.DataViewHolder, SeasonOption.Option>
  {
    @Override
    public void bindView(CommonQuizView.DataViewHolder holder, SeasonOption.Option option, int position)
    {
      if (option != null)
      {
        holder.title.setText(option.name);
        holder.percent.setText("(" + option.percent + ")");
        // Selected rows use the filled background and white text (-1 is opaque white); other rows
        // use the bordered selector and the other text color.
        if (option.selected)
        {
          holder.root.setBackgroundResource(R.drawable.cf_dark_orange_btn);
          holder.percent.setTextColor(-1);
          holder.title.setTextColor(-1);
        }
        else
        {
          holder.root.setBackgroundResource(R.drawable.orange_border_btn_selector);
          holder.percent.setTextColor(-1481159);
          holder.title.setTextColor(-1481159);
        }
      }
    }
  }

  @ContentView(layoutId=R.layout.listitem_answer_quiz)
  public static class DataViewHolder extends BaseViewHolder
  {

    @InjectView(viewId=R.id.tv_percent)
    public TextView percent;

    @InjectView(viewId=R.id.ll_root)
    public LinearLayout root;

    @InjectView(viewId=R.id.tv_title)
    public TextView title;
  }
}
