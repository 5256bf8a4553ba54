/*
 * Shows every video category as a list row that holds a three-column grid of its subcategories.
 * initData sets the adapter and loads categories from VideoProfile behind a progress dialog. A
 * cached list returned by the fetch is shown at once, and the callback shows the fetched result or
 * the empty view. buildCategoryList keeps only categories that have subcategories and are not the
 * excluded name, inserting an extra leading entry into each one. Tapping a subcategory opens
 * VideoListActivity for it and traces a click event with both names.
 */
package com.tencent.qt.sns.activity.info.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class VideoCategoryActivity extends TitleBarActivity {
    @ContentView(layoutId = R.layout.listitem_video_category)
    public static class CategoryDataViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.tv_category_name)
        TextView categoryName;
        @InjectView(viewId = R.id.innerGridView)
        GridView innerGrid;
        /**
         * Kept on the holder so a recycled row can reuse its grid adapter.
         */
        CategoryItemAdapter subAdapter = null;
    }

    @ContentView(layoutId = R.layout.listitem_video_category_item)
    public static class CategoryItemDataViewHolder extends BaseViewHolder {
        @InjectView(viewId = R.id.tv_category_sub_name)
        TextView subCategoryName;
    }

    @InjectView(viewId = R.id.xList)
    private ListView categoryList;
    private CategoryAdapter categoryAdapter;

    private VideoProfile profile = new VideoProfile();
    private QTProgressDialog progressDialog = null;

    public static void start(Context context) {
        Intent intent = new Intent(context, VideoCategoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initContentView() {
        super.initContentView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // Fills the annotated fields, such as categoryList, from the inflated layout.
        InjectUtil.injectViews(this, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cf_vdeio_category;
    }

    @Override
    protected void initData() {
        super.initData();

        categoryAdapter = new CategoryAdapter(this);
        categoryList.setAdapter(categoryAdapter);
        loadCategories();
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        setTitle("全部分类");
    }

    private void loadCategories() {
        showProgressDialog();
        // The returned value, when not null, is shown straight away; the callback handles the
        // fetched result whenever it arrives.
        List<VideoCategory> cached = profile.fetchCategories(new CommonCallback<List<VideoCategory>>() {
            @Override
            public void onResult(boolean success, List<VideoCategory> object) {
                dismissProgressDialog();

                // A failed fetch or a null list shows the empty view; a successful fetch rebuilds
                // the adapter data.
                if (!success || object == null) {
                    showEmptyView();
                } else {
                    buildCategoryList(object);
                }
            }
        });

        if (cached != null) {
            dismissProgressDialog();

            buildCategoryList(cached);
        }
    }

    /**
     * The extra entry is inserted into each category's own subcategory list, so the passed objects
     * are changed. For example, a category with id 7 and subcategories A and B ends up with the
     * new entry (id -1, sort index 7), then A, then B.
     */
    private void buildCategoryList(List<VideoCategory> object) {
        List<VideoCategory> list = new ArrayList<VideoCategory>(object.size());
        for (VideoCategory category : object) {
            // Categories with a null or empty subcategory list, or with the excluded name, are
            // dropped from the list.
            if (category.getSubCategories() != null
                    && category.getSubCategories().size() > 0 && !category.getName().equals("视频活动")) {
                VideoCategory allCategory = new VideoCategory();
                allCategory.setName("全部");
                allCategory.setSortIndex(category.getId());
                allCategory.setId(-1);
                category.getSubCategories().add(0, allCategory);
                list.add(category);
            }
        }
        categoryAdapter.setData(list);
    }

    static class CategoryItemAdapter extends ListAdapter<CategoryItemDataViewHolder, VideoCategory> {
        private Activity activity = null;
        /**
         * The parent category's name, kept for the click report and for the parent adapter's reuse
         * check.
         */
        private final String categoryName;

        public CategoryItemAdapter(Activity activity, String categoryName) {
            this.activity = activity;
            this.categoryName = categoryName;
        }

        @Override
        public void bindView(CategoryItemDataViewHolder holder, final VideoCategory category, int position) {
            holder.subCategoryName.setText(category.getName());
            holder.subCategoryName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the list for the tapped subcategory, including the leading entry with
                    // id -1.
                    VideoListActivity.startWithCategory(activity, category);

                    reportCategoryClick(categoryName, category.getName());
                }
            });
        }
    }

    static class CategoryAdapter extends ListAdapter<CategoryDataViewHolder, VideoCategory> {
        private Activity activity;

        public CategoryAdapter(Activity activity) {
            this.activity = activity;

        }

        @Override
        public void bindView(CategoryDataViewHolder holder, final VideoCategory category, int position) {
            holder.categoryName.setText(category.getName());

            // The sub-adapter is kept per holder while the category name stays the same; a
            // different name gets a new sub-adapter. Later binds otherwise only replace its data.
            if (holder.subAdapter == null || !category.getName().equals(holder.subAdapter.categoryName)) {
                holder.subAdapter = new CategoryItemAdapter(activity, category.getName());
            }
            holder.subAdapter.setData(category.getSubCategories());
            holder.innerGrid.setAdapter(holder.subAdapter);
            adjustGridHeight(holder.innerGrid);
        }

        /**
         * Sizes the grid to show every row: one measured item height plus the vertical spacing,
         * times the number of rows, plus 10 dp. For example, items 40 px tall with 4 px spacing in
         * 3 rows give 3 × 44 = 132 px, plus 10 dp.
         */
        public void adjustGridHeight(GridView listView) {
            android.widget.ListAdapter adapter = listView.getAdapter();
            if (adapter == null) {
                return;

            }
            // 拿GridView的verticalSpacing
            int padding = DeviceManager.dpToPx(CFContext.getContext(), 2.0F);
            // getVerticalSpacing exists only from API 16, so older devices keep the 2 dp default;
            // any error also leaves the default in place.
            try {
                if (Build.VERSION.SDK_INT >= 16) {
                    padding = listView.getVerticalSpacing();
                }
            } catch (Throwable e) {
            }

            int totalHeight = 0;
            int childViewHeight = 0;
            // With no items the height stays 0, and the grid gets only the 10 dp.
            if (adapter.getCount() > 0) {
                View listItem = adapter.getView(0, null, listView);
                // A null item view leaves the grid height unchanged.
                if (listItem == null) {
                    return;
                }

                listItem.measure(0, 0);
                childViewHeight = listItem.getMeasuredHeight();

                totalHeight += (childViewHeight + padding);
            }

            // The column count is fixed at 3 here, and the row count rounds up, so 7 items give 2
            // + 1 = 3 rows.
            int col = 3;
            int rowCount = adapter.getCount() / col;
            if (adapter.getCount() % col > 0) {
                rowCount++;
            }
            totalHeight = totalHeight * rowCount;

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + DeviceManager.dpToPx(CFContext.getContext(), 10.0F);
            listView.setLayoutParams(params);
        }
    }

    private static void reportCategoryClick(String category, String subCategory)
    {
        {
            // 埋点
            Properties prop = new Properties();
            // The type property joins both names with a hyphen, so X and Y give X-Y.
            prop.put("type", category + "-" + subCategory);

            MtaHelper.traceEvent("视频分类页TAB点击", prop);
        }
    }
}
