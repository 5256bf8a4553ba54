/*
 * Settings screen that lets the user pick which storage, phone or SD card, holds the video cache,
 * and which default cache quality is used. initData first finds the storages and shows one row per
 * storage found, with a usage bar and sizes. It then reads the saved quality index from the cache
 * prefs and draws the quality check icons. A click on an unchecked storage box goes through
 * trySelectStorage, which switches storage only when the cache directory can be created and
 * written; then innerSelected flips and both boxes are redrawn. saveDefaultQuality stores
 * selectedQuality under "video_cache_def", which getDefaultQuality maps to a quality name.
 */
package com.tencent.qt.sns.activity.setting;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.log.LogUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.CacheDirManager;
import com.tencent.qt.sns.activity.info.CacheVideoActivity;
import com.tencent.qt.sns.activity.info.StorageManager;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.InjectUtil;

import java.io.File;

public class VideoCacheSettingActivity extends TitleBarActivity {
    /**
     * A position in this array is the quality index: refreshQualityIcons checks qualityIcons[i]
     * when i equals selectedQuality.
     */
    private static final int[] checkViewIds = { R.id.iv_check_1080, R.id.iv_check_720, R.id.iv_check_360, R.id.iv_check_270 };
    @InjectView(id = R.id.item_inner)
    private RelativeLayout innerStorageItem;
    @InjectView(id = R.id.item_ext)
    private RelativeLayout extStorageItem;
    /**
     * getDefaultQuality maps the stored index to one of these names; an index outside this array
     * gives "fhd".
     */
    private static final String[] qualityNames = { "fhd", "shd", "hd", "sd", "msd" };
    private ImageView[] qualityIcons = new ImageView[checkViewIds.length];
    private ImageView innerCheckBox;
    private ImageView extCheckBox;
    /**
     * Both are set by loadStorageInfo and stay null when the device reports no storage of that
     * kind.
     */
    StorageManager.StorageInfo innerStorage;
    StorageManager.StorageInfo extStorage;
    /**
     * Index into qualityIcons and qualityNames, read from prefs in initData and defaulting to 0
     * when the key is missing.
     */
    int selectedQuality = 0;
    /**
     * Starts true and becomes false only when the current cache path equals the external path, or
     * after a successful external selection.
     */
    boolean innerSelected = true;
    private boolean hasExtStorage = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_cache_setting;
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        // innerStorageItem and extStorageItem stay null until this runs, and loadStorageInfo
        // dereferences them.
        InjectUtil.injectViews(this, this);

