/*
 * Shows one player's gun-king rank in one of two states: a detail panel with level icon, medal bar
 * and match statistics when a valid rank item is set, or a placement counter otherwise. It can
 * also show a share button that renders the rank into a bitmap. Views are injected in
 * onContentViewCreated; setupContent then reads the arguments, copies the selected game profile
 * into areaInfo and draws. setRankItem and onResume redraw through refreshRankView, which does
 * nothing while detailLayout is still null, so an item set before the views exist is stored and
 * drawn once they are.
 */
package com.tencent.qt.sns.activity.user.gun;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.component.base.CFFragment;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.ShareImageActivity;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.db.card.GunRank;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.zone.AccountRole;

public class GunKingFragment extends CFFragment {
	/**
	 * The first three views form the placement state, shown instead of detailLayout when there is
	 * no valid rank item; the views from detailLayout down belong to the detail state.
	 */
	@InjectView(viewId = R.id.layout_empty)
	private View emptyView7;
	@InjectView(viewId = R.id.gunrank_no_level_progressBar)
	private ProgressBar noLevelProgressBar;
	@InjectView(viewId = R.id.tv_gunrank_no_level_progress)
	private TextView noLevelProgressText;
	
	@InjectView(viewId = R.id.layout_detail)
	private View detailLayout;
	@InjectView(viewId = R.id.imageIconLevel)
	private ImageView levelIcon;
	@InjectView(viewId = R.id.gunGrogressView)
	private GunProgressView progressView;
	
	@InjectView(viewId = R.id.battle_exp_progressBar)
	private ProgressBar expProgressBar;
	@InjectView(viewId = R.id.tv_gun_rank_level_name)
	private TextView levelNameText;
	
	@InjectView(viewId = R.id.tv_playCount)
	private TextView playCountText;
	@InjectView(viewId = R.id.tv_win_rate)
	private TextView winRateText;
	@InjectView(viewId = R.id.tv_heashot_rate)
	private TextView headshotRateText;
	@InjectView(viewId = R.id.tv_kd_value)
	private TextView kdValueText;
	
	@InjectView(viewId = R.id.gun_rank_win_pb)
	private ProgressBar winProgressBar;
	@InjectView(viewId = R.id.gun_rank_lose_pb)
	private ProgressBar loseProgressBar;
	@InjectView(viewId = R.id.tv_gun_rank_win)
	private TextView winText;
	@InjectView(viewId = R.id.tv_gun_rank_lose)
	private TextView loseText;
	
	@InjectView(viewId = R.id.tv_kill_enemy_num)
	private TextView killEnemyText;
	
	@InjectView(viewId = R.id.btn_share)
	private ImageView shareButton;
	
	/**
	 * Built from the selected game profile in setupContent; it stays null when no profile is
	 * selected, which hides the share button and makes shareRankImage return at once.
	 */
	private GameAreaEx areaInfo;
	
	boolean showShare;
	
	/**
	 * Packs the values under the keys uuid, areaId and show_share; readArguments reads back only
	 * show_share, defaulting to false when it is absent. Returns null if building the bundle
	 * throws.
	 */
	public static Bundle newArguments(String uuid, int areaId, boolean show_share) {
		Bundle b = null;
		try {
			b = new Bundle();
			b.putString("uuid", uuid);
			b.putInt("areaId", areaId);
			b.putBoolean("show_share", show_share);
		} catch (Exception e) {
			e.printStackTrace();
			b = null;
		}
		return b;
	}
	
