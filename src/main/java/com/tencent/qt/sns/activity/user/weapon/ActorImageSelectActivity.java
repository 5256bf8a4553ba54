/*
 * Lets the user page through one item's feature pictures and return the URL of the chosen picture
 * to the caller. start launches the screen with the item id. initContentView builds the pager and
 * its overlay, then loadWikiData fetches the item, fills galleryData from its feature picture URLs
 * and refreshes the adapter. The pager adapter, the title counter and confirmSelection all read
 * galleryData, which stays null until a non-empty URL list arrives. Tapping the right title button
 * puts the current page's URL into the result and finishes.
 */
package com.tencent.qt.sns.activity.user.weapon;

import android.app.Activity;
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
import com.tencent.qt.sns.ui.common.util.ImageZoomViewEx;
import com.tencent.qt.sns.zone.TitleBgUtil;

import java.util.List;

public class ActorImageSelectActivity extends TitleBarActivity {

    protected ViewPager galleryPager;
    // 图片集
    protected MapGalleryData galleryData;
    private ImagePagerAdapter adapter;
    private CFPageHelper pageHelper;
    private PCWeaponWikiItem wikiItem;
    /**
     * Overlay that pageHelper draws the loading and empty states into; it covers the pager until
     * pictures arrive.
     */
    private View emptyContainer;
    private static final String storageRoot = Environment.getExternalStorageDirectory().getPath();
    private static final String cfImageDir = storageRoot + "/tencent/CF";
    private String itemId;

    /**
     * The caller gets the chosen URL in its onActivityResult under request code 60002, as the
     * extra "imageUrl".
     */
    public static void start(Activity context, String itemId) {
        Intent intent = new Intent(context, ActorImageSelectActivity.class);
        intent.putExtra("id", itemId);
        context.startActivityForResult(intent, 60002);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.weapon_img_select_gallery;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        // The id must be read before loadWikiData, which builds the request URL from it.
        // initGallery must also run first, so that adapter and pageHelper exist when the request
        // callbacks use them.
        itemId = getIntent().getStringExtra("id");
        initGallery();
        titleView.setBackgroundResource(R.drawable.image_top_bg);
        loadWikiData();
    }

    @Override
    protected int getTitleBarBackgroundColor() {
        return getResources().getColor(R.color.transparent);
    }

    @Override
    protected int getNavigationBarMode() {
        return 1;
    }

    public void hideEmptyContainer() {
        emptyContainer.setVisibility(View.GONE);
    }

    public void showEmptyState() {
        pageHelper.showEmptyStateWithoutAction(0, null);
    }

    public void showPageLoading() {
        pageHelper.showLoading();
    }

