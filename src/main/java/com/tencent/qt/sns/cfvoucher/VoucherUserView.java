/*
 * A header row showing the player's rank icon, nickname, rank level and voucher total. It inflates
 * its layout into itself and injects the four views. bindProfile fills the player fields from a
 * game profile and ignores null, while setTotal writes the number as text.
 */
package com.tencent.qt.sns.cfvoucher;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.zone.AccountRole;

public class VoucherUserView extends RelativeLayout {
    @InjectView(value = R.id.head_icon)
    private ImageView headIcon;
    @InjectView(value = R.id.tv_nick)
    private TextView nickText;
    @InjectView(value = R.id.tv_level)
    private TextView levelText;
    @InjectView(value = R.id.tv_total)
    private TextView totalText;

    public VoucherUserView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_voucher_user, this);
        InjectUtil.inject(this, this);
    }

    /**
     * Callers pass 0 when the balance request fails.
     */
    public void setTotal(int total) {
        totalText.setText("" + total);
    }

    public void bindProfile(AccountRole.GameProfile gameProfile) {
        if(gameProfile != null) {
            String url = gameProfile.getRankUrl();
            TGPImageLoader.displayImage(url, headIcon);

            nickText.setText(gameProfile.getRoleNickName());
            levelText.setText(gameProfile.getRankLevel());
        }
    }
}
