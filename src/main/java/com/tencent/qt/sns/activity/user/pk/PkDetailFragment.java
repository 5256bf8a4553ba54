/*
 * Shows a side-by-side comparison of two players from one PK result. setData stores both players'
 * profiles, battle records and the PK detail, and updateViews turns them into head icons, a random
 * battle sentence, five stat rows with strip bars, point deltas, totals and a rank hint. On first
 * show, setupContent hides the delta labels and makes layoutHandler poll until the layout has a
 * height and the data is complete. startEntryAnimation then fills the bars, slides values and
 * labels in at staggered times, and counts up the totals. shareResult copies the fragment through
 * the private constructor, inflates the copy off-screen without the bottom layout, and hands a
 * bitmap of it to the share screen.
 */
package com.tencent.qt.sns.activity.user.pk;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.tencent.component.base.CFFragment;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.EmptyView;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.user.ShareImageActivity;
import com.tencent.qt.sns.db.card.GameCardInfo;
import com.tencent.qt.sns.db.card.HistoryBattleRecord;
import com.tencent.qt.sns.db.user.PKDetail;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qtcf.step.CFContext;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.Random;

/**
 * 根据传入的PK数据显示双方的对比详情，首次显示时播放进入动画。
 * 
 * 
 *            动画的过程为：<br/>
 *            a1、动画开始，清空状态：充能条为0；Total不显示<br/>
 *            a2、充能条依次充能，同时数值与加分项依次滑入；<br/>
 *            a3、Total从0到Total值播放数字增长动画<br/>
 */
public class PkDetailFragment extends CFFragment {
	
	/**
	 * Each row is {swap flag, prefix, text after the first name, text after the second name}.
	 * buildHighlightedText fills the first slot with the loser's name, so a true flag swaps the
	 * names and puts the winner first.
	 */
	private static final Object[][] battlePhrases = new Object[][]{
			 new Object[]{true, "如闪电般", "一个健步跨到", "背后，一刀毙命！"},
		     new Object[]{false, "", "自不量力，竟然在", "头上动土！"},
		     new Object[]{false, "", "被", "一枪爆头，留下一地鲜血！"},
		     new Object[]{true, "", "手起刀落，顷刻间", "已人头落地！"},
		     new Object[]{true, "", "小宇宙爆发大战三百回合，终于干掉", "！"},
	};
	
	/**
	 * View fields are filled by InjectUtil in onContentViewCreated and stay null before that. Rows
	 * 1 to 5 each have a value text, a delta label and a strip bar, matched by their number
	 * suffix.
	 */
	@InjectView(id = R.id.tv_pk_detial_item_value_left_1)
	private TextView leftValue1;
	@InjectView(id = R.id.tv_pk_detial_item_value_right_1)
	private TextView rightValue1;
	@InjectView(id = R.id.tv_pk_detail_item_left_2)
	private TextView leftLabel2;
	@InjectView(id = R.id.tv_pk_detail_item_right_2)
	private TextView rightLabel2;
	@InjectView(id = R.id.tv_pk_detial_item_value_left_2)
	private TextView leftValue2;
	@InjectView(id = R.id.tv_pk_detial_item_value_right_2)
	private TextView rightValue2;
	@InjectView(id = R.id.tv_pk_detail_item_left_3)
	private TextView leftLabel3;
	@InjectView(id = R.id.tv_pk_detail_item_right_3)
	private TextView rightLabel3;
	@InjectView(id = R.id.tv_pk_detial_item_value_left_3)
	private TextView leftValue3;
	@InjectView(id = R.id.tv_pk_detial_item_value_right_3)
	private TextView rightValue3;
	@InjectView(id = R.id.tv_pk_detail_item_left_4)
	private TextView leftLabel4;
	@InjectView(id = R.id.tv_pk_detail_item_right_4)
	private TextView rightLabel4;
	@InjectView(id = R.id.tv_pk_detial_item_value_left_4)
	private TextView leftValue4;
	@InjectView(id = R.id.tv_pk_detial_item_value_right_4)
	private TextView rightValue4;
	@InjectView(id = R.id.tv_pk_detail_item_left_5)
	private TextView leftLabel5;
	@InjectView(id = R.id.tv_pk_detail_item_right_5)
	private TextView rightLabel5;
	@InjectView(id = R.id.tv_pk_detial_item_value_left_5)
	private TextView leftValue5;
	@InjectView(id = R.id.tv_pk_detial_item_value_right_5)
	private TextView rightValue5;
	@InjectView(id = R.id.tv_pk_detail_item_left_total)
	private TextView leftTotalLabel;
	@InjectView(id = R.id.tv_pk_detail_item_right_total)
	private TextView rightTotalLabel;
	@InjectView(id = R.id.tv_pk_detail_total_left)
	private TextView leftTotalText;
	@InjectView(id = R.id.tv_pk_detail_total_right)
	private TextView rightTotalText;
	@InjectView(id = R.id.btnOpenRank)
	private View openRankButton;
	@InjectView(id = R.id.btnShare)
	private View shareButton;
	@InjectView(id = R.id.content_layout)
	private ViewGroup contentLayout;
	@InjectView(id = R.id.top_layout)
	private ViewGroup topLayout;
	@InjectView(id = R.id.bottom_layout)
	private ViewGroup bottomLayout;
	
