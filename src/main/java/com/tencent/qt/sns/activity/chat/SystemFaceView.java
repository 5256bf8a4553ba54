/*
 * Shows the system faces as three swipeable pages with a dot indicator. The constructor splits the
 * face list into pages of 23 faces and builds one SystemFacePageView for each page. Each page
 * reports face picks and deletes to chooseListener. chooseListener passes them to the InputAction,
 * so one callback receives input from every page.
 */
package com.tencent.qt.sns.activity.chat;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tencent.component.base.ui.indicator.CirclePageIndicator;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.BaseView;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.SystemFaces;

import java.util.List;

@ContentView(layoutId = R.layout.system_face_choose)
public class SystemFaceView extends BaseView {

    @InjectView(viewId = R.id.pager)
    ViewPager pager;

    @InjectView(viewId = R.id.pager_indicator)
    CirclePageIndicator pagerIndicator;

    FacePagerAdapter pagerAdapter;

    InputAction inputAction;

    /**
     * Fixed at 3. The pages array and the pager count both depend on it.
     */
    int pageCount = 3;
    SystemFacePageView[] pages;

    private OnSFChooseListener chooseListener = new OnSFChooseListener() {

        @Override
        public void onFaceChosen(SystemFaces.SFItem sfItem) {
            if (inputAction != null) {
                // Type 1 tags the value as a system face item.
                inputAction.onInput(1, sfItem);
            }
        }

        @Override
        public void onDelete() {
            if (inputAction != null) {
                inputAction.onDelete();
            }
        }
    };

    public SystemFaceView(Context context) {
        super(context);
        List<SystemFaces.SFItem> faceList = SystemFaces.getFaces(1);
        pages = new SystemFacePageView[pageCount];
        int pageItemCount = 23;
        for (int i = 0; i < pageCount; ++i) {
            int fromIndex = i * pageItemCount;
            // Slices are [0,23), [23,46) and [46,69), so exactly 69 faces are shown. subList needs
            // getFaces(1) to hold at least 69 faces, or it throws.
            List<SystemFaces.SFItem> pageList = faceList.subList(fromIndex, Math.min(fromIndex + pageItemCount, 69));
            pages[i] = new SystemFacePageView(context, pageList);
            pages[i].setOnSystemFaceListener(chooseListener);
        }

        pagerAdapter = new FacePagerAdapter();
        pager.setAdapter(pagerAdapter);

        // The adapter must already be set, because the indicator reads the pager it is given.
        pagerIndicator.setViewPager(pager);
    }

    public void setOnInputAction(InputAction inputAction) {
        this.inputAction = inputAction;
    }

    public interface OnSFChooseListener {
        public void onFaceChosen(SystemFaces.SFItem sfItem);

        public void onDelete();
    }

    private class FacePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages serve as their own keys, because instantiateItem returns the page view itself.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // The pages are created once and reused, so destroy only detaches the view and
            // instantiate attaches the same instance again.
            if (container instanceof ViewPager) {
                ((ViewPager) container).removeView(pages[position % pages.length]);
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            if (container instanceof ViewPager) {
                ((ViewPager) container).addView(pages[position % pages.length], 0);
                return pages[position % pages.length];
            }
            // Containers other than ViewPager get nothing attached.
            return null;
        }
    }
}
