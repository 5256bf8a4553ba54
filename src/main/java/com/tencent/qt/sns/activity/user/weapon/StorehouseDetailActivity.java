/*
 * Shows the detail page for one game item (a weapon, character or prop) picked by a code or an id
 * from the launching intent. The entry step reads the intent extras, sets a title from the type,
 * sends one HTTP request for a PCWeaponWikiItem and keeps the data area hidden until the reply
 * comes. The reply is stored in weaponItem, the one piece of shared state that refreshContent
 * reads. A null item shows the empty hint, and a loaded item fills in the name, price, picture and
 * description. Stat bars and the bullet count appear only when the loaded item's own wealth type
 * is the weapon type.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tencent.common.httpprotocol.GsonHttpProtocol;
import com.tencent.common.httpprotocol.SimpleHttpReqParam;
import com.tencent.common.util.NumberUtils;
import com.tencent.dslist.CallbackOnUIThread;
import com.tencent.protocol.cf_data_proxy_extra_protos.wealth_types;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.mobile.v3.BattleUtils;
import com.tencent.qt.sns.mobile.v3.PCBattleCommon;
import com.tencent.qt.sns.mobile.v3.item.PCWeaponWikiItem;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;

public class StorehouseDetailActivity extends TitleBarActivity {
    /**
     * Fields marked with InjectView stay null until initLayout runs injection. Each layoutN row
     * pairs with progressBarN, from layout1 for power up to layout7 for field.
     */
    @InjectView(viewId = R.id.layout2)
    private ViewGroup accuracyLayout;
    @InjectView(viewId = R.id.layout3)
    private ViewGroup speedLayout;
    @InjectView(viewId = R.id.layout4)
    private ViewGroup recoilLayout;
    @InjectView(viewId = R.id.layout5)
    private ViewGroup weightLayout;
    @InjectView(viewId = R.id.layout6)
    private ViewGroup distanceLayout;
    @InjectView(viewId = R.id.layout7)
    private ViewGroup fieldLayout;
    /**
     * These are the lookup keys taken from the intent. propsCode wins over propsId when both are
     * set, and propsType only chooses the title.
     */
    private String propsCode;
    private String propsId;
    private int propsType;

    @InjectView(viewId = R.id.tv_price)
    private TextView priceText;
    @InjectView(viewId = R.id.tv_name)
    private TextView nameText;
    @InjectView(viewId = R.id.tv_capacity)
    private TextView capacityText;
    @InjectView(viewId = R.id.tv_description)
    private TextView descriptionText;
    @InjectView(viewId = R.id.head_icon)
    private ImageView headIcon;
    @InjectView(viewId = R.id.equip_container)
    private ViewGroup equipContainer;


    @InjectView(viewId = R.id.progressBar1)
    private ProgressBar powerBar;
    @InjectView(viewId = R.id.progressBar2)
    private ProgressBar accuracyBar;
    @InjectView(viewId = R.id.progressBar3)
    private ProgressBar speedBar;
    @InjectView(viewId = R.id.progressBar4)
    private ProgressBar recoilBar;
    @InjectView(viewId = R.id.progressBar5)
    private ProgressBar weightBar;
    @InjectView(viewId = R.id.progressBar6)
    private ProgressBar distanceBar;
    @InjectView(viewId = R.id.progressBar7)
    private ProgressBar fieldBar;
    @InjectView(viewId = R.id.data_content)
    private ViewGroup dataContainer;

    @InjectView(viewId = R.id.layout1)
    private ViewGroup powerLayout;


    /**
     * Puts only props_id and props_type into the intent, so pages opened this way fetch through
     * the goods URL and never the wiki URL.
     */
    public static void start(Context context, String id, int type) {
        Intent intent = new Intent(context, StorehouseDetailActivity.class);
        intent.putExtra("props_id", id);
        intent.putExtra("props_type", type);
        context.startActivity(intent);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_storehouse_detail;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Fills every InjectView field from the layout given by getLayoutId. refreshContent
        // dereferences these views, so injection must happen before any refresh.
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Sets the text that the empty view shows later, when refreshContent(true) finds no item.
        showEmptyHintUnchecked("暂无该道具的详细信息哦！");
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        propsCode = getIntent().getStringExtra("props_code");
        propsId = getIntent().getStringExtra("props_id");
        // A missing type extra falls back to the weapon type, which gives the title 装备详情.
        propsType = getIntent().getIntExtra("props_type", wealth_types.WEALTH_TYPE_W_WUQI.getValue());
        // With neither key there is nothing to request, so the activity closes itself.
        if (TextUtils.isEmpty(propsCode) && TextUtils.isEmpty(propsId)) {
            finish();
        } else {
            setTitle(getTitleForType(propsType));
            requestDetail();
            // weaponItem is still null here, so passing false hides the data area without showing
            // the empty view while the request runs.
            refreshContent(false);
        }
    }

    /**
     * Holds the result of the single request. It is null until handleSuccess stores it, and it
     * stays null after a failure, so the empty view is shown then.
     */
    private PCWeaponWikiItem weaponItem = null;


    /**
     * Example: with both code and id set, this uses buildWikiUrl(code); with only an id, it uses
     * buildGoodsUrl(id). The empty string comes back only when neither is set, and initContentView
     * already rules that case out.
     */
    private String getRequestUrl() {
        if (!TextUtils.isEmpty(propsCode)) {
            return PCBattleCommon.buildWikiUrl(propsCode);
        } else if (!TextUtils.isEmpty(propsId)) {
            return PCBattleCommon.buildGoodsUrl(propsId);
        }
        return "";
    }

    private void requestDetail() {
        showProgressDialog();
        GsonHttpProtocol<SimpleHttpReqParam, PCWeaponWikiItem> protocol = new GsonHttpProtocol<>(new TypeToken<PCWeaponWikiItem>() {
        }.getType(), "collector");
        // Both handlers end with dismissProgressDialog and refreshContent(true), so the dialog
        // opened above closes whatever the outcome, unless the activity is finishing or destroyed.
        protocol.request(new SimpleHttpReqParam(getRequestUrl()), new CallbackOnUIThread<PCWeaponWikiItem>() {

            @Override
            public void handleSuccess(@NonNull PCWeaponWikiItem item) {
                // The item is stored before the lifecycle check, so it is kept even when the page
                // is closing and the view update is skipped.
                weaponItem = item;
                if (isFinishingOrDestroyed()) {
                    return;
                }

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgressDialog();
                        refreshContent(true);
                    }
                });
            }

            @Override
            public void handleFailure(int code, String message) {
                if (isFinishingOrDestroyed()) {
                    return;
                }
                dismissProgressDialog();
                refreshContent(true);
            }
        });

    }

    /**
     * Any type other than the three known wealth types gets the generic title 详情.
     */
    private String getTitleForType(int type) {
        if (type == wealth_types.WEALTH_TYPE_W_WUQI.getValue()) {
            return "装备详情";
        } else if (type == wealth_types.WEALTH_TYPE_D_JUESE.getValue()) {
            return "角色详情";
        } else if (type == wealth_types.WEALTH_TYPE_C_DAOJV.getValue()) {
            return "道具详情";
        }
        return "详情";
    }

    /**
     * showEmpty is false only for the first call, made before the reply arrives. Later calls with
     * a null item show the empty view with the hint set in initData.
     */
    public void refreshContent(boolean showEmpty) {
        if (weaponItem == null) {
            dataContainer.setVisibility(View.GONE);
            if (showEmpty) {
                showEmptyView();
            }
        } else {
            dataContainer.setVisibility(View.VISIBLE);
            // The type used from here on comes from the loaded item, not from the intent's
            // propsType, so the title and the stat section can disagree.
            int wealthType = PCBattleCommon.getWeaponWealthType(weaponItem);
            TGPImageLoader.displayImage(BattleUtils.getImageUrl(wealthType, weaponItem.getCode()), headIcon,
                    R.drawable.image_default_icon);
            priceText.setText("价格：\n" + weaponItem.getPriceDescription());
            nameText.setText(weaponItem.getName());

            String goods_desc = weaponItem.getGoods_desc();
            if (goods_desc != null) {
                // Adds a line break after each ASCII and full-width semicolon, so 'a;b；c' becomes
                // 'a;\nb；\nc'. A null description goes to setText unchanged.
                goods_desc = goods_desc.replaceAll(";", ";\n");
                goods_desc = goods_desc.replaceAll("；", "；\n");
            }
            descriptionText.setText(goods_desc);
            if (wealthType == wealth_types.WEALTH_TYPE_W_WUQI.getValue()) {
                // 是装备／武器， 才显示静态条。否则隐藏。
                equipContainer.setVisibility(View.VISIBLE);
                // 是装备类型，显示"装弹数"，否则隐藏"装弹数"
                capacityText.setText("装弹数：" + weaponItem.getBullet_num());
                capacityText.setVisibility(View.VISIBLE);
                // Each stat row follows one rule: parse the string value, then show the row and
                // set its bar when the value is above zero, or hide the row otherwise. For
                // example, a power of "80" shows the bar at 80, while "0" hides layout1.
                if (NumberUtils.parseIntSafe(weaponItem.getPower()) > 0) {
                    this.powerLayout.setVisibility(View.VISIBLE);
                    powerBar.setProgress(NumberUtils.parseIntSafe(weaponItem.getPower()));
                } else
                    this.powerLayout.setVisibility(View.GONE);

                if (NumberUtils.parseIntSafe(weaponItem.getAccuracy()) > 0) {
                    accuracyLayout.setVisibility(View.VISIBLE);
                    this.accuracyBar.setProgress(NumberUtils.parseIntSafe(weaponItem.getAccuracy()));
                } else
                    accuracyLayout.setVisibility(View.GONE);

                if (NumberUtils.parseIntSafe(weaponItem.getSpeed()) > 0) {
                    speedLayout.setVisibility(View.VISIBLE);
                    speedBar.setProgress(NumberUtils.parseIntSafe(weaponItem.getSpeed()));

                } else
                    speedLayout.setVisibility(View.GONE);

                if (NumberUtils.parseIntSafe(weaponItem.getRecoil()) > 0) {
                    recoilLayout.setVisibility(View.VISIBLE);
                    recoilBar.setProgress(weaponItem.getStability());
                } else
                    recoilLayout.setVisibility(View.GONE);

                if (NumberUtils.parseIntSafe(weaponItem.getWeight()) > 0) {
                    weightLayout.setVisibility(View.VISIBLE);
                    weightBar.setProgress(NumberUtils.parseIntSafe(weaponItem.getWeight()));
                } else
                    weightLayout.setVisibility(View.GONE);

                if (NumberUtils.parseIntSafe(weaponItem.getDistance()) > 0) {
                    distanceLayout.setVisibility(View.VISIBLE);
                    distanceBar.setProgress(NumberUtils.parseIntSafe(weaponItem.getDistance()));
                } else
                    distanceLayout.setVisibility(View.GONE);

                if (NumberUtils.parseIntSafe(weaponItem.getField()) > 0) {
                    fieldLayout.setVisibility(View.VISIBLE);
                    fieldBar.setProgress(NumberUtils.parseIntSafe(weaponItem.getField()));
                } else
                    fieldLayout.setVisibility(View.GONE);

            } else {

                // Items that are not weapons hide the bullet count and the whole equip container,
                // leaving each stat row's own visibility as it was.
                capacityText.setVisibility(View.GONE);
                equipContainer.setVisibility(View.GONE);
            }
        }

    }
}
