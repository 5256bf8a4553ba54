/*
 * Shows a full-screen, swipeable gallery of image URLs passed in an intent, and can save the
 * current image. start() packs the data into extras, initPreMain() reads them back, and
 * initContentView() builds the pager from them. Each GalleryAdapter page loads its URL with
 * ImageLoader, and a loaded image gets the shared TapToggleListener, so a single tap slides the
 * footer in or out. The download button saves the current page's URL through ImageLoader's disk
 * cache and CImageLoaderUtil, then shows a toast for the result code.
 */
package com.tencent.qt.sns.activity.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.common.base.title.QTImageButton;
import com.tencent.common.log.TLog;
import com.tencent.imageloader.core.DisplayImageOptions;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.listener.ImageLoadingListener;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.views.imagezoom.ImageTouchViewPager;
import com.tencent.qt.sns.activity.info.views.imagezoom.ImageViewTouch;
import com.tencent.qt.sns.activity.info.views.imagezoom.ImageViewTouchBase;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.BaseAnimationListener;
import com.tencent.qt.sns.utils.CDirectoryUtil;
import com.tencent.qt.sns.utils.CImageLoaderUtil;
import com.tencent.qt.sns.utils.QTToast;
import com.tencent.qt.sns.zone.TitleBgUtil;

/**
 * 图片浏览
 *
 */
public class NewsImgGalleryActivity extends TitleBarActivity {
    /**
     * Folder shown to the user in the success toast after a save; it is set once, when the class
     * loads.
     */
    public static final String saveDirectory;
    private static final String externalStoragePath;

    static {
        externalStoragePath = Environment.getExternalStorageDirectory().getPath();
        saveDirectory = CDirectoryUtil.cfImagesDir;
    }

    protected LinearLayout bottomButtonLayout;

    protected QTImageButton downloadButton;

    protected ImageTouchViewPager galleryPager;

    /**
     * Raw extra read in initPreMain(); loadGalleryData() only uses it if it is an ImgGalleryData.
     */
    Parcelable GalleryDataParcel;

    /**
     * Built in setupTitleAndGallery() before the pager exists, because setupPager() calls
     * showFooter() on it and every page's image view is given it.
     */
    private TapToggleListener tapListener;

    /**
     * 表明来源
     */
    private String source;

    private String title;
    /**
     * Set only when the parcel checks out; the adapter, title counter and download all index its
     * imageUrls.
     */
    protected ImgGalleryData mImgGalleryData;

    /**
     * The extra keys "ImgGalleryData", "title" and "from" must match the ones read in
     * initPreMain().
     */
    public static void start(Context context, ImgGalleryData ImgGalleryData, String title, String source) {
        Intent intent = new Intent(context, NewsImgGalleryActivity.class);
        intent.putExtra("ImgGalleryData", ImgGalleryData);
        intent.putExtra("title", title);
        intent.putExtra("from", source);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.news_img_gallery;
    }

