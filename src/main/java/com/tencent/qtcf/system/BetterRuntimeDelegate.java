package com.tencent.qtcf.system;

import com.tencent.better.runtime.BetterRuntime;

/*package*/ class BetterRuntimeDelegate implements BetterRuntime.Delegate {
}
