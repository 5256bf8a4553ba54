/*
 * Lays out a fixed-size profile header with an avatar, a name, an extra line, a ladder rank and a
 * collection entry. initView inflates and injects the views, then wires taps to the army rank,
 * ladder rank and badge list screens, each with a report call. resetView hides the ladder and
 * collection views and removes the avatar tap. setDataView fills the ladder text and icon. The
 * setUserInfo overloads fill the avatar, name and extra line either from a game profile or from
 * raw values, and the raw form also loads a grade icon into the extra line.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.listener.ImageLoadingListener;
import com.tencent.protocol.cfm_game_proxy_protos.LadderMatchDetailInfo;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.CollectorBadgeGroupListActivity;
import com.tencent.qt.sns.activity.collector.CollectorReportHelper;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.user.ArmyRankActivity;
import com.tencent.qt.sns.activity.user.LadderRankActivity;
import com.tencent.qt.sns.mobile.battle.BattleReportHelper;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;
import com.tencent.qt.sns.utils.ViewUtil;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qtcf.step.CFContext;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

public class MobileBattleUserInfoHeaderView extends RelativeLayout {
	@InjectView(R.id.head_icon)
	private RoundedImageView headIcon;
	@InjectView(R.id.user_info_name)
	private TextView nameText;
	@InjectView(R.id.user_info_extra_for_owner)
	private TextView extraText;
	@InjectView(R.id.tv_ladder)
	private TextView ladderText;
	@InjectView(R.id.tv_ladder_tag)
	private TextView ladderTagText;
	@InjectView(R.id.iv_ladder)
	private ImageView ladderIcon;
	@InjectView(R.id.ladder_view)
	private View ladderView;
	@InjectView(R.id.collection_view)
	private View collectionView;
	@InjectView(R.id.iv_collection)
	private ImageView collectionIcon;
	

	public MobileBattleUserInfoHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MobileBattleUserInfoHeaderView(Context context) {
		super(context);
		initView();
	}
	
	private void initView() {
		inflate(getContext(), R.layout.mobile_battle_user_info_header_view, this);
		
		// Injection must run after inflate so the annotated ids resolve to child views.
		InjectUtil.inject(this, this);
		ladderTagText.setText("");
		headIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArmyRankActivity.start(getContext());
				BattleReportHelper.reportIconView("军衔");
			}
		});
		ladderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LadderRankActivity.launch(getContext());
				BattleReportHelper.reportIconView("积分段位");
			}
		});
		collectionIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CollectorReportHelper.reportBadgeListClick(CollectorReportHelper.ClickSource.CS_ROLE_TAB);
		 		CollectorBadgeGroupListActivity.start(getContext());
			}
		});
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// super first measures the children with the parent's specs. This view then asks for the
		// screen width and a 140dp height, each resolved against the incoming spec by
		// ViewUtil.resolveMeasuredSize.
		setMeasuredDimension(ViewUtil.resolveMeasuredSize((int)DeviceManager.getScreenWidth(getContext()), widthMeasureSpec), ViewUtil.resolveMeasuredSize(DeviceManager.dpToPx(getContext(), 140), heightMeasureSpec));
	}
	
	public void resetView() {
		collectionView.setVisibility(View.GONE);
		ladderView.setVisibility(View.GONE);
		headIcon.setBorderWidth(DeviceManager.dpToPx(getContext(), 1) * 1.0f);
		headIcon.setCornerRadius(DeviceManager.dpToPx(getContext(), 25) * 1.0f);
		// Drops the army rank listener that initView set on the avatar.
		headIcon.setOnClickListener(null);
	}
	
	public void setDataView(LadderMatchDetailInfo info) {
		// The tag is cleared and hidden on every call, including when info is null.
		ladderTagText.setText("");
		ladderTagText.setVisibility(View.GONE);
		
		if (info != null) {
			String rankName = ByteStringUtils.utf8OrEmpty(info.current_rank_name);
			int rankGrade = NumberUtils.getIntValue(info.current_sub_rank);
			String ladderStr = rankName;
			// The sub rank is appended only when it is positive: name "Gold" with sub rank 2 shows
			// "Gold2", and sub rank 0 shows just "Gold".
			if (rankGrade > 0) {
				ladderStr += Integer.toString(rankGrade);
			}
			ladderText.setText(ladderStr);
			String iconUrl = MobileBattleUtils.getCorpsIconUrl(NumberUtils.getIntValue(info.current_rank_icon));
			// ladder_default_icon is the fallback image passed with the URL.
			TGPImageLoader.displayImage(iconUrl, ladderIcon, R.drawable.ladder_default_icon);
		}
	}
	
	public void setUserInfo(AccountRole.GameProfile userInfo) {
		if (userInfo != null) {
			TGPImageLoader.displayImage(userInfo.getRankUrl(), headIcon, R.drawable.image_default_icon);
			nameText.setText(ByteStringUtils.utf8OrEmpty(userInfo.getProfile().rank));
			extraText.setText(userInfo.getRoleNickName());
		}
	}
	
	public void setUserInfo(int grade, String name, String qq, String avatar) {
		TGPImageLoader.displayImage(avatar, headIcon, R.drawable.image_default_icon);
		nameText.setText(name);
		// Formats as space, qq, "| Lv", grade: qq "12345" with grade 30 gives " 12345| Lv30".
		extraText.setText(String.format(" %s| Lv%d", qq, grade));
		// Loads asynchronously. Only a completed load changes the view, adding a 15dp square icon
		// to the left of the extra text; the started, failed and cancelled callbacks do nothing.
		ImageLoader.getInstance().loadImage(MobileBattleUtils.getBigClassImageUrl(grade), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {
			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				// Converts dp with CFContext's context, not this view's.
				int w = DeviceManager.dpToPx(CFContext.getContext(), 15);
				Drawable topic = new BitmapDrawable(bitmap);
				topic.setBounds(0, 0, w, w);
				extraText.setCompoundDrawables(topic, null , null, null);
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
			}
		});
	}
}
