package com.tencent.qt.alg.util;

public class BitmapUtil {
}
