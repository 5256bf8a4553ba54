package com.tencent.qtcf.system;

/**
 * 全局 Config 的常量表
 */
public class GlobalCfgConstant {

}
