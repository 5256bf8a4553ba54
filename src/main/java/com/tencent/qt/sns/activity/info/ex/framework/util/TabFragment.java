/*
 * Abstract FragmentEx subclass that adds no members of its own.
 */
package com.tencent.qt.sns.activity.info.ex.framework.util;

import com.tencent.common.base.FragmentEx;

public abstract class TabFragment extends FragmentEx
{

}
