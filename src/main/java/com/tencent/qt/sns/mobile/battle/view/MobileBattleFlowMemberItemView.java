/*
 * Builds one row of a battle member list and fills it from a MobileFlowDetailMemberItem.
 * getItemView either reuses a recycled row, taking its cached MemberItemHolder from the view tag,
 * or inflates a new row and caches its children, then calls bindData. bindData sets the rank
 * badge, name, level, self marker and avatar. It then hands off to fillColumns, which rebuilds the
 * stat cells after the row's first two children according to displayType and modeType. The
 * viewHolder field holds the holder of the row handled last, so bindData only acts on a row after
 * getItemView has picked it.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.protocol.cfm_game_proxy_protos.jmp_mode_type;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.mobile.battle.BattleCommon;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;
import com.tencent.qt.sns.mobile.battle.MobileFlowDetailMemberItem;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * One instance can serve many rows of the same list. The mode, display type, rank flag and self id
 * are fixed at construction, and only viewHolder changes from call to call.
 */
public class MobileBattleFlowMemberItemView {
    private Context context;
    private int modeType;
    private int displayType;
    /**
     * Set by every getItemView call and read by bindData. It is null until the first getItemView,
     * and until then bindData does nothing.
     */
    private MemberItemHolder viewHolder = null;
    private boolean showRank;
    /**
     * Compared with each member's openId to decide whether the self tag is shown.
     */
    private String selfUserId;

    public MobileBattleFlowMemberItemView(Context context, int modeType, int displayType, boolean showRank, String selfUserId) {
        this.context = context;
        this.modeType = modeType;
        this.displayType = displayType;
        this.showRank =showRank;
        this.selfUserId = selfUserId;
    }

