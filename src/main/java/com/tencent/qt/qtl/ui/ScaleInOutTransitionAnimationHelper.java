package com.tencent.qt.qtl.ui;

/**
 * 缩放 的 过渡 动画
 */
public class ScaleInOutTransitionAnimationHelper {
}
