/*
 * Shows one match record for a role: avatar, name, level badge, mode and start time, kills,
 * survival time, and five honor icons that become fully opaque when the record lists the matching
 * honor. setRole and setFlushInfo each store their input and call refresh, and bindHolder reads
 * both, skipping whichever is null. Tapping an honor icon opens a small popup below it with that
 * honor's condition text. createTipWindow builds a new popup on each tap.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.ViewHolder;
import com.tencent.protocol.cf_data_proxy_extra_protos.BattleFlushInfo;
import com.tencent.protocol.cf_data_proxy_extra_protos.HonorInfo;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;
import com.tencent.qt.sns.utils.ViewUtil;
import com.tencent.qt.sns.zone.GameRole;

public class PCShahaiBattleRoleSectionViewAdapter extends BaseCardViewAdapter {
	private BattleFlushInfo flushInfo;
	private GameRole role;
	/**
	 * Maps the tapped icon's id to its condition text; an unknown id leaves the text empty, but
	 * the popup still opens.
	 */
	private OnClickListener honorClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String honorTip = "";
			int id = v.getId();
			if (id == R.id.iv_honor_1) {
				honorTip = "存活时间<60s";

			} else if (id == R.id.iv_honor_2) {
				honorTip = "排名=1，淘汰=0";

			} else if (id == R.id.iv_honor_3) {
				honorTip = "淘汰≥5";

			} else if (id == R.id.iv_honor_4) {
				honorTip = "排名=1，淘汰≥5";

			} else if (id == R.id.iv_honor_5) {
				honorTip = "恢复量≥20";
			}

			showTip(v, honorTip);
		}
	};

	public PCShahaiBattleRoleSectionViewAdapter(Context context) {
		super(context, R.layout.layout_battle_shahai_role);
	}

	public void setRole(GameRole role) {
		this.role = role;
		refresh();
	}

	public void setFlushInfo(BattleFlushInfo flushInfo) {
		this.flushInfo = flushInfo;
		refresh();
	}

	@Override
	protected void bindHolder(ViewHolder holder, boolean first) {
		super.bindHolder(holder, first);

		holder.setText(R.id.tv_desc, buildFlushText());
		if (role != null) {
			// The game profile's head image is used when present, and otherwise the platform
			// profile's head URL.
			String guildUrl = role.getGameProfile().getHeadUrl();
			String headUrl = TextUtils.isEmpty(guildUrl) ? role.getPlatProfile().headUrl : guildUrl;
			int level = NumberUtils.getIntValue(role.getGameProfile().getLevel());
			TGPImageLoader.displayImage(headUrl, (ImageView) holder.findView(R.id.head_icon), R.drawable.collector_head_icon_default);
			holder.setText(R.id.tv_role_name, role.getGameProfile().getRoleNickName());
			TGPImageLoader.displayImage(MobileBattleUtils.getBigClassImageUrl(level), (ImageView) holder.findView(R.id.level_icon_view), R.drawable.rank_level_default_icon);
			holder.setText(R.id.level_text_view, String.format("Lv%s", level));
			// Honors are marked only when a role is set; without a role the icons keep whatever
			// alpha they already had.
			markHonors(holder);
		}

		if (flushInfo != null) {
			holder.setText(R.id.tv_kill, NumberUtils.integerToString(flushInfo.tar_kill_cnt));
			holder.setText(R.id.tv_survival_time, BattleCommon.formatDuration(NumberUtils.getIntValue(flushInfo.survive_sec)));
		}

		// Listeners are attached on every bind, whatever the role or record, so tips open even
		// when no honor is lit.
		holder.findView(R.id.iv_honor_1).setOnClickListener(honorClickListener);
		holder.findView(R.id.iv_honor_2).setOnClickListener(honorClickListener);
		holder.findView(R.id.iv_honor_3).setOnClickListener(honorClickListener);
		holder.findView(R.id.iv_honor_4).setOnClickListener(honorClickListener);
		holder.findView(R.id.iv_honor_5).setOnClickListener(honorClickListener);
	}

	/**
	 * createTipWindow runs first, so popupWidth already holds this tip's measured width. The popup
	 * is centred horizontally under the anchor and placed 5 dp below it: an anchor at left 100 px
	 * and 60 px wide with a 160 px popup gives x = 100 - (160 - 60) / 2 = 50.
	 */
	public void showTip(View anchor, final String honorTip) {
		final PopupWindow tipWindow = createTipWindow(honorTip);
		Rect anchorRect = ViewUtil.getScreenRect(anchor);
		tipWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, anchorRect.left - (popupWidth - anchor.getWidth()) / 2, anchorRect.bottom + DeviceManager.dpToPx(
				context, 5));
	}

	/**
	 * Starts at 80 dp and is overwritten by the measured tip width whenever measuring gives a
	 * positive value; the last measured width carries over to later taps.
	 */
	private int popupWidth = DeviceManager.dpToPx(getContext(), 80);

	private PopupWindow createTipWindow(String honorTip) {
		TextView tip = new TextView(getContext());
		tip.setTextColor(context.getResources().getColor(R.color.common_color_12));
		tip.setText(honorTip);
		tip.setBackgroundResource(R.drawable.tips_bg);
		tip.setLineSpacing(DeviceManager.dpToPx(getContext(), 5), 1);
		tip.setGravity(Gravity.CENTER);
		tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

		// A measurement that is not positive keeps the previous width.
		int width = ViewUtil.getViewWidth(tip);
		if (width > 0)
			popupWidth = width;

		PopupWindow tipWindow = new PopupWindow(tip, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		tipWindow.setTouchable(true);
		tipWindow.setBackgroundDrawable(new BitmapDrawable());
		tipWindow.setOutsideTouchable(false);
		tipWindow.setFocusable(true);

		return tipWindow;
	}

	/**
	 * Produces " <mode> |<time>", or only the time when the mode name is missing or empty. A start
	 * time that is not positive is shown as "--", and a null record gives an empty string.
	 */
	private String buildFlushText() {
		if (flushInfo == null)
			return "";
		StringBuilder sb = new StringBuilder();

		if (flushInfo.play_mode_name != null && flushInfo.play_mode_name.size() > 0) {
			sb.append(String.format(" %s |", ByteStringUtils.utf8OrEmpty(flushInfo.play_mode_name)));
		}

		if (NumberUtils.getIntValue(flushInfo.starttime) > 0)
			sb.append(BattleCommon.formatTime(NumberUtils.getIntValue(flushInfo.starttime)));
		else
			sb.append("--");
		return sb.toString();
	}

	private void markHonors(ViewHolder holder) {
		resetHonors(holder);
		if (flushInfo == null || CollectionUtils.isEmpty(flushInfo.honorinfo))
			return;
		// Each honor name is compared against five fixed names; names that match none are ignored,
		// and a repeated name only sets the same alpha again.
		for (HonorInfo info : flushInfo.honorinfo) {
			String honorName = ByteStringUtils.utf8OrEmpty(info.honor_name);
			if ("落地成盒".equals(honorName))
				holder.findView(R.id.iv_honor_1).setAlpha(1.0f);
			if ("躺赢".equals(honorName))
				holder.findView(R.id.iv_honor_2).setAlpha(1.0f);
			if ("五连击".equals(honorName))
				holder.findView(R.id.iv_honor_3).setAlpha(1.0f);
			if ("制霸沙海".equals(honorName))
				holder.findView(R.id.iv_honor_4).setAlpha(1.0f);
			if ("好吃不过".equals(honorName))
				holder.findView(R.id.iv_honor_5).setAlpha(1.0f);

		}
	}

	/**
	 * Alpha of each honor icon as captured on the first reset, indexed in the same order as the
	 * ids array in resetHonors.
	 */
	private float[] honorDefaultAlpha;

	/**
	 * Restores each honor icon to the alpha it had before any honor was marked.
	 */
	private void resetHonors(ViewHolder holder) {
		int[] ids = {R.id.iv_honor_1, R.id.iv_honor_2, R.id.iv_honor_3, R.id.iv_honor_4, R.id.iv_honor_5};
		// Captured only once, from the first holder bound, so alphas raised by later marks never
		// become the baseline.
		if (honorDefaultAlpha == null) {
			honorDefaultAlpha = new float[ids.length];
			for (int i = 0; i < ids.length; i++)
				honorDefaultAlpha[i] = holder.findView(ids[i]).getAlpha();
		}
		for (int i = 0; i < ids.length; i++)
			holder.findView(ids[i]).setAlpha(honorDefaultAlpha[i]);
	}
}
