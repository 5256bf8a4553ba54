package com.tencent.qt.network;

public final class BuildConfig {
}
