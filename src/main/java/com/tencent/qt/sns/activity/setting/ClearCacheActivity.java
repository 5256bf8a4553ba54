/*
 * Lets the user choose which of two caches, images and app data, to wipe, using byte sizes that
 * the caller passes through launch. initContentView reads those sizes and buildCacheItems turns
 * them into two list rows. Every row with a non-zero size starts selected. Item taps flip a row
 * and keep selectedCount and totalSelectedSize in step, so the confirm button is enabled only
 * while something is chosen. Confirm runs clearSelectedCaches on a new thread, then returns to the
 * UI thread to toast success, set RESULT_OK and finish.
 */
package com.tencent.qt.sns.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.data.NewsManager;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.BaseViewHolder;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.ListAdapter;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.CDirectoryUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClearCacheActivity extends TitleBarActivity {

    /**
     * Row views for one cache entry, bound from the listitem_cache layout through the ContentView
     * and InjectView annotations.
     */
    @ContentView(R.layout.listitem_cache)
    public static class CacheViewHolder extends BaseViewHolder {
        @InjectView(R.id.tv_name) TextView nameView;
        @InjectView(R.id.tv_size) TextView sizeView;
        @InjectView(R.id.ckb_cache) CheckBox checkBox;
    }

    /**
     * Binds a CacheItem into a row. The size text comes from ClearCahceUtils.formatSize, and a
     * zero-size row gets a disabled checkbox so it cannot be picked. The checked state is copied
     * from the item only for rows that have a size.
     */
    private static class CacheAdapter extends ListAdapter<CacheViewHolder, CacheItem> {
        @Override
        public void bindView(CacheViewHolder holder, CacheItem cacheItem, int position) {
            if (cacheItem != null) {
                holder.nameView.setText(cacheItem.name);
                holder.sizeView.setText(ClearCahceUtils.formatSize(cacheItem.size));
                if (cacheItem.size == 0) {
                    holder.checkBox.setEnabled(false);
                } else {
                    holder.checkBox.setEnabled(true);
                    holder.checkBox.setChecked(cacheItem.selected);
                }
            }
        }
    }

    /**
     * One list row. type is typeImage or typeApp and decides which directory is cleared, size is
     * the byte count handed in by the caller, and selected mirrors the checkbox.
     */
    static class CacheItem {
        String name;
        Integer type;
        long size;
        boolean selected;
    }

    /**
     * Type codes stored in CacheItem.type and matched by the switch in clearSelectedCaches.
     */
    private final int typeImage = 0;
    private final int typeApp = 1;

    private CacheAdapter adapter;
    private List<CacheItem> items;
    /**
     * Running tallies of the selected rows: computeSelection and toggleItem keep them, and
     * refreshConfirmButton reads them.
     */
    private int selectedCount = 0;
    private long totalSelectedSize = 0L;

    /**
     * Byte sizes taken from the launching intent. A missing extra gives 0, which makes that row
     * unselectable.
     */
    public long appCacheSize;
    public long imageCacheSize;

    /**
     * 点击按钮
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button is disabled first so further taps do nothing while the clearing thread
            // runs.
            confirmButton.setEnabled(false);
            showLoading();
            // File deletion runs off the UI thread. Any exception from clearSelectedCaches is
            // swallowed so the screen still closes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        clearSelectedCaches();
                    } catch (Exception ignored) {
                    }
                    // View changes and finish must run on the UI thread. The success toast and
                    // RESULT_OK are issued whatever clearSelectedCaches returned.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            confirmButton.setEnabled(true);
                            UIUtil.showToastWithIcon(R.drawable.icon_success, ClearCacheActivity.this, "清理缓存成功！", false);
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
            }).start();
        }
    };

    /**
     * Starts the screen for a result. context must be an Activity because it is cast for
     * startActivityForResult; app and image are the byte sizes shown in the two rows.
     */
    public static void launch(Context context, long app, long image, int requestCode) {
        Intent intent = new Intent(context, ClearCacheActivity.class);
        intent.putExtra("app", app);
        intent.putExtra("image", image);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public void initContentView() {
        super.initContentView();
        // The sizes are read before buildCacheItems, which copies them into the rows.
        appCacheSize = getIntent().getLongExtra("app", 0L);
        imageCacheSize = getIntent().getLongExtra("image", 0L);

        // buildCacheItems ends in refreshConfirmButton, which uses confirmButton, so initLayout
        // must have looked up the views before this runs.
        buildCacheItems();
        adapter = new CacheAdapter();
        adapter.setData(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_clear_cache;
    }

    private ListView listView;
    private Button confirmButton;

    @Override
    protected void initLayout() {
        super.initLayout();
        listView = (ListView) findViewById(R.id.lv_cache);
        confirmButton = (Button) findViewById(R.id.btn_ok);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        confirmButton.setOnClickListener(clickListener);
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("清理缓存");
    }

    /**
     * Builds the two rows, image first and then app, then preselects them. For example, image 2048
     * and app 0 give one selected row, selectedCount 1 and totalSelectedSize 2048.
     */
    private void buildCacheItems() {
        totalSelectedSize = 0L;
        items = new ArrayList<CacheItem>();

        CacheItem item;
        item = new CacheItem();
        item.name = "图片缓存";
        item.type = typeImage;
        item.size = imageCacheSize;
        items.add(item);

        item = new CacheItem();
        item.name = "应用缓存";
        item.type = typeApp;
        item.size = appCacheSize;
        items.add(item);
        computeSelection();
    }

    /**
     * 默认全选
     */
    private void computeSelection() {
        // Selects exactly the rows with a positive size. Their count and bytes are added onto the
        // current tallies before the button is refreshed.
        int count = 0;
        long size = 0L;
        for (CacheItem item : items) {
            item.selected = false;
            if (item.size > 0) {
                item.selected = true;
                count++;
                size += item.size;
            }
        }
        totalSelectedSize += size;
        selectedCount += count;
        refreshConfirmButton();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // toggleItem ignores a null row.
            CacheItem item = adapter.getItem(position);
            toggleItem(item);
        }
    };

    /**
     * Flips one row and moves its size into or out of the tallies, clamping both at zero. Example:
     * with only the 2048-byte image row selected, a tap leaves count 0 and size 0, so the confirm
     * button turns gray and disabled.
     */
    private void toggleItem(CacheItem item) {
        if (item == null || item.size == 0) {
            return;
        }

        item.selected = !item.selected;
        // Rebinding makes the checkbox follow item.selected.
        adapter.notifyDataSetChanged();

        if (item.selected) {
            ++selectedCount;
            totalSelectedSize += item.size;
        } else {
            --selectedCount;
            totalSelectedSize -= item.size;
        }
        if (selectedCount < 0) {
            selectedCount = 0;
        }
        if (totalSelectedSize < 0) {
            totalSelectedSize = 0;
        }
        refreshConfirmButton();
    }

    /**
     * 全部未选中时, 清理按钮不可点击
     */
    private void refreshConfirmButton() {
        // Either tally at zero disables the button, so a selection whose sizes add up to 0 bytes
        // cannot be cleared.
        if (selectedCount == 0 || totalSelectedSize == 0) {
            confirmButton.setEnabled(false);
            confirmButton.setTextColor(getResources().getColor(R.color.gray));
        } else {
            confirmButton.setEnabled(true);
            confirmButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * 清理当前勾选（默认全选）缓存
     */
    private long clearSelectedCaches() {
        // Walks the rows and empties the directory behind each selected, non-empty one. It returns
        // the sum of sizes for rows whose deletion reported success; an exception stops the walk
        // and returns what was counted so far.
        boolean cleared = false;
        long totalSize = 0L;
        try {
            for (int i = 0; i < items.size(); ++i) {
                CacheItem item = items.get(i);
                if (!item.selected) {
                    continue; // 没有选中, 跳过
                }
                if (item.size <= 0) {
                    continue; // 空缓存
                }

                File file = null;

                switch (item.type) {
                    // The app cache also drops stored news through NewsManager before its
                    // directory is emptied.
                    case typeApp: {
                        // 清理新闻缓存
                        NewsManager.getInstance().clearAllNews();

                        // Without mounted external storage, file stays null, so deleteRecursively
                        // returns false and this row's size is not counted.
                        if (Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
                            file = new File(CDirectoryUtil.cacheDir); // 清缓存
                        }
                        // deleteRecursively keeps the directory itself and reports true for an
                        // existing, listable directory even if some children remain.
                        cleared = ClearCahceUtils.deleteRecursively(file);
                        if (cleared) {
                            totalSize += item.size;
                        }
                        break;
                    }
                    case typeImage: {
                        if (Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
                            file = new File(CDirectoryUtil.imageDir); // 清缓存
                        }

                        cleared = ClearCahceUtils.deleteRecursively(file);
                        if (cleared) {
                            totalSize += item.size;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return totalSize;
    }
}
