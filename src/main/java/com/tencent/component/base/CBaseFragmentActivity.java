/*
 * Empty subclass of QTActivity that adds no behaviour of its own.
 */
package com.tencent.component.base;

import com.tencent.common.base.QTActivity;

public class CBaseFragmentActivity extends QTActivity {
}