	@InjectView(id = R.id.icon_pk_win_left)
	private View winIconLeft;
	@InjectView(id = R.id.icon_pk_win_right)
	private View winIconRight;

	@InjectView(id = R.id.bar_pk_strip_item_1)
	PkStripBartView stripBar1;
	@InjectView(id = R.id.bar_pk_strip_item_2)
	PkStripBartView stripBar2;
	@InjectView(id = R.id.bar_pk_strip_item_3)
	PkStripBartView stripBar3;
	@InjectView(id = R.id.bar_pk_strip_item_4)
	PkStripBartView stripBar4;
	@InjectView(id = R.id.bar_pk_strip_item_5)
	PkStripBartView stripBar5;
	
	@InjectView(id = R.id.headIcon1)
	private RoundedImageView leftHeadIcon;
	@InjectView(id = R.id.headIcon2)
	private RoundedImageView rightHeadIcon;

	@InjectView(id = R.id.tv_pk_detail_description)
	private TextView descriptionText;

	@InjectView(id = R.id.tv_hint)
	private EmptyView hintView;
	
	@InjectView(id = R.id.tv_name_1)
	private TextView leftNameText;

	@InjectView(id = R.id.tv_name_2)
	private TextView rightNameText;
	
	@InjectView(id = R.id.tv_armyrank_1)
	private TextView leftArmyRankText;
	@InjectView(id = R.id.tv_armyrank_2)
	private TextView rightArmyRankText;

	@InjectView(id = R.id.tv_pk_detail_item_left_1)
	private TextView leftLabel1;
	@InjectView(id = R.id.tv_pk_detail_item_right_1)
	private TextView rightLabel1;
	
	/**
	 * A value of -1 makes the open-rank button do nothing. Any other value is passed to
	 * PkRankActivity.start.
	 */
	private int rank = -1;

	/**
	 * Set only by setData (or shared by the copy constructor); left is "my" side and right is the
	 * enemy side.
	 */
	private PKDetail pkDetail;
	private GameCardInfo leftCardInfo;
	private User leftUser;
	private HistoryBattleRecord leftRecord;
	private GameCardInfo rightCardInfo;
	private User rightUser;
	private HistoryBattleRecord rightRecord;

	// default constructor
	public PkDetailFragment() {

	}

	/**
	 * Stays true until startEntryAnimation runs. While true, updateViews empties the bars and
	 * hides the totals, and setupContent hides the labels and starts the polling message.
	 */
	private boolean firstShow = true;

