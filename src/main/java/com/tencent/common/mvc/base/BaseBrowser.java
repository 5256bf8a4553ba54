/*
 * Abstract base for the deprecated browser contract that adds no members of its own.
 */
package com.tencent.common.mvc.base;

import com.tencent.common.mvc.Browser;

public abstract class BaseBrowser implements Browser {
}
