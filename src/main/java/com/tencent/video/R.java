package com.tencent.video;

public final class R {
}
