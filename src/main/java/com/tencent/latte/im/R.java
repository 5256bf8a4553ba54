package com.tencent.latte.im;

public final class R {
}