	protected void readArguments() {
		try {
			Bundle args = getArguments();
			if (args != null) {
				showShare = args.getBoolean("show_share", false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private GunRank.GunRankItem rankItem = null;
	
	/**
	 * Returns early until the views are injected, so an item set before that is only stored. It is
	 * drawn later by setupContent or onResume.
	 */
	private void refreshRankView()
	{
		if(detailLayout == null)
		{
			return;
		}
		if(rankItem != null && rankItem.isValid())
		{
			detailLayout.setVisibility(View.VISIBLE);
			emptyView7.setVisibility(View.GONE);
			
			ImageLoader.getInstance().disPlay(rankItem.getBigRankIconResouces(), levelIcon);
			progressView.setLevelColor(rankItem.getLevelColor());
			progressView.setLevel(rankItem.medal);
			expProgressBar.setProgress(rankItem.getScoreProgress());
			levelNameText.setText(rankItem.getLevelName());
			
			progressView.setVisibility(View.VISIBLE);
			// Medal 0 hides the medal bar, even though its level and color were just applied.
			if(rankItem.medal == 0)
			{
				progressView.setVisibility(View.GONE);
			}
			
			killEnemyText.setText(""+rankItem.kill_count);
			winRateText.setText(String.format("%.2f%%", rankItem.win_percent * 100.0));
			playCountText.setText(""+rankItem.all_match_count);
			
			// The win and lose bars split 100 using the truncated percentage, e.g. win_percent
			// 0.625 gives 62 and 38 while the label shows 62.50%; the lose count is matches minus
			// wins, e.g. 16 and 10 give 6.
			winProgressBar.setProgress((int) (rankItem.win_percent * 100.0));
			loseProgressBar.setProgress(100 - (int) (rankItem.win_percent * 100.0));
			winText.setText(""+ rankItem.win_count);
			loseText.setText(""+(rankItem.all_match_count - rankItem.win_count));
			kdValueText.setText(String.format("%.2f", rankItem.getKDValue()));
			headshotRateText.setText(String.format("%.2f%%", rankItem.getHeadShotRate() * 100.0));
		}
		else
		{
			detailLayout.setVisibility(View.GONE);
			emptyView7.setVisibility(View.VISIBLE);
			// A null item counts as zero matches, and each match is worth 10 progress points, e.g.
			// 3 matches give progress 30 and a label showing 3 of 10.
			int count = rankItem != null ? rankItem.all_match_count : 0;
			int progress = count * 10;
			noLevelProgressText.setText(String.format("定级赛：%d/10", count));
			noLevelProgressBar.setProgress(progress);
		}
	}
	
	public void setRankItem(GunRank.GunRankItem item)
	{
		rankItem = item;
		refresh();
	}
	
	@Override
	protected void onContentViewCreated(View view) {
		InjectUtil.injectViews(this, view);
	}
	
	@Override
	protected int getLayoutId() {	
		return R.layout.fragment_gun_rank;
	}
	
	@Override
	protected void setupContent() {
		super.setupContent();
		
		readArguments();
		
		// This must run before the share button is configured, because the button's visibility
		// depends on areaInfo.
		AccountRole.GameProfile gp = AuthorizeSession.getInstance().getSelectedGameProfile();
		if (gp != null)
		{
			areaInfo = new GameAreaEx();
			areaInfo.nickName = gp.getRoleNickName();
			areaInfo.level = gp.getLevel();
			areaInfo.areaName = gp.getAreaName();
		}
		
		if(showShare && areaInfo != null)
		{
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareRankImage();
				}
			});
		}
		else
		{
			shareButton.setVisibility(View.GONE);
		}
		
		// Six segments, the same count GunRankShareView sets on its own bar.
		progressView.setLevelCount(6);
		
		refresh();		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	private void refresh() {

		refreshRankView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws on each resume so the views reflect the latest rankItem.
		refreshRankView();
	}
	
	private void shareRankImage()
	{
		if(areaInfo == null) {
			return ;
		}

		// The share view is never attached to a window, so it is measured and laid out by hand at
		// a fixed size before drawing; without this it would have no size and draw nothing. For
		// example, if 5dp is 15 px on a 1080 px wide screen, the width is 1080 - 30 = 1050.
		int padding = DeviceManager.dpToPx(getContext(), 5.0F);
		int width = (int)DeviceManager.getScreenWidth(getContext()) - padding * 2;
		GunRankShareView shareView = new GunRankShareView(getContext());
		shareView.setValue(areaInfo, rankItem);
		
		int height = DeviceManager.dpToPx(getContext(), 490.0F);
		int setMeasureSpecWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		int setMeasureSpecHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
		shareView.measure(setMeasureSpecWidth, setMeasureSpecHeight);
		shareView.layout(0, 0, width, height);
		
		// RGB_565 has no alpha channel, so the canvas is filled with a solid color before the view
		// is drawn over it.
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas cv = new Canvas(bmp);
		cv.drawColor(-1907227);
		shareView.draw(cv);
		
		ShareImageActivity.startShareImage(16
				, getActivity()
				, "枪王排位分享"
				, bmp);
	}
}
