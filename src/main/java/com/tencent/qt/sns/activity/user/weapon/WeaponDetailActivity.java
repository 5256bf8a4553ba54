/*
 * Shows the wiki details of one game item, found by its code or by its id from the launching
 * Intent. The static starters open the screen for a result. The lifecycle hooks read the extras
 * and inject the views. initContentView closes the screen when neither key is present; otherwise
 * it wires the buttons and calls requestDetail. requestDetail fetches a PCWeaponWikiItem over
 * HTTP, stores it in currentItem, then calls refreshView to fill the header and, for the
 * WEALTH_TYPE_W_WUQI wealth type, the stat rows, whose visibility depends on isFirearm. When
 * comparing is enabled, the compare button hands currentItem back through the static
 * selectedWeapon field.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tencent.common.httpprotocol.GsonHttpProtocol;
import com.tencent.common.httpprotocol.SimpleHttpReqParam;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.component.base.CFActivity;
import com.tencent.dslist.CallbackOnUIThread;
import com.tencent.protocol.cf_data_proxy_extra_protos.wealth_types;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.mobile.v3.BattleUtils;
import com.tencent.qt.sns.mobile.v3.PCBattleCommon;
import com.tencent.qt.sns.mobile.v3.item.PCWeaponWikiItem;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.ViewUtil;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

import java.lang.reflect.Type;

/**
 * 道具百科详情页
 *
 */
public class WeaponDetailActivity extends CFActivity {
    /**
     * 道具的code
     */
    String propsCode;
    /**
     * Item id from the props_id extra; getQueryKey uses it for the goods URL only when propsCode
     * is empty.
     */
    String propsId;

    /**
     * 是否需要返回对比按钮
     */
    private boolean needCompare = false;

    /**
     * Static, so it outlives this activity after finish. The compare button writes currentItem
     * here, and setResult carries no Intent data, so this field is the only way the chosen item
     * leaves the screen. It holds null if the button is pressed before the request has succeeded.
     */
    public static PCWeaponWikiItem selectedWeapon = null;

    @InjectView(viewId = R.id.tv_price)
    private TextView priceText;
    @InjectView(viewId = R.id.tv_price2)
    private TextView otherPriceText;
    @InjectView(viewId = R.id.tv_name)
    private TextView nameText;
    @InjectView(viewId = R.id.tv_capacity)
    private TextView capacityText;
    @InjectView(viewId = R.id.tv_category)
    private TextView categoryText;
    @InjectView(viewId = R.id.btn_back)
    private View backButton;
    @InjectView(viewId = R.id.layout_contain_top)
    private View topContainer;
    @InjectView(viewId = R.id.tv_description)
    private TextView descriptionText;
    @InjectView(viewId = R.id.btn_start_compare)
    private View compareButton;
    @InjectView(viewId = R.id.head_icon)
    private RoundedImageView headIcon;
    @InjectView(viewId = R.id.equip_container)
    private ViewGroup equipContainer;

    @InjectView(viewId = R.id.progressBar1)
    private ProgressBar powerBar;//火力

    @InjectView(viewId = R.id.progressBar2)
    private ProgressBar accuracyBar;//精准度

    @InjectView(viewId = R.id.progressBar3)
    private ProgressBar speedBar;//开镜

    @InjectView(viewId = R.id.progressBar4)
    private ProgressBar stabilityBar;//稳定性

    @InjectView(viewId = R.id.progressBar5)
    private ProgressBar holdGunSpeedBar;//举枪

    @InjectView(viewId = R.id.progressBar6)
    private ProgressBar distanceBar;//距离

    @InjectView(viewId = R.id.progressBar7)
    private ProgressBar fieldBar;//视野

    /**
     * Each stat bar sits in one of these rows, and refreshView toggles the rows rather than the
     * bars themselves.
     */
    @InjectView(viewId = R.id.layout1)
    private ViewGroup powerRow;

