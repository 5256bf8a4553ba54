/*
 * A prize dialog that shows the prize image and its name, with an optional deadline, plus a close
 * button that dismisses it and a confirm button whose label and click action come from the caller.
 */
package com.tencent.qt.sns.activity.info.lottery;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.utils.ViewUtil;

public class LotteryGiftDialog extends Dialog
{
	private Button confirmButton;


	public LotteryGiftDialog(Context context) {
		this(context,  R.style.CfNoBorderDialogTheme,R.layout.dialog_lottery_gift);
	}


	private LotteryGiftDialog(Context context, int theme, int layoutId) {
		super(context, theme);
		init(context, layoutId);
	}

	private void init(Context context, int layoutId) {
		setContentView(layoutId);
		ViewUtil.setImage((ImageView) findViewById(R.id.img_title_bg),R.drawable.lottery_dialog_title_bg,null);
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Kept so showGift can relabel it and attach the caller's listener.
		confirmButton = (Button)findViewById(R.id.btn_confirm);
	}

	/**
	 * This does not call show(). A null listener keeps any listener set before, and a null item
	 * leaves the image and name as they were. For example, name "Gift" with deadline "D" is shown
	 * as "Gift(D)".
	 */
	public void showGift(String text,View.OnClickListener onClickListener, LotterGift.GiftItem giftItem){
		confirmButton.setText(text);
		if(onClickListener!=null){
			confirmButton.setOnClickListener(onClickListener);
		}

		ImageView giftImage = (ImageView)findViewById(R.id.img_gift);
		TextView tv_giftName = (TextView)findViewById(R.id.iv_gift_name);
		if(giftItem != null){
			String giftName = giftItem.name;
			if(!StringUtil.isEmpty(giftItem.deadline)){
				giftName += "(" + giftItem.deadline + ")";
			}
			tv_giftName.setText(giftName);
			ImageLoader.getInstance().displayImage(giftItem.showImage,giftImage);
		}
	}

	public interface onFinished {}
}
