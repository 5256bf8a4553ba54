/*
 * Cuts a horizontal band out of a background drawable, namely the part of the image that lies
 * below the status bar and title. The image is first scaled and center-cropped to screen width by
 * the combined height of status bar, title and the area below, then the band from the title's
 * bottom edge down by extraHeight is taken. When the screen is wider than the bitmap, every size
 * is multiplied by the bitmap-to-screen width ratio so the work stays at the bitmap's own
 * resolution.
 */
package com.tencent.qt.sns.activity.info.ex;

import android.graphics.Bitmap;

import com.tencent.common.base.BaseApp;
import com.tencent.common.base.title.TitleView;
import com.tencent.component.utils.BitmapScaleUtils;
import com.tencent.component.utils.Pair;
import com.tencent.qt.qtl.ui.util.UIUtil;
import com.tencent.qt.sns.R;
import com.tencent.wegame.common.utils.DeviceUtils;

public class TitleBkgCropHelper {

    public static Bitmap cropBitmap(Bitmap bitmap, int top, int bottom) {

        // A null bitmap or a top below bottom gives null; both bounds are pixel rows of the given
        // bitmap.
        if (bitmap == null || top > bottom) {
            return null;
        }

        return Bitmap.createBitmap(bitmap,0,top,bitmap.getWidth(),bottom-top);


    }

    private static int getInfoMainTabHeight() {
        return BaseApp.getInstance().getResources().getDimensionPixelSize(R.dimen.info_main_tab_height);
    }

    public static int getStatusBarHeight() {
        return (int) TitleView.getStatusBarHeight(BaseApp.getInstance());
    }

    public static int getTitleHeight() {
        return BaseApp.getInstance().getResources().getDimensionPixelSize(R.dimen.title_height);
    }

    private static Pair<Bitmap, Float> scaleBackground(int resId, int extraHeight) {

        Pair<Bitmap, Float> ret;
        // The scaled image is made tall enough for the larger of the main tab height and
        // extraHeight, so the later crop stays inside it.
        int belowTitleHeight = Math.max(getInfoMainTabHeight(), extraHeight);

        Bitmap origBkg = UIUtil.decodeBitmap(BaseApp.getInstance().getResources(), resId);
        int w = DeviceUtils.getScreenWidth(BaseApp.getInstance());
        if (origBkg != null) {

            int origBkgW = origBkg.getWidth();

            // when the screen is wider than the bitmap, scale sizes down to the bitmap's width
            float ratio = 1;
            if (origBkgW > 0 && w > origBkgW) {
                // For a 720px bitmap on a 1080px screen the ratio is about 0.667, so a 60 + 120 +
                // 150px target becomes roughly 720 by 220.
                ratio = origBkgW * 1.f / w;
            }
            ret = new Pair<Bitmap, Float>(BitmapScaleUtils.scaleAndCenterCrop(origBkg, (int) (w * ratio), (int) ((getStatusBarHeight() + getTitleHeight() + belowTitleHeight) * ratio)), ratio);

        } else {
            ret = new Pair<Bitmap, Float>(null, 1.f);
        }

        return ret;

    }

    /**
     * 资讯页面顶部裁剪得到的背景
     */
    public static Bitmap getCroppedBackground(int resId) {
        return getCroppedBackground(resId,getInfoMainTabHeight());
    }

    /**
     * 传入一个背景图片的资源id，返回顶部裁剪得到的背景，裁剪顶部为状态栏和标题高度，底部为状态栏、标题、以及指定的高度
     */
    public static Bitmap getCroppedBackground(int resId,int extraHeight) {

        Pair<Bitmap,Float> pair = scaleBackground(resId, extraHeight);
        Bitmap bkg = pair.first;
        // Crop offsets use the same ratio; with ratio 0.667 and 180px of status bar plus title the
        // band starts near row 120. A drawable that fails to decode gives null.
        return cropBitmap(bkg, (int) (pair.second * (getStatusBarHeight() + getTitleHeight())), (int) (pair.second * (getStatusBarHeight() + getTitleHeight()  + extraHeight)));
    }
}
