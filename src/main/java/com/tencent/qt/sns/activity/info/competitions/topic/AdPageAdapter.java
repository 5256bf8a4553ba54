/*
 * ViewPager adapter that shows at most five ad images. setAds refills an internal list and
 * notifies the pager. instantiateItem builds a new ImageView for each page and returns the view
 * itself as the page key. isViewFromObject and destroyItem rely on that identity.
 */
package com.tencent.qt.sns.activity.info.competitions.topic;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.adapter.TGPImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AdPageAdapter extends PagerAdapter {

    public AdPageAdapter(Context context) {
        this.context = context;
    }

    Context context = null;

    @Override
    public int getCount() {
        return ads == null ? 0 : ads.size();
    }

    List<CompetitionNews.ads> ads = null;

    /**
     * The internal list is cleared or created first, so a null or empty argument leaves zero
     * pages. A List argument longer than five is trimmed in place before copying, so seven ads
     * leave five in both the caller's list and this one. Other Collection types are copied whole.
     */
    public void setAds(Collection<CompetitionNews.ads> ads) {
        if (this.ads != null)
            this.ads.clear();
        else
            this.ads = new ArrayList<CompetitionNews.ads>();

        if (ads != null && ads.size() != 0) {
            if (ads.size() > 5 && ads instanceof List) {
                ((List) ads).subList(5, ads.size()).clear();
            }
            this.ads.addAll(ads);
        }

        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object item) {

        container.removeView((View) item);
    }

    /**
     * The page is added at index 0 of the container. A position past the list, or an ad with an
     * empty adId, shows the default drawable instead of loading an image. The position is kept as
     * the view's tag.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        TLog.logf("NewsAdPageAdapter", "instantiateItem position = %d", position);
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(view, 0);
        CompetitionNews.ads ad = null;
        if (position < ads.size()) {
            ad = ads.get(position);
        }

        if (ad != null && !TextUtils.isEmpty(ad.adId)) {
            TGPImageLoader.displayImage(ad.adId, view);
        } else {
            view.setImageResource(R.drawable.image_default_icon);
        }
        view.setTag(position);
        return view;
    }

}
