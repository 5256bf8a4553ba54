/*
 * Shows a player's usage statistics for one weapon, an area line, and a help icon that opens a
 * text tip popup. setLevel colors the six stat fields and resets them to "0", so it must come
 * before setData or it wipes the loaded numbers. The popup is built on the first tap and reused
 * afterwards.
 */
package com.tencent.qt.sns.mobile.wiki;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.common.ui.SafeClickListener;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.protocol.cfm_game_proxy_protos.WeaponInfo;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;

public class ItemUsageView extends FrameLayout {

    @InjectView(value = R.id.tv_kill)
    private TextView killText;

    @InjectView(value = R.id.tv_death)
    private TextView deathText;

    @InjectView(value = R.id.tv_kd)
    private TextView kdText;

    @InjectView(value = R.id.tv_shooting)
    private TextView shootingText;

    @InjectView(value = R.id.tv_head_shoot_rate)
    private TextView headShotRateText;

    @InjectView(value = R.id.tv_usage)
    private TextView usageText;

    @InjectView(value = R.id.tv_role)
    private TextView roleText;

    @InjectView(value = R.id.iv_help)
    private View helpIcon;

    private int textColor;

    private PopupWindow tipsPopup;

    /**
     * Level 4 and level 3 map to their own colors and any other level to the default; the role
     * text keeps its layout color.
     */
    public void setLevel(int level) {

        if (level == 4) {
            textColor = getResources().getColor(R.color.common_color_24);
        } else if (level == 3) {
            textColor = getResources().getColor(R.color.common_color_22);
        } else {
            textColor = getResources().getColor(R.color.common_color_4);
        }

        killText.setTextColor(textColor);
        deathText.setTextColor(textColor);
        kdText.setTextColor(textColor);
        shootingText.setTextColor(textColor);
        headShotRateText.setTextColor(textColor);
        usageText.setTextColor(textColor);
        killText.setText("0");
        deathText.setText("0");
        kdText.setText("0");
        shootingText.setText("0");
        headShotRateText.setText("0");
        usageText.setText("0");
    }

    /**
     * Null or empty input keeps whatever text the role view already had.
     */
    public void setAreaInfo(String areaInfo) {
        if (!TextUtils.isEmpty(areaInfo)) {
            roleText.setText(areaInfo);
        }
    }

    public void setData(WeaponInfo weaponInfo) {
        killText.setText("" + NumberUtils.toInt(weaponInfo.kill));
        deathText.setText("" + NumberUtils.toInt(weaponInfo.killed));
        // k_d arrives scaled by 100, so 153 becomes "1.53". String.format uses the default locale,
        // so the decimal separator can differ.
        kdText.setText(String.format("%.2f", (float) NumberUtils.toInt(weaponInfo.k_d) / 100.0f));
        // Rates print as whole numbers with a percent sign, e.g. 42 gives "42%". The usage time
        // below gets its unit suffix the same way.
        shootingText.setText(String.format("%d%%", NumberUtils.toInt(weaponInfo.hit_rate)));
        headShotRateText.setText(String.format("%d%%", NumberUtils.toInt(weaponInfo.head_shoot_rate)));
        usageText.setText(String.format("%d分钟", NumberUtils.toInt(weaponInfo.use_time)));
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_weapon_usage, this);
        InjectUtil.inject(this, this);

        helpIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClicked(View view) {
                showTips();
            }
        });
    }

    public void showTips() {
        // Created lazily once and kept, so repeated taps reuse one window.
        if (tipsPopup == null)
            tipsPopup = createTipsPopup();

        // Drops below the help icon, shifted 61dp left of the icon's left edge.
        tipsPopup.showAsDropDown(helpIcon, -1 * DeviceManager.dpToPx(getContext(), 61), 0);

    }

    private PopupWindow createTipsPopup() {
        TextView contentView = new TextView(getContext());
        contentView.setTextColor(getResources().getColor(R.color.white));

        contentView.setText("1. 超过30天未使用的武器，使用数据将被清空\n" +
                "2. 近战武器、投掷武器使用数据将在后续开放\n" +
                "3. 仅统计竞技模式下的使用数据");

        contentView.setBackgroundResource(R.drawable.usage_tips_bkg);
        contentView.setTextSize(13);
        contentView.setLineSpacing(DeviceManager.dpToPx(getContext(), 5), 1);
        // Sized to wrap the text; the calls below make it touchable and focusable and turn off
        // outside-touch delivery.
        PopupWindow window = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
        window.setTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(false);
        window.setFocusable(true);
        return window;
    }

    public ItemUsageView(Context context) {
        super(context);
        initViews(context);
    }
}
