/*
 * Shows a map location's pictures as a swipeable full-screen gallery with a caption footer. start
 * packs a MapDetail.MapLoaction into the intent. initContentView reads it back, closes the screen
 * if it is missing or has no URLs, and copies the URLs into a MapGalleryData before initGallery
 * builds the pager. GalleryAdapter inflates one page per URL and loads its bitmap asynchronously,
 * using the URL as both the page key and the view tag. FooterToggle becomes the click listener of
 * each loaded image, so taps hide or show the caption footer, with rapid taps ignored.
 */
package com.tencent.qt.sns.activity.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.listener.ImageLoadingListener;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.BaseAnimationListener;
import com.tencent.qt.sns.ui.common.util.ImageZoomViewEx;

import java.io.Serializable;
import java.util.List;

public class MapImgGalleryActivity extends TitleBarActivity {

    private static final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
    private static final String cfImageDir = externalStoragePath + "/tencent/CF";

    protected ViewPager galleryPager;
    protected MapGalleryData galleryData;

    private FooterToggle footerToggle;

    private MapDetail.MapLoaction location;

    /**
     * The location travels as a Serializable extra under ImgGalleryData, which is the key
     * initContentView reads back.
     */
    public static void start(Context context, MapDetail.MapLoaction data) {
        Intent i = new Intent(context, MapImgGalleryActivity.class);
        i.putExtra("ImgGalleryData", data);
        context.startActivity(i);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.map_img_gallery;
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
    }

    @Override
    protected int getNavigationBarMode() {
        return 1;
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        Serializable intentData = getIntent().getSerializableExtra("ImgGalleryData");
        // A missing or wrongly typed extra closes the activity, since there is nothing to show.
        if (intentData == null || !(intentData instanceof MapDetail.MapLoaction)) {
            Log.e(logTag, "GalleryData ERROR");
            this.finish();
            return;
        }

        MapDetail.MapLoaction data = (MapDetail.MapLoaction)intentData;
        List<String> urls = data.urls;
        // A location with null or no URLs also closes the screen, so galleryData is never built
        // here with an empty array.
        if (urls == null || urls.isEmpty()) {
            this.finish();
            return;
        }

        // Start index 0 makes the gallery open on the first picture.
        galleryData = new MapGalleryData(0, urls.toArray(new String[]{}), null);
        // location must be set before initGallery, which fills the caption views from it.
        location = data;
        initGallery();
        titleView.findView(R.id.navigation_bar).setBackgroundResource(R.drawable.image_top_bg);
    }

