/*
 * Builds a swipeable card view for one wiki item. init inflates the layout, injects the pager,
 * indicator row and description text, and ties page selection to the indicator dots. setData sizes
 * the pager, chooses the name tag color from the item's level, gives the item to CardPagerAdapter
 * and then gives it the image URL list, which makes the pager create one RoleCardView per URL.
 * Role items show a downloaded picture scaled to the card width and cropped to the card height,
 * while other items show a smaller product icon. When the item is set, each page also shows its
 * name, type, prices, hero mark and collection points.
 */
package com.tencent.qt.sns.mobile.wiki;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.ui.FloatingHeaderTargetViewPager;
import com.tencent.common.util.inject.InjectUtil;
import com.tencent.common.util.inject.InjectView;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.listener.ImageLoadingListener;
import com.tencent.protocol.cfm_game_proxy_protos.wealth_type;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.List;

public class RoleOverview extends LinearLayout {

    @InjectView(R.id.vp_role_card)
    private FloatingHeaderTargetViewPager viewPager;
    @InjectView(R.id.ll_indicator)
    private LinearLayout indicatorLayout;
    @InjectView(R.id.tv_desc)
    private TextView descText;

    private CardPagerAdapter adapter;

    private Context context;

    /**
     * instantiateItem reads this for each page, so setData sets it before handing over the URLs.
     */
    private int tagDrawableRes = R.drawable.tag_vertical_orange;

    public RoleOverview(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_wiki_large_card, this);
        // Must follow inflate; the injected views exist only after the layout has been inflated
        // into this view.
        InjectUtil.injectViews(this, this);
        adapter = new CardPagerAdapter(context);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the highlighted dot in step with the page the user swipes to.
                selectIndicator(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public void setData(WikiNormalItem item) {
        // Dots are built only when the item has images; otherwise the row is hidden.
        if (item.getImages() != null && item.getImages().size() > 0) {
            indicatorLayout.setVisibility(VISIBLE);
            updateIndicators(item.getImages().size());
        } else {
            indicatorLayout.setVisibility(GONE);
        }
        // Screen width minus a 42 dp margin, at a 666:914 ratio. For example, a 1080 px screen at
        // density 3 gives a width of 954 and a height of 1309, the same value as the adapter's
        // cardHeight.
        int height = (int)((DeviceManager.getScreenWidth(CFContext.getContext()) - DeviceManager.dpToPx(CFContext.getContext(), 42)) * 914f/666f);

        // Because this class extends LinearLayout, LayoutParams here means
        // LinearLayout.LayoutParams. The cast therefore needs the pager's parent to be a
        // LinearLayout.
        LayoutParams layoutParams = (LayoutParams) viewPager.getLayoutParams();
        if (item.getIndex() == wealth_type.ROLE_TYPE.getValue()) {
            layoutParams.height = height;
        } else {
            layoutParams.height = DeviceManager.dpToPx(CFContext.getContext(), 450);
        }
        viewPager.setLayoutParams(layoutParams);
        descText.setText(item.getDesc());
        // The item must be set before setUrls, because setUrls notifies the pager and
        // instantiateItem reads the item's index for every page that has a URL.
        adapter.setItem(item);

        int level = item.getLevel();
        // Level 4 gives a yellow tag and level 3 a purple one. Any other level, including
        // unexpected values, falls back to orange.
        if (level == 4) {
            tagDrawableRes = R.drawable.tag_vertical_yellow;
        } else if (level == 3) {
            tagDrawableRes = R.drawable.tag_vertical_purple;
        } else {
            tagDrawableRes = R.drawable.tag_vertical_orange;
        }

        if (item.getImages() != null && item.getImages().size() > 0) {
            adapter.setUrls(item.getImages());
        } else {
            // Without images there is one page, with the goods id as its URL. Role pages pass it
            // to toolJpgUrl, and other pages build their icon from the goods id anyway.
            List<String> urls = new ArrayList<>();
            urls.add(item.getGoodsId());
            adapter.setUrls(urls);
        }
    }

    /**
     * One pager page. Its fields are filled by InjectUtil after the pager_item_wiki_card layout is
     * inflated, and CardPagerAdapter sets every field it shows.
     */
    public static class RoleCardView extends FrameLayout {

        @InjectView(R.id.iv_icon)
        ImageView icon;
        @InjectView(R.id.tv_name)
        TextView nameText;
        @InjectView(R.id.tv_type)
        TextView typeText;
        @InjectView(R.id.tv_price)
        TextView priceText;
        @InjectView(R.id.tv_more_price)
        TextView morePriceText;
        @InjectView(R.id.iv_hero_logo)
        ImageView heroLogo;
        @InjectView(R.id.middle_container)
        FrameLayout middleContainer;
        @InjectView(R.id.iv_prop_icon)
        ImageView propIcon;
        @InjectView(R.id.shadow)
        View shadow;
        @InjectView(R.id.ff_container)
        View ffContainer;

        @InjectView(R.id.tv_collect_point)
        TextView collectPointText;

        public RoleCardView(Context context) {
            super(context);
            init(context);
        }

        /**
         * Screen width minus 42 dp, for example 954 px on a 1080 px screen at density 3. Role
         * pictures are scaled to this width.
         */
        public int getImageViewWidth() {
            int imageViewWidth = (int) DeviceManager.getScreenWidth(CFContext.getContext())
                    - DeviceManager.dpToPx(CFContext.getContext(), 42);
            return imageViewWidth;
        }

        /**
         * Example: a 1080 px screen at density 3 gives (1080 - 186) * 348 / 920, which is 338 px.
         */
        public int getScaledImageHeight() {
            int imageHeight = (int) ((DeviceManager.getScreenWidth(CFContext.getContext()) - DeviceManager.dpToPx(CFContext.getContext(), 62)) * 348f / 920f);
            return imageHeight;
        }

        private void init(Context context) {
            LayoutInflater.from(context).inflate(R.layout.pager_item_wiki_card, this);
            InjectUtil.injectViews(this, this);
        }
    }

    /**
     * Stays null until the first item with images arrives; selectIndicator checks for that.
     */
    ImageView[] indicators;

    private void updateIndicators(int numPage) {

        if (indicatorLayout != null) {
            indicatorLayout.removeAllViews();

            indicators = new ImageView[numPage];
            for (int i = 0; i < numPage; i++) {
                ImageView view = new ImageView(context);
                // Each dot is 13 by 7 dp with 3 dp of horizontal padding. The params are
                // LinearLayout ones, matching indicatorLayout.
                view.setLayoutParams(new LayoutParams(
                        DeviceManager.dpToPx(CFContext.getContext(), 13), DeviceManager.dpToPx(CFContext.getContext(), 7)));
                view.setImageResource(R.drawable.circle_indicator_sel);
                int m = DeviceManager.dpToPx(context, 3);
                view.setPadding(m, 0, m, 0);
                // A single dot is made INVISIBLE rather than GONE, so the row keeps its height.
                if (numPage != 1) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }

                // The first dot starts selected to match the pager's initial page 0.
                if (i == 0) {
                    view.setImageResource(R.drawable.circle_indicator_sel);
                } else {
                    view.setImageResource(R.drawable.circle_indicator_normal);
                }

                view.bringToFront();
                indicators[i] = view;
                indicatorLayout.addView(view);
            }
        }
    }

