package com.tencent.qt.qtl.ui;

/**
 * 关于Actionbar的工具类
 */
public class ActionBarUtil {

}
