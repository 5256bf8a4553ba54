/*
 * Fills the header card of one battle record from a Data source. setData swaps the source and
 * calls refresh, and bindHolder then reads the getters to build the title, description, grade
 * seal, background, logo and gradient score text. The grade string picks a drawable through
 * gradeIcons, which the constructor fills once. The level picks one of three background and logo
 * sets. DefaultData supplies zeros and empty strings until real data arrives.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.component.views.TextViewEx;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.utils.TimeUtils;

import java.util.HashMap;

/**
 * Header card for one battle record, handed in through setData. data is set to DefaultData in the
 * constructor, so bindHolder never calls its getters on null before that.
 */
public class MobileBattleSurvivaScoreViewAdapter extends ViewAdapter {
	private Data data;
	/**
	 * Keys are lowercase grade names. getGradeIconRes lowercases the incoming grade before the
	 * lookup, so "SS" and "ss" find the same seal.
	 */
	private HashMap<String, Integer> gradeIcons = new HashMap<String, Integer>();

	public MobileBattleSurvivaScoreViewAdapter(Context context) {
		super(context, R.layout.mobile_battle_detail_head_surviva_view);
		data = new DefaultData();
		initGradeIcons();
	}

	public void setData(Data data) {
		this.data = data;
		refresh();
	}
	
	private void initGradeIcons() {
		gradeIcons.put("a", R.drawable.seal_a_icon);
		gradeIcons.put("b", R.drawable.seal_b_icon);
		gradeIcons.put("c", R.drawable.seal_c_icon);
		gradeIcons.put("s", R.drawable.seal_s_icon);
		gradeIcons.put("ss", R.drawable.seal_ss_icon);
		gradeIcons.put("sss", R.drawable.seal_sss_icon);
	}
	
	/**
	 * Returns -1 as the "no seal" value, both for an empty grade and for one not in the map such
	 * as "d". bindHolder then hides iv_tag instead of setting an image.
	 */
	private int getGradeIconRes() {
		String grade = data.getGrade();
		int iconRes = -1;
		if (TextUtils.isEmpty(grade)) {
			iconRes = -1;
		} else {
			Integer icon = gradeIcons.get(grade.toLowerCase());
			iconRes = icon == null ? -1 : icon;
		}
		return iconRes;
	}
	
	/**
	 * Appends, in order: the formatted duration (skipped only when time is -1), the season name
	 * after a space, then " | " and either the start name alone or "start-end". The range form is
	 * used only when an end name exists and differs from the start; start "A" with end "B" gives "
	 * | A-B", and end "A" gives " | A". DefaultData returns time 0, not -1, so formatDuration(0)
	 * is still appended.
	 */
	private String buildTitleText() {
		StringBuilder sb = new StringBuilder();
		if (data.getTime() != -1) {
			sb.append(TimeUtils.formatDuration(data.getTime()));
		}
		if (!TextUtils.isEmpty(data.getSeasonName())) {
			sb.append(" " + data.getSeasonName());
		}
		if (!TextUtils.isEmpty(data.getEndName()) && !data.getEndName().equals(data.getStartName())) {
			sb.append(String.format(" | %s-%s", data.getStartName(), data.getEndName()));
		} else {
			sb.append(String.format(" | %s", data.getStartName()));
		}
		return sb.toString();
	}
	
	@Override
	protected void bindHolder(ViewHolder holder, boolean needRebindHeaderAndFooter) {
		ImageView ivBg = (ImageView)holder.findView(R.id.iv_bg);
		ImageView ivLogo = (ImageView)holder.findView(R.id.iv_cf_logo);
		TextView tvTitle = (TextView)holder.findView(R.id.tv_title);
		TextViewEx tvScore = (TextViewEx)holder.findView(R.id.tv_score);
		
		tvScore.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Archive.otf"));
		
		tvTitle.setText(buildTitleText());
		holder.setText(R.id.tv_desc, data.getDescription());
		int gradeIcon = getGradeIconRes();
		if (gradeIcon != -1) {
			holder.setImageResource(R.id.iv_tag, gradeIcon);
			holder.setVisibility(R.id.iv_tag, View.VISIBLE);
		} else {
			holder.setVisibility(R.id.iv_tag, View.GONE);
		}
		
		// Resets the title color on every bind, so the level-1 color from an earlier bind does not
		// stick after the level changes.
		tvTitle.setTextColor(context.getResources().getColor(R.color.common_color_2));
		int level = data.getLevel();
		int gradientStartColor = context.getResources().getColor(R.color.white);
		int gradientEndColor = context.getResources().getColor(R.color.white);
		
		// Level buckets: 1 gets its own gradient, title color, background and logo; 2 through 5
		// share the "_5" set. Level 0, negatives and anything above 5 use the plain set and keep
		// the white-to-white gradient. Level 3, for example, shows
		// mobile_battle_head_surviva_bg_5.
		if (level == 1) {
			gradientStartColor = context.getResources().getColor(R.color.common_color_37);
			gradientEndColor = context.getResources().getColor(R.color.common_color_36);
			tvTitle.setTextColor(context.getResources().getColor(R.color.common_color_38));
			
			ivBg.setBackgroundResource(R.drawable.mobile_battle_head_surviva_bg_1);
			ivLogo.setImageResource(R.drawable.cf_big_logo_1);
		} else if (level > 1 && level <= 5) {
			ivBg.setBackgroundResource(R.drawable.mobile_battle_head_surviva_bg_5);
			ivLogo.setImageResource(R.drawable.cf_big_logo_5);
		} else {
			ivBg.setBackgroundResource(R.drawable.mobile_battle_head_surviva_bg);
			ivLogo.setImageResource(R.drawable.cf_big_logo);
		}
		// The score reads level then "/max", and the span doubles the size of the "/max" part
		// only. Level 4 with max 10 gives "4/10", with the span over indices 1 to 4, covering
		// "/10".
		String sLevel = NumberUtils.integerToString(data.getLevel());
		String sMax = "/" + data.getMaxValue();
		
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(sLevel);
		sb.append(sMax);
		sb.setSpan(new RelativeSizeSpan(2.0f), sLevel.length(), sLevel.length() + sMax.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tvScore.setText(sb);
		tvScore.setLinearGradientColor(gradientStartColor, gradientEndColor);
	}
	
	/**
	 * getTime of -1 leaves the duration out of the title, and an empty or unknown grade hides the
	 * seal.
	 */
	public interface Data {
		int getTime();
		
		String getStartName();
		
		String getEndName();
		
		String getSeasonName();
		
		int getLevel();
		
		int getMaxValue();
		
		String getGrade();
		
		String getDescription();
	}
	
	public static class DefaultData implements Data {

		@Override
		public int getTime() {
			return 0;
		}

		@Override
		public String getStartName() {
			return "";
		}

		@Override
		public String getEndName() {
			return "";
		}

		@Override
		public String getSeasonName() {
			return "";
		}

		@Override
		public int getLevel() {
			return 0;
		}

		@Override
		public String getGrade() {
			return "";
		}

		@Override
		public int getMaxValue() {
			return 0;
		}

		@Override
		public String getDescription() {
			return "";
		}
		
	}
}