    private void initGallery() {
        footerToggle = new FooterToggle();

        galleryPager = (ViewPager)findViewById(R.id.gallery);
        GalleryAdapter adapter = new GalleryAdapter();
        galleryPager.setAdapter(adapter);

        TextView campView = (TextView)findViewById(R.id.tv_camp);
        TextView modeView = (TextView)findViewById(R.id.tv_mode);
        TextView weaponView = (TextView)findViewById(R.id.tv_weapon);
        TextView descriptionView = (TextView)findViewById(R.id.tv_description);
        if (location != null) {
            campView.setText(location.camp);
            modeView.setText(location.mode);
            weaponView.setText(location.weapons);
            // An empty description hides its view entirely instead of leaving a blank line.
            if (TextUtils.isEmpty(location.description)) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setText(location.description);
            }
        }
        galleryPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // The first argument is the first page currently shown. For example, while
                // dragging from page 2 toward page 3, position stays 1 and the title reads 2/N
                // until page 3 fills the screen.
                updatePageIndicator(i);
            }
        });
        if(galleryData != null){
            galleryPager.setCurrentItem(galleryData.startIndex);
            updatePageIndicator(galleryData.startIndex);
        }

        // The footer starts visible, and the counter is set to the first page; with startIndex 0
        // this matches the call above.
        footerToggle.showFooter();
        updatePageIndicator(0);
    }

    @Override
    public void onDestroy() {
        // Clearing these makes late image callbacks skip attaching the footer toggle. It also
        // makes getCount and updatePageIndicator treat the gallery as empty.
        footerToggle = null;
        location = null;
        galleryData = null;
        super.onDestroy();
    }

    private void updatePageIndicator(int position) {
        if (galleryData != null) {
            // Position is zero-based and the title is one-based: position 2 with 5 URLs shows 3/5.
            int showPos = position + 1;
            int total = galleryData.urls.length;
            String text = String.format("%d/%d", showPos, total);
            titleView.setBarTitle((CharSequence) text);
        }
    }

    /**
     * Pages are keyed by their URL string. instantiateItem returns the URL, and a view belongs to
     * a key when its tag equals it.
     */
    private class GalleryAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return galleryData == null ? 0 : galleryData.urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object != null && object.equals(view.getTag());
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            if (galleryData == null) {
                return null;
            }
            String url = galleryData.urls[position];
            // Inflating with viewGroup as root attaches the page straight to the pager, so the new
            // view is read back as the pager's last child.
            LayoutInflater.from(MapImgGalleryActivity.this).inflate(R.layout.news_img_gallery_item, viewGroup);
            final View itemView = viewGroup.getChildAt(viewGroup.getChildCount() - 1);
            itemView.setTag(url);

            // The loader is given no target view; the callbacks reach the page through the
            // captured itemView.
            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // On failure the spinner is replaced by the download-failed hint.
                    itemView.findViewById(R.id.progress).setVisibility(View.GONE);
                    itemView.findViewById(R.id.download_fail_hint).setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    ImageZoomViewEx img = (ImageZoomViewEx)itemView.findViewById(R.id.img);
                    itemView.findViewById(R.id.progress).setVisibility(View.GONE);

                    // Only a non-null bitmap makes the image clickable, so taps on a page without
                    // a picture never toggle the footer.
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
            return url;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object object) {
            // Removes only the first child whose tag equals the URL key, then stops scanning.
            int n = viewGroup.getChildCount();
            for (int j = 0; j < n; j++) {
                View view = viewGroup.getChildAt(j);
                if (isViewFromObject(view, object)) {
                    viewGroup.removeView(view);
                    break;
                }
            }
        }
    }

    /**
     * Toggles the caption footer on image taps, keeping footerHidden in step with the footer's
     * visibility.
     */
    private class FooterToggle implements View.OnClickListener {
        private final View footerView;

        private boolean footerHidden;
        private long lastSwitchTime;

        public FooterToggle() {
            footerView = findViewById(R.id.footer);
        }

        @Override
        public void onClick(View view) {
            if (isSwitchIgnored()) {
                return;
            }
            if (footerHidden) {
                showFooter();
            } else {
                hideFooter();
            }
        }

        /**
         * A switch is accepted only 600 ms or more after the last accepted one, and ignored taps
         * do not move lastSwitchTime. For example, with taps at t, t+400 and t+700, the second is
         * ignored and the third is accepted. The first tap always passes, because lastSwitchTime
         * starts at 0.
         */
        private boolean isSwitchIgnored() {
            long now = System.currentTimeMillis();
            boolean ret = false;
            if (now - lastSwitchTime < 600L) {
                Log.w(logTag, "switch ignored !");
                ret = true;
            } else {
                lastSwitchTime = now;
            }
            return ret;
        }

        private void hideFooter() {
            footerHidden = true;
            setTitleBarVisible(true);
            // The footer becomes invisible only when the slide-down animation ends, so it stays
            // drawn while it moves out.
            Animation anim = AnimationUtils.loadAnimation(MapImgGalleryActivity.this, R.anim.move_down_bottom);
            anim.setAnimationListener(new BaseAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    footerView.setVisibility(View.INVISIBLE);
                }
            });
            footerView.startAnimation(anim);
        }

        private void showFooter() {
            footerHidden = false;
            setTitleBarShadowVisible(true);
            // Visibility is restored before the slide-up starts, so the animation is actually
            // seen.
            footerView.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(MapImgGalleryActivity.this, R.anim.move_up);
            footerView.startAnimation(anim);
        }

    }

}
