/*
 * Layout that renders a player's rank for a shared image: it inflates view_gun_rank_share into
 * itself, injects the child views, and setValue fills them from the player's area info and rank
 * item. It must be measured and laid out before it is drawn, as GunKingFragment does when it is
 * not attached to a window.
 */
package com.tencent.qt.sns.activity.user.gun;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.db.card.GunRank;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.views.ProgressWheel;

public class GunRankShareView extends FrameLayout {
	@InjectView(viewId = R.id.tv_area_info)
	private TextView areaInfoText;
	
	@InjectView(viewId = R.id.gunPrgoressView)
	private GunProgressView progressView;
	@InjectView(viewId = R.id.tv_gun_rank_level)
	private TextView levelText;
	
	@InjectView(viewId = R.id.progressWheel1)
	private ProgressWheel headshotWheel;
	@InjectView(viewId = R.id.progressWheel2)
	private ProgressWheel winWheel;
	@InjectView(viewId = R.id.progressWheel3)
	private ProgressWheel kdWheel;
	
	@InjectView(viewId = R.id.imageViewGunLevel)
	private ImageView levelIcon;
	
	@InjectView(viewId = R.id.tv_top_title)
	private TextView topTitleText;
	
	public GunRankShareView(Context context) {
		super(context);
		init(context, null);
	}
	
	public GunRankShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs);
	}
	
	public GunRankShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		View.inflate(context, R.layout.view_gun_rank_share, this);
		
		InjectUtil.injectViews(this, this);
		
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.GRAY);
		
		progressView.setLevelCount(6);
	}
	
	public void setValue(GameAreaEx area, GunRank.GunRankItem item)
	{
		// An empty or null nickname is replaced by a placeholder, and the line reads nickname |
		// area | Lv.level.
		String nickName = TextUtils.isEmpty(area.nickName) ? "未命名" : area.nickName;
		String areaName = area.areaName;
		String levelName = "Lv." + area.level;
		String areaInfo = nickName + " | " + areaName + " | " + levelName;
		areaInfoText.setText(areaInfo);
		
		progressView.setVisibility(View.VISIBLE);
		// As in GunKingFragment, medal 0 hides the bar; the level and color are still applied.
		if(item.medal == 0)
		{
			progressView.setVisibility(View.GONE);
		}
		progressView.setLevel(item.medal);
		progressView.setLevelColor(item.getLevelColor());
		
		ImageLoader.getInstance().disPlay(item.getBigRankIconResouces(), levelIcon);
		
		levelText.setText(item.getLevelName());
		// Only rank types 1, 2 and 4 choose a tag background; any other type keeps the layout's
		// default.
		if(item.ranktype == 1) {
			topTitleText.setBackgroundResource(R.drawable.gun_rank_team_tag);
		} else if(item.ranktype == 2) {
			topTitleText.setBackgroundResource(R.drawable.gun_rank_boom_tag);
		} else if(item.ranktype == 4) {
			topTitleText.setBackgroundResource(R.drawable.gun_rank_personal_tag);
		}
		
		// Each wheel's text shows the ratio as a percentage with one decimal, e.g. 0.256 as 25.6%,
		// while its angle is 0.256 × 360 = 92.16, truncated to 92.
		headshotWheel.setProgress(percentToAngle(item.headshot_percent));
		headshotWheel.setText(String.format("%.1f%%", 100 * item.headshot_percent));
		
		winWheel.setProgress(percentToAngle(item.win_percent));
		winWheel.setText(String.format("%.1f%%", 100 * item.win_percent));

		// The K/D value goes through the same mapping, so 0.5 gives 180 degrees and any value of 1
		// or more fills the wheel, e.g. 1.5 gives 540, clamped to 360. Its text has no percent
		// sign.
		kdWheel.setProgress(percentToAngle(item.kd_value));
		kdWheel.setText(String.format("%.1f", item.kd_value));
	}
	
	// Maps a ratio to a wheel angle, clamped to 0..360
	private int percentToAngle(double percent)
	{
		// The cast truncates toward zero, e.g. 0.4995 gives 179.82 and so 179; a negative ratio
		// ends at 0.
		int ret = (int)(360.0 * percent);
		if(ret < 0)
		{
			ret = 0;
		}
		else if(ret > 360)
		{
			ret = 360;
		}
		return ret;
	}
}
