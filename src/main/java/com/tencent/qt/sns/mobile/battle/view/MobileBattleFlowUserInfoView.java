/*
 * Shows one player's summary for a battle: avatar, name and level, a row of ace and achievement
 * icons, a grid of stat strings and an optional weapon panel. Both constructors inflate the layout
 * into the view itself, bind the annotated fields and work out the grid column width. Callers then
 * fill the parts through setUserInfo, setGameAchievements, setDataView and setGunInfo in any
 * order. Each setter replaces only its own part, and the icon row and the stat grid are cleared
 * before they are refilled.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.util.List;

public class MobileBattleFlowUserInfoView extends FrameLayout {
    @InjectView(R.id.iv_user_icon)
    private RoundedImageView userIcon;
    @InjectView(R.id.tv_user_name)
    private TextView userName;
    @InjectView(R.id.tv_level)
    private TextView levelText;
    @InjectView(R.id.iv_level)
    private ImageView levelIcon;
    @InjectView(R.id.icons_view)
    private LinearLayout achievementsView;
    @InjectView(R.id.data_content)
    private FrameLayout dataContent;

    @InjectView(R.id.divider_vertical)
    private View dividerView;
    @InjectView(R.id.gun_info_view)
    private FrameLayout gunInfoView;
    @InjectView(R.id.iv_gun)
    private ImageView gunIcon;
    @InjectView(R.id.tv_gun_name)
    private TextView gunNameText;

    /**
     * Width of one stat column in pixels, set once in initView.
     */
    private int itemWidth;

    /**
     * Cap on the number of icons in the row, the ace icon included.
     */
    private static int maxAchievementIcons = 4;

    public MobileBattleFlowUserInfoView(Context context) {
        super(context);
        initView();
    }

    public MobileBattleFlowUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.mobile_battle_flow_user_info_view, this);


        // Runs after the inflate so the ids named by @InjectView exist in the hierarchy.
        InjectUtil.injectViews(this, this);
        // Two columns split the screen width left after 130dp. For example, a 1080px screen at 3x
        // density gives (1080 - 390) / 2 = 345px per column.
        itemWidth = ((int) DeviceManager.getScreenWidth(getContext()) - DeviceManager.dpToPx(getContext(), 130)) / 2;

        // The weapon panel and its divider start hidden until setGunInfo gets a positive icon id.
        gunInfoView.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
    }

    /**
     * Lays the stat strings out column by column on an absolute grid inside a FrameLayout. A null
     * or empty list just clears the grid.
     */
    public void setDataView(List<String> values) {
        dataContent.removeAllViews();
        if (values == null || values.size() == 0) {
            return;
        }
        int ySpace = DeviceManager.dpToPx(getContext(), 9);
        // More than six values switch to four rows per column. For example, 5 values fill 3 rows
        // in column 0 and 2 in column 1, while 7 values fill 4 and 3.
        int perColCount = values.size() > 6 ? 4 : 3;
        int x = 0;
        int y = 0;
        for (String value : values) {
            if (y >= perColCount) {
                x ++;
                y = 0;
            }
            TextView textView = createDataText();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each row sits 9dp + 12dp = 21dp below the one before it, so row 2 starts 42dp down.
            params.topMargin = y * ySpace + DeviceManager.dpToPx(getContext(), 12) * y;
            params.leftMargin = itemWidth * x;
            textView.setLayoutParams(params);
            if (value != null) {
                textView.setText(value);
            }
            dataContent.addView(textView);
            y++;
            // Stops once the second column is full, so at most 8 values show: two columns of 4.
            // A null entry still takes its slot.
            if (x >= 1 && y >= perColCount) {
                break;
            }
        }
    }

    /**
     * When aceType is 1 or 2, the ace icon is added first and counts toward the cap, which leaves
     * room for at most three achievement icons.
     */
    public void setGameAchievements(String achievements, int aceType) {
        achievementsView.removeAllViews();
        if (aceType == 1) {
            achievementsView.addView(createAchievementIcon(R.drawable.mobile_ace_icon_big));
        } else if (aceType == 2) {
            achievementsView.addView(createAchievementIcon(R.drawable.mobile_ace_silver_icon_big));
        }

        if (!TextUtils.isEmpty(achievements)) {
            // Codes are compared as strings. A code with no drawable here adds nothing and does
            // not use up a slot; for example, "1,7,2" with aceType 1 gives the ace, then the icons
            // for 1 and 2.
            String[] valueList = TextUtils.split(achievements, ",");
            if (valueList.length > 0) {
                for (int i =0; i< valueList.length ; i++) {
                    if (achievementsView.getChildCount() >= maxAchievementIcons) {
                        break;
                    }
                    String achievementValue = valueList[i];
                    int resId = -1;
                    if (achievementValue.equals("2")) {
                        resId = R.drawable.mobile_battle_achievement_icon_butcher;
                    } else if (achievementValue.equals("1")) {
                        resId = R.drawable.mobile_battle_achievement_icon_supergod;
                    } else if (achievementValue.equals("14")) {
                        resId = R.drawable.mobile_battle_achievement_icon_hp10_kill3;
                    } else if (achievementValue.equals("4") || achievementValue.equals("5") || achievementValue.equals("6")) {
                        resId = R.drawable.mobile_battle_achievement_icon_continuekill;
                    }

                    if (resId != -1) {
                        achievementsView.addView(createAchievementIcon(resId));
                    }
                }

                if (achievementsView.getChildCount() < 4 && aceType > 0) {

                }
            }
        }
    }

    /**
     * Each icon keeps its drawable's own size, with 8dp of space to its left.
     */
    private ImageView createAchievementIcon(int resId) {
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DeviceManager.dpToPx(getContext(), 8);
        imageView.setLayoutParams(params);
        imageView.setImageResource(resId);
        return imageView;
    }

    /**
     * An empty iconUrl leaves whatever avatar was there before. A failure anywhere in here is
     * printed and ignored, and the fields after it stay unset.
     */
    public void setUserInfo(String iconUrl, String name, int level) {
        try {
            userName.setText(name);
            // The level image shows rank_level_default_icon until the URL for this level loads.
            TGPImageLoader.displayImageDeprecated(MobileBattleUtils.getBigClassImageUrl(level), levelIcon, R.drawable.rank_level_default_icon);
            levelText.setText(String.format("Lv%d", level));
            if (!TextUtils.isEmpty(iconUrl)) {
                ImageLoader.getInstance().displayImage(iconUrl, userIcon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TextView createDataText() {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setTextColor(getResources().getColor(R.color.common_color_1));
        return textView;
    }

    /**
     * A positive iconId shows the weapon panel and its divider and loads the weapon image over the
     * gun placeholder; zero or a negative value hides both. An empty name leaves the previous name
     * text in place.
     */
    public void setGunInfo(String name, int iconId) {
        if (iconId > 0) {
            gunInfoView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            TGPImageLoader.displayImage(MobileBattleUtils.getWeaponImageUrl(iconId), gunIcon, R.drawable.gun_default_icon);
            if (!TextUtils.isEmpty(name)) {
                gunNameText.setText(name);
            }
        } else {
            gunInfoView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }


}
