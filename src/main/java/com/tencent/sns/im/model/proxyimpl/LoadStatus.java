/*
 * Enumerates four load states: Ready, Loading, NeedMore and Finished.
 */
package com.tencent.sns.im.model.proxyimpl;

public enum LoadStatus {
    Load_Ready, // 当前没有开始加载
    Load_Loading,
    Load_NeedMore,
    Load_Finished,
}