    @Override
    protected void initPreMain() {
        super.initPreMain();
        title = getIntent().getStringExtra("title");
        // Read here because initContentView() runs later and needs the parcel, title and source
        // already in place.
        GalleryDataParcel = getIntent().getParcelableExtra("ImgGalleryData");
        source = getIntent().getStringExtra("from");
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        setupTitleAndGallery(title);
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        TitleBgUtil.applyDarkTitleStyle(titleView);
        titleView.setBackgroundResource(R.drawable.image_top_bg);

        // The download button sits on the title bar and saves whichever page is current when it is
        // tapped.
        downloadButton = addLeftImageButton(R.drawable.ic_player_download, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadCurrentImage();
            }
        });

    }

    @Override
    protected int getNavigationBarMode() {
        return 1;
    }

    private void setupTitleAndGallery(String title) {
        setTitle(title);
        // TapToggleListener finds the footer view as it is built, so it has to be created after
        // the content view is set.
        tapListener = new TapToggleListener();

        loadGalleryData();
    }

    protected void loadGalleryData() {
        // instanceof is false for null, so both a missing extra and a wrong type close the screen.
        if (GalleryDataParcel != null && GalleryDataParcel instanceof ImgGalleryData) {
            mImgGalleryData = (ImgGalleryData) GalleryDataParcel;
            setupPager();
        } else {
            Log.e(logTag, "ImgGalleryData ERROR");
            finish();
        }
    }


    void setupPager() {
        galleryPager = (ImageTouchViewPager) findViewById(R.id.gallery);
        GalleryAdapter adapter = new GalleryAdapter();
        galleryPager.setAdapter(adapter);
        // onPageScrolled fires many times during a swipe and passes the page at the left edge. The
        // title follows that page, so it can show the old number until the swipe settles.
        galleryPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updatePageTitle(position);
            }
        });
        // If selectedIndex is past the end, ViewPager clamps it to the last page.
        galleryPager.setCurrentItem(mImgGalleryData.selectedIndex);

        initFooterViews();

        // Called directly so the counter is right on open, without waiting for a scroll callback.
        updatePageTitle(mImgGalleryData.selectedIndex);

        tapListener.showFooter();
    }


    protected void initFooterViews() {
        bottomButtonLayout = (LinearLayout) findViewById(R.id.bottom_two_btn);
        // The two-button bar under the footer is hidden here; subclasses can override this to set
        // it up differently.
        bottomButtonLayout.setVisibility(View.GONE);
    }


    private void downloadCurrentImage() {
        int cord = galleryPager.getCurrentItem();

        // This bounds check means a pager with no pages, or a stale index, saves nothing.
        if (cord >= 0 && cord < mImgGalleryData.imageUrls.length) {
            saveImage(mImgGalleryData.imageUrls[cord]);
        }
    }

    protected void updatePageTitle(int position) {
        int current = position + 1;
        // For example, position 2 of 5 URLs gives "3/5". For any source other than "from_news",
        // the title passed in start() is kept.
        int total = mImgGalleryData.imageUrls.length;
        if (source != null && source.equals("from_news")) {
            setTitle(String.format("%d/%d", current, total));
        }
    }

    protected void saveImage(final String photoUrl) {
        // Empty or null URLs are ignored, so there is no dialog and no toast.
        if (!TextUtils.isEmpty(photoUrl)) {
            // Disk caching is turned on so the loaded file is in the cache when
            // CImageLoaderUtil.saveImage runs with the same URL.
            DisplayImageOptions dof = new DisplayImageOptions.Builder().cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
            ImageLoader.getInstance().loadImage(photoUrl, dof, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUrl, View view) {
                    showProgressDialog();
                }

                @Override
                public void onLoadingFailed(String imageUrl, View view, FailReason failReason) {
                    // A save is still tried after a failed load; its return code decides the
                    // toast.
                    TLog.e("NewsImgGallery", "save img fail, reason:" + failReason.getType().name() + ", url:" + imageUrl);
                    dismissProgressDialog();
                    int ret = CImageLoaderUtil.saveImage(NewsImgGalleryActivity.this, photoUrl);
                    showSaveResult(ret);
                }

                @Override
                public void onLoadingComplete(String imageUrl, View view, Bitmap bitmap) {
                    dismissProgressDialog();
                    int ret = CImageLoaderUtil.saveImage(NewsImgGalleryActivity.this, photoUrl);
                    showSaveResult(ret);
                }

                @Override
                public void onLoadingCancelled(String imageUrl, View view) {
                    // A cancelled load only closes the dialog; nothing is saved and no toast is
                    // shown.
                    dismissProgressDialog();
                }
            });
        }
    }

    /**
     * Codes: 0 shows a centered custom toast with saveDirectory, -1 warns that the folder could
     * not be made, and any other value warns that the save failed.
     */
    private void showSaveResult(int ret) {
        if (ret == 0) {
            // 存储成功
            Toast toast = new Toast(NewsImgGalleryActivity.this);
            View toastRoot = LayoutInflater.from(NewsImgGalleryActivity.this).inflate(R.layout.save_img_success_toast, null);
            toast.setView(toastRoot);
            toast.setGravity(Gravity.CENTER, 0, 0);
            TextView msg = (TextView) toastRoot.findViewById(R.id.msg);
            msg.setText("图片已保存到：" + NewsImgGalleryActivity.saveDirectory);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        } else if (ret == -1) {
            // 创建存储的目录失败
            QTToast.show(NewsImgGalleryActivity.this, "创建目录失败 !", QTToast.Level.Warning);
        } else {
            QTToast.show(NewsImgGalleryActivity.this, "图片保存失败 !", QTToast.Level.Warning);
        }
    }

    /**
     * Toggles the footer on single taps of a loaded image; footerHidden holds which way the next
     * tap goes.
     */
    private class TapToggleListener implements ImageViewTouch.OnImageViewTouchSingleTapListener {

        private final View footerView;
        private boolean footerHidden;

        /**
         * Time of the last toggle that was accepted; it starts at 0, so the first tap always goes
         * through.
         */
        private long lastSwitchTime;


        {
            footerView = findViewById(R.id.footer);
        }

        @Override
        public void onSingleTap() {
            if (!isSwitchIgnored()) {
                if (footerHidden) {
                    showFooter();
                } else {
                    hideFooter();
                }
            }
        }

        private boolean isSwitchIgnored() {
            long time = System.currentTimeMillis();
            // Taps within 600 ms of the last accepted toggle are dropped, so a toggle's animation
            // is not cut short by the next one. Dropped taps do not reset the clock.
            if (time - lastSwitchTime < 600) {
                Log.w(logTag, "switch ignored !");
                return true;
            } else {
                lastSwitchTime = time;
                return false;
            }
        }

        private void hideFooter() {
            footerHidden = true;

            setTitleBarVisible(true);

            Animation downAnim = AnimationUtils.loadAnimation(NewsImgGalleryActivity.this, R.anim.move_down_bottom);
            downAnim.setAnimationListener(new BaseAnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The footer is made INVISIBLE only after the slide-down ends, so it stays in
                    // view while it moves.
                    footerView.setVisibility(View.INVISIBLE);
                }

            });

            // The hidden flag and title-bar call run even with no footer view; only the animation
            // is skipped.
            if (footerView != null) {
                footerView.startAnimation(downAnim);
            }
        }

        private void showFooter() {
            footerHidden = false;

            setTitleBarShadowVisible(true);

            if (footerView != null) {
                // The footer is made visible before the slide-up starts so the animation can be
                // seen.
                footerView.setVisibility(View.VISIBLE);
                Animation upAnim = AnimationUtils.loadAnimation(NewsImgGalleryActivity.this, R.anim.move_up);
                footerView.startAnimation(upAnim);
            }
        }
    }

    /**
     * Uses each page's URL as its key object. The item view is tagged with the same string, and
     * isViewFromObject matches the two with equals().
     */
    public class GalleryAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImgGalleryData.imageUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object x) {
            return x != null && x.equals(view.getTag());
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final String photoUrl = mImgGalleryData.imageUrls[position];

            LayoutInflater inflater = LayoutInflater.from(NewsImgGalleryActivity.this);
            // inflate() with a root adds the new view to the container, so the item is taken as
            // its last child.
            inflater.inflate(R.layout.news_img_gallery_item_new, container);

            final View itemView = container.getChildAt(container.getChildCount() - 1);
            itemView.setTag(photoUrl);
            // Progress stays visible until the load ends. A failure swaps it for the fail hint.
            ImageLoader.getInstance().loadImage(photoUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUrl, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUrl, View view, FailReason failReason) {
                    itemView.findViewById(R.id.progress).setVisibility(View.GONE);
                    itemView.findViewById(R.id.download_fail_hint).setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUrl, View view, Bitmap bitmap) {
                    ImageViewTouch touch = (ImageViewTouch) itemView.findViewById(R.id.img);
                    // The image view is tagged by position, e.g. "img#0" for the first page.
                    touch.setTag("img#" + position);
                    itemView.findViewById(R.id.progress).setVisibility(View.GONE);
                    // Only a non-null bitmap gets the tap listener, so pages that failed to load
                    // do not toggle the footer.
                    if (bitmap != null) {
                        touch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN_WIDTH);
                        touch.setImageBitmap(bitmap);
                        touch.setSingleTapListener(tapListener);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUrl, View view) {
                }
            });

            return photoUrl;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the first child whose tag equals the key. If two pages share a URL,
            // that can be either page's view.
            int cnt = container.getChildCount();
            for (int i = 0; i < cnt; i++) {
                View view = container.getChildAt(i);
                if (isViewFromObject(view, object)) {
                    container.removeView(view);
                    break;
                }
            }
        }
    }
}
