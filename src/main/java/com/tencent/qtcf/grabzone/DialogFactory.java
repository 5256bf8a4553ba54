/*
 * Builds preconfigured CommonDialog instances for the grab-zone screens. Each static method
 * creates a new dialog on the given Context, sets its content from a layout or from views built in
 * code, and sets how strongly the window behind is dimmed. Some methods also attach dismiss
 * buttons or cancel rules. None of these methods calls show, and no state is kept between calls.
 * Callers get the dialog back and fill or wire any remaining views by the ids their layout
 * defines.
 */
package com.tencent.qtcf.grabzone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.SafeClickListener;

public class DialogFactory {

    /**
     * Dim 0 leaves the screen behind fully visible. The layout must contain a TextView with id
     * content; otherwise findViewById returns null and setText throws a NullPointerException.
     */
    public static CommonDialog createLittleTipsDialog(Context context, CharSequence content) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setContentView(R.layout.dialog_little_tips);
        dialog.setDimAmount(0.0F);
        TextView conView = (TextView)dialog.findViewById(R.id.content);
        conView.setText(content);
        return dialog;
    }

    public static CommonDialog createAwardTipsDialog(Context context,int resId) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setContentView(R.layout.dialog_award_tips);
        dialog.setDimAmount(0.0F);
        ImageView conView = (ImageView) dialog.findViewById(R.id.content_image);
        // Only a positive resource id replaces the image. A value of 0 or below keeps whatever
        // image the layout defines.
        if(resId > 0)
        {
            conView.setImageResource(resId);
        }
        return dialog;
    }

    public static CommonDialog createChatRoomDialog(Context context) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setContentView(R.layout.dialog_creat_chat_room);
        dialog.setDimAmount(0.0F);
        return dialog;
    }

    public static CommonDialog createLotteryDialog(Context context) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setContentView(R.layout.dialog_lottery);
        dialog.setDimAmount(0.5F);
        return dialog;
    }

    public static CommonDialog createLotteryResultDialog(Context context) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setContentView(R.layout.dialog_lottery_result);
        dialog.setDimAmount(0.8F);
        return dialog;
    }

    public static CommonDialog createLotteryTicketDialog(Context context) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setContentView(R.layout.dialog_lottery_get_ticket);
        dialog.setDimAmount(0.5F);
        return dialog;
    }

    /**
     * Dim 0.8 darkens the screen behind much more than the tip dialogs, which use 0, and the
     * lottery dialogs, which use 0.5.
     */
    public static CommonDialog createChestDialog(Context context) {
        CommonDialog dialog = new CommonDialog(context);
        // The content is built in code rather than inflated. Callers find the image through
        // R.id.iv_chest and must set its picture themselves.
        FrameLayout layout = new FrameLayout(context);
        layout.setId(R.id.chest_view);
        ImageView chestView = new ImageView(context);
        chestView.setId(R.id.iv_chest);
        layout.addView(chestView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(layout);
        dialog.setDimAmount(0.8F);
        // The back key cannot close this dialog, so the caller is responsible for dismissing it.
        dialog.setCancelable(false);
        return dialog;
    }

    //活动中奖
    public static CommonDialog createActivityResultDialog(Context context,int activityID,String name,String expire)
    {
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setContentView(R.layout.activity_lottery_result_view);
        // Activity id 2 stretches the dialog to the full screen width reported by DeviceManager.
        // Every other id keeps the dialog's default width.
        if(activityID == 2){//红包活动
            dialog.setWidth((int) DeviceManager.getScreenWidth(context) );
        }

        View view = dialog.findViewById(R.id.activity_view);
        TextView title = (TextView) dialog.findViewById(R.id.tv_activity_title);
        // Only id 1 gets the egg background and the first title. Every other id, including 2 and
        // unknown values, gets the hongbao background and the second title.
        if(activityID == 1){
            view.setBackgroundResource(R.drawable.egg_bg);
            title.setText("恭喜你！戳中CF圣诞礼包一份！");
        }else{
            view.setBackgroundResource(R.drawable.activity_hongbao_bg);
            title.setText("恭喜你，获得新年红包一个！");
        }
        TextView tvName = (TextView) dialog.findViewById(R.id.tv_name);
        TextView tvTime = (TextView) dialog.findViewById(R.id.tv_time);
        tvName.setText(name);
        tvTime.setText(expire);
        Button okBt = (Button) dialog.findViewById(R.id.btn_ok);
        // The listener captures the final local dialog, so pressing OK closes this same instance.
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setDimAmount(0.8F);
        return dialog;
    }

    //活动辅助
    public static CommonDialog createEventHelperDialog(Context context)
    {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setContentView(R.layout.dialog_event_helper);
        dialog.setDimAmount(0.8F);
        return dialog;
    }

	public static CommonDialog createVoucherSignDialog(Context context) {
		final CommonDialog dialog = new CommonDialog(context);
		dialog.setContentView(R.layout.dialog_voucher_sign);
		dialog.setDimAmount(0.5F);

		// dialog_voucher_sign must contain btn_close. A click on it simply dismisses the dialog.
		dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;
	}

	public static CommonDialog createChooseListDialog(Context context) {
		CommonDialog dialog = new CommonDialog(context);
		dialog.setContentView(R.layout.dialog_choose_list);
		dialog.setDimAmount(0.5F);
		// Touching outside the window cancels the dialog, unlike the other factories, which leave
		// this at its default.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public static CommonDialog createConfirmExchangeDialog(Context context, String goodsName) {
		final CommonDialog dialog = new CommonDialog(context);
		dialog.setContentView(R.layout.dialog_confirm_exchange);

		TextView tvGoodsName = (TextView) dialog.findViewById(R.id.tv_goods_name);
		tvGoodsName.setText(goodsName);

		// Requires a selected game profile in the AuthorizeSession singleton. The role and area
		// text is captured when the dialog is built, not when it is shown.
		String roleName = AuthorizeSession.getInstance().getSelectedGameProfile().getRoleAndAreaName();
		TextView tvRoleName = (TextView) dialog.findViewById(R.id.tv_role_name);
		tvRoleName.setText(roleName);

		dialog.findViewById(R.id.btn_close).setOnClickListener(new SafeClickListener() {
			@Override
			protected void onClicked(View v) {
				dialog.dismiss();
			}
		});

		// This id comes from a different module's R class, so dialog_confirm_exchange must contain
		// a view with that id.
		dialog.findViewById(com.tencent.chip.R.id.btn_cancel).setOnClickListener(new SafeClickListener() {
			@Override
			protected void onClicked(View v) {
				dialog.dismiss();
			}
		});

		dialog.setDimAmount(0.8F);
		// Back presses cannot close the dialog. No confirm action is wired here, so the caller
		// must attach its own listener to the confirm control.
		dialog.setCancelable(false);
		return dialog;
	}
}
