package com.tencent.qt.sns.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.latte.im.LMLogger;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.utils.CDirectoryUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * What the start-up steps set up and the settings screens read: the IM library's log, the app's
 * version on the About screen and in the update query, and the clear-cache rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndSettingsTest {

    private final BackendStandIn backend = new BackendStandIn((File) null);
    private Application app;

    @Before
    public void startBackend() throws Exception {
        backend.start(0);
        backend.pointAppHere();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void imLibraryLogsGoToTheAppLogFile() throws Exception {
        LMLogger.logInfo("IMStore", "conversation list loaded");
        StringBuilder logs = new StringBuilder();
        File[] files = new File(CDirectoryUtil.logDir).listFiles();
        assertNotNull(files);
        for (File file : files) {
            logs.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        assertTrue(logs.toString().contains("IMStore: conversation list loaded"));
    }

    @Test
    public void aboutShowsTheVersionThatTheUpdateQuerySends() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_item_aboutus).performClick();
        Activity about = open(shadowOf(app).getNextStartedActivity());
        assertEquals("V1.0(9716)", ((TextView) about.findViewById(R.id.version_name)).getText().toString());

        about.findViewById(R.id.version_update).performClick();
        boolean queried = false;
        for (int i = 0; i < 50 && !queried; i++) {
            idle();
            Thread.sleep(20);
            for (String request : backend.httpRequests()) {
                queried |= request.contains("update_tgpapp?version=9716&");
            }
        }
        assertTrue("update query with the app's version: " + backend.httpRequests(), queried);
    }

    @Test
    public void eachCacheRowShowsAndClearsItsOwnFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File appFile = fill(CDirectoryUtil.cacheDir, "news.dat", 3000);
        File imageFile = fill(CDirectoryUtil.imageDir, "head.png", 50000);
        long appSize = ClearCahceUtils.calculateDirSize(new File(CDirectoryUtil.cacheDir));
        long imageSize = ClearCahceUtils.calculateDirSize(new File(CDirectoryUtil.imageDir));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView total = (TextView) settings.findViewById(R.id.tv_cache);
        for (int i = 0; i < 50 && !total.getText().toString().equals(ClearCahceUtils.formatSize(appSize + imageSize)); i++) {
            Thread.sleep(20);
            idle();
        }
        settings.findViewById(R.id.clear_container).performClick();
        Activity clear = open(shadowOf(app).getNextStartedActivity());

        ListView rows = (ListView) clear.findViewById(R.id.lv_cache);
        assertEquals(2, rows.getCount());
        // The rows are "图片缓存" (image folder) then "应用缓存" (cache folder); the user unticks the second.
        assertEquals(imageSize, sizeOf(rows.getItemAtPosition(0)));
        assertEquals(appSize, sizeOf(rows.getItemAtPosition(1)));
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        clear.findViewById(R.id.btn_ok).performClick();
        for (int i = 0; i < 50 && imageFile.exists(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertFalse("the image folder is cleared", imageFile.exists());
        assertTrue("the unticked cache folder stays", appFile.exists());
    }

    private static File fill(String dir, String name, int bytes) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private static long sizeOf(Object row) {
        return ((ClearCacheActivity.CacheItem) row).size;
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        assertNotNull(intent);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }
}