    public View getItemView(View convertView, MobileFlowDetailMemberItem data) {
        // A tag that is missing or of another type means the view was not built here, so a fresh
        // row is inflated instead of casting the tag.
        if (convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof MemberItemHolder)) {
            this.viewHolder = (MemberItemHolder) convertView.getTag();
        } else {
            this.viewHolder = new MemberItemHolder();
            convertView = View.inflate(context, R.layout.mobile_battle_flow_detail_list_item, null);
            viewHolder.rankTag = (ImageView) convertView.findViewById(R.id.iv_rank_tag);
            viewHolder.userIcon = (ImageView) convertView.findViewById(R.id.iv_user_icon);
            viewHolder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_level);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.levelText = (TextView) convertView.findViewById(R.id.tv_level);
            viewHolder.rankNum = (TextView) convertView.findViewById(R.id.tv_rank_num);
            viewHolder.contentView = (LinearLayout) convertView.findViewById(R.id.content_view);
            viewHolder.rankView = convertView.findViewById(R.id.rank_view);
            viewHolder.tagIcon = (ImageView) convertView.findViewById(R.id.iv_tag);
            // Storing the holder as the tag lets the next reuse of this view skip all the
            // findViewById lookups.
            convertView.setTag(viewHolder);
        }

        bindData(data);

        return convertView;
    }

    public void bindData(MobileFlowDetailMemberItem data) {
        // Also returns early when no getItemView call has set a holder yet.
        if (data == null || viewHolder == null) {
            return;
        }

        if (showRank) {
            viewHolder.rankView.setVisibility(View.VISIBLE);
            // Ranks 1 to 3 get a badge drawable and a white number. Any other value hides the
            // badge but keeps its space and uses a dark number.
            int rank = NumberUtils.getIntValue(data.rank);
            // The colour is reset on every bind because a recycled row may still carry the dark
            // colour from a lower rank.
            viewHolder.rankNum.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.rankTag.setVisibility(View.VISIBLE);
            if (rank == 1) {
                viewHolder.rankTag.setBackgroundResource(R.drawable.mobile_rank_1);
            } else if (rank == 2) {
                viewHolder.rankTag.setBackgroundResource(R.drawable.mobile_rank_2);
            } else if (rank == 3) {
                viewHolder.rankTag.setBackgroundResource(R.drawable.mobile_rank_3);
            } else {
                viewHolder.rankNum.setTextColor(Color.parseColor("#3f3f3f"));
                viewHolder.rankTag.setVisibility(View.INVISIBLE);
            }
            viewHolder.rankNum.setText(NumberUtils.integerToString(data.rank));
        } else {
            // GONE rather than INVISIBLE, so the rank column takes no width when ranks are off.
            viewHolder.rankView.setVisibility(View.GONE);
        }

        String imgUrl = null;
        try {
            // The head URL arrives URL-encoded and is decoded before loading. The rest of the
            // binding sits inside this try, so an UnsupportedEncodingException leaves the row
            // showing what it had before.
            imgUrl = URLDecoder.decode(data.headUrl, "utf-8");
            viewHolder.tagIcon.setVisibility(View.INVISIBLE);
        viewHolder.userName.setText(data.nickname);
        // The level badge image and the "Lv" text both come from the same numeric level; for
        // example, level 23 gives "Lv23".
        ImageLoader.getInstance().displayImage(MobileBattleUtils.getBigClassImageUrl(NumberUtils.getIntValue(data.level)), viewHolder.levelIcon);
        viewHolder.levelText.setText(String.format("Lv%d", NumberUtils.getIntValue(data.level)));
        // An empty openId never matches, so the tag stays hidden even when selfUserId is also
        // empty.
        if (!TextUtils.isEmpty(data.openId) && data.openId.equals(selfUserId)) {
            viewHolder.tagIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tagIcon.setVisibility(View.INVISIBLE);
        }
        // An empty decoded URL skips loading and clears the avatar left by the recycled view.
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageLoader.getInstance().displayImage(imgUrl, viewHolder.userIcon);
        } else {
            viewHolder.userIcon.setImageDrawable(null);
        }

        // Columns are rebuilt on every bind, so a recycled row never keeps the cells of another
        // member.
        fillColumns(viewHolder.contentView, data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the stat cells after the first two children. displayType 0 adds a main stat and,
     * except in the no-gun modes, a weapon icon; displayType 1 adds two or three detailed stat
     * cells. A mode or display type that is not listed leaves only the two fixed children.
     */
    private void fillColumns(ViewGroup layout, MobileFlowDetailMemberItem data) {
        // 保留前两个固定子视图，其余列按模式重建
        int startPosition = 2;
        // Removes every child from index 2 onward; with five children, 5 - 2 = 3 views go and the
        // two kept ones remain.
        layout.removeViews(startPosition, layout.getChildCount() - startPosition);
        if (displayType == 0) {
            if (modeType == jmp_mode_type.JMP_MODE_TEAM_PVP.getValue()
                    || modeType == jmp_mode_type.JMP_MODE_PERSON_PVP.getValue()) {
                // Kills and deaths are joined by a slash, so killNum 12 and killedNum 5 give
                // "12/5". The weapon image sits beside it and shows the gun placeholder until it
                // loads.
                layout.addView(createTextCell(3, String.format("%d/%d", data.killNum, data.killedNum)));
                layout.addView(createHonorIcon(MobileBattleUtils.getWeaponImageUrl(data.weaponIconId), R.drawable.gun_default_icon));
            } else if (modeType == jmp_mode_type.JMP_MODE_TEAM_PVP_NOGUN.getValue()
                    || modeType == jmp_mode_type.JMP_MODE_PERSON_PVP_NOGUN.getValue()) {
                // The no-gun modes have no weapon icon. An empty weight-1 cell takes the free
                // space, and the kill/death text sits in a fixed 80dp cell, the same width the
                // weapon icon gets in the other modes.
                layout.addView(createTextCell(1, ""));
                layout.addView(createWideTextCell(DeviceManager.dpToPx(context, 80),
                        String.format("%d/%d", data.killNum, data.killedNum)));
            } else if (modeType == jmp_mode_type.JMP_MODE_BIO_MODE.getValue()
                    || modeType == jmp_mode_type.JMP_MODE_BIO_LEADER.getValue()
                    || modeType == jmp_mode_type.JMP_MODE_HIDE_AND_SEEK.getValue()) {
                // The BIO_MODE, BIO_LEADER and HIDE_AND_SEEK modes show the score in place of
                // kills and deaths.
                layout.addView(createTextCell(3, String.format("%d", data.score)));
                layout.addView(createHonorIcon(MobileBattleUtils.getWeaponImageUrl(data.weaponIconId), R.drawable.gun_default_icon));
            } else if (modeType == jmp_mode_type.JMP_MODE_WORD_BOSS.getValue()) {
                layout.addView(createTextCell(3, String.format("%d", data.damageValue)));
                layout.addView(createHonorIcon(MobileBattleUtils.getWeaponImageUrl(data.weaponIconId), R.drawable.gun_default_icon));
            } else if (modeType == jmp_mode_type.JMP_MODE_CHANLLAGE.getValue()) {
                layout.addView(createTextCell(3, String.format("%d", data.score)));
                layout.addView(createHonorIcon(MobileBattleUtils.getWeaponImageUrl(data.weaponIconId), R.drawable.gun_default_icon));
            }
        } else if (displayType == 1) {
            if (modeType == jmp_mode_type.JMP_MODE_TEAM_PVP.getValue()
                    || modeType == jmp_mode_type.JMP_MODE_TEAM_PVP_NOGUN.getValue()
                    || modeType == jmp_mode_type.JMP_MODE_PERSON_PVP.getValue()
                    || modeType == jmp_mode_type.JMP_MODE_PERSON_PVP_NOGUN.getValue()) {
                // aceType 1 and aceType 2 pick two different ace icons. Any other value adds a
                // blank cell of the same weight, so the columns after it stay aligned.
                if (data.aceType == 1) {
                    layout.addView(createIconCell(1, "", R.drawable.mobile_ace_icon));
                } else if (data.aceType == 2) {
                    layout.addView(createIconCell(1, "", R.drawable.mobile_ace_silver_icon));
                } else {
                    layout.addView(createTextCell(1, ""));
                }
                // kd is held in hundredths and shown with one decimal; for example, 250 becomes
                // "2.5".
                layout.addView(createTextCell(1, String.format("%.1f", data.kd / 100f)));
                layout.addView(createTextCell(1, String.format("%d", data.headshotNum)));
            } else if (modeType == jmp_mode_type.JMP_MODE_BIO_MODE.getValue()) {
                layout.addView(createTextCell(5, String.format("%d", data.damageValue)));
                layout.addView(createTextCell(3, String.format("%d", data.zombieInfectHumanCnt)));
                layout.addView(createTextCell(3, String.format("%d", data.killZombieByMeleeCnt)));
            } else if (modeType == jmp_mode_type.JMP_MODE_BIO_LEADER.getValue()) {
                layout.addView(createTextCell(3, String.format("%d", data.killNum)));
                layout.addView(createTextCell(5, String.format("%d", data.damageValue)));
                // The percent sign is escaped as %%, so a value of 35 shows as "35%".
                layout.addView(createTextCell(3, String.format("%d%%", data.totalTakenDamagePercent)));
            } else if (modeType == jmp_mode_type.JMP_MODE_HIDE_AND_SEEK.getValue()) {
                layout.addView(createTextCell(1, String.format("%d", data.ctKillCnt)));
                layout.addView(createTextCell(1, String.format("%d", data.tkillCnt)));
                layout.addView(createTextCell(1, String.format("%d", data.winRoundCnt)));
            } else if (modeType == jmp_mode_type.JMP_MODE_WORD_BOSS.getValue()) {
                layout.addView(createTextCell(5, String.format("%d", data.weakPointDamageCnt)));
                layout.addView(createTextCell(3, String.format("%d%%", data.totalTakenDamagePercent)));
            } else if (modeType == jmp_mode_type.JMP_MODE_CHANLLAGE.getValue()) {
                layout.addView(createTextCell(5, String.format("%d", data.damageValue)));
                layout.addView(createTextCell(3, String.format("%d%%", data.totalTakenDamagePercent)));
            }
        }
    }

    private TextView createTextCell(int weight, String text) {
        TextView textView = createTextView(text);
        textView.setLayoutParams(BattleCommon.createWeightedLayoutParams(weight));
        return textView;
    }

    /**
     * A text cell with a fixed pixel width, used where a cell must match the 80dp width of the
     * weapon icon.
     */
    private TextView createWideTextCell(int with, String text) {
        TextView textView = createTextView(text);
        textView.setLayoutParams(BattleCommon.createFixedWidthLayoutParams(with));
        return textView;
    }

    /**
     * Every stat cell shares this look: 12dp single-line text, centred, in common_color_1. A null
     * text leaves the cell empty.
     */
    private TextView createTextView(String text) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setTextColor(context.getResources().getColor(R.color.common_color_1));
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER);
        if (text != null) {
            textView.setText(text);
        }
        return textView;
    }

    /**
     * The default resource shows at once, and a non-empty url is then loaded into the same view. A
     * defaultRes of -1 means no default; fillColumns passes an empty url, so only the drawable
     * shows.
     */
    private ImageView createIconCell(int weight, String url, int defaultRes) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setLayoutParams(BattleCommon.createWeightedLayoutParams(weight));
        if (defaultRes != -1) {
            view.setImageResource(defaultRes);
        }
        if (!TextUtils.isEmpty(url)) {
            TGPImageLoader.displayImage(url, view);
        }
        return view;
    }

    /**
     * Unlike the weighted cells, this one has a fixed 80x24dp box centred in the row, and the
     * weapon URL loads over the gun placeholder.
     */
    private ImageView createHonorIcon(String url, int defaultRes) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceManager.dpToPx(context, 80), DeviceManager.dpToPx(context, 24));
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
        if (defaultRes != -1) {
            view.setImageResource(defaultRes);
        }
        if (!TextUtils.isEmpty(url)) {
            TGPImageLoader.displayImage(url, view);
        }
        return view;
    }

    /**
     * Caches the row's child views so rebinding a recycled row needs no lookups.
     */
    static class MemberItemHolder {
        ImageView rankTag;

        ImageView userIcon;
        ImageView levelIcon;
        TextView userName;
        TextView levelText;
        TextView rankNum;
        LinearLayout contentView;
        View rankView;
        ImageView tagIcon;

    }
}