    private void selectIndicator(int index) {
        if (indicators == null) return;
        for (int i = 0; i < indicators.length; i++) {
            if (i == index) {
                indicators[i].setImageResource(R.drawable.circle_indicator_sel);
            } else {
                indicators[i].setImageResource(R.drawable.circle_indicator_normal);
            }
        }
    }

    /**
     * Creates one page per URL. The shared item supplies the text on every page and decides
     * between the picture layout and the icon layout.
     */
    class CardPagerAdapter extends PagerAdapter {

        private List<String> urls;
        private WikiNormalItem item;
        private Context context;
        private int cardHeight;
        private float cardWidth;

        CardPagerAdapter(Context context) {
            this.context = context;
            // Uses the same formula as setData, so the crop height in instantiateItem equals the
            // pager height set for role items.
            cardWidth = DeviceManager.getScreenWidth(CFContext.getContext())
                    - DeviceManager.dpToPx(CFContext.getContext(), 42);
            cardHeight = (int) (cardWidth * 914f / 666f);
        }

        void setUrls(List<String> urls) {
            // Copies the entries into the adapter's own list before notifying, so getCount
            // reflects the list given at this call.
            if (this.urls == null) {
                this.urls = new ArrayList<>();
            }
            this.urls.clear();
            this.urls.addAll(urls);
            notifyDataSetChanged();
        }

        void setItem(WikiNormalItem item) {
            this.item = item;
        }

