/*
 * Extends the inherited screenshot gallery with a delete button in the title bar and a bottom bar
 * for saving and sharing. Delete asks for confirmation with BottomPopDialog, then sends the id of
 * the current image through listLoader.deleteItems. On the UI thread it then either shows a toast
 * or rebuilds the gallery data without that image. Save and share read the URL and description at
 * the pager's current index.
 */
package com.tencent.qt.sns.activity.user.glory;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tencent.common.base.title.QTImageButton;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ImgGalleryData;
import com.tencent.qt.sns.activity.info.NewsImgGalleryActivity;
import com.tencent.qt.sns.activity.user.ShareImageActivity;
import com.tencent.qt.sns.ui.common.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class GloryImgGalleryActivity extends NewsImgGalleryActivity {

    QTImageButton deleteButton;

    public static void start(Context context, ImgGalleryData data, String title) {
        Intent intent = new Intent(context, GloryImgGalleryActivity.class);
        intent.putExtra("ImgGalleryData", data);
        intent.putExtra("title", title);
        context.startActivity(intent);
        MtaHelper.traceEvent("荣誉截图详情点击次数");
    }

    /**
     * Only deleteItems is called on this loader, so its zone and page state stay unused here.
     */
    GloryListLoader listLoader = new GloryListLoader();

    @Override
    protected void initContentView() {
        super.initContentView();
        bottomButtonLayout.setVisibility(View.VISIBLE);
        shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
        saveLayout = (RelativeLayout) findViewById(R.id.rl_save);
        shareLayout.setOnClickListener(actionClickListener);
        saveLayout.setOnClickListener(actionClickListener);
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        // The inherited download button is hidden, and saving goes through saveLayout instead.
        if (downloadButton != null) {
            downloadButton.setVisibility(View.GONE);
        }
        deleteButton = addLeftTextButton("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteCurrentImage();
                MtaHelper.traceEvent("荣誉截图大图删除按钮点击次数");
            }
        });
    }

    RelativeLayout shareLayout;
    RelativeLayout saveLayout;


    private void confirmDeleteCurrentImage() {
        BottomPopDialog deleteDialog = new BottomPopDialog(this);
        // Touching outside does not close the dialog, so only the two buttons end it.
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.getWindow().setGravity(Gravity.BOTTOM);
        deleteDialog.setDeleteCount(1);
        deleteDialog.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        List<Integer> picId = new ArrayList<Integer>();
                        // The index is taken when confirm is clicked and kept final, so the later
                        // callback removes that same index even if the pager has moved by then.
                        final int position = galleryPager.getCurrentItem();
                        // An index outside imageIds makes this return without sending a delete
                        // request.
                        if (position >= mImgGalleryData.imageIds.length || position < 0) return;
                        picId.add(mImgGalleryData.imageIds[position]);
                        listLoader.deleteItems(picId, new GloryListLoader.DeleteCallback() {
                            @Override
                            public void onDeleteResult(final boolean success, final String msg) {
                                // Results are posted to the UI thread because handling them
                                // changes views and the pager.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (!success) {
                                            showDeleteFailed(msg);
                                        } else {
                                            removeDeletedImage(position);
                                        }
                                    }
                                });
                            }
                        });
                        MtaHelper.traceEvent("荣誉截图确认删除点击次数");
                        break;
                    }
                }
                // Dismissing is harmless after BottomPopDialog has already cancelled itself before
                // calling this listener.
                dialog.dismiss();
            }
        });
        deleteDialog.show();
        // The width is set after show() so that the dialog window spans the full screen width at
        // the bottom.
        WindowManager.LayoutParams lpWindow = deleteDialog.getWindow().getAttributes();
        lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT;
        deleteDialog.getWindow().setAttributes(lpWindow);
    }

    private void showDeleteFailed(String msg) {
        // An empty or null server message falls back to a generic failure text.
        UIUtil.showToast(this, TextUtils.isEmpty(msg) ? "操作失败" : msg, false);
    }

    /**
     * Copies the three parallel arrays without the deleted slot and keeps the view on the next
     * image. For example, with length 4 and position 1, k takes the values 0, 2 and 3, and the
     * index stays 1. Deleting the last item (position 3) moves the index to 2. With length 1 the
     * arrays end up empty and the index becomes -1.
     */
    private void removeDeletedImage(int position) {
        if(mImgGalleryData == null) return;
        int length = mImgGalleryData.imageIds.length;
        if(length == 0) return;
        // 去掉已删除的截图后重建画廊数据
        int[] pid = new int[length - 1];
        String[] urls = new String[length - 1];
        String[] desc = new String[length - 1];
        for (int j = 0; j < length - 1; j++) {
            int k = j < position ? j : j + 1;
            pid[j] = mImgGalleryData.imageIds[k];
            urls[j] = mImgGalleryData.imageUrls[k];
            desc[j] = mImgGalleryData.imageDescs[k];
        }
        int pos = position >= length - 1 ? position - 1 : position;

        mImgGalleryData = new ImgGalleryData(pos, urls, desc, pid);
        NewsImgGalleryActivity.GalleryAdapter adapter =  new NewsImgGalleryActivity.GalleryAdapter();
        // A new adapter is set so the pager shows the rebuilt arrays, and then the pager moves to
        // the recomputed index.
        galleryPager.setAdapter(adapter);
        galleryPager.setCurrentItem(mImgGalleryData.currentIndex);
    }

    @Override
    protected void saveImage(String url) {
        super.saveImage(url);
        MtaHelper.traceEvent("荣誉截图下载次数");
    }



    /**
     * The tapped view decides the action: saveLayout saves, and any other view shares. Both
     * actions use the pager's current index.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (galleryPager == null || mImgGalleryData == null || mImgGalleryData.imageDescs == null) return;
            int index = galleryPager.getCurrentItem();
            if (v == saveLayout) {
                if (    mImgGalleryData != null 
                        && mImgGalleryData.imageUrls != null 
                        && mImgGalleryData.imageUrls.length>0 
                        && index < mImgGalleryData.imageUrls.length) {
                    saveImage(mImgGalleryData.imageUrls[index]);
                }
            } else {
                if (index < mImgGalleryData.imageDescs.length && index < mImgGalleryData.imageUrls.length) {
                    // The share bitmap combines the image URL with its description and is passed
                    // to ShareImageActivity with the fixed code 14.
                    Bitmap bitmap = GloryShareView.createShareBitmap(GloryImgGalleryActivity.this, mImgGalleryData.imageUrls[index], mImgGalleryData.imageDescs[index]);
                    ShareImageActivity.startShareImage(14, activity, "荣誉截图分享", bitmap);
                }
            }
        }
    };
}
