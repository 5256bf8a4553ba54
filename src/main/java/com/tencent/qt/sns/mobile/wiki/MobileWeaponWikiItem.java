/*
 * Wraps one weapon entry whose fields are read as strings from its params map, and draws it as a
 * card in the wiki grid. bindView resets the card and sizes its top area from the screen width. It
 * then picks colours and logos by level and shows a tag icon for tagged entries whose end time is
 * still ahead of the server time. Last, it requests the weapon image over a level-based
 * placeholder. A click opens the weapon detail page unless openIntent handles it or edit mode is
 * on.
 */
package com.tencent.qt.sns.mobile.wiki;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.activity.info.ex.framework.ViewHolder;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFBaseInfoItem;
import com.tencent.qtcf.step.CFContext;

import java.util.Map;

public class MobileWeaponWikiItem  extends CFBaseInfoItem {
    private final String logTag = "MobileWeaponWikiItem";

    @Override
    public String getId() {
        return JsonUtil.getString(params, "id");
    }

    public String getServerTime() {
        return JsonUtil.getString(params, "svr_time");
    }

    public String getName() {
        return JsonUtil.getString(params, "name");
    }

    @Override
    public String getUrl() {
        return JsonUtil.getString(params, "url");
    }

    public String getGType() {
        return JsonUtil.getString(params, "gtype");
    }

    public String getTag() {
        return JsonUtil.getString(params, "tag");
    }

    public String getEndDate() {
        return JsonUtil.getString(params, "end_date");
    }

    public int getLevel() {
        // Levels other than 3 and 4 get the gray style in bindView.
        return NumberUtils.parseIntSafe(JsonUtil.getString(params, "level"));
    }

    public boolean isHero() {
        // Only the exact string "1" counts as hero.
        return "1".equals(JsonUtil.getString(params, "hero"));
    }

    public String getTimes() {
        return JsonUtil.getString(params, "times");
    }

    @Override
    public void bindView(ViewHolder viewHolder, int position, int which, boolean isEditMode) {
        bindSelectIcon(viewHolder, position, which, isEditMode);
        ImageView selectIcon = (ImageView) viewHolder.findView(R.id.iv_select);
        ImageView wareIcon = (ImageView) viewHolder.findView(R.id.iv_icon);
        ImageView tagIcon = (ImageView) viewHolder.findView(R.id.iv_tag);
        ImageView levelIcon = (ImageView) viewHolder.findView(R.id.iv_master_level);
        ImageView heroIcon = (ImageView) viewHolder.findView(R.id.iv_hero_logo);
        ImageView cfIcon = (ImageView) viewHolder.findView(R.id.iv_cf_logo);
        TextView tvName = (TextView) viewHolder.findView(R.id.tv_name);
        TextView tvDesc = (TextView) viewHolder.findView(R.id.tv_desc);
        TextView tvAll = (TextView) viewHolder.findView(R.id.tv_all);
        View topView = viewHolder.findView(R.id.top_container);
        View bottomView = viewHolder.findView(R.id.bottom_container);

        // 初始化
        tvAll.setVisibility(View.GONE);
        levelIcon.setVisibility(View.GONE);
        tvName.setText(getName());
        tagIcon.setVisibility(View.INVISIBLE);

        // The tag icon appears only when tag is "1" and end_date, parsed as a long, is greater
        // than svr_time. For example, svr_time 1000 and end_date 2000 show it, while equal values
        // hide it.
        if(getTag().equals("1")) {
            long serverTime = NumberUtils.parseLongSafe(getServerTime());
            long endTime = NumberUtils.parseLongSafe(getEndDate());

            if(endTime > serverTime){
                tagIcon.setVisibility(View.VISIBLE);
            }
        }

        int longSide = 160, shortSide = 350;
        Context c = CFContext.getContext().getApplicationContext();
        // The height is half of the screen width minus 25dp, scaled by 160/350. For example,
        // 1080px at 3px per dp gives (1080-75)/2 = 502.5, times 160/350 ≈ 229.7, which the cast
        // makes 229.
        int maxHeight = (int)((DeviceManager.getScreenWidth(c) - DeviceManager.dpToPx(c, 25)) / 2f * longSide / shortSide);
        int margin = DeviceManager.dpToPx(c, 5);

        // 调整尺寸
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) topView.getLayoutParams();

