/*
 * Draws one prize tile in the lottery grid: a selection border, an expiry tag, the prize image and
 * its name, or a thanks image for an empty slot. Each constructor inflates the layout, injects the
 * views and hides the border. setData then fills the tile and setSelectedStatus toggles the
 * border.
 */
package com.tencent.qt.sns.activity.info.lottery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;

public class LotteryItemView extends RelativeLayout {

	@InjectView(R.id.img_boreder)
	private ImageView borderImage;
	
	@InjectView(R.id.img_tag)
	private ImageView tagImage;
	
	@InjectView(R.id.img_lottery)
	private ImageView giftImage;

	@InjectView(R.id.tv_lottery_name)
	private TextView nameText;

	public LotteryItemView(Context context) {
		super(context);
		initView();
	}

	public LotteryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LotteryItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

    /**
     * RelativeLayout has this four-argument constructor only from API level 21.
     */
    public LotteryItemView(Context context, AttributeSet attrs, int defStyle, int v) {
        super(context, attrs, defStyle, v);
        initView();
    }

	private void initView(){
		inflate(getContext(), R.layout.view_info_lottery_item, this);
		InjectUtil.inject(this,this);
		
		// Tiles start unselected.
		hideBorder();
	}
	
	private void hideBorder(){
		borderImage.setVisibility(View.INVISIBLE);
	}
	
	public void setData(LotterGift.GiftItem item){
		// A null item or a placeholder item shows the thanks image with no name.
		boolean showThanks = item == null || item.placeholder;
		// Reset on every call, so a reused tile does not keep an earlier tag.
		tagImage.setVisibility(View.GONE);
		
		if(!showThanks){
			nameText.setVisibility(View.VISIBLE);
			nameText.setText(item.name == null?"":item.name);

			// The default icon is set first, so the tile never keeps a previous item's image while
			// loading or when showImage is empty.
			giftImage.setImageResource(R.drawable.image_default_icon);
			if (!StringUtil.isEmpty(item.showImage)) {
				ImageLoader.getInstance().displayImage(item.showImage, giftImage);
			}
			
			if (!StringUtil.isEmpty(item.deadline)) {
				// Checks run in this order and the first match wins; a deadline matching none
				// leaves the tag hidden.
				if (item.deadline.contains("7天")) {
					tagImage.setVisibility(View.VISIBLE);
					tagImage.setImageResource(R.drawable.lottery_tag_7_day);
				} else if (item.deadline.contains("30天")) {
					tagImage.setVisibility(View.VISIBLE);
					tagImage.setImageResource(R.drawable.lottery_tag_30_day);
				} else if (item.deadline.contains("180天")) {
					tagImage.setVisibility(View.VISIBLE);
					tagImage.setImageResource(R.drawable.lottery_tag_180_day);
				}
			}
		} else {
			nameText.setVisibility(View.GONE);
			giftImage.setImageResource(R.drawable.lottery_thxs);
		}
	}

	public void setSelectedStatus(boolean isSelected){
		// INVISIBLE rather than GONE keeps the border's space, so selecting a tile does not shift
		// its layout.
		borderImage.setVisibility(isSelected?View.VISIBLE:View.INVISIBLE);
	}

}
