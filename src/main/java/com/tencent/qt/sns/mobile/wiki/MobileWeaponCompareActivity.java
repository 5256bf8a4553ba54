/*
 * Shows two weapons side by side: names, images and per-property values at six levels. start
 * passes the two weapon ids as extras. initContentView reads them, styles the title bar and
 * fetches one JSON result holding an object per id. The result is handled on the main thread. Any
 * failure hides the top section and shows an error text; otherwise names and images are filled and
 * buildCompareData turns both objects into per-level rows for the section adapter. Scrolling fades
 * the title bar background in over the title bar's height.
 */
package com.tencent.qt.sns.mobile.wiki;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.base.title.TitleView;
import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.dsutils.misc.MiscUtils;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.JsonListLoader;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.TitleBgUtil;
import com.tencent.qtcf.step.CFContext;
import com.tencent.uicomponent.common.CompatScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手游武器对比
 */
public class MobileWeaponCompareActivity extends TitleBarActivity {

    /**
     * Eight property labels; label j pairs with index j of each weapon's data and list arrays.
     */
    private static final String[] propertyLabels = new String[]{"威力", "准确度", "稳定", "换弹速度", "便携", "射速", "穿透", "范围"};

    /**
     * Both ids travel as extras, and initContentView reads them back under the same keys; an empty
     * one stops loading.
     */
    public static void start(Context context, String left, String right) {
        Intent intent = new Intent(context, MobileWeaponCompareActivity.class);
        intent.putExtra("leftWeapon", left);
        intent.putExtra("rightWeapon", right);
        context.startActivity(intent);
    }


    @InjectView(value = R.id.scroll_view)
    private CompatScrollView scrollView;
    /**
     * Scroll distance over which the title fades from transparent to opaque, set to the title bar
     * height.
     */
    private int scrollRange;
    @InjectView(value = R.id.tv_left)
    private TextView leftNameText;

    @InjectView(value = R.id.tv_right)
    private TextView rightNameText;

    @InjectView(value = R.id.iv_left)
    private ImageView leftImage;

    @InjectView(value = R.id.iv_right)
    private ImageView rightImage;

    @InjectView(value = R.id.iv_vs)
    private ImageView vsImage;

    @InjectView(value = R.id.property_compare_section_container_view)
    private View compareSectionContainer;

    private String leftWeapon;
    private String rightWeapon;

    /**
     * Built with the activity at field initialisation; initLayout binds it to its container view.
     */
    private WeaponPropertyCompareSectionViewAdapter compareAdapter = new WeaponPropertyCompareSectionViewAdapter(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wiki_compare;
    }

