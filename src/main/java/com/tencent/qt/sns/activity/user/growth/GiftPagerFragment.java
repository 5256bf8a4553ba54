/*
 * Shows a member's upgrade gifts in a horizontal scroller and lets the user open a claim dialog
 * for a gift. setupContent creates the adapter and wires item clicks. setGifts then replaces the
 * adapter data and records the level that later dialogs use. A tap on any gift whose status is not
 * 4 opens an UpgradeGiftDialog. When the claim succeeds, a GiftStatusUpdateEvent carrying the
 * returned gifts and the recorded level is posted through NotificationCenter. bindView turns each
 * status code into a distinct button text, background, colour and click behaviour.
 */
package com.tencent.qt.sns.activity.user.growth;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.component.base.CFFragment;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.batch_getgift_source;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.uicomponent.CustomHScrollView;

import java.util.ArrayList;
import java.util.List;

public class GiftPagerFragment extends CFFragment {
    private CustomHScrollView giftList;

    /**
     * Created in setupContent; it is null before that.
     */
    private GiftAdapter adapter;
    /**
     * Starts from ZoneManager's current zone and is overwritten by every setGifts call.
     * showUpgradeDialog passes it to the dialog and copies it into the posted event.
     */
    private int userLevel = ZoneManager.getInstance().getCurrentZone();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gift_pager;
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        // giftList has to be looked up here because setupContent hands it the adapter and the
        // click listener.
        giftList = (CustomHScrollView) contentView.findViewById(R.id.lv_gift);
    }

    @Override
    protected void setupContent() {
        super.setupContent();

        adapter = new GiftAdapter();
        giftList.setAdapter(adapter);
        giftList.setOnItemClickListener(new CustomHScrollView.OnItemClickListener() {
            @Override
            public void onItemClick(View parent, View view, int position, long id) {
                if (adapter != null) {
                    UpgradeGift gift = adapter.getItem(position);
                    // Status 4 items never open the dialog, which matches bindView removing the
                    // icon's click listener for that status.
                    if (gift.status != 4) {
                        adapter.showUpgradeDialog(gift);
                    }
                }
            }
        });
    }

    /**
     * Must be called after setupContent has created the adapter. The gifts are copied into a new
     * list, so later changes to the caller's list do not reach the adapter, although the gift
     * objects are shared. A null list keeps the current data, but the level is still updated.
     */
    public void setGifts(ArrayList<UpgradeGift> gifts, int level) {
        if (gifts != null) {
            ArrayList<UpgradeGift> newGifts = new ArrayList<>();
            newGifts.addAll(gifts);
            adapter.setData(newGifts);
        }
        userLevel = level;
    }

    @ContentView(layoutId = R.layout.listitem_growth_gift)
    public static class GiftViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.iv_gift)
        ImageView giftIcon;
        @InjectView(viewId = R.id.tv_title)
        TextView titleText;
        @InjectView(viewId = R.id.btn_operate)
        TextView actionButton;
    }

    class GiftAdapter extends ListAdapter<GiftViewHolder, UpgradeGift> {
        @Override
        public void bindView(GiftViewHolder holder, UpgradeGift gift, int position) {
            if (gift != null) {
                ImageLoader.getInstance().displayImage(gift.imgUrl, holder.giftIcon);
                // For example, level 3 and name X give "L3.X".
                holder.titleText.setText("L" + gift.level + "." + gift.name);

                if (gift.status == 4) {
                    holder.giftIcon.setOnClickListener(null);
                }

                // Status 1 gets the orange bordered style and no button listener.
                if (gift.status == 1) {//已领取
                    holder.actionButton.setText("\u5df2\u9886\u53d6");
                    holder.actionButton.setBackgroundResource(R.drawable.orange_border_btn_selector);
                    holder.actionButton.setTextColor(0xffe96639);
                    holder.actionButton.setOnClickListener(null);
                } else if (gift.status == 3) {
                    // Status 3 shows an "L"-prefixed level text with no background and orange
                    // text.
                    holder.actionButton.setText("L" + gift.level +"\u89e3\u9501");
                    // setBackground exists only from API 16; older releases must use the
                    // deprecated setBackgroundDrawable to clear the background.
                    if (Build.VERSION.SDK_INT >= 16) {
                        holder.actionButton.setBackground(null);
                    }else{
                        holder.actionButton.setBackgroundDrawable(null);
                    }
                    holder.actionButton.setTextColor(0xffe96639);
                    holder.actionButton.setOnClickListener(null);
                } else if (gift.status == 2) {
                    holder.actionButton.setText("\u9886\u53d6");
                    holder.actionButton.setBackgroundResource(R.drawable.cf_dark_orange_btn);
                    holder.actionButton.setTextColor(Color.WHITE);
                } else {//敬请期待
                    holder.titleText.setText("\u656c\u8bf7\u671f\u5f85");
                    holder.actionButton.setText("L" + gift.level +"\u89e3\u9501");
                    if (Build.VERSION.SDK_INT >= 16) {
                        holder.actionButton.setBackground(null);
                    }else{
                        holder.actionButton.setBackgroundDrawable(null);
                    }
                    holder.actionButton.setTextColor(0xffe96639);
                    holder.actionButton.setOnClickListener(null);
                    holder.giftIcon.setImageResource(R.drawable.gift_un_release);
                }
            }
        }

        void showUpgradeDialog(UpgradeGift giftInfo) {
            // No dialog is built once the hosting activity is gone, because the dialog needs
            // getActivity(). The level used is userLevel as it stands at tap time.
            if (!isActivityGone()) {
                UpgradeGiftDialog dialog = UpgradeGiftDialog.createForGift(userLevel, giftInfo, "L" + giftInfo.level + "\u7ea7\u5347\u7ea7\u793c\u5305",getActivity(), batch_getgift_source.FROM_MY_GROUTH_PAGE);
                dialog.setCallback(new CommonCallback<List<UpgradeGift>>() {
                    @Override
                    public void onResult(boolean success, List<UpgradeGift> upgradeGifts) {
                        // A failed claim posts nothing, so subscribers keep the gift states they
                        // already have.
                        if (success) {
                            // 当前等级的礼包数据改变了状态，因此发送消息刷新
                            GiftStatusUpdateEvent event = new GiftStatusUpdateEvent();
                            event.gifts = upgradeGifts;
                            event.level = userLevel;
                            NotificationCenter.getInstance().post(event);
                        }
                    }
                });
                dialog.display();
            }
        }
    }
}
