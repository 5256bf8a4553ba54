/*
 * Resolves the app's distribution channel from two asset property files. The raw channel comes
 * from the CHANNEL key of channel.ini and is then used as a key into channel_mapping.ini. A mapped
 * value wins; otherwise the raw channel is returned, and "default" is returned when neither
 * exists. Read errors are printed and never thrown, so a missing file falls through to these
 * fallbacks.
 */
package com.tencent.common.mta;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.tencent.common.log.TLog;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class ChannelHelper {

  /**
   * 获取渠道信息
   *
   * @return 渠道标识
   */
  public static String getChannel(Context context) {
    String channel = null;
    String mappingChannel = null;
    AssetManager assetManager = context.getAssets();
    InputStream input = null;
    InputStreamReader reader = null;
    try {
      input = assetManager.open("channel.ini");
      Properties p = new Properties();
      p.load(input);
      channel = p.getProperty("CHANNEL");
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Closed here, before the variable is reused for the mapping file.
      closeQuietly(input);
    }
    try {
      input = assetManager.open("channel_mapping.ini");
      // Read through a UTF-8 reader, because Properties.load on a raw stream decodes as
      // ISO-8859-1.
      reader = new InputStreamReader(input, "UTF-8");
      Properties properties = new Properties();
      properties.load(reader);
      // With no raw channel there is no key to look up, so mappingChannel stays null and the
      // fallback below applies.
      if (channel != null) {
        mappingChannel = properties.getProperty(channel);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Closing the reader also closes the stream under it. If open failed, reader is null and
      // nothing is closed.
      closeQuietly(reader);
    }
    // For example, CHANNEL=abc with no abc entry in the mapping logs an error and returns "abc".
    if (TextUtils.isEmpty(mappingChannel)) {
      TLog.e("ChannelHelper", "Channel error:" + channel + "-" + mappingChannel);
      mappingChannel = TextUtils.isEmpty(channel) ? "default" : channel;
    }
    return mappingChannel;
  }


  private static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
