package com.tencent.tgp.patch.runtime;

public final class R {
}
