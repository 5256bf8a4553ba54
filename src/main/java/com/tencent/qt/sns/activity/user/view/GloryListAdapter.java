/*
 * Adapter for a list of glory screenshots: each row shows the picture, a "kill text | mode"
 * caption and the month and day. setData also builds parallel arrays of URLs, captions and ids
 * from the same list. Tapping a picture opens the gallery at that row's index over those arrays,
 * through the fragment's activity.
 */
package com.tencent.qt.sns.activity.user.view;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ImgGalleryData;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.user.glory.GloryImgGalleryActivity;
import com.tencent.qt.sns.activity.user.glory.GloryListLoader;
import com.tencent.qt.sns.mobile.v3.PCBattleCommon;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qtcf.step.CFContext;

import java.util.List;

public class GloryListAdapter extends ListAdapter<GloryListAdapter.ViewHolder, GloryListLoader.GlorypicItem> {
	private String[] imageUrls = null;
	private String[] imageDescs = null;
	private Fragment fragment = null;
	/**
	 * Half the screen width left after 35dp, scaled by 220/340; e.g. at 1080px wide and density 3:
	 * (1080 - 105) / 2 = 487.5, times 220/340 = 315.4, cast to 315.
	 */
	private int itemHeight = (int) ((DeviceManager.getScreenWidth(CFContext.getContext())
			- DeviceManager.dpToPx(CFContext.getContext(), 35.0F)) / 2.0F * 220.0F / 340.0F); // 图片高度

	private int[] imageIds = null;

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public int getExtraHeight() {
		return itemHeight;
	}

	/**
	 * Also keeps each picture's URL, title and id for the gallery that a tap opens.
	 */
	@Override
	public void setData(List<GloryListLoader.GlorypicItem> data) {
		// A null list is treated as empty, leaving zero-length arrays.
		int count = data == null ? 0 : data.size();
		imageUrls = new String[count];
		imageDescs = new String[count];
		imageIds = new int[count];
		for (int i = 0; i < count; i++) {
			GloryListLoader.GlorypicItem item = data.get(i);
			imageUrls[i] = item.getImageUrl();
			imageDescs[i] = getKillText(item.kill, item.reason) + " | "
					+ PCBattleCommon.modeNames[Math.min(item.battleMode, PCBattleCommon.modeNames.length - 1)];
			imageIds[i] = item.id;
		}
		super.setData(data);
	}

	@Override
	public void bindView(final ViewHolder holder, final GloryListLoader.GlorypicItem item, final int position) {
		// 图片
		TGPImageLoader.displayImage(item.getImageUrl(), holder.image, R.drawable.image_default_icon);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing before setData or setFragment, or once the fragment is detached
                // from its activity.
                if (imageDescs == null || imageUrls == null || fragment == null || fragment.getActivity() == null) {
                    return;
                }
                // position is the row index, which matches the array index because both come from
                // the list given to setData.
                ImgGalleryData imgs = new ImgGalleryData(position, imageUrls, imageDescs, imageIds);
                GloryImgGalleryActivity.start(fragment.getActivity(), imgs, "荣誉截图");
            }
        });
		// 时间
		String gameTime = String.format("%02d-%02d", item.month, item.day);
		String what = getKillText(item.kill, item.reason);
		int modeIndex = item.battleMode;
		if (modeIndex >= PCBattleCommon.modeNames.length) {
			modeIndex = PCBattleCommon.modeNames.length - 1;
		}
		String mode = PCBattleCommon.modeNames[modeIndex];
		holder.title.setText(what + " | " + mode);
		holder.time.setText(gameTime);
		// 调整大小
		LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
		// Sets the image height to itemHeight on each bind; the params object is changed in place.
		if (linearLayoutParams.height != itemHeight) {
			linearLayoutParams.height = itemHeight;
		}
	}

	/**
	 * Kill counts above 6 give "超神", and counts from 1 to 6 give e.g. "3杀". At zero the honor code
	 * picks the label, and any code other than 1, 2, 4 or 8 gives "手动". A negative count gives an
	 * empty string.
	 */
	public static String getKillText(int kill, int honor) {
		String what = "";
		if (kill > 0) {
			what = (kill > 6 ? "超神" : kill + "杀");
		} else if (kill == 0) {
			switch (honor) {
			case 1:
				what = "灭队";
				break;
			case 2:
				what = "战神";
				break;
			case 4:
				what = "首杀";
				break;
			case 8:
				what = "ACE/MVP";
				break;
			default:
				what = "手动";
				break;
			}
		} else {
			what = "";
		}
		return what;
	}

	@ContentView(layoutId = R.layout.listitem_groly_item_for_userinfo)
	public static class ViewHolder extends BaseViewHolder {
		@InjectView(viewId = R.id.imageView1)
		ImageView image;
		@InjectView(viewId = R.id.textView2)
		TextView title;
		@InjectView(viewId = R.id.textView3)
		TextView time;
	}
}