        for (int i = 0; i < checkViewIds.length; i++) {
            qualityIcons[i] = ((ImageView) findViewById(checkViewIds[i]));
        }
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle(getString(R.string.setting_video));
        loadStorageInfo();
        selectedQuality = CacheVideoActivity.getCachePrefs().getInt("video_cache_def", 0);
        bindQualityClicks();
        refreshQualityIcons();
    }

    private void loadStorageInfo() {
        // If the list reports more than one storage of a kind, the last one wins.
        for (StorageManager.StorageInfo info : StorageManager.getStorageList()) {
            if (info.isInner) {
                innerStorage = info;
            } else {
                extStorage = info;
                hasExtStorage = true;
            }
        }

        // Runs after both storages are found so the path can match either; if it matches neither,
        // innerSelected keeps its current value.
        updateSelectedStorage();

        if (innerStorage == null) {
            innerStorageItem.setVisibility(View.GONE);
        } else {
            innerStorageItem.setVisibility(View.VISIBLE);
            innerCheckBox = ((ImageView) innerStorageItem.findViewById(R.id.checkBox));
            bindStorageItem(innerStorageItem, innerStorage);
        }

        // The dividers follow the visibility of the storage rows they sit beside.
        findViewById(R.id.divider1).setVisibility(innerStorage == null ? View.GONE : View.VISIBLE);
        findViewById(R.id.divider2).setVisibility(innerStorage == null ? View.GONE : View.VISIBLE);
        findViewById(R.id.divider3).setVisibility(extStorage == null ? View.GONE : View.VISIBLE);

        if (extStorage == null) {
            extStorageItem.setVisibility(View.GONE);
            hasExtStorage = false;
        } else {
            extStorageItem.setVisibility(View.VISIBLE);
            extCheckBox = ((ImageView) extStorageItem.findViewById(R.id.checkBox));
            bindStorageItem(extStorageItem, extStorage);
        }

        // A storage that is absent leaves its check box null, so its refresh call does nothing.
        refreshInnerCheck();
        refreshExtCheck();
    }

    /**
     * The listener is only attached while the box is unchecked but never removed, so later clicks
     * rerun the selection; the flag changes only when trySelectStorage succeeds.
     */
    private View.OnClickListener innerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (trySelectStorage(innerStorage) == true) {
                innerSelected = true;
                refreshExtCheck();
                refreshInnerCheck();
            }
        }
    };
    private View.OnClickListener extClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (trySelectStorage(extStorage) == true) {
                innerSelected = false;
                refreshExtCheck();
                refreshInnerCheck();
            }
        }
    };

    private void bindStorageItem(RelativeLayout view, StorageManager.StorageInfo storage) {
        LogUtil.log("alex", "inner[%d] path: %s", new Object[] { Integer.valueOf(storage.isInner ? 1 : 0), storage.path });
        ((TextView) view.findViewById(R.id.lbl_storage)).setText(storage.isInner ? "手机存储"
                : "SD卡存储");

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Used share as a percent, e.g. total 64 GiB with 16 GiB free gives 48/64*100 = 75; the
        // clamps below keep the value in 0..100, and a total of 0 yields NaN or an infinity, which
        // round to 0 or an extreme int and clamp to 0.
        int progress = Math.round((float) (storage.totalSize - storage.availableSize) / storage.totalSize * 100.0F);
        int max = 100;
        if (progress > max) {
            progress = max;
        }
        if (progress < 0) {
            progress = 0;
        }
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setProgress(progress);

        ((TextView) view.findViewById(R.id.tv_total)).setText(formatSize(storage.totalSize));
        ((TextView) view.findViewById(R.id.tv_remain)).setText(formatSize(storage.availableSize));
    }

    final void refreshInnerCheck() {
        if (this.innerCheckBox != null) {
            if (this.innerSelected) {
                this.innerCheckBox.setBackgroundResource(R.drawable.green_checked);
            } else {
                this.innerCheckBox.setBackgroundResource(R.drawable.chat_checkbox_unchecked);
                this.innerCheckBox.setOnClickListener(innerClickListener);
            }
        }
    }

    final void refreshExtCheck() {
        if (this.extCheckBox != null) {
            if (this.innerSelected) {
                this.extCheckBox.setBackgroundResource(R.drawable.chat_checkbox_unchecked);
                this.extCheckBox.setOnClickListener(extClickListener);
            } else {
                this.extCheckBox.setBackgroundResource(R.drawable.green_checked);
            }
        }
    }

    // Selects the storage for the video cache if its cache directory can be created and written.
    private boolean trySelectStorage(StorageManager.StorageInfo storageInfo) {
        String cacheDirPath;
        try {
            cacheDirPath = CacheDirManager.getInstance().getCacheDirPath(storageInfo);
        } catch (Exception e) {
            UIUtil.showToast(this, "选择的路径不可用", false);
            e.printStackTrace();
            return false;
        }
        // A null path skips both checks below, so the storage is accepted.
        File cacheDir = cacheDirPath == null ? null : new File(cacheDirPath);

        // mkdirs is tried only for a missing directory; a failed create or an existing directory
        // that can't be written rejects the storage.
        boolean createFailed = cacheDir != null && !cacheDir.exists() && !cacheDir.mkdirs();
        boolean notWritable = cacheDir != null && !cacheDir.canWrite();
        if (createFailed || notWritable) {
            UIUtil.showToast(this, "选择的路径不可用", false);
            return false;
        }
        // The choice is handed to CacheDirManager only after the checks pass.
        CacheDirManager.getInstance().setCacheStorage(storageInfo);
        return true;
    }

    /**
     * Values under 1 GiB (2^30 bytes) are shown in MiB, since 1024*size/2^30 equals size/2^20:
     * 524288000 bytes gives "500.00M", and 2147483648 bytes gives "2.00G".
     */
    private String formatSize(long size) {
        if (size < 1073741824.0F) {
            return String.format("%.2fM", new Object[] {
                    Float.valueOf(1024L * size / 1073741824.0F) });
        }

        return String.format("%.2fG", new Object[] { Float.valueOf(size / 1073741824.0F) });
    }

    /**
     * Static, so it reads the saved index without an activity instance; e.g. a stored 2 gives
     * "hd", and a stored -1 or 7 gives "fhd".
     */
    public static String getDefaultQuality() {
        int question_id = CacheVideoActivity.getCachePrefs().getInt("video_cache_def", 0);
        if ((question_id < 0) || (question_id >= qualityNames.length)) {
            question_id = 0;
        }
        return qualityNames[question_id];
    }

    private void updateSelectedStorage() {
        // The path is matched as an exact string against each storage's path.
        String cacheDir = CacheDirManager.getInstance().getCurrentStoragePath();
        if ((innerStorage != null) && (innerStorage.path.equals(cacheDir))) {
            innerSelected = true;
        } else if ((extStorage != null) && (extStorage.path.equals(cacheDir))) {
            innerSelected = false;
        }
    }

    /**
     * commit writes synchronously; nothing is saved when the prefs are null.
     */
    final void saveDefaultQuality() {
        SharedPreferences prefs = CacheVideoActivity.getCachePrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("video_cache_def", this.selectedQuality);
            editor.commit();
        }
    }

    private void bindQualityClicks() {
        for (int i = 0; i < qualityIcons.length; i++) {
            qualityIcons[i].setOnClickListener(new QualityClickListener(this, i));
        }

        refreshQualityIcons();
    }

    /**
     * Exactly one icon is checked when selectedQuality is 0..3; any other value leaves them all
     * unchecked.
     */
    final void refreshQualityIcons() {
        for (int i = 0; i < qualityIcons.length; i++) {
            if (i == selectedQuality) {
                qualityIcons[i].setImageResource(R.drawable.green_checked);
            } else {
                qualityIcons[i].setImageResource(R.drawable.chat_checkbox_unchecked);
            }
        }
    }
}
