/*
 * Shows a user's profile card in a dialog: the adapter inflates the card and bindProfile hands it
 * the contact and VIP data, which it turns into avatar, gender icon, nickname with VIP badge,
 * city, age and signature. The view is built in onCreate and can be closed with the close icon,
 * the back key or a touch outside.
 */
package com.tencent.qt.sns.mobile.v3;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.dslist.ViewAdapter;
import com.tencent.dslist.ViewHolder;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.db.user.CFVipUser;
import com.tencent.qt.sns.utils.UserUtils;
import com.tencent.sns.im.model.proxyimpl.SNSContact;

public class PCSNSUserProfileDialog extends AlertDialog
{
	@NonNull
	private final UserProfileAdapter profileAdapter;

	public PCSNSUserProfileDialog(Context context)
	{
		super(context);
		profileAdapter = new UserProfileAdapter(getContext());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupView();
	}

	private void setupView()
	{
		// The adapter builds the card without a parent view, and that view becomes the dialog
		// content.
		View profileView = profileAdapter.createView((ViewGroup) null, true);
		InjectUtil.inject(this, profileView);
		setContentView(profileView);
		setCancelable(true);
		setCanceledOnTouchOutside(true);


		View closeIconView = profileView.findViewById(R.id.close_view);
		// Dismisses through SafeClickListener's onClicked rather than a plain click handler.
		closeIconView.setOnClickListener(new SafeClickListener()
		{
			@Override
			protected void onClicked(View v)
			{
				dismiss();
			}
		});
	}

	public void bindProfile(SNSContact contact, CFVipUser vipUser)
	{
		// Stores both values and refreshes the card.
		profileAdapter.setProfile(contact, vipUser);
	}

	private static class UserProfileAdapter extends ViewAdapter
	{
		private SNSContact contact;
		private CFVipUser vipUser;

		/**
		 * VIP levels 1 to 6 have their own badge; getVipIconRes falls back to level 0 for any
		 * other value.
		 */
		private static SparseIntArray vipIconMap = new SparseIntArray()
		{
			{
				put(1, R.drawable.ic_vip1);
				put(2, R.drawable.ic_vip2);
				put(3, R.drawable.ic_vip3);
				put(4, R.drawable.ic_vip4);
				put(5, R.drawable.ic_vip5);
				put(6, R.drawable.ic_vip6);
			}
		};

		public UserProfileAdapter(Context context)
		{
			super(context, R.layout.layout_pc_sns_user_profile_dialog);
		}

		public void setProfile(SNSContact contact, CFVipUser vipUser)
		{
			this.contact = contact;
			this.vipUser = vipUser;
			refresh();
		}

		@NonNull
		private String getAvatarUrl()
		{
			// Each getter returns an empty or zero value when no contact is bound, so binding
			// never has to check for null.
			return contact != null ? StringUtil.nullToEmpty(contact.getHeadUrl(0)) : "";
		}

		private boolean isMale()
		{
			// Only gender 1 counts as male; any other value, or no contact, shows the female icon.
			return contact != null && contact.gender == 1;
		}

		private int getAge()
		{
			return contact != null ? contact.getAge() : 0;
		}

		@NonNull
		private String getNickName()
		{
			return contact != null ? StringUtil.nullToEmpty(contact.userName) : "";
		}

		@NonNull
		private String getSignature()
		{
			return contact != null ? StringUtil.nullToEmpty(contact.userTips) : "";
		}

		@NonNull
		private String getCityName()
		{
			return contact != null ? StringUtil.nullToEmpty(UserUtils.getLocationText(contact)) : "";
		}

		@DrawableRes
		private int getVipIconRes()
		{
			// Non-VIP users and VIP levels outside the map both get the level 0 badge.
			if (vipUser != null && vipUser.isVip)
			{
				return vipIconMap.get(vipUser.level, R.drawable.ic_vip0);
			}
			return R.drawable.ic_vip0;
		}

		@Override
		protected void bindHolder(ViewHolder holder, boolean itemChanged)
		{
			TGPImageLoader.displayImage(getAvatarUrl(), (ImageView) holder.findView(R.id.pic_view), R.drawable.image_default_icon);
			holder.setImageResource(R.id.gender_view, isMale() ? R.drawable.icon_male : R.drawable.icon_female);

			TextView nickNameAndVIPFlagView = (TextView) holder.findView(R.id.nick_name_and_vip_flag_view);
			nickNameAndVIPFlagView.setText(getNickName());
			// The VIP badge is drawn to the right of the nickname in the same text view.
			nickNameAndVIPFlagView.setCompoundDrawablesWithIntrinsicBounds(0, 0, getVipIconRes(), 0);

			holder.setText(R.id.city_view, getCityName());
			// The age is always shown, as 0 when no contact is bound, followed by a fixed suffix.
			holder.setText(R.id.age_view, String.format("%s岁", getAge()));
			holder.setText(R.id.sign_view, getSignature());
		}
	}
}