        // Params are rewritten only when they differ, so a card sized by an earlier bind is left
        // alone. The bottom container starts at the top area's height, and the select icon ends
        // 3dp above that edge.
        if (lp.height != maxHeight) {
            lp.height = maxHeight;
            ((FrameLayout.LayoutParams) bottomView.getLayoutParams()).topMargin = maxHeight;

            FrameLayout.LayoutParams selectIconLp = (FrameLayout.LayoutParams) selectIcon.getLayoutParams();
            selectIconLp.topMargin = maxHeight - selectIconLp.height - DeviceManager.dpToPx(c, 3);
        }
        FrameLayout.LayoutParams wareIconLp = (FrameLayout.LayoutParams) wareIcon.getLayoutParams();
        // The 5dp margin on all sides is applied once, then skipped while the left margin already
        // matches.
        if (wareIconLp.leftMargin != margin) {
            wareIconLp.setMargins(margin, margin, margin, margin);
        }


        tvDesc.setText(MobileWikiCommon.getWeaponCategoryName(getGType()));
        if(isHero()){
            heroIcon.setVisibility(View.VISIBLE);
        }
        else{
            heroIcon.setVisibility(View.INVISIBLE);
        }

        // Gray warehouse logo unless the level is 3 or 4; it is set as the image view's resource
        // before the remote image is requested.
        int iconResId = R.drawable.cf_ware_house_logo_gray;
        int level = getLevel();
        if(level == 4) {
            cfIcon.setImageResource(R.drawable.cf_logo_yellow);
            iconResId = R.drawable.cf_ware_house_logo_yellow;
            bottomView.setBackgroundColor(c.getResources().getColor(R.color.mobile_ware_house_bg_yellow));
            topView.setBackgroundColor(c.getResources().getColor(R.color.mobile_ware_house_top_bg_yellow));
        }
        else if(level == 3){
            cfIcon.setImageResource(R.drawable.cf_logo_purple);
            iconResId = R.drawable.cf_ware_house_logo_purple;
            bottomView.setBackgroundColor(c.getResources().getColor(R.color.mobile_ware_house_bg_purple));
            topView.setBackgroundColor(c.getResources().getColor(R.color.mobile_ware_house_top_bg_purple));
        }
        else{
            cfIcon.setImageResource(R.drawable.cf_logo_gray);
            bottomView.setBackgroundColor(c.getResources().getColor(R.color.mobile_ware_house_bg_gray));
            topView.setBackgroundColor(c.getResources().getColor(R.color.white));
        }
        wareIcon.setImageResource(iconResId);
        // The image address is built from the id, with the times field as its query value.
        ImageLoader.getInstance().displayImage(MobileWikiCommon.weaponImageUrl(getId(), getTimes()), wareIcon);
    }

    @Override
    public void bindSecondaryView(ViewHolder holder, int position, int which, boolean isEditMode) {

    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void onClick(Context context) {
        // openIntent gets the first chance; if it returns true, nothing else runs.
        boolean handled = openIntent(context);
        if (handled) {
            return;
        } else {
            if (isEditMode()) {
                // In edit mode a click sends the checkbox event instead of opening anything.
                dispatchNotify("EVENTID_TRIGER_CHECK_BOX", (Map) null);
            } else {
                // The detail page opens only while attached to an activity; super.onClick runs in
                // this branch either way.
                if (getActivity() != null) {
                    MobileWeaponWikiDetailActivity.start(getActivity(), getId(), "火线百科");
                }
                super.onClick(context);
            }
        }
    }
}
