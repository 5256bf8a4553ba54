/*
 * Shows the VIP benefits to a user who is not a member, as a grid filled from
 * VipItem.createMainItems. Tapping a cell opens a popup just below that cell, and the popup's
 * layout and text depend on the item's type. Only one popup is tracked at a time: createPopup
 * closes the previous one before it builds and stores the new one, and showItemPopup then places
 * it. The tapped cell stays selected while its popup is open. The title bar button opens the
 * growth rules screen.
 */
package com.tencent.qt.sns.activity.user.vip;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.discover.DiscoverUtils;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

public class CFNotVipActivity extends TitleBarActivity {
    public static void start(Context context){
        context.startActivity(new Intent(context, CFNotVipActivity.class));
    }

    @Override
    public void initContentView() {
        super.initContentView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Fills the @InjectView fields, including vipContentGrid; initData calls methods on
        // vipContentGrid, so those fields must already be filled by the time it runs.
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cf_not_vip;
    }

    @InjectView(viewId = R.id.grid_vip_content)
    private GridView vipContentGrid;

    private PopupWindow popupWindow;

    /**
     * One adapter instance is shared: initData gives it to the grid, and showItemPopup reads item
     * types back from it by grid position.
     */
    private NotVipItemAdapter adapter = new NotVipItemAdapter();
    @Override
    protected void initData() {
        super.initData();

        vipContentGrid.setAdapter(adapter);

        // The list order fixes each item's grid position, and that position decides which column
        // background its popup gets.
        adapter.setData(VipItem.createMainItems());

        vipContentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showItemPopup(view, position);
            }
        });

        onInvite();
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("CFVIP");

        addLeftTextButton("成长规则", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CFVipRuleActivity.start(CFNotVipActivity.this);
            }
        });
    }

    private void onInvite(){
    }

    /**
     * Places the popup's top edge right under the tapped cell, centred horizontally in the grid's
     * window; for example, a cell at window y 400 with height 120 gives y 520.
     */
    protected void showItemPopup(final View anchor, int position) {
        final PopupWindow popup = createPopup(anchor, position, adapter.getItem(position).type);
        int[] locations = new int[2];
        anchor.getLocationInWindow(locations);
        int y = locations[1] + anchor.getHeight();
        // Marking the cell selected before showing the popup, and clearing it on dismiss, keeps
        // the cell highlighted only while its popup is open, however the popup gets closed.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setSelected(false);
            }
        });
        anchor.setSelected(true);
        popup.showAtLocation(vipContentGrid, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, y);
    }

    /**
     * Clearing the field after dismissing means a second call does nothing.
     */
    private void dismissPopup(){
        if(popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Builds and records the popup for one item; it closes any earlier popup first, so popupWindow
     * only ever refers to the one on screen. EXP, SHOP, GROW and PREVILEGE have their own layouts,
     * and every other type, including 0, uses the generic layout.
     */
    private PopupWindow createPopup(View anchor, int position, int type){
        dismissPopup();
        View layout = null;
        switch (type){
            case VipItem.ITEM_EXP:
                layout = getLayoutInflater().inflate(R.layout.popup_cf_vip_item_exp, null);
                break;
            case VipItem.ITEM_SHOP:
                layout = getLayoutInflater().inflate(R.layout.popup_cf_vip_item_shop, null);
                break;
            case VipItem.ITEM_GROW:
                layout = getLayoutInflater().inflate(R.layout.popup_cf_vip_item_grow, null);
                break;
            case VipItem.ITEM_PREVILEGE:
                layout = getLayoutInflater().inflate(R.layout.popup_cf_vip_item_previlege, null);
                break;
            default:
                layout = getLayoutInflater().inflate(R.layout.popup_cf_vip_item, null);
                break;
        }


        // BULLET, EXIT, REWARD and KICK share the generic layout, so their name and description
        // are set here. SHOP also gets its text here, and its layout must contain R.id.button.
        if(type == VipItem.ITEM_BULLET){
            ((TextView)layout.findViewById(R.id.tv_vip_item_name)).setText("弹匣加成：");
            ((TextView)layout.findViewById(R.id.tv_cf_item_description)).setText("用户成为会员后，所有武器的弹匣数+1。");
        }else if(type == VipItem.ITEM_SHOP){
            ((TextView)layout.findViewById(R.id.tv_vip_item_name)).setText("专用商城：");
            ((TextView)layout.findViewById(R.id.tv_cf_item_description)).setText("可购买仅限会员才可以购买的道具。");
            layout.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the item centre with a null second argument, the same call the member
                    // screen makes for its shop cell.
                    DiscoverUtils.openDaojuCenter((Context) CFNotVipActivity.this, (String) null);
                }
            });
        }else if(type == VipItem.ITEM_EXIT){
            ((TextView)layout.findViewById(R.id.tv_vip_item_name)).setText("中途退出：");
            ((TextView)layout.findViewById(R.id.tv_cf_item_description)).setText("CF会员身份中途退出将不在个人记录的“礼仪”处记录中途退出的次数。");
        }else if(type == VipItem.ITEM_REWARD){
            ((TextView)layout.findViewById(R.id.tv_vip_item_name)).setText("奖励加成：");
            ((TextView)layout.findViewById(R.id.tv_cf_item_description)).setText("根据具体的活动，针对不同等级的会员不同权限，以及额外奖励加成。");
        }else if(type == VipItem.ITEM_KICK){
            ((TextView)layout.findViewById(R.id.tv_vip_item_name)).setText("强制踢人：");
            ((TextView)layout.findViewById(R.id.tv_cf_item_description)).setText("游戏中可发起将其他玩家踢出的投票。");
        }
        // The popup's arrow points to the column of the tapped cell
        if(position%3 == 0){
            // With three cells per row, position 3 is the left column, 4 the middle and 5 the
            // right.
            layout.setBackgroundResource(R.drawable.bg_cf_vip_pupup_left);
        }else if(position%3 == 2){
            layout.setBackgroundResource(R.drawable.bg_cf_vip_pupup_right);
        }else{
            layout.setBackgroundResource(R.drawable.bg_cf_vip_popup);
        }
        // The popup is 10dp narrower than the grid, and its height follows its content.
        int offset = DeviceManager.dpToPx(this, 10.0F);
        popupWindow = new PopupWindow(layout, vipContentGrid.getWidth() - offset, ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a background drawable for outside touches to dismiss it, so an empty
        // BitmapDrawable is set together with focusable and outside-touchable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Applies the focus and touch settings to the window just configured.
        popupWindow.update();
        return popupWindow;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds only the plain label and icon; this screen does not add the level-based experience
     * bonus.
     */
    static class NotVipItemAdapter extends ListAdapter<DataViewHolder, VipItem>{

        @Override
        public void bindView(DataViewHolder viewHolder, VipItem item, int position) {
            viewHolder.descriptionText.setText(item.label);
            viewHolder.iconView.setImageResource(item.iconRes);
        }
    }

    @ContentView(layoutId = R.layout.listitem_vip_item)
    public static class DataViewHolder extends BaseViewHolder{
        @InjectView(viewId = R.id.tv_vip_description)
        TextView descriptionText;

        @InjectView(viewId = R.id.icon_item)
        RoundedImageView iconView;
    }
}
