/*
 * Header with a best-gun image and two clickable areas, one for firearms and one for total battle,
 * each forwarding its click to a RedirectListener when one is set. init() and reset() both put the
 * default gun icon back. setBestGunInfo() replaces that icon with the image loaded for the gun's
 * icon id.
 */
package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.protocol.cfm_game_proxy_protos.GunInfo;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.mobile.battle.MobileBattleUtils;

public class MobileBattleHeaderView extends LinearLayout {

    @InjectView(id = R.id.iv_best_firearm)
    private ImageView bestGunImage;

    @InjectView(id = R.id.total_battle_view)
    private View totalBattleView;

    @InjectView(id = R.id.firearms_view)
    private View firearmsView;

    /**
     * Optional; clicks made while it is null are ignored.
     */
    private RedirectListener redirectListener;
    public interface RedirectListener {
        void onFirearmsClicked();
        void onTotalBattleClicked();
    }

    public void setRedirectListener(RedirectListener redirectListener) {
        this.redirectListener = redirectListener;
    }

    public MobileBattleHeaderView(Context context) {
        super(context);
        initViews();
    }

    public MobileBattleHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.mobile_battle_header_view, this);
        setBackgroundColor(getResources().getColor(R.color.white));

        InjectUtil.inject(this, this);
        // Backgrounds are set after inject(), because these fields are null until injection fills
        // them.
        firearmsView.setBackgroundResource(R.drawable.common_item_bg);
        totalBattleView.setBackgroundResource(R.drawable.common_item_bg);

        firearmsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (redirectListener != null) {
                    redirectListener.onFirearmsClicked();
                }
            }
        });

        totalBattleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (redirectListener != null) {
                    redirectListener.onTotalBattleClicked();
                }
            }
        });
    }
    
    public void setBestGunInfo(GunInfo info) {
        if (info != null) {
            // The image URL is built from the icon id. A null info leaves the current image in
            // place, so reset() is what clears a previous role's gun.
            ImageLoader.getInstance().displayImage(MobileBattleUtils.getWeaponImageUrl(NumberUtils.getIntValue(info.gun_icon_id)), bestGunImage);
        }
    }

    /**
     * Shows the placeholder in place of the best gun until its info is set.
     */
    public void init() {
        bestGunImage.setImageResource(R.drawable.gun_default_icon);
    }

    /**
     * Drops the best gun of the previous role.
     */
    public void reset() {
        init();
    }
}
