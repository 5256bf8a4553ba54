/*
 * Fills a weapon overview card from ItemDetail.BaseInfo: name with a level-colored tag drawable,
 * category, description, image, hero badge, price tags and collect points. setLevel only records
 * which drawable to use, so it must be called before setData for the color to show. setData also
 * sizes the image from the screen width so that it keeps a fixed aspect ratio and vertical
 * margins.
 */
package com.tencent.qt.sns.mobile.wiki;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qtcf.step.CFContext;

public class ItemOverview extends LinearLayout {
    @InjectView(value = R.id.iv_icon)
    private ImageView iconView;
    @InjectView(value = R.id.tv_name)
    private TextView nameView;
    @InjectView(value = R.id.tv_type)
    private TextView typeView;
    @InjectView(value = R.id.tv_price)
    private TextView priceView;
    @InjectView(value = R.id.tv_more_price)
    private TextView morePriceView;
    @InjectView(value = R.id.tv_desc)
    private TextView descView;
    @InjectView(value = R.id.iv_hero_logo)
    private ImageView heroLogoView;
    @InjectView(value = R.id.tv_collect_point)
    private TextView collectPointView;
    @InjectView(value = R.id.collect_point_view)
    private View collectPointContainer;
    /**
     * Orange is the default when setLevel is never called.
     */
    private int levelDrawable = R.drawable.tag_vertical_orange;


    public ItemOverview(Context context) {
        super(context);
        initView(context);
    }


    public void setLevel(int level) {
        // Level 4 is yellow, 3 is purple, and every other value is orange.
        if (level == 4) {
            levelDrawable = R.drawable.tag_vertical_yellow;
        } else if (level == 3) {
            levelDrawable = R.drawable.tag_vertical_purple;
        } else {
            levelDrawable = R.drawable.tag_vertical_orange;
        }

    }

    public void setData(ItemDetail.BaseInfo info) {
        if (info != null) {
            nameView.setText(info.name);
            descView.setText(info.description);
            String type = MobileWikiCommon.getWeaponCategoryName(info.type);
            typeView.setText(type);
            Drawable drawable = getResources().getDrawable(levelDrawable);
            if (drawable != null) {
                // The bounds start 1dp from the top, which nudges the tag down beside the name
                // text.
                drawable.setBounds(0, DeviceManager.dpToPx(CFContext.getContext(), 1.0F), drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                int padding = DeviceManager.dpToPx(CFContext.getContext(), 5.0F);
                nameView.setCompoundDrawablePadding(padding);
                nameView.setCompoundDrawables(drawable, null, null, null);
            }
            /* 初始化图片的内边距比例
             * 外图高度 =（屏幕宽度 - 本界面左右边距 - 图标左右边距) * 提供的设计图图片高/设计图图片宽
             * 外图上下边距 = 外图高度 * 设计图图片内边距对应值(上边距、下边距) / 设计图图片高
             */
            int screenWith = (int) DeviceManager.getScreenWidth(CFContext.getContext());
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iconView.getLayoutParams();
            // Example: a 1080px screen at density 3 gives 41dp = 123px, so (1080-123)*236/582 ≈
            // 388px tall, and the margins are 388*50/218 ≈ 88.99, cut to 88px.
            int imageHeight = (int) ((screenWith - DeviceManager.dpToPx(CFContext.getContext(),  41.0F)) * 236.0F / 582.0F);
            int margin = (int) (imageHeight * 50 / 218.0F);
            layoutParams.height = imageHeight;
            layoutParams.topMargin = margin;
            layoutParams.bottomMargin = margin;
            // The gray logo is shown while the image loads or if it cannot be loaded.
            TGPImageLoader.displayImage(MobileWikiCommon.weaponImageUrl(info.imageUrl, info.imageKey), iconView, R.drawable.cf_ware_house_logo_gray);
            if (info.heroLogoFlag != 0) {
                heroLogoView.setVisibility(VISIBLE);
            } else  {
                heroLogoView.setVisibility(GONE);
            }
            // The first tag is the price, and the rest are joined with a trailing space, so
            // ["100","A","B"] gives "A B ". A null or empty list leaves both views unchanged.
            if (info.tags != null && info.tags.size() > 0) {
                priceView.setText(info.tags.get(0));
                if (info.tags.size() > 1) {
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 1; i < info.tags.size(); i++) {
                        stringBuffer.append(info.tags.get(i));
                        stringBuffer.append(" ");
                    }
                    morePriceView.setText(stringBuffer);
                    morePriceView.setVisibility(VISIBLE);
                } else {
                    morePriceView.setVisibility(GONE);
                }
            }

            // The collect-point row is hidden for an empty value or "0"; otherwise it shows, for
            // example, "5收藏点".
            if (!TextUtils.isEmpty(info.collectPoint) && !"0".equals(info.collectPoint)) {
                collectPointContainer.setVisibility(VISIBLE);
                collectPointView.setText(String.format("%s收藏点", info.collectPoint));
            } else {
                collectPointContainer.setVisibility(GONE);
            }
        }

    }

    private void initView(Context context) {
        inflate(context, R.layout.view_weapon_overview, this);
        // Injection has to follow inflation, so that the annotated fields find their views.
        InjectUtil.injectViews(this, this);

    }


}
