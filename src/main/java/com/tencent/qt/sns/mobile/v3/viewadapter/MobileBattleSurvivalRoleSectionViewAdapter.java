/*
 * Binds a survival-mode player card: a subtitle from the header fields, the best weapon, the head,
 * name and level, kills, survival time, a team honor seal and five honor badges. Member, gun and
 * header data each arrive through a setter that stores the value and calls refresh. The seal
 * lookup table is filled once in the constructor. Each bind rebuilds the subtitle and weapon
 * first, then returns early if no member is set.
 */
package com.tencent.qt.sns.mobile.v3.viewadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.tencent.common.util.ByteStringUtils;
import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.ViewHolder;
import com.tencent.protocol.cfm_game_proxy_protos.EscapeModeHonorInfo;
import com.tencent.protocol.cfm_game_proxy_protos.GroupInfo;
import com.tencent.protocol.cfm_game_proxy_protos.GunInfo;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;

import java.util.HashMap;

public class MobileBattleSurvivalRoleSectionViewAdapter extends BaseCardViewAdapter {

    private GroupInfo.MemberInfo member;
    private GunInfo gunInfo;
    /**
     * Keys are lowercase seal grades; lookups lowercase team_honor first, so "SS" finds the ss
     * icon.
     */
    private HashMap<String, Integer> honorIconMap = new HashMap<>();
    private String teamTitle, subTitle;
    /**
     * -1 means no time segment in the subtitle.
     */
    private long rankValue = -1;

    public MobileBattleSurvivalRoleSectionViewAdapter(Context context) {
        super(context, R.layout.layout_battle_survival_role);

        initHonorIcons();
    }

    public void setMember(GroupInfo.MemberInfo member) {
        this.member = member;
        refresh();
    }

    public void setGunInfo(GunInfo gunInfo) {
        this.gunInfo = gunInfo;
        refresh();
    }

    public void setHeader(long rankValue, String title, String subTitle, String middleTitle) {
        this.rankValue = rankValue;
        this.teamTitle = title;
        this.subTitle = subTitle;
        refresh();
    }

    private void initHonorIcons() {
        honorIconMap.put("a", R.drawable.seal_a_icon);
        honorIconMap.put("b", R.drawable.seal_b_icon);
        honorIconMap.put("c", R.drawable.seal_c_icon);
        honorIconMap.put("s", R.drawable.seal_s_icon);
        honorIconMap.put("ss", R.drawable.seal_ss_icon);
        honorIconMap.put("sss", R.drawable.seal_sss_icon);
    }

    /**
     * Returns -1 when team_honor is empty or has no entry in the map; member must be non-null.
     */
    private int getHonorIconRes() {

        int iconRes = -1;

        String honorName = ByteStringUtils.utf8OrEmpty(member.team_honor);
        if (TextUtils.isEmpty(honorName)) {
            return iconRes;
        }

        Integer intValue = honorIconMap.get(honorName.toLowerCase());
        if (null == intValue) {
            return iconRes;
        }
        iconRes = intValue;
        return iconRes;
    }


