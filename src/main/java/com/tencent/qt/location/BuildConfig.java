package com.tencent.qt.location;

public final class BuildConfig {
}
