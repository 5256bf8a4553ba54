/*
 * Finds the distribution channel by first reading the cChannelId property stored in the installed
 * APK file, and falls back to ChannelHelper when that yields nothing.
 */
package com.tencent.qtcf.system;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.ChannelHelper;
import com.tencent.qtcf.system.tools.ApkExternalInfoTool;

import java.io.File;
import java.io.IOException;

public class CFSystemUtils {

  private static String readZipChannel(Context context) {
    String pkgCodePath = context.getPackageCodePath();
    File zipFile = new File(pkgCodePath);
    try {
      // Reads the APK at getPackageCodePath directly; an IOException is logged and treated like a
      // missing value.
      String channel = ApkExternalInfoTool.getExternalProperty(zipFile, "cChannelId");
      if (!TextUtils.isEmpty(channel)) {
        return channel;
      }
    } catch (IOException e) {
      TLog.printStackTrace(e);
    }
    // Missing, empty or unreadable channel info yields an empty string.
    return "";
  }

  public static String readChannel(Context context) {
    String channel = readZipChannel(context);
    TLog.info("CFSystem", "readChannel zipChannel:" + channel);
    // When the APK gives nothing, the ChannelHelper value is returned without any check.
    if (TextUtils.isEmpty(channel)) {
      channel = ChannelHelper.getChannel(context);
      TLog.info("CFSystem", "readChannel assets channel:" + channel);
    }
    return channel;
  }

}
