/*
 * Shows a swipeable gallery of an item's feature pictures, together with its price and
 * description, for an item id passed in the Intent. initContentView builds the pager, arrows,
 * footer toggle and empty-state helper. loadWeaponData then fetches a PCWeaponWikiItem, wraps its
 * picture URLs in a MapGalleryData and refreshes the adapter. The adapter, the arrow buttons and
 * updateArrows all read the shared galleryData and treat null as an empty gallery. Each page loads
 * its image asynchronously, and tapping a loaded image toggles the footer and title bar through
 * FooterToggleListener.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tencent.common.httpprotocol.GsonHttpProtocol;
import com.tencent.common.httpprotocol.SimpleHttpReqParam;
import com.tencent.dslist.CallbackOnUIThread;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.listener.ImageLoadingListener;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.base.CFPageHelper;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.mobile.v3.PCBattleCommon;
import com.tencent.qt.sns.mobile.v3.item.PCWeaponWikiItem;
import com.tencent.qt.sns.ui.common.util.BaseAnimationListener;
import com.tencent.qt.sns.ui.common.util.ImageZoomViewEx;
import com.tencent.qt.sns.zone.TitleBgUtil;

import java.lang.reflect.Type;
import java.util.List;

public class WeaponImgGalleryActivity extends TitleBarActivity {
    private static final String externalStorageRoot = Environment.getExternalStorageDirectory().getPath();
    private static final String galleryDir = externalStorageRoot + "/tencent/CF";

    protected ViewPager galleryPager;
    /**
     * Null until a load succeeds with at least one picture, and cleared again in onDestroy; while
     * it is null the adapter reports zero pages.
     */
    protected MapGalleryData galleryData;

    protected ImageView arrowLeft;
    protected ImageView arrowRight;

    GalleryPagerAdapter adapter;
    private FooterToggleListener footerToggle;
    /**
     * Set by a successful load; updateArrows uses its name as the bar title.
     */
    private PCWeaponWikiItem weaponItem;
    private String itemId;

    private CFPageHelper pageHelper;


    /**
     * Opens the gallery for the given item id, which loadWeaponData turns into the goods URL used
     * as the request key.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, WeaponImgGalleryActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.weapon_img_gallery;
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        titleView.setTransparentBar();
    }

    @Override
    protected int getNavigationBarMode() {
        return 1;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        // Read before initViews and loadWeaponData, because the request is built from it.
        itemId = getIntent().getStringExtra("id");
        initViews();
        TitleBgUtil.applyDarkTitleStyle(titleView);
        titleView.setBackgroundResource(R.drawable.image_top_bg);
        // Must come after initViews, because showLoading goes through pageHelper, and initViews
        // creates pageHelper last.
        loadWeaponData();
    }

    private void initViews() {
        // Created first because its constructor looks up the footer view; image pages later attach
        // it as their click listener.
        footerToggle = new FooterToggleListener();

        galleryPager = (ViewPager) findViewById(R.id.gallery);
        adapter = new GalleryPagerAdapter();
        galleryPager.setAdapter(adapter);

        arrowLeft = (ImageView) findViewById(R.id.img_arrow_left);
        arrowRight = (ImageView) findViewById(R.id.img_arrow_right);

        //绑定数据
        if (weaponItem != null) {
            // On the first pass weaponItem is still null, so nothing is bound here until the
            // request succeeds.
            bindWeaponInfo(weaponItem);
        }

        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                switchPage(false);
            }
        });

        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                switchPage(true);
            }
        });

        // Keeps the arrows in step while swiping; position is the index of the leftmost visible page.
        galleryPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                updateArrows(position);
            }
        });
        if (galleryData != null) {
            // Also null on the first pass, so the saved index is only restored when data already
            // exists.
            galleryPager.setCurrentItem(galleryData.index);
            updateArrows(galleryData.index);
        }

        // Puts the toggle in its starting state: footerShown is false and the footer view is
        // visible, so the first accepted tap runs showFooter.
        footerToggle.hideFooter();
        // Has no effect while galleryData is null. The arrows keep their layout visibility until a
        // page scroll calls updateArrows again.
        updateArrows(0);

        //emptyview
        emptyView = findViewById(R.id.empty_container_view);
        emptyView.setBackgroundColor(getResources().getColor(R.color.common_color_17));
        // pageHelper wraps the empty container, and both showLoading and showEmpty go through it.
        pageHelper = new CFPageHelper(emptyView);
    }

    /**
     * Looks up both text views on every call. Only the price and description are filled here; the
     * title comes from updateArrows.
     */
    private void bindWeaponInfo(PCWeaponWikiItem item) {
        ((TextView) findViewById(R.id.tv_price)).setText("价格:" + item.getPriceDescription());
        ((TextView) findViewById(R.id.tv_description)).setText(item.getGoods_desc());
    }

    private View emptyView;


    public void hideEmptyOverlay() {
        // Hides the empty container once pictures are available for the pager.
        emptyView.setVisibility(View.GONE);
    }

    /**
     * 显示出空白
     */
    public void showEmpty() {
       // Shows the empty state without an action button; the arguments are passed straight to
       // CFPageHelper.
       pageHelper.showEmptyStateWithoutAction(0, null);
    }

    /**
     * Show the loading progress bar
     */
    public void showLoading() {
        pageHelper.showLoading();
    }


    /**
     * 加载数据
     */
    private void loadWeaponData() {
        showLoading();
        Type type = new TypeToken<PCWeaponWikiItem>() {
        }.getType();

        GsonHttpProtocol<SimpleHttpReqParam, PCWeaponWikiItem> protocol = new GsonHttpProtocol<SimpleHttpReqParam, PCWeaponWikiItem>(type, "collector");
        // The id becomes a goods URL, the same kind of key WeaponDetailActivity builds from an id.
        SimpleHttpReqParam param = new SimpleHttpReqParam(PCBattleCommon.buildGoodsUrl(itemId));

        //发起请求
        protocol.request(param, new CallbackOnUIThread<PCWeaponWikiItem>() {
            @Override
            public void handleSuccess(@NonNull final PCWeaponWikiItem weaponDetailItem) {
                weaponItem = weaponDetailItem;
                final List<String> pictureUrls = weaponItem.getFeatuerPictureUrl();
                // galleryData is replaced only when there are pictures, always starting at index 0
                // with no other URLs. An empty list leaves any earlier data in place.
                if(!CollectionUtils.isEmpty(pictureUrls))
                    galleryData = new MapGalleryData(0, pictureUrls.toArray(new String[0]), null);
                if (!isFinishingOrDestroyed()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindWeaponInfo(weaponDetailItem);
                            // An empty picture list shows the empty state. Otherwise the adapter
                            // is told its count changed and the overlay is hidden.
                            if (CollectionUtils.isEmpty(pictureUrls))
                                showEmpty();
                            else {
                                adapter.notifyDataSetChanged();
                                hideEmptyOverlay();
                            }
                        }
                    });
                }
            }

            @Override
            public void handleFailure(int i, String s) {
                if (!isFinishingOrDestroyed()) {
                    // A failed request replaces the loading state with the empty state.
                    showEmpty();
                }
            }
        });

    }

    private void switchPage(final boolean forward) {
        // Does nothing until pictures have loaded.
        if (galleryPager == null || galleryData == null || CollectionUtils.isArrayEmpty(galleryData.imageUrls))
            return;
        // Moves one page and stops at both ends. With 3 images at index 2, forward checks 3 < 3
        // and stays put; at index 0, back does nothing.
        int index = galleryPager.getCurrentItem();
        if (forward) {
            if (index + 1 < galleryData.imageUrls.length) {
                galleryPager.setCurrentItem(index + 1);
            }
        } else {
            if (index > 0 && galleryData.imageUrls.length > 0) {
                galleryPager.setCurrentItem(index - 1);
            }
        }
    }

    @Override
    public void onDestroy() {
        footerToggle = null;
        // With galleryData cleared the adapter reports zero pages, and with footerToggle null any
        // late image load attaches no click listener.
        galleryData = null;
        weaponItem = null;
        super.onDestroy();
    }

    private class GalleryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count is the number of picture URLs, or zero before any data arrives.
            return galleryData == null ? 0 : galleryData.imageUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their URL: a child matches when its tag equals the key returned
            // by instantiateItem.
            return object != null && object.equals(view.getTag());
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // With no data there is no page to build, so no key is returned.
            if (galleryData == null)
                return null;
            final String imageUrl = galleryData.imageUrls[position];
            // Inflating with a parent attaches the new view to the container, so the new page is
            // picked up as the container's last child.
            LayoutInflater.from(WeaponImgGalleryActivity.this).inflate(R.layout.weapon_img_gallery_item, container);

            final View itemView = container.getChildAt(container.getChildCount() - 1);
            // The URL tag is what isViewFromObject and destroyItem use to find this page again.
            itemView.setTag(imageUrl);
            // The bitmap arrives asynchronously. The callbacks update the itemView captured here,
            // not the view argument they receive.
            ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // On failure the spinner gives way to the failure hint, and the image stays
                    // empty.
                    itemView.findViewById(R.id.progress).setVisibility(View.GONE);
                    itemView.findViewById(R.id.download_fail_hint).setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    ImageZoomViewEx img = (ImageZoomViewEx) itemView.findViewById(R.id.img);
                    itemView.findViewById(R.id.progress).setVisibility(View.GONE);
                    // The tap toggle is attached only to a successfully loaded image, and only
                    // while footerToggle has not been cleared by onDestroy.
                    if (bitmap != null) {
                        img.setImage(bitmap);
                        if (footerToggle != null)
                            img.setOnClickListener(footerToggle);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

            return imageUrl;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the first child whose tag matches the key, then stops; children with other
            // tags are left alone.
            for (int i = 0, N = container.getChildCount(); i < N; ++i) {
                final View child = container.getChildAt(i);
                if (isViewFromObject(child, object)) {
                    container.removeView(child);
                    break;
                }
            }
        }
    }

    private class FooterToggleListener implements View.OnClickListener {
        /**
         * Time of the last accepted tap. It starts at 0, so the first tap always passes the
         * throttle.
         */
        private long lastClickTime;
        private final View footerView;
        /**
         * Flipped by showFooter and hideFooter; onClick reads it to choose which of the two to
         * run.
         */
        private boolean footerShown;

        FooterToggleListener() {
            footerView = findViewById(R.id.footer);
        }

        @Override
        public void onClick(View v) {
            if (isThrottled()) {
                return;
            }

            if (footerShown) {
                hideFooter();
            } else {
                showFooter();
            }
        }

        /**
         * Ignores taps within 600 ms of the last accepted one. With an accepted tap at 1000 ms, a
         * tap at 1400 ms is dropped and one at 1700 ms passes. Only accepted taps move
         * lastClickTime.
         */
        private boolean isThrottled() {
            final long curTime = System.currentTimeMillis();
            if (curTime - lastClickTime < 600L)
                return true;
            lastClickTime = curTime;
            return false;
        }

        private void showFooter() {
            // Marks the footer as shown and makes the title bar visible. It then plays
            // move_down_bottom on the footer and sets it INVISIBLE once that animation ends.
            footerShown = true;
            setTitleBarVisible(true);
            final Animation anim = AnimationUtils.loadAnimation(WeaponImgGalleryActivity.this, R.anim.move_down_bottom);
            anim.setAnimationListener(new BaseAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    footerView.setVisibility(View.INVISIBLE);
                }
            });
            footerView.startAnimation(anim);
        }

        private void hideFooter() {
            // Marks the footer as not shown and turns on the title bar shadow. The footer is made
            // visible before move_up starts, so the animation can be seen.
            footerShown = false;
            setTitleBarShadowVisible(true);
            footerView.setVisibility(View.VISIBLE);
            final Animation inFromBottom = AnimationUtils.loadAnimation(WeaponImgGalleryActivity.this, R.anim.move_up);
            footerView.startAnimation(inFromBottom);
        }
    }

    /**
     * The left arrow shows on any page after the first, and the right arrow on any page before the
     * last. With 3 images, position 0 shows only the right arrow, position 2 only the left, and a
     * single image shows neither. Nothing changes while galleryData or its URLs are null.
     */
    private void updateArrows(int position) {
        if (galleryData != null && galleryData.imageUrls != null) {
            if (position > 0) {
                arrowLeft.setVisibility(View.VISIBLE);
            } else {
                arrowLeft.setVisibility(View.GONE);
            }
            if (position < galleryData.imageUrls.length - 1) {
                arrowRight.setVisibility(View.VISIBLE);
            } else {
                arrowRight.setVisibility(View.GONE);
            }

            //更新标题
            if (null != weaponItem) {
                // The title is reset on every call, including each scroll callback.
                titleView.setBarTitle((CharSequence) weaponItem.getName());
            }

        }
    }

    /**
     * Parcelable holder for a start index and two URL arrays. The pager reads index and imageUrls,
     * while otherUrls is only carried through parcels.
     */
    public static class MapGalleryData implements Parcelable {
        public final int index;
        public final String[] imageUrls;
        public final String[] otherUrls;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(index);
            // Each array is preceded by its length so that readFrom can allocate a target of the
            // right size; imageUrls must not be null here.
            out.writeInt(imageUrls.length);
            out.writeStringArray(imageUrls);
            // A null otherUrls is written as an empty array, so after a round trip it comes back
            // empty rather than null.
            if (otherUrls != null) {
                out.writeInt(otherUrls.length);
                out.writeStringArray(otherUrls);
            } else {
                out.writeInt(0);
                out.writeStringArray(new String[0]);
            }
        }

        public static final Parcelable.Creator<MapGalleryData> CREATOR = new Creator<MapGalleryData>() {
            // Reads in exactly the write order. Each string array is filled into a target sized
            // from the int written just before it.
            public MapGalleryData readFrom(Parcel src) {
                final int index = src.readInt();
                final String[] imageUrls = new String[src.readInt()];
                src.readStringArray(imageUrls);
                final String[] otherUrls = new String[src.readInt()];
                src.readStringArray(otherUrls);

                return new MapGalleryData(index, imageUrls, otherUrls);
            }

            @Override
            public MapGalleryData createFromParcel(Parcel source) {
                return readFrom(source);
            }

            @Override
            public MapGalleryData[] newArray(int size) {
                return new MapGalleryData[size];
            }

        };

        public MapGalleryData(int index, String[] imageUrls, String[] otherUrls) {
            this.index = index;
            this.imageUrls = imageUrls;
            this.otherUrls = otherUrls;
        }
    }
}
