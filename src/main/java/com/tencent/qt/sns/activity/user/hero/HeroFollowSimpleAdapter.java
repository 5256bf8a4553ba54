/*
 * Fills one row of a follow list. The name, fans count and follow or followed button come from the
 * FollowUserInfo, and the head image comes from the User that DataCenter holds locally for its
 * openId. A row whose data object is null is left untouched, so a recycled view keeps the previous
 * row's content.
 */
package com.tencent.qt.sns.activity.user.hero;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;

public class HeroFollowSimpleAdapter extends ListAdapter<HeroFollowSimpleAdapter.DataViewHolder, FollowUserInfo> {

    @Override
    public void bindView(DataViewHolder holder, FollowUserInfo data, int position) {
        if (data != null) {
            if (data.openId != null) {
                // Reads the user only from the local cache. A user not cached yet gets the head
                // image cleared.
                User user = DataCenter.getInstance().getUser(data.openId, null, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL);
                bindUserInfo(holder, user);
            }

            // Runs after bindUserInfo, so the nickname replaces the show name that method just
            // set.
            holder.gameNameText.setText(data.nickname);
            // The label is the fans-count prefix followed by the raw number, e.g. 粉丝数:12 for 12
            // fans.
            holder.fansCountText.setText("粉丝数:" + data.fansCount);
            // Only 0 means not followed, which gives a filled orange button with white 关注
            // (follow); any other value gives the bordered button with orange 已关注 (followed).
            if (data.followState == 0) {
                holder.operateButton.setBackgroundResource(R.drawable.cf_dark_orange_btn);
                holder.operateButton.setTextColor(0xffffffff);
                holder.operateButton.setText("关注");
            } else{
                holder.operateButton.setBackgroundResource(R.drawable.orange_border_btn_selector);
                holder.operateButton.setTextColor(0xffe96639);
                holder.operateButton.setText("已关注");
            }

            holder.operateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }
    }

    /**
     * For a null user the head image is cleared and the name is left as it was.
     */
    void bindUserInfo(DataViewHolder holder, User data) {
        if (data != null) {
            ImageLoader.getInstance().displayImage(data.getHeadUrl(0), holder.headImage);
            holder.gameNameText.setText(data.getShowName());
        } else {
            ImageLoader.getInstance().displayImage(null, holder.headImage);
        }
    }

    @ContentView(layoutId = R.layout.listitem_follow_simple)
    public static class DataViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.iv_head)
        ImageView headImage;
        @InjectView(viewId = R.id.tv_game_name)
        TextView gameNameText;
        @InjectView(viewId = R.id.tv_fans_count)
        TextView fansCountText;
        @InjectView(viewId = R.id.btn_operate)
        TextView operateButton;
    }
}