    @Override
    protected void bindHolder(ViewHolder holder, boolean init) {
        super.bindHolder(holder, init);

        // The subtitle and weapon are bound before the member check, so they show even when no
        // member is set.
        holder.setText(R.id.tv_desc, buildSubtitle());

        if (gunInfo != null) {
            ImageView iv = (ImageView) holder.findView(R.id.iv_gun);
            TGPImageLoader.displayImage(MobileBattleUtils.getWeaponImageUrl(gunInfo.gun_icon_id), iv);

            holder.setText(R.id.tv_gun_name, String.format("最佳武器：%s", ByteStringUtils.utf8OrEmpty(gunInfo.gun_name)));
        }

        // Without a member, the head, name, level, stats and honors keep whatever an earlier bind
        // put there.
        if (member == null) return;

        String headurl = ByteStringUtils.utf8OrEmpty(member.headurl);
        int level = NumberUtils.getIntValue(member.level);

        ImageView ivHead = (ImageView) holder.findView(R.id.head_icon);
        TGPImageLoader.displayImage(headurl, ivHead, R.drawable.collector_head_icon_default);

        holder.setText(R.id.tv_role_name, ByteStringUtils.utf8OrEmpty(member.nickname));

        ImageView ivLevel = (ImageView) holder.findView(R.id.level_icon_view);
        String imageUrl = MobileBattleUtils.getBigClassImageUrl(level);
        TGPImageLoader.displayImage(imageUrl, ivLevel, R.drawable.rank_level_default_icon);
        // A level of 12 reads "Lv12"; the same level picks the class image above.
        holder.setText(R.id.level_text_view, String.format("Lv%s", level));

        holder.setText(R.id.tv_kill, NumberUtils.integerToString(member.kill_num));
        // survival_time is in hundredths of a minute: 1250 gives 12.5 and shows "12.5min".
        holder.setText(R.id.tv_survival_time, String.format("%.1fmin", NumberUtils.getIntValue(member.survival_time) / 100.0f));

        int honorIconRes = getHonorIconRes();
        if (honorIconRes != -1) {
            holder.setImageResource(R.id.iv_tag, honorIconRes);
            holder.setVisibility(R.id.iv_tag, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.iv_tag, View.GONE);
        }
        bindHonors(holder);
    }

    /**
     * Joins the parts with " | ": "Squad | Solo | <time>". An empty teamTitle leaves the result
     * starting with " | ".
     */
    private String buildSubtitle() {
        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(teamTitle)) {
            sb.append(teamTitle);
        }
        if(!TextUtils.isEmpty(subTitle)) {
            sb.append(String.format(" | %s", subTitle));
        }
        if(rankValue != -1) {
            sb.append(" | ");
            // rankValue is narrowed to int before formatting.
            sb.append(BattleCommon.formatTime((int)rankValue));
        }
        return sb.toString();
    }

    /**
     * Restores every badge to its layout alpha, then raises alpha on matching names.
     */
    private void bindHonors(ViewHolder holder) {
        // The reset runs on every bind, so badges lit for a previous member are dimmed again
        // before the new list is applied. Names outside the five listed are ignored, and a
        // repeated name just sets alpha 1 again.
        resetHonorAlpha(holder.findView(R.id.iv_honor_1));
        resetHonorAlpha(holder.findView(R.id.iv_honor_2));
        resetHonorAlpha(holder.findView(R.id.iv_honor_3));
        resetHonorAlpha(holder.findView(R.id.iv_honor_4));
        resetHonorAlpha(holder.findView(R.id.iv_honor_5));
        if (!CollectionUtils.isEmpty(member.honorinfo_list)) {
            for (EscapeModeHonorInfo info : member.honorinfo_list) {
                String honorName = ByteStringUtils.utf8OrEmpty(info.honor_name);
                if ("和平使者".equals(honorName)) holder.findView(R.id.iv_honor_1).setAlpha(1.0f);
                if ("消灭僵尸".equals(honorName)) holder.findView(R.id.iv_honor_2).setAlpha(1.0f);
                if ("老司机".equals(honorName)) holder.findView(R.id.iv_honor_3).setAlpha(1.0f);
                if ("落地成盒".equals(honorName)) holder.findView(R.id.iv_honor_4).setAlpha(1.0f);
                if ("荒岛精英".equals(honorName)) holder.findView(R.id.iv_honor_5).setAlpha(1.0f);
            }
        }
    }

    /**
     * The R.id.iv_honor_1 id serves as the tag key on all five views. The first call records each
     * view's layout alpha, and later calls restore it. The first bind therefore keeps whatever
     * alpha the view had at that moment.
     */
    private void resetHonorAlpha(View view) {
        Object initial = view.getTag(R.id.iv_honor_1);
        if (initial == null) {
            view.setTag(R.id.iv_honor_1, view.getAlpha());
        } else {
            view.setAlpha((Float) initial);
        }
    }
}
