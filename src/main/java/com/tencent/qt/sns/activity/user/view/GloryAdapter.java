package com.tencent.qt.sns.activity.user.view;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ImgGalleryData;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.activity.user.glory.GloryImgGalleryActivity;
import com.tencent.qt.sns.activity.user.glory.GloryListLoader;
import com.tencent.qt.sns.mobile.v3.PCBattleCommon;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qtcf.step.CFContext;

import java.util.List;

/**
 * Glory screenshots of the history page in one row; a tapped picture opens the gallery of all
 * loaded pictures at that one.
 */
public class GloryAdapter extends ListAdapter<GloryListAdapter.ViewHolder, GloryListLoader.GlorypicItem> {
    private Fragment fragment;
    private String[] imageUrls = new String[0];
    private String[] imageDescs = new String[0];
    private int[] imageIds = new int[0];
    /**
     * Picture height: (screen width - 35dp) / 2 * 220 / 340, one of two columns at 340:220.
     */
    private final int itemHeight = (int) ((DeviceManager.getScreenWidth(CFContext.getContext())
            - DeviceManager.dpToPx(CFContext.getContext(), 35.0F)) / 2.0F * 220.0F / 340.0F);

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public int getExtraHeight() {
        return itemHeight;
    }

    @Override
    public void setData(List<GloryListLoader.GlorypicItem> data) {
        int count = data == null ? 0 : data.size();
        imageUrls = new String[count];
        imageDescs = new String[count];
        imageIds = new int[count];
        for (int i = 0; i < count; i++) {
            GloryListLoader.GlorypicItem item = data.get(i);
            imageUrls[i] = item.getImageUrl();
            imageDescs[i] = describe(item);
            imageIds[i] = item.id;
        }
        super.setData(data);
    }

    private static String describe(GloryListLoader.GlorypicItem item) {
        int modeIndex = Math.max(0, Math.min(item.battleMode, PCBattleCommon.modeNames.length - 1));
        return GloryListAdapter.getKillText(item.kill, item.reason) + " | " + PCBattleCommon.modeNames[modeIndex];
    }

    @Override
    public void bindView(GloryListAdapter.ViewHolder holder, GloryListLoader.GlorypicItem item, final int position) {
        if (item == null) {
            return;
        }
        TGPImageLoader.displayImage(item.getImageUrl(), holder.image, R.drawable.image_default_icon);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment == null || fragment.getActivity() == null || position >= imageUrls.length) {
                    return;
                }
                GloryImgGalleryActivity.start(fragment.getActivity(),
                        new ImgGalleryData(position, imageUrls, imageDescs, imageIds), "荣誉截图");
            }
        });
        holder.title.setText(describe(item));
        holder.time.setText(String.format("%02d-%02d", item.month, item.day));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
        if (params.height != itemHeight) {
            params.height = itemHeight;
        }
    }
}