    @InjectView(viewId = R.id.layout2)
    private ViewGroup accuracyRow;

    @InjectView(viewId = R.id.layout3)
    private ViewGroup speedRow;

    @InjectView(viewId = R.id.layout4)
    private ViewGroup stabilityRow;

    @InjectView(viewId = R.id.layout5)
    private ViewGroup holdGunSpeedRow;

    @InjectView(viewId = R.id.layout6)
    private ViewGroup distanceRow;

    @InjectView(viewId = R.id.layout7)
    private ViewGroup fieldRow;

    /**
     * Hidden by refreshView when the bullet count is empty or "0".
     */
    @InjectView(viewId = R.id.layout8)
    private ViewGroup bulletRow;

    /**
     * Made visible by refreshView once an item has been loaded.
     */
    @InjectView(viewId = R.id.data_content)
    private ViewGroup dataContent;


    /**
     * Null until requestDetail succeeds. While it is null, refreshView returns early and isFirearm
     * treats the item as a firearm.
     */
    private PCWeaponWikiItem currentItem = null;

    private boolean userIdQuery = false;

    /**
     * Created lazily by showLoading and set back to null by hideLoading, so each loading phase
     * gets a fresh dialog.
     */
    private QTProgressDialog progressDialog = null;

    /**
     * Opens the screen keyed by item code with request code 1001, so the caller receives this
     * activity's result. If both keys were ever set, propsCode wins over propsId in getQueryKey.
     */
    public static void startByCode(Activity act, String code, boolean needCompare) {
        Intent intent = new Intent(act, WeaponDetailActivity.class);
        intent.putExtra("props_code", code);
        intent.putExtra("is_need_compare", needCompare);
        act.startActivityForResult(intent, 1001);
        MtaHelper.traceEvent("武器详情查看");
    }

    /**
     * Same as startByCode, but keyed by item id, which getQueryKey turns into a goods URL instead
     * of a wiki URL.
     */
    public static void startById(Activity act, String id, boolean needCompare) {
        Intent intent = new Intent(act, WeaponDetailActivity.class);
        intent.putExtra("props_id", id);
        intent.putExtra("is_need_compare", needCompare);
        act.startActivityForResult(intent, 1001);
        MtaHelper.traceEvent("武器详情查看");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_weapon_detail2;
    }

    @Override
    protected void initData() {
        super.initData();

        // Binds every @InjectView field from the layout. The listeners and refreshView dereference
        // these fields, so this must run before they are used.
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        // Relies on onPrepare having already copied is_need_compare into needCompare; until then
        // the flag is false and the button stays hidden.
        compareButton.setVisibility(needCompare ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPrepare(Bundle bundle) {
        super.onPrepare(bundle);

        userIdQuery = getIntent().getBooleanExtra("USER_ID_QUERY_DETIAL", false);
        propsCode = getIntent().getStringExtra("props_code");
        propsId = getIntent().getStringExtra("props_id");
        this.needCompare = getIntent().getBooleanExtra("is_need_compare", false);
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        // With neither a code nor an id there is nothing to query, so the screen closes before any
        // listener or request is set up.
        if (TextUtils.isEmpty(propsCode) && TextUtils.isEmpty(propsId)) {
            finish();
            return;
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        compareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishes the loaded item through the static field, then returns RESULT_OK to
                // the activity that started this one with request code 1001.
                WeaponDetailActivity.selectedWeapon = currentItem;
                setResult(RESULT_OK);
                finish();
            }
        });

        ViewUtil.setBackground(topContainer, R.drawable.baike_weapon_detai_top, R.color.normal_bkg);
        MtaHelper.traceEvent("查看物品详情");

        // currentItem is still null here, so this call returns at once; the views are really
        // filled after requestDetail succeeds.
        refreshView();
        requestDetail();
    }

