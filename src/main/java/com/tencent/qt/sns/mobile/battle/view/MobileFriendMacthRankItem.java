/*
 * Binds one row of a friend ranking list from a FriendRankInfo protocol message, using the
 * view-holder pattern for list recycling. bindView reuses a recycled row when its tag is a
 * RankItemHolder; otherwise it inflates a new row and caches the row's child views in a holder.
 * Either way the holder goes into a shared field, and bindData writes into whichever row bindView
 * last prepared, so the two calls must pair up row by row. For the logged-in player's row, the
 * name, avatar and level come from AuthorizeSession instead of the message.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.protocol.cfm_game_proxy_protos.FriendRankInfo;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MobileFriendMacthRankItem {

	private Context context;

	public MobileFriendMacthRankItem(Context context) {
		this.context = context;
	}

	/**
	 * Holds the row most recently prepared by bindView. It stays null until the first bindView
	 * call.
	 */
	private RankItemHolder holder = null;

	public View bindView(View convertView, FriendRankInfo data) {
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof RankItemHolder) {
			holder = (RankItemHolder) convertView.getTag();
		} else {
			holder = new RankItemHolder();
			// The row is inflated with a null parent, so no layout params from the list are
			// attached here.
			convertView = View.inflate(context, R.layout.mobile_friends_match_rank_list_item, null);
			holder.rankTagIcon = (ImageView) convertView.findViewById(R.id.iv_rank_tag);
			holder.userIcon = (ImageView) convertView.findViewById(R.id.iv_user_icon);
			holder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_level);
			
			holder.userNameText = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.levelText = (TextView) convertView.findViewById(R.id.tv_level);
			holder.winRateText = (TextView) convertView.findViewById(R.id.tv_win_rate);
			holder.kdText = (TextView) convertView.findViewById(R.id.tv_kd);
			holder.scoreText = (TextView) convertView.findViewById(R.id.tv_score);
			holder.rankNumText = (TextView) convertView.findViewById(R.id.tv_rank_num);
			
			// Tagging the row lets the next bindView on this recycled view skip the findViewById
			// lookups.
			convertView.setTag(holder);
		}

		bindData(data);
		return convertView;
	}

	/**
	 * Returns quietly when the data or the holder is missing, so a call before any bindView does
	 * nothing.
	 */
	public void bindData(FriendRankInfo data) {
		if (data == null || holder == null) {
			return;
		}
		
		int rankNum = NumberUtils.getIntValue(data.order);
		
		// Color and visibility are reset on every bind because a recycled row may still show the
		// medal from its previous rank. Ranks 1 to 3 get white text over a medal image. Any other
		// rank hides the image but keeps its space, since INVISIBLE is used rather than GONE, and
		// uses dark grey text.
		holder.rankNumText.setTextColor(Color.parseColor("#ffffff"));
		holder.rankTagIcon.setVisibility(View.VISIBLE);
		if (rankNum == 1) {
			holder.rankTagIcon.setBackgroundResource(R.drawable.mobile_rank_1);
		} else if (rankNum == 2) {
			holder.rankTagIcon.setBackgroundResource(R.drawable.mobile_rank_2);
		} else if (rankNum == 3) {
			holder.rankTagIcon.setBackgroundResource(R.drawable.mobile_rank_3);
		} else {
			holder.rankNumText.setTextColor(Color.parseColor("#3f3f3f"));
			holder.rankTagIcon.setVisibility(View.INVISIBLE);
		}
		
		holder.rankNumText.setText(NumberUtils.integerToString(data.order));
		// URLDecoder.decode with a charset name declares UnsupportedEncodingException, which is
		// why this outer try exists.
		try {
			/* head_url 需要先解码 */
			String unCodeHead = data.head_url;
			// The avatar link arrives URL-encoded. A malformed escape throws
			// IllegalArgumentException, which is caught, and the undecoded string is kept.
			if (data.head_url != null) {
				try {
					unCodeHead = URLDecoder.decode(data.head_url, "utf-8");
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			
			String headUrl = unCodeHead;
			
			// The row's openid is compared with the selected platform profile's openid. An empty
			// openid or a missing profile falls through to the message's own fields.
			if(!TextUtils.isEmpty(data.friend_game_openid) 
					&& AuthorizeSession.getInstance().getSelectedPlatProfile() != null
					&& data.friend_game_openid.equals(AuthorizeSession.getInstance().getSelectedPlatProfile().openId)){
				/* 是当前登录用户，头像、昵称和等级从session获取 */
				headUrl = AuthorizeSession.getInstance().getSelectedPlatProfile().headUrl;
				
				holder.userNameText.setText(AuthorizeSession.getInstance().getSelectedGameProfile().getRoleNickName());
				// For the player's own row the level icon comes from the game profile's rank URL.
				// Every other row builds it from the numeric level.
				ImageLoader.getInstance().displayImage(AuthorizeSession.getInstance().getSelectedGameProfile().getRankUrl(), holder.levelIcon);
				holder.levelText.setText(String.format("Lv%d",
						NumberUtils.getIntValue(AuthorizeSession.getInstance().getSelectedGameProfile().getProfile().level)));
			} else {
				holder.userNameText.setText(ByteStringUtils.utf8OrEmpty(data.nick_name));
				ImageLoader.getInstance().displayImage(MobileBattleUtils.getBigClassImageUrl(NumberUtils.getIntValue(data.level)), holder.levelIcon); // 游戏等级图片
				holder.levelText.setText(String.format("Lv%d", NumberUtils.getIntValue(data.level)));
			}
			
			/* 头像链接不为空时加载头像 */
			if(!TextUtils.isEmpty(headUrl)){
				ImageLoader.getInstance().displayImage(headUrl, holder.userIcon);
			} else {
				holder.userIcon.setImageDrawable(null);
			}
			
			// win_rate is a fraction scaled to a percentage, so 0.5634 shows as "56.34%". The %%
			// prints a literal percent sign.
			holder.winRateText.setText(String.format("%.2f%%", NumberUtils.getFloatValue(data.win_rate)*100.0F));
			// k_d is formatted directly to two decimals, so 1.5 shows as "1.50".
			holder.kdText.setText(String.format("%.2f", data.k_d));
			holder.scoreText.setText(NumberUtils.integerToString(data.composite_score));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Caches the child views of one row and is stored as that row's tag.
	 */
	static class RankItemHolder {
		ImageView rankTagIcon;     //名次标签图标
		ImageView userIcon;
		ImageView levelIcon;
		
		TextView userNameText;     //用户昵称	
		TextView levelText;         //用户等级级别
		TextView winRateText; //胜率
		TextView kdText;      //kd
		TextView scoreText;   //综合得分
		TextView rankNumText; //名次
	}
}
