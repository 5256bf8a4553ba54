/*
 * Shows the user's cached video downloads in a list, with a usage bar for internal storage and one
 * for external storage. initLayout first fills both storage bars through loadStorageItems, then
 * calls hasDownloadRecords. That call builds the sorted record list, the adapter and the bottom
 * selection bar, but only when the download manager returns at least one record. While the screen
 * is resumed, a DownloadChangeListener is set, unless downloads are disabled. Each of its
 * callbacks goes to reloadDownloads, which refreshes the storage bars, re-sorts the shared records
 * list and redraws the adapter. onPause reports two download counters, flushes the stats and
 * clears the listener.
 */
package com.tencent.qt.sns.activity.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.base.title.QTImageButton;
import com.tencent.httpproxy.api.FactoryManager;
import com.tencent.httpproxy.api.IDownloadListener;
import com.tencent.httpproxy.api.IDownloadRecord;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.StorageManager.StorageInfo;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.ContentView;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qtcf.step.CFContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheVideoActivity extends TitleBarActivity {
    private static final String TAG = "CacheVideoActivity";
    private static final String LABEL_MANAGER = "管理";

    /**
     * Opens the private "cf_sp" preferences through CFContext on first use and keeps them in the
     * static prefs field. Later calls, including those from enableVideoManager and
     * loadStorageItems, reuse that same instance.
     */
    public static SharedPreferences getCachePrefs() {
        if (prefs == null) {
            prefs = CFContext.getContext().getSharedPreferences("cf_sp", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Must exist before hasDownloadRecords sorts records, so initLayout creates it before anything
     * else that reads it.
     */
    private SortByDownloadState sorter;
    private static SharedPreferences prefs;
    RecordAdapter adapter;


    View bottomBar;

    QTImageButton manageButton;

    CheckBox selectAllBox;
    /**
     * Created during field initialisation with this activity, then handed to each adapter that
     * hasDownloadRecords builds.
     */
    private RecordAdapter.OnSelectionListener adapterListener = new SelectionListener(this);

    /**
     * Stays null until hasDownloadRecords finds at least one record. reloadDownloads later
     * re-sorts this same list in place.
     */
    private ArrayList<HashMap<String, Object>> records;

    private StorageHolder internalStorage;
    private StorageHolder externalStorage;

    Button deleteButton;

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if an instance of this activity is already in the task, the
     * activities above it are cleared rather than a second copy being stacked.
     */
    public static void launch(Activity from) {
        Intent intent = new Intent(from, CacheVideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);
    }

    public static void enableVideoManager() {
        // commit() writes the flag synchronously before returning.
        getCachePrefs().edit().putBoolean("ENABLE_VIDEO_MANAGER", true).commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.download_video_activity;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        manageButton = titleView.addTextButton(LABEL_MANAGER, new ManageClickListener(this));
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // The sorter and both holders must be set up here, because loadStorageItems and
        // hasDownloadRecords dereference them on the next lines.
        sorter = new SortByDownloadState();
        internalStorage = new StorageHolder();
        internalStorage.bind(findViewById(R.id.storage_inner));
        externalStorage = new StorageHolder();
        externalStorage.bind(findViewById(R.id.storage_ext));
        loadStorageItems(true);
        // hasDownloadRecords does more than test: on success it also fills records and wires the
        // list, adapter and bottom bar.
        if (!hasDownloadRecords()) {
            showEmptyView();
            showEmptyText("暂无已下载视频，\n你可以去视频资讯中下载哦！");
        } else {
            hideEmptyView();
        }

        // The listener is only set when downloads are enabled. onResume sets a fresh instance
        // again, so callbacks also resume after a pause.
        if (!CacheDirManager.isDownloadDisabled()){
        	FactoryManager.getDownloadManager().setDownloadListener(new DownloadChangeListener());
        }
        setTitle("视频下载中心");
    }
    
    @Override
    public void onResume() {
    	if (!CacheDirManager.isDownloadDisabled()){
    		FactoryManager.getDownloadManager().setDownloadListener(new DownloadChangeListener());
    	}
    	super.onResume();
    }

    @Override
    public void onPause() {
        // Index 0 of the stats array is reported as "download" and index 3 as "downloaderror",
        // each turned into text by string concatenation.
        int[] tab = CacheDirManager.getDownloadStats();
        CacheDirManager.reportStat("download", tab[0] + "");
        CacheDirManager.reportStat("downloaderror", tab[3] + "");
        CacheDirManager.getInstance().flushStats();
        // Clearing the listener stops reloadDownloads from being driven while the screen is
        // paused.
        if (!CacheDirManager.isDownloadDisabled()){
            FactoryManager.getDownloadManager().setDownloadListener(null);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sizes below 1024³ bytes (1 GiB) are shown in megabytes, larger ones in gigabytes, both with
     * two decimals. For example, 5242880 gives "5.00M" and 2147483648 gives "2.00G".
     */
    private static String formatSize(long totalSize) {
        if (totalSize < 1024f * 1024 * 1024) {
            return String.format("%.2fM", (float) totalSize / 1024 / 1024);
        }
        return String.format("%.2fG", (float) totalSize / 1024 / 1024 / 1024);
    }

    /**
     * applyStorageInfo writes the long label first. This method then overwrites it, so the label
     * ends as the short "手机" or "SD卡".
     */
    public void showStorageInfo(StorageHolder storageHolder, StorageInfo storage) {
        applyStorageInfo(storageHolder, storage, null);
        storageHolder.typeLabel.setText(storage.isInner ? "手机" : "SD卡");
    }

    private void applyStorageInfo(StorageHolder storageHolder, StorageInfo storage, String note) {
        storageHolder.typeLabel.setText(storage.isInner ? "手机存储" : "SD卡存储");
        // Used share is (total − available) / total × 100, rounded. For example, total 1000 and
        // available 250 give 75. A zero total gives NaN, which rounds to 0. The clamp on the next
        // line keeps the value within 0..100.
        int progress = Math.round((float) (storage.totalSize - storage.availableSize) / storage.totalSize * 100f);
        progress = Math.max(Math.min(progress, 100), 0);
        storageHolder.progressBar.setMax(100);
        storageHolder.progressBar.setProgress(0);
        storageHolder.progressBar.setProgress(progress);

        // Builds text of the form 剩余<available>可用，共<total>, with both sizes run through
        // formatSize.
        String status = "剩余" + formatSize(storage.availableSize) + "可用" + "，" + "共" + formatSize(storage.totalSize);
        storageHolder.statusLabel.setText(status);
    }

    /**
     * Keeps the last inner and the last non-inner entry from StorageManager; a later entry of the
     * same kind overwrites an earlier one. storages first holds only the entry whose path matches
     * the saved "video_storage" value. With handleMissing, both kinds are added. Without it,
     * internal is added only when nothing matched. For example, if the saved path is the SD card's
     * and handleMissing is false, only the external bar is updated.
     */
    private void loadStorageItems(boolean handleMissing) {
        List<StorageInfo> candidates = StorageManager.getStorages();
        List<StorageInfo> storages = new ArrayList<StorageManager.StorageInfo>();
        StorageInfo internal = null;
        StorageInfo external = null;
        String savedRootPath = getCachePrefs().getString("video_storage", null);
        for (StorageInfo info : candidates) {
            if (info.isInner) {
                internal = info;
            } else {
                external = info;
            }
            if (savedRootPath != null && savedRootPath.equals(info.path)) {
                storages.add(info);
            }
        }
        if (handleMissing) {
            if (internal != null && !storages.contains(internal)) {
                storages.add(internal);
            }
            if (external != null && !storages.contains(external)) {
                storages.add(external);
            }
        }
        if (storages.isEmpty()) {
            if (internal != null && !storages.contains(internal)) {
                storages.add(internal);
            }
        }

        // A found internal storage that is not in storages is neither hidden nor updated, so its
        // bar keeps its earlier values.
        if (internal == null) {
            internalStorage.getRootView().setVisibility(View.GONE);
        } else if (storages.contains(internal)) {
            showStorageInfo(internalStorage, internal);
        }
        // The separator ext_start_line follows the presence of an external storage, independent of
        // whether that storage was chosen.
        findViewById(R.id.ext_start_line).setVisibility(external == null ? View.GONE : View.VISIBLE);
        if (external == null) {
            externalStorage.getRootView().setVisibility(View.GONE);
        } else if (storages.contains(external)) {
            showStorageInfo(externalStorage, external);
        }

    }

    /**
     * Each callback logs its record id and then calls reloadDownloads. Progress events log at
     * debug level; all the others log at info.
     */
    private class DownloadChangeListener implements IDownloadListener {
        @Override
        public void onDownloadAdded(String recordId) {
            com.tencent.common.log.LogUtil.i(TAG, "onDownloadAdded " + recordId);
            reloadDownloads();
        }

        @Override
        public void onDownloadBatchedRemoved(List<Object> removedList, List<Object> probeOrExistList) {
            com.tencent.common.log.LogUtil.i(TAG, "onDownloadBatchedRemoved " + removedList + "," + probeOrExistList);
            reloadDownloads();
        }

        @Override
        public void onDownloadBatchedStarted(List<Object> addSuccessList, List<Object> probeOrExistList) {
            com.tencent.common.log.LogUtil.i(TAG, "onDownloadBatchedStarted " + addSuccessList + "," + probeOrExistList);
            reloadDownloads();
        }

        @Override
        public void onDownloadBatchedStopped(List<Object> removedList, List<Object> probedList) {
            com.tencent.common.log.LogUtil.i(TAG, "onDownloadBatchedStopped " + removedList + "," + probedList);
            reloadDownloads();
        }

        @Override
        public void onDownloadError(String recordId) {
            com.tencent.common.log.LogUtil.i(TAG, "onDownloadError " + recordId);
            reloadDownloads();
        }

        @Override
        public void onDownloadFailedToAdd(String recordId) {
            com.tencent.common.log.LogUtil.i(TAG, "onDownloadFailedToAdd " + recordId);
            reloadDownloads();
        }

        @Override
        public void onDownloadFailedToRemove(String recordId) {
            com.tencent.common.log.LogUtil.i(TAG, "onDownloadFailedToRemove " + recordId);
            reloadDownloads();
        }

        @Override
        public void onDownloadFailedToStart(String recordId) {
            com.tencent.common.log.LogUtil.i(TAG, "onDownloadFailedToStart " + recordId);
            reloadDownloads();
        }

        @Override
        public void onDownloadFailedToStop(String recordId) {
            com.tencent.common.log.LogUtil.i(TAG, "onDownloadFailedToStop " + recordId);
            reloadDownloads();
        }

        @Override
        public void onDownloadFinish(String recordId) {
            com.tencent.common.log.LogUtil.i(TAG, "onDownloadFinish " + recordId);
            reloadDownloads();
        }

        @Override
        public void onDownloadProgress(String recordId) {
            com.tencent.common.log.LogUtil.d(TAG, "onDownloadProgress " + recordId);
            reloadDownloads();
        }

        @Override
        public void onDownloadRemoved(String recordId) {
            com.tencent.common.log.LogUtil.i(TAG, "onDownloadRemoved " + recordId);
            reloadDownloads();
        }

        @Override
        public void onDownloadStarted(String recordId) {
            com.tencent.common.log.LogUtil.i(TAG, "onDownloadStarted " + recordId);
            reloadDownloads();
        }

        @Override
        public void onDownloadStateChanged(String recordId) {
            com.tencent.common.log.LogUtil.i(TAG, "onDownloadStateChanged " + recordId);
            reloadDownloads();
        }

        @Override
        public void onDownloadStoped(String recordId) {
            com.tencent.common.log.LogUtil.i(TAG, "onDownloadStoped " + recordId);
            reloadDownloads();
        }
    }

    /**
     * Returns true only when the manager returns a non-empty array and building the list throws
     * nothing. Any exception is logged and yields false, which leads initLayout to show the empty
     * view.
     */
    private boolean hasDownloadRecords() {
        boolean bHaveRecord = false;
        try {
            IDownloadRecord[] recordArray = FactoryManager.getDownloadManager().getDownloadRecords();
            ListView listview = (ListView) findViewById(R.id.download_listView);

            if (recordArray != null && recordArray.length > 0) {
                bHaveRecord = true;
                records = new ArrayList<HashMap<String, Object>>();
                for (IDownloadRecord record : recordArray) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("record", record);
                    String name = record.getVideoName();
                    map.put("name", name);
                    long currFileSize = record.getCurrFileSize();
                    long totalFileSize = record.getTotalFileSize();
                    int progress = 0;
                    if (totalFileSize > 0) {
                        // Integer percent, truncated. For example, 300 of 1000 bytes gives 30. A
                        // total of zero or less leaves it at 0.
                        progress = (int) (currFileSize * 100.0 / totalFileSize);
                    }
                    map.put("progress", progress);

                    if (totalFileSize > 0) {
                        // Size in megabytes as an unformatted double. For example, 1572864 bytes
                        // gives "1.5M". An unknown total gives the "获取中" placeholder instead.
                        double sum = 1.0 * totalFileSize / (1024 * 1024);
                        map.put("size", sum + "M");
                    } else {
                        map.put("size", "获取中");
                    }
                    map.put("imageurl", record.getImageUrl());
                    map.put("vid", record.getEpisodeId());
                    map.put("recordid", record.getRecordId());
                    map.put("state", record.getCurrState());
                    records.add(map);
                }
                // The first sort runs with mSort at −1, and then mSort is set to 0. From then on,
                // records outside state 3 compare as equal, and Collections.sort, being stable,
                // keeps their existing order.
                Collections.sort(records, sorter);
                sorter.setSort(0);
                adapter = new RecordAdapter(
                        this,
                        records);
                bottomBar = findViewById(R.id.bottom_selected_bar);
                deleteButton = (Button) bottomBar.findViewById(R.id.btn_bottom_delete);
                deleteButton.setOnClickListener(new DeleteClickListener(CacheVideoActivity.this));
                // Delete starts disabled and the bar starts hidden; the selection listener and
                // manage button are what change them later.
                deleteButton.setEnabled(false);
                selectAllBox = (CheckBox) bottomBar.findViewById(R.id.checkBox);
                selectAllBox.setOnCheckedChangeListener(new CheckChangeListener(this, listview));
                adapter.setOnSelectionListener(adapterListener);
                listview.setAdapter(adapter);
                bottomBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            com.tencent.common.log.LogUtil.e(TAG, e.getMessage());
            bHaveRecord = false;
        }
        return bHaveRecord;
    }

    private void reloadDownloads() {
        // With false, only the saved storage, or internal as a fallback, is refreshed.
        loadStorageItems(false);
        // The list is only built when records existed at start-up
        if (records == null || adapter == null) {
            return;
        }
        Collections.sort(records, sorter);
        adapter.notifyDataSetChanged();
    }

    static class SortByDownloadState implements Serializable, Comparator<Map<String, Object>> {
        /**
         * −1 until hasDownloadRecords sets 0 after its first sort. It is the value compare returns
         * when neither record, or both records, are in state 3.
         */
        int mSort = -1;

        public void setSort(int sort) {
            this.mSort = sort;
        }

        // Records in state 3 go after all others; the rest compare as mSort
        @Override
        public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
            IDownloadRecord record1 = (IDownloadRecord) lhs.get("record");
            IDownloadRecord record2 = (IDownloadRecord) rhs.get("record");

            if (record1.getCurrState() == 3 && record2.getCurrState() != 3) {
                return 1;
            } else if (record2.getCurrState() == 3 && record1.getCurrState() != 3) {
                return -1;
            }

            return mSort;
        }
    }

    /**
     * Holds one storage bar's views. Each field is annotated with the view id it matches inside
     * the storage_item layout, and initLayout binds one holder per storage root view.
     */
    @ContentView(value = R.layout.storage_item)
    public static class StorageHolder extends ViewHolder {
        @InjectView(value = R.id.storage_type)
        TextView typeLabel;
        @InjectView(value = R.id.progress)
        ProgressBar progressBar;
        @InjectView(value = R.id.label_status)
        TextView statusLabel;
    }
}
