/*
 * Shows a VIP member's status: days left to level up, expiry date, progress toward the next level,
 * and a three-cell grid of benefits. The user's data is passed through a static field that
 * startWithUser sets before the activity starts. initContentView copies it into the instance, and
 * the screen closes if nothing was passed. The adapter reads the same user to choose the
 * experience bonus text. Only the shop cell is enabled, and tapping it opens the item centre.
 */
package com.tencent.qt.sns.activity.user.vip;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.base.share.utils.DateUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.db.user.CFVipUser;
import com.tencent.qt.sns.discover.DiscoverUtils;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

public class CFVipActivity extends TitleBarActivity {
    // Handed over from the starter to the new activity instance
    private static CFVipUser pendingUser = null;

    /**
     * Users that are null or not VIP start nothing, and there is no feedback.
     */
    public static void startWithUser(Context context, CFVipUser user){
        if(user != null && user.isVip) {
            pendingUser = user;
            context.startActivity(new Intent(context, CFVipActivity.class));
        }
    }

    @InjectView(viewId = R.id.tv_update_day)
    private TextView updateDayText;

    @InjectView(viewId = R.id.tv_expire_time)
    private TextView expireTimeText;

    @InjectView(viewId = R.id.exp_progressBar)
    private ProgressBar expProgressBar;

    @InjectView(viewId = R.id.icon_previous)
    private ImageView previousIcon;

    @InjectView(viewId = R.id.icon_next)
    private ImageView nextIcon;

    /**
     * Copied from pendingUser in initContentView; showVipInfo and the adapter's bindView both read
     * it.
     */
    private CFVipUser user;

    @InjectView(viewId = R.id.tv_battle_progress)
    private TextView battleProgressText;

    /**
     * With lastLevelPoint 100, nextLevelPoint 300 and point 200, progress is 100f*100/200 = 50,
     * and the text reads "100/200". At level 6, the top level, the bar is forced to 100, both
     * icons show level 6, and only the raw point total is shown.
     */
    private void showVipInfo(){
        updateDayText.setText("升级所需天数：" + user.days);
        String dateText = DateUtil.format(user.expireDate.getTime(), "yyyy年MM月dd日");
        expireTimeText.setText("到期时间：" + dateText);
        int progress = (int) (100f * (user.point - user.lastLevelPoint) / (user.nextLevelPoint - user.lastLevelPoint));
        expProgressBar.setProgress(progress);
        // Level 6 is the top level
        if(user.level == 6){
            expProgressBar.setProgress(100);
            nextIcon.setImageResource(VipItem.getLevelIcon(6));
            previousIcon.setImageResource(VipItem.getLevelIcon(6));
            battleProgressText.setText("" + user.point);
        }else{
            nextIcon.setImageResource(VipItem.getLevelIcon(user.level + 1));
            previousIcon.setImageResource(VipItem.getLevelIcon(user.level));
            int begin = user.point - user.lastLevelPoint;
            int end = user.nextLevelPoint - user.lastLevelPoint;
            battleProgressText.setText(begin + "/" + end);
        }
    }

    @Override
    public void initContentView() {
        super.initContentView();
        // When nothing was handed over, the activity finishes instead of showing empty data, and
        // no view event is counted.
        user = pendingUser;
        if(user != null) {
            showVipInfo();
            MtaHelper.traceEvent("VIP查看次数");
        }else{
            finish();
        }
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
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cf_vip;
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("CF会员");
        addLeftTextButton("成长规则", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CFVipRuleActivity.start(CFVipActivity.this);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        vipContentGrid.setAdapter(adapter);
        // Three items in this order: EXP, SHOP, BULLET; isEnabled depends on SHOP being at
        // position 1.
        adapter.setData(VipItem.createBattleItems());
        vipContentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the shop type does anything here; the other cells are disabled by isEnabled
                // anyway.
                int type = adapter.getItem(position).type;
                if(type == VipItem.ITEM_SHOP){
                    DiscoverUtils.openDaojuCenter((Context) CFVipActivity.this, (String) null);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @InjectView(viewId = R.id.grid_vip_content)
    private GridView vipContentGrid;

    private VipItemAdapter adapter = new VipItemAdapter();

    /**
     * An inner, non-static class, so bindView can read the activity's user.
     */
    class VipItemAdapter extends ListAdapter<DataViewHolder, VipItem>{

        @Override
        public void bindView(DataViewHolder viewHolder, VipItem item, int position) {
            // Level 1 is used when there is no user. Levels 1 to 2 add +25%, 3 to 4 add +30%, and
            // 5 and up add +35%. The text goes after the label's line break, so it shows on the
            // second line.
            int level = 1;
            String description = item.label;
            if(item.type == VipItem.ITEM_EXP){
                if(user != null){
                    level = user.level;
                }

                if(level < 3){
                    description += "+25%";
                }else if(level < 5){
                    description += "+30%";
                }else{
                    description += "+35%";
                }
            }
            viewHolder.descriptionText.setText(description);
            viewHolder.iconView.setImageResource(item.iconRes);
        }

        // Only the shop cell is clickable
        @Override
        public boolean isEnabled(int position) {
            // Position 1 is the shop in createBattleItems, so this must change if that order
            // changes.
            return position == 1;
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