    private void loadWikiData() {
        showPageLoading();
        // The response is parsed into a PCWeaponWikiItem through the TypeToken's generic type.
        GsonHttpProtocol<SimpleHttpReqParam, PCWeaponWikiItem> request = new GsonHttpProtocol<>(new TypeToken<PCWeaponWikiItem>() {
        }.getType(), "collector");
        SimpleHttpReqParam reqParam = new SimpleHttpReqParam(PCBattleCommon.buildGoodsUrl(itemId));
        request.request(reqParam, new CallbackOnUIThread<PCWeaponWikiItem>() {
            @Override
            public void handleSuccess(@NonNull PCWeaponWikiItem result) {
                wikiItem = result;
                final List<String> pictureUrls = wikiItem.getFeatuerPictureUrl();
                // galleryData is replaced only when the list is non-empty, always starting at page
                // 0 with no backup URLs. For example, three URLs give a pager of three pages.
                if (!CollectionUtils.isEmpty(pictureUrls)) {
                    galleryData = new MapGalleryData(0, pictureUrls.toArray(new String[0]), null);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply can arrive after the user has left, so the views of a
                        // finishing activity are not touched.
                        if (isFinishingOrDestroyed()) return;
                        if (CollectionUtils.isEmpty(pictureUrls)) {
                            showEmptyState();
                        } else {
                            // getCount reads galleryData.urls, so this call makes the pager pick
                            // up the new pages. hideEmptyContainer then hides the empty/loading overlay.
                            adapter.notifyDataSetChanged();
                            hideEmptyContainer();
                        }
                    }
                });
            }

            @Override
            public void handleFailure(int errCode, String msg) {
                // Failures reach the same empty state as an empty picture list, with no retry.
                if (isFinishingOrDestroyed()) return;
                showEmptyState();
            }
        });
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        TitleBgUtil.applyDarkTitleStyle(titleView);
        // setResult is called only from confirmSelection, so leaving this screen any other way
        // sets no result here.
        addRightTextButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        hideTitleBarProgress();
    }

    /**
     * Holds a starting page and picture URLs in fields that are set once. It is Parcelable, so it
     * can be written into an Intent or a Bundle.
     */
    public static class MapGalleryData implements Parcelable {

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcel layout is pageIndex, urls length, urls, backupUrls length, backupUrls, and
            // createFromParcel reads the same order. urls must be non-null here. A null backupUrls
            // is written as length 0, so after a round trip it comes back as an empty array, not
            // null.
            dest.writeInt(pageIndex);
            dest.writeInt(urls.length);
            dest.writeStringArray(urls);
            if (backupUrls != null) {
                dest.writeInt(backupUrls.length);
                dest.writeStringArray(backupUrls);
            } else {
                dest.writeInt(0);
                dest.writeStringArray(new String[0]);
            }
        }

        public static final Parcelable.Creator<MapGalleryData> CREATOR = new Creator<MapGalleryData>() {

            @Override
            public MapGalleryData createFromParcel(Parcel source) {
                int pageIndex = source.readInt();
                // Each length is read first so the array passed to readStringArray has exactly the
                // written size.
                String[] urls = new String[source.readInt()];
                source.readStringArray(urls);

                String[] backupUrls = new String[source.readInt()];
                source.readStringArray(backupUrls);
                return new MapGalleryData(pageIndex, urls, backupUrls);
            }

            @Override
            public MapGalleryData[] newArray(int size) {
                return new MapGalleryData[size];
            }

        };

        /**
         * 页面索引
         */
        public final int pageIndex;
        /**
         * 图片URL地址
         */
        public final String[] urls;
        public final String[] backupUrls;

        public MapGalleryData(int pageIndex, String[] urls, String[] backupUrls) {
            this.pageIndex = pageIndex;
            this.urls = urls;
            this.backupUrls = backupUrls;
        }

    }

    //====================================Image  List Pager Adapter=========================================//
    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // There are zero pages until loadWikiData fills galleryData, then one page per URL.
            return galleryData == null ? 0 : galleryData.urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's key is its URL. instantiateItem returns it and stores it as the view's tag,
            // so a view matches a key when its tag equals it.
            return object != null && object.equals(view.getTag());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String url = null;
            if (galleryData != null) {
                url = galleryData.urls[position];
                // Inflating with the container as parent attaches the new view as the container's
                // last child, which the next line fetches.
                LayoutInflater.from(ActorImageSelectActivity.this).inflate(R.layout.weapon_img_gallery_item,
                        container);
                final View itemView = container.getChildAt(container.getChildCount() - 1);
                itemView.setTag(url);

                // The image loads asynchronously, and the listener updates the captured itemView.
                // On failure it hides the progress and shows the fail hint; on completion it hides
                // the progress and shows a non-null bitmap in the zoom view.
                ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String uri, View view, FailReason failReason) {
                        itemView.findViewById(R.id.progress).setVisibility(View.GONE);
                        itemView.findViewById(R.id.download_fail_hint).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ImageZoomViewEx img = (ImageZoomViewEx) itemView.findViewById(R.id.img);
                        itemView.findViewById(R.id.progress).setVisibility(View.GONE);
                        if (loadedImage != null) {
                            img.setImage(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

            }

            // Returns the URL as the page key, or null while galleryData is null.
            return url;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the first child whose tag equals the key and leaves any others.
            int size = container.getChildCount();
            for (int i = 0; i < size; i++) {
                View child = container.getChildAt(i);
                if (!isViewFromObject(child, object))
                    continue;
                container.removeView(child);
                break;
            }
        }
    }

    private void initGallery() {

        emptyContainer = findViewById(R.id.empty_container_view);
        emptyContainer.setBackgroundColor(getResources().getColor(R.color.common_color_17));
        pageHelper = new CFPageHelper(emptyContainer);

        galleryPager = (ViewPager) findViewById(R.id.gallery);
        adapter = new ImagePagerAdapter();
        galleryPager.setAdapter(adapter);

        // onPageScrolled reports the first page shown on screen, so the counter changes while the
        // user drags.
        galleryPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updateTitle(position);
            }
        });

        // 设置当前的页面
        if (galleryData != null) {
            galleryPager.setCurrentItem(galleryData.pageIndex);
            updateTitle(galleryData.pageIndex);
        }

        // updateTitle does nothing while galleryData is null.
        updateTitle(0);
    }

    /**
     * 确认选择
     */
    private void confirmSelection() {
        // A tap before the pictures load does nothing.
        if (galleryPager == null || galleryData == null || galleryData.urls.length < 1)
            return;
        // getCount equals urls.length, so the index is in range. For example, on the second of
        // three pages it is 1 and urls[1] is returned.
        int pageIndex = galleryPager.getCurrentItem();
        String currentImageUrl = galleryData.urls[pageIndex];
        Intent intent = new Intent();
        intent.putExtra("imageUrl", currentImageUrl);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        galleryData = null;
        wikiItem = null;
        super.onDestroy();
    }

    /**
     * 更新标题
     */
    private void updateTitle(int page) {
        // The title shows a one-based position over the total. For example, page 0 of 5 shows
        // "1/5".
        if (galleryData == null || galleryData.urls == null)
            return;
        int size = galleryData.urls.length;
        setTitle(String.format("%d/%d", page + 1, size));
    }

}
