package com.tencent.wegame.comment;

public final class BuildConfig {
}