    protected void showLoading() {
        // An existing dialog is reused, so repeated calls do not stack dialogs.
        if (null == progressDialog) {
            progressDialog = QTProgressDialog.showWithTimeout(this, getString(R.string.loading_from_net), 20);
        }
        if (null != progressDialog) {
            progressDialog.showWithAnimation();
        }
    }

    protected void hideLoading() {
        if (null != progressDialog) {
            // Both dismiss and cancel are called, and the field is cleared so that the next
            // showLoading builds a new dialog.
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }
    }


    /**
     * 获得基础的请求key，作为请求参数的基础
     */
    private String getQueryKey() {
        // The code takes priority: when both keys are set, the wiki URL is used and the id is
        // ignored. An empty string comes back when both are empty, a case initContentView already
        // filters out.
        if (!TextUtils.isEmpty(propsCode)) {
            return PCBattleCommon.buildWikiUrl(propsCode);
        } else if (!TextUtils.isEmpty(propsId)) {
            return PCBattleCommon.buildGoodsUrl(propsId);
        }
        return "";
    }

    /**
     * 请求详情数据
     */
    private void requestDetail() {
        // The anonymous TypeToken subclass captures the full generic type that Gson deserializes
        // the response into.
        Type type = new TypeToken<PCWeaponWikiItem>() {
        }.getType();
        showLoading();
        GsonHttpProtocol<SimpleHttpReqParam, PCWeaponWikiItem> protocol = new GsonHttpProtocol<SimpleHttpReqParam, PCWeaponWikiItem>(type, "collector");
        SimpleHttpReqParam param = new SimpleHttpReqParam(getQueryKey());

        //发起请求
        protocol.request(param, new CallbackOnUIThread<PCWeaponWikiItem>() {
            @Override
            public void handleSuccess(@NonNull PCWeaponWikiItem weaponDetailItem) {
                // The item is stored even if the activity is finishing, but the views are only
                // touched while it is still alive.
                currentItem = weaponDetailItem;
                if (!isFinishingOrDestroyed()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            refreshView();
                        }
                    });
                }
            }

