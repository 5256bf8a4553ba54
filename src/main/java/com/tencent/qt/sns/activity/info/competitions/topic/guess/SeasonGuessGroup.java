/*
 * Renders one group of season quizzes as a ListView under a header that shows a colored category
 * tag and either a countdown or a closed label. setData picks the tag text and color from the
 * type, marks the group ended when the countdown is not positive, gives GuessAdapter a copy of the
 * quizzes and then fixes the list height from per-row estimates in adjustListHeight. GuessAdapter
 * binds unfinished quizzes with ChildViewHolder and finished ones with BetViewHolder, whose
 * horizontal choice list is filled by ChoiceAdapter. The shared ended flag hides the enter arrow
 * on rows and stops item clicks from opening the detail screen.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.component.views.HorizontalListView;
import com.tencent.component.views.VerticalScrollHListView;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.competitions.topic.SeasonQuiz.Answer;
import com.tencent.qt.sns.activity.info.competitions.topic.SeasonQuiz.Quiz;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.utils.TimeUtils;
import com.tencent.qtcf.step.CFContext;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class SeasonGuessGroup extends LinearLayout {

	private ListView listView;
	private GuessAdapter adapter;
	private Context context;
	private TextView countdownText;
	private TextView typeText;
	private ImageView tagImage;
	private View  headerView;
    /**
     * setData sets this to true once the countdown has run out; nothing in this class sets it
     * back, so a later setData with time left still leaves the group closed.
     */
    boolean ended = false;

	public SeasonGuessGroup(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}


	/**
	 * The header is added before setAdapter, which older ListView versions require; from then on
	 * it occupies list position 0.
	 */
	private void initView(Context context) {
		View.inflate(context, R.layout.view_season_group, this);
		listView = (ListView) this.findViewById(R.id.xListView);
		headerView = LayoutInflater.from(context).inflate(R.layout.season_quiz_head_item, null);
		tagImage = (ImageView) headerView.findViewById(R.id.iv_tag);
		typeText = (TextView) headerView.findViewById(R.id.tv_type);
		countdownText  = (TextView) headerView.findViewById(R.id.tv_countdown);

		listView.addHeaderView(headerView);
		adapter = new GuessAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Types 1, 2 and 3 choose the team, member and other tags; any other value keeps the default
	 * season tag and color, and type 2 also keeps the default color. quizzes must be non-null
	 * because addAll reads it.
	 */
	public void setData(int type,List<Quiz> quizzes,long countdown) {
		int color = 0xffea643a;
		String tag = "赛季竞猜";
		switch (type) {
			case 1:
				color = 0xff3ab2ea;
				tag = "战队竞猜";
                break;
			case 2:
				tag = "成员竞猜";
				break;
			case 3:
				color = 0xff8ec41a;
				tag = "其他竞猜";
				break;
			default:
				break;
		}

		tagImage.setBackgroundColor(color);
		typeText.setTextColor(color);
		typeText.setText(tag);


		// A countdown of exactly zero counts as closed, the same as a negative one.
		if(countdown > 0) {
			countdownText.setText(TimeUtils.formatRemaining(countdown) + "后截止");
		}else {
			countdownText.setText("已截止");
			ended = true;
		}

		// The adapter keeps its own list, so later changes to the caller's list reach the rows
		// only through another setData.
		List<Quiz> allQuiz = new ArrayList<Quiz>();
		allQuiz.addAll(quizzes);
		adapter.setQuizzes(allQuiz);
		// The height must be recomputed after every setQuizzes, because it is a fixed pixel value
		// and does not follow the adapter.
		adjustListHeight(listView, 40);
	}

	/**
	 * Sums estimated row heights in dp, then converts to pixels. For example, an unfinished quiz,
	 * a finished type-3 quiz and a finished type-1 quiz give 75 + (1 + 120) + 150 = 346 dp, and
	 * the footer argument adds 40 dp. The header's height is not part of this sum.
	 */
	private void adjustListHeight(ListView listView, int footerHeight) {
		int quizListHeight = 0;
		int count = 0;
		if (adapter.getCount()>0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// Only rows that are neither first nor last add a 1 dp splitter, so one or two
				// quizzes add none.
				int splitterHeight = (i == 0 || i == adapter.getCount() - 1 ? 0 : 1);
				Quiz quiz = adapter.getQuiz(i);
				if (quiz != null) {
					int height = 75;
					// Unfinished rows use the short child layout; finished rows use the bet
					// layout, which is shorter for type 3 because its choice list is hidden.
					if (!quiz.finished) {
						height = 75;
					} else if (quiz.type == 3) {
						height = 120;
					} else {
						height = 150;
					}
					count+=splitterHeight+height;
					TLog.log("SeasonGuessGroup", "cur item height: " + height);
				}
			}
			// The dp total is converted once, so rounding happens on the sum rather than on each
			// row.
			quizListHeight = DeviceManager.dpToPx(CFContext.getContext(), count);
			TLog.log("SeasonGuessGroup", "total: " + quizListHeight);
		}
		int footerHeight1 = DeviceManager.dpToPx(CFContext.getContext(), footerHeight);
		TLog.log("SeasonGuessGroup", "total: " + count);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = quizListHeight + footerHeight1;
		listView.setLayoutParams(params);
	}
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The header count is subtracted so that row indexes match the adapter; a click on the
			// header gives -1, getQuiz returns null and nothing happens.
			Quiz quiz = adapter.getQuiz(position - listView.getHeaderViewsCount());

			if(quiz != null) {
                // The detail screen opens only for a quiz that is still open inside a group that
                // has not ended.
                if (!quiz.finished && !ended) {
					SeasonGuessDetailActivity.start(context,quiz.title,quiz.type);
                }
			}
		}
	};
	/**
	 * Gives a choice strip a fixed height of 75 dp when true and 25 dp otherwise; the only caller
	 * here passes true.
	 */
	private void setListHeight(boolean isResultQuiz, HorizontalListView listView) {
		int height;
		if (isResultQuiz) {
			height = DeviceManager.dpToPx(CFContext.getContext(), 75);
		} else {
			height = DeviceManager.dpToPx(CFContext.getContext(), 25);
		}
		TLog.log("SeasonGuessGroup", "list height: " + height);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
		listView.setLayoutParams(params);
	}

	/**
	 * These values double as adapter view types, so they must stay within 0 and getViewTypeCount()
	 * - 1.
	 */
	public interface ChildItemType {
		static final int CHILD_ITEM = 0;
		static final int BET_ITEM = 1;
	}
	class GuessAdapter extends BaseAdapter {
		private List<Quiz> quizzes;
		private Context context;

		@Override
		public Object getItem(int position) {
			return getQuiz(position);
		}

		public GuessAdapter(Context context) {
			this.context = context;
		}

		public void setQuizzes(List<Quiz> quizzes) {
			this.quizzes = quizzes;
			this.notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			Quiz quiz = getQuiz(position);
			// Finished quizzes use the bet row and all others use the plain row, so a recycled
			// convertView always carries the holder class that its layout expects.
			if (quiz != null && quiz.finished) {
				return ChildItemType.BET_ITEM;
			}
			return ChildItemType.CHILD_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			return quizzes != null ? quizzes.size() : 0;
		}

		public Quiz getQuiz(int position) {
			// Returns null for any out-of-range index or when no list is set, so callers can pass
			// header-adjusted positions without checking them.
			if (null == quizzes || position < 0 || position >= quizzes.size()) return null;
			return quizzes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Quiz quiz = getQuiz(position);
			switch(getItemViewType(position)) {
				case ChildItemType.CHILD_ITEM:
					convertView = new ChildViewHolder().bindView(context, convertView, quiz);
					break;
				case ChildItemType.BET_ITEM:
					convertView = new BetViewHolder().bindView(context, convertView, quiz);
					break;
			}

			return convertView;
		}
		class BetViewHolder {
			TextView title;
			TextView joinNum;
			VerticalScrollHListView choiceList;
			ChoiceAdapter choiceAdapter;
			TextView bet;

			/**
			 * Inflates the bet layout only when there is no view to recycle; otherwise it reuses
			 * the holder that was stored in the view's tag.
			 */
			public View bindView(Context context, View convertView, Quiz quiz) {
				BetViewHolder holder = null;
				if (convertView ==null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.season_quiz_item_with_bet, null);
					holder = new BetViewHolder();
					holder.joinNum = (TextView)convertView.findViewById(R.id.tv_join_num);
					holder.title = (TextView)convertView.findViewById(R.id.tv_title);
					holder.choiceList = (VerticalScrollHListView)convertView.findViewById(R.id.lv_choice);
					holder.bet = (TextView)convertView.findViewById(R.id.tv_bet);
					convertView.setTag(holder);
				} else {
					holder = (BetViewHolder)convertView.getTag();
				}
				if (quiz != null) {
					holder.title.setText(quiz.description);
					holder.joinNum.setText(quiz.deadline + "人参与");
					// The choice adapter is created and attached once per inflated row, then
					// reused when that row is recycled.
					if (holder.choiceAdapter == null) holder.choiceAdapter = new ChoiceAdapter();
					if (holder.choiceList.getAdapter() == null) holder.choiceList.setAdapter(holder.choiceAdapter);
					// Type-3 quizzes show no choice list; the bet text shows the first answer's id
					// in black after the label, or only the label when there are no answers.
					if (quiz.type == 3) {
						holder.choiceList.setVisibility(View.GONE);
						if (quiz.answers!=null && quiz.answers.size()>0){
							holder.bet.setText(Html.fromHtml(String.format("已投：<font color=\"#000000\">%s</font>", quiz.answers.get(0).id)));
						} else {
							holder.bet.setText("已投：");
						}
					} else {
						holder.choiceList.setVisibility(View.VISIBLE);
						holder.bet.setText("");
						// The strip height is set again on each bind, because a row recycled from
						// another quiz may have had it changed.
						setListHeight(true, holder.choiceList);
						holder.choiceAdapter.setData(quiz.answers);
					}
				}
				return convertView;
			}
		}
		class ChildViewHolder {
			TextView title;
			TextView joinNum;
			ImageView enter;

			/**
			 * Rows are reused the same way as bet rows; the enter arrow follows the group-wide
			 * ended flag rather than anything in the quiz.
			 */
			public View bindView(Context context, View convertView, Quiz quiz) {
				ChildViewHolder holder = null;
				if (convertView ==null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.season_quiz_child_item, null);
					holder = new ChildViewHolder();
					holder.enter = (ImageView)convertView.findViewById(R.id.iv_enter);
					holder.joinNum = (TextView)convertView.findViewById(R.id.tv_join_num);
					holder.title = (TextView)convertView.findViewById(R.id.tv_title);
					convertView.setTag(holder);
				} else {
					holder = (ChildViewHolder)convertView.getTag();
				}
				if (quiz != null) {
					holder.title.setText(quiz.description);
					holder.joinNum.setText(quiz.deadline + "人参与");
					if (ended) { // 竞猜已截止
						holder.enter.setVisibility(GONE);
					} else {
						holder.enter.setVisibility(VISIBLE);
					}
				}
				return convertView;
			}
		}
	}
	/**
	 * Fills the horizontal choice strip of a bet row. The answer's text serves as an image URL and
	 * its id as the label.
	 */
	class ChoiceAdapter extends ListAdapter<ChoiceViewHolder, Answer>{
		@Override
		public void bindView(ChoiceViewHolder holder, Answer item, int position) {
			if (item != null) {
				// The icon appears at 28 dp only when text is non-empty; otherwise it is removed
				// from layout, so the label moves over.
				if(!TextUtils.isEmpty(item.text)) {
					holder.icon.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(item.text, holder.icon);
					LayoutParams params = (LayoutParams)holder.icon.getLayoutParams();
					params.width = params.height = DeviceManager.dpToPx(SeasonGuessGroup.this.context,28);
				}else {
					holder.icon.setVisibility(View.GONE);
				}
				LayoutParams params1 = (LayoutParams)holder.name.getLayoutParams();
				params1.width = DeviceManager.dpToPx(SeasonGuessGroup.this.context,60);
				// With no unit given, setTextSize uses scaled pixels.
				holder.name.setTextSize(13);
				holder.name.setText(item.id);
				holder.percent.setVisibility(View.GONE);
			}
		}
	}
	@ContentView(value = R.layout.listitem_team_quiz)
	public static class ChoiceViewHolder extends BaseViewHolder {
		@InjectView(value = R.id.iv_icon)
		RoundedImageView icon;
		@InjectView(value = R.id.tv_name)
		TextView name;
		@InjectView(value = R.id.tv_percent)
		TextView percent;
	}

}
