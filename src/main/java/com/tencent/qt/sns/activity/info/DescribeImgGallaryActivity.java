/*
 * Shows an image news item as a swipeable gallery with a caption for each image, a share menu that
 * can also save or collect, and a dark comment input bar when a comment id is known. The launch
 * extras carry either a NewsEntry or an image id and comment id; initPreMain reads them,
 * loadGalleryData queries the image detail by id, and the detail listener builds the URL and
 * caption lists, then builds the pager on the UI thread. updatePageTitle shows the caption of the
 * page in view. Sharing uses the last loaded detail, and collecting reports back through
 * onCollectSaved.
 */
package com.tencent.qt.sns.activity.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.base.title.QTImageButton;
import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.net.NetworkHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.comment.TopicDataHelper;
import com.tencent.qt.sns.activity.info.comment.CommentTargetType;
import com.tencent.qt.sns.activity.info.comment.views.CommentInputActivity;
import com.tencent.qt.sns.activity.info.data.ImageNewsDetail;
import com.tencent.qt.sns.activity.info.data.ImageNewsLoader;
import com.tencent.qt.sns.activity.info.data.NewsLoader;
import com.tencent.qt.sns.share.ShareBaseTool;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.zone.TitleBgUtil;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.wegame.comment.dataprovide.ProtoManager;
import com.tencent.wegame.comment.view.CommentInputBannerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DescribeImgGallaryActivity extends NewsImgGalleryActivity implements NewsLoader.OnNewsCollectListener {
    private ViewGroup footerView;
    private LimitHeightScrollView scrollView = null;
    private CommentInputBannerView commentBanner;
    private TextView descView;
    /**
     * Captions in the same order as the gallery URLs; null until the first successful detail load.
     */
    private List<String> descList;
    /**
     * Set only when launched through startFromEntry; collectNews then sends the entry's id with
     * type 1.
     */
    private NewsEntry newsEntry;
    private final static String KEY_IMG_ID = "imgId", KEY_TITLE = "title", KEY_ID = "commentId";//KEY_ID 评论id
    private String pageTitle;
    private String imageId;
    private int newsType;
    /**
     * Launches by image id. initFooterViews adds the comment banner only when the comment id is
     * non-empty, so a null or empty id gives a page without one.
     */
    public static void startFromId(Context context, String title, String imageId, String commentId, int newsType) {
        Intent lIntent = new Intent(context, DescribeImgGallaryActivity.class);
        lIntent.putExtra(KEY_TITLE, title);
        lIntent.putExtra("from", "from_news");
        lIntent.putExtra(KEY_IMG_ID, imageId);
        lIntent.putExtra("type",newsType);
        lIntent.putExtra(KEY_ID,commentId);
        context.startActivity(lIntent);
    }

    /**
     * Launches from a NewsEntry. The empty title makes initPreMain fall back to the entry's own
     * title, and the entry's picId and comment are used as the ids.
     */
    public static void startFromEntry(Context context, NewsEntry entry, int newsType) {
        Intent lIntent = new Intent(context, DescribeImgGallaryActivity.class);
        lIntent.putExtra("news", entry);
        lIntent.putExtra(KEY_TITLE, "");
        lIntent.putExtra("type",newsType);
        lIntent.putExtra("from", "from_news");
        context.startActivity(lIntent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.describe_img_gallery;
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        TitleBgUtil.applyDarkTitleStyle(titleView);
        titleView.setBackgroundResource(R.drawable.image_top_bg);
    }

    @Override
    protected void initPreMain() {
        super.initPreMain();

        // A NewsEntry extra takes precedence; the id extras are read only when it is absent.
        try {
            Intent lIntent = getIntent();
            pageTitle = lIntent.getStringExtra(KEY_TITLE);
            newsEntry = (NewsEntry) lIntent.getParcelableExtra("news");
            // A missing "type" extra gives -1, which is passed to ImageNewsLoader unchanged and
            // leaves the collect entry disabled.
            newsType = lIntent.getIntExtra("type",-1);
            if (newsEntry != null) {
                imageId = newsEntry.picId;
                commentId = newsEntry.comment;

                if (TextUtils.isEmpty(pageTitle)){
                    pageTitle = newsEntry.title;
                }
            } else {
                imageId = lIntent.getStringExtra(KEY_IMG_ID);
                commentId = lIntent.getStringExtra(KEY_ID);
            }
        } catch (Exception e) {
            // A failure while reading the extras is only printed; fields already read keep their
            // values and the rest stay null.
            e.printStackTrace();
        }
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        // Saving is reached through item 5 of the share menu.
        if (null != downloadButton)
            downloadButton.setVisibility(View.GONE);
        // Created hidden. The detail listener shows it only when the loaded detail has a non-empty
        // shareUrl.
        shareButton = addLeftImageButton(R.drawable.more_icon_white, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no network, a toast is shown and the share menu is not opened.
                if (NetworkHelper.sharedHelper().getNetworkStatus() == NetworkHelper.NetworkStatus.NetworkNotReachable) {
                    UIUtil.showToast(DescribeImgGallaryActivity.this, "网络不稳定，请稍后再试！", false);
                    return;
                }
                shareCurrentImage();
            }
        });
        shareButton.setVisibility(View.GONE);
    }


    @Override
    protected void loadGalleryData() {
        // Without an image id nothing is queried and no progress dialog appears.
        if (imageId != null) {
            // A new loader is made on each call, using the news type from the intent.
            imageNewsLoader = new ImageNewsLoader(newsType);
            showProgressDialog();
            imageNewsLoader.queryImageNewsDetail(imageId, detailListener, true);
        }
    }

    // 加载数据结果
    ImageNewsLoader.ImageNewsDetailListener detailListener = new ImageNewsLoader.ImageNewsDetailListener() {
        @Override
        public void onDetailLoaded(Downloader.ResultCode resultCode, final ImageNewsDetail detail) {

            // The listener switches to the UI thread with runOnUiThread. Any result other than
            // SUCCESS or FROM_LOCAL, or one with no items, shows the failure hint; nothing below
            // runs, so mImgGalleryData and imageNewsDetail keep their previous values.
            if ((resultCode != Downloader.ResultCode.SUCCESS && resultCode != Downloader.ResultCode.FROM_LOCAL)
                    || detail == null || detail.images == null || detail.images.size() == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hiding the share button also stops sharing of a detail kept from an
                        // earlier load.
                        setShareButtonVisible(false);
                        dismissProgressDialog();
                        showEmptyHintUnchecked("图片加载失败");
                        showEmptyView();
                    }
                });
                return;
            }

            // Kept for sharing: shareCurrentImage reads its title, imageUrl and shareUrl, and the
            // save item reads its images.
            imageNewsDetail = detail;

            List<String> imgList = new ArrayList<String>();
            // Captions are added at the same index as their URLs, so updatePageTitle(position)
            // finds each page's caption. Three images give three URLs and three captions; a null
            // caption keeps its slot and later hides the caption view.
            descList = new ArrayList<String>();
            for (int i = 0; i < detail.images.size(); i++) {
                imgList.add(detail.images.get(i).imageUrl);
                descList.add(detail.images.get(i).caption);
            }

            String[] imgUrls = imgList.toArray(new String[imgList.size()]);
            // Assigned before the switch to the UI thread, so showGallery builds the pager from
            // this new data.
            mImgGalleryData = new ImgGalleryData(0, imgUrls, null, null);

            // 切换到UI线程
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(detail.shareUrl))
                        setShareButtonVisible(true);
                    else
                        setShareButtonVisible(false);

                    dismissProgressDialog();
                    hideEmptyView();
                    showGallery();
                }
            });
        }
    };

    /**
     * Builds the pager from the mImgGalleryData set in the detail listener, so it must run after that
     * assignment.
     */
    private void showGallery() {

        // 开始加载
        super.setupPager();
    }


    @Override
    public void onDestroy() {
        // Removing the banner and clearing the reference lets a later initFooterViews call on this
        // instance add a new one.
        super.onDestroy();
        // darkTheme is static and initFooterViews sets it true. It is reset here so that later
        // comment input pages use the normal style.
        CommentInputActivity.darkTheme = false;
        if (commentBanner != null) {
            footerView.removeView(commentBanner);
            commentBanner = null;
        }
    }

    @Override
    protected void initFooterViews() {
        descView = (TextView) findViewById(R.id.tv_desc);
        footerView = (LinearLayout) findViewById(R.id.footer);
        scrollView = (LimitHeightScrollView) findViewById(R.id.scrollview);
        // Caps the caption area at 120 dp converted to pixels; a longer caption scrolls inside it.
        scrollView.setMaxHeight(DeviceManager.dpToPx(this, 120));

        // The null check keeps a repeated call from adding a second banner; with an empty comment
        // id no banner is added and no topic is sent.
        if (!TextUtils.isEmpty(commentId)&&commentBanner == null) {
            commentBanner = new CommentInputBannerView(this, R.layout.layout_cf_comment_input_bar_for_dark_style);
            commentBanner.setNeedToAllCommentPage(false);
            // Sends the topic for this picture, built from the page title, the picture target
            // type, the image id and the current zone, under that zone's tab id and the comment
            // id.
            ProtoManager.getInstance().getCommentDataInterface().sendTopic(
                    this,
                    ZoneManager.getTabIdForZone(ZoneManager.getInstance().getCurrentZone()),
                    commentId,
                    TopicDataHelper.createTopicData(pageTitle, CommentTargetType.COMMENT_PICTURE, imageId, ZoneManager.getInstance().getCurrentZone())
            );
            commentBanner.setTopicId(ZoneManager.getCurrentTabId(),commentId,true);
            footerView.addView(commentBanner);
            CommentInputBannerUtil.init(commentBanner);

            // 评论输入页使用深色样式
            CommentInputActivity.darkTheme = true;
        }
    }

    @Override
    protected void updatePageTitle(int position) {
        super.updatePageTitle(position);

        // descList is null until a detail has loaded, and a position may fall outside it; either
        // way only the base title update happens.
        if (descList == null || position < 0 || position >= descList.size())
            return;

        // An empty or null caption hides the caption view.
        if (!TextUtils.isEmpty(descList.get(position))){
            descView.setVisibility(View.VISIBLE);
            descView.setText(descList.get(position));
            // Posting defers the scroll to the top until after this call, once the new text is
            // set, so each new caption starts at its first line.
            MainLooper.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_UP);
                }
            });

        }
        else{
            descView.setVisibility(View.GONE);
        }
    }

    private ShareBaseTool shareTool;
    private QTImageButton shareButton;
    private ImageNewsDetail imageNewsDetail;
    /**
     * Taken from the NewsEntry or the intent; initFooterViews adds a comment banner only when it
     * is non-empty.
     */
    private String commentId;

    private void setShareButtonVisible(boolean visible) {
        // shareButton stays null until initTitleViewHeight creates it, and calls made before then
        // change nothing.
        if (shareButton != null)
            shareButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void shareCurrentImage() {
        if (imageNewsDetail == null)
            return;

        // The bitmap comes from the image loader's memory cache, or else from its disk cache file
        // decoded here; nothing is downloaded, so an image in neither cache is shared with a null
        // bitmap.
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imageNewsDetail.imageUrl)) {
            String url = imageNewsDetail.imageUrl;
            try {
                ImageLoader imgLoader = ImageLoader.getInstance();
                bitmap = imgLoader.getMemoryCache().get(url);
                if (bitmap == null) {
                    File imgFile = imgLoader.getDiskCache().get(url);
                    if (imgFile != null && imgFile.exists()) {
                        bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                // A cache or decode failure is logged and sharing goes on with whatever bitmap was
                // found, possibly null.
                TLog.printStackTrace(e);
            }

        }

        String jumpUrl = imageNewsDetail.shareUrl;
        // The tool and its listener are built on the first share only, so the collect entry is
        // fixed then: on for news type 1, off otherwise.
        if (shareTool == null) {
            shareTool = new ShareBaseTool(this);
            if (newsType==1) {
                shareTool.setCollectEnabled(true);
            } else {
                shareTool.setCollectEnabled(false);
            }
            shareTool.setItemClickListener(new ShareBaseTool.OnShareItemClickListener() {
                @Override
                public void onShareItemClick(int item) {
                    // Item 5 saves the image of the page in view, not the detail's main imageUrl;
                    // item 6 collects the news.
                    if (item == 5) {
                        if (galleryPager != null) {
                            int curIndex = galleryPager.getCurrentItem();
                            // The current page index is checked against images, since the pager and
                            // the detail may differ in size.
                            if (imageNewsDetail != null && imageNewsDetail.images != null && curIndex < imageNewsDetail.images.size()) {
                                String url = imageNewsDetail.images.get(curIndex).imageUrl;
                                saveImage(url);
                            }
                        }
                    } else if (item == 6) {
                        collectNews();
                    }
                }
            });
        }

        // Shares the detail's title and main imageUrl with the cached bitmap and links to
        // shareUrl.
        shareTool.shareWithSave(16, bitmap, null,
                imageNewsDetail.title,
                imageNewsDetail.imageUrl,
                jumpUrl, null);
    }

    private com.tencent.qt.sns.activity.info.data.NewsLoader newsLoader;
    private ImageNewsLoader imageNewsLoader;

    private void collectNews() {
        // Built on first use; it reports results back through onCollectSaved on this activity.
        if (newsLoader == null) {
            newsLoader = new com.tencent.qt.sns.activity.info.data.NewsLoader();
            newsLoader.setCollectListener(this);
        }

        // Launched by id, the image id is collected with type 2; launched from a NewsEntry, the
        // entry's numeric id is used with type 1, so an entry with id 42 sends ("42", 1).
        String id = imageId;
        int type = 2;

        if (newsEntry != null) {
            id = Long.toString(newsEntry.id);
            type = 1;
        }

        newsLoader.collectNews(id, type);
    }

    @Override
    public void onCollectSaved(final boolean success, final String tip) {
        // The toasts go through runOnUiThread, so this callback may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    UIUtil.showToast(activity, "收藏成功！", false);
                } else {
                    // On failure, a non-empty tip replaces the general failure message.
                    if (!TextUtils.isEmpty(tip)) {
                        UIUtil.showToast(activity, tip, false);
                    } else {
                        UIUtil.showToast(activity, "收藏失败！", false);
                    }
                }
            }
        });
    }

    /**
     * This page uses only the save result; the list and delete results are ignored.
     */
    @Override
    public void onCollectListLoaded(Downloader.ResultCode resultCode, long lastId, List<NewsEntry> entries, long curId) {
    }

    @Override
    public void onCollectDeleted(boolean success, String tip) {
    }
}
