/*
 * Feeds a ViewPager an endlessly repeating strip of prop icons: a non-empty list reports
 * Integer.MAX_VALUE pages, and each position wraps onto the list by modulo. setProps copies the
 * given items into the adapter's own list and notifies the pager. Each page is a new ImageView,
 * which also serves as its own page key.
 */
package com.tencent.qt.sns.lottery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.imageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LotteryWeaponAdapter extends PagerAdapter {
    List<GameProp> props = new ArrayList<GameProp>();
    Context context;

    public LotteryWeaponAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // An empty list gives 0 pages, so the pager asks for no items and the modulo below never
        // sees a zero size.
        return props == null || props.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    public List<GameProp> getProps() {
        return props;
    }

    /**
     * Copies the items instead of keeping propList; null or empty input just clears the list.
     */
    public void setProps(Collection<GameProp> propList) {
        this.props.clear();
        if (propList != null && propList.size() != 0) {
            this.props.addAll(propList);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);


        // Wraps the position onto the list, e.g. with 3 props, position 7 shows index 1.
        int index = position % props.size();
        if (index >= 0 && index < props.size()) {
            GameProp prop = props.get(index);
            if (prop != null && !TextUtils.isEmpty(prop.iconUrl)) {
                ImageLoader.getInstance().displayImage(prop.iconUrl, imageView);
            }
        }

        container.addView(imageView, 0);
        // The tag holds the raw pager position, not the wrapped index.
        imageView.setTag(position);
        return imageView;
    }


}