        @Override
        public int getCount() {
            return urls == null ? 0 : urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the view and its key object are the
            // same.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final RoleCardView itemView = new RoleCardView(context);
            // Adding at index 0 puts each new page first among the container's children.
            container.addView(itemView, 0);

            // Without a URL for this position, image setup is skipped, but the text fields below
            // are still filled.
            if (urls == null || position >= urls.size()) {
            } else {
                String url = urls.get(position);
                if (item.getIndex() == wealth_type.ROLE_TYPE.getValue()){
                    itemView.icon.setVisibility(VISIBLE);
                    itemView.middleContainer.setVisibility(GONE);
                    itemView.icon.setScaleType(ImageView.ScaleType.MATRIX);
                    android.widget.FrameLayout.LayoutParams layoutParams =
                            (android.widget.FrameLayout.LayoutParams) itemView.ffContainer.getLayoutParams();
                    // The height is changed in place without setLayoutParams. This relies on the
                    // layout pass that follows adding the view to the container.
                    if (layoutParams.height != cardHeight) {
                        layoutParams.height = cardHeight;
                    }
                    // Loading is asynchronous. The callbacks use the captured itemView, so the
                    // result reaches the page that started the load.
                    ImageLoader.getInstance().loadImage(MobileWikiCommon.toolJpgUrl(url, item.getTimes()), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            itemView.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            itemView.icon.setImageResource(R.drawable.cf_ware_house_logo_gray);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            if (bitmap != null) {
                                try {
                                    // Scales the bitmap to the image view width. For example, a
                                    // 477 px wide bitmap on a 954 px view gets a scale of 2.0, so
                                    // an 800 px tall bitmap becomes 1600 px tall.
                                    float scale = (float) itemView.getImageViewWidth() / bitmap.getWidth();

                                    Matrix matrix = new Matrix();
                                    matrix.postScale(scale, scale);
                                    Bitmap tempBitmap = Bitmap.createBitmap(bitmap,
                                            0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                                    // Keeps only the top cardHeight pixels. In the example above,
                                    // a 1600 px tall bitmap is cut to 1309 px.
                                    if (cardHeight < tempBitmap.getHeight()) {
                                        tempBitmap = Bitmap.createBitmap(tempBitmap,
                                                0, 0, tempBitmap.getWidth(), cardHeight);
                                    }

                                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), tempBitmap);
                                    roundedBitmapDrawable.setCornerRadius(DeviceManager.dpToPx(getContext(), 5));
                                    itemView.icon.setImageDrawable(roundedBitmapDrawable);
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                    itemView.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    itemView.icon.setImageResource(R.drawable.cf_ware_house_logo_gray);
                                }
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                    itemView.shadow.setVisibility(VISIBLE);

                } else {
                    itemView.shadow.setVisibility(GONE);
                    itemView.icon.setVisibility(GONE);
                    itemView.middleContainer.setVisibility(VISIBLE);

                    // The gray logo is the fallback image for the product icon.
                    TGPImageLoader.displayImage(MobileWikiCommon.toolPngUrl(item.getGoodsId(), item.getTimes()),
                            itemView.propIcon, R.drawable.cf_ware_house_logo_gray);
                    android.widget.FrameLayout.LayoutParams layoutParams =
                            (android.widget.FrameLayout.LayoutParams) itemView.propIcon.getLayoutParams();
                    // Sets the icon height from the screen width, such as 338 px in the
                    // getScaledImageHeight example.
                    layoutParams.height = itemView.getScaledImageHeight();
                }
            }

            if (item != null) {
                itemView.nameText.setText(item.getGoodsName());
                itemView.typeText.setText("类型  " + item.getType());
                // The first price goes in priceText and the rest are joined in morePriceText. With
                // prices a, b and c, the extra line reads "b c ", with a trailing space. With no
                // prices, both views keep their layout defaults.
                if (item.getPrices() != null && item.getPrices().size() > 0){
                    itemView.priceText.setText("价格  " + item.getPrices().get(0));

                    if (item.getPrices().size() > 1) {
                        StringBuffer sb = new StringBuffer();
                        for (int i = 1; i < item.getPrices().size(); i++) {
                            sb.append(item.getPrices().get(i)).append(" ");
                        }
                        itemView.morePriceText.setText(sb);
                        itemView.morePriceText.setVisibility(VISIBLE);
                    } else {
                        itemView.morePriceText.setVisibility(GONE);
                    }
                }
                if (item.getHeroId() > 0) {
                    itemView.heroLogo.setVisibility(VISIBLE);
                } else {
                    itemView.heroLogo.setVisibility(GONE);
                }

                if (item.getCollectPoint() > 0) {
                    itemView.collectPointText.setVisibility(VISIBLE);
                    itemView.collectPointText.setText("价值  " + item.getCollectPoint() + "收藏点");
                } else {
                    itemView.collectPointText.setVisibility(GONE);
                }

                // getResources resolves to the enclosing RoleOverview, which reads the tag color
                // chosen in setData.
                Drawable drawable = getResources().getDrawable(tagDrawableRes);
                if (drawable != null) {
                    int padding = DeviceManager.dpToPx(CFContext.getContext(), 5);
                    // setCompoundDrawables draws with the bounds given and does not set them
                    // itself. Here the top edge starts 1 dp down while the bottom stays at the
                    // intrinsic height.
                    drawable.setBounds(0, DeviceManager.dpToPx(CFContext.getContext(), 1),
                            drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    itemView.nameText.setCompoundDrawablePadding(padding);
                    itemView.nameText.setCompoundDrawables(drawable, null, null, null);
                }
            }

            // Tags the page with its position in the pager.
            itemView.setTag(position);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view object that instantiateItem added and returned.
            container.removeView((View) object);
        }
    }
}
