/*
 * Empty subclass; all behaviour comes unchanged from TitleBarActivity.
 */
package com.tencent.qt.sns.activity.main;

import com.tencent.qt.sns.base.TitleBarActivity;

public class BaseMainActivity extends TitleBarActivity {

}
