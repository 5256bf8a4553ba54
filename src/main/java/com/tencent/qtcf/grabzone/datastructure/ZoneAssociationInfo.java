package com.tencent.qtcf.grabzone.datastructure;

// 区域之间的相关性
public class ZoneAssociationInfo {
}
