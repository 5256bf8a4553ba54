/*
 * Serves an update reply and a 50000-byte package whose MD5 is computed here, then drives the
 * settings screen, the About screen and its update button. The test waits for the installer intent
 * and checks its action, its MIME type and that the file it names holds exactly the served bytes.
 * It then opens the main screen and expects the update notice to carry the served description. The
 * backend is kept in a field so that the @After method can stop it.
 */
package com.tencent.qtcf.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.setting.SettingActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * App update: the About screen's 版本更新 asks the update server, downloads the served package,
 * checks it against the served MD5 and hands it to the installer; back on the main screen the update
 * notice shows the served release note.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private BackendStandIn backend;

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void aboutScreensCheckDownloadsAndInstallsTheServedVersion() throws Exception {
        // The package bytes repeat 0 to 255 through the byte cast, so a truncated or reordered
        // download would change them.
        byte[] apk = new byte[50000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        // The served MD5 is lower-case hex with two digits per byte, built from the same bytes the
        // backend serves, so a check of the download against it passes.
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(apk)) {
            md5.append(String.format("%02x", b));
        }
        Map<String, byte[]> replies = new HashMap<>();
        // update_flag 1 with a url, a desc and an md5 is the reply that makes the app download and
        // offer the package.
        replies.put("http/update.example/lua/tgp_app/update_tgpapp", ("{\"code\":0,\"data\":{\"update_flag\":1,"
                + "\"url\":\"http://update.example/cf/cf-9800.apk\",\"desc\":\"9800版：新增战绩分享\",\"md5\":\"" + md5 + "\"}}").getBytes("UTF-8"));
        // The package is served at the path of the url given in the update reply.
        replies.put("http/update.example/cf/cf-9800.apk", apk);
        backend = new BackendStandIn(replies);
        backend.start(0);
        backend.pointAppHere();
        Application app = RuntimeEnvironment.getApplication();

        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_item_aboutus).performClick();
        Activity about = ScreenRun.startNext();
        about.findViewById(R.id.version_update).performClick();
        // peek does not consume the started intent, so the get on the next line still returns it.
        ScreenRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, backend);
        Intent install = shadowOf(app).getNextStartedActivity();
        // The about screen also marks that a new version exists.
        assertEquals("the new-version mark shows", View.VISIBLE, about.findViewById(R.id.new_symbol).getVisibility());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data path must name a local file holding exactly the served bytes.
        assertArrayEquals("the installer gets the served package", apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        // Opening the main screen for zone 1 after the update check brings up the update notice.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("KEY_ENTER_ZONE", 1)).setup();
        ScreenRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), backend);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull(notice.findViewById(R.id.btn_ok));
        // The notice has an OK button and shows the served desc as one of its texts.
        assertTrue(ScreenRun.texts(notice.getWindow().getDecorView()).contains("|9800版：新增战绩分享|"));
    }
}