            @Override
            public void handleFailure(int i, String s) {
                if (!isFinishingOrDestroyed()) {
                    // On failure the spinner is removed and a toast reports that loading failed.
                    // currentItem keeps its previous value, so the screen stays as it was.
                    hideLoading();
                    UIUtil.showToast(WeaponDetailActivity.this, "获取数据失败！", false);
                }

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 拼装弹药栏位数据
     */
    public SpannableStringBuilder buildAmmoText(PCWeaponWikiItem item) {
        // Colors only the magazine part. The span is set over the builder's length before the
        // slash part is appended, and SPAN_EXCLUSIVE_EXCLUSIVE keeps it from growing over later
        // text. For a magazine of 30 and a bullet_num of "90", the result is "30/90" with only
        // "30" in #E9663C.
        SpannableStringBuilder ammoBuilder = new SpannableStringBuilder();

        ammoBuilder.append(item.getMagazine() + "");
        ammoBuilder.setSpan(
                new ForegroundColorSpan(Color.parseColor("#E9663C")),
                0, ammoBuilder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ammoBuilder.append("/" + item.getBullet_num());

        return ammoBuilder;
    }

    /**
     * 是否是远程武器
     */
    private boolean isFirearm() {
        // True unless type2 is exactly "近战武器" (melee) or "投掷武器" (throwing). Any other or null
        // type2, or no item yet, counts as a firearm.
        return (null == currentItem ||
                !("近战武器".equals(currentItem.getType2()) || "投掷武器".equals(currentItem.getType2()))
        );
    }


    /**
     * 刷新视图
     */
    public void refreshView() {
        if (null == currentItem) {
            return;
        }

        dataContent.setVisibility(View.VISIBLE);
        // The wealth type chooses both the icon URL and whether the stat section below is filled
        // at all.
        int wealthType = PCBattleCommon.getWeaponWealthType(this.currentItem);


        TGPImageLoader.displayImage(BattleUtils.getImageUrl(wealthType, currentItem.getCode()), headIcon, R.drawable.image_default_icon);

        priceText.setText("价格:" + this.currentItem.getPriceDescription());
        // The second price line appears only when there is an alternative price description.
        if (StringUtil.isEmpty(this.currentItem.getOtherPriceDescription())) {
            otherPriceText.setVisibility(View.GONE);
        } else {
            otherPriceText.setVisibility(View.VISIBLE);
            otherPriceText.setText(this.currentItem.getOtherPriceDescription());
        }

        nameText.setText(currentItem.getName());

        //描述中的中英文分号后换行
        String desc = currentItem.getGoods_desc();
        // Breaks the line after every ASCII and full-width semicolon, so "A;B；C" becomes A; then
        // B； then C on three lines. A null description skips this step and is set as is.
        if (desc != null){
            desc = desc.replaceAll(";", ";\n");
            desc = desc.replaceAll("；", "；\n");
        }

        descriptionText.setText(desc);


        // The stat rows and the category are only updated for this wealth type. For any other
        // type, the equipment container keeps whatever visibility the layout gives it.
        if (wealthType == wealth_types.WEALTH_TYPE_W_WUQI.getValue()) {
            equipContainer.setVisibility(View.VISIBLE);

            //火力
            powerRow.setVisibility(View.VISIBLE);
            powerBar.setProgress(NumberUtils.parseIntSafe(currentItem.getPower()));

            //精准度
            if (isFirearm()) {
                // The accuracy, scope speed and stability rows below are shown only for firearms
                // and hidden for melee and throwing weapons.
                accuracyRow.setVisibility(View.VISIBLE);
                accuracyBar.setProgress(NumberUtils.parseIntSafe(currentItem.getAccuracy()));
            } else {
                accuracyRow.setVisibility(View.GONE);
            }



            //开镜
            if (isFirearm()) {
                speedRow.setVisibility(View.VISIBLE);
                speedBar.setProgress(NumberUtils.parseIntSafe(currentItem.getSpeed()));
            } else {
                speedRow.setVisibility(View.GONE);
            }

            //稳定性
            if (isFirearm()) {
                stabilityRow.setVisibility(View.VISIBLE);
                // getStability and getSpeedOfHoldGun go straight to their bars, while the other
                // stats pass through NumberUtils.parseIntSafe.
                stabilityBar.setProgress(currentItem.getStability());
            } else {
                stabilityRow.setVisibility(View.GONE);
            }

            //举枪(持枪变速)
            holdGunSpeedRow.setVisibility(View.VISIBLE);
            holdGunSpeedBar.setProgress(this.currentItem.getSpeedOfHoldGun());


            // Distance and field of view are the reverse case: shown only for melee and throwing
            // weapons, hidden for firearms.
            if (!isFirearm()) {
                distanceRow.setVisibility(View.VISIBLE);
                distanceBar.setProgress(NumberUtils.parseIntSafe(currentItem.getDistance()));
            } else {
                distanceRow.setVisibility(View.GONE);
            }

            //视野
            if (!isFirearm()) {
                fieldRow.setVisibility(View.VISIBLE);
                fieldBar.setProgress(NumberUtils.parseIntSafe(currentItem.getField()));
            } else {
                fieldRow.setVisibility(View.GONE);
            }
            // 弹药
            if(StringUtil.isEmpty(this.currentItem.getBullet_num()) ||
            		this.currentItem.getBullet_num().equals("0")) {
            	// The ammo row is hidden when bullet_num is empty or equals "0"; otherwise it
            	// shows the colored magazine/total text.
            	bulletRow.setVisibility(View.GONE);
            }else {
                bulletRow.setVisibility(View.VISIBLE);
                capacityText.setText(buildAmmoText(currentItem));
            }

            //类别
            categoryText.setText(currentItem.getType2());

        }
    }
}
