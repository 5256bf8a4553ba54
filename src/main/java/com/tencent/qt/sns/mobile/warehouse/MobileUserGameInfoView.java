/*
 * A horizontal row that inflates its own layout and shows three numbers from the game profile:
 * money, diamonds and master points. Both constructors run initView, so the text views are found
 * before setData can be called.
 */
package com.tencent.qt.sns.mobile.warehouse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.sns.R;

/**
 * 金钱，钻石，大师点
 */
public class MobileUserGameInfoView extends LinearLayout {

    @InjectView(id = R.id.tv_money)
    private TextView moneyText;

    @InjectView(id = R.id.tv_diamond)
    private TextView diamondText;

    @InjectView(id = R.id.tv_master_point)
    private TextView masterPointText;

    public MobileUserGameInfoView(Context context) {
        super(context);
        initView();
    }

    public MobileUserGameInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates first, then injects, because the annotated fields point to views inside the
     * inflated layout.
     */
    private void initView() {
        inflate(getContext(), R.layout.mobile_user_game_info_view, this);
        setOrientation(HORIZONTAL);
        InjectUtil.inject(this, this);
    }

    /**
     * 设置数据
     *
     * @param money       金钱
     * @param diamond     钻石
     * @param masterPoint 大师点
     */
    public void setData(Integer money, Integer diamond, Integer masterPoint) {
        moneyText.setText(NumberUtils.integerToString(money));
        diamondText.setText(NumberUtils.integerToString(diamond));
        masterPointText.setText(NumberUtils.integerToString(masterPoint));
    }
}