	/**
	 * Used by captureShareBitmap. It copies only the data references, not views, and clears
	 * firstShow so the copy shows the final state without the entry animation.
	 */
	private PkDetailFragment(PkDetailFragment src) {
		pkDetail = src.pkDetail;
		rank = src.rank;
		leftCardInfo = src.leftCardInfo;
		leftUser = src.leftUser;
		leftRecord = src.leftRecord;
		rightCardInfo = src.rightCardInfo;
		rightUser = src.rightUser;
		rightRecord = src.rightRecord;
		firstShow = false;
	}
	
	/**
	 * The polling handler waits for this before animating, because the total count-up reads
	 * pkDetail scores.
	 */
	private boolean isDataReady() {
		return pkDetail != null && leftCardInfo != null && leftUser != null && rightUser != null && leftRecord!= null && rightRecord != null;
	}

	private CharSequence buildHighlightedText(String battleWinName, String loseName) {
		// Seeding with the current time gives a sentence that changes between calls; calls in the
		// same millisecond pick the same row.
		Random random = new Random(System.currentTimeMillis());
		Object[] phrase = battlePhrases[random.nextInt(battlePhrases.length)];
		// Because loseName always goes in the first slot below, swapping here is what puts the
		// winner's name first for flagged rows.
		boolean changeName = (boolean) phrase[0];
		if (changeName) {
			String tmpName = loseName;
			loseName = battleWinName;
			battleWinName = tmpName;
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder((String) phrase[1]);
		// Example: a row {false, "", "X", "Y"} with loser "A" and winner "B" gives "AXBY". The
		// loser span is [0,1) and the winner span is [2,3).
		int loseSpannedStart = ssb.length();
		ssb.append(loseName + phrase[2]);
		int superSpannedStart = ssb.length();
		ssb.append(battleWinName + phrase[3]);

		ForegroundColorSpan loseColor = new ForegroundColorSpan(Color.parseColor("#E64D2E"));
		ForegroundColorSpan superColor = new ForegroundColorSpan(Color.parseColor("#F9B31D"));
		// Only the two names are coloured. EXCLUSIVE_EXCLUSIVE keeps the spans from growing if
		// text is later inserted at their edges.
		ssb.setSpan(loseColor, loseSpannedStart, loseSpannedStart + loseName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(superColor, superSpannedStart, superSpannedStart + battleWinName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}
	
	/**
	 * Runs on the main looper so it can touch views. Message 1 is the poll for the first-show
	 * animation, and the same handler also carries the staggered animation runnables.
	 */
	private Handler layoutHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// Delayed messages can arrive after the fragment has left its activity. Returning here
			// also stops the polling.
			Activity activity = getActivity();
			if (activity == null || activity.isFinishing())
				return;
			switch (msg.what) {
			case 1:
				// A copy or an already animated fragment ignores stray poll messages.
				if (!firstShow)
					break;
				// 执行首次显示动画
				if (topLayout == null || ((ViewGroup)topLayout.getParent()).getHeight() <= 0 || !isDataReady()) {
					// 如果布局还没有初始化，则延迟显示动画
					sendEmptyMessageDelayed(1, 50);
				} else {
					// The parent's height is 0 until the first layout pass. The poll repeats every
					// 50 ms, with no limit, until the layout and the data are both ready.
					startEntryAnimation();
				}
				break;
			}
		}

	};

	/**
	 * Called from both setData and setupContent, so it must work in either order. Each block has
	 * its own null checks, so partial data fills only the parts it covers.
	 */
	private void updateViews() {
		// The views are not injected yet. setData can arrive before onContentViewCreated, and
		// setupContent calls this method again later.
		if (leftHeadIcon == null)
			return;
		if (leftUser != null && leftUser.getHeadUrl(0) != null && !leftUser.getHeadUrl(0).equals("")) {
			TGPImageLoader.displayImage(leftUser.getHeadUrl(0), leftHeadIcon, R.drawable.image_default_icon);
		}
		if (rightUser != null && rightUser.getHeadUrl(0) != null && !rightUser.getHeadUrl(0).equals("")) {
			TGPImageLoader.displayImage(rightUser.getHeadUrl(0), rightHeadIcon, R.drawable.image_default_icon);
		}
		if (leftUser != null && rightUser != null && pkDetail != null) {
			// A nonzero pkResult means the left (op) player won. The names start as loser = left
			// and winner = right, and are swapped when left wins.
			boolean left_win = pkDetail.pkResult != 0;
			winIconLeft.setVisibility(left_win ? View.VISIBLE : View.GONE);
			winIconRight.setVisibility(left_win ? View.GONE : View.VISIBLE);
			String loserName = leftUser.getShowName();
			String winnerName = rightUser.getShowName();
			if (loserName == null) loserName = "";
			if (winnerName == null) winnerName = "";
			if (left_win) {
				String tmp = loserName;
				loserName = winnerName;
				winnerName = tmp;
			}
			descriptionText.setText(buildHighlightedText(winnerName, loserName));
		}
		if (leftNameText != null && leftUser != null)
			leftNameText.setText(leftUser.getShowName());
		if (rightNameText != null && rightUser != null)
			rightNameText.setText(rightUser.getShowName());
		
		// Colours for the delta labels: unchanged_color marks a zero delta and green marks any
		// nonzero delta.
		Resources resources = CFContext.getContext().getResources();
		int unchanged_color = resources.getColor(R.color.black_softer);
		int green = Color.parseColor("#2FB85C");
		
		if (leftRecord != null && rightRecord != null && leftCardInfo != null && rightCardInfo != null && pkDetail != null) {
			// 优先使用PkDetail中的数据
			float left_kd = (float)pkDetail.opUserResult.kd;
			float right_kd = (float)pkDetail.dstUserResult.kd;
			
			float left_win_pct = (float)pkDetail.opUserResult.winLv;
			float right_win_pct = (float)pkDetail.dstUserResult.winLv;
			
			int left_kills = pkDetail.opUserResult.winCnt;
			int left_head_hot_kills = pkDetail.opUserResult.killCnt;
			
			int right_kills = pkDetail.dstUserResult.winCnt;
			int right_head_hot_kills = pkDetail.dstUserResult.killCnt;
			
			float left_kill_hot_pct = (float)pkDetail.opUserResult.headshotLv;
			float right_kill_hot_pct = (float)pkDetail.dstUserResult.headshotLv;
			
			// 数据无效时使用战斗记录里计算出的数据
			if(left_kd < 0 || left_win_pct < 0 || left_kills < 0 ||left_head_hot_kills < 0) {
				
				HistoryBattleRecord recordRef = leftRecord;
				left_kd = leftRecord.enemyKillCnt;
				left_head_hot_kills = leftRecord.enemyKillCnt;
				left_kills = leftRecord.winCnt;
				left_win_pct = 0;
				int total = recordRef.getTotalCnt();
				if(total > 0) {
					left_win_pct = (float)recordRef.winCnt/total;
				}
				if(recordRef.deathCnt > 0) {
					left_kd = (float)recordRef.enemyKillCnt / recordRef.deathCnt;
				}
				if(left_head_hot_kills > 0) {
					left_kill_hot_pct = (float)recordRef.getHeadshotKillCnt() / left_head_hot_kills;
				} else {
					left_kill_hot_pct = 0;
				}
				
				recordRef = rightRecord;
				right_kd = rightRecord.enemyKillCnt;
				right_head_hot_kills = rightRecord.enemyKillCnt;
				right_kills = rightRecord.winCnt;
				right_win_pct = 0;
				total = recordRef.getTotalCnt();
				if(total > 0) {
					right_win_pct = (float)recordRef.winCnt/total;
				}
				if(recordRef.deathCnt > 0) {
					right_kd = (float)recordRef.enemyKillCnt / recordRef.deathCnt;
				}
				if(right_head_hot_kills > 0) {
					right_kill_hot_pct = (float)recordRef.getHeadshotKillCnt() / right_head_hot_kills;
				} else {
					right_kill_hot_pct = 0;
				}
			}
			
			// A missing rank name shows as an empty string.
			String leftArmyRankStr = String.format("%s", leftRecord.militaryCurrRankName == null ? "" : leftRecord.militaryCurrRankName);
			leftArmyRankText.setText(leftArmyRankStr);
			
			// Negative values reach here only from the server path, and formatCount and formatStat
			// show them as "-".
			leftValue1.setText(formatCount(left_kills));
			leftValue2.setText(formatStat(left_win_pct, true));
			leftValue3.setText(formatCount(left_head_hot_kills));
			leftValue4.setText(formatStat(left_kd, false));
			leftValue5.setText(formatStat(left_kill_hot_pct, true));
			
			String rightArmyRankStr = String.format("%s", rightRecord.militaryCurrRankName == null ? "" : rightRecord.militaryCurrRankName);
			rightArmyRankText.setText(rightArmyRankStr);
			
			rightValue1.setText(formatCount(right_kills));
			rightValue2.setText(formatStat(right_win_pct, true));
			rightValue3.setText(formatCount(right_head_hot_kills));
			rightValue4.setText(formatStat(right_kd, false));
			rightValue5.setText(formatStat(right_kill_hot_pct, true));
			
			// Each bar gets each side's share of the combined value. Example: 30 vs 10 kills gives
			// 0.75 and 0.25. If the sum is 0, both shares are 0.
			stripBar1.setValue(safeRatio(left_kills, left_kills + right_kills),
					safeRatio(right_kills, left_kills + right_kills));
			stripBar2.setValue(safeRatio(left_win_pct, left_win_pct + right_win_pct),
					safeRatio(right_win_pct, left_win_pct + right_win_pct));
			stripBar3.setValue(safeRatio(left_head_hot_kills, left_head_hot_kills + right_head_hot_kills),
					safeRatio(right_head_hot_kills, left_head_hot_kills + right_head_hot_kills));
			stripBar4.setValue(safeRatio(left_kd, left_kd + right_kd),
					safeRatio(right_kd, left_kd + right_kd));
			stripBar5.setValue(safeRatio(left_kill_hot_pct, left_kill_hot_pct + right_kill_hot_pct),
					safeRatio(right_kill_hot_pct, left_kill_hot_pct + right_kill_hot_pct));
			
			// The targets are set above, then the bars are emptied so startIncreaseAnimation can
			// fill them. The totals are hidden until the count-up.
			if (firstShow) {
				stripBar1.reset();
				stripBar2.reset();
				stripBar3.reset();
				stripBar4.reset();
				stripBar5.reset();
				leftTotalText.setVisibility(View.INVISIBLE);
				rightTotalText.setVisibility(View.INVISIBLE);
			}
			
		}
		
		// 更新排名情况
		if (pkDetail != null) {
			// This local shadows the rank field. The hint is worded from the logged-in user's
			// side: as the op user they win when pkResult is nonzero, and otherwise they are the
			// dst user and win when pkResult is 0.
			int rank = 0;
			String rankString = null;
			if (pkDetail.opUserResult.uuid.equals(AuthorizeSession.getInstance().getSessionId())) {
				boolean win = pkDetail.pkResult != 0;
				rank = pkDetail.opUserResult.rank;
				rankString = win ? "恭喜你！\n排名提升至" : "很遗憾!\n排名维持";
			} else {
				boolean win = pkDetail.pkResult == 0;
				rank = pkDetail.dstUserResult.rank;
				rankString = win ? "恭喜你！\n排名维持至" : "很遗憾!\n排名降至";
			}
			SpannableStringBuilder ssb = new SpannableStringBuilder(rankString);
			int length = ssb.length();
			// Example: a rank of 12 appends "12位", and the span covers only "12".
			rankString = ""+rank;
			ssb.append(rankString + "位");
			ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#F9B22F")), length, length + rankString.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			hintView.setVisibility(View.VISIBLE);
			hintView.setHint(ssb);
			
			PKDetail.PKResult pkLeft = pkDetail.opUserResult;
			leftLabel1.setText(formatSignedDelta(pkLeft.winCntPoint));
			leftLabel2.setText(formatSignedDelta(pkLeft.winLvPoint));
			leftLabel3.setText(formatSignedDelta(pkLeft.killCntPoint));
			leftLabel4.setText(formatSignedDelta(pkLeft.kdPoint));
			leftLabel5.setText(formatSignedDelta(pkLeft.headshotLvPoint));
			leftTotalLabel.setText(formatSignedDelta(pkLeft.luckyPoint));
			leftTotalText.setText("" + pkLeft.getScore());
			PKDetail.PKResult pkRight = pkDetail.dstUserResult;
			rightLabel1.setText(formatSignedDelta(pkRight.winCntPoint));
			rightLabel2.setText(formatSignedDelta(pkRight.winLvPoint));
			rightLabel3.setText(formatSignedDelta(pkRight.killCntPoint));
			rightLabel4.setText(formatSignedDelta(pkRight.kdPoint));
			rightLabel5.setText(formatSignedDelta(pkRight.headshotLvPoint));
			rightTotalLabel.setText(formatSignedDelta(pkRight.luckyPoint));
			rightTotalText.setText("" + pkRight.getScore());
			// Index i of these four arrays refers to the same row, with index 5 being the total.
			// Values are boxed to use compareTo(0), so any nonzero delta, including a negative
			// one, is green.
			Comparable<Integer>[] pkLeftValues = new Comparable[] {pkLeft.winCntPoint, pkLeft.winLvPoint, pkLeft.killCntPoint, pkLeft.kdPoint, pkLeft.headshotLvPoint, pkLeft.luckyPoint};
			Comparable<Integer>[] pkRightValues = new Comparable[] {pkRight.winCntPoint, pkRight.winLvPoint, pkRight.killCntPoint, pkRight.kdPoint, pkRight.headshotLvPoint, pkRight.luckyPoint};
			TextView[] pkLeftLabels = new TextView[] {leftLabel1, leftLabel2, leftLabel3, leftLabel4, leftLabel5, leftTotalLabel};
			TextView[] pkRightLabels = new TextView[] {rightLabel1, rightLabel2, rightLabel3, rightLabel4, rightLabel5, rightTotalLabel};
			for (int i = 0; i < pkLeftValues.length; i++) {
				if (pkLeftValues[i].compareTo(0) == 0) {
					pkLeftLabels[i].setTextColor(unchanged_color);
				} else {
					pkLeftLabels[i].setTextColor(green);
				}
				if (pkRightValues[i].compareTo(0) == 0) {
					pkRightLabels[i].setTextColor(unchanged_color);
				} else {
					pkRightLabels[i].setTextColor(green);
				}
			}
		}
	}
	
	/**
	 * Example: 0.4567 as a percent gives "45.67%", and a kd of 1.5 gives "1.50".
	 */
	private static String formatStat(float stat, boolean isPercent) {
		if (stat < 0)
			return "-";
		if (isPercent)
			return String.format("%.2f%%", stat * 100);
		else
			return String.format("%.2f", stat);
	}
	
	private static String formatCount(int count) {
		if (count < 0) return "-";
		else return "" + count;
	}
	
	/**
	 * Returns 0 when the total is not positive and caps the share at 1 when val exceeds the total.
	 * Example: (3, 4) gives 0.75.
	 */
	private static float safeRatio(float val, float divided) {
		if (divided <= 0)
			return 0;
		if (val > divided)  // 超过总数时按满值处理
			return 1.0f;
		return val / divided;
	}

	/**
	 * Only positive values get a "+" added; negatives already carry "-", and 0 shows as "0".
	 */
	private static String formatSignedDelta(int delta) {
		if (delta > 0) {
			return "+" + delta;
		} else {
			return "" + delta;
		}
	}
	
	/**
	 * 设置PK双方的数据并刷新界面
	 * 
	 * @param rank
	 *            PK排行的标识，-1表示不可打开排行
	 * @param content
	 *            PK详情
	 */
	public void setData(int rank, User myUser, GameCardInfo myCard, 
			HistoryBattleRecord myRecord, User enemyUser, GameCardInfo enemyCard, HistoryBattleRecord enemyRecord, PKDetail content) {
		// May run before the views are injected. updateViews then returns early, and setupContent
		// repaints later.
		this.rank = rank;
		this.leftUser = myUser;
		this.rightUser = enemyUser;
		this.leftCardInfo = myCard;
		this.rightCardInfo = enemyCard;
		this.leftRecord = myRecord;
		this.rightRecord = enemyRecord;
		this.pkDetail = content;
		updateViews();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_pk_detail;
	}

	@Override
	protected void onContentViewCreated(View rootView) {
		// Must run before setupContent, because it dereferences the buttons and labels without
		// null checks.
		InjectUtil.injectViews(this, rootView);
	}

	@Override
	protected void setupContent() {
		super.setupContent();
		openRankButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing opens without a left user and a rank other than -1.
				if(leftUser != null && rank != -1) {
					PkRankActivity.start(v.getContext(), leftUser.uuid, rank);
				}
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareResult();
			}
		});

		// On first show the labels start invisible and the poll begins after 100 ms. On later
		// shows the final state is shown directly.
		if (firstShow) {
			setLabelsVisible(false);
			layoutHandler.sendEmptyMessageDelayed(1, 100);
		} else {
			setLabelsVisible(true);

		}
		updateViews();
	}
	
	/**
	 * INVISIBLE, unlike GONE, keeps each label's space, so the rows do not shift when labels
	 * appear.
	 */
	private void setLabelsVisible(boolean visible) {
		int value = visible ? View.VISIBLE : View.INVISIBLE;
		leftLabel1.setVisibility(value);
		leftLabel2.setVisibility(value);
		leftLabel3.setVisibility(value);
		leftLabel4.setVisibility(value);
		leftLabel5.setVisibility(value);
		leftTotalLabel.setVisibility(value);
		rightLabel1.setVisibility(value);
		rightLabel2.setVisibility(value);
		rightLabel3.setVisibility(value);
		rightLabel4.setVisibility(value);
		rightLabel5.setVisibility(value);
		rightTotalLabel.setVisibility(value);
	}

	private void startEntryAnimation() {
		if (!firstShow)
			return;
		// Cleared before scheduling so repeated poll messages cannot start the sequence twice.
		firstShow = false;

		// 执行首次显示动画
		final int LABEL_SHOW_INTERVAL = 250; // 每个数字之前Slide的间隔

		int height_50dp = DeviceManager.dpToPx(CFContext.getContext(), 50);
		int width_250dp = DeviceManager.dpToPx(CFContext.getContext(), 250);

		final View[] leftViews1 = new View[] { leftLabel1, leftLabel2, leftLabel3, leftLabel4, leftLabel5, leftTotalLabel };
		final View[] rightViews1 = new View[] { rightLabel1, rightLabel2, rightLabel3, rightLabel4, rightLabel5, rightTotalLabel };
		final View[] leftViews2 = new TextView[] { leftValue1, leftValue2, leftValue3, leftValue4, leftValue5 };
		final View[] rightViews2 = new TextView[] { rightValue1, rightValue2, rightValue3, rightValue4, rightValue5 };
		final PkStripBartView[] allStrips = new PkStripBartView[] { stripBar1, stripBar2, stripBar3, stripBar4, stripBar5 };

		// Row i starts at i × 250 ms, so the five bars begin at 0, 250, 500, 750 and 1000 ms, each
		// filling over 250 ms.
		for(int i = 0; i < allStrips.length; i++) {
			final PkStripBartView strip = allStrips[i];
			layoutHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					strip.startIncreaseAnimation(LABEL_SHOW_INTERVAL);
				}
			}, i * LABEL_SHOW_INTERVAL);
		}

		for (int i = 0; i < leftViews2.length; i++) {
			// Values slide in along X from 250 dp outside each edge, left from the negative side
			// and right from the positive side. Each SlideAnimation hides its view when it is
			// created, so the view stays invisible until its turn.
			final SlideAnimation leftAnimation = new SlideAnimation(leftViews2[i], -width_250dp, LABEL_SHOW_INTERVAL);
			final SlideAnimation rightAnimation = new SlideAnimation(rightViews2[i], width_250dp, LABEL_SHOW_INTERVAL);
			layoutHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					leftAnimation.start();
					rightAnimation.start();
				}
			}, i * LABEL_SHOW_INTERVAL);
		}

		for (int i = 0; i < leftViews1.length; i++) {
			// The six delta labels, including the total label, use the same X slide with a 50 dp
			// offset. The last one starts at 1250 ms.
			final SlideAnimation leftAnimation = new SlideAnimation(leftViews1[i], -height_50dp, LABEL_SHOW_INTERVAL);
			final SlideAnimation rightAnimation = new SlideAnimation(rightViews1[i], height_50dp, LABEL_SHOW_INTERVAL);
			layoutHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					leftAnimation.start();
					rightAnimation.start();
				}
			}, i * LABEL_SHOW_INTERVAL);
		}
		// Starts at 6 × 250 = 1500 ms, after the last label begins. The totals count from 0 to
		// each score over 750 ms, ending at 2250 ms.
		layoutHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				NumberIncreaseAnimation leftAni = new NumberIncreaseAnimation(leftTotalText, 0, pkDetail.opUserResult.getScore());
				NumberIncreaseAnimation rightAni = new NumberIncreaseAnimation(rightTotalText, 0, pkDetail.dstUserResult.getScore());
				leftAni.setDuration(750);
				rightAni.setDuration(750);
				leftTotalText.startAnimation(leftAni);
				rightTotalText.startAnimation(rightAni);
			}
		}, leftViews1.length * LABEL_SHOW_INTERVAL);
	}

	private void shareResult() {
		// A height of 0 means the layout has not been measured yet, so there is nothing to
		// capture.
		if(topLayout == null || contentLayout == null || topLayout.getHeight() < 1 || contentLayout.getHeight() < 1)
			return;
		FragmentActivity ctx = getActivity();
		int width = topLayout.getWidth();
		// The capture height is top plus content minus 60 dp, and captureShareBitmap adds back 80
		// dp. Example at density 3: 300 + 900 − 180 = 1020 px, then + 240 = 1260 px.
		int height = topLayout.getHeight() + contentLayout.getHeight();
		height -= DeviceManager.dpToPx(ctx, 60);
		Bitmap bmp = captureShareBitmap(ctx, this, width, height);
		ShareImageActivity.startShareImage(15, ctx, "战绩PK分享", bmp);
	}

	private void hideBottomLayout() {
		if (bottomLayout != null) {
			bottomLayout.setVisibility(View.GONE);
		}
	}

	public static Bitmap captureShareBitmap(Activity ctx, PkDetailFragment src, int width, int height) {
		// The capture is drawn from a fresh off-screen copy with no container, so the visible
		// fragment's views and animation state are left alone.
		PkDetailFragment fragment = new PkDetailFragment(src);
		View v = fragment.onCreateView(ctx.getLayoutInflater(), null, null);
		Bitmap bmp = null;
		// If the copy's layouts were not injected, no bitmap is made and null is returned.
		if (fragment.topLayout != null && fragment.contentLayout != null) {
			fragment.hideBottomLayout();
			bmp = ShareImageActivity.captureViewToBitmap(ctx, v, width, height + DeviceManager.dpToPx(ctx, 80));
		}
		return bmp;
	}

	/**
	 * A TranslateAnimation that moves only along X, from fromX to 0. It keeps its target invisible
	 * from construction until the animation starts, so each view appears only when its slide
	 * begins.
	 */
	private static class SlideAnimation extends TranslateAnimation implements Animation.AnimationListener {

		private View target;

		public SlideAnimation(View target, int fromX, long duration) {
			super(fromX, 0, 0, 0);
			this.target = target;
			this.target.setVisibility(View.INVISIBLE);
			setAnimationListener(this);
			setDuration(duration);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void start() {
			// Starts the slide by attaching this animation to the target view, which the staggered
			// runnables rely on.
			target.startAnimation(this);
		}

		@Override
		public void onAnimationStart(Animation animation) {
			target.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}
	}
}
