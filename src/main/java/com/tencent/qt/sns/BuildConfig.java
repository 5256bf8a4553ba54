package com.tencent.qt.sns;

public final class BuildConfig {
}
