package com.tencent.chip;

public final class BuildConfig {
}
