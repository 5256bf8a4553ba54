package com.tencent.video.player.utils;

/**
 * 播放器常量配置接口
 */
public interface PlayerConst {

}
