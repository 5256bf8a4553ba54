/*
 * Reuses AlbumTabCfg unchanged under its own class.
 */
package com.tencent.qt.sns.activity.info.ex.tabcfg;

public class MobileAlbumTabCfg extends AlbumTabCfg {
}