    @Override
    protected int getNavigationBarMode() {
        return 1;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        InjectUtil.inject(this, this);
        compareAdapter.attach(compareSectionContainer);
        scrollRange = TitleView.getTitleBarHeight(this);
        scrollView.setOnScrollChangedListener(new CompatScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Alpha grows linearly with the clamped scroll. With a range of 150px, scrollY 75
                // gives 75 * 255 / 150 = 127, and anything past 150 stays 255.
                int scrollY = MiscUtils.clamp(scrollView.getScrollY(), 0, scrollRange);
                int alpha = scrollY * 255 / scrollRange;
                updateTitleAlpha(alpha);
            }
        });
    }

    private void updateTitleAlpha(int alpha) {

        // mutate keeps the alpha change on this drawable instead of the state it shares with other
        // drawables from the same resource.
        if (titleView.getBackground() != null)
            titleView.getBackground().mutate().setAlpha(alpha);
        else {
            hideTitleBarProgress();
        }
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("武器对比");
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        leftWeapon = getIntent().getStringExtra("leftWeapon");
        rightWeapon = getIntent().getStringExtra("rightWeapon");

        TitleBgUtil.applyDarkTitleStyle(titleView);
        // Starts fully transparent, matching scroll position 0.
        updateTitleAlpha(0);
        loadCompare();
    }


    private void loadCompare() {

        // Without both ids nothing is requested and no error text is shown.
        if (TextUtils.isEmpty(leftWeapon) || TextUtils.isEmpty(rightWeapon)) {
            return;
        }

        String url = UrlUtil.resolveUrl(String.format(MobileWikiCommon.pkUrlFormat, leftWeapon, rightWeapon));

        TLog.log("WikiHttpLoader", "url:" + url);
        new JsonListLoader(url).load(true, new JsonListLoader.LoadCallback() {
            @Override
            public void onLoaded(final Downloader.ResultCode resultCode, final JSONObject resultJson) {
                // Views are touched only on the main looper, and only while the activity is still
                // alive.
                MainLooper.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishingOrDestroyed()) {
                            // A locally stored result is accepted like a fresh one.
                            if (resultCode == Downloader.ResultCode.FROM_LOCAL
                                    || resultCode == Downloader.ResultCode.SUCCESS) {
                                try {

                                    // Any nonzero "code" is treated as a failure.
                                    if (resultJson.getInt("code") != 0) {
                                        showLoadError();
                                        return;
                                    }
                                    // Image heights are set before the images are requested, so
                                    // both sides get the same computed size.
                                    adjustImageHeights();
                                    String imageId;
                                    // Each weapon's object is keyed by its id. A missing key
                                    // throws, is logged and shows the error text.
                                    JSONObject left = resultJson.getJSONObject(leftWeapon);
                                    leftNameText.setText(left.optString("name", ""));
                                    // The "times" field, default "0", is passed as the image id
                                    // into the weapon image URL.
                                    imageId = left.optString("times", "0");
                                    TGPImageLoader.displayImage(MobileWikiCommon.weaponImageUrl(leftWeapon, imageId), leftImage, R.drawable.cf_ware_house_logo_gray);

                                    JSONObject right = resultJson.getJSONObject(rightWeapon);
                                    rightNameText.setText(right.optString("name", ""));

                                    imageId = right.optString("times", "0");
                                    TGPImageLoader.displayImage(MobileWikiCommon.weaponImageUrl(rightWeapon, imageId), rightImage, R.drawable.cf_ware_house_logo_gray);

                                    compareAdapter.setCompareData(buildCompareData(left, right));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showLoadError();
                                }
                            } else {
                                showLoadError();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns six lists keyed by levels 0 to 5. For each level i and label j, a row pairs each
     * side's base data[j] with its bonus list[j][i]; missing arrays or entries become 0. A label
     * gets a row only if at least one side has data[j]. That test does not depend on i, so every
     * level holds the same labels.
     */
    private static SparseArray<List<WeaponPropertyCompareSectionViewAdapter.CompareItemData>> buildCompareData(JSONObject left, JSONObject right) {

        JSONArray leftData = left.optJSONArray("data");
        leftData = leftData == null ? new JSONArray() : leftData;

        JSONArray rightData = right.optJSONArray("data");
        rightData = rightData == null ? new JSONArray() : rightData;

        JSONArray leftList = left.optJSONArray("list");
        leftList = leftList == null ? new JSONArray() : leftList;

        JSONArray rightList = right.optJSONArray("list");
        rightList = rightList == null ? new JSONArray() : rightList;

        SparseArray<List<WeaponPropertyCompareSectionViewAdapter.CompareItemData>> result = new SparseArray<List<WeaponPropertyCompareSectionViewAdapter.CompareItemData>>();

        for (int i = 0; i <= 5; i++) {
            List<WeaponPropertyCompareSectionViewAdapter.CompareItemData> value = new ArrayList<WeaponPropertyCompareSectionViewAdapter.CompareItemData>();
            for (int j = 0; j < propertyLabels.length; j++) {
                // optInt returns MIN_VALUE when index j is absent or not a number, which marks the
                // property missing. With left data [50,70] and right data [60], both labels are
                // kept and the right side gets 0 for the second.
                boolean hasLeftProperty = leftData.optInt(j, Integer.MIN_VALUE) != Integer.MIN_VALUE;
                int leftPropertyValue = leftData.optInt(j, 0);

                boolean hasRightProperty = rightData.optInt(j, Integer.MIN_VALUE) != Integer.MIN_VALUE;
                int rgihtPropertyValue = rightData.optInt(j, 0);

                JSONArray leftSubPropertySet = leftList.optJSONArray(j);
                leftSubPropertySet = leftSubPropertySet == null ? new JSONArray() : leftSubPropertySet;

                JSONArray rightSubPropertySet = rightList.optJSONArray(j);
                rightSubPropertySet = rightSubPropertySet == null ? new JSONArray() : rightSubPropertySet;

                WeaponPropertyCompareSectionViewAdapter.SubProperty leftSubProperty = new WeaponPropertyCompareSectionViewAdapter.SubProperty(leftPropertyValue, leftSubPropertySet.optInt(i, 0));

                WeaponPropertyCompareSectionViewAdapter.SubProperty rightSubProperty = new WeaponPropertyCompareSectionViewAdapter.SubProperty(rgihtPropertyValue, rightSubPropertySet.optInt(i, 0));
                WeaponPropertyCompareSectionViewAdapter.CompareItemData item = new WeaponPropertyCompareSectionViewAdapter.CompareItemData(propertyLabels[j], Pair.create(leftSubProperty, rightSubProperty));

                if (hasLeftProperty || hasRightProperty)
                    value.add(item);
            }
            result.put(i, value);
        }
        return result;
    }

    /**
     * Hides the top section and shows the error text in the activity's empty view.
     */
    private void showLoadError() {
        findViewById(R.id.ff_top).setVisibility(View.GONE);
        showEmptyText("获取数据异常，请稍后再试");
    }

    private void adjustImageHeights() {
        // Each image gets half of the screen width left after the VS image and 56dp, and its
        // height keeps a 278:106 ratio. A 1080px screen, a 120px VS image and a 168px margin give
        // width 396 and height (int)(106 * 396 / 278) = 150.
        float width = (DeviceManager.getScreenWidth(CFContext.getContext()) - vsImage.getWidth() - DeviceManager.dpToPx(CFContext.getContext(), 56)) / 2.0f;
        int height = (int) (106.0f * width / 278.0f);
        ((LinearLayout.LayoutParams)leftImage.getLayoutParams()).height = height;
        ((LinearLayout.LayoutParams)rightImage.getLayoutParams()).height = height;
    }
}
